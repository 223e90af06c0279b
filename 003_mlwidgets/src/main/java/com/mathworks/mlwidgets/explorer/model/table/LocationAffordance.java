/*
 * Attaches a location tool tip to file-table entries. When asked, it skips entries whose parent
 * folder is the current MATLAB folder. Every MATLAB path action event is passed on to the
 * registered change listeners as a ChangeEvent. getDisplayEffects builds a new map on each call.
 * Each tool tip text is produced only when run() is called, from a weak reference to its entry.
 */
package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.ClosableToolTipData;
import com.mathworks.widgets.grouptable.Affordance;
import com.mathworks.widgets.grouptable.DisplayEffects;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

public final class LocationAffordance implements Affordance<FileSystemEntry>
{
    /**
     * Sends change events to the listeners registered through addChangeListener and
     * removeChangeListener.
     */
    private final MulticastChangeListener fListener = new MulticastChangeListener();
    private final boolean fExcludeCurrentFolder;

    /**
     * Show an affordance that shows the location of each file as a tool tip.
     *
     * @param excludeCurrentFolder {@code true} to exclude files in the current folder
     */
    public LocationAffordance(boolean excludeCurrentFolder)
    {
        fExcludeCurrentFolder = excludeCurrentFolder;
        // Path events carry no detail here: each one is forwarded as a plain ChangeEvent whose
        // source is this anonymous listener.
        MatlabPath.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fListener.stateChanged(new ChangeEvent(this));
            }
        });
    }

    @NotNull
    public Map<FileSystemEntry, DisplayEffects> getDisplayEffects(@NotNull List<FileSystemEntry> entries)
    {
        final Map<FileSystemEntry, DisplayEffects> effects = new HashMap<FileSystemEntry, DisplayEffects>();
        // If there is no current folder, or its name is only whitespace, the map comes back empty
        // and no entry gets a tool tip.
        if (MatlabPath.getCWD() != null && MatlabPath.getCWD().trim().length() != 0) {
            final FileLocation cwd = new FileLocation(MatlabPath.getCurrentDirectory());
            for (FileSystemEntry entry : entries) {
                // The parent null check runs first so that equals is never called on a missing
                // parent. Entries with no parent always get a tool tip, and so does every entry
                // when exclusion is off.
                if (entry.getLocation().getParent() != null && fExcludeCurrentFolder &&
                    entry.getLocation().getParent().equals(cwd)) {
                    continue;
                }

                effects.put(entry, new DisplayEffects(new LocationToolTipGenerator(entry), null));
            }
        }

        return effects;
    }

    public void addChangeListener(ChangeListener listener)
    {
        fListener.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        fListener.removeChangeListener(listener);
    }

    private static class LocationToolTipGenerator implements ReturnRunnable<ClosableToolTipData>
    {
        /**
         * Holding the entry weakly means a stored generator does not by itself keep the entry
         * reachable.
         */
        private final WeakReference<FileSystemEntry> fDocument;

        LocationToolTipGenerator(FileSystemEntry entry)
        {
            fDocument = new WeakReference<FileSystemEntry>(entry);
        }

        public ClosableToolTipData run()
        {
            final FileSystemEntry document = fDocument.get();
            // Returns null once the entry has been collected; otherwise the text is the entry's
            // full location string.
            return document == null ? null : new ClosableToolTipData(document.getLocation().toString());
        }
    }
}
