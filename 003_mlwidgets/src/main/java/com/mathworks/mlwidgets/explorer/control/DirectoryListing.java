/*
 * Lists one directory, or every file system root when the location has no file, and caches the
 * listed files in order with a stat wrapper for each. Every listing entry point funnels into the
 * synchronized list method, which finishes the receiver in a finally block. A receiver that stops
 * early leaves the listing partial; the next call resends the cached part and then reads the disk
 * again, skipping files already known. Once fully loaded, listings replay the cache without
 * touching the disk. Hidden files are filtered by a platform preference and by a static set of
 * forcibly hidden files shared across listings.
 */
package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Holder;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

final class DirectoryListing {
    private final DirectoryLocation fLocation;
    private final File fDirectory;
    /**
     * Files in the order they were listed; sendLoadedList replays them in this order.
     */
    private List< File > fListing;
    /**
     * Stat wrappers for listed files, plus any created on demand by getStat for other files.
     */
    private Map< File, StatWrapper > fStats;

    /**
     * Volatile because DirectoryDocumentListing.refresh reads it without holding this listing's
     * lock.
     */
    private volatile boolean fFullyLoaded;

    /**
     * The Windows preference is read from the platform once and then reused on later calls.
     */
    private static Boolean sWindowsHiddenFilePreference;
    /**
     * Shared by all listings; null whenever it holds no files.
     */
    private static Set< File > sForcedHiddenFiles;

    DirectoryListing( final DirectoryLocation loc ) {
        fLocation = loc;
        fDirectory = fLocation.getFile();
    }

    /**
     * Uses the cached stat from listing when there is one; otherwise getStat creates and keeps a
     * new one for the file.
     */
    public boolean isDirectory( final File f ) {
        final StatWrapper statW = getStat( f );
        final boolean isDirectory = statW.isDirectory();
        return isDirectory;
    }

    public boolean exists( final File f ) {
        final StatWrapper statW = getStat( f );
        final boolean exists = statW.exists();
        return exists;
    }

    public boolean isFullyLoaded() {
        return fFullyLoaded;
    }

    static synchronized void addToForcedHiddenFiles( final File f ) {
        if ( sForcedHiddenFiles == null ) {
            sForcedHiddenFiles = new HashSet< File >();
        }

        sForcedHiddenFiles.add( f );
    }

    static synchronized void removeFromForcedHiddenFiles( final File f ) {
        if ( sForcedHiddenFiles == null ) {
            return;
        }

        sForcedHiddenFiles.remove( f );
        if ( sForcedHiddenFiles.isEmpty() ) {
            sForcedHiddenFiles = null;
        }
    }

    private static synchronized boolean isForcedHidden( final File f ) {
        return sForcedHiddenFiles != null && sForcedHiddenFiles.contains( f );
    }

    /**
     * Checks the current state of the hidden-files preference. On Windows the result is cached.
     *
     * @return true if hidden files should be displayed, independent of file attribute, false
     * otherwise.
     */
    public static synchronized boolean shouldIncludeHiddenFiles() {
        // On Unix the preference is read on every call, so changes show on the next listing.
        if ( PlatformInfo.isUnix() ) {
            return ExplorerPrefs.SHOW_HIDDEN_FILES_NON_WINDOWS.getBoolean();
        }
        else {
            if ( sWindowsHiddenFilePreference == null ) {
                sWindowsHiddenFilePreference = NativeJava.checkWindowsHiddenFilePreference();
            }

            return sWindowsHiddenFilePreference;
        }
    }

    /**
     * @return true if this directory holds directories within.
     */
    public boolean hasChildren() {
        // Returning false at the first directory stops the listing, so a directory with
        // subdirectories may be left partly loaded and not marked fully loaded.
        final Holder result = new Holder();
        result.set( false );

        list( new AsyncReceiver< Document >() {
            @Override
            public boolean receive( final Document doc ) {
                if ( doc.isDirectory() ) {
                    result.set( true );
                    return false;
                }
                else {
                    return true;
                }
            }
        } );

        return ( (Boolean)result.get() ).booleanValue();
    }

    /**
     * @return the local DocumentLocations contained within the directory represented by this
     * DirectoryListing.
     */
    public List< DocumentLocation > getChildren() {
        final ArrayList< DocumentLocation > result = new ArrayList< DocumentLocation >();
        getChildren(
                new AsyncReceiver< DocumentLocation >() {
                    @Override
                    public boolean receive( final DocumentLocation loc ) {
                        result.add( loc );
                        return true;
                    }
                } );

        return result;
    }

    public void getChildren( final AsyncReceiver< DocumentLocation > out ) {
        list( new AsyncReceiver< Document >() {
            @Override
            public boolean receive( final Document doc ) {
                if ( doc.isDirectory() ) {
                    // Each child location gets this listing's location as its parent and a display
                    // name from FileNamespace.
                    DirectoryLocation loc = new DirectoryLocation( fLocation,
                                                                   doc.getFile(),
                                                                   FileNamespace.getDirectoryName( doc.getFile() ) );

                    // The downstream receiver's answer is passed back, so it can stop the
                    // directory listing.
                    return out.receive( loc );
                }
                else {
                    return true;
                }
            }
        } );
    }

    /**
     * @return the documents contained within the directory represented by this DirectoryListing.
     */
    public List< Document > getDocuments() {
        final List< Document > result = new ArrayList< Document >();
        getDocuments( new AsyncReceiver< Document >() {
            @Override
            public boolean receive( final Document doc ) {
                result.add( doc );
                return true;
            }
        } );
        return result;
    }

    public void getDocuments( final AsyncReceiver< Document > out ) {
        list( out );
    }

    /**
     * Creates entries lazily and keeps them, so repeated queries for one file reuse a single
     * wrapper.
     */
    public synchronized StatWrapper getStat( final File f ) {
        if ( fStats == null ) {
            fStats = new HashMap< File, StatWrapper >();
        }

        StatWrapper statWrapper = fStats.get( f );
        if ( statWrapper == null ) {
            statWrapper = new StatWrapper( f );
            fStats.put( f, statWrapper );
        }

        return statWrapper;
    }

    /**
     * Sends the listed files, loading them first if needed, and then finishes the receiver.
     *
     * @param out the receiver of each listed document
     */
    private synchronized void list( final AsyncReceiver< Document > out ) {
        try {
            // After a full load, listing sends the cached listing in listed order instead of
            // reading the disk again.
            if ( fFullyLoaded ) {
                sendLoadedList( out );
            }
            else if ( fDirectory == null ) {
                loadAndSendWindowsRoots( out );
            }
            else {
                loadAndSendDirectory( out );
            }
        }
        finally {
            out.finished();
        }
    }

    /**
     * Returns false when the receiver stopped, which tells loadAndSendDirectory not to read
     * further. A new DocumentImpl is built for each file on every call.
     */
    private synchronized boolean sendLoadedList( final AsyncReceiver< Document > out ) {
        if ( fListing != null ) {
            for ( File f : fListing ) {
                if ( !out.receive(
                        new DocumentImpl(
                                f,
                                fStats.get( f ) ) ) ) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The roots' stat entries are built here rather than read from disk. Every root is recorded
     * and the listing is marked fully loaded even if the receiver stops early; only sending stops.
     */
    private synchronized void loadAndSendWindowsRoots( final AsyncReceiver< Document > out ) {
        fListing = new Vector< File >();
        fStats = new HashMap< File, StatWrapper >();

        boolean goOn = true;

        for ( File f : File.listRoots() ) {
            fListing.add( f );
            final StatWrapper statWrapper = new StatWrapper(
                    new NativeJava.StatEntry(
                            FileNamespace.getDirectoryName( f ), 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, true, false ) );
            fStats.put( f, statWrapper );

            if ( goOn ) {
                goOn = out.receive( new DocumentImpl( f, statWrapper ) );
            }
        }

        fFullyLoaded = true;
    }

    /**
     * Example: a first call whose receiver stops after 3 files leaves those 3 in fListing and
     * fFullyLoaded false; the next call sends those 3, then reads the disk and skips them through
     * alreadyListed.
     */
    private synchronized void loadAndSendDirectory( final AsyncReceiver< Document > out ) {
        // Entries kept from an earlier partial load are sent first; files already in fListing are
        // skipped below so nothing is sent twice.
        if ( sendLoadedList( out ) ) {
            //we've already sent the loaded list.
            if ( fStats == null ) {
                fStats = new HashMap< File, StatWrapper >();
            }

            if ( fListing == null ) {
                fListing = new Vector< File >();
            }

            String path = fDirectory.getAbsolutePath();
            // On Windows the path handed to the native lister is the normalized form of the
            // directory.
            if ( PlatformInfo.isWindows() ) {
                path = NativeJava.getNormalizedWindowsPath( fDirectory );
            }

            // Starts true and turns false only when the receiver stops, which then leaves
            // fFullyLoaded false.
            final Holder fullyLoaded = new Holder();
            fullyLoaded.set( true );
            final Set< File > alreadyListed = new HashSet< File >( fListing );

            final boolean unix = PlatformInfo.isUnix();
            final boolean showHiddenFiles = shouldIncludeHiddenFiles();

            NativeJava.listFiles(
                    path,
                    new AsyncReceiver< NativeJava.StatEntry >() {
                        @Override
                        public boolean receive( final NativeJava.StatEntry entry ) {
                            // On Unix a leading dot marks a file as hidden; elsewhere the entry's
                            // hidden attribute decides.
                            boolean hidden = unix ? entry.getName().startsWith( "." ) : entry.isHidden();
                            boolean skip = !showHiddenFiles && hidden;

                            if ( !skip ) {
                                final File f = new File( fDirectory, entry.getName() );

                                // Forcibly hidden files are skipped whatever the preference says,
                                // and files sent earlier are not sent twice.
                                if ( !isForcedHidden( f ) && !alreadyListed.contains( f ) ) {
                                    fListing.add( f );
                                    final StatWrapper statWrapper = new StatWrapper( entry );
                                    fStats.put( f, statWrapper );
                                    if ( !out.receive( new DocumentImpl( f, statWrapper ) ) ) {
                                        fullyLoaded.set( false );
                                        return false;
                                    }
                                }
                            }

                            return true;
                        }
                    } );

            // A listing read completely to the end is marked fully loaded, so later calls replay
            // the cache.
            fFullyLoaded = ( (Boolean)fullyLoaded.get() ).booleanValue();
        }
    }

}
