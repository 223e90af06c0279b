package com.mathworks.mlwidgets.explorer.widgets.address;

import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.settings.SettingException;

import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * To get more frequent updates for empty panels we're just going to poll for
 * the "emptiness"ness of the panel, and if it changes update the file field.
 */
public final class EmptyPoller implements Runnable {
    private AddressBar fAddressBar;
    private boolean fEmpty;

    public EmptyPoller(final AddressBar addressBar) {
        fAddressBar = addressBar;
    }

    public void run() {
        // Run on the EDT unless the context supports asynchronous file system access
        if (!SwingUtilities.isEventDispatchThread() && !fAddressBar.getContext().supportsAsyncFileSystemAccess()) {
            MJUtilities.runOnEventDispatchThread(this);
        } else {
            try {
                if (ExplorerPrefs.AutoRefresh.get() && fAddressBar.getMode().equals(AddressBarMode.BREADCRUMB_MODE)) {
                    final boolean list = fAddressBar.getContext().getList().isEmpty();
                    // Notifies only when emptiness changes, not on every poll.
                    if (fEmpty != list) {
                        fEmpty = list;
                        fAddressBar.fireDataChangeNotification();
                    }
                }
            } catch (RuntimeException e) {
                // Ignore failures while reading the file system
            } catch (SettingException e) {
                // A settings failure is not a file-system error, so it is rethrown unchecked
                // instead of being ignored.
                throw new RuntimeException(e);
            } catch (IOException e) {
                // Ignore failures while reading the file system
            }
        }
    }
}
