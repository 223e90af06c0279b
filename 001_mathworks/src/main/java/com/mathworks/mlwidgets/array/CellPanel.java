/*
 * Editor panel for a CellTable that forwards the enter-key motion preferences to the table and
 * seeds a selection when added to a container.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;

public class CellPanel extends AbstractTypedEditor implements ISpreadsheetNavPrefControl {

	private CellTable fCellTable = null;

	public CellPanel(CellTable table) {
		super(table);
		fCellTable = table;
	}

	public void setMotionOnEnter(boolean motionOnEnter) {
		fCellTable.setMotionOnEnter(motionOnEnter);
	}

	public boolean isMotionOnEnter() {
		return fCellTable.isMotionOnEnter();
	}

	public void setMotionOnEnterDirection(int axis) {
		fCellTable.setMotionOnEnterDirection(axis);
	}

	public int getMotionOnEnterDirection() {
		return fCellTable.getMotionOnEnterDirection();
	}

	public void addNotify() {
		super.addNotify();
		// Initialize the selection if there is not one.
		if (fCellTable.getColumnModel().getSelectionModel().getMinSelectionIndex() == -1
				|| fCellTable.getSelectionModel().getMinSelectionIndex() == -1) {
			// If only one axis was empty, the other axis's existing selection is replaced too, so
			// both end at row 0 and column 0.
			fCellTable.getColumnModel().getSelectionModel()
					.setSelectionInterval(0, 0);
			fCellTable.getSelectionModel().setSelectionInterval(0, 0);
		}
	}
}
