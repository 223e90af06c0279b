package com.mathworks.mlwidgets.actionbrowser;

/**
 * Interface implemented by any component that can be part of the cascaded Action Browser.
 */
public interface TearOffAble {

    /**
     * Float the component to the topmost layer of Action Browser.
     */
    void makeFloating();

    /**
     * Callback after floating the component are completed.
     */
    void floatingComplete();
}
