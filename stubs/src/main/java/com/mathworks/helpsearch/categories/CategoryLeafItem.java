// Stand-in for the platform's com.mathworks.helpsearch.categories class CategoryLeafItem, written from its callers.
package com.mathworks.helpsearch.categories;

public class CategoryLeafItem {
}
