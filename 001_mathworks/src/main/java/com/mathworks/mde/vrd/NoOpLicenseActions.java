/*
 * A fallback LicenseActions that reports itself disabled, does no startup work and returns an
 * empty action array, so callers add no licensing UI.
 */
package com.mathworks.mde.vrd;

import java.awt.Frame;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.Action;

public class NoOpLicenseActions implements LicenseActions {
	private static final Logger log	= Logger.getLogger(NoOpLicenseActions.class.getName());

	public boolean isEnabled() {
		return false;
	}

	public boolean startup(final Frame parent) {
		return false;
	}

	public Action[] getActions(final ResourceBundle bundle) {
		return new Action[0];
	}

	public boolean doesSeparatorFollow(Action action) {
		return false;
	}
}
