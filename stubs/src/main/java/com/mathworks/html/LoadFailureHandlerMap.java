// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** The handler for each kind of load failure (null: none). */
public interface LoadFailureHandlerMap {
    PageLoadFailureHandler getHandler(LoadFailure failure);
}
