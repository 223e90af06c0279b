package com.mathworks.mlwidgets.configeditor.plugin;

import ca.odell.glazedlists.EventList;

import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.ui.UiSupport;
import com.mathworks.util.Log;

import java.awt.Component;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * This manages loading, saving and displaying configurations and there associated UI.
 * 
 */
public abstract class ConfigurationPlugin<E extends AbstractFileConfiguration> {
    
    private final AbstractFileConfiguration.Type<E> fType;
    private final String fName;
    private final int fPluginImportance;
    private UiSupport<E> fUiSupport ;
    private  PersistenceSupport<E> fPersistenceSupport;
    
    
    
    /**
     * @param type the configuration type the plugin handles
     * @param name the plugin name
     * @param pluginImportance is used to position the plugins in lists
     */
    public ConfigurationPlugin(AbstractFileConfiguration.Type<E> type, String name, int pluginImportance) {
        fType = type;
        fName = name;
        fPluginImportance = pluginImportance;
    }
    
    
    public abstract void doConfigurationAction(E configuration, Component c);
    
    public abstract UiSupport<E> createUISupport();
    
    public abstract PersistenceSupport<E> createPersistenceSupport();
    
    /**
     * @return the associated configuration type
     */
    public AbstractFileConfiguration.Type<E> getConfigurationType() {
        return fType;
    }

    /**
     * @return the name of the plugin.
     */
    public String getName() {
        return fName;
    }
    
    /**
     * Used by {@link #load()} when the storage file does not exist yet.
     * 
     * @return the configurations that should appear when the plugin is first loaded.
     */
    public abstract LoadBundle<E> pluginsFirstLoad();
    
    
    public int getPluginImportance() {
        return fPluginImportance;
    }
    
    /**
     * Loads all the configurations using the {@link PersistenceSupport#retrieve(FileReader)} method.
     */
    public final LoadBundle<E> load() {
        // The reader starts null so the finally block can close it whether or not the storage file
        // existed or opening it failed.
        FileReader reader = null;
        LoadBundle<E> loadBundle = null;
        // Any failure is logged and swallowed, so callers get null instead of an exception and
        // must handle a null bundle.
        try {
            if (getPersistenceSupport().getStorageFile().exists()) {
                reader = getPersistenceSupport().createReader();
                loadBundle = getPersistenceSupport().retrieve(reader);
            } else {
                // A missing storage file is treated as a first run, not an error.
                loadBundle = pluginsFirstLoad();
            }
        } catch (Exception ex) {
            Log.logException(ex);
        } finally {
            // Closing a null reader is a no-op here, so this is safe on the first-load path.
            IOUtils.closeQuietly(reader);
        }
        
        return loadBundle;

    }

    /**
     * Persists all the configurations using the {@link PersistenceSupport#persist(EventList, Map, FileWriter)} method.
     */
    public final void persist(EventList<E> runConfigurations, Map<File, E> mostRecentlyActionedConfigurations) {
        FileWriter writer = null;
        try {
            // Creating the writer truncates the storage file, so a failure inside persist can
            // leave it empty or partly written.
            writer = getPersistenceSupport().createWriter();
            getPersistenceSupport().persist(runConfigurations, mostRecentlyActionedConfigurations, writer);
        } catch (Exception ex) {
            // Errors are logged only; the caller cannot tell whether saving succeeded.
            Log.logException(ex);
        } finally {
            IOUtils.closeQuietly(writer);
        }

    }

    public UiSupport<E> getUISupport() {
        // Created lazily on first use and cached; not synchronized, so concurrent first calls may
        // each create one.
        if (fUiSupport == null) {
            fUiSupport = createUISupport();
        }
        return fUiSupport;
    }

    public PersistenceSupport<E> getPersistenceSupport() {
        // Lazily created and cached like the UI support; load and persist both go through here.
        if (fPersistenceSupport == null) {
            fPersistenceSupport = createPersistenceSupport();
        }
        return fPersistenceSupport;
    }
    
    
    /**
     * Owns the storage file for one plugin and turns it into readers and writers; subclasses
     * define the file format.
     */
    public static abstract class PersistenceSupport<E extends AbstractFileConfiguration> {
        
        private final File fStorageFile;
        
        public PersistenceSupport(File storageFile) {
            fStorageFile = storageFile;
        }
        
        public File getStorageFile() {
            return fStorageFile;
        }
        
        protected FileReader createReader() throws Exception {
            return new FileReader(getStorageFile());
        }

        protected FileWriter createWriter() throws Exception {
            return new FileWriter(getStorageFile());
        }

        
        protected abstract LoadBundle<E> retrieve(FileReader fileReader) throws Exception;
        

        protected abstract void persist(EventList<E> runConfigurations, Map<File, E> mostRecentlyActionedConfigurations, FileWriter fileWrite) throws Exception;

    }

    /**
     * A bundle containing all the thing required to load back in configurations and put then back into the correct context.
     */
    public static class LoadBundle<E extends AbstractFileConfiguration> {
        
        private final EventList<E> fConfiguraitonsList;
        private final Map<File, E> fMostRecentlyActionedConfigurations;

        public LoadBundle(EventList<E> configuraitonsList, Map<File, E> mostRecentlyActionedConfigurations) {
            fConfiguraitonsList = configuraitonsList;
            fMostRecentlyActionedConfigurations = mostRecentlyActionedConfigurations;
        }

        public EventList<E> getConfiguraitonsList() {
            return fConfiguraitonsList;
        }

        public Map<File, E> getMostRecentlyActionedConfigurations() {
            return fMostRecentlyActionedConfigurations;
        }

    }

}
