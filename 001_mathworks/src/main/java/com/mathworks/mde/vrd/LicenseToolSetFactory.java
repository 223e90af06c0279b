/*
 * Holds one shared toolstrip tool set and, on the first populate call only, fills it with a
 * licensing drop-down whose items come from LicenseActionsFactory. The drop-down sits before the
 * home tool set's "check_for_updates" tool and is followed by a separator. Each action becomes a
 * drop-down item, with separators where the actions request them, plus a borrow item when
 * borrowing is enabled. All state lives in two static fields, with no synchronization.
 */
package com.mathworks.mde.vrd;

import com.mathworks.mde.licensing.borrowing.BorrowUI;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Action;

/**
 * Creates and configures the {@code TSToolSet} that is the license tool set.
 *
 */
public class LicenseToolSetFactory {

	/**
	 * Created lazily by getToolSet and never replaced, so every caller receives the same instance.
	 */
	private static TSToolSet sToolSet = null;
	/**
	 * Set after the first populateToolSet call even when the actions were disabled, so that result
	 * is never checked again and later bundles are ignored.
	 */
	private static boolean sIsPopulated = false;
	public static final String TOOL_SET_NAME = "license_toolset";

	/**
	 * Constructor.
	 */
	private LicenseToolSetFactory() {
		// No instantiation
	}

	public static TSToolSet getToolSet(){
		if (sToolSet == null){
			sToolSet = new TSToolSet(new TSToolSetContents(TOOL_SET_NAME));
		}
		return sToolSet;
	}

	public static void populateToolSet(final ResourceBundle bundle){
		if (sIsPopulated){
			return;
		}

		// Makes sure sToolSet is non-null before its contents are read below.
		if (sToolSet == null) {
			getToolSet();
		}

		final LicenseActions licenseActions = LicenseActionsFactory.getLicenseActions();
		// NoOpLicenseActions reports false, so if the licensing factory is unavailable the tool
		// set stays empty.
		if (licenseActions.isEnabled()) {
			final TSToolSetContents contents = sToolSet.getContents();

			// Create the licensing drop-down.
			final TSToolSetContents.ToolParameters acquireParams = new TSToolSetContents.ToolParameters("licensing");
			acquireParams.setType(TSToolSetContents.ToolType.DROP_DOWN).
					setLabel(bundle.getString("Tool.licensing.Label"));
			final TSToolSetContents.Dependency acquireDependency =
					new TSToolSetContents.Dependency("help", "home_toolset");
			// Places the drop-down BEFORE the "check_for_updates" tool of the home tool set.
			acquireDependency.setReferenceToolName("check_for_updates").
					setReferenceToolSetName("home_toolset").
					setReferencePosition(TSToolSetContents.Position.BEFORE);
			contents.addTool(acquireParams, new TSToolSetContents.Dependency[] {acquireDependency});
			// Add the separator following the "Licensing" menu.
			contents.addTool(new TSToolSetContents.ToolParameters().setType(TSToolSetContents.ToolType.SEPARATOR),
					new TSToolSetContents.Dependency[] {
							new TSToolSetContents.Dependency("help", "home_toolset").
									setReferenceToolName("licensing").setReferenceToolSetName(TOOL_SET_NAME)
					});

			// Add items to the drop-down.
			for (final Action action : licenseActions.getActions(bundle)) {
				// The action's NAME must be a String, because it serves as the tool name, the
				// label and the key passed to configureAndAdd.
				final String name = (String) action.getValue(Action.NAME);
				final TSToolSetContents.ToolParameters toolParams = new TSToolSetContents.ToolParameters(name);
				toolParams.setLabel(name);
				contents.addTool(toolParams, new TSToolSetContents.Dependency[] {new TSToolSetContents.Dependency("licensing")});
				sToolSet.configureAndAdd(name, action);

				// Each action decides whether a separator follows it in the drop-down.
				if (licenseActions.doesSeparatorFollow(action)) {
					contents.addSeparator(new TSToolSetContents.Dependency[] {new TSToolSetContents.Dependency("licensing")});
				}
			}

			// Add the "Borrow..." menu item only if borrowing is enabled.
			if (BorrowUI.getInstance().isBorrowingEnabled()) {
				// Separates the borrow item from the license actions above it.
				contents.addSeparator(new TSToolSetContents.Dependency[] {new TSToolSetContents.Dependency("licensing")});
				TSToolSetContents.ToolParameters openPreferences = new TSToolSetContents.ToolParameters("borrow");
				openPreferences.setLabel(bundle.getString("menuitem.LicenseBorrow"));
				contents.addTool(openPreferences, new TSToolSetContents.Dependency[] {new TSToolSetContents.Dependency("licensing")});
				sToolSet.configureAndAdd("borrow", new BorrowAction());
			}
		}

		sIsPopulated = true;
	}

	/**
	 * The action associated with the "borrow" tool.
	 */
	private static class BorrowAction extends MJAbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The wait cursor is set only when a frame is found, and the finally block clears it
			// even if showGUI throws.
			final Frame ancestor = getFrame(e);
			if (ancestor != null) {
				GlobalCursor.setWait(ancestor);
			}
			try {
				BorrowUI.getInstance().showGUI();
			}
			finally {
				if (ancestor != null) {
					GlobalCursor.clear(ancestor);
				}
			}
		}
	}

}
