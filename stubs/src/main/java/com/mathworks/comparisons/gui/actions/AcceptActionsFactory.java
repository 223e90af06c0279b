// Stand-in for the comparison framework's accept actions (com.mathworks.comparisons.gui.actions), written from its callers.
package com.mathworks.comparisons.gui.actions;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.exception.SwingExceptionHandler;
import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.comparisons.merge.CompoundMergeSessionFinishListener;

import java.awt.event.ActionEvent;
import java.io.File;
import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Builds Save and Accept actions from the given callbacks; Accept closes the report only after
 * saving returns without a ComparisonException, and either action passes such a failure to
 * SwingExceptionHandler.
 */
public class AcceptActionsFactory {
    public interface SaveFile {
        File save() throws ComparisonException;
    }

    public interface CloseReport {
        void closeReport();
    }

    private AcceptActionsFactory() { }

    /** Save writes the merge result; accept saves it and closes the report. */
    public static AcceptActions createAcceptActions(UIServiceSet services, final SaveFile saveFile, final CloseReport closeReport, CompoundMergeSessionFinishListener listener, File targetFile) {
        final Action save = new AbstractAction("Save") {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    saveFile.save();
                } catch (ComparisonException ex) {
                    SwingExceptionHandler.handleException(ex);
                }
            }
        };
        final Action accept = new AbstractAction("Accept") {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    saveFile.save();
                    closeReport.closeReport();
                } catch (ComparisonException ex) {
                    SwingExceptionHandler.handleException(ex);
                }
            }
        };
        return new AcceptActions() {
            @Override
            public Action getAcceptAction() { return accept; }

            @Override
            public Action getSaveAction() { return save; }
        };
    }
}
