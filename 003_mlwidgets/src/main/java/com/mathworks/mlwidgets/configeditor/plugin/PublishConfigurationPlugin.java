/*
 * Runs, lists, saves and loads publish configurations, and keeps one shared list of named base
 * publish option sets that configurations derive from. Running a configuration gathers its options
 * into a fixed-order argument array, sets a wait cursor and status text, and calls "mdbpublish"
 * asynchronously. A debug observer clears the cursor if execution stops at a breakpoint. The
 * completion observer clears the cursor and status, opens the result on success, and unregisters
 * the debug observer. The inner persistence support writes the base option sets and then the
 * configurations to one .m file. Loading reads that file back block by block, adds base option
 * sets to the shared list, and builds configurations on top of them by name.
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

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import org.apache.commons.io.IOUtils;

/**
 * The plugin for PublishConfigurations.
 */
public class PublishConfigurationPlugin extends ConfigurationPlugin<PublishConfiguration> {

    /**
     * Shared by the plugin and its inner persistence support, which appends loaded base options
     * here and writes them out in list order; the factory and default entries are added when
     * absent.
     */
    private EventList<BasePublishOptions> fBasePublishOptions = new BasicEventList<BasePublishOptions>();

    public PublishConfigurationPlugin() {
        // Passes the publish configuration type and a localized display name to the base plugin.
        super(PublishConfiguration.TYPE, ConfigurationUtils.lookup("publishConfiguration.name"), 30);
    }

    /**
     * Returns an empty configuration list and an empty most-recently-actioned map, but first makes
     * sure the factory and default base options exist in the shared list.
     */
    public LoadBundle<PublishConfiguration> pluginsFirstLoad() {
        ensureThatFactoryAndDefaultBasePublishOptionsExist();

        return new LoadBundle<PublishConfiguration>(new BasicEventList<PublishConfiguration>(),
                new HashMap<File, PublishConfiguration>());
    }

    /**
     * Looks up both names with no default fallback, so a missing entry comes back as null and a
     * fresh one is added; when both are missing, factory is appended before default.
     */
    private void ensureThatFactoryAndDefaultBasePublishOptionsExist() {
        BasePublishOptions factoryBasePublishOptions = getBasePublishOptions(
                ConfigurationUtils.lookup("publish.options.factory"), false);
        BasePublishOptions defaultBasePublishOptions = getBasePublishOptions(
                ConfigurationUtils.lookup("publish.options.default"), false);

        if (factoryBasePublishOptions == null) {
            fBasePublishOptions.add(new BasePublishOptions(
                    ConfigurationUtils.lookup("publish.options.factory")));
        }

        if (defaultBasePublishOptions == null) {
            fBasePublishOptions.add(new BasePublishOptions(
                    ConfigurationUtils.lookup("publish.options.default")));
        }
    }

    /**
     * Skips an object that the list already contains by its equals, so repeated registration of
     * the same options object leaves one entry.
     */
    public void addBasePublishOptions(BasePublishOptions basePublishOptions) {
        if (!fBasePublishOptions.contains(basePublishOptions)) {
            fBasePublishOptions.add(basePublishOptions);
        }
    }

    /**
     * Goes through the fallback path, so it returns the entry whose name matches the default key,
     * or null if no entry has that name.
     */
    public BasePublishOptions getDefaultPublishOptions() {
        return getBasePublishOptions(ConfigurationUtils.lookup("publish.options.default"), true);
    }

    /**
     * Our base publish options list.
     */
    public EventList<BasePublishOptions> getBasePublishOptions() {
        return fBasePublishOptions;
    }

    /**
     * Can be null.
     */
    public BasePublishOptions getBasePublishOptions(String name, boolean useDefaultIfMissing) {
        // Linear search that takes the first entry whose name equals the requested name; later
        // entries with the same name are never returned.
        BasePublishOptions basePublishOptions = null;
        for (BasePublishOptions tempOptions : fBasePublishOptions) {
            if (tempOptions.getName().equals(name)) {
                basePublishOptions = tempOptions;
                break;
            }
        }

        // The fallback lookup passes false, so it cannot recurse further. For example, asking for
        // "X" with fallback on returns the default-named entry, or null if that entry is also
        // absent.
        if (basePublishOptions == null && useDefaultIfMissing) {
            basePublishOptions = getBasePublishOptions(
                    ConfigurationUtils.lookup("publish.options.default"), false);
        }

        return basePublishOptions;
    }

    /**
     * Runs the configuration. This includes the global cursor and status bar messages.
     */
    public void doConfigurationAction(PublishConfiguration configuration, Component parentWindow) {
        // A new engine handle is made for each run; the completion callback makes its own second
        // handle to open the output.
        MatlabMCR matlabMCR = new MatlabMCR();

        PublishOptions publishOptions = configuration.getPublishOptions();
        // A configuration with no associated file sends a null file name as the first argument.
        String fileName = configuration.getAssociatedFile() == null ? null : configuration
                .getAssociatedFile().getAbsolutePath();

        // Properties held as typed values are turned into text with the same converter machinery
        // that saving and loading use.
        String outputFileFormat = convertPropertyToString(publishOptions
                .getProperty("outputFileFormat"));
        Boolean evaluateCode = publishOptions.getEvaluateCode();
        Boolean useNewFigure = publishOptions.getUseNewFigure();
        Boolean showCode = publishOptions.getShowCode();
        String styleSheet = convertPropertyToString(publishOptions.getProperty("styleSheet"));
        String outputLocation = convertPropertyToString(publishOptions
                .getProperty("outputLocation"));
        String imageFormat = convertPropertyToString(publishOptions.getProperty("imageFormat"));
        String figureCaptureMethod = publishOptions.getFigureCaptureMethod().getFunctionName();
        Integer maximumHeight = publishOptions.getMaxHeight();
        Integer maximumWidth = publishOptions.getMaxWidth();
        Boolean createThumbnail = publishOptions.getCreateThumbnail();
        Integer maximumNumberOfOutputLines = publishOptions.getMaxNumberOfOutputLines();
        String codeToEvaluate = configuration.getMatlabExpression();

        // The position of each element is the positional argument order that "mdbpublish"
        // receives, so reordering or inserting entries changes which value each parameter gets;
        // there are fourteen in total.
        Object[] arguments = { fileName, outputFileFormat, evaluateCode, useNewFigure, showCode,
                styleSheet, outputLocation, imageFormat, figureCaptureMethod, maximumHeight,
                maximumWidth, createThumbnail, maximumNumberOfOutputLines, codeToEvaluate };

        // The resolved frame carries the wait cursor, and both observers capture it so they can
        // clear the cursor later.
        final MJFrame frame = MJFrame.getFrame(parentWindow);
        GlobalCursor.set(frame, Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        MatlabDesktopServices.getDesktop().setStatusText(ConfigurationUtils.lookup("publish.status"));

        // Registered before the call starts so that a breakpoint hit during publishing clears the
        // wait cursor; the completion observer is the only place that removes it again.
        final MatlabDebugObserver debugObserver = createMatlabDebugObserver(frame);
        MatlabDebugServices.addDefaultObserverListener(debugObserver);

        // The call returns at once; the cursor, status text and debug observer stay in place until
        // the completion observer runs.
        matlabMCR.fevalConsoleOutput("mdbpublish", arguments, 0, createCompletionObserver(frame,
                debugObserver));
    }

    /**
     * Called back when the feval call finishes. Clears the global cursor, resets the status bar
     * text and removes the internal MatlabDebugObserver. If the completion of the feval is
     * successfully done (non-negative) then we open up the result.
     */
    private static CompletionObserver createCompletionObserver(final Window parentWindow,
            final MatlabDebugObserver debugObserver) {
        return new CompletionObserver() {
            // A negative status means the publish did not succeed, and nothing is opened;
            // otherwise the result is cast to a String and treated as the output file to open.
            public void completed(int arg0, Object result) {
                GlobalCursor.clear(parentWindow);
                MatlabDesktopServices.getDesktop().setStatusText(null);

                if (arg0 >= 0) {
                    String fileNameToOpen = (String) result;
                    // Opens the output with no completion observer, so failures in opening produce
                    // no callback here.
                    new MatlabMCR().fevalConsoleOutput("open",
                            new Object[] { fileNameToOpen }, 0, (CompletionObserver) null);
                }

                // Unregistering comes last, after the cursor and status have been reset and any
                // open request has been issued.
                MatlabDebugServices.removeDefaultObserverListener(debugObserver);
            }

        };
    }

    private static MatlabDebugObserver createMatlabDebugObserver(final Window parentWindow) {
        return new MatlabDebugAdapter() {
            // Only the cursor is cleared when execution stops; the status text remains until the
            // publish call completes.
            public void doDBStop(String fileName, int lineNumber) {
                // clears global cursor
                GlobalCursor.clear(parentWindow);
            }
        };
    }

    public PublishConfigurationUiSupport createUISupport() {
        return new PublishConfigurationUiSupport();
    }

    /**
     * Supplies the list and editor presentation for publish configurations: the name as display
     * text, a fixed file-type icon, the base font unchanged, and a details editor.
     */
    public static class PublishConfigurationUiSupport implements UiSupport<PublishConfiguration> {
        public String getDisplayName(PublishConfiguration configuration) {
            return configuration.getName();
        }

        public Icon getIcon(PublishConfiguration configuration) {
            return FileTypeIcon.PUBLISH_CONFIGURATION.getIcon();
        }

        public Font getFont(Font regularBaseFont, PublishConfiguration configuration) {
            return regularBaseFont;
        }

        public String getActionName() {
            return ConfigurationUtils.lookup("publish.button");
        }

        /**
         * Builds an HTML tooltip with a bold localized title above a preformatted block that holds
         * the configuration's MATLAB expression as given.
         */
        public String getTooltip(PublishConfiguration configuration) {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("<html>");
            strBuilder.append("<div style=\"margin: 2px;\"><b>");
            strBuilder.append(ConfigurationUtils.lookup("matlabExpression.tooltip.title"));
            strBuilder.append("</b><br>");

            strBuilder.append("<div style=\"margin: 3px;\">");
            strBuilder.append("<pre style=\"margin: 0px;\">");
            strBuilder.append(configuration.getMatlabExpression());
            strBuilder.append("</pre>");
            strBuilder.append("</div>");

            strBuilder.append("</div>");
            strBuilder.append("</html>");

            return strBuilder.toString();
        }

        public ComponentDetailsEditor<PublishConfiguration> createEditorComponent() {
            return new PublishConfigurationDetailsEditor();
        }

        public String getHelpKey() {
            return "desktop_publish_config";
        }

    }

    public PersistenceSupport<PublishConfiguration> createPersistenceSupport() {
        return new PublishingPersistenceSupport();
    }

    /**
     * Non-static inner class, so reading and writing go through the enclosing plugin's shared base
     * options list.
     */
    private class PublishingPersistenceSupport extends PersistenceSupport<PublishConfiguration> {

        private PublishingPersistenceSupport() {
            // All configurations are stored in one .m file in the preferences directory, and the
            // converters are initialized before any value is converted.
            super(new File(Prefs.getPropertyDirectory(), "publish_configurations.m"));

            ConfigurationJideUtils.initConverters();
        }

        /**
         * The reader is closed quietly in finally, so a parse failure still releases the file; the
         * plain file header is skipped before any block is read.
         */
        protected LoadBundle<PublishConfiguration> retrieve(FileReader reader) throws Exception {
            ObjectConverterManager.initDefaultConverter();
            BufferedReader bufferedReader = null;

            try {
                bufferedReader = new BufferedReader(reader);
                PersistenceUtils.readOverFileHeader(bufferedReader);

                return readConfigurations(bufferedReader);
            } finally {
                IOUtils.closeQuietly(bufferedReader);
            }
        }

        private LoadBundle<PublishConfiguration> readConfigurations(BufferedReader bufferedReader)
                throws IOException {

            EventList<PublishConfiguration> eventList = new BasicEventList<PublishConfiguration>();
            Map<File, PublishConfiguration> mostRecentlyActionedConfigurationsByFileName = new HashMap<File, PublishConfiguration>();

            // Each pass reads one block header. Any exception while handling a block discards text
            // up to the next configuration start, so one damaged block is dropped without stopping
            // the load.
            while (bufferedReader.ready()) {
                try {
                    // Throws an exception if the comment is invalid. This is fine and expected.
                    Map<Annotation, String> settings = PersistenceUtils
                            .readConfigurationHeader(bufferedReader);

                    if (isPublishSettingsBlock(settings)) {
                        String publishSettingsBlockName = settings.get(Annotation.NAME);
                        BasePublishOptions publishOptions = new BasePublishOptions(
                                publishSettingsBlockName);
                        readInPublishOptions(publishOptions, bufferedReader);
                        // Base options read from the file are appended without a duplicate check.
                        fBasePublishOptions.add(publishOptions);
                    } else {
                        readInPublishConfiguration(settings, eventList,
                                mostRecentlyActionedConfigurationsByFileName, bufferedReader);
                    }
                } catch (Exception e) {
                    // Throw away all the comments (and therefore code) until
                    // the next configuration is found.
                    PersistenceUtils.readUntilStartOfConfiguration(bufferedReader);
                }
            }

            // Covers files that lack the factory or default blocks, so both names still resolve
            // after loading.
            ensureThatFactoryAndDefaultBasePublishOptionsExist();
            return new LoadBundle<PublishConfiguration>(eventList,
                    mostRecentlyActionedConfigurationsByFileName);
        }

        private boolean isPublishSettingsBlock(Map<Annotation, String> settings) {
            // A header whose only annotation is the name marks a base options block; a header
            // carrying a name together with file, id and other annotations is read as a
            // configuration.
            return (settings.get(Annotation.NAME) != null && settings.keySet().size() == 1);
        }

        /**
         * Writes the plain header comments, including a version annotation of 1, then a blank
         * line, then every base options block, then the configurations. Base blocks come first
         * because a configuration is linked to its base by name while reading, and a base not yet
         * read would fall back to the default.
         */
        protected void persist(EventList<PublishConfiguration> eventList,
                Map<File, PublishConfiguration> mostRecentlyActionedConfigurationsByFileName,
                FileWriter fileWriter) throws Exception {
            BufferedWriter bufferedWriter = null;

            try {
                bufferedWriter = new BufferedWriter(fileWriter);

                PersistenceUtils
                        .writePlainCommentAndNewLine(bufferedWriter, ConfigurationUtils
                                .lookup("publishConfigurations.storage.file.header"));
                PersistenceUtils.writePlainCommentAndNewLine(bufferedWriter, Annotation.VERSION
                        + " 1");
                PersistenceUtils.writePlainCommentAndNewLine(bufferedWriter, ConfigurationUtils
                        .lookup("storage.file.disclaimer.1"));
                PersistenceUtils.writePlainCommentAndNewLine(bufferedWriter, ConfigurationUtils
                        .lookup("storage.file.disclaimer.2"));
                PersistenceUtils.writePlainCommentAndNewLine(bufferedWriter, ConfigurationUtils
                        .lookup("storage.file.disclaimer.3"));
                bufferedWriter.newLine();

                writeOutBasePublishOptions(bufferedWriter);
                writeOutPublishConfigurations(bufferedWriter, eventList,
                        mostRecentlyActionedConfigurationsByFileName);
            } finally {
                IOUtils.closeQuietly(bufferedWriter);
            }
        }

        /**
         * Variable name prefixed to every saved property line and passed to the saved publish
         * call, so the stored file reads as runnable MATLAB code.
         */
        private static final String PUBLISH_OPTIONS = "publish_options";
        private static final String PUBLISH_FUNCTION_NAME = "publish";

        /**
         * Each base block is a cell comment with the name annotation, a blank line, one assignment
         * per bean property, and a closing blank line.
         */
        private void writeOutBasePublishOptions(BufferedWriter bufferedWriter) throws IOException {
            for (BasePublishOptions publishOptions : fBasePublishOptions) {
                PersistenceUtils.writeCommentAndAnnotationAndNewline(bufferedWriter,
                        Comment.CELL, Annotation.NAME, publishOptions.getName());
                bufferedWriter.newLine();

                for (Property property : publishOptions.getBeanProperties()) {
                    writeOutPropertyAndNewLine(property, bufferedWriter);
                }
                bufferedWriter.newLine();
            }
        }

        private void writeOutPublishConfigurations(BufferedWriter bufferedWriter,
                EventList<PublishConfiguration> eventList,
                Map<File, PublishConfiguration> mostRecentlyActionedConfigurationsByFileName)
                throws IOException {
            for (PublishConfiguration configuration : eventList) {
                // The most-recently-actioned flag is true only when this configuration is the
                // map's entry for its associated file.
                PersistenceUtils.writeOutRunConfigurationHeader(bufferedWriter, configuration,
                        configuration.equals(mostRecentlyActionedConfigurationsByFileName
                                .get(configuration.getAssociatedFile())));

                // Records the base options name, which loading uses to rebuild the derived options
                // on top of the right base.
                PersistenceUtils.writeCommentAndAnnotationAndNewline(bufferedWriter,
                        Comment.PLAIN, Annotation.PUBLISH_OPTIONS_BASED_ON, configuration
                                .getPublishOptions().getBasePublishOptions().getName());
                bufferedWriter.newLine();

                for (Property property : configuration.getPublishOptions().getBeanProperties()) {
                    writeOutPropertyAndNewLine(property, bufferedWriter);
                }

                // Saved as the codeToEvaluate field of the same variable, which reading recognizes
                // by that key and returns apart from the bean properties.
                PersistenceUtils.writeOutMatlabExpressionAsVariableAndNewLine(bufferedWriter,
                        "publish_options.codeToEvaluate", configuration.getMatlabExpression());
                bufferedWriter.newLine();

                writeOutPublishFunctionCallAndNewLine(configuration.getAssociatedFile(),
                        bufferedWriter);
                bufferedWriter.newLine();
            }
        }

        private void writeOutPropertyAndNewLine(Property property, BufferedWriter bufferedWriter)
                throws IOException {
            String matlabProperty = PersistenceUtils.convertPropertyToMatlabString(property);
            // For example, a property named imageFormat produces a line of the form
            // publish_options.imageFormat=<converted value>; followed by a newline.
            bufferedWriter.write(PUBLISH_OPTIONS + '.' + property.getName() + "=" + matlabProperty
                    + ";");
            bufferedWriter.newLine();
        }

        private void writeOutPublishFunctionCallAndNewLine(File associatedFile,
                BufferedWriter bufferedWriter) throws IOException {
            // For an associated file at /tmp/a.m this writes publish('/tmp/a.m',publish_options);
            // and a newline.
            bufferedWriter.write(PUBLISH_FUNCTION_NAME + "('"
                    + associatedFile.getAbsolutePath() + "'" + ","
                    + PUBLISH_OPTIONS + ");");
            bufferedWriter.newLine();
        }

        /**
         * Fills the given options from the assignments that follow a header and returns the
         * codeToEvaluate text separately; base option blocks ignore the returned value.
         */
        private String readInPublishOptions(PublishOptions publishOptions,
                BufferedReader bufferedReader) throws IOException {

            String codeToEvaluate = null;

            // Returns a map of all the properties in the publish options variable in the .m file.
            Map<String, String> readInProperties = PersistenceUtils.readPublishSettings(
                    PUBLISH_OPTIONS, bufferedReader);

            for (String propertyName : readInProperties.keySet()) {
                String propertyValue = readInProperties.get(propertyName);
                // The codeToEvaluate key is not a bean property, so it is kept aside instead of
                // being converted.
                if (propertyName.equals("codeToEvaluate")) {
                    codeToEvaluate = propertyValue;
                } else if (propertyValue != null) {
                    Property publishProperty = publishOptions.getProperty(propertyName);
                    // Uses the property's own converter context when it has one and the default
                    // context otherwise, the same rule that writing and running follow.
                    ConverterContext converterContext = publishProperty.getConverterContext() == null ? ConverterContext.DEFAULT_CONTEXT
                            : publishProperty.getConverterContext();

                    publishProperty.setValue(ObjectConverterManager.fromString(propertyValue,
                            publishProperty.getType(), converterContext));
                }
            }

            return codeToEvaluate;
        }

        private void readInPublishConfiguration(Map<Annotation, String> settings,
                EventList<PublishConfiguration> eventList,
                Map<File, PublishConfiguration> mostRecentlyActionedConfigurationsByFileName,
                BufferedReader bufferedReader) throws IOException {
            String name = settings.get(Annotation.NAME);
            String path = settings.get(Annotation.ASSOCIATED_FILE);
            File associatedFile = new File(path);

            // Boolean.valueOf gives true only for the text "true", ignoring case; a missing
            // annotation gives false.
            Boolean mostRecentlyActioned = Boolean.valueOf(settings
                    .get(Annotation.MOST_RECENTLY_ACTIONED_ANNOTATION));
            String uniqueId = settings.get(Annotation.UNIQUE_ID);
            String basePublishOptionsName = settings.get(Annotation.PUBLISH_OPTIONS_BASED_ON);

            if (name != null && path != null && mostRecentlyActioned != null && uniqueId != null) {
                // Derived options are built on the named base, or on the default base when no
                // entry has that name.
                DerivedPublishOptions publishOptions = new DerivedPublishOptions(
                        getBasePublishOptions(basePublishOptionsName, true));
                String codeToEvaluate = readInPublishOptions(publishOptions, bufferedReader);

                PublishConfiguration configuration = new PublishConfiguration(name,
                        associatedFile, codeToEvaluate, publishOptions);

                eventList.add(configuration);
                // When several configurations for the same file are flagged, the one read last
                // stays in the map.
                if (mostRecentlyActioned) {
                    mostRecentlyActionedConfigurationsByFileName.put(associatedFile, configuration);
                }
                // Skips the rest of the block, such as the saved publish call, up to the next
                // configuration header.
                PersistenceUtils.readUntilStartOfConfiguration(bufferedReader);
            } else {
                // Raised when the name or unique id annotation is absent; the read loop catches it
                // and skips to the next block.
                throw new IOException("Annotations were missing from the configuration's header.");
            }
        }

    }

    /**
     * Converts a property's value to text with its own converter context, or the default context
     * when it has none.
     */
    private static String convertPropertyToString(Property property) {
        ConverterContext converterContext = property.getConverterContext() == null ? ConverterContext.DEFAULT_CONTEXT
                : property.getConverterContext();
        return ObjectConverterManager
                .toString(property.getValue(), property.getType(), converterContext);
    }
}
