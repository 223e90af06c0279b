/*
 * Builds the variable viewer's toolstrip. getTools receives the viewer as a plain Object and
 * checks which provider interfaces it implements. It then registers either working tools or
 * placeholders on the primary and secondary tool sets. Tools added through addSupplier are built
 * only when the toolstrip calls their createTool, while actions passed to configureAndAdd exist at
 * once. The row and column range fields keep their text in step with a RangeSelectionModel and
 * send typed ranges to MATLAB for parsing on the MATLAB thread, then apply the result on the event
 * thread. The code-generation checkbox and the range fields hold listeners that their dispose
 * methods remove.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingListener;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSCheckBox;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.toolstrip.components.TSTextField;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableIdentifierProvider;
import com.mathworks.widgets.desk.DTToolstripFactory;
import com.mathworks.widgets.spreadsheet.IRegionOpProvider;
import com.mathworks.widgets.spreadsheet.ISpreadsheetSelectionController;
import com.mathworks.widgets.spreadsheet.RangeSelectionModel;
import com.mathworks.widgets.spreadsheet.SpreadsheetActions;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.Nullable;

/**
 * Creates the tools of the variable viewer toolstrip.
 */
class VariableToolFactory {

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private VariableToolFactory() {
    }

    /**
     * Adds the tools of the variable viewer toolstrip to the given tool sets.
     *
     * @param variableName
     * @param variableviewer     the instance of the variable viewer
     * @param primaryToolSet
     * @param secondaryToolSet
     */
    static void getTools(final String variableName, final Object variableviewer, TSToolSet primaryToolSet,
                                       TSToolSet secondaryToolSet) {

        setupPrintOptions(variableviewer, primaryToolSet);
        setupRangeSelection(variableName, variableviewer, primaryToolSet);
        // A region-op viewer gets four insert scopes and two delete scopes. Any other viewer still
        // gets both suppliers under the same keys, but with a null provider and an empty scope
        // array.
        if (variableviewer instanceof IRegionOpProvider) {
            IRegionOpProvider regionOpProvider = (IRegionOpProvider)variableviewer;
            primaryToolSet.addSupplier("insert", new InsertToolsetSupplier(primaryToolSet,
                                                                                      regionOpProvider,
                                                                                      ArrayUtils.getResource("insert.Title"),
                                                                                      new IRegionOpProvider.Scope[]{
                                                                                              IRegionOpProvider.Scope.ROWS,
                                                                                              IRegionOpProvider.Scope.ROWS_BELOW,
                                                                                              IRegionOpProvider.Scope.COLUMNS,
                                                                                              IRegionOpProvider.Scope.COLUMNS_TO_THE_RIGHT}));

            primaryToolSet.addSupplier("delete", new DeleteToolsetSupplier(primaryToolSet,
                                                                                    regionOpProvider,
                                                                                    ArrayUtils.getResource("delete.Title"),
                                                                                    new IRegionOpProvider.Scope[]{
                                                                                            IRegionOpProvider.Scope.ROWS,
                                                                                            IRegionOpProvider.Scope.COLUMNS}

            ));
        } else {
            primaryToolSet.addSupplier("insert", new InsertToolsetSupplier(primaryToolSet,
                                                                                      null,
                                                                                      ArrayUtils.getResource("insert.Title"),
                                                                                      new IRegionOpProvider.Scope[]{}));

            primaryToolSet.addSupplier("delete", new DeleteToolsetSupplier(primaryToolSet,
                                                                                    null,
                                                                                    ArrayUtils.getResource("delete.Title"),
                                                                                    new IRegionOpProvider.Scope[]{}
            ));

        }


        // The create supplier is registered for every viewer type and receives the viewer
        // unchanged.
        primaryToolSet.addSupplier("create", new VariableCreationSupplier(variableviewer));
        setupSorting(variableviewer, primaryToolSet);

        setupTranspose(variableviewer, primaryToolSet, variableName);

        // Format tools go on the secondary tool set and only for viewers that can supply value
        // editors; the variable name is passed along with the viewer.
        if (variableviewer instanceof ValueEditorProvider) {
            FormatToolsetSupplierFactory.createSupplier(secondaryToolSet,
                                                          (ValueEditorProvider)variableviewer,
                                                          variableName);
        }

        // The go_up action is built from the variable name, so it is skipped when the name is
        // null.
        if (variableName != null) {
            secondaryToolSet.configureAndAdd("go_up", new ArrayUtils.UpAction(variableName));
        }


        setupCodeGen(variableviewer, secondaryToolSet);

        // Each DocumentArrangement value is added under its enum name in lower case, so the tool
        // key matches the constant's name, paired with the action the desktop returns for that
        // arrangement in the "Array Editor" group.
        final Map<DTToolstripFactory.DocumentArrangement, Action> arrangemenActions = DTToolstripFactory.getDocumentArrangementActions(MatlabDesktopServices.getDesktop(), "Array Editor");
        for (DTToolstripFactory.DocumentArrangement arrangement : DTToolstripFactory.DocumentArrangement.values()) {
            secondaryToolSet.configureAndAdd(arrangement.name().toLowerCase(), arrangemenActions.get(arrangement));
        }
    }


    /**
     * For a code-gen provider, a supplier is registered that builds a checkbox wired to the
     * provider. Otherwise the whole codegen_section tool is removed from the tool set's contents,
     * using the variable_view_toolset dependency.
     */
    private static void setupCodeGen(final Object variableviewer, final TSToolSet secondaryToolSet) {
        final VariableCodeGenProvider provider;
        if (variableviewer instanceof VariableCodeGenProvider) {
            provider = (VariableCodeGenProvider)variableviewer;
            secondaryToolSet.addSupplier("codegen", new TSToolSet.ToolSupplier() {
                @Override
                public JComponent createTool(TSToolSet.ToolLocation toolLocation) {
                    // Each createTool call yields a new checkbox, and each one subscribes to the
                    // code generation setting until it is disposed.
                    final TSCheckBox cb = new CodeGenCheckbox();
                    cb.setAction(new MJAbstractAction() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // The state is read from the button that fired the event and forwarded
                            // to the provider, which decides what to do with the new setting.
                            boolean isEnabledInToolToolstrip = ((AbstractButton)e.getSource()).isSelected();
                            provider.codeGenSettingChanged(isEnabledInToolToolstrip);
                        }
                    });
                    // The starting state comes from the provider; after that, the checkbox's
                    // setting listener keeps it in step with later setting changes.
                    cb.setSelected(provider.isCodeGenEnabled());
                    cb.setText(ArrayUtils.getResource("variable.toolstrip.codegen.label"));
                    cb.setToolTipText(ArrayUtils.getResource("variable.toolstrip.codegen.Description"));
                    return cb;
                }
            });
        } else {
            // We should not be showing code gen section at all!
            secondaryToolSet.getContents().removeTool("codegen_section", new TSToolSetContents.Dependency("variable_view_toolset"));
        }
    }

    /**
     * A toolstrip checkbox that follows the shared code generation setting. The listener is added
     * in the constructor and removed in dispose, so an instance that is never disposed stays
     * subscribed.
     */
    private static class CodeGenCheckbox extends TSCheckBox implements Disposable {

        private SettingListener iSettingListener = new SettingAdapter() {
            public void settingChanged(final SettingChangeEvent eventData) {
                // The update is posted with invokeLater, so setSelected runs on the Swing event
                // thread whatever thread delivered the setting change.
                MJUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The event source is cast to Setting and its value to Boolean. A
                            // SettingException while reading is rethrown unchecked from inside the
                            // posted runnable.
                            CodeGenCheckbox.this.setSelected((Boolean)((Setting)eventData.getSource()).get());
                        } catch (SettingException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        };

        private CodeGenCheckbox() {
            ArrayUtils.addCodeGenerationSettingListener(iSettingListener);
        }

        @Override
        public void dispose() {
            ArrayUtils.removeCodeGenerationSettingListener(iSettingListener);
        }

    }


    /**
     * The "print" tool wraps the viewer's print action in a ChildAction, while print_all uses that
     * print action directly. print_selection and page_setup also come straight from
     * SpreadsheetActions for the same viewer.
     */
    private static void setupPrintOptions(final Object variableViewer,
                                          final TSToolSet primarySection) {

        // Setup print/page options
        primarySection.configureAndAdd("print", new ChildAction(SpreadsheetActions.getPrintAction(variableViewer)));

        primarySection.configureAndAdd("print_all", SpreadsheetActions.getPrintAction(variableViewer));
        primarySection.configureAndAdd("print_selection",
                                                 SpreadsheetActions.getPrintSelectionAction(variableViewer));

        primarySection.configureAndAdd("page_setup", SpreadsheetActions.getPageSetupAction(variableViewer));


    }


    private static void setupRangeSelection(final String variableName,
                                            final Object variableViewer,
                                            final TSToolSet primaryToolSet) {

        // Viewers with a selection controller get editable row and column range fields. Any other
        // viewer gets plain gray labels under separate *_label keys.
        if (variableViewer instanceof ISpreadsheetSelectionController) {
            final ISpreadsheetSelectionController controller = (ISpreadsheetSelectionController)variableViewer;
            // Setup the text editable areas specifying the row and column ranges

            primaryToolSet.addSupplier("row_range",
                                              new TSToolSet.ToolSupplier() {
                                                  @Override
                                                  public JComponent createTool(TSToolSet.ToolLocation toolLocation) {
                                                      // Each call builds a new field bound to the
                                                      // controller's row selection model, so the field
                                                      // always reflects and edits that model.
                                                      TSTextField rangeField = new RangeSelectionTextField(variableName,
                                                                                                           IRegionOpProvider.Scope.ROWS,
                                                                                                           controller.getSpreadsheetRowSelectionModel());
                                                      rangeField.setMnemonic(ArrayUtils.getResource("variable.toolstrip.rows.mnemonic"));
                                                      return rangeField;
                                                  }
                                              });

            primaryToolSet.addSupplier("column_range",
                                              new TSToolSet.ToolSupplier() {
                                                  @Override
                                                  public JComponent createTool(TSToolSet.ToolLocation toolLocation) {
                                                      // Same pattern as the row field, bound to the column
                                                      // selection model with the COLUMNS scope so parsing
                                                      // asks MATLAB for columns.
                                                      TSTextField columnField = new RangeSelectionTextField(variableName,
                                                                                                            IRegionOpProvider.Scope.COLUMNS,
                                                                                                            controller.getSpreadsheetColumnSelectionModel());

                                                      columnField.setMnemonic(ArrayUtils.getResource("variable.toolstrip.columns.mnemonic"));
                                                      return columnField;
                                                  }
                                              });


        } else {
            primaryToolSet.addSupplier("row_range_label",
                                              new TSToolSet.ToolSupplier() {
                                                  @Override
                                                  public JComponent createTool(TSToolSet.ToolLocation toolLocation) {
                                                      TSLabel rowLabel = new TSLabel(ArrayUtils.getResource("variable.toolstrip.rows.label"));
                                                      rowLabel.setForeground(Color.GRAY);
                                                      return rowLabel;
                                                  }
                                              });

            primaryToolSet.addSupplier("column_range_label",
                                              new TSToolSet.ToolSupplier() {
                                                  @Override
                                                  public JComponent createTool(TSToolSet.ToolLocation toolLocation) {
                                                      TSLabel columnLabel = new TSLabel(ArrayUtils.getResource("variable.toolstrip.columns.label"));
                                                      columnLabel.setForeground(Color.GRAY);
                                                      return columnLabel;
                                                  }
                                              });

        }

    }

    /**
     * Three SortAction instances are made. "sort" defaults to ascending and also decorates the
     * sort popup list, while sort_ascending and sort_descending each carry a fixed direction.
     */
    private static void setupSorting(final Object variableviewer,
                                     final TSToolSet primaryToolSet) {
        if (variableviewer instanceof ISortProvider) {
            // Setup sorting options
            SortAction sortAction = new SortAction((ISortProvider)variableviewer,
                                                   ITableController.SortDirection.ASCENDING);
            primaryToolSet.configureAndAdd("sort", sortAction);
            // Registering the same action as list decorator lets it set every popup item's enabled
            // state and receive item choices through listItemSelected.
            primaryToolSet.addListDecorator("sort", sortAction);

            SortAction sortAsc = new SortAction((ISortProvider)variableviewer,
                                                ITableController.SortDirection.ASCENDING);
            primaryToolSet.configureAndAdd("sort_ascending", sortAsc);

            SortAction sortDesc = new SortAction((ISortProvider)variableviewer,
                                                 ITableController.SortDirection.DESCENDING);
            primaryToolSet.configureAndAdd("sort_descending", sortDesc);

            // Custom labels apply only when the viewer provides them. The main "sort" action gets
            // only the ascending tooltip, and its name keeps the default.
            if (variableviewer instanceof ISortLabelProvider) {
                ISortLabelProvider sortLabelProvider = (ISortLabelProvider)variableviewer;
                sortAsc.setName(sortLabelProvider.getSortLabel(ITableController.SortDirection.ASCENDING));
                sortDesc.setName(sortLabelProvider.getSortLabel(ITableController.SortDirection.DESCENDING));
                sortAction.setTip(sortLabelProvider.getSortTooltip(ITableController.SortDirection.ASCENDING));
            }
        }
    }


    private static void setupTranspose(final Object variableviewer,
                                     final TSToolSet primaryToolSet, String variableName) {
        if (variableviewer instanceof ITransposeProvider) {
            // Setup transpose options
            TransposeVariableAction transposeAction = new TransposeVariableAction((ITransposeProvider)variableviewer);
            primaryToolSet.configureAndAdd("transpose", transposeAction);
            final String tooltipKey = "transpose.Tooltip";
            // The tooltip resource is formatted with the variable name as its argument.
            transposeAction.setTip(ArrayUtils.getResource(tooltipKey, variableName));
        }
    }


    /**
     * Always enabled; each invocation forwards straight to the provider's transposeVariable.
     */
    private static class TransposeVariableAction extends MJAbstractAction {
        private ITransposeProvider fProvider = null;

        private TransposeVariableAction(ITransposeProvider provider) {
            super("transpose");
            setEnabled(true);
            fProvider = provider;
        }

        public void actionPerformed(final ActionEvent e) {
            fProvider.transposeVariable();
        }
    }

    /**
     * One class serves as the toolstrip button action, as the popup list decorator and as the
     * listener for list choices. Its enabled state follows the selection only when the provider is
     * also a VariableIdentifierProvider.
     */
    private static class SortAction extends MJAbstractAction implements TSToolSet.ListDecorator, ListActionListener {
        private ISortProvider fProvider = null;
        private final ITableController.SortDirection fSortDirection;

        private SortAction(ISortProvider provider, ITableController.SortDirection sortDirection) {
            super("sort");
            // When the provider also identifies variables, the enabled state is recomputed on each
            // finished selection change and once right away; otherwise setEnabled is never called
            // here.
            if (provider instanceof VariableIdentifierProvider) {
                final VariableIdentifierProvider identifierProvider = (VariableIdentifierProvider)provider;

                identifierProvider.addVariableIdentifierListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // Only bother when selection complete
                        if (e.getValueIsAdjusting() == false) {
                            setEnabled(isEnabled(identifierProvider));
                        }
                    }
                });

                setEnabled(isEnabled(identifierProvider));
            }

            fProvider = provider;
            fSortDirection = sortDirection;
        }


        /**
         * The variable name is tried first, with the expression as fallback. If both are null the
         * result is false without asking the provider; otherwise the provider's
         * isSortEnabledForSelection decides, provided it is an ISortProvider.
         */
        private static boolean isEnabled(VariableIdentifierProvider identifierProvider) {
            VariableIdentifier identifier = identifierProvider.getVariableIdentifier();
            String var = identifier.getVariable();
            if (var == null) {
                var = identifier.getExpression();
            }

            boolean enabled = false;
            if (var != null && identifierProvider instanceof ISortProvider) {
                enabled = ((ISortProvider)identifierProvider).isSortEnabledForSelection();
            }
            return enabled;
        }

        /**
         * Only events from a TSButton sort, in this action's own direction. Choices in the popup
         * list reach doSort through listItemSelected instead.
         */
        public void actionPerformed(final ActionEvent e) {
            if (e.getSource() instanceof TSButton) {
                doSort(fSortDirection);
            }
        }


        /**
         * The null check guards the call into the provider, the only field the sort depends on.
         */
        private void doSort(final ITableController.SortDirection sortDirection) {
            if (fProvider != null) {
                fProvider.sortRows(sortDirection);
            }
        }

        /**
         * All items receive the same enabled state. If the provider does not identify variables,
         * every item is disabled. This action is then added as the list's action listener.
         */
        public void decorateList(PopupList popupList) {
            boolean enabled = false;

            if (fProvider != null && fProvider instanceof VariableIdentifierProvider) {
                final VariableIdentifierProvider identifierProvider = (VariableIdentifierProvider)fProvider;
                enabled = isEnabled(identifierProvider);
            }

            for (int ii = 0; ii < popupList.getModel().getSize(); ii++) {
                ListItem item = popupList.getModel().getElementAt(ii);
                item.setAttribute(ListItem.ENABLED_STATE, enabled);
            }

            popupList.addListActionListener(this);
        }

        /**
         * The direction comes from the item name. A name containing "descending", such as
         * "sort_descending", sorts descending; any other name, including "sort_ascending", sorts
         * ascending.
         */
        public void listItemSelected(final ListActionEvent listActionEvent) {
            if (listActionEvent.getListItem().getName().contains("descending")) {
                doSort(ITableController.SortDirection.DESCENDING);
            } else {
                doSort(ITableController.SortDirection.ASCENDING);
            }
        }
    }

    /**
     * Builds one arrayviewfunc call from the variable name, inserted unquoted as a MATLAB
     * expression, the user's range text as a string literal, and 'rows' for ROWS or 'columns' for
     * any other scope. The call is evaluated for one output. Any exception, including a failed
     * cast to double[], yields null.
     */
    private static double[] getSelectedIntervalsFromMatlab(IRegionOpProvider.Scope orientation,
                                                    final String variableName,
                                                    final String selectionRange) {
        double[] range;

        try {
            // Quotes are doubled so the range text stays inside the MATLAB string literal
            final String quotedRange = selectionRange.replace("'", "''");
            if (orientation == IRegionOpProvider.Scope.ROWS) {
                range = (double[])Matlab.mtEvalNoBreakpoints("arrayviewfunc('getSelectionIntervals'," + variableName + ",'" + quotedRange + "','rows')", 1);
            } else {
                range = (double[])Matlab.mtEvalNoBreakpoints("arrayviewfunc('getSelectionIntervals'," + variableName + ",'" + quotedRange + "','columns')", 1);
            }
            return range;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text shows the model's range string. Pressing Enter or a permanent focus loss with
     * changed text makes the worker parse the text on the MATLAB thread and apply the intervals on
     * the event thread. dispose removes the model listener.
     */
    private static class RangeSelectionTextField extends TSTextField implements ChangeListener, FocusListener, ActionListener, Disposable {
        private final IRegionOpProvider.Scope iOrientation;
        private final RangeSelectionModel iModel;
        private final String iVarName;
        /**
         * This stays null when MATLAB is unavailable, and then no typed text is ever parsed.
         */
        private MatlabWorker<List<int[]>> iSelectionParseWorker;

        RangeSelectionTextField(final String varName, final IRegionOpProvider.Scope orientation, final RangeSelectionModel model) {
            // Starts empty, with 7 columns as its width hint.
            super("", 7);
            iOrientation = orientation;
            iVarName = varName;
            iModel = model;

            iModel.addSelectionRangeListener(this);
            addFocusListener(this);
            addActionListener(this);
            // The initial stateChanged call also runs only when MATLAB is available. Otherwise the
            // text stays empty until the model fires a change or the field gains focus.
            if (Matlab.isMatlabAvailable()) {
                iSelectionParseWorker = new MatlabWorker<List<int[]>>() {
                    public List<int[]> runOnMatlabThread() {
                        double[] range = getSelectedIntervalsFromMatlab(iOrientation, iVarName, getText());
                        if (range == null) {
                            return null;
                        }
                        else {
                            // The first half holds the interval starts, the second half the ends (1-based)
                            List<int[]> intervals = new ArrayList<int[]>();
                            // For example, {2,5,3,7} has length 4, so two intervals are built:
                            // [1,2] and [4,6], converted to 0-based. With an odd length the last
                            // element is ignored, and an empty array gives an empty list rather
                            // than null.
                            for (int i=0; i < range.length / 2; ++i) {
                                intervals.add(new int[] { (int)range[i] - 1, (int)range[i + range.length / 2] - 1});
                            }
                            return intervals;
                        }
                    }

                    public void runOnAWTEventDispatchThread(final List<int[]> range) {
                        setSelectionIntervals(range);
                    }
                };
                stateChanged(null);
            }
        }

        /**
         * Null means MATLAB could not parse the text, so the field reverts to the model's current
         * range and the user's entry is dropped. Otherwise the model is updated and its own string
         * form is shown, which may differ from what was typed.
         */
        private void setSelectionIntervals(List<int[]> intervals) {
            if (intervals == null) {
                setText(iModel.getSelectionRangeString());
                return;
            }
            
            iModel.setSelectionIntervals(intervals);
            setText(iModel.getSelectionRangeString());
        }

        /**
         * This is called by the model's listener and, with a null event, by the constructor. The
         * text update is posted to the event thread, and scheduling failures are swallowed.
         */
        public void stateChanged(@Nullable final ChangeEvent e) {
            try {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setText(iModel.getSelectionRangeString());
                    }
                });
            } catch (Exception e1) {
                // Ignore failures to schedule the update
            }
        }

        public void dispose() {
            iModel.removeSelectionRangeListener(this);
        }
        
        public void actionPerformed(ActionEvent e) {
            // The worker starts only when the text differs from the model's string, so pressing
            // Enter on unchanged text makes no MATLAB call.
            if (iSelectionParseWorker != null && !iModel.getSelectionRangeString().equals(getText())) {
                iSelectionParseWorker.start();
            }
        }

        /**
         * Gaining focus reloads the model's range, which discards any edit that was never applied.
         */
        public void focusGained(FocusEvent e) {
            setText(iModel.getSelectionRangeString());
        }

        public void focusLost(FocusEvent e) {
            // A temporary focus loss, such as when the window is deactivated, leaves the edit
            // pending instead of parsing it.
            if (!e.isTemporary() && (iSelectionParseWorker != null) && !iModel.getSelectionRangeString().equals(getText())) {
                iSelectionParseWorker.start();
            }
        }


        public void setText(String t) {
            super.setText(t);
            // The tooltip shows the full text only when it is wider than the field. Before layout
            // the width is 0, so any non-empty text gets a tooltip, while empty text never does.
            if (getFontMetrics(getFont()).stringWidth(t) > getWidth()) {
                setToolTipText(t);
            }
            else {
                setToolTipText(null);
            }
        }
    }

    /**
     * Supplies insert actions: for each scope it asks the inherited provider for its insert action
     * with 0 as the second argument and casts the result to MJAbstractAction.
     */
    private static class InsertToolsetSupplier extends CommonInsDelToolsetSupplier {

        InsertToolsetSupplier(TSToolSet toolSet,
                                     IRegionOpProvider provider,
                                     String text,
                                     IRegionOpProvider.Scope[] scopes) {
            super(toolSet, provider, text, scopes, "insert");
        }

        MJAbstractAction getActionForScope(IRegionOpProvider.Scope scope) {
            return (MJAbstractAction)fRegionOpProvider.getInsertAction(scope, 0);
        }
    }

    /**
     * Mirrors the insert supplier but takes the provider's delete action for each scope, again
     * with 0 as the second argument.
     */
    private static class DeleteToolsetSupplier extends CommonInsDelToolsetSupplier {

        DeleteToolsetSupplier(TSToolSet toolSet,
                                     IRegionOpProvider provider,
                                     String text,
                                     IRegionOpProvider.Scope[] scopes) {
            super(toolSet, provider, text, scopes, "delete");
        }

        MJAbstractAction getActionForScope(IRegionOpProvider.Scope scope) {
            return (MJAbstractAction)fRegionOpProvider.getDeleteAction(scope, 0);
        }
       
    }


}
