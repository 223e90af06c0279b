/*
 * Builds a standalone window showing a workspace variable read-only in a spreadsheet, titled with
 * its name, size and class. The variable goes into a VariableTableModel, then a SpreadsheetTable
 * and a scroll pane that fills the frame. The frame is sized to 750 by 550 and placed next to the
 * given panel when there is one. A window listener then tells MATLAB, when the window is closing,
 * to run the function in REMOVE_WS_FUNCTION with the variable's id.
 */
package com.mathworks.mde.embeddedoutputs.variables;

import com.mathworks.common.icons.VariableIcon;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.apache.commons.io.output.NullWriter;

public class VariableViewer {
	private static final int VIEWER_WIDTH = 750;
	private static final int VIEWER_HEIGHT = 550;
	
	/**
	 * rows and columns are the variable's real size: they appear in the title and limit which
	 * cells hold data. The returned frame is packed but not yet visible, so the caller must show
	 * it.
	 */
	public static JFrame createVariableViewer(WorkspaceVariable var, String varName, int rows, int columns, String className,
			String workspace, String varId, MJPanel panel) {

		SpreadsheetScrollPane spreadsheetScrollPane = getSpreadsheetScrollPane(var, rows, columns);

		JFrame frame = new JFrame();
		frame.getContentPane().add(spreadsheetScrollPane);
		frame.setTitle(getTitle(varName, rows, columns, className, workspace));
		frame.setIconImage(getImage());
		frame.setPreferredSize(new Dimension(VIEWER_WIDTH, VIEWER_HEIGHT));
		// pack comes after the preferred size so the frame takes 750 by 550. Positioning follows
		// pack because it depends on the frame's final size.
		frame.pack();
		if (panel != null) {
			frame.setLocationRelativeTo(panel);
		}
		frame.addWindowListener(createWindowAdapter(varId));

		return frame;
	}
	
	private static String getTitle(String varName, int rows, int columns, String className, String workspace) {
		String title = "";
		
		// workspace must be non-null; an empty one drops the prefix. For example, workspace
		// "base", varName "x", 3 rows, 4 columns and class "double" give "base | x = 3×4 double".
		if (!workspace.isEmpty()) {
			title = workspace + " | " +  varName;
		} else {
			title = varName;
		}
		
		title = title + " = " + rows + "×" + columns + " " + className;
		return title;
	}
	
	private static SpreadsheetScrollPane getSpreadsheetScrollPane(WorkspaceVariable var, int rows, int columns) {
		VariableTableModel model = new VariableTableModel(var, rows, columns);
		
		SpreadsheetTable spreadsheetTable = new SpreadsheetTable(model);
		spreadsheetTable.setScheme(0);
		
		return new SpreadsheetScrollPane(spreadsheetTable);
	}

	private static Image getImage() {
		return VariableIcon.MATRIX.getIcon().getImage();
	}
	
	private static WindowAdapter createWindowAdapter(String varId) {
		WindowAdapter windowAdapter = new WindowAdapter() {
			
			private final static String REMOVE_WS_FUNCTION = "matlab.internal.editor.VariableManager.removeWorkspaceForId";
			
			@Override
			public void windowClosing(WindowEvent e) {
				MatlabExecutor executor = MvmFactory.getCurrentMVM().getExecutor();
				NullWriter writer = new NullWriter();
				Object[] args = new Object[] { varId };
				// The same NullWriter serves both writer arguments, so any text the call produces
				// is discarded. The request is submitted without waiting for its result.
				executor.submit(new MatlabFevalRequest(REMOVE_WS_FUNCTION, Integer.valueOf(0), writer, writer, args));
			}
		};
		return windowAdapter;
	}
}
