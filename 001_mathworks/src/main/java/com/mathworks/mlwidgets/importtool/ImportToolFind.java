package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindClientRegistry;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Class methods interact with Find dialog operations and calls fTextTableObj model's find() method to highlight the
 * search string
 * 
 */
public class ImportToolFind implements FindClientInterface {
    private TextTable fTextTableObj;
    private String fSearchText;
    private int fFindOptions = 0;

    /**
     * Constructor
     * 
     * @param textObj
     *            Object of fTextTableObj
     */
    public ImportToolFind(TextTable textObj) {
        fSearchText = "";
        fTextTableObj = textObj;
    }

    /**
     * Add find parent listener
     * 
     * @param l
     *            Parent Listener object
     */
    public void addFindParentListener(FindParentListener l) {
    }

    /**
     * Bring window to front.
     */
    public void bringForward() {
        // Brings the import client forward: if it is hidden it is selected; if it is shown but not
        // selected, its frame is restored and made visible and the client is raised.
        Desktop desktop = Desktop.getContainingDesktop(fTextTableObj);
        Container container = SwingUtilities.getAncestorOfClass(ImportClient.class, fTextTableObj);
        if (!desktop.isClientShowing(container)) {
            desktop.setClientSelected(container, true);
        } else if (!desktop.isClientSelected(container)) {
            MJFrame frame = MJFrame.getFrame(container);
            // With no frame of its own the client is docked, so the import tool group's frame is
            // used, or otherwise the desktop main frame.
            if (frame == null) {
                if (desktop.isGroupShowing(SpreadsheetImportToolGroup.DEFAULT_GROUP_NAME)) {
                    frame = MJFrame.getFrame(desktop.getGroupContainer(SpreadsheetImportToolGroup.DEFAULT_GROUP_NAME));
                    desktop.groupToFront(SpreadsheetImportToolGroup.DEFAULT_GROUP_NAME);
                } else if (desktop.hasMainFrame()) {
                    frame = desktop.getMainFrame();
                }
            }
            if (desktop.isGroupShowing(SpreadsheetImportToolGroup.DEFAULT_GROUP_NAME)) {
                desktop.groupToFront(SpreadsheetImportToolGroup.DEFAULT_GROUP_NAME);
            }
            if (frame != null && frame.getState() == JFrame.ICONIFIED) {
                frame.setState(JFrame.NORMAL);
            }
            if (frame != null && !frame.isVisible()) {
                frame.setVisible(true);
            }
            desktop.toFront(container);
        }
    }

    /**
     * Perform Find Back operation
     * 
     * @param e
     *            Object of findEvent class
     */
    public void findBack(FindEvent e) {
        find(false, e);
    }

    /**
     * Perform Find Forward operation
     * 
     * @param e
     *            Object of findEvent class
     */
    public void findForward(FindEvent e) {
        find(true, e);
    }

    /**
     * Perform Find operation
     * 
     * @param isForward
     *            <tt>true</tt> if forward search, <tt>false</tt> if backward search
     * @param findEvent
     *            FindEvent object containing all Find options information
     */
    public void find(boolean isForward, FindEvent findEvent) {
        // Options are saved so the next dialog opens with the same settings.
        fFindOptions = findEvent.getOptions();
        // option bits: 1 match case, 4 whole word, 2 wrap around, 0x10 search only in selection
        boolean ismatchCase = ((fFindOptions & 1) != 0);
        boolean ismatchWholeWord = ((fFindOptions & 4) != 0);
        boolean iswrapAround = ((fFindOptions & 2) != 0);
        boolean isSearchOnlyInSelection = ((fFindOptions & 0x10) != 0);
        // Selected rows are flattened into start and end pairs and converted with the columns to
        // one based indices for MATLAB; for example interval [2,4] becomes 3,4 in selRows.
        int selCols[] = fTextTableObj.getSelectedColumns();
        List<int[]> listOfIntervals = fTextTableObj.getSelectedRowsAfterRules();
        final int selRows[] = new int[listOfIntervals.size() * 2];
        if (!listOfIntervals.isEmpty()) {
            int nIdx = 0;
            for (int[] element : listOfIntervals) {
                selRows[nIdx] = element[0] + 1;
                selRows[nIdx + 1] = element[1] + 1;
                nIdx = nIdx + 2;
            }
        }

        for (int i = 0; i < selCols.length; i++) {
            selCols[i] = selCols[i] + 1;
        }
        fSearchText = findEvent.getFindString();
        final TextFileTableModel textFileTableModelObj = (TextFileTableModel) fTextTableObj.getModel();
        // The search runs on the MATLAB thread, and the table is updated on the event dispatch
        // thread with the result.
        if (fSearchText != null) {
            MatlabWorker<List<double[]>> callFindFunction = new MatlabWorker<List<double[]>>() {
                @Override
                public List<double[]> runOnMatlabThread() {
                    return textFileTableModelObj.find(fSearchText, ismatchCase, ismatchWholeWord, iswrapAround,
                            isSearchOnlyInSelection, fTextTableObj.getFocusedRow() + 1,
                            fTextTableObj.getFocusedCol() + 1, selRows, selCols, isForward);
                }

                @Override
                public void runOnAWTEventDispatchThread(final List<double[]> result) {
                    // Index 0 holds the match start and index 1 the match end. Values below 0.5,
                    // meaning zero, are taken as no match and cause a beep.
                    if (!result.isEmpty()) {
                        final double startPos[] = result.get(0);
                        final double endPos[] = result.get(1);
                        if (startPos[0] >= 0.5 && endPos[0] >= 0.5) {
                            // Converts back to zero based before scrolling and moving focus.
                            fTextTableObj.checkIfScrollingRequired((int) startPos[0] - 1, (int) endPos[0] - 1, false);
                            fTextTableObj.setFocusedRow((int) startPos[0] - 1);
                            fTextTableObj.setFocusedCol((int) endPos[0] - 1);
                            // With a multi-cell selection the selection is kept and only the focus
                            // moves; otherwise the selection follows the found cell. With no row
                            // interval the selection also follows the found cell.
                            if (selCols.length > 1 || (selRows.length > 1 && selRows[0] != selRows[1])) {
                                fTextTableObj.repaint();
                            } else {
                                fTextTableObj.getSelectionModel().setSelectionInterval(fTextTableObj.getFocusedRow(),
                                        fTextTableObj.getFocusedRow());
                                fTextTableObj.getColumnModel().getSelectionModel()
                                        .setSelectionInterval(fTextTableObj.getFocusedCol(), fTextTableObj.getFocusedCol());
                                fTextTableObj.repaint();
                            }
                        } else {
                            MJUtilities.beep();
                        }
                    }
                }
            };
            callFindFunction.start();
        }
    }

    /**
     * Remove Find Parent Listener
     * 
     * @param l
     *            Object of FindParentListener to be removed
     */
    public void removeFindParentListener(FindParentListener l) {
    }

    /**
     * Perform Replace operation
     * 
     * @param e
     *            Object FindEvent class
     */
    public void replace(FindEvent e) {
    }

    /**
     * Perform Replace All operation
     * 
     * @param e
     *            Object of FindEvent class
     */
    public void replaceAll(FindEvent e) {
    }

    /**
     * Return fTextTableObj Object
     * 
     * @return Object of TextTable
     */
    public Component getInvoker() {
        return fTextTableObj;
    }

    /**
     * Invokes the Find dialog
     */
    void invokeFindDialog() {
        FindDialog.invoke(this, getSelectedText(), fFindOptions);
    }

    /**
     * Returns the last search text
     * 
     * @return fSearchText
     */
    String getSelectedText() {
        return fSearchText;
    }

    /**
     * Register the Client with the Find dialog.
     */
    public void registerWithFindDialog() {
        String fileName = fTextTableObj.getTextFileTableModelObj().getFile().getName();
        String findClientLookInTitle = ImportToolUtils.getResourceString("find.LookinName") + " (" + fileName + ")";

        // Registered under the fixed key "ImportTool" that unregisterClient removes.
        FindClientRegistry.register("ImportTool", this, new String[] { findClientLookInTitle }, false, true);
    }

    /**
     * Remove Client details associated with FindDialog window.
     */
    public static void unregisterClient() {
        // Unregisters only after the last import tool client in the group has closed, since all
        // clients share the same key.
        if (MatlabDesktopServices.getDesktop().getGroupMembers(
                SpreadsheetImportToolGroup.DEFAULT_GROUP_NAME).length == 0) {
            FindClientRegistry.unregister("ImportTool");
        }
    }
}
