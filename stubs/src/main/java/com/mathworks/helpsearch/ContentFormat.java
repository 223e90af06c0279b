// Stand-in for the platform's com.mathworks.helpsearch class ContentFormat, written from its callers.
package com.mathworks.helpsearch;

public class ContentFormat {
    public static final ContentFormat CLASSIC_DOC = new ContentFormat();
}
