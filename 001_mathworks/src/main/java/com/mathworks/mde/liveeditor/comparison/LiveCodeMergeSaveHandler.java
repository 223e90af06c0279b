/*
 * Runs save and save-as for an MLX comparison source on the Swing event dispatch thread and
 * reports whether they succeeded. Each public call passes through a guard flag, so a second call
 * of the same kind returns false while the first is still running. The work then runs directly if
 * the caller is already on the event thread; otherwise it goes through invokeAndWait, which blocks
 * until it finishes. setSourceToSave has to be called first, and any exception from the source is
 * printed and turned into a false result.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.util.Holder;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class LiveCodeMergeSaveHandler
{
    private AtomicBoolean fSaveAsProcessing;
    private AtomicBoolean fSaveProcessing;
    private MLXComparisonSource mlxComparisonSource;

    public LiveCodeMergeSaveHandler()
    {
        fSaveAsProcessing = new AtomicBoolean(false);
        fSaveProcessing = new AtomicBoolean(false);
    }

    public void setSourceToSave(MLXComparisonSource mlxComparisonSource)
    {
        this.mlxComparisonSource = mlxComparisonSource;
    }

    public boolean saveAs(final JComponent parent)
    {
        return doNegotiateSaveAs(parent);
    }

    public boolean save(final JComponent parent) {
        return doNegotiateSave(parent);
    }

    private boolean doNegotiateSave(final JComponent parent)
    {
        // A save already in progress makes this call return false at once without touching the
        // source. Save-as uses a separate flag, so a save and a save-as can overlap.
        if (fSaveProcessing.get()) {
            return false;
        } else {
            fSaveProcessing.set(true);
            // A Holder carries the result out of the anonymous Runnable, which can only capture
            // final locals. It starts at false, so a failed dispatch yields false when assertions
            // are off.
            final Holder<Boolean> saved = new Holder<>();
            saved.set(false);
            // invokeAndWait may not be called from the event dispatch thread itself, so in that
            // case the save runs inline.
            if (SwingUtilities.isEventDispatchThread()) {
                saved.set(negotiateSave(parent));
            } else {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            saved.set(negotiateSave(parent));
                        }
                    });
                } catch (InterruptedException | InvocationTargetException e) {
                    assert false : "Save failed due to: " + e;
                }
            }
            fSaveProcessing.set(false);
            return saved.get();
        }
    }

    private boolean negotiateSave(JComponent parent)
    {
        Boolean res = false;
        try {
            res = this.mlxComparisonSource.save(parent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    private Boolean doNegotiateSaveAs(final JComponent parent)
    {
        if (fSaveAsProcessing.get()) {
            return false;
        } else {
            fSaveAsProcessing.set(true);
            boolean res = callNegotiateSaveAs(parent);
            fSaveAsProcessing.set(false);
            return res;
        }
    }

    private Boolean callNegotiateSaveAs(final JComponent parent)
    {
        final Holder<Boolean> saved = new Holder<>();
        saved.set(false);
        if (SwingUtilities.isEventDispatchThread()) {
            saved.set(negotiateSaveAs(parent));
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        saved.set(negotiateSaveAs(parent));
                    }
                });
            } catch (InterruptedException | InvocationTargetException e) {
                assert false : "Save As failed due to :" + e;
            }

        }
        return saved.get();
    }

    private Boolean negotiateSaveAs(JComponent parent)
    {
        Boolean res = false;
        try {
            res = this.mlxComparisonSource.negotiateSaveAs(parent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }
}
