package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.PathModel;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.MLPathUtils;
import com.mathworks.mwswing.IconUtils;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingListener;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RequestFilter;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.ClosableToolTipData;
import com.mathworks.widgets.grouptable.Affordance;
import com.mathworks.widgets.grouptable.ColorStyle;
import com.mathworks.widgets.grouptable.DisplayEffects;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Decorates files in table and list views to indicate that they're not on the MATLAB path. Implements
 * {@link Affordance} to provide the following decorations:
 * <dl>
 * <dt>gray out</dt>
 * <dd>by fading the icon and text towards the background color. The percentage of fading is determined by the
 * setting {@link ExplorerPrefs#PathAffordanceTransparency}, or by the percentage set with {@link #setPercent(int)}.</dd>
 * <dt>tool tip</dt>
 * <dd>provides more information about the possible actions.</dd>
 * </dl>
 * Resolved path folders are cached and reused while they stay on the path.
 */
public class PathAffordance implements Affordance<FileSystemEntry> {

    /**
     * Supplies the FileSystemExpansionProvider for each path update and each getDisplayEffects
     * pass.
     */
    private final FileSystemExpansionProviderProvider fFileSystemExpansionProviderProvider;
    private final MulticastChangeListener fListener;
    private final ColorStyle fGrayedOutStyle = new GrayedOutStyle();

    // Guards fCompletePath and fRawPathToResolvedPath, which are updated on the path resolver thread
    private final Object fLock;
    private final RequestFilter fPathUpdater;
    private final PropertyChangeListener fPathListener;
    private final PathModel fModel;
    private Map<FileLocation, FileSystemEntry> fRawPathToResolvedPath;
    private Set<FileLocation> fCompletePath;
    private final SettingListener fSettingListener;
    private boolean fDisposed;

    /**
     * percent transparency to use; overrides the setting if non-null
     */
    private Integer fOverrideTransparencyPercent;

    private static final String TOOL_TIP_NAME = "PathAffordance";

    private static volatile int sTransparencyPercent;

    /**
     * Tool tip shown for files whose folder cannot be added to the path.
     */
    private static final ClosableToolTipData sPrivateToolTip
        = new ClosableToolTipData(TOOL_TIP_NAME, ExplorerResources.getString("tooltip.private"),
                DialogIcon.INFO.getIcon());

    static {
        try {
            // The listener is added before the value is first read, so a change in between is not
            // lost. It keeps one shared value current for all instances.
            ExplorerPrefs.PathAffordanceTransparency.addListener(new SettingAdapter() {
                public void settingChanged(SettingChangeEvent eventData) {
                    try {
                        sTransparencyPercent
                                = ExplorerPrefs.PathAffordanceTransparency.get().intValue();
                    } catch (SettingException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            });
        } catch (SettingException ex) {
            throw new RuntimeException(ex);
        }

        try {
            sTransparencyPercent
                    = ExplorerPrefs.PathAffordanceTransparency.get().intValue();
        } catch (SettingException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static boolean isToolTipEnabled() {
        return ! sPrivateToolTip.isPreferenceSetToClose();
    }

    public static void setToolTipEnabled(boolean enabled) {
        sPrivateToolTip.setPreferenceToClose(! enabled);
    }

    public PathAffordance(final PathModel model, final FileSystemExpansionProviderProvider fileSystemExpansionProviderProvider) {
        fModel = model;
        fFileSystemExpansionProviderProvider = fileSystemExpansionProviderProvider;
        fCompletePath = new LinkedHashSet<>();
        fRawPathToResolvedPath = new HashMap<>();
        fListener = new MulticastChangeListener();
        fLock = new Object();

        // This per-instance listener only notifies clients to repaint; the static listener updates
        // the value.
        fSettingListener = new SettingAdapter() {
            public void settingChanged(final SettingChangeEvent eventData) {
                fListener.stateChanged(new ChangeEvent(this));
            }
        };

        try {
            ExplorerPrefs.PathAffordanceTransparency.addListener(fSettingListener);
        } catch (SettingException ex) {
            throw new RuntimeException(ex);
        }

        fPathUpdater = new RequestFilter(new Runnable() {
                // Update the complete path in a different thread,
                // otherwise the EDT may block on a file IO operation
                @Override
                public void run() {
                    // An inactive model skips resolving entirely.
                    if (fModel.isActive()) {
                        updateCompletePath(fileSystemExpansionProviderProvider.get());
                    }
                }
            });
        fPathUpdater.setName("PathAffordance path resolver");
        // Starts the first resolution before the model listeners are attached.
        fPathUpdater.request(); // Initial update

        fPathListener =
            new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent e) {
                    fPathUpdater.request();
                }
            };
        model.addPropertyChangeListener("current-folder", fPathListener);
        model.addPropertyChangeListener("path", fPathListener);
    }

    public void dispose() {
        // Makes running update and display loops stop early.
        fDisposed = true;
        fModel.removePropertyChangeListener("current-folder", fPathListener);
        fModel.removePropertyChangeListener("path", fPathListener);

        try {
            ExplorerPrefs.PathAffordanceTransparency.removeListener(fSettingListener);
        } catch (SettingNotFoundException exception) {
            /* Exit gracefully */

        }
    }

    private Set<FileLocation> getCompletePath() {
        synchronized (fLock) {
            return new LinkedHashSet<>(fCompletePath);
        }
    }

    // Compute the set of folders on the path, including their resolved locations.
    // This may require hitting the file system.
    private void updateCompletePath(final FileSystemExpansionProvider fileSystemExpansionProvider) {
        final FileLocation currentDirectoryWhenMethodStarted = fModel.getCurrentFolder();

        // Reuse any resolved folders we've already seen and are still in the path
        Map<FileLocation, FileSystemEntry> oldRawPathToResolvedPath;
        synchronized (fLock) {
            oldRawPathToResolvedPath = new HashMap<>(fRawPathToResolvedPath);
        }

        Set<FileLocation> needToResolve = new LinkedHashSet<>();
        // The current folder is resolved along with the path entries, so its files are checked
        // against the same set.
        needToResolve.add(fModel.getCurrentFolder());
        needToResolve.addAll(fModel.getPath());
        Iterator<FileLocation> iterator = needToResolve.iterator();

        Map<FileLocation, FileSystemEntry> newRawPathToResolvedPath = new HashMap<>();
        Set<FileLocation> newCompletePath = new LinkedHashSet<>();

        // Take over entries that are already resolved
        while (iterator.hasNext()) {
            final FileLocation next = iterator.next();
            final FileSystemEntry resolved = oldRawPathToResolvedPath.get(next);

            newCompletePath.add(next);

            if (resolved != null) {
                newCompletePath.add(resolved.getLocation());
                newRawPathToResolvedPath.put(next, resolved);
                iterator.remove();
            }
        }

        // Set {fCompletePath} to reflect partial info; this will kick off table updates
        // so users see the updates as soon as possible.
        synchronized (fLock) {
            // Publishes a copy because newCompletePath keeps being filled below. Readers take
            // their snapshot under fLock and must not see the set change while they copy it.
            fCompletePath = new LinkedHashSet<>(newCompletePath);
        }

        fListener.stateChanged(new ChangeEvent(this));

        for (final FileLocation next : needToResolve) {
            // Stops resolving once disposed or once the folder has changed. A folder change has
            // already requested another run through fPathUpdater. Whatever was resolved so far is
            // still published below.
            if (fDisposed || ! currentDirectoryIsStillTheSame(currentDirectoryWhenMethodStarted)) {
                break;
            }

            try {
                // An entry that throws keeps its raw location in the set but gets no cache entry,
                // so the next run tries it again.
                final FileSystemEntry entry = fileSystemExpansionProvider.getSystem().getEntry(next);
                final FileSystemEntry resolved;

                if (entry.isReal()) {
                    resolved = resolve(entry);
                } else {
                    resolved = entry;
                }

                newCompletePath.add(resolved.getLocation());
                newRawPathToResolvedPath.put(next, resolved);
            } catch (IOException iox) {
                // Entries that cannot be read are skipped.
            }
        }

        synchronized (fLock) {
            // Both fields are replaced together under the lock, so the cache and the set always
            // describe the same run.
            fCompletePath = newCompletePath;
            fRawPathToResolvedPath = newRawPathToResolvedPath;
        }

        //If entries had to be resolved after the initial update, tell the table to repaint.
        //Note: This is happening outside the synchronized block so as not to deadlock.
        if (! needToResolve.isEmpty()) {
            fListener.stateChanged(new ChangeEvent(this));
        }
    }

    private static FileSystemEntry resolve(final FileSystemEntry entry) throws IOException {
        // Cannot resolve if not real
        if (! entry.isReal()) {
            return entry;
        } else {
            File result = new File(entry.getLocation().toString());

            if (PlatformInfo.isWindows() && ! result.getAbsolutePath().startsWith("\\\\")) {
                // On Windows a mapped drive path is turned into UNC form, so a folder reached by
                // drive letter and the same folder reached over UNC compare equal. Paths already
                // starting with "\\" are left as they are.
                result = NativeCfb.resolveMappedDriveToUnc(NativeCfb.getNormalizedWindowsPath(result));
            }

            try {
                // Only canonicalize symbolic links and paths containing ".."
                Path resultPath = result.toPath();
                // Canonicalization needs file system access, so it is limited to symbolic links
                // and paths containing "..".
                if (Files.isSymbolicLink(resultPath) || resultPath.toString().contains("..")) {
                    result = result.getCanonicalFile();
                }
            } catch (InvalidPathException e) {
                // If the path cannot be converted to a Path, the file is canonicalized
                // unconditionally.
                result = result.getCanonicalFile();
            }

            return RealFileSystem.getInstance().getEntry(new FileLocation(result));
        }
    }

    private boolean currentDirectoryIsStillTheSame(final FileLocation original) {
        final FileLocation current = fModel.getCurrentFolder();

        // Null-safe equality: two null folders count as the same folder.
        return (null == original && null == current)
            || (null != original && null != current && original.equals(current));
    }

    public Map<FileSystemEntry, DisplayEffects> getDisplayEffects(final List<FileSystemEntry> visibleItems) {
        final Map<FileSystemEntry, DisplayEffects> result = new HashMap<>();

        // An inactive model gets no effects, so nothing is grayed out.
        if (! fModel.isActive()) {
            return result;
        }

        // Keys are the underlying entries that are checked against the path; values are the
        // visible entries that receive the display effects.
        final Map<FileSystemEntry, FileSystemEntry> underlyingToVisibleItems = FileSystemUtils.getUnderlyingEntriesToOriginalEntries(visibleItems);
        final FileLocation currentDirectoryWhenMethodStarted = fModel.getCurrentFolder();
        // Works on a snapshot, so the path thread can replace the set while this loop runs without
        // holding the lock.
        final Set<FileLocation> completePath = getCompletePath();
        // Visible entries by location. getParent also uses this map as a cache, so siblings share
        // one parent lookup.
        final Map<FileLocation, FileSystemEntry> map = new HashMap<>();

        for (FileSystemEntry document : visibleItems) {
            map.put(document.getLocation(), document);
        }

        // Per-call cache; resolved folders are reused only within this call.
        final Map<FileLocation, FileSystemEntry> resolvedFolders = new HashMap<>();

        for (Map.Entry<FileSystemEntry, FileSystemEntry> entry : underlyingToVisibleItems.entrySet()) {
            if (fDisposed || ! currentDirectoryIsStillTheSame(currentDirectoryWhenMethodStarted)) {
                break;
            }

            final FileSystemExpansionProvider fileSystemExpansionProvider = fFileSystemExpansionProviderProvider.get();

            // The cheaper decoration check runs first, so isOnPath, which may resolve and touch
            // the file system, runs only for candidates.
            if (shouldEverShowAffordance(map, entry.getKey(), fileSystemExpansionProvider)
                && ! isOnPath(completePath, resolvedFolders, entry.getKey(), fileSystemExpansionProvider)) {
                final String specialToolTip = getSpecialToolTip(map, entry.getKey(), fileSystemExpansionProvider);
                final DisplayEffects effects;

                // A provider-supplied tool tip takes precedence over the addable-folder tool tips.
                if (specialToolTip != null) {
                    effects = new DisplayEffects(new ClosableToolTipData(TOOL_TIP_NAME, specialToolTip), fGrayedOutStyle);
                } else {
                    final FileLocation folder = MLPathUtils.getAddableFolder(fModel, entry.getKey());
                    // No addable folder was found, so the shared tooltip.private tip is shown.
                    if (folder == null) {
                        effects = new DisplayEffects(sPrivateToolTip, fGrayedOutStyle);
                    } else {
                        effects = new DisplayEffects(new PathToolTipGenerator(folder.getName(),
                                folder.equals(entry.getKey().getLocation())), fGrayedOutStyle);
                    }
                }

                // Effects are keyed by the visible entry, while the path checks above used the
                // underlying entry.
                result.put(entry.getValue(), effects);
            }
        }

        return result;
    }

    /**
     * @param cache   map to search/update in case the parent is already present.
     *  @param document document whose parent to return.
     *
     * Return the parent for {@code document}. This method will place any document it reads
     * in {@code cache}.
     */
    private static FileSystemEntry getParent(final Map<FileLocation, FileSystemEntry> cache, final FileSystemEntry document) {
        try {
            // Returns null for an entry without a parent and when reading the parent fails. The
            // cache is keyed by the location of the entry actually returned.
            FileSystemEntry parent = cache.get(document.getLocation().getParent());

            if (parent == null && document.getLocation().getParent() != null) {
                parent = document.getSystem().getEntry(document.getLocation().getParent());
                cache.put(parent.getLocation(), parent);
            }

            return parent;
        } catch (IOException iox) {
            return null;
        }
    }

    /**
     * @param file document that to check if to add the affordance.
     *
     * @return {@code true} if the folder, or for a file its parent folder, is marked as appropriate on the path.
     */
    protected boolean shouldEverShowAffordance(final Map<FileLocation, FileSystemEntry> parentMap,
                                               final FileSystemEntry file,
                                               final FileSystemExpansionProvider fileSystemExpansionProvider) {
        if (file.isFolder()) {
            // The provider must return a non-null Boolean here; unboxing null throws
            // NullPointerException.
            return fileSystemExpansionProvider.getDecoration(file, CoreFileDecoration.APPROPRIATE_ON_PATH);
        } else {
            final FileSystemEntry parent = getParent(parentMap, file);

            // A file with no readable parent never gets the affordance.
            return parent != null
                    && fileSystemExpansionProvider.getDecoration(parent, CoreFileDecoration.APPROPRIATE_ON_PATH);
        }
    }

    private boolean isOnPath(final Set<FileLocation> completePath,
                             final Map<FileLocation, FileSystemEntry> resolvedFolders,
                             final FileSystemEntry document,
                             final FileSystemExpansionProvider fileSystemExpansionProvider) {
        // The raw entry is checked first; resolving happens only when that check fails.
        return MLPathUtils.isOnPath(fModel, completePath, document)
                || MLPathUtils.isOnPath(fModel, completePath, resolve(document, resolvedFolders, fileSystemExpansionProvider));
    }

    protected String getSpecialToolTip(final Map<FileLocation, FileSystemEntry> parentMap,
                                       final FileSystemEntry file,
                                       final FileSystemExpansionProvider fileSystemExpansionProvider) {
        // For a file without its own text, the text of its parent folder is used.
        String specialToolTip = fileSystemExpansionProvider.getDecoration(file, CoreFileDecoration.SPECIAL_PATH_TOOLTIP_TEXT);

        if (specialToolTip == null && ! file.isFolder()) {
            specialToolTip = fileSystemExpansionProvider.getDecoration(getParent(parentMap, file), CoreFileDecoration.SPECIAL_PATH_TOOLTIP_TEXT);
        }

        return specialToolTip;
    }

    private static class PathToolTipGenerator implements ReturnRunnable<ClosableToolTipData> {

        private final String fFolderName;
        private final boolean fOnActualFolder;

        PathToolTipGenerator(final String folderName, final boolean onActualFolder) {
            fFolderName = folderName;
            fOnActualFolder = onActualFolder;
        }

        public ClosableToolTipData run() {
            final String key = fOnActualFolder ? "tooltip.notOnPath.direct" : "tooltip.notOnPath.indirect";

            return new ClosableToolTipData(TOOL_TIP_NAME, MessageFormat.format(ExplorerResources.getString(key), fFolderName), DialogIcon.INFO.getIcon());
        }
    }

    /**
     * A {@link ColorStyle} that tints the foreground color towards the background color by interpolating each of
     * the red, green and blue components by the transparency percentage.
     * <p/>
     * The icon is ghosted with a value computed from the percentage by a quadratic formula.
     */
    private class GrayedOutStyle implements ColorStyle {

        public Color getForegroundColor(final JComponent c) {
            final Color naturalForeground = c.getForeground();
            final Color naturalBackground = c.getBackground();
            final int redDifference = naturalBackground.getRed() - naturalForeground.getRed();
            final int greenDifference = naturalBackground.getGreen() - naturalForeground.getGreen();
            final int blueDifference = naturalBackground.getBlue() - naturalForeground.getBlue();
            final double percent = getPercent();

            // Moves each channel percent of the way from the foreground to the background. With
            // black text on white and 40 percent, red becomes 0 + (int) (255 * 0.4) = 102. The
            // cast truncates toward zero. Each result lies between the two colors, so it stays
            // within 0..255 while percent is within 0..100.
            return new Color(naturalForeground.getRed() + (int) (redDifference * (percent / 100)),
                    naturalForeground.getGreen() + (int) (greenDifference * (percent / 100)),
                    naturalForeground.getBlue() + (int) (blueDifference * (percent / 100)));
        }

        public Icon getIcon(final JComponent c, final Icon defaultIcon) {
            if (null == defaultIcon) {
                return null;
            } else {
                final double percent = getPercent();
                // Maps percent to the ghosting amount with a quadratic: 0 gives about 0, 40 gives
                // about 45 (-3.33 + 48.32), and 100 gives about 99.97. Mid-range settings
                // therefore ghost the icon a little more than the text is faded.
                final float iconPercent = (float) (-0.002083 * (percent * percent) + 1.208 * percent + 1.971E-14);

                return IconUtils.createGhostedIcon(defaultIcon, iconPercent);
            }
        }
    }

    /**
     * Overrides the setting {@link ExplorerPrefs#PathAffordanceTransparency} with {@code percent}. Fire a change for
     * all clients.
     *
     * @param percent [0, 100]
     */
    public void setPercent(final int percent) {
        fOverrideTransparencyPercent = percent;
        fListener.stateChanged(new ChangeEvent(this));
    }

    private double getPercent() {
        // An override set through setPercent wins over the setting.
        return fOverrideTransparencyPercent != null ? fOverrideTransparencyPercent.intValue() : sTransparencyPercent;
    }

    /**
     * Register {@code listener}; updates will be passed if the fade percentage changes or if any on-path status values
     * change state.
     *
     * @param listener to be notified of change events
     */
    public void addChangeListener(final ChangeListener listener) {
        fListener.addChangeListener(listener);
    }

    /**
     * Unregister {@code listener}; updates will not be passed after the removal has happened
     *
     * @param listener to no longer bother
     */
    public void removeChangeListener(final ChangeListener listener) {
        fListener.removeChangeListener(listener);
    }

    /**
     * Return the provider canonical filesystem value for {@code file}.
     *
     * @param file      to resolve.
     * @param resolvedFolders folders already known to be resolved.
     * @return the provider canonical filesystem value for {@code file}.
     */
    private static FileSystemEntry resolve(final FileSystemEntry file,
                                           final Map<FileLocation, FileSystemEntry> resolvedFolders,
                                           final FileSystemExpansionProvider fileSystemExpansionProvider) {
        try {
            if (file.isFolder()) {
                // Folders are cached under their unresolved location.
                FileSystemEntry result = resolvedFolders.get(file.getLocation());

                if (result == null) {
                    result = file.isReal() ? resolve(file) : file;
                    resolvedFolders.put(file.getLocation(), result);
                }

                return result;
            } else {
                if (! file.isReal()) {
                    return file;
                } else {
                    // Use the resolved parent folder if it is already known
                    if (! file.isFolder()) {
                        final FileLocation parent = file.getLocation().getParent();
                        final FileSystemEntry resolvedParent = resolvedFolders.get(parent);

                        // A file inside an already resolved folder is rebuilt from the resolved
                        // parent plus its name, avoiding a canonicalization per file.
                        if (resolvedParent != null) {
                            return fileSystemExpansionProvider.getSystem()
                                    .getEntry(new FileLocation(resolvedParent.getLocation(), file.getName()));
                        }
                    }

                    final FileSystemEntry resolved = resolvedFolders.get(file.getLocation());

                    // Files are never put into resolvedFolders, so this normally resolves the file
                    // itself.
                    return resolved == null && file.isReal() ? resolve(file) : resolved;
                }
            }
        } catch (IOException iox) {
            // On failure the unresolved entry is returned, so the check falls back to the raw
            // location.
            return file;
        }
    }
}
