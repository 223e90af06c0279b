/*
 * Keeps a history clear button's enabled state in step with the stored Current Folder history. On
 * every setting change it queues a task on the Swing event thread that reads the history
 * preference. The button is then enabled only when the history holds at least one entry.
 */
package com.mathworks.mlwidgets.explorer;

import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.util.Log;

public final class CurrentFolderHistoryAdapter extends SettingAdapter {

    private MJButton historyClearButton;

    public CurrentFolderHistoryAdapter(final MJButton historyClearButton) {
        super();
        this.historyClearButton = historyClearButton;
    }

    public void settingChanged(SettingChangeEvent ev) {
        MJUtilities.runOnEventDispatchThread(getStateChangeTaskForClearHistoryButton());
    }

    private Runnable getStateChangeTaskForClearHistoryButton() {
        return new Runnable() {
            public void run() {
                try {
                    final String[] history = ExplorerPrefs.History.get();
                    final boolean hasHistory = history.length > 0;
                    historyClearButton.setEnabled(hasHistory);
                } catch (SettingException ex) {
                    // If the history cannot be read, the exception is logged and the button keeps
                    // its current state.
                    Log.logException(ex);
                }
            }
        };
    }
}
