package com.mathworks.mlwidgets.html;

/**
 * Marks an HTML renderer that the engine can call back by the id it gets from
 * {@link HTMLCallbackRegistry}.
 */
public interface HTMLCallbackProvider {
}
