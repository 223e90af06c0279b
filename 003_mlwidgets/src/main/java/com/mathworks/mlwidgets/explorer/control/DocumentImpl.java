/*
 * Wraps one file as an explorer document whose details are computed lazily and cached. File
 * attributes come from the stat entry captured at construction. Icon, type name, description and
 * extra info come from a FileInfo chosen by asking the registered providers in order. getInfo runs
 * loadInfo on first use, and the getters that need fInfo or fIcon call it first. Detail panels are
 * built in two phases: extra data is loaded on the calling thread under a lock, then the Swing
 * component is created on the event dispatch thread and passed to a receiver. Equality and hashing
 * use the absolute path, ignoring case on Windows.
 */
package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.jmi.MLFileIconUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.DetailPanel;
import com.mathworks.matlab.api.explorer.DetailPanelReceiver;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.ExtraInfo;
import com.mathworks.matlab.api.explorer.FileInfo;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.util.MatlabFileIconUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Holder;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

final class DocumentImpl implements Document
{
    /**
     * Fallback icons that loadInfo uses when the chosen FileInfo has no icon; the folder icon is
     * computed once from the MATLAB root directory.
     */
    private static final Icon sGenericFolderIcon = MatlabFileIconUtils.getFileIcon(new File(Matlab.matlabRoot()), true);
    private static final javax.swing.Icon sGenericFileIcon = FileTypeIcon.DOCUMENT.getIcon();

    private final File fFile;
    /**
     * Attribute snapshot with the name removed by withoutName; it can be null through the
     * two-argument constructor, and only getFileWithAttributes checks for that.
     */
    private final StatWrapper fStatEntry;
    /**
     * Separate monitors, so loading detail panel data and resolving the type name do not hold the
     * instance monitor used by getInfo, getExtraInfo and hashCode.
     */
    private final Object fDetailPanelLoadLock = new Object();
    private final Object fTypeNameLock = new Object();

    /**
     * Null until loadInfo runs; once set, it is never reloaded for this instance.
     */
    private FileInfo fInfo;
    private ExtraInfo fExtraInfo;
    private JComponent fDetailPanelComponent;
    /**
     * False when loadInfo had to fall back to a generic icon.
     */
    private boolean fIconLoaded;
    private boolean fDescriptionLoaded;
    /**
     * Null until a detail panel load has started; a new load starts only while it is null or its
     * cancellation was requested.
     */
    private Status fExtraInfoStatus;
    /**
     * Boxed so that null can mean "not computed yet".
     */
    private Integer fHashCode;
    private Icon fIcon;
    private Icon fOpenIcon;
    private String fDescription;
    private String fTypeName;

    DocumentImpl(File theFile)
    {
        // Stats the file now, so size, date and existence reflect the file at construction time.
        this(theFile, new StatWrapper(theFile));
    }

    DocumentImpl(File theFile, StatWrapper statEntry)
    {
        fFile = theFile;
        fStatEntry = statEntry == null ? null : statEntry.withoutName();
    }

    /**
     * Shares the file and stat and reuses the already-loaded info, icon, description and hash, so
     * the copy repeats no provider lookup; extra info, open icon, type name and panel status start
     * empty.
     */
    DocumentImpl(DocumentImpl theDocument) {
        fFile = theDocument.fFile;
        fStatEntry = theDocument.fStatEntry;
        fInfo = theDocument.fInfo;
        fDetailPanelComponent = theDocument.fDetailPanelComponent;
        fIconLoaded = theDocument.fIconLoaded;
        fHashCode = theDocument.fHashCode;
        fIcon = theDocument.fIcon;
        fDescription = theDocument.fDescription;
    }

    StatWrapper getStat()
    {
        return fStatEntry;
    }

    /**
     * Synchronized so that concurrent first calls run loadInfo only once.
     */
    synchronized FileInfo getInfo()
    {
        if (fInfo == null) {
            loadInfo();
        }

        return fInfo;
    }

    public String getName()
    {
        return fFile.getName();
    }

    /**
     * Calls getInfo because only loadInfo sets fIconLoaded.
     */
    public boolean isIconLoaded()
    {
        getInfo();

        return fIconLoaded;
    }

    /**
     * Tests fDescription rather than fDescriptionLoaded, so this stays false after a load that
     * found no description.
     */
    public boolean isDescriptionLoaded()
    {
        return (fDescription != null);
    }

    /**
     * On Windows it tries the native open icon first; otherwise, or if there is none, it falls
     * back to getIcon and caches the result.
     */
    public Icon getOpenIcon()
    {
        if (fOpenIcon == null && PlatformInfo.isWindows()) {
            final Icon openIcon = MLFileIconUtils.getWindowsOpenIcon(fFile);
            if (openIcon != null) {
                fOpenIcon = openIcon;
            }
        }
        if (fOpenIcon == null) {
            fOpenIcon = getIcon();
        }
        return fOpenIcon;
    }

    public Icon getIcon()
    {
        getInfo();

        return fIcon;
    }

    /**
     * The flag limits this path to one load attempt; a missing description yields "".
     */
    public String getDescription()
    {
        if (!fDescriptionLoaded) {
            loadDescription();
        }

        return (fDescription == null ? "" : fDescription);
    }
    /**
     * If this is called before the info is loaded, the first getInfo call overwrites the icon.
     */
    void setIcon(final Icon icon) {
        fIcon = icon;
    }
    void setOpenIcon(final Icon openIcon) {
        fOpenIcon = openIcon;
    }

    public Date getDateModified()
    {
        // The stat value is passed to Date as milliseconds since the epoch.
        return new Date(fStatEntry.getDateModified());
    }

    public long getSize()
    {
        return fStatEntry.getSize();
    }

    public String getTypeName()
    {
        // Ensures fInfo is non-null before it is read under the lock.
        getInfo();
        synchronized (fTypeNameLock) {
            if (fTypeName == null) {
                fTypeName = fInfo.getTypeName();
                if (fTypeName == null) {
                    // Used when the provider gives no type name; the result is cached like a
                    // provider value.
                    fTypeName = DocumentUtils.getDefaultTypeName(this);
                }
            }
            return fTypeName;
        }
    }

    public void getDetailPanel(final DetailPanelReceiver receiver)
    {
        // A missing file is reported at once on the caller's thread as no panel, with status
        // COMPLETED.
        if(!fStatEntry.exists())
        {
            receiver.receive(null, Status.COMPLETED);
        }
        else
        {
            // Carries a load failure into the EDT step, so that step skips building a component.
            final Holder<IOException> exception = new Holder<IOException>();
            final FileInfo info = getInfo();
            final ExtraInfo extraInfo = info.getExtraInfo();
            // Refreshes the cached extra info with what the provider returns now.
            setExtraInfo(extraInfo);

            final DetailPanel panel = info.getDetailPanel();
            if (extraInfo == null || panel == null)
            {
                receiver.receive(null, Status.COMPLETED);
            }
            else
            {
                // Checked again under the lock, so two concurrent callers start only one load;
                // clearing the component forces a rebuild for the new data.
                if(fExtraInfoStatus == null || fExtraInfoStatus.isCancellationRequested())
                {
                    fDetailPanelComponent = null;
                    synchronized(fDetailPanelLoadLock)
                    {
                        try
                        {
                            if(fExtraInfoStatus == null || fExtraInfoStatus.isCancellationRequested())
                            {
                                fExtraInfoStatus = extraInfo.loadDetailPanelData();
                            }
                        }
                        catch (IOException ioEx)
                        {
                            exception.set(ioEx);
                            Log.logException(ioEx);
                        }
                    }
                }

                // The component is built and delivered on the EDT as Swing requires; fields set
                // earlier on this thread are read there.
                MJUtilities.runOnEventDispatchThread(new Runnable()
                {
                    public void run()
                    {
                        // Builds at most once per load. If getComponent throws, the receiver gets
                        // null.
                        if(fDetailPanelComponent == null &&
                                exception.get() == null)
                        {
                            try
                            {
                                fDetailPanelComponent = panel.getComponent(fFile, extraInfo);
                            }
                            catch (IOException ioEx)
                            {
                                Log.logException(ioEx);
                            }
                        }
                        // A null status means no load ever succeeded (e.g. the first load threw),
                        // and it is reported as COMPLETED.
                        receiver.receive(fDetailPanelComponent, fExtraInfoStatus == null ? Status.COMPLETED : fExtraInfoStatus);
                    }
                });
            }
        }
    }

    public File getFile()
    {
        return fFile;
    }

    public FileWithAttributes getFileWithAttributes()
    {
        // A null stat maps to size 0, date 0 and not a directory.
        return new FileWithAttributes(
                fFile,
                fStatEntry == null ? 0 : fStatEntry.getSize(),
                fStatEntry == null ? 0 : fStatEntry.getDateModified(),
                fStatEntry != null && fStatEntry.isDirectory()
        );
    }

    /**
     * Cached after the first call; getDetailPanel replaces it through setExtraInfo.
     */
    public synchronized ExtraInfo getExtraInfo()
    {
        if (fExtraInfo == null)
            fExtraInfo = getInfo().getExtraInfo();

        return fExtraInfo;
    }

    private synchronized void setExtraInfo(final ExtraInfo extraInfo)
    {
        fExtraInfo = extraInfo;
    }

    public boolean isDirectory()
    {
        return fStatEntry.isDirectory();
    }

    public boolean exists()
    {
        return fStatEntry.exists();
    }

    public boolean isAppropriateOnPath()
    {
        return getInfo().isAppropriateOnPath();
    }

    public String getSpecialPathToolTipText()
    {
        return getInfo().getSpecialPathToolTipText();
    }

    public synchronized int hashCode()
    {
        if (fHashCode == null) {
            // Windows paths are upper-cased so that paths differing only in case hash alike,
            // matching equals; the value is cached because the path never changes.
            fHashCode = (PlatformInfo.isWindows() ? fFile.getAbsolutePath().toUpperCase() : getFile().getAbsolutePath()).hashCode();
        }
        return fHashCode;
    }

    public boolean equals(final Object o)
    {
        // Unequal hashes give a cheap reject before the string compare.
        if (o == null || !(o instanceof DocumentImpl) || (hashCode() != o.hashCode())) return false;
        final File file = ((DocumentImpl) o).fFile;
        // Example on Windows: C:\A\x.m and c:\a\X.M are equal; elsewhere they are not.
        return PlatformInfo.isWindows() && getFile().getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath()) ||
                (!PlatformInfo.isWindows() && getFile().getAbsolutePath().equals(file.getAbsolutePath()));
    }

    public String toString()
    {
        return fFile.getAbsolutePath();
    }

    public void loadDescription()
    {
        // The flag is set before the attempt, so a failure or a missing extra info is not retried
        // through getDescription; a direct call retries while fDescription is null.
        if (fDescription == null) {
            fDescriptionLoaded = true;
            FileInfo info = getInfo();
            try {
                if (info.getExtraInfo() != null) {
                    fDescription = info.getExtraInfo().getFileDescription();
                }
            } catch (IOException ex) {
                Log.logException(ex);
            }
        }
    }


    //
    //  Private
    //

    private void loadInfo()
    {
        // Providers are asked with attributes from the stat; with no provider icon, the stat's
        // directory flag picks the generic icon and fIconLoaded stays false.
        fInfo = loadInfo(getFileWithAttributes());
        fIcon = fInfo.getIcon();
        if (fIcon == null) {
            fIcon = fStatEntry.isDirectory() ? sGenericFolderIcon : sGenericFileIcon;
            fIconLoaded = false;
        } else {
            fIconLoaded = true;
        }
    }

    //
    //  Helper functions
    //

    static FileInfo loadInfo(FileWithAttributes entry) {
        // getInfoProviders returns a copy in registration order and throws if the list is empty.
        final List<FileInfoProvider> providers = DocumentManager.getInfoProviders();

        for (FileInfoProvider provider : providers)
        {
            // The first applicable provider that returns non-null wins; DocumentManager.init
            // registers DefaultInfoProvider last among its info providers.
            if (provider.isApplicable(entry))
            {
                FileInfo retval = provider.getFileInfo(entry);
                if (retval != null)
                {
                    return retval;
                }
            }
        }
        // Reached only when every provider declined or returned null.
        throw new IllegalStateException("No provider was able to retrieve the info for " + entry);
    }
}
