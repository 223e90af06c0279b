/*
 * Callback that receives a detail panel together with its status.
 */
package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.Status;

import javax.swing.JComponent;

public interface DetailPanelReceiver {
    void receive(final JComponent panel, Status status);
}
