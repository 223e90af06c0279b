package com.mathworks.mlwidgets.configeditor.plugin;

import ca.odell.glazedlists.EventList;

import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.ui.UiSupport;
import com.mathworks.services.SystemServices;
import com.mathworks.util.Log;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Abstract plug-in class to be implemented by Configuration plug-ins.
 */
public abstract class ConfigurationPlugin<E extends AbstractFileConfiguration> {
    private final AbstractFileConfiguration.Type<E> fType;
    private final String fName;
    private final int fPluginImportance;

    private UiSupport<E> fUiSupport;
    private PersistenceSupport<E> fPersistenceSupport;

    public ConfigurationPlugin(AbstractFileConfiguration.Type<E> type, String name, int pluginImportance) {
        fType = type;
        fName = name;
        fPluginImportance = pluginImportance;
    }

    /**
     * Do the configuration.
     * 
     * @param configuration Configuration to do.
     */
    public abstract void doConfigurationAction(E configuration, Component parent, MatlabExecutionErrorHandler matlabErrorHandler);
    
    /**
     * Create a ui support.
     * 
     * @return UiSupport
     */
    public abstract UiSupport<E> createUISupport();
    
    /**
     * Create a persistence support.
     * 
     * @return PersistenceSupport
     */
    public abstract PersistenceSupport<E> createPersistenceSupport();

    /**
     * The configuration type for this plugin.
     * 
     * @return ConfigurationType of this plugin.
     */
    public AbstractFileConfiguration.Type<E> getConfigurationType() {
        return fType;
    }
    
    /**
     * The name of this plug-in. 
     * 
     * @return Name of this plugin.
     */
    public String getName() {
        return fName;
    }

    /**
     * Returns a load bundle to be used a plug-in's first load ever
     */
    public abstract LoadBundle<E> pluginsFirstLoad();

    public int getPluginImportance() {
        return fPluginImportance;
    }
    
    /**
     * Load the configurations for this plugin.
     *
     * @return Bundle of loaded data for this plugin.
     */
    public final LoadBundle<E> load() {
        // Stays null if reading or the first-load setup throws, so callers must handle a null
        // bundle.
        LoadBundle<E> result = null;
        InputStreamReader reader = null;
        
        try {
            // A missing storage file means this plug-in has never been persisted, so the defaults
            // from pluginsFirstLoad are used instead of reading.
            if (getPersistenceSupport().getStorageFile().exists()) {
                reader = getPersistenceSupport().createReader();
                result = getPersistenceSupport().retrieve(reader);
            } else {
                result = pluginsFirstLoad();
            }
        } catch (Exception e) {
            // Exceptions are logged and never propagated, so a corrupt or unreadable file gives
            // null rather than stopping the caller.
            Log.logException(e);
        } finally {
            // Runs even when createReader threw, in which case reader is still null.
            IOUtils.closeQuietly(reader);   
        }
        
        return result;
    }

    /**
     * Persist the configurations for this plugin.
     * 
     * @param countedConfigurations Configurations in use by this plugin.
     * @param mostRecentlyActionedConfigurations Most recently used configurations.
     */
    public final void persist(EventList<E> countedConfigurations, Map<File, E> mostRecentlyActionedConfigurations) {
        // The writer truncates the storage file as soon as it is created, so a failure inside
        // persist can leave a partial or empty file behind.
        OutputStreamWriter writer = null;
        try {
            writer = getPersistenceSupport().createWriter();
            getPersistenceSupport().persist(countedConfigurations, mostRecentlyActionedConfigurations, writer);
        } catch (Exception e) {
            // Write failures are only logged; the caller gets no sign that nothing was saved.
            Log.logException(e);
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * Determines if this plug-in, in it's current state, needs to be persisted. This can be overridden as needed.
     *
     * @return True by default.
     */
    protected boolean needsToPersist() {
        // Defaults to true, so every plug-in is written on each manager persist unless a subclass
        // overrides this.
        return true;
    }
    
    public UiSupport<E> getUISupport() {
        // Created lazily on first use and then reused; this check is not synchronized.
        if (fUiSupport == null) {
            fUiSupport = createUISupport();
        }
        return fUiSupport;
    }
    
    public PersistenceSupport<E> getPersistenceSupport() {
        // Lazy and not synchronized; load and persist both come through here, and persist can run
        // on a background thread.
        if (fPersistenceSupport == null) {
            fPersistenceSupport = createPersistenceSupport();
        }
        return fPersistenceSupport;
    }
    
    /**
     * Load-bundle for plug-in fetched configurations.
     */
    public static class LoadBundle<E extends AbstractFileConfiguration> {
        private final EventList<E> fConfiguraitonsList;
        private final Map<File, E> fMostRecentlyActionedConfigurations;
        
        public LoadBundle(EventList<E> configurations, Map<File, E> mostRecentlyActionedConfigurations) {
            fConfiguraitonsList = configurations;
            fMostRecentlyActionedConfigurations = mostRecentlyActionedConfigurations;
        }

        public EventList<E> getConfiguraitonsList() {
            return fConfiguraitonsList;
        }

        public Map<File, E> getMostRecentlyActionedConfigurations() {
            return fMostRecentlyActionedConfigurations;
        }
    }
    
    /**
     * Persistence support. Base class for persisting/retrieving data.
     */
    public static abstract class PersistenceSupport<E extends AbstractFileConfiguration> {

        private final File fStorageFile;

        public PersistenceSupport(File storageFile) {
            fStorageFile = storageFile;
        }

        public File getStorageFile() {
            return fStorageFile;
        }

        protected InputStreamReader createReader() throws Exception {
            // The encoding is detected from the file itself because the file may not be UTF-8,
            // even though createWriter always writes UTF-8.
            String charsetFromFile = SystemServices.detectCharset(getStorageFile());
            Charset charset = SystemServices.CharsetForName(charsetFromFile);
            return new InputStreamReader(new FileInputStream(getStorageFile()), charset);
        }

        protected OutputStreamWriter createWriter() throws Exception {
            // Always writes UTF-8 whatever encoding the file had when it was read.
            return new OutputStreamWriter(new FileOutputStream(getStorageFile()), StandardCharsets.UTF_8);
        }
        
        protected abstract LoadBundle<E> retrieve(InputStreamReader reader) throws Exception;

        protected abstract void persist(EventList<E> countedConfigurations, Map<File, E> mostRecentlyActionedConfigurations, OutputStreamWriter writer) throws Exception;

    }
}
