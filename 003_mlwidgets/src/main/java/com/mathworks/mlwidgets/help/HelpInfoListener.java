/*
 * Reacts to a product list change by resetting help's product data and notifying on a new thread,
 * so infoChanged returns at once.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.mlwidgets.util.productinfo.InfoListener;
import com.mathworks.mlwidgets.util.productinfo.Product;

class HelpInfoListener implements InfoListener {
    public void infoChanged(Product[] products) {
        Thread clearAndNotify = new Thread(new Runnable() {
            public void run() {
                HelpInfo.resetProductsAndNotify();
            }
        });
        clearAndNotify.start();
    }
}
