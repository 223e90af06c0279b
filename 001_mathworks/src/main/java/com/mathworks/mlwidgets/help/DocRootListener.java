/*
 * Callback notified, with no arguments, when the documentation root changes.
 */
package com.mathworks.mlwidgets.help;

import java.util.EventListener;

public interface DocRootListener extends EventListener
{
    void docRootChanged();
}
