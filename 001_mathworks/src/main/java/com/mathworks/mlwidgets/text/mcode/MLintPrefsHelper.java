/*
 * Backs the Code Analyzer preferences panel: it holds an editable MLint configuration, a Glazed
 * Lists event list with one row per message definition, and listeners told when rows are added or
 * removed. The constructor starts a background thread that builds the rows, takes the active
 * configuration, records a baseline of it, and starts a license check that may drop the MCC rows.
 * Rows read and write whatever configuration the helper holds, so setConfiguration or
 * restoreDefaults changes what every row reports. isModified compares the configuration with the
 * baseline, which commitFile and setConfiguration refresh.
 */
package com.mathworks.mlwidgets.text.mcode;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.util.Log;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLint.Category;
import com.mathworks.widgets.text.mcode.MLint.MessageDefinition;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MLintConfiguration.FormatException;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerUtils;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Refactored helper for the MLintPrefPanel.
 * This class intended to hold all the business logic of the MLintPrefPanel
 * sothe NB components can be force to behave mainly as field probes for the data
 * that is presented and set by this helper class.
 */
public final class MLintPrefsHelper {

    /**
     * Collator for the default locale, shared by the category and message comparators.
     */
    private static final Collator COLLATOR = Collator.getInstance();
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.text.mcode.resources.RES_mcode");

    /**
     * Orders categories by display name, not by tag.
     */
    private static final Comparator<Category> CATEGORY_COMPARATOR = new Comparator<Category>() {
	public int compare(Category category1, Category category2) {
	    return COLLATOR.compare(category1.getName(), category2.getName());
	}
    };

    /**
     * Configuration being edited; rows and the category methods read and write this object, and
     * setConfiguration and restoreDefaults replace it.
     */
    private MLintConfiguration fConfig;
    /**
     * Messages string and file captured by resetConfigurationString; isModified and commitFile
     * compare against them.
     */
    private String fOriginalConfigString;
    private File fOriginalConfigFile;
    /**
     * True when the default settings file on disk holds settings; set by
     * computeDefaultSettingsModifiedFlag and cleared by restoreDefaults.
     */
    private boolean fDefaultsModified;
    /**
     * Tag-to-name cache, null until getCategories first runs.
     */
    private Map<String, String> fCategoryTagToName;

    /**
     * Filled once by the loader thread and shrunk by removeDeploymentMessages; inserts and deletes
     * notify fMessageListeners.
     */
    private final EventList<MLintTableRow> fMessageList = new BasicEventList<MLintTableRow>();
    private final MLintMessageDefinitions fDefinitions;
    private final List<MessagesUpdatedListener> fMessageListeners = new Vector<MessagesUpdatedListener>();
    private BusyAffordance fBusyAffordance;

    public interface MessagesUpdatedListener {
         void messagesUpdated();
    }

    /**
     * Allows the definitions for MLint to be supplied for testing purposes.
     */
    public interface MLintMessageDefinitions {
         List<Category> getCategories();
         List<MessageDefinition> getMessageDefinitions();
    }

    /**
     * Real implementation of MLintMessageDefinitions.
     */
    private static class RealMLintMessageDefinitions implements MLintMessageDefinitions {
         public List<Category> getCategories() {
             return MLint.getCategories();
         }

         public List<MessageDefinition> getMessageDefinitions() {
             return MLint.getMessageDefinitions();
         }
    }

    private Boolean isEnabled(MessageDefinition definition) {
	return getConfiguration().isEnabled(definition.getTag(),
					    CodeAnalyzerUtils.defaultSelectionValue(definition));
    }

   /**
    * Gets the extended help for a message definition.
    *
    * @param definition the message definition.
    * @return the extended help for that message.
    */
    private static String getExtendedHelp(MessageDefinition definition) {
        String help = "";
        if (MatlabDocUtils.hasExtendedHelp(definition)) {
            help = MatlabDocUtils.getExtendedHelp(definition);
            assert (help != null) : "MLint Pref panel looking for extended help that is not there.";
        }
        return help;
    }

    /**
     * Tests if the current setting for this message has been changed from the default.
     *
     * @param definition the definition to check
     * @return true if the current settings of this message vary from the default
     */
    private boolean isChangedFromDefault(final MessageDefinition definition) {
        // A message counts as changed when its effective enabled state differs from its default
        // selection value.
        return (CodeAnalyzerUtils.defaultSelectionValue(definition) != isEnabled(definition));
    }

    /**
     * Gets the category for the message. 
     *
     * @param definition a MLint message defintion
     * @return the category of the message
     */
    String getCategoryName(MessageDefinition definition) {
        // Returns null when the tag is not a known category.
        return getCategories().get(definition.getCategoryTag());
    }

    /**
     * Gets the category for the row.
     *
     * @param row the MLint row
     * @return the category name for the row.
     */
    String getCategoryName(MLintTableRow row) {
        return getCategories().get(row.getCategoryTag());
    }

    /**
     * The row's category tag is looked up together with that category's default enablement.
     */
    boolean isCategoryEnabled(MLintTableRow row) {
        return fConfig.isCategoryEnabled(row.getCategoryTag(),
                                         MLintPrefsUtils.isEnabledByDefault(row.getCategoryTag()));
    }

    void setCategoryEnabled(MLintTableRow row, boolean selected) {
	fConfig.setCategoryEnabled(row.getCategoryTag(),
				   selected, MLintPrefsUtils.isEnabledByDefault(row.getCategoryTag()));
    }

    /**
     * Built once from fDefinitions and then reused; a repeated tag keeps the last name, a null tag
     * or name makes the Hashtable throw NullPointerException, and callers get a read-only view.
     */
    private Map<String, String> getCategories() {
	if (fCategoryTagToName == null) {
	    fCategoryTagToName = new Hashtable<String, String>(fDefinitions.getCategories().size());
	    for (Category category : fDefinitions.getCategories()) {
		fCategoryTagToName.put(category.getTag(), category.getName());
	    }
	}
	return Collections.unmodifiableMap(fCategoryTagToName);
    }

    /**
     * Queries the license only when MATLAB is available; the check runs on the MATLAB thread and
     * its answer is handled on the event dispatch thread, where a missing Compiler license removes
     * the deployment rows.
     */
    private void checkForCompilerLicense() {
	if (Matlab.isMatlabAvailable()) {
	    MatlabWorker worker = new MatlabWorker() {
		public Object runOnMatlabThread() throws Exception {
		    Boolean result = Matlab.isMatlabAvailable() && MLLicenseChecker.hasLicense("Compiler");
		    return (result != null && result);
		}
		public void runOnAWTEventDispatchThread(Object result) {
		    if (!((Boolean)result)) {
			removeDeploymentMessages();
		    }
		}
	    };
	    worker.start();
	}
    }

    public MLintPrefsHelper() {
	this(new RealMLintMessageDefinitions());
    }

    public MLintPrefsHelper(MLintMessageDefinitions definitions) {
	// Null is rejected before any listener or thread is set up.
	if (definitions == null) {
	    throw new IllegalArgumentException("'definitions' cannot be null");
	}
	fDefinitions = definitions;

	// Registered before the loader starts, so the loader's addAll is seen.
	fMessageList.addListEventListener(new ListEventListener<MLintTableRow>() {
                public void listChanged(final ListEvent<MLintTableRow> listEvent) {
                    // Only the first change block of the event is examined: inserts and deletes
                    // fire the listeners, updates do not.
                    if (listEvent.hasNext() && listEvent.next() && (listEvent.getType() != ListEvent.UPDATE)) {
                        fireMessagesUpdated();
                    }
                }
            });

	// Builds all rows off the event thread and adds them with a single addAll; each row looks up
	// its extended help as it is created.
	final Runnable tableRowLoader = new Runnable() {
		public void run() {
		    //Populate the table with the message definition rows
		    final Vector<MLintTableRow> tableRows = new Vector<MLintTableRow>();
		    double okRows = 0;
		    final int numDefinitions = fDefinitions.getMessageDefinitions().size();
		    for (final MessageDefinition messageDefinition : fDefinitions.getMessageDefinitions()) {
			if (fBusyAffordance != null) {
			    // Progress is rows built so far over the total, as a rounded percent: with 40
			    // definitions the first row shows 3 (2.5 rounds up) and the twentieth shows 50.
			    fBusyAffordance.setBusyText(MessageFormat.format(BUNDLE.getString("mlint.loadingMessages"),
									     Long.valueOf(Math.round((++okRows/(double) numDefinitions) * 100))));
			}
			tableRows.add(new RealMLintDefinitionRow(messageDefinition));
		    }
		    // The write lock keeps addAll from interleaving with addMessagesUpdatedListeners,
		    // which checks emptiness under the same lock.
		    fMessageList.getReadWriteLock().writeLock().lock();
		    fMessageList.addAll(tableRows);
		    fMessageList.getReadWriteLock().writeLock().unlock();
		}
	    };
	// Rows arrive asynchronously; until then the list is empty and callers depend on the
	// messages-updated notification.
	new Thread(tableRowLoader, "MLintLoaderThread").start();

	// The helper edits the object returned by copy() of the active configuration; within this
	// class only commitFile makes a file active.
	fConfig = MLintPrefsUtils.getActiveConfiguration().copy();
	// Sets the baseline for isModified and recomputes fDefaultsModified.
	resetConfigurationString();
	checkForCompilerLicense();
    }

    public void restoreDefaults() {
	// Only the in-memory configuration and flag change here; nothing is written until a commit.
	fConfig = MLintConfiguration.createEmpty(MLintPrefsUtils.DEFAULT_SETTINGS_FILE);
	fDefaultsModified = false;
    }

    public boolean areDefaultsChanged() {
	// && binds tighter than ||: true if the default file on disk held settings, or if the
	// configuration targets the default file and holds settings now.
	return fDefaultsModified || MLintPrefsUtils.DEFAULT_SETTINGS_FILE.equals(fConfig.getFile()) && !fConfig.isEmpty();
    }

    public void commitDefault() throws IOException {
	commitFile(MLintPrefsUtils.DEFAULT_SETTINGS_FILE);
    }

    public void commitFile(final File file) throws IOException {
	assert (file != null);
	// The file is written when the messages differ from the last committed state or when it is
	// not the file that state was taken of; it is always made the active configuration.
	if (isModified() || !file.equals(fOriginalConfigFile)) {
	    doSaveAs(file);
	}
	MLintPrefsUtils.useConfiguration(file);
	// Refreshes the baseline, so isModified is false right after a commit.
	resetConfigurationString();
    }

    public boolean isModified() {
	// Only message settings are compared; a change of file alone does not count.
	return !fConfig.getMessagesAsString().equals(fOriginalConfigString);
    }

    public MLintConfiguration getConfiguration() {
	return fConfig;
    }

    public void setConfiguration(MLintConfiguration config) {
	if (config == null) {
	    throw new IllegalArgumentException("'config' cannot be null");
	}
	// Replacing the configuration also refreshes the baseline, so the new one starts unmodified.
	fConfig = config;
	resetConfigurationString();
    }

    public EventList<MLintTableRow> getMessageDefinitions() {
	return fMessageList;
    }

    /**
     * Row for one message definition; the definition is fixed, while the enabled state is read
     * from the helper's current configuration at each call.
     */
    private class RealMLintDefinitionRow implements MLintTableRow {

	private final MessageDefinition iDefinition;
	private final String iHelp;

	private RealMLintDefinitionRow(final MessageDefinition messageDefinition) {
	    this.iDefinition = messageDefinition;
	    // Help text is fetched once, at construction, on the loader thread.
	    this.iHelp = (MatlabDocUtils.hasExtendedHelp(iDefinition)) ? MLintPrefsHelper.getExtendedHelp(iDefinition) : null;
	}

	public String getCategoryTag() {
	    return iDefinition.getCategoryTag();
	}

	public Boolean isEnabled() {
	    return MLintPrefsHelper.this.fConfig.isEnabled(iDefinition.getTag(), CodeAnalyzerUtils.defaultSelectionValue(iDefinition));
	}

	public Integer getSeverity() {
	    return iDefinition.getSeverity();
	}

	public String getMessage() {
	    return iDefinition.getMessage();
	}

	public Boolean hasExtendedHelp() {
	    return (iHelp != null); // help maybe the empty String, but still not null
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

	public void setEnabled(final boolean selected) {
	    if (selected) {
		// Enabling passes the definition's severity as well as its default selection; both
		// branches act on whichever configuration the helper holds now.
		getConfiguration().enableMessage(getTag(), getSeverity(),
						 CodeAnalyzerUtils.defaultSelectionValue(iDefinition));
	    } else {
		getConfiguration().disableMessage(getTag(), CodeAnalyzerUtils.defaultSelectionValue(iDefinition));
	    }
	}

	public String getURL() {
	    // MatlabDocUtils throws IllegalStateException when no help is mapped, so hasExtendedHelp
	    // is meant to be checked first.
	    return MatlabDocUtils.getDocURL(iDefinition);
	}

	public boolean isCategory() {
	    return false;
	}
    }

    private void removeDeploymentMessages() {
	// Collects the rows with category tag MCC and removes them in one call after the loop; the
	// deletion notifies fMessageListeners.
	final Collection<MLintTableRow> deploymentMessages = new Vector<MLintTableRow>();
	for (final MLintTableRow row : fMessageList) {
	    if (row.getCategoryTag().equals("MCC")) {
		deploymentMessages.add(row);
	    }
	}
	fMessageList.removeAll(deploymentMessages);
    }

    void doSave() throws IOException {
	doSaveAs(fConfig.getFile());
    }

    void doSaveAs(final File file) throws IOException {
	if (file == null) {
	    throw new IllegalArgumentException("'file' cannot be null");
	}
	fConfig.saveTo(file);
    }

    private void resetConfigurationString() {
	// Called by the constructor, commitFile and setConfiguration.
	fOriginalConfigString = fConfig.getMessagesAsString();
	fOriginalConfigFile = fConfig.getFile();
	computeDefaultSettingsModifiedFlag();
    }

    private void computeDefaultSettingsModifiedFlag() {
	// Creates the default file if needed and reads it; on a read or format failure the exception
	// is logged and the flag keeps its previous value.
	try {
	    MLintPrefsUtils.ensureDefaultSettingsFileExists();
	    fDefaultsModified = !MLintConfiguration.read(MLintPrefsUtils.DEFAULT_SETTINGS_FILE, true).isEmpty();
	} catch (IOException e) {
	    Log.logException(e);
	} catch (FormatException e) {
	    Log.logException(e);
	}
    }

    List<Category> getCategoryList() {
	// Sorts a copy, so the definitions' own list keeps its order.
	final List<Category> categories = new ArrayList<Category>(fDefinitions.getCategories());
	Collections.sort(categories, CATEGORY_COMPARATOR);
	return categories;
    }

    static Comparator<MLintTableRow> getMessageComparator() {
	return new Comparator<MLintTableRow>() {
		public int compare(final MLintTableRow rowDefinition1, final MLintTableRow rowDefinition2) {
		    return COLLATOR.compare(rowDefinition1.getMessage(), rowDefinition2.getMessage());
		}
	    };
    }

    public void addMessagesUpdatedListeners(MessagesUpdatedListener listener) {
	//To rectify race condition whereby model isn't set up before the MessagesUpdatedListener
	//is created.
	fMessageList.getReadWriteLock().writeLock().lock();
	if (!fMessageList.isEmpty()) {
	    listener.messagesUpdated();
	}
	fMessageList.getReadWriteLock().writeLock().unlock();

	fMessageListeners.add(listener);
    }

    public void removeMessageUpdatedListeners(MessagesUpdatedListener listener) {
	fMessageListeners.remove(listener);
    }

    /**
     * Called to tell every MessageUpdateListener that the internal model has been loaded.
     */
    private void fireMessagesUpdated() {
	// Runs on the thread that changed the list, which for the initial load is MLintLoaderThread,
	// not the event dispatch thread.
	for (MessagesUpdatedListener listener : fMessageListeners) {
	    listener.messagesUpdated();
	}
    }

    void setBusyAffordance(BusyAffordance busyAffordance) {
	// Read once per row by the loader, so setting it during loading shows progress for the
	// remaining rows.
	fBusyAffordance = busyAffordance;
    }

    static ResourceBundle getBundle() {
	return BUNDLE;
    }
}
