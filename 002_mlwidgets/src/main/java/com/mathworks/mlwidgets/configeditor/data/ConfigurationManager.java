/*
 * Keeps the shared list of file configurations obtained from the plugin manager and hands out
 * read-only live views of it: the whole list, a version that also reports element property
 * changes, and filtered views by file and/or type. Additions and removals go through this class,
 * and each removal replaces a one-level undo buffer that undoLastDelete restores. It also looks
 * up, validates and records the most recently actioned configuration per file and type in the
 * plugin manager's maps, and forwards actions and persistence to that manager.
 */
package com.mathworks.mlwidgets.configeditor.data;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.ObservableElementList;
import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.matchers.Matcher;

import com.mathworks.mlwidgets.configeditor.plugin.ConfigurationPluginUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.glazedlists.DisposableList;
import com.mathworks.widgets.glazedlists.NarrowTypeList;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public final class ConfigurationManager {
    
    /**
     * Built eagerly at class load, so the constructor queries the plugin manager at that moment.
     */
    private static final ConfigurationManager sInstance = new ConfigurationManager();
    
    private final EventList<AbstractFileConfiguration> fConfigurations;
    private final ObservableElementList<AbstractFileConfiguration> fObservedConfigurations;
    private final EventList<AbstractFileConfiguration> fLastDeletedConfigurationsList;
    private final TransformedList<AbstractFileConfiguration, AbstractFileConfiguration> fReadOnlyConfigurations;
    private final TransformedList<AbstractFileConfiguration, AbstractFileConfiguration> fReadOnlyObservedConfigurations;
    private final TransformedList<AbstractFileConfiguration, AbstractFileConfiguration> fReadOnlyLastDeletedConfigurations;

    private ConfigurationManager() {
        // Wraps the plugin manager's list with GlazedLists locking; every view below is layered on
        // this same list.
        fConfigurations = GlazedLists.threadSafeList(ConfigurationPluginUtils.getPluginManager().getConfigurations());
        ObservableElementList.Connector connector = GlazedLists.beanConnector(AbstractFileConfiguration.class);
        // The bean connector attaches a property change listener to each element, so setName or
        // setAssociatedFile on a listed configuration appears as an update event on this list.
        fObservedConfigurations = new ObservableElementList<AbstractFileConfiguration>(fConfigurations, connector);
        // Holds only the configurations removed by the latest removal; each new removal clears it
        // first.
        fLastDeletedConfigurationsList = GlazedLists.threadSafeList(new BasicEventList());
        fReadOnlyConfigurations = GlazedLists.readOnlyList(fConfigurations);
        fReadOnlyObservedConfigurations = GlazedLists.readOnlyList(fObservedConfigurations);
        fReadOnlyLastDeletedConfigurations = GlazedLists.readOnlyList(fLastDeletedConfigurationsList);
    }
    
    public static ConfigurationManager getInstance() {
        return sInstance;
    }
    
    public EventList<AbstractFileConfiguration> getConfigurations() {
        // Read-only wrapper; changes go through the add and remove methods of this class.
        return fReadOnlyConfigurations;
    }
    
    public EventList<AbstractFileConfiguration> getObservedConfigurations() {
        return fReadOnlyObservedConfigurations;
    }
    
    public EventList<AbstractFileConfiguration> getUndoableDeletedConfigurations() {
        return fReadOnlyLastDeletedConfigurations;
    }
    
    public void clearUndoableDeletedConfigurations() {
        fLastDeletedConfigurationsList.clear();
    }
    
    public void doConfigurationAction(AbstractFileConfiguration config, Component component) {
        ConfigurationPluginUtils.getPluginManager().doConfigurationAction(config, component);
    }
    
    public <E extends AbstractFileConfiguration> E getMostRecentlyActionedConfigurationForFile(File file, AbstractFileConfiguration.Type<E> type) {
        Map mostRecentlyActionedConfigurations = ConfigurationPluginUtils.getPluginManager().getMostRecentlyActionedConfigurations(type);
        // The map is keyed by File; a missing key yields null, which then fails the contains check
        // and only leads to a no-op remove.
        AbstractFileConfiguration mostRecentlyActionedConfiguration = (AbstractFileConfiguration) mostRecentlyActionedConfigurations.get(file);
        boolean isConfigurationRegistered = fConfigurations.contains(mostRecentlyActionedConfiguration);
        boolean inconsistenFileAssociation = mostRecentlyActionedConfiguration != null && !FileUtils.areFilesTheSame(file, mostRecentlyActionedConfiguration.getAssociatedFile());
        // The stored entry is discarded when its configuration is no longer listed or now points
        // at another file, e.g. after setAssociatedFile moved it; the caller then gets null.
        if (!isConfigurationRegistered || inconsistenFileAssociation) {
            mostRecentlyActionedConfigurations.remove(file);
            mostRecentlyActionedConfiguration = null;
        }
        return (E) mostRecentlyActionedConfiguration;
    }
    
    public <E extends AbstractFileConfiguration> E getMostRecentlyActionedConfigurationForFileOrDefault(File file, AbstractFileConfiguration.Type<E> type) {
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null.");
        }
        // Creates a default when none is recorded but does not add it to the list.
        return getMostRecentlyActionedConfigurationForFileOrDefault(file, type, true, false);
    }
    
    /**
     * With createIfMissing false and no match, config stays null and nothing is added.
     */
    public <E extends AbstractFileConfiguration> E getMostRecentlyActionedConfigurationForFileOrDefault(File file, AbstractFileConfiguration.Type<E> type, boolean createIfMissing, boolean addIfMissing) {
        AbstractFileConfiguration config = getMostRecentlyActionedConfigurationForFile(file, type);
        if (config == null) {
            config = getDefaultConfigurationForFile(file, type, createIfMissing);
            // contains uses equals, i.e. the unique ID, so a default that is already listed is not
            // added twice.
            if (addIfMissing && config != null && !fConfigurations.contains(config)) {
                addConfiguration(config);
            }
        }
        return (E) config;
    }
    
    public void setMostRecentlyActionedConfigurationForFile(AbstractFileConfiguration configuration) {
        // Keyed by the configuration's current file, so it replaces any earlier entry for that
        // file and type; it then persists with isFinal false.
        ConfigurationPluginUtils.getPluginManager().getMostRecentlyActionedConfigurations(configuration.getType()).put(configuration.getAssociatedFile(), configuration);
        persist(false);
    }
    
    public <E extends AbstractFileConfiguration> E getDefaultConfigurationForFile(File file, AbstractFileConfiguration.Type<E> type, boolean createIfMissing) {
        AbstractFileConfiguration defaultConfig = null;
        DisposableList configurations = getConfigurationsForFile(file, type);
        if (configurations.size() > 0) {
            // The first match in list order becomes the default.
            defaultConfig = (AbstractFileConfiguration) configurations.get(0);
        } else if (createIfMissing) {
            defaultConfig = type.create(file);
        }
        // Disposed before returning so the filter views stop listening to the shared list; the
        // returned configuration is unaffected.
        configurations.dispose();
        return (E) defaultConfig;
    }
    
    public DisposableList<AbstractFileConfiguration> getConfigurationsForFile(File file) {
        if (file == null) {
            throw new IllegalArgumentException("File cannot be null.");
        }
        // Live view that follows later additions to and removals from the shared list.
        FilterList filterConfigs = new FilterList(fConfigurations, getConfigurationFileNameMatcher(file));
        TransformedList<AbstractFileConfiguration, AbstractFileConfiguration> readOnly = GlazedLists.readOnlyList(filterConfigs);
        // The intermediate filter is passed along so it can be released together with the returned
        // list; callers in this class dispose each result after use.
        return new DisposableList(readOnly, new TransformedList[] {filterConfigs});
    }
    
    public <E extends AbstractFileConfiguration> DisposableList<E> getConfigurationsForType(AbstractFileConfiguration.Type<E> type) {
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null.");
        }
        Matcher matcher = getConfigurationTypeMatcher(type);
        FilterList filterList = new FilterList(fConfigurations, matcher);
        NarrowTypeList narrowList = new NarrowTypeList(filterList);
        TransformedList readOnly = GlazedLists.readOnlyList(narrowList);
        // Layers are: filter by type, narrow the element type, wrap read-only; the intermediates
        // are kept for dispose.
        return new DisposableList(readOnly, new TransformedList[] {filterList, narrowList});
    }
    
    public <E extends AbstractFileConfiguration> DisposableList<E> getConfigurationsForFile(File file, AbstractFileConfiguration.Type<E> type) {
        if (file == null) {
            throw new IllegalArgumentException("File cannot be null.");
        }
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null.");
        }
        FilterList filterConfigs = new FilterList(fConfigurations, getConfigurationFileNameMatcher(file));
        // Filters by file first, then by type, so only configurations matching both remain.
        FilterList filterList = new FilterList(filterConfigs, getConfigurationTypeMatcher(type));
        NarrowTypeList narrowList = new NarrowTypeList(filterList);
        TransformedList readOnly = GlazedLists.readOnlyList(narrowList);
        return new DisposableList(readOnly, new TransformedList[] {filterConfigs, filterList, narrowList});
    }
    
    public void addConfiguration(AbstractFileConfiguration configuration) {
        fConfigurations.add(configuration);
    }
    
    public void addConfigurations(Collection<AbstractFileConfiguration> configurations) {
        fConfigurations.addAll(configurations);
    }
    
    public <E extends AbstractFileConfiguration> E createAndAddConfigurationForFile(File file, AbstractFileConfiguration.Type<E> type) {
        // Unlike getDefaultConfigurationForFile, the new configuration is always appended to the
        // shared list.
        AbstractFileConfiguration config = type.create(file);
        fConfigurations.add(config);
        return (E) config;
    }
    
    public void removeConfiguration(AbstractFileConfiguration configuration) {
        // Wraps the single configuration so it takes the same path, which also replaces the undo
        // buffer with just this item.
        EventList newList = new BasicEventList();
        newList.add(configuration);
        removeConfigurations(newList);
    }
    
    public void removeConfigurations(EventList<AbstractFileConfiguration> configurations) {
        // Copies first because the argument may be a live view of the shared list, as in
        // removeAllConfigurationsForFile; after removeAll such a view would be empty and nothing
        // would be kept for undo.
        EventList configurationsClone = GlazedLists.eventList(configurations);
        // removeAll matches by equals, so every listed configuration with the same unique ID is
        // removed.
        fConfigurations.removeAll(configurationsClone);
        registerUndoableRemove(configurationsClone);
    }
    
    public void removeAllConfigurationsForFile(File file) {
        TransformedList<AbstractFileConfiguration, AbstractFileConfiguration> configurations = getConfigurationsForFile(file);
        removeConfigurations(configurations);
        configurations.dispose();
    }
    
    private void registerUndoableRemove(EventList<AbstractFileConfiguration> configurations) {
        // Clearing first limits undo to the most recent removal; removing an empty collection
        // still wipes the previous undo entry.
        fLastDeletedConfigurationsList.clear();
        fLastDeletedConfigurationsList.addAll(configurations);
    }
    
    public EventList<AbstractFileConfiguration> undoLastDelete() {
        // The snapshot is taken before clearing so the caller still receives the restored
        // configurations; they are appended at the end of the shared list, not put back at their
        // old positions.
        EventList undoList = GlazedLists.eventList(fLastDeletedConfigurationsList);
        fConfigurations.addAll(fLastDeletedConfigurationsList);
        fLastDeletedConfigurationsList.clear();
        return undoList;
    }
    
    public void reassociateConfigurations(File oldFile, File newFile) {
        // The base name of the new file, e.g. "plot2" for plot2.m, goes to the rename helper
        // before each configuration's file is switched.
        String newName = FilenameUtils.removeExtension(newFile.getName());
        TransformedList<AbstractFileConfiguration, AbstractFileConfiguration> configurations = getConfigurationsForFile(oldFile);
        for (AbstractFileConfiguration configuration : configurations) {
            ConfigurationNameUtils.renameAutoGeneratedConfiguration(configuration, newName);
            configuration.setAssociatedFile(newFile);
        }
        configurations.dispose();
    }
    
    public void persist(boolean isFinal) {
        ConfigurationPluginUtils.getPluginManager().persist(isFinal);
    }
    
    private static Matcher<AbstractFileConfiguration> getConfigurationFileNameMatcher(final File file) {
        return new Matcher<AbstractFileConfiguration>() {
            @Override
            public boolean matches(AbstractFileConfiguration configuration) {
                // Matches via FileUtils.areFilesTheSame rather than File.equals.
                return FileUtils.areFilesTheSame(file, configuration.getAssociatedFile());
            }
        };
    }
    
    private static Matcher getConfigurationTypeMatcher(final AbstractFileConfiguration.Type type) {
        return new Matcher<AbstractFileConfiguration>() {
            @Override
            public boolean matches(AbstractFileConfiguration configuration) {
                // Compares type descriptors with equals, so a configuration matches when its
                // getType returns an equal Type.
                return type.equals(configuration.getType());
            }
        };
    }
}
