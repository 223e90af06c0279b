package com.mathworks.mde.liveeditor;

/**
 *  <p>
 * API to change the visibility of toolstrip tabs and to select them.
 * </p>
 */
public interface ToolstripManager {

    /**
     * <p>
     * Modifies the visibility state of a specified tab.
     *
     * @param tabId
     *            The tab to alter.
     * @param visible
     *            Whether the tab should be shown ('true') or hidden ('false').
     */
    void setVisible(String tabId, boolean visible);

    /**
     * <p>
     * Selects the named tab.
     *
     * @param tabId
     *            The tab to select.
     */
    void select(String tabId);
}
