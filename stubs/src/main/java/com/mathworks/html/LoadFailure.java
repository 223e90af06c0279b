// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Why a page could not be loaded. */
public enum LoadFailure { PAGE_NOT_FOUND, PROXY_CONNECTION_FAILED }
