/*
 * Grays out explorer documents that are not on the MATLAB search path and attaches a tooltip
 * naming the folder that would have to be added. A RequestFilter runnable rebuilds a snapshot of
 * the path whenever MatlabPath fires an action event. The snapshot holds the raw entries plus
 * their resolved files, and is published under fLock with change listeners notified.
 * getDisplayEffects then checks each document against a copy of that snapshot. The gray level
 * comes from a preference shared by all instances or a per-instance override, and GrayedOutStyle
 * applies it to text colors and icons; dispose stops path notifications and cuts running loops
 * short.
 */
package com.mathworks.mlwidgets.explorer;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.mlwidgets.explorer.control.DocumentManager;
import com.mathworks.mlwidgets.explorer.control.FileNamespace;
import com.mathworks.mlwidgets.explorer.control.PathUtils;
import com.mathworks.mwswing.IconUtils;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.RequestFilter;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.grouptable.ColorStyle;
import com.mathworks.widgets.grouptable.DisplayEffects;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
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
 * An affordance which grays out documents that are not on the MATLAB search path, and puts up a
 * tooltip if a file is on the path indirectly.
 *
 */
public class PathAffordance implements com.mathworks.widgets.grouptable.Affordance<Document> {

  /**
   * Fans change events out to the widgets registered through addChangeListener. It fires on
   * transparency preference changes, on each published path snapshot and on setPercent.
   */
  private final MulticastChangeListener fListener;
  private final ColorStyle fGrayedOutStyle = new GrayedOutStyle();
  /**
   * Guards fRawPathToResolvedPath and fCompletePath. Both are replaced wholesale rather than
   * changed in place, so a copy taken under this lock is a consistent view.
   */
  private final Object fLock = new Object();
  /**
   * Runs updateCompletePath when requested, skipping the work while there is no current directory.
   */
  private final RequestFilter fPathUpdater;
  private final ActionListener fPathActionListener;

  /**
   * This holds a mapping for a raw path file to its resolved path file, so such file resolutions
   * are not done redundantly. Operations on this should be synchronized on fLock.
   */
  private Map<File, File> fRawPathToResolvedPath = new HashMap<File, File>();

  /**
   * The union of all files on the current path, plus their resolved versions. All accesses to this
   * should be synchronized on fLock.
   */
  private Set<File> fCompletePath = new LinkedHashSet<File>();

  /**
   * Set by dispose; the resolution loop in updateCompletePath and the loop in getDisplayEffects
   * both check it to stop early.
   */
  private boolean fDisposed;

  public PathAffordance() {
    fListener = new MulticastChangeListener();
    // Re-broadcasts transparency preference changes to this instance's listeners so tables repaint
    // with the new gray level.
    ExplorerPrefs.PATH_AFFORDANCE_TRANSPARENCY.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent event) {
        fListener.stateChanged(new ChangeEvent(event));
      }
    });

    fPathUpdater = new RequestFilter(new Runnable() {
      @Override
      public void run() {
        if (MatlabPath.getCurrentDirectory() != null) {
          updateCompletePath();
        }
      }
    });
    fPathUpdater.setName("PathAffordance path resolver");
    // Builds the first snapshot at once instead of waiting for the first path change.
    fPathUpdater.request();

    fPathActionListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        fPathUpdater.request();
      }
    };
    // Every path change queues another rebuild; dispose removes this listener again.
    MatlabPath.addActionListener(fPathActionListener);
  }

  public void dispose() {
    fDisposed = true;
    // Stops new path-driven rebuilds; a rebuild already running sees fDisposed and breaks out of
    // its resolution loop.
    MatlabPath.removeActionListener(fPathActionListener);
  }

  /**
   * Returns a copy taken under fLock, so callers can iterate while updateCompletePath swaps in a
   * new set.
   */
  private Set<File> getCompletePath() {
    synchronized (fLock) {
      return new LinkedHashSet<File>(fCompletePath);
    }
  }

  /**
   * Rebuilds the snapshot in two phases. Entries whose resolution is cached from the previous run
   * are published right away, then the rest are resolved one by one with FileNamespace.resolve and
   * published again. The current directory is captured in d and included first, and a directory
   * change mid-run stops resolution. After an early stop, unresolved raw entries are still in the
   * snapshot but missing from the new map, so the next run tries them again.
   */
  private void updateCompletePath() {
    final File d = MatlabPath.getCurrentDirectory();

    Map<File, File> newRawPathToResolvedPath = new HashMap<File, File>();
    Set<File> filesToBeResolved = new LinkedHashSet<File>();
    final Set<File> newCompletePath = new LinkedHashSet<File>();

    // Add all unchanged resolved files already present on the path to
    // the data in fCompletePath.  All unresolved files will be resolved below
    // in an asynchronous thread so that the user interface does not hang.
    final Map<File, File> oldRawPathToResolvedPath;
    synchronized (fLock) {
      oldRawPathToResolvedPath = new HashMap<File, File>(fRawPathToResolvedPath);
    }
    if (MatlabPath.getCurrentDirectory() != null) {
      filesToBeResolved.add(MatlabPath.getCurrentDirectory());
    }
    filesToBeResolved.addAll(MatlabPath.getPathFiles());
    // For example, with a cached entry A mapped to A2 and a new entry B, A and A2 go straight into
    // newCompletePath and A is dropped from filesToBeResolved, leaving only B for the slow loop.
    for (Iterator<File> i = filesToBeResolved.iterator(); i.hasNext();) {
      final File fileToResolve = i.next();
      File previouslyResolvedFile = oldRawPathToResolvedPath.get(fileToResolve);
      newCompletePath.add(fileToResolve);
      if (previouslyResolvedFile != null) {
        newCompletePath.add(previouslyResolvedFile);
        newRawPathToResolvedPath.put(fileToResolve, previouslyResolvedFile);
        i.remove(); // No longer need to resolve.
      }
    }

    // Update with old resolved values and fire an update event to update the screen.
    // Then do the additional resolution of the files in a background Thread and
    // update the list of resolved files and the screen again when that thread completes.
    synchronized (fLock) {
      // Copied because newCompletePath keeps growing below and must not be shared while it is
      // being changed.
      fCompletePath = new LinkedHashSet<File>(newCompletePath);
    }
    fListener.stateChanged(new ChangeEvent(this));

    // Resolve files on the path. This method call can be slow.
    for (File rawFileOnPath : filesToBeResolved) {
      // Stop resolving if this affordance has been disposed or the directory changed.
      if (fDisposed || !currentDirectoryIsStillTheSame(d)) {
        break;
      }

      File resolvedFileOnPath = FileNamespace.resolve(rawFileOnPath);
      newCompletePath.add(resolvedFileOnPath);
      newRawPathToResolvedPath.put(rawFileOnPath, resolvedFileOnPath);
    }

    synchronized (fLock) {
      fCompletePath = newCompletePath;
      fRawPathToResolvedPath = newRawPathToResolvedPath;
    }

    // A second notification is sent only when some entries needed resolution; if all were cached,
    // the first event already covered the change.
    if (!filesToBeResolved.isEmpty()) {
      fListener.stateChanged(new ChangeEvent(this));
    }
  }

  /**
   * Two nulls count as the same directory; otherwise the directories are compared with
   * File.equals.
   */
  private static boolean currentDirectoryIsStillTheSame(File oldCurrentDirectory) {
    File d = MatlabPath.getCurrentDirectory();
    return oldCurrentDirectory == null && d == null
        || oldCurrentDirectory != null && d != null && oldCurrentDirectory.equals(d);
  }

  /**
   * Returns entries only for documents to be grayed out; documents on the path, or whose folder is
   * not appropriate for the path, get none. With a null or blank working directory the map is
   * empty. If the directory changes or the affordance is disposed partway through, the partly
   * filled map is returned.
   */
  public Map<Document, DisplayEffects> getDisplayEffects(List<Document> documents) {
    Map<Document, DisplayEffects> displayEffects = new HashMap<Document, DisplayEffects>();

    if (MatlabPath.getCWD() == null || MatlabPath.getCWD().trim().length() == 0) {
      return displayEffects;
    }

    final File d = MatlabPath.getCurrentDirectory();
    final Set<File> completePath = getCompletePath();
    final Map<Document, Document> resolvedCache = new HashMap<Document, Document>();

    // Indexes the documents by file, so parent folders that are themselves in the listing are
    // found without a DocumentManager call; getParent adds to this map as it goes.
    final Map<File, Document> lookup = new HashMap<File, Document>();
    for (Document doc : documents) {
      lookup.put(doc.getFile(), doc);
    }

    for (final Document doc : documents) {
      if (fDisposed || !currentDirectoryIsStillTheSame(d)) {
        break;
      }

      if (shouldEverShowAffordance(lookup, doc)) {
        if (!isOnPath(completePath, resolvedCache, doc)) {
          DisplayEffects effect;
          final String specialToolTip = getSpecialToolTip(lookup, doc);
          // A special tooltip from the document or its parent takes precedence over the generic
          // messages.
          if (specialToolTip != null) {
            effect =
                new DisplayEffects(
                    new com.mathworks.widgets.ClosableToolTipData(TOOL_TIP_NAME, specialToolTip),
                    fGrayedOutStyle);
          } else {
            File addable = PathUtils.getAddableFolder(doc);
            // No folder can be added to reach this document, so the shared private tooltip is
            // shown.
            if (addable == null) {
              effect = new DisplayEffects(sPrivateToolTip, fGrayedOutStyle);
            } else {
              // The boolean selects the direct message when the folder to add is the document
              // itself, and the indirect one when it is an ancestor.
              effect =
                  new DisplayEffects(new PathToolTipGenerator(FileNamespace
                      .getDirectoryName(addable), addable.equals(doc.getFile())),
                                     fGrayedOutStyle);
            }
          }
          displayEffects.put(doc, effect);
        }
      }
    }

    return displayEffects;
  }

  /**
   * Looks up the parent folder's document, falling back to DocumentManager and caching the result
   * in lookup so that siblings reuse it.
   */
  private static Document getParent(Map<File, Document> lookup, Document doc) {
    Document parent = lookup.get(doc.getFile().getParentFile());
    if (parent == null) {
      parent = DocumentManager.retrieveDocument(doc.getFile().getParentFile());
      lookup.put(parent.getFile(), parent);
    }
    return parent;
  }

  /**
   * A folder is judged by its own isAppropriateOnPath, a file by its parent folder's.
   */
  protected boolean shouldEverShowAffordance(Map<File, Document> lookup, Document doc) {
    final boolean selfAppropriate;
    if (doc.isDirectory()) {
      selfAppropriate = doc.isAppropriateOnPath();
    } else {
      selfAppropriate = getParent(lookup, doc).isAppropriateOnPath();
    }
    return selfAppropriate;
  }

  /**
   * Checks the document as listed first and resolves it only if that fails, so the cost of
   * resolution is paid only for documents not found directly.
   */
  protected boolean isOnPath(Set<File> completePath, Map<Document, Document> resolvedCache,
                             Document doc) {
    return PathUtils.isOnPath(completePath, doc)
           || PathUtils.isOnPath(completePath, resolve(doc, resolvedCache));
  }

  /**
   * A folder's own special text is used when present. Files, and folders without their own text,
   * fall back to the parent's text, which may be null.
   */
  protected String getSpecialToolTip(Map<File, Document> lookup, Document doc) {
    final String specialToolTip;
    String directSpecialToolTip = doc.getSpecialPathToolTipText();
    if (directSpecialToolTip != null && doc.isDirectory()) {
      specialToolTip = directSpecialToolTip;
    } else {
      specialToolTip = getParent(lookup, doc).getSpecialPathToolTipText();
    }
    return specialToolTip;
  }

  private static final String TOOL_TIP_NAME = "PathAffordance";

  /**
   * Builds the not-on-path tooltip only when run, formatting the folder name into the resource
   * message chosen by fOnActualFolder.
   */
  private static class PathToolTipGenerator
      implements ReturnRunnable<com.mathworks.widgets.ClosableToolTipData> {
    private final String fFolderName;
    private final boolean fOnActualFolder;

    PathToolTipGenerator(String folderName, boolean onActualFolder) {
      this.fFolderName = folderName;
      this.fOnActualFolder = onActualFolder;
    }

    public com.mathworks.widgets.ClosableToolTipData run() {
      final String messageKey =
          fOnActualFolder ? "tooltip.notOnPath.direct" : "tooltip.notOnPath.indirect";
      final String message = MessageFormat.format(ExplorerResources.getString(messageKey),
                                                  fFolderName);
      return new com.mathworks.widgets.ClosableToolTipData(TOOL_TIP_NAME, message,
                                                           DialogIcon.INFO.getIcon());
    }
  }

  /**
   * Shared by all instances, so closing it or calling setToolTipEnabled affects every table using
   * this affordance.
   */
  private static final com.mathworks.widgets.ClosableToolTipData sPrivateToolTip;
  public static boolean isToolTipEnabled() {
    return !sPrivateToolTip.isPreferenceSetToClose();
  }

  public static void setToolTipEnabled(boolean enabled) {
    sPrivateToolTip.setPreferenceToClose(!enabled);
  }

  static {
    sPrivateToolTip =
        new com.mathworks.widgets.ClosableToolTipData(TOOL_TIP_NAME,
                                            ExplorerResources.getString("tooltip.private"),
                                            DialogIcon.INFO.getIcon());
    // Keeps the static copy in step with the preference; notifying listeners is left to the
    // listener each constructor adds.
    ExplorerPrefs.PATH_AFFORDANCE_TRANSPARENCY.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent event) {
        sTransparencyPercent = ExplorerPrefs.PATH_AFFORDANCE_TRANSPARENCY.getInt();
      }
    });
    sTransparencyPercent = ExplorerPrefs.PATH_AFFORDANCE_TRANSPARENCY.getInt();
  }

  /**
   * Volatile, so a value written by the preference listener is visible wherever getPercent reads
   * it.
   */
  private static volatile int sTransparencyPercent;

  /**
   * Blends each color channel toward the background by the current percent. With a black
   * foreground, a white background and 40 percent, each channel is 0 + (int)(255 * 0.4) = 102, a
   * mid gray; 0 leaves the foreground unchanged and 100 reaches the background.
   */
  private class GrayedOutStyle implements ColorStyle {
    public Color getForegroundColor(JComponent component) {
      final Color foreground = component.getForeground();
      final Color background = component.getBackground();
      final int red = background.getRed() - foreground.getRed();
      final int green = background.getGreen() - foreground.getGreen();
      final int blue = background.getBlue() - foreground.getBlue();
      final double percent = getPercent();
      return new Color(foreground.getRed() + (int) (red * (percent / 100.)),
                       foreground.getGreen() + (int) (green * (percent / 100.)),
                       foreground.getBlue() + (int) (blue * (percent / 100.)));
    }

    public Icon getIcon(JComponent parent, Icon baseIcon) {
      // A quadratic curve mapping the transparency percent to the ghosting level.
      final double percent = getPercent();
      return IconUtils.createGhostedIcon(baseIcon,
                                         (float) (-0.002083 * (percent * percent) + 1.208
                                                  * percent + 1.971e-14));
    }

  }

  /**
   * When set, replaces the shared preference for this instance only; null means the preference is
   * followed.
   */
  private Integer fOverrideTransparencyPercent;

  public void setPercent(int percent) {
    fOverrideTransparencyPercent = percent;
    fListener.stateChanged(new ChangeEvent(this));
  }

  private double getPercent() {
    return fOverrideTransparencyPercent != null ? fOverrideTransparencyPercent
                                               : PathAffordance.sTransparencyPercent;
  }

  public void addChangeListener(ChangeListener listener) {
    fListener.addChangeListener(listener);
  }

  public void removeChangeListener(ChangeListener listener) {
    fListener.removeChangeListener(listener);
  }

  /**
   * Folder resolutions are cached here by document; files are passed along with the cache to
   * FileNamespace.resolve.
   */
  private static Document resolve(Document doc, Map<Document, Document> resolvedCache) {
    if (doc.isDirectory()) {
      Document resolved = resolvedCache.get(doc);
      if (resolved == null) {
        resolved = FileNamespace.resolve(doc);
        resolvedCache.put(doc, resolved);
      }
      return resolved;
    }

    return FileNamespace.resolve(doc, resolvedCache);
  }
}
