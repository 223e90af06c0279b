/*
 * Offers folder-path completion hints under an address text field. install attaches a
 * FileSystemHints popup to the field. Each time the hints are updated, the previous HintReceiver
 * is killed and a new one reads the folders of the typed location. For each entry whose text
 * starts with what was typed, it queues a ListAdd on a shared RequestAggregator, and merged
 * batches are sorted and pushed into the popup on the event dispatch thread. A global key
 * dispatcher makes Enter accept the selected hint and Tab or Shift+Tab cycle through the entries.
 */
package com.mathworks.mlwidgets.explorer.widgets.address;

import com.jidesoft.hints.AbstractListIntelliHints;
import com.jidesoft.popup.JidePopup;
import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.settings.SettingException;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Combiner;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RequestAggregator;

import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Address bar IntelliHints implementation
 */
public class DocumentIntelliHints {
    /**
     * Carries the field into the FileSystemHints constructor, since super(sField) must run before
     * any constructor code; createList also reads it, so it must be non-null for the whole
     * construction.
     */
    private static MJTextField sField;

    private DocumentIntelliHints() {
    }

    /**
     * Synchronized so the static sField holds this call's field, not another caller's, until
     * construction ends.
     */
    public static synchronized void install(final NavigationContext context,
                                            final MJTextField field,
                                            final ParameterRunnable<String> acceptHandler) {
        sField = field;
        new FileSystemHints(context, acceptHandler);
        // Null out the reference for GC
        sField = null;
    }

    private static class HintsList extends MJList {
        private final MJTextField fField;

        HintsList(final MJTextField field) {
            fField = field;
        }

        @Override
        public void processKeyEvent(final KeyEvent e) {
            super.processKeyEvent(e);
        }

        /**
         * This ensures that we have the full width of the text field,
         * rather than a constrained width by wrapping up.
         *
         * @return Dimension the viewport size
         */
        @Override
        public Dimension getPreferredScrollableViewportSize() {
            // With no entries the list asks for no space, so an empty popup takes no room.
            if (getModel().getSize() == 0) {
                return new Dimension(0, 0);
            }

            // we don't want more than the first 10 entries shown.
            // Scale things back in the event there are fewer than ten

            setVisibleRowCount(Math.min(10, getModel().getSize()));
            // Width is the larger of the field width and the list's own preference: for a
            // 300-pixel field and a 200-pixel list, the popup is 300 wide.
            return new Dimension(
                    Math.max(fField.getWidth(),
                             (int) (super.getPreferredScrollableViewportSize().getWidth())),
                    (int) (super.getPreferredScrollableViewportSize().getHeight())
            );
        }
    }

    /**
     * One batch of hint strings to append to a receiver's accumulated list, with the receiver and
     * hints it belongs to.
     */
    private static class ListAdd implements Runnable {
        private final FileSystemHints fHints;
        private final List<Object> fObjects;
        private final List<Object> fListData;
        private final HintReceiver fReceiver;

        ListAdd(final HintReceiver receiver, final List<Object> listData, final FileSystemHints hints, final Object object) {
            fHints = hints;
            fObjects = new Vector<>();
            fObjects.add(object);
            fListData = listData;
            fReceiver = receiver;
        }

        /**
         * Merges queued adds into one; adds from dead receivers are dropped, and the target list,
         * hints and receiver come from the last live add. If every add is dead, fReceiver stays
         * null and run does nothing.
         */
        ListAdd(final List<DocumentIntelliHints.ListAdd> listAdds) {
            fObjects = new Vector<>();

            FileSystemHints hints = null;
            List<Object> list = null;
            HintReceiver receiver = null;
            for (final ListAdd add : listAdds) {
                if (!add.fReceiver.isDead()) {
                    fObjects.addAll(add.fObjects);
                    hints = add.fHints;
                    list = add.fListData;
                    receiver = add.fReceiver;
                }
            }
            fHints = hints;
            fListData = list;
            fReceiver = receiver;
        }

        public void run() {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    if (fReceiver != null && !fReceiver.isDead()) {
                        // fListData holds everything this receiver has found so far, so each batch
                        // re-sorts the whole set, not just the new entries.
                        fListData.addAll(fObjects);

                        // The selection is kept by position, not by value: after sorting, the same
                        // index may name a different entry, and it is restored only if still in
                        // range.
                        final int index = fHints.getList().getSelectedIndex();
                        Collections.sort(fListData, new Comparator<Object>() {
                            public int compare(final Object o1, final Object o2) {
                                return o1.toString().compareToIgnoreCase(o2.toString());
                            }
                        });
                        fHints.setListData(fListData.toArray());
                        if (index >= 0 && index < fListData.size()) {
                            fHints.getList().setSelectedIndex(index);
                        }
                    }
                }
            });
        }
    }

    private static class FileSystemHints extends AbstractListIntelliHints {
        private final NavigationContext fContext;
        private final ParameterRunnable<String> fAcceptHandler;
        /**
         * Collapses bursts of ListAdd requests into one combined ListAdd, so the popup is
         * re-sorted and redrawn once per burst instead of once per file.
         */
        private final RequestAggregator<ListAdd> fAggregator;
        private JidePopup fPopup;

        private HintReceiver fReceiver;
        /**
         * While true, updateHints only reports whether the list has entries and starts no new
         * receiver, so showing the popup cannot discard the results being shown.
         */
        private boolean fBypassUpdate;
        private HintsList fList;

        FileSystemHints(final NavigationContext context, final ParameterRunnable<String> acceptHandler) {
            super(sField);
            fContext = context;
            fAcceptHandler = acceptHandler;
            fAggregator = new RequestAggregator<ListAdd>(new Combiner<ListAdd, Runnable>() {
                public Runnable combine(final List<ListAdd> listAdds) {
                    return new ListAdd(listAdds);
                }
            });
            // Called here so fList exists before the key listener is attached to it.
            createList();
            fList.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(final KeyEvent e) {
                    // Any key pressed on the list accepts a selected value, but only if its text
                    // is not blank.
                    if (getList().getSelectedValue() != null && getList().getSelectedValue().toString().trim().length() > 0) {
                        fAcceptHandler.run(getList().getSelectedValue().toString());
                    }
                }
            });

            // Add support for tab behavior within the hints list
            final KeyEventDispatcher dispatcher = new KeyEventDispatcher() {
                // Registered with the keyboard focus manager, so it sees key events for the whole
                // application; returning true consumes the event before any component receives it.
                public boolean dispatchKeyEvent(final KeyEvent e) {
                    // Enter: the event is resent to the hints list so its key
                    // listener accepts the selection, and it is consumed so the text field does
                    // not also handle it.
                    if (isHintsPopupVisible() && (e.getKeyCode() == KeyEvent.VK_ENTER) && getList().getSelectedValue() != null) {
                        fList.processKeyEvent(new KeyEvent(getList(), e.getID(), e.getWhen(), e.getModifiers(),
                            e.getKeyCode(), e.getKeyChar()));
                        return true;
                    }
                    // Tab: while the popup has entries, Tab and Shift+Tab cycle
                    // the selection and wrap at both ends instead of moving focus.
                    if (isHintsPopupVisible() && (e.getKeyCode() == KeyEvent.VK_TAB) && (fList.getModel().getSize() > 0)) {
                        // Released and typed Tab events are still consumed so
                        // focus does not move, but only the press moves the selection.
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            // With 3 entries, Tab from index 2 wraps to 0, and Shift+Tab from 0
                            // wraps to 2; with no selection (-1), Tab selects 0 and Shift+Tab
                            // selects the last entry.
                            final int index = fList.getSelectedIndex();
                            if (e.isShiftDown()) {
                                if ((index - 1) < 0) {
                                    fList.setSelectedIndex(fList.getModel().getSize() - 1);
                                } else {
                                    fList.setSelectedIndex(index - 1);
                                }
                            } else if ((index + 1) >= fList.getModel().getSize()) {
                                fList.setSelectedIndex(0);
                            } else {
                                fList.setSelectedIndex(index + 1);
                            }
                        }
                        return true;
                    }
                    // Any other key, or Enter and Tab while the popup is hidden or empty, passes
                    // through untouched.
                    return false;
                }
            };
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
        }

        @Override
        public synchronized JList createList() {
            // Creates the list only once, so repeated calls return the same HintsList that the
            // listeners were attached to.
            if (fList == null) {
                fList = new HintsList(sField);
            }
            return fList;
        }

        @Override
        public void acceptHint(final Object hint) {
            // A null hint is ignored rather than passed to the accept handler.
            if (hint != null) {
                fAcceptHandler.run(hint.toString());
            }
        }

        @Override
        protected JidePopup createPopup() {
            // Keeps the popup so setListData can check whether it is showing and repack it.
            fPopup = super.createPopup();
            return fPopup;
        }

        @Override
        public boolean updateHints(final Object hintProvider) {
            if (!fBypassUpdate) {
                if (fReceiver != null) {
                    // Marking the old receiver dead makes its late results, for text that is no
                    // longer current, get dropped in receive and ListAdd.
                    fReceiver.kill();
                }

                // The whole field text becomes the match prefix; the receiver derives the folder
                // to read from it.
                fReceiver = new HintReceiver(fAggregator, this, getTextComponent().getText());
                fReceiver.start();
            }
            // Reflects the list as it stands now; entries found by the new receiver arrive later
            // through ListAdd.
            return fList.getModel().getSize() > 0;
        }

        @Override
        public NavigationContext getContext() {
            return fContext;
        }

        @Override
        public void setListData(final Object[] data) {
            fList.setListData(data);
            // Shows at most 10 rows, fewer when there are fewer entries.
            fList.setVisibleRowCount(Math.min(10, data.length));
            super.setListData(data);

            // An empty list hides the popup; otherwise a hidden popup is shown, and one already
            // showing is repacked to fit the new entries.
            if (data.length == 0) {
                hideHintsPopup();
            } else if (!fPopup.isShowing()) {
                fBypassUpdate = true;
                showHintsPopup(false);
                fBypassUpdate = false;
            } else {
                fPopup.packPopup();
            }
        }

        @Override
        public HintsList getList() {
            return fList;
        }
    }

    private static class HintReceiver extends AsyncReceiver<FileLocation> {
        private final FileSystemHints fHints;
        private final String fPrefix;
        private final String fLocation;
        private final RequestAggregator<ListAdd> fAggregator;
        /**
         * Set by kill, either when a newer receiver replaces this one or when too many entries
         * arrive; receive and ListAdd stop acting once it is set.
         */
        private boolean fDead;
        /**
         * Counts entries delivered to receive, for comparison with the folder size limit.
         */
        private int fileCount = 0;
        /**
         * This receiver's accumulated hints; every ListAdd it creates appends to this same list.
         */
        private List<Object> fListData;

        HintReceiver(final RequestAggregator<ListAdd> aggregator, final FileSystemHints hints, final String location) {
            fHints = hints;
            fAggregator = aggregator;

            // For a location such as "/home/user/pro" with "/" as separator, index is 10, so
            // fLocation is "/home/user/" while fPrefix keeps the full text. A separator only at
            // position 0, as in "/usr", leaves fLocation as "/usr".
            final int index = location.lastIndexOf(File.separator);
            if (index > 0) {
                fLocation = location.substring(0, index + 1);
            } else {
                fLocation = location;
            }
            fPrefix = location;
            fListData = new Vector<>();
        }

        public String getPrefix() {
            return fPrefix;
        }

        public String getLocation() {
            return fLocation;
        }

        /**
         * Waits until the aggregator is idle, so pending batches are applied first; if nothing
         * matched, the list is cleared, which hides the popup.
         */
        public void finished() {
            fAggregator.runWhenIdle(new Runnable() {
                public void run() {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (fListData.isEmpty()) {
                                fHints.setListData(new Object[0]);
                            }
                        }
                    });
                }
            });
        }

        public void start() {
            FileList list = null;
            try {
                // URL strings are not read, so they produce no hints; finished still runs and
                // clears the list.
                if (!FileLocation.isUrlString(fLocation)) {
                    list = fHints.getContext().getSystem().getList(new FileLocation(fLocation));
                    list.readFolders(FileSystemUtils.createEntryAdapter(this));
                }
            } catch (UnsupportedOperationException e) {
                // Read failures end the search quietly, but the finally block still runs.
                return;
            } catch (IOException e) {
                return;
            } finally { // always do this
                // Runs on every path, so an empty result still clears the popup and an opened
                // folder list is always closed.
                finished();
                fileCount = 0;
                if (list != null) {
                    list.close();
                }
            }
        }

        public void kill() {
            fDead = true;
        }

        /**
         * Called for each folder entry found; returning false asks the reader to stop.
         */
        public boolean receive(final FileLocation x) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    fileCount++;
                    try {
                        // With a limit of 500, the 501st entry kills the receiver, so huge folders
                        // stop producing hints.
                        if (fileCount > ExplorerPrefs.CurrentFolderSize.get()) {
                            kill();
                        }
                    } catch (SettingException e) {
                        // This will cause the receive to stop
                        kill();
                        Log.logException(e);
                    }
                    if (!fDead) {
                        // Matches against the full typed text, case-sensitively, except for the
                        // Windows fallback below.
                        boolean contains = x.toString().startsWith(fPrefix);

                        // On Windows, also match ignoring case (e.g. ".Class" vs ".class")
                        if (!contains && (PlatformInfo.isWindows())) {
                            contains = x.toString().toUpperCase().startsWith(fPrefix.toUpperCase());
                        }

                        if (contains) {
                            fAggregator.request(new ListAdd(HintReceiver.this, fListData, fHints, x.toString()));
                        }
                    }
                }
            });
            // Returns fDead as it is at this moment; a kill done in the posted task only stops the
            // reader at a later call if that task has not run yet.
            return !fDead;
        }

        public boolean isDead() {
            return fDead;
        }
    }
}
