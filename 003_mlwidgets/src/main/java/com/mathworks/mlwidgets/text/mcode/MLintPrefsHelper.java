package com.mathworks.mlwidgets.text.mcode;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;
import com.mathworks.widgets.text.mcode.MLintUtils;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Helps control the dialog box that edits the M-Lint preferences.  The
 * instances of this class track the changes the user has made to the list of
 * MLint messages, and writes these changes back to disk.
 * 
 * <p>
 * This class provides a level of indirection around the low level {@link MLint}
 * and {@link MLintConfiguration} classes. MLint tags are abstracted to the
 * concept of a {@link MLintTableRow}.
 * </p>
 */
public final class MLintPrefsHelper {
    /**
     * The collator uses the default locale, so categories and messages sort by locale rules rather
     * than by raw character order.
     */
    private static final Collator COLLATOR = Collator.getInstance();
    private final static Comparator<MLint.Category> CATEGORY_COMPARATOR;

    static {
        CATEGORY_COMPARATOR = new Comparator<MLint.Category>() {
            public int compare(MLint.Category category1, MLint.Category category2) {
                String name1 = category1.getName();
                String name2 = category2.getName();
                return COLLATOR.compare(name1, name2);
            }
        };
    }

    /**
     * A {@link MLintConfiguration} that reflects the current settings in the
     * GUI. This may be modified by the user before it is written back to disk.
     */
    private MLintConfiguration fConfig;

    /**
     * The configuration messages as of the last reset.
     * Compare to {@link #fConfig} to determine if the GUI is 'dirty' or not.
     */
    private String fOriginalConfigString;

    /**
     * The configuration file as of the last reset.
     */
    private File fOriginalConfigFile;

    /**
     * Set when the default settings file held entries at the last reset; restoreDefaults clears
     * it.
     */
    private boolean fDefaultsModified;

    /**
     * Default source of categories and definitions, read from MLint's static lists. The other
     * constructor accepts any MLintMessageDefinitions instead.
     */
    private static class RealMLintMessageDefinitions implements MLintMessageDefinitions {
        public List<MLint.Category> getCategories () {
            return MLint.getCategories();
        }
        public List<MLint.MessageDefinition> getMessageDefinitions () {
            return MLint.getMessageDefinitions();
        }
    }
    private final MLintMessageDefinitions fDefinitions;
    
    /**
     * Table row for one message definition. The enabled state is read from fConfig on every call,
     * so swapping the configuration changes the rows without rebuilding them.
     */
    private class RealMLintDefinitionRow implements MLintTableRow {
        private final MLint.MessageDefinition iDefinition;
        private final String iHelp;

        private RealMLintDefinitionRow(final MLint.MessageDefinition definition) {
            iDefinition = definition;
            // Help HTML is fetched once, here. Rows are built on the loader thread, so the fetch
            // stays off the caller's thread. A null iHelp means no extended help.
            iHelp = MatlabDocUtils.hasExtendedHelp(iDefinition) ? 
                    MLintPrefsHelper.getExtendedHelp(iDefinition) : null;
        }

        public String getCategoryTag() {
            return iDefinition.getCategoryTag();
        }

        public Boolean isEnabled() {
            return fConfig.isEnabled(
                    iDefinition.getTag(),
                    MLintUtils.defaultSelectionValue(iDefinition));
        }

        public Integer getSeverity() {
            return iDefinition.getSeverity();
        }

        public String getMessage() {
            return iDefinition.getMessage();
        }

        public Boolean hasExtendedHelp() {
            return iHelp != null;
        }

        public String getCategoryName() {
            return MLintPrefsHelper.this.getCategoryName(iDefinition);
        }

        public Boolean isChangedFromDefault() {
            return MLintPrefsHelper.this.isChangedFromDefault(iDefinition);
        }

        public String getExtendedHelp() {
            return iHelp;
        }
        public String getTag() {
            return iDefinition.getTag();
        }
        /**
         * Writes to whatever getConfiguration() returns at call time, so after setConfiguration or
         * restoreDefaults the change lands in the new configuration. Enabling also records the
         * definition's severity.
         */
        public void setEnabled(final boolean enabled) {
            if (enabled) {
                getConfiguration().enableMessage(
                        getTag(),
                        getSeverity(),
                        MLintUtils.defaultSelectionValue(iDefinition));
            } else {
                getConfiguration().disableMessage(
                        getTag(),
                        MLintUtils.defaultSelectionValue(iDefinition));
            }
        }
        public String getURL() {
            return MatlabDocUtils.getDocURL(iDefinition);
        }

        public boolean isCategory() {
            return false;
        }
    }

    private static String getExtendedHelp(final MLint.MessageDefinition definition) {
        String help = ""; //$NON-NLS-1$
        if (MatlabDocUtils.hasExtendedHelp(definition)) {
            help = MatlabDocUtils.getExtendedHelp(definition);
            assert help != null : "MLint Pref panel looking for extended help that is not there."; 
        }
        return help;
    }

    private final EventList<MLintTableRow> fMessageList = new BasicEventList<MLintTableRow>();

    private Boolean isEnabled(final MLint.MessageDefinition d) {
        return getConfiguration().isEnabled(
                d.getTag(),
                MLintUtils.defaultSelectionValue(d));
    }

    private boolean isChangedFromDefault(final MLint.MessageDefinition d) {
        // A message counts as changed when its enabled state differs from its default.
        return MLintUtils.defaultSelectionValue(d) != isEnabled(d).booleanValue();
    }

    /**
     * Retrieves the chapter category heading for a {@link MLint.MessageDefinition}.
     * 
     * @see #getCategoryName(MLintTableRow)
     * @return the heading.
     */
    String getCategoryName(final MLint.MessageDefinition definition) {
        // Hashtable lookup: returns null for a category tag that is not among the known
        // categories.
        return getCategories().get(definition.getCategoryTag());
    }

    /**
     * Retrieves the chapter category heading for a {@link MLintTableRow}.
     * 
     * @see #getCategoryName(MLint.MessageDefinition)
     * @return the heading.
     */
    String getCategoryName(final MLintTableRow row) {
        // Returns null for an unknown category tag, as above.
        return getCategories().get(row.getCategoryTag());
    }

    /**
     * Determines if the given category should be enabled given the user
     * settings.
     */
    boolean isCategoryEnabled(final MLintTableRow row) {
        // The category's default-enabled flag goes to the configuration along with its tag.
        final boolean enabledByDefault =
                MLintPrefsUtils.isEnabledByDefault(row.getCategoryTag());
        return fConfig.isCategoryEnabled(
                row.getCategoryTag(),
                enabledByDefault);
    }

    /**
     * Updates the user information to enable or disable the given category.
     */
    void setCategoryEnabled(
            final MLintTableRow row,
            final boolean enabled) {
        fConfig.setCategoryEnabled(
                row.getCategoryTag(),
                enabled,
                MLintPrefsUtils.isEnabledByDefault(row.getCategoryTag()));
    }

    /**
     * Maps category tags to category names, built on first use.
     */
    private Map<String, String> fCategoryTagToName;

    /**
     * Retrieves the immutable map of category tags to category names.
     */
    private Map<String,String> getCategories() {
        // Built once and cached for the life of the helper. Later changes to the category
        // definitions are not picked up.
        if (fCategoryTagToName == null) {
            fCategoryTagToName = new Hashtable<String,String>(fDefinitions.getCategories().size());

            for (final MLint.Category category : fDefinitions.getCategories()) {
                fCategoryTagToName.put(category.getTag(), category.getName());
            }
        }

        // A fresh read-only view is returned each call, so callers cannot alter the cache.
        return Collections.unmodifiableMap(fCategoryTagToName);
    }

    /**
     * The license lookup runs on the MATLAB thread and the result is handled on the EDT. Without a
     * compiler license, deployment rows are removed. When MATLAB is unavailable nothing runs and
     * every row stays.
     */
    private void checkForCompilerLicense() {
        if (Matlab.isMatlabAvailable()) {
            (new MatlabWorker() {
                public Object runOnMatlabThread() throws Exception {
                    final Boolean hasLicense = Matlab.isMatlabAvailable() && MLLicenseChecker.hasLicense("compiler");
                    return (hasLicense != null) ? hasLicense : false;
                }
    
                public void runOnAWTEventDispatchThread(final Object result) {
                    final boolean hasCompilerLicense = ((Boolean) result).booleanValue();
    
                    if (!hasCompilerLicense) {
                        removeDeploymentMessages();
                    }
                }
            }).start();
        }
    }

    /**
     * Creates a new helper using the MLint message definitions.
     */
    public MLintPrefsHelper() {
        this(new RealMLintMessageDefinitions());
    }

    /**
     * definitions must not be null.
     */
    public MLintPrefsHelper(final MLintMessageDefinitions definitions) {
        if (definitions == null) {
            throw new IllegalArgumentException("'definitions' cannot be null"); //$NON-NLS-1$
        }
        fDefinitions = definitions;

        // Any time the user modifies the messages table, pass that information along
        fMessageList.addListEventListener(new ListEventListener<MLintTableRow>() {
            public void listChanged(final ListEvent<MLintTableRow> ev) {

                // Only the first change block is checked. UPDATE changes (rows edited in place) do
                // not notify; inserts and deletes do, such as the initial load and the
                // deployment-row removal.
                if (ev.hasNext() && ev.next() && ev.getType() != ListEvent.UPDATE) {
                    fireMessagesUpdated();
                }
            }
        });

        // Building the message rows takes a while, so load them on a thread of their own.
        new Thread(new Runnable() {
            // All rows are built first, then added with a single addAll under the list's write
            // lock, so readers never see a partly loaded list.
            public void run() {
                final List<MLintTableRow> messages = new Vector<MLintTableRow>();

                for (final MLint.MessageDefinition messageDefinition : fDefinitions.getMessageDefinitions()) {
                    messages.add(new RealMLintDefinitionRow(messageDefinition));
                }

                fMessageList.getReadWriteLock().writeLock().lock();
                fMessageList.addAll(messages);
                fMessageList.getReadWriteLock().writeLock().unlock();
            }
        }, "MLintLoaderThread").start();  //$NON-NLS-1$

        // Works on a copy, so GUI edits do not touch the active configuration until committed.
        fConfig = MLintPrefsUtils.getActiveConfiguration().copy();

        // Must follow the assignment of fConfig, because it snapshots fConfig's messages as the
        // clean state.
        resetConfigurationString();

        checkForCompilerLicense();
    }

    /**
     * Replaces the configuration with an empty one for the default settings file.
     */
    public void restoreDefaults() {
        // The fresh configuration is bound to the default file. The snapshot is not reset, so
        // isModified still compares against the last committed state.
        fConfig = MLintConfiguration.createEmpty(MLintPrefsUtils.DEFAULT_SETTINGS_FILE);
        fDefaultsModified = false;
    }

    /**
     * Determines if the default settings (those tied to the MATLAB session) will be modified when the {@link #commitDefault()} is run. 
     * 
     * @return {@code true} if the {@link #commitDefault()} call will result in the defaults set being written to disk.  False, otherwise
     */
    public boolean areDefaultsChanged() {
        // True if the default file had entries at the last reset, or if the current configuration
        // targets the default file and has entries.
        return fDefaultsModified || (MLintPrefsUtils.DEFAULT_SETTINGS_FILE.equals(fConfig.getFile()) && !fConfig.isEmpty());
    }

    /**
     * Writes the current configuration, as modified by the user in the GUI, to
     * the default configuration file.
     */
    public void commitDefault() throws IOException {
        commitFile(MLintPrefsUtils.DEFAULT_SETTINGS_FILE);
    }

    /**
     * Writes the current configuration, as modified by the user in the GUI, to
     * the given configuration file.
     */
    public void commitFile(final File file) throws IOException {
        assert file != null;

        // Writes only when the messages differ from the snapshot or the file is not the one the
        // snapshot was taken of. The file is made active either way, so choosing an unmodified
        // file still takes effect.
        if (isModified() || !file.equals(fOriginalConfigFile)) {
            doSaveAs(file);
        }
        MLintPrefsUtils.useConfiguration(file);

        resetConfigurationString();
    }

    /**
     * Determines if this {@link MLintPrefsHelper} contains changes which have
     * not been committed back to disk
     */
    public boolean isModified() {
        // Compares serialized message strings. Two configurations that serialize identically count
        // as unchanged.
        return !fConfig.getMessagesAsString().equals(fOriginalConfigString);
    }

    /**
     * Retrieves the current M-Lint configuration.
     */
    public MLintConfiguration getConfiguration() {
        return fConfig;
    }

    /**
     * Updates the current configuration settings to match what has been changes
     * in this dialog
     */
    public void setConfiguration(final MLintConfiguration config) {
        if (config == null) {
            throw new IllegalArgumentException("'config' cannot be null"); //$NON-NLS-1$
        }

        // Stored as given, not copied. Later changes to config show up in this helper.
        fConfig = config;

        resetConfigurationString();
    }

    /**
     * Removes deployment specific messages from the {@link #fMessageList}.
     * 
     * @see #checkForCompilerLicense()
     */
    private void removeDeploymentMessages() {
        final Collection<MLintTableRow> deployRows = new Vector<MLintTableRow>();

        for (final MLintTableRow row : fMessageList) {
            // Rows in the "MCC" category are the deployment messages hidden without a compiler
            // license.
            if (row.getCategoryTag().equals("MCC")) {
                deployRows.add(row);
            }
        }

        // One removeAll gives a delete event, which reaches the messagesUpdated listeners.
        fMessageList.removeAll(deployRows);
    }

    /**
     * Retrieves the list of M-Lint messages. This list is the backing data for the
     * dialog.
     */
    public EventList<MLintTableRow> getMessageDefinitions() {
        return fMessageList;
    }

    /**
     * Writes the current configuration, as modified by the user in the GUI, to
     * the currently used configuration file.
     */
    void doSave() throws IOException {
        doSaveAs(fConfig.getFile());
    }

    /**
     * Writes the current configuration, as modified by the user in the GUI, to
     * the given destination file (must not be {@code null}).
     */
    void doSaveAs(final File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("'file' cannot be null"); //$NON-NLS-1$
        }

        fConfig.saveTo(file);
    }

    private void resetConfigurationString() {
        fOriginalConfigString = fConfig.getMessagesAsString();
        fOriginalConfigFile = fConfig.getFile();
        computeDefaultSettingsModifiedFlag();
    }

    /**
     * If reading the defaults file fails, the error is logged and fDefaultsModified keeps its
     * previous value.
     */
    private void computeDefaultSettingsModifiedFlag() {
        try {
            MLintPrefsUtils.ensureDefaultSettingsFileExists();
            fDefaultsModified = !MLintConfiguration.read(MLintPrefsUtils.DEFAULT_SETTINGS_FILE, true).isEmpty();
        }
        catch (final IOException e) {
            Log.logException(e);
        }
        catch (final MLintConfiguration.FormatException e) {
            Log.logException(e);
        }
    }

    List<MLint.Category> getCategoryList() {
        // Sorts a copy, so the source list's order is left alone.
        final ArrayList<MLint.Category> result = new ArrayList<MLint.Category>(fDefinitions.getCategories());
        Collections.sort(result, CATEGORY_COMPARATOR);
        return result;
    }

    /**
     * Returns a new comparator on each call. It orders rows by message text using the locale
     * collator.
     */
    static Comparator<MLintTableRow> getMessageComparator() {
        return new Comparator<MLintTableRow>() {

            public int compare(MLintTableRow o1, MLintTableRow o2) {
            return COLLATOR.compare(o1.getMessage(), o2.getMessage());
            }
        };
    }

    public static interface MessagesUpdatedListener {
        void messagesUpdated();
    }

    private final List<MessagesUpdatedListener> fMessageListeners = new Vector<MessagesUpdatedListener>();

    public void addMessagesUpdatedListeners(final MessagesUpdatedListener listener) {
        // Takes the same lock the loader uses for addAll. A listener added after loading is called
        // at once, and while the lock is held.
        fMessageList.getReadWriteLock().writeLock().lock();

        if (!fMessageList.isEmpty()) {
            listener.messagesUpdated();
        }

        fMessageList.getReadWriteLock().writeLock().unlock();

        fMessageListeners.add(listener);
    }

    public void removeMessageUpdatedListeners(final MessagesUpdatedListener listener) {
        fMessageListeners.remove(listener);
    }

    /**
     * Runs on whichever thread changed the list, such as the loader thread or the EDT, so
     * listeners may be called off the EDT.
     */
    private void fireMessagesUpdated() {
        for (final MessagesUpdatedListener listener : fMessageListeners) {
            listener.messagesUpdated();
        }
    }

    public static interface MLintMessageDefinitions {
        List<MLint.Category> getCategories();
        List<MLint.MessageDefinition> getMessageDefinitions();
    }
}
