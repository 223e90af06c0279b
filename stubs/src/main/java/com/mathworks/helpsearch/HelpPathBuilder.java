// Stand-in for the platform's com.mathworks.helpsearch class HelpPathBuilder, written from its callers.
package com.mathworks.helpsearch;

public class HelpPathBuilder<T> {
}
