/*
 * Creates and holds the Swing actions, two numeric step fields and an input map that drive an
 * editor's Codepad cell features, and hands them to the desktop toolbar, the insert menu and key
 * bindings. Two evaluate-cell actions are static and shared by every instance: one static observer
 * sends their events to the active editor's Codepad, and each instance wraps them in ChildAction
 * children whose enabled state is set per editor. All other actions belong to the instance and
 * report to the single Observer given to observeCodepadActions. Their enabled state comes from
 * enableCodepadActions. That method can only relink input maps after addComponentActions has
 * created them.
 */
package com.mathworks.mde.editor.codepad;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.EditorAction;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.editor.MatlabBatchedBusyIdleStateManager;
import com.mathworks.mde.editor.MatlabEditorApplication;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.DTToolBarConfiguration;
import com.mathworks.widgets.desk.DTToolBarInfo;
import com.mathworks.widgets.desk.DTToolSet;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.ActionMap;

public final class CodepadActionManager {
    /**
     * Keys for the two text-field tools. They must match the entries used in
     * buildToolBarConfiguration so the fields are placed in the layout.
     */
    private static final String CODEPAD_INC_FIELD_KEY= "codepad-increment-field"; //NOI18N
    private static final String CODEPAD_MULT_FIELD_KEY= "codepad-multiply-field"; //NOI18N
    /**
     * Localized labels, looked up from resources once when the class loads.
     */
    private static final String ENABLE_CODEPAD= EditorUtils.lookup("menuitem.Codepad.CodepadModeOff");
    private static final String DISABLE_CODEPAD= EditorUtils.lookup("menuitem.Codepad.CodepadModeOn");
    /**
     * Shared across all managers, so enabling them in codepadModeToggled affects every editor at
     * once.
     */
    private static final EditorAction.ObservableAction sCodepadEvalCellAction=CodepadAction.CODEPAD_EVALUATE_CELL.getAction();
    private static final EditorAction.ObservableAction sCodepadEvalCellAdvanceAction=CodepadAction.CODEPAD_EVALUATE_CELL_ADVANCE.getAction();

    //
    // Global evaluate cell actions
    //
    static {
        // One observer serves both shared actions and tells them apart only by the event id.
        final Observer observer = new Observer() {
            public void update(final Observable o, final Object arg) {
                // The notifying action must pass an ActionEvent as the argument; any other object
                // makes this cast throw ClassCastException.
                final int id = ((ActionEvent)arg).getID();
                final Editor editor = MatlabEditorApplication.getInstance().getActiveEditor();
                // Returns quietly when no editor is active or the active one is not M code, so the
                // shortcuts do nothing for other file types.
                if (editor == null || !editor.isMCode())
                    return;
                // getCodepad only asserts that the "Codepad" property is set. With assertions off,
                // a missing Codepad gives a NullPointerException on the next line.
                final Codepad codepad = getCodepad(editor);
                // The first argument is true only when the event came from the
                // evaluate-and-advance action; the plain evaluate-cell action passes false.
                codepad.evalForActiveFile(id == CodepadAction.CODEPAD_EVALUATE_CELL_ADVANCE.getId(), false);
            }
        };
        sCodepadEvalCellAction.setObserver(observer);
        sCodepadEvalCellAdvanceAction.setObserver(observer);
    }

    // Static
    public static void groupOpened(final Desktop desktop) {
        // Registers the shared actions with the desktop while the group is open; groupClosed
        // removes the same two, so the calls should come in pairs.
        desktop.addAction(sCodepadEvalCellAction);
        desktop.addAction(sCodepadEvalCellAdvanceAction);
    }

    public static void groupClosed(final Desktop desktop) {
        desktop.removeAction(sCodepadEvalCellAction);
        desktop.removeAction(sCodepadEvalCellAdvanceAction);
    }

    // Per instance
    private final ChildAction fCodepadEvalCellInstanceAction=new ChildAction(sCodepadEvalCellAction, false);
    private final ChildAction fCodepadEvalCellAdvanceInstanceAction=new ChildAction(sCodepadEvalCellAdvanceAction, false);

    // Per instance actions
    private final EditorAction.ObservableAction fCodepadEvalFileAction       = CodepadAction.CODEPAD_EVALUATE_FILE.getAction();
    private final EditorAction.ObservableAction fCodepadNextAction           = CodepadAction.CODEPAD_NEXT_CELL.getAction();
    private final EditorAction.ObservableAction fCodepadPrevAction           = CodepadAction.CODEPAD_PREVIOUS_CELL.getAction();
    private final EditorAction.ObservableAction fCodepadPlusAction           = CodepadAction.CODEPAD_PLUS.getAction();
    private final EditorAction.ObservableAction fCodepadMinusAction          = CodepadAction.CODEPAD_MINUS.getAction();
    private final EditorAction.ObservableAction fCodepadMultiplyAction       = CodepadAction.CODEPAD_MULTIPLY.getAction();
    private final EditorAction.ObservableAction fCodepadDivideAction         = CodepadAction.CODEPAD_DIVIDE.getAction();
    private final EditorAction.ObservableAction fCodepadIncreaseAddAction    = CodepadAction.CODEPAD_INCREASE_ADD.getAction();
    private final EditorAction.ObservableAction fCodepadDecreaseAddAction    = CodepadAction.CODEPAD_DECREASE_ADD.getAction();
    private final EditorAction.ObservableAction fCodepadIncreaseMultAction   = CodepadAction.CODEPAD_INCREASE_MULT.getAction();
    private final EditorAction.ObservableAction fCodepadDecreaseMultAction   = CodepadAction.CODEPAD_DECREASE_MULT.getAction();
    private final EditorAction.ObservableAction fCodepadAddDividerAction     = CodepadAction.CODEPAD_ADD_DIVIDER.getAction();
    private final EditorAction.ObservableAction fCodepadCreateCellAction     = CodepadAction.CODEPAD_CREATE_CELL.getAction();
    private final EditorAction.ObservableAction fCodepadCellTitleAction      = CodepadAction.CODEPAD_SHOW_CELL_TITLES.getAction();
    private final EditorAction.ObservableAction fCodepadCreateTitleAction    = CodepadAction.CODEPAD_CREATE_TITLE.getAction();
    private final EditorAction.ObservableAction fCodepadCreateTitleNoCellBreakAction =
    		CodepadAction.CODEPAD_CREATE_TITLE_NO_CELL_BREAK.getAction();
    private final EditorAction.ObservableAction fCodepadDocumentTitleAction  = CodepadAction.CODEPAD_DOCUMENT_TITLE.getAction();
    private final EditorAction.ObservableAction fCodepadForceSnapshotAction  = CodepadAction.CODEPAD_FORCE_SNAPSHOT.getAction();
    private final EditorAction.ObservableAction fCodepadHyperlinkAction      = CodepadAction.CODEPAD_HYPERLINK.getAction();
    private final EditorAction.ObservableAction fCodepadBoldTextAction       = CodepadAction.CODEPAD_BOLD_TEXT.getAction();
    private final EditorAction.ObservableAction fCodepadItalicTextAction     = CodepadAction.CODEPAD_ITALIC_TEXT.getAction();
    private final EditorAction.ObservableAction fCodepadMonoTextAction       = CodepadAction.CODEPAD_MONO_TEXT.getAction();
    private final EditorAction.ObservableAction fCodepadBulletListAction     = CodepadAction.CODEPAD_BULLET_LIST.getAction();
    private final EditorAction.ObservableAction fCodepadPreformattedAction   = CodepadAction.CODEPAD_PREFORMATTED.getAction();
    private final EditorAction.ObservableAction fCodepadSampleCodeAction     = CodepadAction.CODEPAD_SAMPLE_CODE.getAction();
    private final EditorAction.ObservableAction fCodepadTexEqAction          = CodepadAction.CODEPAD_TEX_EQUATION.getAction();
    private final EditorAction.ObservableAction fCodepadHtmlMarkupAction     = CodepadAction.CODEPAD_HTML_MARKUP.getAction();
    private final EditorAction.ObservableAction fCodepadImageTextAction      = CodepadAction.CODEPAD_IMAGE.getAction();
    private final EditorAction.ObservableAction fCodepadLatexMarkupAction    = CodepadAction.CODEPAD_LATEX_MARKUP.getAction();
    private final EditorAction.ObservableAction fCodepadLatexInlineMathAction= CodepadAction.CODEPAD_LATEX_INLINE_MATH.getAction();
    private final EditorAction.ObservableAction fCodepadNumberedListAction   = CodepadAction.CODEPAD_NUMBERED_LIST.getAction();
    private final EditorAction.ObservableAction fCodepadDemoAction           = CodepadAction.CODEPAD_DEMO.getAction();
    /**
     * Default step values. Double.toString writes them as "1.0" and "1.1", and they are later
     * parsed back with Codepad.NUMERIC_FORMAT.
     */
    private final MJTextField fIncField                         = createTextField(/*Value=*/1.0);
    private final MJTextField fMultField                        = createTextField(/*Value=*/1.1);
    /**
     * Both maps stay null until addComponentActions runs. enableCodepadActions skips relinking
     * while either is null.
     */
    private MInputMap fCodepadInputMap;
    private MInputMap fEmptyInputMap;
    
    /**
     * Gives the fields component names and localized accessible names so they can be found by name
     * and read by assistive tools.
     */
    public CodepadActionManager() {
        fIncField.setName("CodepadIncrementTextField");
        fIncField.getAccessibleContext().setAccessibleName(EditorUtils.lookup("editor.acc.CodepadIncrement"));
        fMultField.setName("CodepadMultiplyTextField");
        fMultField.getAccessibleContext().setAccessibleName(EditorUtils.lookup("editor.acc.CodepadMultiply"));
    }

    /**
     * Only the two child actions are detached here; the other actions, the fields and the input
     * maps are left as they are.
     */
    public void cleanup() {
        fCodepadEvalCellInstanceAction.setParent(null);    // Detaches it from the shared parent action.
        fCodepadEvalCellAdvanceInstanceAction.setParent(null);    // Detaches it from the shared parent action.
}

    /**
     * Shortcut for a field that is enabled and holds the decimal text of the value.
     */
    private static MJTextField createTextField(final double value) {
        return createTextField(Double.toString(value), /*Enabled=*/true);
    }

    private static MJTextField createTextField(final String value, final boolean enabled) {
        // The anonymous subclass keeps the height from the superclass but fixes the width at 40
        // pixels. Making the maximum equal the preferred size keeps toolbar layouts from
        // stretching the field.
        final MJTextField field= new MJTextField(value) {
            public Dimension getPreferredSize() {
                final Dimension pref= super.getPreferredSize();
                pref.width= 40;
                return pref;
            }

            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };
        field.setEnabled(enabled);
        return field;
    }

    /**
     * Sets only the four arithmetic actions, with no visibility check. enableCodepadActions
     * instead combines its own flag with visiblePadExists for the same four.
     */
    void enableCodepadValueActions(final boolean enabled) {
        fCodepadPlusAction.setEnabled(enabled);
        fCodepadMinusAction.setEnabled(enabled);
        fCodepadMultiplyAction.setEnabled(enabled);
        fCodepadDivideAction.setEnabled(enabled);
    }

    /**
     * Builds the list of actions that get key bindings in addComponentActions. The order is
     * navigation, step adjusters, arithmetic, then the insert actions, then the evaluate-cell
     * child. Evaluate-and-advance and evaluate-file are not in this list.
     */
    private Collection<MJAbstractAction> getCodepadInputActions() {
        final List<MJAbstractAction> v = new LinkedList<MJAbstractAction>();
        v.add(fCodepadPrevAction);
        v.add(fCodepadNextAction);
        v.add(fCodepadIncreaseAddAction);
        v.add(fCodepadDecreaseAddAction);
        v.add(fCodepadIncreaseMultAction);
        v.add(fCodepadDecreaseMultAction);
        v.add(fCodepadPlusAction);
        v.add(fCodepadMinusAction);
        v.add(fCodepadMultiplyAction);
        v.add(fCodepadDivideAction);
        // getInsertActions uses null entries as separator markers, so they are dropped here.
        for (final MJAbstractAction no : getInsertActions()) {
            if (no != null)
                v.add(no);
        }        
        v.add(fCodepadEvalCellInstanceAction);
        return v;
    }

    /**
     * One observer receives events from every per-instance action. The two shared evaluate-cell
     * actions are not included because the static block already observes them.
     */
    void observeCodepadActions(final Observer observer) {
        fCodepadEvalFileAction.setObserver(observer);
        fCodepadNextAction.setObserver(observer);
        fCodepadPrevAction.setObserver(observer);
        fCodepadPlusAction.setObserver(observer);
        fCodepadMinusAction.setObserver(observer);
        fCodepadMultiplyAction.setObserver(observer);
        fCodepadDivideAction.setObserver(observer);
        fCodepadIncreaseAddAction.setObserver(observer);
        fCodepadDecreaseAddAction.setObserver(observer);
        fCodepadIncreaseMultAction.setObserver(observer);
        fCodepadDecreaseMultAction.setObserver(observer);
        fCodepadAddDividerAction.setObserver(observer);
        fCodepadCreateCellAction.setObserver(observer);
        fCodepadCellTitleAction.setObserver(observer);
        fCodepadCreateTitleAction.setObserver(observer);
        fCodepadCreateTitleNoCellBreakAction.setObserver(observer);
        fCodepadDocumentTitleAction.setObserver(observer);
        fCodepadForceSnapshotAction.setObserver(observer);
        fCodepadHyperlinkAction.setObserver(observer);
        fCodepadBoldTextAction.setObserver(observer);
        fCodepadItalicTextAction.setObserver(observer);
        fCodepadMonoTextAction.setObserver(observer);
        fCodepadBulletListAction.setObserver(observer);
        fCodepadPreformattedAction.setObserver(observer);
        fCodepadSampleCodeAction.setObserver(observer);
        fCodepadTexEqAction.setObserver(observer);
        fCodepadHtmlMarkupAction.setObserver(observer);
        fCodepadImageTextAction.setObserver(observer);
        fCodepadLatexMarkupAction.setObserver(observer);
        fCodepadLatexInlineMathAction.setObserver(observer);
        fCodepadNumberedListAction.setObserver(observer);
        fCodepadDemoAction.setObserver(observer);
    }

    /**
     * Create-cell and add-divider are kept mutually exclusive: with a selection only create-cell
     * is enabled, without one only add-divider is. This method applies no visibility check.
     */
    void enableCodepadSelectionDependentActions(final boolean selection) {
        fCodepadCreateCellAction.setEnabled(selection);
        fCodepadAddDividerAction.setEnabled(!selection);
    }
    
    //
    // Enables or disables the global evaluate cell actions.
    //
    static void codepadModeToggled(final boolean OnOff) {
        // Changes the static parents shared by every manager, not just one editor's children.
        sCodepadEvalCellAction.setEnabled(OnOff);
        sCodepadEvalCellAdvanceAction.setEnabled(OnOff);
    }

    /**
     * Enables both child actions only when MATLAB is idle and the caller says a pad is visible.
     * For example, visible=true while busy gives false, and visible=false while idle also gives
     * false.
     */
    public void updateEvaluateCellActions(final boolean visible) {
        final boolean enableIt;
        final MatlabBatchedBusyIdleStateManager busyIdleState = MatlabBatchedBusyIdleStateManager.getInstance();
        if (busyIdleState.isBusy()) {
            enableIt = false;
        } else {
            enableIt = visible;
        }
        fCodepadEvalCellInstanceAction.setEnabled(enableIt);
        fCodepadEvalCellAdvanceInstanceAction.setEnabled(enableIt);
    }

    /**
     * visiblePadExists gates everything, en also gates the four arithmetic actions, and selection
     * picks between add-divider and create-cell. For example, (true, false, false) enables
     * add-divider and the other pad actions but leaves create-cell and plus, minus, multiply and
     * divide disabled.
     */
    void enableCodepadActions(final boolean visiblePadExists, final boolean selection, final boolean en) {
        updateEvaluateCellActions(visiblePadExists);

        fCodepadEvalFileAction.setEnabled(visiblePadExists);
        fCodepadNextAction.setEnabled(visiblePadExists);
        fCodepadPrevAction.setEnabled(visiblePadExists);
        fCodepadPlusAction.setEnabled(visiblePadExists && en);
        fCodepadMinusAction.setEnabled(visiblePadExists && en);
        fCodepadMultiplyAction.setEnabled(visiblePadExists && en);
        fCodepadDivideAction.setEnabled(visiblePadExists && en);
        fCodepadIncreaseAddAction.setEnabled(visiblePadExists);
        fCodepadDecreaseAddAction.setEnabled(visiblePadExists);
        fCodepadIncreaseMultAction.setEnabled(visiblePadExists);
        fCodepadDecreaseMultAction.setEnabled(visiblePadExists);
        fCodepadAddDividerAction.setEnabled(visiblePadExists && !selection);
        fCodepadCreateCellAction.setEnabled(visiblePadExists && selection);
        fCodepadCellTitleAction.setEnabled(visiblePadExists);
        fCodepadCreateTitleAction.setEnabled(visiblePadExists);
        fCodepadCreateTitleNoCellBreakAction.setEnabled(visiblePadExists);
        fCodepadDocumentTitleAction.setEnabled(visiblePadExists);
        fCodepadForceSnapshotAction.setEnabled(visiblePadExists);
        fCodepadHyperlinkAction.setEnabled(visiblePadExists);
        fCodepadBoldTextAction.setEnabled(visiblePadExists);
        fCodepadItalicTextAction.setEnabled(visiblePadExists);
        fCodepadMonoTextAction.setEnabled(visiblePadExists);
        fCodepadBulletListAction.setEnabled(visiblePadExists);
        fCodepadPreformattedAction.setEnabled(visiblePadExists);
        fCodepadSampleCodeAction.setEnabled(visiblePadExists);
        fCodepadTexEqAction.setEnabled(visiblePadExists);
        fCodepadHtmlMarkupAction.setEnabled(visiblePadExists);
        fCodepadImageTextAction.setEnabled(visiblePadExists);
        fCodepadLatexMarkupAction.setEnabled(visiblePadExists);
        fCodepadLatexInlineMathAction.setEnabled(visiblePadExists);
        fCodepadNumberedListAction.setEnabled(visiblePadExists);
        fCodepadDemoAction.setEnabled(visiblePadExists);

        fIncField.setEnabled(visiblePadExists);
        fMultField.setEnabled(visiblePadExists);
        // When a pad is visible, the empty map's parent becomes the codepad map, so codepad key
        // bindings resolve through it. Otherwise the parent is set to the codepad map's own
        // parent, which createInputMaps took from the empty map, so the codepad map drops out of
        // the lookup chain. This needs both maps, so it only takes effect after
        // addComponentActions.
        if (fEmptyInputMap != null && fCodepadInputMap != null)
            fEmptyInputMap.setParent(visiblePadExists ? fCodepadInputMap : fCodepadInputMap.getParent());
    }

    //
    // Disables all codepad actions unless the originating editor is an M-file.
    //
    public void enableCodepadMFileActions(final boolean activated, final boolean originatingEditorIsMFile,
                                           final boolean selection, final boolean es) {
        // A non-M-file editor forces every codepad action and field off, whatever activated says.
        // Selection and es are still passed through but have no effect when the first argument is
        // false.
        if (!originatingEditorIsMFile)
            enableCodepadActions(false, selection, es);
        else
            enableCodepadActions(activated, selection, es);
    }

    /**
     * fEmptyInputMap must be stored before createInputMaps runs, because that method reads its
     * parent. Each action is then put in actionMap under its action command key. The key binding
     * manager fills the codepad map with the bindings for that action's ID in the "MATLABEditor"
     * context.
     */
    public void addComponentActions(final MInputMap emptyMap, final ActionMap actionMap) {
        fEmptyInputMap= emptyMap;
        final Collection<MJAbstractAction> codepadActions= getCodepadInputActions();
        // getCodepadInputActions always returns the eleven fixed entries plus any non-null insert
        // actions, so the list is never empty and the codepad map is created.
        createInputMaps(!codepadActions.isEmpty());
        for (final MJAbstractAction action : codepadActions) {
			final Object key = action.getValue(Action.ACTION_COMMAND_KEY);
			actionMap.put(key, action);
			MatlabKeyBindings.getManager().addKeyBindings("MATLABEditor", action.getActionID(), fCodepadInputMap); //NON-NLS
        }
    }

    /**
     * Makes the new map's parent the empty map's current parent, so the codepad map can later be
     * spliced in between them by enableCodepadActions. With no other keys, the map is set to null
     * and enableCodepadActions leaves the chain alone.
     */
    private void createInputMaps(final boolean otherKeys) {
        if (otherKeys) {
            fCodepadInputMap= new MInputMap();
            fCodepadInputMap.setParent(fEmptyInputMap.getParent());
        } else fCodepadInputMap= null;
    }

    /**
     * Inserting at index 1 places the Codepad bar after the first existing group. The list must
     * already hold at least one entry or add throws IndexOutOfBoundsException.
     */
    public static void addToToolBar(final List<DTToolBarInfo> toolBarGroups, final CodepadActionManager actionManager) {
        final DTToolSet codepadToolSet= buildToolSet(actionManager); 
        final DTToolBarConfiguration config= buildToolBarConfiguration();
        toolBarGroups.add(1, new DTToolBarInfo("Codepad", EditorUtils.lookup("codepad.toolbarName"), codepadToolSet, config));
    }

    /**
     * With a null manager, every tool becomes a dummy action and each text field is an empty,
     * disabled placeholder, so a layout can be built without an editor. Every tool is keyed by the
     * same id used in buildToolBarConfiguration.
     */
    private static DTToolSet buildToolSet(final CodepadActionManager actionManager) {
        // Builds the Codepad tools shown in palette
        final DTToolSet toolSet= new DTToolSet() {
            // Tools on this bar never show text labels, whatever the key.
            public boolean includeLabelOnBar(final String key) {
                return false;
            }
        };
        toolSet.add(CodepadAction.CODEPAD_NEXT_CELL.getActionId(), actionManager == null ? CodepadAction.CODEPAD_NEXT_CELL.createDummyAction() : actionManager.fCodepadNextAction);
        toolSet.add(CodepadAction.CODEPAD_PREVIOUS_CELL.getActionId(), actionManager == null ? CodepadAction.CODEPAD_PREVIOUS_CELL.createDummyAction() : actionManager.fCodepadPrevAction);
        toolSet.add(CodepadAction.CODEPAD_EVALUATE_CELL.getActionId(), actionManager == null ? CodepadAction.CODEPAD_EVALUATE_CELL.createDummyAction() : actionManager.fCodepadEvalCellInstanceAction);
        toolSet.add(CodepadAction.CODEPAD_EVALUATE_CELL_ADVANCE.getActionId(), actionManager == null ? CodepadAction.CODEPAD_EVALUATE_CELL_ADVANCE.createDummyAction() : actionManager.fCodepadEvalCellAdvanceInstanceAction);
        toolSet.add(CodepadAction.CODEPAD_EVALUATE_FILE.getActionId(), actionManager == null ? CodepadAction.CODEPAD_EVALUATE_FILE.createDummyAction() : actionManager.fCodepadEvalFileAction);
        toolSet.add(CodepadAction.CODEPAD_MINUS.getActionId(), actionManager == null ? CodepadAction.CODEPAD_MINUS.createDummyAction() : actionManager.fCodepadMinusAction);
        // The last argument is null for both text-field tools.
        toolSet.add(CODEPAD_INC_FIELD_KEY, EditorUtils.lookup("codepad.inc-field.name"), actionManager == null? createTextField("", /*Enabled=*/false) : actionManager.fIncField, null);
        toolSet.add(CodepadAction.CODEPAD_PLUS.getActionId(), actionManager == null ? CodepadAction.CODEPAD_PLUS.createDummyAction() : actionManager.fCodepadPlusAction);
        toolSet.add(CodepadAction.CODEPAD_DIVIDE.getActionId(), actionManager == null ? CodepadAction.CODEPAD_DIVIDE.createDummyAction() : actionManager.fCodepadDivideAction);

        toolSet.add(CODEPAD_MULT_FIELD_KEY, EditorUtils.lookup("codepad.mult-field.name"), actionManager == null ? createTextField("", /*Enabled=*/false) : actionManager.fMultField, null);
        toolSet.add(CodepadAction.CODEPAD_MULTIPLY.getActionId(), actionManager == null ? CodepadAction.CODEPAD_MULTIPLY.createDummyAction() : actionManager.fCodepadMultiplyAction);
        toolSet.add(CodepadAction.CODEPAD_ADD_DIVIDER.getActionId(), actionManager == null ? CodepadAction.CODEPAD_ADD_DIVIDER.createDummyAction() : actionManager.fCodepadAddDividerAction);
        toolSet.add(CodepadAction.CODEPAD_SHOW_CELL_TITLES.getActionId(), actionManager == null ? CodepadAction.CODEPAD_SHOW_CELL_TITLES.createDummyAction() : actionManager.fCodepadCellTitleAction);
        toolSet.add(CodepadAction.CODEPAD_DEMO.getActionId(), actionManager == null ? CodepadAction.CODEPAD_DEMO.createDummyAction() : actionManager.fCodepadDemoAction);
        return toolSet;
    }

    /**
     * The default layout names tools by id, with "Tool Bar Separator Key" entries between groups.
     * Next, previous and evaluate-file are added in buildToolSet but do not appear in this list.
     */
    private static DTToolBarConfiguration buildToolBarConfiguration() {
        return new DTToolBarConfiguration(Arrays.asList(new String[] {
                CodepadAction.CODEPAD_EVALUATE_CELL.getActionId(),
                CodepadAction.CODEPAD_EVALUATE_CELL_ADVANCE.getActionId(),
                "Tool Bar Separator Key",
                CodepadAction.CODEPAD_MINUS.getActionId(),
                CODEPAD_INC_FIELD_KEY,
                CodepadAction.CODEPAD_PLUS.getActionId(),
                "Tool Bar Separator Key",
                CodepadAction.CODEPAD_DIVIDE.getActionId(),
                CODEPAD_MULT_FIELD_KEY,
                CodepadAction.CODEPAD_MULTIPLY.getActionId(),
                "Tool Bar Separator Key",
                CodepadAction.CODEPAD_ADD_DIVIDER.getActionId(),
                CodepadAction.CODEPAD_SHOW_CELL_TITLES.getActionId(),
                "Tool Bar Separator Key",
                CodepadAction.CODEPAD_DEMO.getActionId()}));
    }

    /**
     * Menu groups follow the separator positions of getInsertActions, but the menu leaves out
     * add-divider and create-cell. Those two depend on the selection and are reached through their
     * own getters.
     */
    MJMenu createCodepadInsertMenu() {
        final MJMenu menu = new MJMenu(EditorUtils.lookup("menu.Codepad.InsertMenu"));
        menu.add(fCodepadDocumentTitleAction);
        menu.add(fCodepadCreateTitleAction);
        menu.add(fCodepadCreateTitleNoCellBreakAction);
        menu.addSeparator();
        menu.add(fCodepadBoldTextAction);
        menu.add(fCodepadItalicTextAction);
        menu.add(fCodepadMonoTextAction);
        menu.add(fCodepadHyperlinkAction);
        menu.add(fCodepadLatexInlineMathAction);
        menu.addSeparator();
        menu.add(fCodepadPreformattedAction);
        menu.add(fCodepadSampleCodeAction);
        menu.add(fCodepadImageTextAction);
        menu.add(fCodepadBulletListAction);
        menu.add(fCodepadNumberedListAction);
        menu.add(fCodepadHtmlMarkupAction);
        menu.add(fCodepadLatexMarkupAction);
        menu.add(fCodepadTexEqAction);
        menu.addSeparator();
        menu.add(fCodepadForceSnapshotAction);
        return menu;
    }
    
    /**
     * Returns a new array on each call. The null entries mark group breaks, and callers such as
     * getCodepadInputActions must skip them.
     */
    public MJAbstractAction[] getInsertActions() {
        return new MJAbstractAction[] { fCodepadAddDividerAction, fCodepadCreateCellAction, 
        		fCodepadDocumentTitleAction, fCodepadCreateTitleAction, fCodepadCreateTitleNoCellBreakAction,
                null, 
                fCodepadBoldTextAction, fCodepadItalicTextAction, fCodepadMonoTextAction, fCodepadHyperlinkAction, fCodepadLatexInlineMathAction,
                null,
                fCodepadPreformattedAction, fCodepadSampleCodeAction, fCodepadImageTextAction, fCodepadBulletListAction, fCodepadNumberedListAction,
                fCodepadHtmlMarkupAction, fCodepadLatexMarkupAction, fCodepadTexEqAction,
                null,
                fCodepadForceSnapshotAction };
    }

	//
    // Access to the internal actions
    //
    double getIncrementValue() throws ParseException {
        // Parses the current field text each time it is called. Text that Codepad.NUMERIC_FORMAT
        // cannot read throws ParseException, which callers must handle.
        return Codepad.NUMERIC_FORMAT.parse(fIncField.getText()).doubleValue();
    }
   
    Action getPlusAction() {
        return fCodepadPlusAction;
    }

    Action getMinusAction() {
        return fCodepadMinusAction;
    }

    MJTextField getIncrementField() {
        return fIncField;
    }

    double getMultiplyValue() throws ParseException {
        return Codepad.NUMERIC_FORMAT.parse(fMultField.getText()).doubleValue();
    }
   
    Action getDivideAction() {
        return fCodepadDivideAction;
    }

    Action getMultiplyAction() {
        return fCodepadMultiplyAction;
    }

    MJTextField getMultiplyField() {
        return fMultField;
    }



    /**
     * Doubles the add step, for example 1 becomes 2 and then 4. revalidate lets the toolbar
     * re-layout for the new text. If parsing fails, the exception is logged and the field keeps
     * its old text.
     */
    void increaseAddInc() {
        try {
            double d = Codepad.NUMERIC_FORMAT.parse(fIncField.getText()).doubleValue();
            d *= 2.0;
            fIncField.setText(Codepad.NUMERIC_FORMAT.format(d));
            fIncField.revalidate();
        } catch (Exception ignore) {
            Log.logException(ignore);
        }
    }
    
    /**
     * Halves the add step, for example 1 becomes 0.5 and then 0.25. A parse failure is logged and
     * the text is left unchanged.
     */
    void decreaseAddInc() {
        try {
            double d = Codepad.NUMERIC_FORMAT.parse(fIncField.getText()).doubleValue();
            d *= .5;
            fIncField.setText(Codepad.NUMERIC_FORMAT.format(d));
        } catch (Exception ignore) {
            Log.logException(ignore);
        }
    }

    /**
     * The multiply step changes by adding 0.1, not by scaling, so 1.1 becomes 1.2. How much of the
     * binary rounding shows depends on Codepad.NUMERIC_FORMAT.
     */
    void increaseMultInc() {
        try {
            double d = Codepad.NUMERIC_FORMAT.parse(fMultField.getText()).doubleValue();
            d += 0.1;
            fMultField.setText(Codepad.NUMERIC_FORMAT.format(d));
            fMultField.revalidate();
        } catch (Exception ignore) {
            Log.logException(ignore);
        }
    }

    /**
     * Subtracts 0.1, so 1.1 becomes 1.0. There is no lower bound, so repeated calls can reach zero
     * or go negative.
     */
    void decreaseMultInc() {
        try {
            double d = Codepad.NUMERIC_FORMAT.parse(fMultField.getText()).doubleValue();
            d -= 0.1;
            fMultField.setText(Codepad.NUMERIC_FORMAT.format(d));
            fMultField.revalidate();
        } catch (Exception ignore) {
            Log.logException(ignore);
        }
    }

    /**
     * Returns this editor's child action, not the shared static one, so enabling it here does not
     * touch other editors.
     */
    public Action getEvaluateCellAction() {
        return fCodepadEvalCellInstanceAction;
    }

    public Action getEvaluateCellAdvanceAction() {
        return fCodepadEvalCellAdvanceInstanceAction;
    }

    public Action getEvaluateFileAction() {
        return fCodepadEvalFileAction;
    }

    public Action getAddDividerAction() {
        return fCodepadAddDividerAction;
    }

    Action getCreateCellAction() {
        return fCodepadCreateCellAction;
    }

    public Action getNextAction() {
        return fCodepadNextAction;
    }

    public Action getPreviousAction() {
        return fCodepadPrevAction;
    }

    public Action getDocumentTitleAction() {
        return fCodepadDocumentTitleAction;
    }

    public Action getSectionTitleAction() {
        return fCodepadCreateTitleAction;
    }

    public Action getSectionTitleNoBreakAction() {
        return fCodepadCreateTitleNoCellBreakAction;
    }

    public Action getBoldTextAction() {
        return fCodepadBoldTextAction;
    }

    public Action getItalicTextAction() {
        return fCodepadItalicTextAction;
    }

    public Action getMonospacedTextAction() {
        return fCodepadMonoTextAction;
    }

    public Action getLatexInlineMathAction() {
        return fCodepadLatexInlineMathAction;
    }

    public Action getHyperlinkTextAction() {
        return fCodepadHyperlinkAction;
    }

    public Action getPreformattedTextAction() {
        return fCodepadPreformattedAction;
    }

    public Action getSampleCodeAction() {
        return fCodepadSampleCodeAction;
    }

    public Action getImageAction() {
        return fCodepadImageTextAction;
    }

    public Action getBulletedListAction() {
        return fCodepadBulletListAction;
    }

    public Action getNumberedListAction() {
        return fCodepadNumberedListAction;
    }

    public Action getHtmlMarkupAction() {
        return fCodepadHtmlMarkupAction;
    }

    public Action getLatexMarkupAction() {
        return fCodepadLatexMarkupAction;
    }

    public Action getLatexDisplayMath() {
        return fCodepadTexEqAction;
    }

    public Action getForceSnapshotAction() {
        return fCodepadForceSnapshotAction;
    }
    
    /**
     * Fails the same way getCodepad does when the editor has no "Codepad" property: an
     * AssertionError with assertions on, otherwise a NullPointerException.
     */
    public static CodepadActionManager getCodepadActionManager(final Editor editor) {
        return getCodepad(editor).getActionManager();
    }

    private static Codepad getCodepad(final Editor editor) {
        // The property is read under the key "Codepad" and cast. The assertion only runs when
        // assertions are enabled, so without them a missing value is returned as null.
        final Codepad codepad= (Codepad)editor.getProperty("Codepad");
        assert codepad != null : "Codepad was not properly installed"; // NON-NLS
        return codepad;
    }
}
