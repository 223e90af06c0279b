package com.mathworks.mlwidgets.configeditor.data;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.ObservableElementList;
import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.matchers.Matcher;

import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.mlwidgets.configeditor.plugin.ConfigurationPluginUtils;
import com.mathworks.util.Converter;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.glazedlists.DisposableList;
import com.mathworks.widgets.glazedlists.MappedEventList;
import com.mathworks.widgets.glazedlists.NarrowTypeList;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.Nullable;

/**
 * The <code>ConfigurationManager</code> is the central core of the data model in the ConfigEditor. It
 * houses a master list of all <code>Configuration</code> objects and maintains a map of lists, keyed
 * by the absolute path of all files for which a configuration has been defined.
 */
public final class ConfigurationManager {

    /**
     * Eagerly built at class load, so the plugin manager must be reachable when this class is
     * first used.
     */
    private static final ConfigurationManager sInstance = new ConfigurationManager();

    /**
     * The master list; every other list here is a view over it, so all changes must go through
     * this list.
     */
    private final EventList<AbstractFileConfiguration> fConfigurations =
        GlazedLists.threadSafeList(ConfigurationPluginUtils.getPluginManager().getConfigurations());

    private final MappedEventList<File, AbstractFileConfiguration> fConfigurationsByFile;
    private final EventList<AbstractFileConfiguration> fLastDeletedConfigurationsList;

    private final TransformedList<AbstractFileConfiguration, AbstractFileConfiguration> fReadOnlyConfigurations;
    private final TransformedList<AbstractFileConfiguration, AbstractFileConfiguration> fReadOnlyObservedConfigurations;
    private final TransformedList<AbstractFileConfiguration, AbstractFileConfiguration> fReadOnlyLastDeletedConfigurations;


    private ConfigurationManager() {
        // The bean connector listens for property changes on each element, so renames and file
        // changes are seen as list updates.
        ObservableElementList.Connector<AbstractFileConfiguration> connector =
            GlazedLists.<AbstractFileConfiguration>beanConnector(AbstractFileConfiguration.class);
        ObservableElementList<AbstractFileConfiguration> observedConfigurations =
            new ObservableElementList<AbstractFileConfiguration>(fConfigurations, connector);

        // Its own list, kept apart from the master list, so undo can re-add what was removed.
        fLastDeletedConfigurationsList = GlazedLists.threadSafeList(new BasicEventList<AbstractFileConfiguration>());

        // NOTE: the map is keyed by the absolute file of each configuration.
        fConfigurationsByFile = new MappedEventList<File, AbstractFileConfiguration>(observedConfigurations,
                                                                                     new Converter<AbstractFileConfiguration, File>() {
                                                                                         @Override
                                                                                         public File convert(AbstractFileConfiguration object) {
                                                                                             // Keys are absolute files, so relative and absolute
                                                                                             // forms of one path share a bucket.
                                                                                             return FileUtils.absoluteFile(object.getAssociatedFile());
                                                                                         }
                                                                                     });

        // Create all read-only shadow lists
        fReadOnlyConfigurations = GlazedLists.readOnlyList(fConfigurations);
        // Read-only wrappers stop the GUI from changing the model while still passing on events.
        fReadOnlyObservedConfigurations = GlazedLists.readOnlyList(observedConfigurations);
        fReadOnlyLastDeletedConfigurations = GlazedLists.readOnlyList(fLastDeletedConfigurationsList);
    }


    public static ConfigurationManager getInstance() {
        return sInstance;
    }

    /**
     * Get the list of configurations that are thread safe. This list is read-only, and can thus be
     * safely dispensed to the GUI.
     *
     * @return the configuration list for all configurations.
     */
    public EventList<AbstractFileConfiguration> getConfigurations() {
        return fReadOnlyConfigurations;
    }

    /**
     * Get the dynamic configuration list that observes its elements for changes
     * and dispatches events for propagation throughout the model.
     *
     * @return the list of configurations that observes its elements.
     */
    public EventList<AbstractFileConfiguration> getObservedConfigurations() {
        return fReadOnlyObservedConfigurations;
    }

    /**
     * Returns the list of recently deleted <code>Configuration</code>s. The list is only guaranteed
     * to contain those configurations that were last deleted. Undoing a delete clears the list.
     *
     * @return the collection of lastDeleted.
     */
    public EventList<AbstractFileConfiguration> getUndoableDeletedConfigurations() {
        return fReadOnlyLastDeletedConfigurations;
    }

    /** Clear the list of recently deleted <code>Configuration</code>. */
    public void clearUndoableDeletedConfigurations() {
        fLastDeletedConfigurationsList.clear();
    }

    /**
     * Execute the action defined on the specific <code>Configuration</code>
     *
     * @param configuration the configuration to execute
     * @param callingComponent the calling component
     */
    public void doConfigurationAction(AbstractFileConfiguration configuration,
                                      Component callingComponent) {
        // Passes a null handler, which the plugin manager must accept.
        doConfigurationAction(configuration, callingComponent, null);
    }

    /**
     * Execute the action defined on the specific <code>Configuration</code>
     *
     * @param configuration the configuration to execute
     * @param callingComponent the calling component
     * @param errorHandler the error handler to use, if one is available
     */
    public void doConfigurationAction(AbstractFileConfiguration configuration,
                                      Component callingComponent,
                                      @Nullable MatlabExecutionErrorHandler errorHandler) {
        ConfigurationPluginUtils.getPluginManager().doConfigurationAction(configuration, callingComponent, errorHandler);
    }

    /**
     * @param file the file to match with the "last actioned" configuration
     * @param type the type of configuration to return
     * @param <E> the specific <code>Configuration</code> type needed
     * @return the configuration for the given <code>file</code> that was "last actioned".
     */
    public <E extends AbstractFileConfiguration> E getMostRecentlyActionedConfigurationForFile(File file,
                                                                                               AbstractFileConfiguration.Type<E> type) {

        Map<File, E> stateMapping =
            (Map<File, E>) ConfigurationPluginUtils.getPluginManager().getMostRecentlyActionedConfigurations(type);

        // The plugin manager's map is used as is; removals here change its state.
        E configuration = stateMapping.get(file);

        // Drops stale entries: a configuration no longer in the master list, or re-associated to
        // another file since it was recorded. A null lookup also lands here, as contains(null) is
        // false.
        if (!fConfigurations.contains(configuration)
            || (configuration != null && !FileUtils.areFilesTheSame(file, configuration.getAssociatedFile()))) {
            stateMapping.remove(file);
            configuration = null;
        }

        return configuration;
    }

    /**
     * Get the most recently actioned configuration for this File. Create a default configuration
     * only if there is no matching most recently actioned configuration for this file.  Do not add
     * the default to the overall configuration list by default.
     *
     * @param file the File for which to return a valid configuration
     * @param type the type of configuration to return
     * @param <E> the specific <code>Configuration</code> type needed
     * @return the most recently actioned configuration for this <code>File</code>, or a default
     * configuration if one doesn't exist.
     */
    public <E extends AbstractFileConfiguration> E getMostRecentlyActionedConfigurationForFileOrDefault(File file,
                                                                                                        AbstractFileConfiguration.Type<E> type) {

        // Only this overload checks type; the four-argument form does not.
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null.");
        }

        // Creates a default if missing but does not add it to the model.
        return getMostRecentlyActionedConfigurationForFileOrDefault(file, type, true, false);
    }


    /**
     * Get the most recently actioned configuration for this File, with fine grained control over
     * what is returned when no most recently actioned configuration can be found.  The default
     * can be added to the concrete list of Configurations or simply returned without
     * tainting the model.
     *
     * @param file the File for which to return a valid configuration
     * @param type the type of configuration to return
     * @param createDefaultIfMissing if <code>true</code>, a default configuration will be created if
     * one cannot be found.
     * @param addDefaultIfCreated if <code>true</code>, the default configuration will be added to the
     * model.
     * @param <E> the specific <code>Configuration</code> type needed
     * @return the most recently actioned configuration for this <code>File</code>
     */
    public <E extends AbstractFileConfiguration> E getMostRecentlyActionedConfigurationForFileOrDefault(File file,
                                                                                                        AbstractFileConfiguration.Type<E> type,
                                                                                                        boolean createDefaultIfMissing,
                                                                                                        boolean addDefaultIfCreated) {

        E mostRecentlyActionedConfiguration = getMostRecentlyActionedConfigurationForFile(file, type);
        if (mostRecentlyActionedConfiguration == null) {
            // May still be null when createDefaultIfMissing is false.
            mostRecentlyActionedConfiguration = getDefaultConfigurationForFile(file,
                                                                               type,
                                                                               createDefaultIfMissing);
            // Only reached when nothing was recently actioned; a null or existing default is not
            // added again.
            if (addDefaultIfCreated && mostRecentlyActionedConfiguration != null
                && !fConfigurations.contains(mostRecentlyActionedConfiguration)) {
                addConfiguration(mostRecentlyActionedConfiguration);
            }
        }
        return mostRecentlyActionedConfiguration;
    }

    /**
     * Set the specific <code>Configuration</code> as the "most recently actioned" configuration for
     * a specific <code>File</code>.
     *
     * @param configuration the configuration representing the most recent of its type for a file.
     */
    public void setMostRecentlyActionedConfigurationForFile(AbstractFileConfiguration configuration) {

        // Keyed by the file as stored, not its absolute form, while the lookup uses the caller's
        // file; mismatched forms miss.
        ConfigurationPluginUtils.getPluginManager().
            getMostRecentlyActionedConfigurations(configuration.getType()).
            put(configuration.getAssociatedFile(), configuration);

        // Persists without state on every update.
        persist(false);
    }

    /**
     * Get the default <code>Configuration</code> for a specific <code>File</code> by type. The
     * default is defined as the first <code>Configuration</code> in the list of configurations for
     * the given <code>File</code> and type.
     *
     * @param file the <code>File</code> for which to return the default <code>Configuration</code>.
     * @param type the <code>Type</code> of <code>Configuration</code> to retrieve.
     * @param createIfMissing if <code>true</code>, if a default is missing for the file, a
     * <code>Configuration</code> will be created
     * @param <E> the specific subclass of <code>Configuration</code> that will be returned.
     * @return the default <code>Configuration</code>, or <code>null</code> if none exists and
     * <code>createIfMissing</code> is <code>false</code>.
     */
    public <E extends AbstractFileConfiguration> E getDefaultConfigurationForFile(File file,
                                                                                  AbstractFileConfiguration.Type<E> type,
                                                                                  boolean createIfMissing) {

        AbstractFileConfiguration configuration = null;
        DisposableList<E> configurations = getConfigurationsForFile(file, type);

        if (!configurations.isEmpty()) {
            // The first match in list order; the file-and-type list makes no ordering promise, so
            // "default" is whichever comes first.
            configuration = configurations.get(0);
        }
        else if (createIfMissing) {
            configuration = type.create(file);
        }
        // Disposed before returning so the temporary lists stop listening to the master list; the
        // element itself stays valid.
        configurations.dispose();

        // Unchecked cast; safe only because the list was narrowed by type.
        return (E)configuration;
    }

    /**
     * Get a list of all <code>Configuration</code> objects for the given <code>File</code>. The
     * returned list is disposable.
     *
     * @param file the file for which to return a list of <code>Configuration</code> objects.
     * @return the matching configurations.
     */
    public DisposableList<AbstractFileConfiguration> getConfigurationsForFile(File file) {

        if (file == null) {
            throw new IllegalArgumentException("File cannot be null.");
        }

        // The caller must dispose the result, which also disposes this mapped list.
        DisposableList<AbstractFileConfiguration> mappedEventList = getFromMap(file);
        TransformedList<AbstractFileConfiguration, AbstractFileConfiguration> readOnlyList =
            GlazedLists.readOnlyList(mappedEventList);

        return new DisposableList<AbstractFileConfiguration>(readOnlyList, mappedEventList);
    }

    /**
     * Returns a disposable {@link ca.odell.glazedlists.EventList} of type
     * <code>Configuration</code> for the specific {@link File}, falling back to the absolute form
     * of the file if nothing is found for it as given.
     *
     * @param file the {@link File} for which to return a list of configurations.
     * @return a disposable {@link ca.odell.glazedlists.EventList} of type <code>Configuration</code>.
     */
    private DisposableList<AbstractFileConfiguration> getFromMap(File file) {

        // Lookups by the given form first, so already absolute files need only one lookup.
        DisposableList<AbstractFileConfiguration> mappedEventList = fConfigurationsByFile.get(file);

        if (mappedEventList.isEmpty()) {
            // Disposed before being replaced so the empty view does not keep listening.
            mappedEventList.dispose();

            // ...if it's empty, try again with the absolute form of the file.
            mappedEventList = fConfigurationsByFile.get(FileUtils.absoluteFile(file));
        }
        return mappedEventList;
    }

    /**
     * Get a list of all <code>Configuration</code> objects of the given type. The returned list is
     * disposable.
     *
     * @param type the type of configuration list to return.
     * @param <E> the specific <code>Configuration</code> type needed.
     * @return the list of matching configurations, which will be disposed by the caller.
     */
    public <E extends AbstractFileConfiguration> DisposableList<E> getConfigurationsForType(final AbstractFileConfiguration.Type<E> type) {

        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null.");
        }

        Matcher<AbstractFileConfiguration> matcher = getConfigurationTypeMatcher(type);
        // Filtering on the master list, not the observed one, means renames do not re-filter, but
        // type never changes.
        FilterList<AbstractFileConfiguration> filterList = new FilterList<AbstractFileConfiguration>(fConfigurations, matcher);
        NarrowTypeList<E> narrowTypeList = new NarrowTypeList<E>(filterList);
        TransformedList<E, E> roList = GlazedLists.readOnlyList(narrowTypeList);

        // Lists are passed in creation order to be disposed together with the view.
        return new DisposableList<E>(roList, filterList, narrowTypeList);
    }

    /**
     * Get a list of all <code>Configuration</code> objects of type T for a given file
     * <code>File</code>. The returned list is disposable. This method filters on the key and type
     * with <em>no</em> ordering guarantees.
     *
     * @param file the file to match.
     * @param type the type of configuration list to return.
     * @param <E> the specific <code>Configuration</code> type needed.
     * @return the list of matching configurations, which will be disposed by the caller.
     */
    public <E extends AbstractFileConfiguration> DisposableList<E> getConfigurationsForFile(File file,
                                                                                            AbstractFileConfiguration.Type<E> type) {

        if (file == null) {
            throw new IllegalArgumentException("File cannot be null.");
        }

        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null.");
        }

        DisposableList<AbstractFileConfiguration> mappedEventList = getFromMap(file);
        FilterList<AbstractFileConfiguration> filterList =
            new FilterList<AbstractFileConfiguration>(mappedEventList, getConfigurationTypeMatcher(type));

        NarrowTypeList<E> narrowTypeList = new NarrowTypeList<E>(filterList);

        TransformedList<E, E> rolist = GlazedLists.readOnlyList(narrowTypeList);

        // Includes mappedEventList so disposing the result releases the per-file view as well.
        return new DisposableList<E>(rolist, mappedEventList, filterList, narrowTypeList);
    }

    public void addConfiguration(AbstractFileConfiguration configuration) {
        fConfigurations.add(configuration);
    }

    public void addConfigurations(Collection<AbstractFileConfiguration> configurations) {
        fConfigurations.addAll(configurations);
    }

    public <E extends AbstractFileConfiguration> E createAndAddConfigurationForFile(File file,
                                                                                    AbstractFileConfiguration.Type<E> type) {

        // Unlike the default lookup, this always creates and adds, even if the file already has
        // configurations.
        E configuration = type.create(file);

        fConfigurations.add(configuration);

        return configuration;
    }

    public void removeConfiguration(AbstractFileConfiguration configuration) {
        EventList<AbstractFileConfiguration> removeList = new BasicEventList<AbstractFileConfiguration>();
        removeList.add(configuration);
        removeConfigurations(removeList);
    }

    public void removeConfigurations(EventList<AbstractFileConfiguration> configurations) {

        // Copied first, so removing from the master list cannot change the list being removed, as
        // when it is a view of the master list.
        EventList<AbstractFileConfiguration> copiedList = GlazedLists.eventList(configurations);

        fConfigurations.removeAll(copiedList);

        // Replaces, not appends, so undo restores only the most recent removal.
        registerUndoableRemove(copiedList);
    }

    public void removeAllConfigurationsForFile(File file) {
        DisposableList<AbstractFileConfiguration> configurations = getConfigurationsForFile(file);
        // The file's list is a live view; removeConfigurations copies it before the master list
        // shrinks it.
        removeConfigurations(configurations);
        configurations.dispose();
    }

    private void registerUndoableRemove(EventList<AbstractFileConfiguration> configurations) {
        fLastDeletedConfigurationsList.clear();
        fLastDeletedConfigurationsList.addAll(configurations);
    }

    /**
     * @return the removals from the last remove operation.
     */
    public EventList<AbstractFileConfiguration> undoLastDelete() {
        EventList<AbstractFileConfiguration> undoList = GlazedLists.eventList(fLastDeletedConfigurationsList);

        // Re-added at the end of the master list, not at their former positions.
        fConfigurations.addAll(fLastDeletedConfigurationsList);

        fLastDeletedConfigurationsList.clear();

        return undoList;
    }

    /**
     * Reassociate all configurations refering to the old <code>File</code> with the new one.
     * Configurations whose name follows the default naming pattern will be renamed to use the
     * new file name.
     *
     * @param oldFile the old <code>File</code> that is being associated.
     * @param newFile the new file to associate
     */
    public void reassociateConfigurations(File oldFile, File newFile) {

        // One new base name for every configuration, e.g. "b.m" gives "b".
        String newName = FilenameUtils.removeExtension(newFile.getName());

        DisposableList<AbstractFileConfiguration> relatedConfigurations = getConfigurationsForFile(oldFile);

        for (AbstractFileConfiguration configuration : GlazedLists.eventList(relatedConfigurations)) {

            // Must run before setAssociatedFile: renaming reads the old file name to find the
            // prefix to replace.
            ConfigurationNameUtils.renameAutoGeneratedConfiguration(configuration, newName);
            configuration.setAssociatedFile(newFile);
        }

        // Iteration runs on a copy of the live view that setAssociatedFile re-keys, so no element
        // is skipped.
        relatedConfigurations.dispose();
    }

    /**
     * Persist the state of configurations.
     *
     * @param includeState passed on to the plugin manager when persisting.
     */
    public void persist(boolean includeState) {
        ConfigurationPluginUtils.getPluginManager().persist(includeState);
    }


    private static Matcher<AbstractFileConfiguration> getConfigurationTypeMatcher(final AbstractFileConfiguration.Type<?> type) {
        return new Matcher<AbstractFileConfiguration>() {
            @Override
            public boolean matches(AbstractFileConfiguration item) {
                // Relies on Type.equals; with the default identity equals, each type must be a
                // single shared instance.
                return type.equals(item.getType());
            }
        };
    }
}
