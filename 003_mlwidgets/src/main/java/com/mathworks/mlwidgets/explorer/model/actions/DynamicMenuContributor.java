/*
 * A callback that adds its menu entries to a DynamicMenuContext.
 */
package com.mathworks.mlwidgets.explorer.model.actions;

public interface DynamicMenuContributor<T>
{
    void contribute(DynamicMenuContext<T> context);
}
