// Stand-in for the platform's com.mathworks.help.helpui.search class ProductSearchMessages, written from its callers.
package com.mathworks.help.helpui.search;

public class ProductSearchMessages {
}
