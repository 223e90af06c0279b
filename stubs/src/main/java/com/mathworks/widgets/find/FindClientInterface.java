// Stand-in for the platform's find dialog (com.mathworks.widgets.find), written from its callers.
package com.mathworks.widgets.find;

public interface FindClientInterface {

    void addFindParentListener(FindParentListener listener);

    void removeFindParentListener(FindParentListener listener);

    void bringForward();

    void findForward(FindEvent event);

    void findBack(FindEvent event);

    void replace(FindEvent event);

    void replaceAll(FindEvent event);

    java.awt.Component getInvoker();
}
