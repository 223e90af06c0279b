package com.mathworks.mde.vrd;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.Action;

/**
 * The implementation is supplied at runtime by LicenseActionsFactory, either a reflective proxy or
 * a no-op.
 */
public interface LicenseActions {
	/**
	 * Returns whether license actions are enabled.  Once initialized, disabled actions should not
	 * be further populated.
	 * @return
	 */
	public boolean isEnabled();
	/**
	 * Runs startup logic.
	 */
	public boolean startup(final Frame parent);
	/**
	 * Returns license actions.
	 * @param bundle A resource bundle that may be used to define a label for the menu item.
	 * @return
	 */
	public Action[] getActions(final ResourceBundle bundle);
	/**
	 * Returns whether a separator should follow the specified action.
	 * @param action The action in question.
	 * @return
	 */
	public boolean doesSeparatorFollow(final Action action);
}
