/*
 * Keeps a list of publish configurations and a shared list of named base publish options, runs a
 * configuration through MATLAB, and saves both lists to a MATLAB script in the preferences
 * directory. Saving writes the base option blocks first and the configurations after them, so
 * reading the file back can match each configuration's "based on" name to a base block that is
 * already loaded. Running a configuration turns its options into a fixed argument array for
 * mdbpublish. It also registers a debug observer, which the completion callback removes again.
 * Before and after loading, the plugin makes sure a factory base and a default base exist, so
 * lookups that fall back to the default have something to return.
 */
package com.mathworks.mlwidgets.configeditor.plugin;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.Property;
import com.jidesoft.introspector.BeanProperty;
import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.configeditor.ConfigurationJideUtils;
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
import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import static com.mathworks.mlwidgets.configeditor.ConfigurationUtils.lookup;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.readConfigurationHeader;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.readOverFileHeader;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.readPublishSettings;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.readUntilStartOfConfiguration;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.writeCommentAndAnnotationAndNewline;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.writeOutMatlabExpressionAsVariableAndNewLine;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.writeOutRunConfigurationHeader;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.writePlainCommentAndNewLine;

/**
 * Plugin for publish configurations, with one base-options list shared by the plugin, its
 * persistence support and callers of getBasePublishOptions().
 */
public class PublishConfigurationPlugin extends ConfigurationPlugin<PublishConfiguration> {

    /**
     * Mutable shared list of base options; filled by retrieve, addBasePublishOptions and
     * ensureThatFactoryAndDefaultBasePublishOptionsExist, and handed out directly rather than as a
     * copy.
     */
    private EventList<BasePublishOptions> fBasePublishOptions;

    public PublishConfigurationPlugin() {
        // Passes the configuration type, the localized display name and the value 30 unchanged to
        // the base plugin.
        super(PublishConfiguration.TYPE, lookup("publishConfiguration.name"), 30);

        fBasePublishOptions = new BasicEventList<BasePublishOptions>();
    }

    @Override public PublishConfigurationUiSupport createUISupport() {
        return new PublishConfigurationUiSupport();
    }

    /**
     * Returns an empty configuration list and an empty most-recent map, but still seeds the
     * factory and default base options so later default lookups do not return null.
     */
    @Override public LoadBundle<PublishConfiguration> pluginsFirstLoad() {
        ensureThatFactoryAndDefaultBasePublishOptionsExist();
        return new LoadBundle<PublishConfiguration>(new BasicEventList<PublishConfiguration>(),
                                                    new HashMap<File,PublishConfiguration>());
    }

    /**
     * Looks up both names without fallback, so a null result really means the name is absent, and
     * adds a fresh options object only for a name that is missing; calling it twice adds nothing
     * the second time.
     */
    private void ensureThatFactoryAndDefaultBasePublishOptionsExist() {
        BasePublishOptions existingFactory = getBasePublishOptions(lookup("publish.options.factory"),false);
        BasePublishOptions existingDefault = getBasePublishOptions(lookup("publish.options.default"),false);

        if(existingFactory == null) {
            fBasePublishOptions.add(new BasePublishOptions(lookup("publish.options.factory")));
        }

        if(existingDefault == null) {
            fBasePublishOptions.add(new BasePublishOptions(lookup("publish.options.default")));
        }
    }

    /**
     * The duplicate check relies on BasePublishOptions equality, so an equal object already in the
     * list is not added again.
     */
    public void addBasePublishOptions(BasePublishOptions newBasePublishOptions) {
        if(!fBasePublishOptions.contains(newBasePublishOptions)) {
            fBasePublishOptions.add(newBasePublishOptions);
        }
    }

    public BasePublishOptions getDefaultPublishOptions() {
        return getBasePublishOptions(lookup("publish.options.default"),true);
    }

    public EventList<BasePublishOptions> getBasePublishOptions() {
        return fBasePublishOptions;
    }

    /**
     * Scans the list in order and the first entry with a matching name wins. With
     * getDefaultIfNotFound true, an unknown or null name falls back to the default entry; for
     * example, ("custom", true) with no "custom" entry returns the default object. If the default
     * is also absent, the result is null.
     */
    public BasePublishOptions getBasePublishOptions(String name, boolean getDefaultIfNotFound) {
        BasePublishOptions basePublishOptions = null;
        for(BasePublishOptions publishOptions : fBasePublishOptions) {
            if(publishOptions.getName().equals(name)) {
                basePublishOptions = publishOptions;
                break;
            }
        }

        if(basePublishOptions == null && getDefaultIfNotFound) {
            basePublishOptions = getBasePublishOptions(lookup("publish.options.default"),false);
        }

        return basePublishOptions;

    }

    @Override public PersistenceSupport createPersistenceSupport() {
        return new PersistenceSupport();
    }

    /**
     * Reads every option from the configuration, sets a wait cursor and status text, and starts
     * mdbpublish; the cleanup happens later in the completion observer, not when this method
     * returns.
     */
    @Override public void doConfigurationAction(PublishConfiguration currentItem, Component parent) {
        final MatlabMCR matlabMCR = new MatlabMCR();

        PublishOptions publishOptions = currentItem.getPublishOptions();
        // A configuration with no associated file sends null as the first argument instead of
        // failing here.
        final String associatedFilePath = currentItem.getAssociatedFile() == null ? null : currentItem.getAssociatedFile()
                .getAbsolutePath();
        // Text-like options are converted through each property's JIDE converter, so MATLAB
        // receives their string form rather than the Java object.
        final String outputFileFormat = convertPropertyToString(publishOptions.getBeanProperty("outputFileFormat"));
        final Boolean evaluateCode = publishOptions.getEvaluateCode();
        final Boolean useNewFigure = publishOptions.getUseNewFigure();
        final Boolean showCode = publishOptions.getShowCode();
        final String styleSheet = convertPropertyToString(publishOptions.getBeanProperty("styleSheet"));
        final String outputLocation = convertPropertyToString(publishOptions.getBeanProperty("outputLocation"));
        final String imageFormat = convertPropertyToString(publishOptions.getBeanProperty("imageFormat"));
        // The capture method becomes a Boolean: true only for GETFRAME, false for any other
        // method.
        final Boolean useFigureCaptureGetFrame =
                publishOptions.getFigureCaptureMethod() == PublishOptions.FigureCaptureMethod.GETFRAME;
        final Integer maxHeight = publishOptions.getMaxHeight();
        final Integer maxWidth = publishOptions.getMaxWidth();
        final Boolean createThumbnail = publishOptions.getCreateThumbnail();
        final Integer maxNumberOfOutputLines = publishOptions.getMaxNumberOfOutputLines();
        final String codeToEvaluate = currentItem.getMatlabExpression();

        // The element order is the positional order passed to mdbpublish, 14 values in all;
        // reordering them changes which value each parameter receives.
        Object[] arguments = {associatedFilePath,        outputFileFormat, evaluateCode,         useNewFigure,
                              showCode,          styleSheet,
                              outputLocation,    imageFormat,      useFigureCaptureGetFrame,           maxHeight,
                              maxWidth,
                              createThumbnail,   maxNumberOfOutputLines,
                              codeToEvaluate
        };

        // The cursor and status are set before the call because the completion and debug callbacks
        // are what clear them.
        GlobalCursor.setWait(MJFrame.getFrame(parent));
        MatlabDesktopServices.getDesktop().setStatusText(lookup("publish.status"));
        // The observer is registered before the call starts, so a breakpoint hit during publishing
        // already reaches it.
        final MatlabDebugObserver debugObserver = createMatlabDebugObserver(parent);
        MatlabDebugServices.addDefaultObserverListener(debugObserver);
        matlabMCR.fevalConsoleOutput("mdbpublish",
                             arguments,
                             0,
                             createCompletionObserver(parent, debugObserver));
    }

    /**
     * Builds the callback for the finished publish run; it captures the parent (for the cursor)
     * and the debug observer (so it can unregister it).
     */
    private CompletionObserver createCompletionObserver(final Component parent,
                                                        final MatlabDebugObserver debugObserver) {
        return new CompletionObserver() {
            // Clears the cursor and status on every outcome. A non-negative status treats the
            // result as the output file path and opens it; a negative status skips opening. The
            // debug observer is removed in both cases.
            @Override public void completed(int i, Object o) {
                GlobalCursor.clear(MJFrame.getFrame(parent));
                MatlabDesktopServices.getDesktop().setStatusText(null);
                if (i >= 0) {
                    final String fileToOpen = (String) o;
                    new MatlabMCR().fevalConsoleOutput("open", new Object[]{fileToOpen}, 0, (CompletionObserver) null);
                }
                MatlabDebugServices.removeDefaultObserverListener(debugObserver);
            }
        };
    }

    /**
     * While MATLAB is stopped at a breakpoint, the wait cursor is cleared so the user can
     * interact; the observer stays registered until completion removes it.
     */
    private MatlabDebugObserver createMatlabDebugObserver(final Component parent) {
        return new MatlabDebugAdapter() {
            @Override public void doDBStop(String fcnName, int lnum) {
                GlobalCursor.clear(MJFrame.getFrame(parent));
            }
        };
    }

    /**
     * Reads and writes the configuration script, and fills the shared base-options list as it
     * reads.
     */
    private class PersistenceSupport extends ConfigurationPlugin.PersistenceSupport<PublishConfiguration> {

        /**
         * Function name written into each configuration's generated call line.
         */
        private static final String PUBLISH_FUNCTION_NAME = "publish";
        /**
         * Name of the MATLAB struct variable that every property line assigns into;
         * readPublishSettings is given the same name so it can find those lines when reading.
         */
        private static final String PUBLISH_OPTIONS = "publish_options";

        private PersistenceSupport() {
            // The storage file is fixed to publish_configurations.m in the preferences property
            // directory.
            super(new File(Prefs.getPropertyDirectory(),"publish_configurations.m"));
            // Converters are registered when this object is built, so they are in place before any
            // property is converted to or from text.
            ConfigurationJideUtils.initConverters();
        }

        /**
         * Reads blocks until the reader reports no more data. A header holding only a name becomes
         * a base-options block; any other header is read as a configuration. A block that throws
         * is skipped up to the next configuration start.
         */
        @Override protected LoadBundle<PublishConfiguration> retrieve(FileReader storageFile) throws Exception {
            // Initializes JIDE's default converters, which fromString in readInPublishOptions
            // depends on.
            ObjectConverterManager.initDefaultConverter();
            EventList<PublishConfiguration> retrievedRunConfigurations = new BasicEventList<PublishConfiguration>();
            Map<File,PublishConfiguration> retrievedMostRecentlyActionedConfigurations = new HashMap<File,PublishConfiguration>();

            BufferedReader bufferedReader = new BufferedReader(storageFile);
            readOverFileHeader(bufferedReader);

            while(bufferedReader.ready()) {
                try {
                    Map<Annotation,String> configurationHeader = readConfigurationHeader(bufferedReader);
                    if(isPublishSettingsBlock(configurationHeader)) {
                        String blockName = configurationHeader.get(Annotation.NAME);
                        BasePublishOptions basePublishOptions = new BasePublishOptions(blockName);
                        readInPublishOptions(basePublishOptions,bufferedReader);
                        // Added straight to the shared list without the equality check that
                        // addBasePublishOptions makes.
                        fBasePublishOptions.add(basePublishOptions);
                    } else {
                        readInPublishConfiguration(configurationHeader,
                                                   retrievedRunConfigurations,
                                                   retrievedMostRecentlyActionedConfigurations,
                                                   bufferedReader);
                    }
                } catch(Exception ignored) {
                    // Any lines of code that cannot be recognized are skipped.
                    // This allows for empty lines, comments, etc. to be ignored.
                    readUntilStartOfConfiguration(bufferedReader);
                }
            }

            // Runs after reading, so factory and default blocks stored in the file take
            // precedence, and the two are created only when the file lacked them.
            ensureThatFactoryAndDefaultBasePublishOptionsExist();

            return new LoadBundle<PublishConfiguration>(retrievedRunConfigurations,
                                                                   retrievedMostRecentlyActionedConfigurations);
        }

        /**
         * Writes a fixed comment header (title, version annotation, three disclaimer lines), then
         * all base blocks, then all configurations.
         */
        @Override protected void persist(EventList<PublishConfiguration> publishConfigurations,
                Map<File, PublishConfiguration> mostRecentlyActionedConfigurations,
                FileWriter storageFileWriter) throws Exception {
            BufferedWriter bufferedWriter = new BufferedWriter(storageFileWriter);

            writePlainCommentAndNewLine(bufferedWriter,
                                        lookup("publishConfigurations.storage.file.header"));
            // Records the file format version as 1 in a comment line.
            writePlainCommentAndNewLine(bufferedWriter, Annotation.VERSION + " 1");
            writePlainCommentAndNewLine(bufferedWriter,
                                        lookup("storage.file.disclaimer.1"));
            writePlainCommentAndNewLine(bufferedWriter,
                                        lookup("storage.file.disclaimer.2"));
            writePlainCommentAndNewLine(bufferedWriter,
                                        lookup("storage.file.disclaimer.3"));
            bufferedWriter.newLine();

            // Base blocks must come before configurations, so that on reading, each
            // configuration's "based on" name finds a base that is already in the list.
            writeOutBasePublishOptions(bufferedWriter);
            writeOutPublishConfigurations(bufferedWriter,publishConfigurations,mostRecentlyActionedConfigurations);

            // Closing flushes the buffered text to the underlying FileWriter; without it the tail
            // of the file could be lost.
            bufferedWriter.close();
        }

        /**
         * Each block is a cell comment with the name annotation, a blank line, one assignment per
         * property and another blank line. A header carrying only the name is what
         * isPublishSettingsBlock tests for when reading back.
         */
        private void writeOutBasePublishOptions(BufferedWriter bufferedWriter) throws IOException {
            for(BasePublishOptions basePublishOptions : fBasePublishOptions) {
                writeCommentAndAnnotationAndNewline(bufferedWriter,
                                                    Comment.CELL,
                                                    Annotation.NAME,
                                                    basePublishOptions.getName());
                bufferedWriter.newLine();
                for(BeanProperty property : basePublishOptions.getBeanProperties()) {
                    writeOutPropertyAndNewLine(property,bufferedWriter);
                }
                bufferedWriter.newLine();
            }
        }

        private void writeOutPublishConfigurations(BufferedWriter bufferedWriter,
                                                   EventList<PublishConfiguration> publishConfigurations,
                                                   Map<File,PublishConfiguration> mostRecentConfigurations) throws IOException {
            for(PublishConfiguration publishConfiguration : publishConfigurations) {
                // The header is flagged as most recently actioned when the map entry for this
                // configuration's file equals this configuration.
                writeOutRunConfigurationHeader(bufferedWriter,
                        publishConfiguration,
                        publishConfiguration.equals(mostRecentConfigurations.get(publishConfiguration.getAssociatedFile())));

                // Stores the base options' name so that reading can rebuild the derived options on
                // top of the same base.
                writeCommentAndAnnotationAndNewline(bufferedWriter,
                        Comment.PLAIN,
                        Annotation.PUBLISH_OPTIONS_BASED_ON,
                        publishConfiguration.getPublishOptions().getBasePublishOptions().getName());

                bufferedWriter.newLine();

                for(BeanProperty property : publishConfiguration.getPublishOptions().getBeanProperties()) {
                    writeOutPropertyAndNewLine(property,bufferedWriter);
                }

                // The expression is stored as the codeToEvaluate field of the options struct;
                // readInPublishOptions takes that field apart from the bean properties.
                writeOutMatlabExpressionAsVariableAndNewLine(bufferedWriter,
                                                             PUBLISH_OPTIONS + "." + "codeToEvaluate",
                                                             publishConfiguration.getMatlabExpression());

                bufferedWriter.newLine();

                // Ends the block with an actual publish call, so the stored script runs as MATLAB
                // code.
                writeOutPublishFunctionCallAndNewLine(publishConfiguration.getAssociatedFile(), bufferedWriter);

                bufferedWriter.newLine();
            }
        }

        /**
         * For example, a property named showCode whose converted value is true is written as
         * publish_options.showCode=true;.
         */
        private void writeOutPropertyAndNewLine(Property property, BufferedWriter bufferedWriter) throws IOException {
            String propertyValue = PersistenceUtils.convertPropertyToMatlabString(property);
            bufferedWriter.write(PUBLISH_OPTIONS + "." + property.getName() + "=" + propertyValue + ";");
            bufferedWriter.newLine();
        }

        private void writeOutPublishFunctionCallAndNewLine(File file, BufferedWriter bufferedWriter) throws IOException {
            // For the file /tmp/a.m this writes publish('/tmp/a.m',publish_options);.
            String callText = PUBLISH_FUNCTION_NAME+"('"+file.getAbsolutePath()+"'"+","+PUBLISH_OPTIONS+");";
            bufferedWriter.write(callText);
            bufferedWriter.newLine();
        }

        /**
         * Sets each bean property from its stored text and returns the codeToEvaluate text (null
         * if none was stored). A setting with a null value is skipped, leaving that property
         * unchanged.
         */
        private String readInPublishOptions(PublishOptions publishOptionsToBeRead,
                                            BufferedReader bufferedReader) throws IOException {

            String codeToEvaluate = null;

            Map<String,String> publishSettings = readPublishSettings(PUBLISH_OPTIONS,bufferedReader);
            for(String propertyName : publishSettings.keySet()) {
                String rawPropertyValue = publishSettings.get(propertyName);
                if(propertyName.equals("codeToEvaluate")) {
                    codeToEvaluate = rawPropertyValue;
                } else if(rawPropertyValue != null) {
                    BeanProperty beanProperty = publishOptionsToBeRead.getBeanProperty(propertyName);
                    // Uses the property's own converter context when it has one, else the default,
                    // matching convertPropertyToString.
                    ConverterContext converterContext = (beanProperty.getConverterContext() == null) ?
                            ConverterContext.DEFAULT_CONTEXT : beanProperty.getConverterContext();
                    Object objectValue = ObjectConverterManager.fromString(rawPropertyValue,
                                                                           beanProperty.getType(),
                                                                           converterContext);
                    beanProperty.setValue(objectValue);
                }
            }

            return codeToEvaluate;
        }

        private void readInPublishConfiguration(Map<Annotation,String> currentConfigurationHeader,
                                                EventList<PublishConfiguration> retrievedRunConfigurations,
                                                Map<File,PublishConfiguration> retrievedMostRecentlyActionedConfigurations,
                                                BufferedReader bufferedReader) throws Exception {
            // Builds one configuration from its header and the following property lines, then
            // records it in the list and, if flagged, in the most-recent map. Any missing header
            // annotation throws, which makes retrieve skip the block.
            String name = currentConfigurationHeader.get(Annotation.NAME);
            String associatedFileStr = currentConfigurationHeader.get(Annotation.ASSOCIATED_FILE);
            File associatedFile = new File(associatedFileStr);
            // Boolean.valueOf turns a missing annotation or any text other than "true" into false.
            Boolean mostRecentlyActioned = Boolean.valueOf(currentConfigurationHeader.get(Annotation.MOST_RECENTLY_ACTIONED_ANNOTATION));
            String uniqueIdStr = currentConfigurationHeader.get(Annotation.UNIQUE_ID);
            String basePublishOptionsName = currentConfigurationHeader.get(Annotation.PUBLISH_OPTIONS_BASED_ON);
            if(    (name != null)
                && (associatedFileStr != null)
                && (mostRecentlyActioned != null)
                && (uniqueIdStr != null)) {

                // A missing or unknown "based on" name resolves to the default base options.
                BasePublishOptions basePublishOptions = getBasePublishOptions(basePublishOptionsName,true);
                // The configuration gets its own derived options layered on the shared base
                // object, not a copy of the base.
                DerivedPublishOptions publishOptions = new DerivedPublishOptions(basePublishOptions);
                String codeToEvaluate = readInPublishOptions(publishOptions,bufferedReader);

                PublishConfiguration retrievedConfiguration = new PublishConfiguration(name,
                                                                                       associatedFile,
                                                                                       codeToEvaluate,
                                                                                       publishOptions);

                retrievedRunConfigurations.add(retrievedConfiguration);
                // Only flagged configurations enter the map; if two flagged ones share a file, the
                // one read later replaces the earlier one.
                if(mostRecentlyActioned) {
                    retrievedMostRecentlyActionedConfigurations.put(associatedFile,
                            retrievedConfiguration);
                }

                // Skips the remaining lines of this block, such as the publish call line, so the
                // next header read starts at the next configuration.
                readUntilStartOfConfiguration(bufferedReader);
            } else {
                throw new Exception("Annotations were missing from the configuration's header.");
            }
        }

        // A header carrying only a name annotation starts a block of base publish options.
        private boolean isPublishSettingsBlock(Map<Annotation,String> currentConfigurationHeader) {
            // For example, a header holding just NAME gives true, while NAME plus ASSOCIATED_FILE
            // and UNIQUE_ID gives false.
            return    (currentConfigurationHeader.get(Annotation.NAME) != null)
                   && (currentConfigurationHeader.keySet().size() == 1);
        }

    }

    /**
     * Display behaviour for the configuration list: its name as label, a fixed icon, the font left
     * unchanged, and an HTML tooltip.
     */
    public static class PublishConfigurationUiSupport implements UiSupport<PublishConfiguration> {

        @Override public String getDisplayName(PublishConfiguration configuration) {
            return configuration.getName();
        }

        @Override public Icon getIcon(PublishConfiguration configuration) {
            return FileTypeIcon.PUBLISH_CONFIGURATION.getIcon();
        }

        @Override public Font getFont(Font plainFont, PublishConfiguration configuration) {
            return plainFont;
        }

        @Override public String getActionName() {
            return lookup("publish.button");
        }

        /**
         * The expression goes inside a pre element so that its line breaks and spacing show in the
         * tooltip.
         */
        @Override public String getTooltip(PublishConfiguration configuration) {
            StringBuilder htmlString = new StringBuilder("<html>");
            htmlString.append("<div style=\"margin: 2px;\">");
            htmlString.append("<b>").append(lookup("matlabExpression.tooltip.title")).append("</b><br>");
            htmlString.append("<div style=\"margin: 3px;\">");
            htmlString.append("<pre style=\"margin: 0px;\">").append(configuration.getMatlabExpression()).append("</pre>");
            htmlString.append("</div></div></html>");
            return htmlString.toString();
        }

        @Override public ComponentDetailsEditor<PublishConfiguration> createEditorComponent() {
            return new PublishConfigurationDetailsEditor();
        }

        /**
         * Fixed help key for this configuration type.
         */
        @Override public String getHelpKey() {
            return "desktop_publish_config";
        }
    }

    /**
     * Converts a property's value to text with its own converter context, or the default context
     * when it has none; used when building the mdbpublish arguments.
     */
    private static String convertPropertyToString(Property property) {
        ConverterContext converterContext = (property.getConverterContext() == null)?
                ConverterContext.DEFAULT_CONTEXT : property.getConverterContext();

        return ObjectConverterManager.toString(property.getValue(),
                                               property.getType(),
                                               converterContext);
    }

}
