package com.mathworks.mlwidgets.configeditor.data;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.mathworks.services.Prefs;
import com.mathworks.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Base persister for persisting configuration data to disc and
 * retrieving it again.
 */
public class ConfigurationPersister
{
    /** The filename where all the data will be persisted */
    private static final String DEFAULT_FILE_NAME = "Configuration.ser";

    /**
     * Computed once at class load from the preferences directory.
     */
    private static final String DEFAULT_STORAGE_LOCATION = Prefs.getPropertyDirectory()
                                                           + File.separator
                                                           + DEFAULT_FILE_NAME;

    /**
     * List containing all configurations that have been added, their
     * underlying storage.
     */
    private EventList<Configuration> fRawConfigurations =
        new BasicEventList<Configuration>();

    /** Map of file and most recent configuration. */
    private Map<File, Configuration> fMostRecentlyRunConfigurationForFile =
        new HashMap<File, Configuration>();

    /** File used for persistance */
    private File fStorageFile = new File(DEFAULT_STORAGE_LOCATION);

    /**
     * Constructor.
     */
    public ConfigurationPersister() {
    	init();
    }

    /**
     * Initialize the persister by loading the stored data.
     */
    private void init()
    {
        retrieve();
    }

    /**
     * Returns a list of all raw configurations stored. As this list should not be manipulated
     * directly by clients, use this method carefully.
     */
    public EventList<Configuration> getConfigurations()
    {
        return fRawConfigurations;
    }

    /**
     * Returns all recently run configurations based on file.
     */
    public Map<File, Configuration> getMostRecentlyRunConfigurationForFile()
    {
        return fMostRecentlyRunConfigurationForFile;
    }

    /**
     * Retrieve the current dataset from the storage medium and without triggering
     * any events to listeners.
     */
    private void retrieve()
    {
        if (fStorageFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(fStorageFile);
                ObjectInputStream objIn = new ObjectInputStream(fis);
                // Unchecked casts: a file holding other types fails later on use, not here; on any
                // read failure the defaults are kept.
                fRawConfigurations = (EventList<Configuration>) objIn.readObject();
                // If only the first object is read successfully, the old list is kept alongside an
                // empty map.
                fMostRecentlyRunConfigurationForFile = (HashMap<File, Configuration>) objIn.readObject();
            } catch (IOException e) {
                Log.logException(e);
            } catch (ClassNotFoundException e) {
                Log.logException(e);
            } finally {
               closeFileInputStream(fis);
            }
        }
    }

    public void persist(boolean doAsync)
    {
        // Created as a Thread so the same object can either be started or run inline.
        Runnable r = new Thread() {
            public void run() {
                ConfigurationPersister.this.doPersist();
            }
        };

        if (doAsync) {
            // The asynchronous write is not synchronized with later writes or changes to the
            // lists.
            Thread aSleepingThread = (Thread) r;
            aSleepingThread.start();
        }
        else {
            r.run();
        }
    }

    private void doPersist()
    {
        FileOutputStream fos = null;
        try {
            // Opening the stream truncates the file, so a failed write can leave it empty or
            // partial.
            fos = new FileOutputStream(fStorageFile);
            // The object stream is never flushed or closed; only the file stream is closed, which
            // is enough here because ObjectOutputStream writes through its block buffer as each
            // object finishes.
            ObjectOutputStream objOut = new ObjectOutputStream(fos);
            objOut.writeObject(fRawConfigurations);
            objOut.writeObject(fMostRecentlyRunConfigurationForFile);
        } catch (FileNotFoundException e) {
            Log.logException(e);
        } catch (IOException e) {
            Log.logException(e);
        } finally {
            closeFileOutputStream(fos);
        }
    }

    private void closeFileInputStream(FileInputStream anInputStream)
    {
        try {
            if (anInputStream != null) {
                anInputStream.close();
            }
        } catch(IOException e) {
            Log.logException(e);
        }
    }

    private void closeFileOutputStream(FileOutputStream anOutputStream)
    {
        try {
            if (anOutputStream != null) {
                anOutputStream.close();
            }
        } catch(IOException e) {
            Log.logException(e);
        }
    }

    /**
     * Set the storage file used for persistence.
     */
    private void setStorageFile(File aStorageFile)
    {
        fStorageFile = aStorageFile;
    }
}
