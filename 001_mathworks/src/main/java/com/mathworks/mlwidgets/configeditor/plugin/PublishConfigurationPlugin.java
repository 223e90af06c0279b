/*
 * Keeps one shared list of named base publish option sets and runs stored publish configurations
 * through MATLAB's mdbpublish routine. doConfigurationAction packs a configuration's options into
 * a fixed-order argument array, shows a wait cursor and status text, and registers a debug
 * observer before the call. A completion observer then clears the cursor and status text, opens
 * the result when the status is non-negative, and unregisters the debug observer. The inner
 * persistence class writes the base option sets first, then each configuration as MATLAB
 * assignments to a publish_options struct followed by a publish call. Reading goes back through
 * the file in the same order, so the base sets are already in the list when a configuration names
 * one. The first load and every completed read both end by making sure the factory and default
 * base sets exist.
 */
package com.mathworks.mlwidgets.configeditor.plugin;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.Property;
import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.mlwidgets.configeditor.ConfigurationJideUtils;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.BasePublishOptions;
import com.mathworks.mlwidgets.configeditor.data.DerivedPublishOptions;
import com.mathworks.mlwidgets.configeditor.data.PublishConfiguration;
import com.mathworks.mlwidgets.configeditor.data.PublishOptions;
import com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.Annotation;
import com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.Comment;
import com.mathworks.mlwidgets.configeditor.ui.ComponentDetailsEditor;
import com.mathworks.mlwidgets.configeditor.ui.PublishConfigurationDetailsEditor;
import com.mathworks.mlwidgets.configeditor.ui.UiSupport;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.services.Prefs;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.util.Log;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import org.apache.commons.io.IOUtils;

import static com.mathworks.mlwidgets.configeditor.ConfigurationUtils.lookup;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.convertPropertyToMatlabString;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.readConfigurationHeader;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.readOverFileHeader;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.readPublishSettings;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.readUntilStartOfConfiguration;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.writeCommentAndAnnotationAndNewline;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.writeOutMatlabExpressionAsVariableAndNewLine;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.writeOutRunConfigurationHeader;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.writePlainCommentAndNewLine;

public class PublishConfigurationPlugin extends ConfigurationPlugin<PublishConfiguration> {

    /**
     * Shared by the plugin and its non-static persistence class: reading fills it, persisting
     * writes every entry out, and getBasePublishOptions searches it by name. Configurations hold
     * references to entries found here, so an entry replaced in this list is not seen by
     * configurations that were already built.
     */
    private EventList<BasePublishOptions> fBasePublishOptions;

    public PublishConfigurationPlugin() {
        super(PublishConfiguration.TYPE,
                ConfigurationUtils.lookup("publishConfiguration.name"), // NON-NLS
                30);
        fBasePublishOptions = new BasicEventList<BasePublishOptions>();
    }

    @Override
    protected boolean needsToPersist() {
        return !MlxFileUtils.isPlainCodeInLiveEditorSupported();
    }

    @Override
    public LoadBundle<PublishConfiguration> pluginsFirstLoad() {
        // Nothing is read on a first load, so the list and map start empty. The factory and
        // default base sets are still created so that getDefaultPublishOptions has something to
        // return.
        ensureThatFactoryAndDefaultBasePublishOptionsExist();
        return new LoadBundle<PublishConfiguration>(new BasicEventList<PublishConfiguration>(), new HashMap<File, PublishConfiguration>());
    }

    private void ensureThatFactoryAndDefaultBasePublishOptionsExist() {
        // Both lookups pass false, so a missing entry gives null instead of falling back to the
        // default set. With true, a missing factory set would resolve to the default set and never
        // be created. Both lookups run before either add.
        BasePublishOptions factoryPublishOptions = getBasePublishOptions(lookup("publish.options.factory"), false); // NON-NLS
        BasePublishOptions defaultPublishOptions = getBasePublishOptions(lookup("publish.options.default"), false); // NON-NLS
        if (factoryPublishOptions == null) {
            fBasePublishOptions.add(new BasePublishOptions(lookup("publish.options.factory"))); // NON-NLS
        }
        if (defaultPublishOptions == null) {
            fBasePublishOptions.add(new BasePublishOptions(lookup("publish.options.default"))); // NON-NLS
        }
    }

    /**
     * Add basePublishOptions to event list if the list does not contain it
     *
     * @param basePublishOptions
     */
    public void addBasePublishOptions(BasePublishOptions basePublishOptions) {
        // The check relies on BasePublishOptions.equals, so adding an equal set a second time does
        // nothing.
        if (!fBasePublishOptions.contains(basePublishOptions)) {
            fBasePublishOptions.add(basePublishOptions);
        }
    }

    /**
     * Get base publish options object that should be used by default
     *
     * @return
     */
    public BasePublishOptions getDefaultPublishOptions() {
        // If no default set is in the list, this returns null, because the fallback lookup inside
        // getBasePublishOptions is made with false.
        return getBasePublishOptions(lookup("publish.options.default"), true); // NON-NLS
    }

    /**
     * Get event list containing the different base publish options
     *
     * @return
     */
    public EventList<BasePublishOptions> getBasePublishOptions() {
        return fBasePublishOptions;
    }

    /**
     * Get base publish options object associated with the specified name
     *
     * @param name
     * @param useDefaultIfDoesNotExist
     * @return
     */
    public BasePublishOptions getBasePublishOptions(final String name, boolean useDefaultIfDoesNotExist) {
        BasePublishOptions basePublishOptions = null;
        // Linear scan in list order, and the first entry with an equal name wins. A null name
        // never matches because equals(null) is false, so a null name goes straight to the
        // fallback when one is asked for.
        for (BasePublishOptions bpo : fBasePublishOptions) {
            if (bpo.getName().equals(name)) {
                basePublishOptions = bpo;
                break;
            }
        }

        // The fallback call passes false, so it ends after one more scan instead of recursing.
        // Example: the name "custom" is not found, true was passed, so the result is the default
        // set; if the default set is also missing, the result is null.
        if (basePublishOptions == null && useDefaultIfDoesNotExist) {
            basePublishOptions = getBasePublishOptions(lookup("publish.options.default"), false); // NON-NLS
        }

        return basePublishOptions;
    }

    @Override
    public void doConfigurationAction(PublishConfiguration config, Component context, MatlabExecutionErrorHandler handler) {
        final MatlabMCR matlabMCR = new MatlabMCR();

        PublishOptions publishOptions = config.getPublishOptions();
        // Positional arguments for mdbpublish, 15 in all, and their order must stay as it is. The
        // file name is null when the configuration has no associated file. The output format,
        // stylesheet, output location and image format go through convertPropertyToString; the
        // other values are passed as the getters return them.
        final Object[] params = new Object[]{
                config.getAssociatedFile() == null ?
                        null :
                        config.getAssociatedFile().getAbsolutePath(),        // file name
                convertPropertyToString(publishOptions.getProperty("outputFileFormat")),              // output format
                publishOptions.getEvaluateCode(),                            // evaluate code
                publishOptions.getUseNewFigure(),                            // use new figure
                publishOptions.getShowCode(),                                // show code
                convertPropertyToString(publishOptions.getProperty("styleSheet")),                    // stylesheet
                convertPropertyToString(publishOptions.getProperty("outputLocation")),                // output location
                convertPropertyToString(publishOptions.getProperty("imageFormat")),                   // image format
                (publishOptions.getFigureCaptureMethod().getFunctionName()),                          // figure capture method
                publishOptions.getMaxHeight(),                               // max height of an image
                publishOptions.getMaxWidth(),                                // max width of an image
                publishOptions.getCreateThumbnail(),                         // create a thumbnail
                publishOptions.getMaxNumberOfOutputLines(),                  // max number of output lines
                config.getMatlabExpression(),                                // matlab expression to be invoked before publishing
                publishOptions.getCatchError()                               // catch and report error
        };

        // The frame found from the clicked component is the window whose cursor is set here and
        // later cleared by both observers.
        MJFrame mJFrame = MJFrame.getFrame(context);

        // set wait cursor; it is reset in the completion observer
        GlobalCursor.set(mJFrame, Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Set status text "Publishing to.."
        MatlabDesktopServices.getDesktop().setStatusText(lookup("publish.status")); // NON-NLS

        // Registered before the call so that a breakpoint hit while publishing clears the wait
        // cursor. The completion observer removes this same instance, so each publish adds one
        // listener and removes it again.
        MatlabDebugObserver debugListener = createMatlabDebugObserver(mJFrame);
        MatlabDebugServices.addDefaultObserverListener(debugListener);

        // The result comes back through the completion observer and not as a return value, so the
        // cursor and status text stay set until that callback runs.
        matlabMCR.fevalConsoleOutput("mdbpublish", params, 0, createCompletionObserver(mJFrame, debugListener)); // NON-NLS
    }

    private static CompletionObserver createCompletionObserver(final Window parentWindow, final MatlabDebugObserver debugObserver) {
        return new CompletionObserver() {
            @Override
            public void completed(int i, Object o) {
                // Cleared whatever the outcome, so a failed publish does not leave the wait cursor
                // showing.
                GlobalCursor.clear(parentWindow);
                // empty the status text since publish is complete
                MatlabDesktopServices.getDesktop().setStatusText(null);

                // open the published file
                if (i >= 0) {
                    // A non-negative status is taken as success, and the result object is used as
                    // the path of the output to open. A negative status skips opening, but the
                    // cleanup around it still runs.
                    String[] openParams = new String[]{(String) o};
                    new MatlabMCR().fevalConsoleOutput("open", openParams, 0, (CompletionObserver) null); // NON-NLS
                }
                // Removing the listener here stops each finished publish from leaving one more
                // debug observer attached.
                MatlabDebugServices.removeDefaultObserverListener(debugObserver);
            }
        };
    }

    private static MatlabDebugObserver createMatlabDebugObserver(final Window parentWindow) {
        return new MatlabDebugAdapter() {
            // Only the debugger-stop event is handled. Clearing the cursor lets the user work
            // while stopped; the status text is left as it is until completion.
            public void doDBStop(String s, int currentLine) {
                // clear global cursor; execution stopped in the debugger
                GlobalCursor.clear(parentWindow);
            }
        };
    }

    @Override
    public PublishConfigurationUiSupport createUISupport() {
        return new PublishConfigurationUiSupport();
    }

    @Override
    public ConfigurationPlugin.PersistenceSupport<PublishConfiguration> createPersistenceSupport() {
        return new PublishingPersistenceSupport();
    }

    /**
     * Consistently convert properties to strings
     *
     * @param property
     * @return
     */
    private static String convertPropertyToString(Property property) {
        // A property with no converter context uses the default context. readInPublishOptions
        // makes the same choice when it parses stored values.
        ConverterContext converterContext = property.getConverterContext() == null ? ConverterContext.DEFAULT_CONTEXT :
                property.getConverterContext();
        return ObjectConverterManager.toString(property.getValue(), property.getType(), converterContext);
    }

    /**
     * Publish Configurations UI Support
     */
    public static class PublishConfigurationUiSupport implements UiSupport<PublishConfiguration> {
        @Override
        public String getDisplayName(final PublishConfiguration configuration) {
            return configuration.getName();
        }

        @Override
        public Icon getIcon(final PublishConfiguration configuration) {
            // Every publish configuration gets the same icon, whatever its contents.
            return FileTypeIcon.PUBLISH_CONFIGURATION.getIcon();
        }

        @Override
        public Font getFont(final Font font, final PublishConfiguration configuration) {
            // The font passed in is returned unchanged, so publish configurations are never
            // restyled.
            return font;
        }

        @Override
        public String getActionString() {
            return lookup("edit.configurations.dynamicMenuitem.publish"); // NON-NLS
        }

        @Override
        public String getActionName() {
            return lookup("publish.button"); // NON-NLS
        }

        @Override
        public String getIncorrectExtensionErrorMessage() {
            return lookup("publish.language.error"); // NON-NLS
        }

        @Override
        public String getInvalidNameErrorMessage() {
            return lookup("publish.language.name.error"); // NON-NLS
        }

        @Override
        public String getTooltip(final PublishConfiguration configuration) {
            // The tooltip is an HTML fragment: a bold localized title, with the configuration's
            // MATLAB expression below it in a preformatted block.
            return "<html>" + // NON-NLS
                    "<div style=\"margin: 2px;\"><b>" + lookup("matlabExpression.tooltip.title") + "</b><br>" + // NON-NLS
                    "<div style=\"margin: 3px;\"><pre style=\"margin: 0px;\">" + configuration.getMatlabExpression() + "</pre></div>" + // NON-NLS
                    "</div></html>"; // NON-NLS
        }

        @Override
        public ComponentDetailsEditor<PublishConfiguration> createEditorComponent() {
            return new PublishConfigurationDetailsEditor();
        }

        @Override
        public String getHelpKey() {
            return "desktop_publish_config"; // NON-NLS
        }
    }

    /**
     * Handles persistence for PublishConfigurations.
     */
    private class PublishingPersistenceSupport extends PersistenceSupport<PublishConfiguration> {

        /**
         * Name of the MATLAB function written into each configuration's final call.
         */
        private static final String PUBLISH_FUNCTION_NAME = "publish"; // NON-NLS
        /**
         * MATLAB struct variable that every written property is assigned into. readPublishSettings
         * gets the same prefix, so reading matches what writing produced.
         */
        private static final String PUBLISH_OPTIONS = "publish_options";

        /**
         * Create the Publishing Persistence Support
         */
        private PublishingPersistenceSupport() {
            // The file sits in the preferences directory. Converters are set up when this support
            // object is built, before any read or write uses them.
            super(new File(Prefs.getPropertyDirectory(), "publish_configurations.m")); // NON-NLS
            ConfigurationJideUtils.initConverters();
        }


        @Override
        protected LoadBundle<PublishConfiguration> retrieve(final InputStreamReader isr) throws Exception {
            // Default converters must be registered before ObjectConverterManager.fromString turns
            // stored strings back into property values.
            ObjectConverterManager.initDefaultConverter();

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(isr);
                // Skip over our file header.
                readOverFileHeader(reader);

                return readConfigurations(reader);
            } finally {
                // The reader is closed even when reading throws.
                IOUtils.closeQuietly(reader);
            }
        }

        /**
         * Read in the plugin's configurations
         *
         * @param reader
         * @return LoadBundle containing data from the reader.
         * @throws IOException
         */
        private LoadBundle<PublishConfiguration> readConfigurations(final BufferedReader reader) throws IOException {
            EventList<PublishConfiguration> publishConfigurations = new BasicEventList<PublishConfiguration>();
            Map<File, PublishConfiguration> mostRecentlyActionedMap = new HashMap<File, PublishConfiguration>();

            // Each pass reads one block header and then its body. A failure is logged and reading
            // skips to the next block start, so one bad block does not lose the blocks after it.
            while (reader.ready()) {
                try {
                    final Map<Annotation, String> annotations = readConfigurationHeader(reader);
                    // A header holding only a NAME annotation is taken as a base option set.
                    // Configuration headers carry more annotations, so a header with NAME and
                    // ASSOCIATED_FILE is read as a configuration.
                    if (isPublishSettingsBlock(annotations)) {
                        final String optionsName = annotations.get(Annotation.NAME);
                        final BasePublishOptions basePublishOptions = new BasePublishOptions(optionsName);
                        // The code-to-evaluate value returned for a base set is ignored; only
                        // configurations use it.
                        readInPublishOptions(basePublishOptions, reader);
                        // Added straight to the list without the duplicate check done in
                        // addBasePublishOptions.
                        fBasePublishOptions.add(basePublishOptions);
                    } else {
                        readInPublishConfiguration(annotations, publishConfigurations, mostRecentlyActionedMap, reader);
                    }

                } catch (Exception e) {
                    Log.logException(e);
                    readUntilStartOfConfiguration(reader);
                }
            }

            // Run after all blocks are read, so a file that lacks the factory or default set still
            // leaves both available.
            ensureThatFactoryAndDefaultBasePublishOptionsExist();

            return new LoadBundle<PublishConfiguration>(publishConfigurations, mostRecentlyActionedMap);
        }

        @Override
        protected void persist(final EventList<PublishConfiguration> list,
                               final Map<File, PublishConfiguration> fileMapping,
                               final OutputStreamWriter outputWriter) throws Exception {
            BufferedWriter bufWriter = null;

            try {
                bufWriter = new BufferedWriter(outputWriter);

                // File Header
                writePlainCommentAndNewLine(bufWriter, lookup("publishConfigurations.storage.file.header")); // NON-NLS
                // Writes the file's version annotation, set to 1 for this format.
                writePlainCommentAndNewLine(bufWriter, Annotation.VERSION + " 1"); // NON-NLS
                writePlainCommentAndNewLine(bufWriter, lookup("storage.file.disclaimer.1")); // NON-NLS
                writePlainCommentAndNewLine(bufWriter, lookup("storage.file.disclaimer.2")); // NON-NLS
                writePlainCommentAndNewLine(bufWriter, lookup("storage.file.disclaimer.3")); // NON-NLS
                // A blank line separates the file header from the first block.
                bufWriter.newLine();

                //Write out the base publish options
                writeOutBasePublishOptions(bufWriter);

                //Write out the configurations
                writeOutPublishConfigurations(bufWriter, list, fileMapping);
            } finally {
                // Closed quietly even when writing throws.
                IOUtils.closeQuietly(bufWriter);
            }
        }

        /**
         * Write out all the base publish options, each under its name
         *
         * @param writer
         * @throws IOException
         */
        private void writeOutBasePublishOptions(BufferedWriter writer) throws IOException {
            for (final BasePublishOptions basePublishOptions : fBasePublishOptions) {
                final String name = basePublishOptions.getName();

                // A cell comment carrying only the NAME annotation, which is the one-key header
                // isPublishSettingsBlock looks for when reading.
                writeCommentAndAnnotationAndNewline(writer, Comment.CELL, Annotation.NAME, name);
                writer.newLine();

                // One assignment line for each bean property of the base set.
                for (Property basePublishOption : basePublishOptions.getBeanProperties()) {
                    writeOutPropertyAndNewLine(basePublishOption, writer);
                }
                writer.newLine();
            }
        }

        /**
         * Writes out all the publish configurations into the M file.
         *
         * @param buffWriter
         * @param publishConfigurations
         * @param fileMapping
         * @throws IOException
         */
        private void writeOutPublishConfigurations(final BufferedWriter buffWriter,
                                                   final EventList<PublishConfiguration>
                                                           publishConfigurations,
                                                   final Map<File, PublishConfiguration> fileMapping) throws IOException {
            // Each configuration becomes one block: header, based-on annotation, blank line, one
            // assignment per property, the codeToEvaluate assignment, blank line, the publish
            // call, and a blank line.
            for (final PublishConfiguration publishConfiguration : publishConfigurations) {
                final File associatedFile = publishConfiguration.getAssociatedFile();

                // Write out configuration header containing the name, associated file, and unique ID
                writeOutRunConfigurationHeader(buffWriter, publishConfiguration,
                        publishConfiguration.equals(fileMapping.get(publishConfiguration.getAssociatedFile())));
                // The base set's name is stored so that readInPublishConfiguration can rebuild the
                // derived options on top of the same base set.
                writeCommentAndAnnotationAndNewline(buffWriter, Comment.PLAIN,
                        Annotation.PUBLISH_OPTIONS_BASED_ON,
                        publishConfiguration.getPublishOptions().getBasePublishOptions().getName());
                buffWriter.newLine();

                // Write out the publish options
                for (Property property : publishConfiguration.getPublishOptions().getBeanProperties()) {
                    writeOutPropertyAndNewLine(property, buffWriter);
                }
                // The MATLAB expression is stored as a codeToEvaluate field. readInPublishOptions
                // pulls it out again instead of treating it as a property.
                writeOutMatlabExpressionAsVariableAndNewLine(buffWriter, PUBLISH_OPTIONS + ".codeToEvaluate",
                        publishConfiguration.getMatlabExpression());
                buffWriter.newLine();

                // Write out the publish call
                writeOutPublishFunctionCallAndNewLine(associatedFile, buffWriter);
                buffWriter.newLine();
            }
        }

        /**
         * Write out the property followed by a new line
         *
         * @param property
         * @param writer
         * @throws IOException
         */
        private void writeOutPropertyAndNewLine(Property property, BufferedWriter writer) throws IOException {
            // turn property into a string in MATLAB syntax
            String matlabStringValue = convertPropertyToMatlabString(property);
            // write property to file
            writer.write(PUBLISH_OPTIONS + "." + property.getName() + "=" + matlabStringValue + ";"); // NON-NLS
            // Each property becomes one MATLAB assignment. For example, a property named showCode
            // is written as publish_options.showCode=<value>; where the value text comes from
            // convertPropertyToMatlabString.
            writer.newLine();
        }

        /**
         * Write out the publish function call as {@code publish('absolutePathToFile.m', publish_options);}
         *
         * @param associatedFile
         * @param writer
         * @throws IOException
         */
        private void writeOutPublishFunctionCallAndNewLine(File associatedFile, BufferedWriter writer) throws IOException {
            // The absolute path goes inside single quotes. Example: /work/demo.m gives
            // publish('/work/demo.m',publish_options);
            String publishCommand = PUBLISH_FUNCTION_NAME + "('" + associatedFile.getAbsolutePath() + "'" + "," + // NON-NLS
                    PUBLISH_OPTIONS + ");"; // NON-NLS
            writer.write(publishCommand); // NON-NLS
            writer.newLine();
        }

        /**
         * Read in the publish options from the configuration file.
         *
         * @param options Publish Options that will be populated
         * @param reader
         * @return The code to evaluate.
         * @throws IOException
         */
        private String readInPublishOptions(final PublishOptions options,
                                            final BufferedReader reader) throws IOException {
            // Stays null when the block has no codeToEvaluate entry.
            String codeToEvaluate = null;
            // get properties for publishing from disk
            final Map<String, String> publishProperties = readPublishSettings(PUBLISH_OPTIONS, reader); // NON-NLS
            // iterate over properties
            for (String propertyName : publishProperties.keySet()) {
                // get value as string
                String value = publishProperties.get(propertyName);
                // set value
                if (propertyName.equals("codeToEvaluate")) {
                    // Diverted instead of set on the options object, and returned so the caller
                    // can use it as the configuration's expression.
                    codeToEvaluate = value;
                } else {
                    // A null value leaves the property with whatever value it already had.
                    if (value != null) {
                        // get property
                        Property property = options.getProperty(propertyName);
                        // find the converter context for the property
                        ConverterContext converterContext =
                                property.getConverterContext() == null ? ConverterContext.DEFAULT_CONTEXT :
                                        property.getConverterContext();
                        // get the object
                        Object objectValue = ObjectConverterManager.fromString(value, property.getType(), converterContext);
                        // set the property
                        property.setValue(objectValue);
                    }
                }
            }
            return codeToEvaluate;
        }

        /**
         * Read in a PublishConfiguration from the configuration file
         *
         * @param annotations                    Configuration's annotations
         * @param publishConfigurations          Event list to add the configuration to
         * @param configurationsByFile           The most recently actioned configurations by file
         * @param reader
         * @throws IOException
         */
        private void readInPublishConfiguration(final Map<Annotation, String> annotations,
                                                final EventList<PublishConfiguration> publishConfigurations,
                                                final Map<File, PublishConfiguration> configurationsByFile,
                                                final BufferedReader reader) throws IOException {
            // get values from annotations
            final String name = annotations.get(Annotation.NAME);
            final String associatedFilePath = annotations.get(Annotation.ASSOCIATED_FILE);
            final File associatedFile = new File(associatedFilePath);
            final Boolean isMostRecentlyActioned = Boolean.valueOf(annotations.
                    get(Annotation.MOST_RECENTLY_ACTIONED_ANNOTATION));
            final String uniqueID = annotations.get(Annotation.UNIQUE_ID);
            // May be absent; getBasePublishOptions is then called with null and falls back to the
            // default set.
            final String basePublishOptionsName = annotations.get(Annotation.PUBLISH_OPTIONS_BASED_ON);
            // The IOException is caught by readConfigurations, which logs it and skips to the next
            // block, so this configuration is dropped.
            if (name == null || associatedFilePath == null || isMostRecentlyActioned == null || uniqueID == null) {
                throw new IOException("Annotations were missing from the configuration's header.");
            }

            // read in the publish options
            final DerivedPublishOptions publishOptions = new DerivedPublishOptions(getBasePublishOptions(basePublishOptionsName, true));
            String code = readInPublishOptions(publishOptions, reader);

            PublishConfiguration publishConfiguration = new PublishConfiguration(name, associatedFile, code, publishOptions);
            publishConfigurations.add(publishConfiguration);
            // Only flagged configurations go into the map. If two flagged configurations share a
            // file, the one read later replaces the earlier one.
            if (isMostRecentlyActioned) {
                configurationsByFile.put(associatedFile, publishConfiguration);
            }
            // Skips the rest of the block, such as the publish call line, so the next pass starts
            // at a header.
            readUntilStartOfConfiguration(reader);
        }

        private boolean isPublishSettingsBlock(Map<Annotation, String> annotationMap) {
            // True only when NAME is the single key, matching the header that
            // writeOutBasePublishOptions writes.
            return (annotationMap.get(Annotation.NAME) != null &&
                    annotationMap.keySet().size() == 1);
        }
    }
}
