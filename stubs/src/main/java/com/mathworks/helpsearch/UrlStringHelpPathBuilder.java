// Stand-in for the platform's com.mathworks.helpsearch class UrlStringHelpPathBuilder, written from its callers.
package com.mathworks.helpsearch;

public class UrlStringHelpPathBuilder extends com.mathworks.helpsearch.HelpPathBuilder<java.lang.String> {
}
