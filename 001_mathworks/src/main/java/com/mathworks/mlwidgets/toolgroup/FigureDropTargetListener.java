/*
 * Receives drops onto a figure and passes what was dropped to MATLAB through one Callback, which
 * MATLAB gets with getEventsToMATLAB. A drop carrying the variable-list flavor is decoded into
 * SimpleVariableDefinition entries. Failing that, a drop carrying the UDDObject flavor yields a
 * String array of selected variables plus the dragged UDDObject. Either result is wrapped in a
 * FigureDropEventData and posted as the single callback argument.
 */
package com.mathworks.mlwidgets.toolgroup;

import com.mathworks.jmi.Callback;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.util.Log;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * Drop Listener for figure
 */

public class FigureDropTargetListener implements DropTargetListener {
	/**
	 * One Callback for the listener's lifetime; MATLAB code attaches to it once and receives every
	 * drop posted by notifyMATLAB.
	 */
	private final Callback fEventsToMATLAB = new Callback();

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {

	}// DragEnter

	@Override
	public void dragExit(DropTargetEvent dte) {
		return;
	}// Dragexit

	@Override
	public void dragOver(DropTargetDragEvent event) {
		if (event.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
			event.acceptDrag(DnDConstants.ACTION_COPY);
		} // if
		else {
			event.rejectDrag();
		} // else
		if (!event.isDataFlavorSupported(new DataFlavor(UDDObject.class,
				"UDDObject"))) {
			event.rejectDrag();
		} // if
		event.acceptDrag(DnDConstants.ACTION_COPY);
	}// DragOver

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		return;
	}

	@Override
	public void drop(final DropTargetDropEvent dtde) {
		// The variable-list flavor is tested first, so a transfer offering both flavors takes this
		// branch.
		if (dtde.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
			Transferable dot_transferable = dtde.getTransferable();
			SimpleVariableDefinition[] simplevariabledefinitions = null;
			try {
				simplevariabledefinitions = MLDataFlavor
						.decodeSimpleVariableListFlavor(dot_transferable);
			} // try

			catch (Exception e)

			{
				// A failed decode is only logged, and nothing is posted to MATLAB.
				showJavaException(e);
				return;
			} // catch

			this.notifyMATLAB(new FigureDropEventData(
					simplevariabledefinitions));
			return;
		}

		else if (dtde.isDataFlavorSupported(new DataFlavor(UDDObject.class,
				"UDDObject"))) {
			Transferable dot_transferable = dtde.getTransferable();
			try {
				// Both values come from the same transferable, with flavors built from their
				// classes and names; a failure reading either one skips the notification.
				String[] selected_variables = (String[]) dot_transferable
						.getTransferData(new DataFlavor(String[].class,
								"StringArray"));
				UDDObject graphicalcomponent = (UDDObject) dot_transferable
						.getTransferData(new DataFlavor(UDDObject.class,
								"UDDObject"));

				this.notifyMATLAB(new FigureDropEventData(selected_variables,
						graphicalcomponent));
			} // try
			catch (UnsupportedFlavorException e) {
				e.printStackTrace();
			} // catch
			catch (IOException e) {
				e.printStackTrace();
			} // catch
			return;
		}

	}

	public static void showJavaException(final Exception ex) {
		// Logging is deferred to the Swing event thread, so it runs after the drop handler has
		// returned.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Log.logException(ex);
			}
		});
	}

	// --------------------------------------------------------------------------
	public Callback getEventsToMATLAB() {
		return fEventsToMATLAB;
	}

	public void notifyMATLAB(FigureDropEventData name) {
		fEventsToMATLAB.postCallback(new Object[] { name });
	}

	// ----------------------------------------------------------------------------
	private class FigureDropEventData {
		public String[] selected_variables;
		public SimpleVariableDefinition[] simplevariabledefinitions;
		public UDDObject graphicalcomponent;

		private FigureDropEventData(String[] selected_variables,
				UDDObject graphicalcomponent) {
			this.selected_variables = selected_variables;
			this.graphicalcomponent = graphicalcomponent;
		}

		private FigureDropEventData(
				SimpleVariableDefinition[] simplevariabledefinitions) {
			this.simplevariabledefinitions = simplevariabledefinitions;
			this.selected_variables = null;
			this.graphicalcomponent = null;
		}
	}

	// ----------------------------------------------------------------------------

}
