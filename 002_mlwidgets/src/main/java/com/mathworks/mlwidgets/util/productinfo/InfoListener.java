package com.mathworks.mlwidgets.util.productinfo;

/**
 * Listener for notification of changes in the info framework.
 */
public interface InfoListener
{
    /**
     * Receives the full current product array rather than only the products that changed.
     */
    public void infoChanged(Product[] products);
}
