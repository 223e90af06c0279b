/*
 * Implements DesktopExplorerAdapter by passing each call, with its arguments unchanged, to the
 * MLDesktop given at construction and returning that method's result. It holds no state besides
 * that reference.
 */
package com.mathworks.mde.desk;

import com.mathworks.explorer.DesktopExplorerAdapter;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTToolBarRegistry;
import com.mathworks.widgets.desk.DTWindowCloser;

import java.awt.Component;

import javax.swing.Action;

public final class DesktopExplorerAdapterImpl implements DesktopExplorerAdapter {

    /**
     * Set once in the constructor and used by every method, so it must be non-null for any call to
     * succeed.
     */
    private final MLDesktop mlDesktop;

    public DesktopExplorerAdapterImpl(final MLDesktop mlDesktop) {
        this.mlDesktop = mlDesktop;
    }

    public void addClientListener(final String s, final DTClientAdapter dtClientAdapter) {
        mlDesktop.addClientListener(s, dtClientAdapter);
    }

    public void addMatlabThreadCloser(final DTWindowCloser dtWindowCloser) {
        mlDesktop.addMatlabThreadCloser(dtWindowCloser);
    }

    public void addClient(final Component component, final String s) {
        mlDesktop.addClient(component, s);
    }

    public void showToolBarCustomizationPanel(final String s) {
        mlDesktop.showToolBarCustomizationPanel(s);
    }

    /**
     * Only forwards the flag; isCurrentFolderBarBelowToolstrip reads back whatever MLDesktop then
     * reports.
     */
    public void setCurrentFolderBarBelowToolstrip(final boolean below) {
		mlDesktop.setCurrentFolderBarBelowToolstrip(below);
	}

    public Action getLaunchComparisonToolAction() {
        return mlDesktop.getLaunchComparisonToolAction();
    }

    public boolean isCurrentFolderBarBelowToolstrip() {
        return mlDesktop.isCurrentFolderBarBelowToolstrip();
    }

    public DTToolBarRegistry getToolBarRegistry() {
        return mlDesktop.getToolBarRegistry();
    }
}
