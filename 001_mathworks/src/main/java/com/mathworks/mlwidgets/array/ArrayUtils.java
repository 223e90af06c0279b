package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspaceResources;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingListener;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.util.Log;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.spreadsheet.SpreadsheetPrefs;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;
import com.mathworks.widgets.spreadsheet.format.SupplementalFormatterFactory;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.apache.commons.lang.StringUtils;

/**
 * Class which exposes some um, well utilities.
 */
public final class ArrayUtils {
    private static final ResourceBundle BUNDLE =  ResourceBundle.getBundle("com.mathworks.mlwidgets.array.resources.RES_Array"); //NOI18N
    private static boolean sLogging = false;

    private static Formatter CLIPBOARD_FORMATTER;
    private static Formatter sSystemClipboardFormatter;
    private static Setting<Boolean> sCodeGenEnabledKey;
    private static final String DEFAULT_EMPTY = ""; //NOI18N

    static {
        /*
         * If Matlab is available then use the clipboard formatter from
         * SupplementalFormatterFactory.
         */
        CLIPBOARD_FORMATTER = FormatIdentifier.getDefaultInstance().getFormatter();
        if(Matlab.isMatlabAvailable()) {
            CLIPBOARD_FORMATTER = SupplementalFormatterFactory.getClipboardFormatter();

            /*
             * Alternate clipboard formatter that uses the user's locale specific decimal separator.
             */
            sSystemClipboardFormatter = SupplementalFormatterFactory.getClipboardFormatter(SpreadsheetPrefs.getDecimalSeparator());
            Prefs.addListener(new ClipboardPrefListener(), SpreadsheetPrefs.getDecimalSeparatorKey());
        } else {
            CLIPBOARD_FORMATTER = FormatIdentifier.getDefaultInstance().getFormatter();
            sSystemClipboardFormatter = FormatIdentifier.getDefaultInstance().getFormatter();
        }
    }

    private static class ClipboardPrefListener implements PrefListener {
        @Override
        public void prefChanged(PrefEvent prefEvent) {
            refreshSystemClipboardFormatter();
        }
    }

    private ArrayUtils() {
    }

    /**
     * Given a key, return the string in the resource bundle
     * @param key
     * @return
     */
    public static String getResource(final String key) {
        return BUNDLE.getString(key);
    }

    public static String getResource(String key, String string) {
        return MessageFormat.format(getResource(key), string);
    }

    public static String getCurrentStack(Object origin) {
        String workspaceName = "Base";
        MatlabDebugServices.StackInfo stackInfo = MatlabDebugServices.createStackInfo(origin);
        if(stackInfo != null) {
            workspaceName = stackInfo.getWorkspaceNames()[stackInfo.getCurrentEntryIndex()];
            if(workspaceName.equals("<Base>"))
                workspaceName = "Base";
        }
        return workspaceName;
    }

    private static void refreshSystemClipboardFormatter() {
        sSystemClipboardFormatter = SupplementalFormatterFactory.getClipboardFormatter(SpreadsheetPrefs.getDecimalSeparator());
    }

    static String arrayToMatlabConstructor(final TableModel model, final int classOfModel, final boolean labels, final String matlabClass) {
        return createArrayConstructor(model, classOfModel, labels, true, matlabClass); //NOI18N
    }

    static String arrayToTabbedConstructor(final TableModel model, final int classOfModel, final boolean labels) {
        return createArrayConstructor(model, classOfModel, labels, false, null);
    }

    private static String createArrayConstructor(final TableModel model,
                                                 final int classOfModel, final boolean labels,
                                                 final boolean toMatlab,
                                                 final String matlabClass) {

        if (model == null) {
            return null;
        }

        /*
         * Separator used to distinguish columns in the built constructor.  For use in matrix constructor matlab code.
         */
        int cellSeparator = toMatlab ? 44 : 9;
        // The cell separator is 44 (comma) for MATLAB code and 9 (tab) for tabbed text; if the
        // decimal separator equals it, a value like 1,5 would split into two cells, so a space
        // (32) is used instead.
        if(SpreadsheetPrefs.getDecimalSeparator() == cellSeparator){
            //The decimal separator clashes with the cell separator, so use a space instead.
            cellSeparator = 32;

        }

        /*
         * Separator used to distinguish rows in the built constructor.  For use in matrix constructor matlab code.
         */
        final int rowSeparator = toMatlab ? 59 : 10;


        String startCell = ""; //NOI18N
        String endCell = ""; //NOI18N
        // Brackets are only added for MATLAB code; tabbed output has no delimiters around it.
        if (toMatlab) {
            // 1 is the cell class, 0 the value class
            if (classOfModel == 1) {
                startCell = "{"; //NOI18N
                endCell = "}"; //NOI18N
            } else if (classOfModel != 0 || (matlabClass != null && matlabClass.equals("string"))){     //NOI18N
                startCell = "[";    //NOI18N
                endCell = "]";  //NOI18N
            } else {
                startCell = "{"; //NOI18N
                endCell = "}"; //NOI18N
            }
        }

        // With labels, a ValueTableModel supplies its preformatted section text, and tabs and
        // newlines are remapped to the chosen separators instead of formatting cell by cell.
        if(labels && model instanceof ValueTableModel){
            ValueTableModel vtm = (ValueTableModel) model;
            String array = vtm.getRODataForSection(0, 0);
            if(array != null){
                //Drop the trailing blank line.
                if(array.endsWith("\n\n")){
                    array = array.substring(0, array.length()-2);
                }
                return startCell + array.replace('\t', (char) cellSeparator).replace('\n', (char) rowSeparator) + endCell;
            }
        }

        // The capacity assumes about 7 characters per cell; it only sizes the buffer, so a wrong
        // guess costs nothing but growth.
        final StringBuilder array = new StringBuilder(model.getRowCount() * model.getColumnCount() * 7);

        /*
         * Flag used to indicate if every cell in the model is a String
         */
        boolean allStrings = true;

        /*
         * Used to track if we are processing the first row
         */
        boolean firstRow = true;
        // The row separator goes before every row but the first, so no trailing separator is
        // written.
        for (int rowIndex = 0; rowIndex < model.getRowCount(); rowIndex++) {
            if(firstRow) {
                firstRow = false;
            } else {
                array.append((char) rowSeparator);
            }
            for (int columnIndex = 0; columnIndex < model.getColumnCount(); columnIndex++) {
                final String valueQuotesString = StringUtils.defaultString(getValueQuotesString(model, rowIndex, columnIndex, labels, toMatlab));

                // A single cell that is not wrapped in double quotes turns off the string-array
                // brackets for the whole result.
                if(allStrings && (!valueQuotesString.startsWith("\"") || !valueQuotesString.endsWith("\"")))
                    allStrings = false;

                if(toMatlab){
                    array.append(replaceEscapeCharsWithMatlabCode(valueQuotesString));
                }else{
                    array.append(valueQuotesString);
                }
                if(columnIndex < model.getColumnCount()-1){
                    array.append((char) cellSeparator);
                }
            }
        }

        //Every value is a double-quoted string, so build a string array
        if(allStrings && toMatlab) {
            startCell = "[";
            endCell = "]";
        }

        return startCell + array + endCell;
    }

    /**
     * Replaces carriage returns, newlines and tabs in the string with the matching
     * matlab char() code and wraps the result in square brackets if anything was replaced.
     */
    private static String replaceEscapeCharsWithMatlabCode(String value) {
        if(value == null)
            return null;

        String varWithMatlabCode = value.replace("\r", "\' char(13) \'");
        varWithMatlabCode = varWithMatlabCode.replace("\n", "\' char(10) \'");
        varWithMatlabCode = varWithMatlabCode.replace("\t", "\' char(9) \'");

        //Add the square brackets around the value iff there are terms around the control characters.
        if(varWithMatlabCode.length() != value.length()) {
            varWithMatlabCode = "[" + varWithMatlabCode + "]";
        }

        return varWithMatlabCode;

    }

    /**
     * MATLAB code uses the fixed clipboard formatter, while tabbed text uses the one that follows
     * the decimal separator preference. Returns null when the cell value is null.
     */
    private static String getValueQuotesString(final TableModel model, final int rowIndex, final int columnIndex, final boolean labels, final boolean toMatlab) {
        String returnValue = null;
        Object value;

        /*
         * Get the proper formatter for the elements of the matrix constructor.
         */
        final Formatter formatterToUse = toMatlab ? CLIPBOARD_FORMATTER : sSystemClipboardFormatter;

        if (model instanceof ValueTableModel) {
            final ValueTableModel valueTableModel = (ValueTableModel)model;
            value = valueTableModel.getValueAt(rowIndex, columnIndex, labels, formatterToUse);
        } else {
            value = model.getValueAt(rowIndex, columnIndex);
        }
        if (value instanceof ValueDataSection) {
            final ValueDataSection dataSection = (ValueDataSection) value;
            returnValue = dataSection.format(formatterToUse, toMatlab);
        } else if (value != null) {
            returnValue = value.toString();
        }
        return returnValue;
    }

    public static void setLogging(final boolean logging) {
        sLogging = logging;
    }

    public static boolean isLogging() {
        return sLogging;
    }

    public static void log(final Class class1, final int row, final String message) {
        log(class1.getName(), row, message);
    }

    public static void log(final String string, final int row, final String message) {
        if (sLogging)
            Log.printLn(string + " : " + row + " : " + message); //NOI18N
    }

    @Deprecated
    public static void arrayViewAlert(final Frame frame, final String messageKey) {
        ArrayDialog.showErrorDialog(messageKey);
    }

    public static MJAbstractAction getSaveAction(final String varName, final SaveActionProvider provider) {
        return new SaveAction(varName, provider);
    }

    public static class UpAction extends BaseAction {
        protected String upVarName;
        private final ActionListener listener;

        public UpAction(final String upVarName) {
            this(upVarName, null);
        }

        public void setVariableName(final String varName) {
            upVarName = WorkspaceCommands.getImmediateParentIdentifier(varName);
            setEnabled(upVarName != null);
        }

        public UpAction(final String upVarName, final ActionListener listener) {
            super("variable-up-one-level", "GoUp"); //NOI18N
            this.setVariableName(upVarName);
            this.listener = listener;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (upVarName != null) {
                if (listener == null) {
                    WorkspaceCommands.openVariable(upVarName);
                } else {
                    listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, upVarName));
                }
            }
        }
    }

    public static class PageSetupAction extends BasePrintAction {
        /**
         * Creates a new PageSetupAction.
         * @param provider the print action provider associated with this action.
         */
        public PageSetupAction(final PrintActionProvider provider) {
            super(provider, "show-page-setup", "PageSetup"); //NOI18N
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            getProvider().pageSetup();
        }
    }

    public static class PrintAction extends BasePrintAction {
        /**
         * Creates a new PrintAction.
         * @param provider the print action provider associated with this action.
         */
        public PrintAction(final PrintActionProvider provider) {
            super(provider, "print", "Print");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            getProvider().print();
        }
    }

    public static class PrintSelectionAction extends BasePrintAction {
        /**
         * Creates a new PrintSelectionAction.
         * @param provider the print action provider associated with this action.
         */
        public PrintSelectionAction(final PrintActionProvider provider) {
            super(provider, "print-selection", "PrintSelection"); //NOI18N
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            getProvider().printSelection();
        }
    }

    public static String getSelectionString(List<int[]> rows, int rowCount, List<int[]> cols, int colCount) {
        if (rows.size() == 1 &&
                cols.size() == 1 &&
                rows.get(0)[0] == 0 &&
                rows.get(0)[1] == rowCount -1 &&
                cols.get(0)[0] == 0 &&
                cols.get(0)[1] == colCount - 1) {
            return "";
        } else {
            return SpreadsheetUtils.getSelectionString(rows, rowCount) + "," + SpreadsheetUtils.getSelectionString(cols, colCount);
        }
    }

    /**
     * Keeps intervals in order until the inclusive counts reach desiredTotal. The interval that
     * crosses the limit has its end changed in place, so the caller's list is modified. Example:
     * [0,9],[20,29] with total 15 gives [0,9],[20,24].
     */
    static List<int[]> getTruncatedIntervalList(List<int[]> intervals, final int desiredTotal) {

        List<int[]> out = new ArrayList<int[]>();
        int numSoFar = 0;

        for (int[] interval : intervals) {
            // Once the total is reached, later intervals are dropped rather than added empty.
            if (desiredTotal <= numSoFar) {
                break;
            }

            boolean issueWithNumber = interval[1] - interval[0] + 1 + numSoFar > desiredTotal;
            if (issueWithNumber) {
                //we have reached or exceeded the number of desired values.
                //we only want some of the values so just reset the second value of this interval.
                interval[1] = (desiredTotal - numSoFar) + interval[0] - 1;
            }

            out.add(interval);
            numSoFar += interval[1] - interval[0] + 1;
        }
        return out;
    }

    /**
     * Returns null without MATLAB, so callers must check for null. The setting is created once and
     * cached in a static field on first use.
     */
    private static Setting<Boolean> getCodeGenSetting() throws SettingException {
        if(!Matlab.isMatlabAvailable())
            return null;

        if(sCodeGenEnabledKey == null){
            final SettingPath appPath = new SettingPath(MvmContext.get());
            final SettingPath settingsPath = new SettingPath(appPath, new String[]{"matlab", "desktop", "arrayeditor"});
            sCodeGenEnabledKey = new Setting<Boolean>(settingsPath, Boolean.class, "CodeGenEnabled");
        }

        return sCodeGenEnabledKey;
    }

    static void addCodeGenerationSettingListener(final SettingListener listener){
        try {
            final Setting<Boolean> codeGenSetting = getCodeGenSetting();
            if(codeGenSetting != null)
                codeGenSetting.addListener(listener);
        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    static void removeCodeGenerationSettingListener(final SettingListener listener){
        try {
            final Setting<Boolean> codeGenSetting = getCodeGenSetting();
            if(codeGenSetting != null)
                codeGenSetting.removeListener(listener);
        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isCodeGenEnabled(){
        try {
            //Without MATLAB there is no setting, so code generation counts as enabled.
            if(getCodeGenSetting() == null)
                return true;
            // The setting is looked up a second time here; because it is cached, this returns the
            // same object.
            return getCodeGenSetting().get();
        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    public static void setCodeGenEnabled(final boolean enable){
        try {
            // Without MATLAB the setting is null, so this line throws a NullPointerException
            // instead of ignoring the call.
            getCodeGenSetting().set(enable);
        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getUniqueMatlabVariableName(final String varName) {
        return getUniqueMatlabVariableName(varName, DEFAULT_EMPTY);
    }

    /**
     * This takes the original variable name and adds the number as suffix so that
     * the variable doesn't conflict an already existing variable name
     *
     * e.g. if you have a struct which is some deeply nested array of cells.
     * The variable may look like 'a.asdf.b(4,5).m'.  So we want to be able to take
     * that awkward name and get a reasonable, unique variable name for it.  This
     * method does that by removing all of the non-word characters from the string.
     * We first need to break up the string that is a struct name into parts
     */
    public static String getUniqueMatlabVariableName(final String varName, final String suffix) {
        String validVarName;
        // Only the field part of the name is kept, and it is made into a valid identifier before
        // any existence check.
        String nameToCheck = makeValidName(ExtractVariableAction.getFieldName(varName));
        String returnStr = null;

        try {
            String itemSuffix = DEFAULT_EMPTY;
            int i = 0;

            boolean variableExists = true;
            // Asks MATLAB whether the name exists as a variable and appends 1, 2, ... until it
            // does not. Example: x, then x1, then x2. The result is compared with a tolerance
            // because it comes back as a double.
            while(variableExists) {
                final Object exist = Matlab.mtEval("builtin('exist','"+ nameToCheck + suffix + itemSuffix + "','var')", //NOI18N
                        1);
                if(exist instanceof double[]){
                    final double[] result = ((double[]) exist);
                    if(result.length == 1 && result[0] > 0.9 && result[0] < 1.1){
                        variableExists = true;
                        i = i + 1;
                        itemSuffix = Integer.toString(i);
                        continue;
                    }
                }

                returnStr = nameToCheck + suffix + itemSuffix;
                variableExists = false;
            }
        } catch (Exception e1) {
            //Ignore the error and return the nameToCheck
            returnStr = nameToCheck;
        }

        validVarName = returnStr;
        return validVarName;
    }


    /**
     * This replaces all the non-word characters in the string with underscores
     * and prefixes an 'x' if the name does not start with a letter
     */
     private static String makeValidName(final String fieldName) {
         final String nameToCheck = fieldName.replaceAll("\\W", "_"); //NOI18N
         // Example: 2abc becomes x2abc, and a.b(1) first becomes a_b_1_.
         return nameToCheck.replaceAll("^([^a-zA-Z])", "x$1"); //NOI18N
    }

    /**
     * Get the default column width using the font prefs
     */
    public static int getTableColumnWidthForFont() {
        return getTableColumnWidthForFont(75);
    }

    /**
     * This returns the size of the column in pixels for the ArrayViewPanel.  Note, that
     * the repainting of the tables to reflect the new sized columns is not necessarily
     * instant, so the user may set the column width and the new column width may
     * appear a short amount of time later.
     */
    public static int getTableColumnWidthForFont(final int defaultWidth) {
        int colWidth = defaultWidth;
        if(Matlab.isMatlabAvailable()) {
            try {
                Font f = null;
                final String fontPref = Prefs.getStringPref("Desktop.Font.VariableEditor");
                switch (fontPref) {
                    case "TextFont":
                        f = FontPrefs.getTextFont();
                        break;
                    case "CodeFont":
                        f = FontPrefs.getCodeFont();
                        break;
                    default:
                        f = Prefs.getFontPref("Desktop.Font.VariableEditor2.Custom");
                        break;
                }
                // The base width is 75; any other defaultWidth shifts the font-based width by its
                // difference from 75.
                colWidth = getDefaultColumnWidthForFont(defaultWidth, f);
            } catch (Exception e) {
                // On any failure the caller's defaultWidth is kept.
                e.printStackTrace();
            }
        }
        return colWidth;
    }

    public static String getVarNameExpression(final String name, final int index) {
        boolean isValidIdentifier = true;

        // Names that are not ASCII printable, are empty, do not start with a letter, or contain
        // non-word characters are replaced by the index in parentheses, for example (3).
        if(!StringUtils.isAsciiPrintable(name)){
            isValidIdentifier = false;
        }else if(name.length() == 0){
            isValidIdentifier = false;
        //#[A-z][A-z0-9_]*# This regular expression is the definition of a valid matlab
        //identifier.  We only want the first character of the string so the regexp
        //shortens too. i.e. we only want matches for "#[A-z]*#" from the regular expression.
        }else if(!StringUtils.isAlpha(name.substring(0, 1))){
            isValidIdentifier = false;
        }else if(!name.matches("^[\\w]*$")){ //NOI18N
            //Regular expression for word characters
            isValidIdentifier = false;
        }

        return isValidIdentifier ? name : "(" + index + ")"; //NOI18N
    }

    private static int getDefaultColumnWidthForFont(final int defaultWidth, final Font font){
        int baseDefaultColWidth = defaultWidth - 75;
        final int size = font.getSize();
        int colWidth = defaultWidth;
        // Example: a 12-point font gives 120 - 50 = 70 before scaling. This value replaces the
        // default only when it is wider, and it is capped at 300.
        int sized = (size*10-50);
        sized = ResolutionUtils.scaleSize(sized);
        sized = sized + baseDefaultColWidth;
        if (sized > defaultWidth) {
            colWidth = Math.min(300, sized);
        }
        return colWidth;
    }

    /**
     * This converts a string that may have control characters in it into
     * a string that is a matlab concatenation of those characters.  This way,
     * it can be copied and pasted directly to the Matlab command window.
     */
    public static String convertControlCharactersAndSingleQuotes(final String str, final String extra) {
        // Each character becomes its own quoted term inside brackets. Codes below 32 and 127
        // become char(n), and a single quote is doubled. For example, it's becomes [ 'i'  't'
        // ''''  's' ]. The extra parameter is unused.
        String matlabCode = "["; //NOI18N
        for (int i = 0; i < str.length(); i++) {
            if(str.charAt(i) < 32 || str.charAt(i) == 127)
                matlabCode += " char(" + (int)str.charAt(i) + ") "; //NOI18N
            else if(str.charAt(i) == '\'') {
                //Always add an extra single quotation
                matlabCode += " '" + str.charAt(i) + str.charAt(i) + "' ";  //NOI18N
            } else {
                matlabCode += " '" + str.charAt(i) + "' "; //NOI18N
            }
        }

        matlabCode += "]"; //NOI18N

        return matlabCode;
    }

    /**
     * Interface which provides clients with the methods for printing pieces
     * of file.
     *
     */
    public static interface PrintActionProvider extends ActionProvider {
        /**
         * Invoked when the print action has been activated.
         */
        public void print();
        /**
         * Invoked when the page setup action has been activated.
         */
        public void pageSetup();
        /**
         * Invoked when the printSelection action has been activated.
         */
        public void printSelection();

    }

    /**
     * Base interface for action providers.  An ActionProvider is responsible
     * for providing access to the component associated with the Action.
     */
    static interface ActionProvider {
        /**
         * Register the action with the provider
         * @param action the action to register.
         */
        void registerWithInputAndActionMaps(MJAbstractAction action);
    }

   interface CreateVariableActionProvider extends ActionProvider {
        /**
         * Get the <code>VariableIdentifier</code> which describes the current
         * source data.
         * @return the <code>VariableIdentifier</code> the Editor is using.
         */
        VariableIdentifier getVariableIdentifier();
    }

   public interface SaveActionProvider extends ActionProvider {
        Component getComponentForDialog();
    }

    /**
     * BaseAction for all actions in the ArrayUtils class.
     */
    abstract static class BaseAction extends MJAbstractAction {
        BaseAction(final String tag, final String id) {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("VariableEditor",
                tag, this);
            this.setComponentName(id);
        }
    }

    static class ExtractAction extends BaseAction {
        private final CreateVariableActionProvider varProvider;

        ExtractAction(final CreateVariableActionProvider varProvider) {
            super("create-variable-from-selection", "CreateVarFromSel"); //NOI18N
            this.varProvider = varProvider;
             varProvider.registerWithInputAndActionMaps(this);
       }

        @Override
        public void actionPerformed(final ActionEvent event) {
            final VariableIdentifier identifier =
                    varProvider.getVariableIdentifier();
            if (identifier != null) {
                String extract = identifier.getVariable();
                if (extract == null) {
                    extract = identifier.getExpression();
                }
                if (extract != null)
                {
                // With the toolstrip, the new variable is created and opened; otherwise it is only
                // created from the value.
                if (MatlabDesktopServices.getDesktop().useToolstrip()){
                WorkspaceCommands.createAndOpenVariable(extract);
                } else {
                WorkspaceCommands.createVariableUsingValue(extract);
                }
                }
            }
        }
    }

    private static class SaveAction extends BaseAction {
        private final String variableName;
        private final SaveActionProvider actionProvider;

        SaveAction(final String varName, final SaveActionProvider provider) {
            super("save-workspace", "Save"); //NOI18N
            this.variableName = varName;
            this.actionProvider = provider;
            setName(WorkspaceResources.getSaveWorkspaceLabel());
            actionProvider.registerWithInputAndActionMaps(this);
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            //Find frame for the component.
            final Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, actionProvider.getComponentForDialog());
            WorkspaceCommands.saveVariables(new String[]{variableName}, frame);
        }
    }

    private abstract static class BasePrintAction extends BaseAction {
       private final PrintActionProvider provider;
       /**
        * Creates a new BasePrintAction.
        * @param provider the print action provider associated with this action.
        * @param keyBindingTag the tag for the key binding.
        * @param componentName the identifier used in registering this action.
        */
       BasePrintAction(final PrintActionProvider provider, final String keyBindingTag,
               final String componentName) {
           super(keyBindingTag, componentName);
           this.provider = provider;
           provider.registerWithInputAndActionMaps(this);
       }
       /**
        * Get the provider that services this action.
        * @return the <code>PrintActionProvider</code>.
        */
       PrintActionProvider getProvider() {
           return provider;
       }
    }



}
