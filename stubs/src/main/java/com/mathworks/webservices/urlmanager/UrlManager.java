// Stand-in for the platform's UrlManager (com.mathworks.webservices.urlmanager), written from its callers.
package com.mathworks.webservices.urlmanager;

public class UrlManager {
    /** The key of the maker's web site end point. */
    public static final String MATHWORKS_DOT_COM = "mathworks.com";
}
