/*
 * Adds codepad entries to the editor's menus, for M-code editors only. The main menu gets a
 * Codepad menu with grouped evaluate, insert and navigate actions taken from the editor's
 * CodepadActionManager. The context menu gets cell actions when codepad is enabled. When the text
 * pane is at a numeric value, it also gets an item that opens a small popup of increment and
 * multiply controls. The nested CodepadPopup keeps one static popup and disposes a visible one
 * before showing another.
 */
package com.mathworks.mde.editor.codepad;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorMenuGroupID;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuContext;
import com.mathworks.matlab.api.menus.MenuContributor;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.widgets.LightweightWindow;
import com.mathworks.widgets.editor.SelfRemovingEditorEventListener;
import com.mathworks.widgets.menus.DefaultMenuGroupID;
import com.mathworks.widgets.menus.DefaultMenuID;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Action;

public class CodepadMenuContributor implements MenuContributor<Editor> {

    /**
     * Built from this package name plus ".resources.RES_Codepad_Toolstrip"; a missing bundle fails
     * at class initialization with MissingResourceException.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(CodepadMenuContributor.class.getPackage().getName() + ".resources.RES_Codepad_Toolstrip");
    public static final String CODEPAD_MENU_NAME = "CodepadMenu";

    public Class<Editor> getContributionTarget() {
        return Editor.class;
    }

    @Override
    public void contribute(Editor editor, MenuContext menuContext) {
        // Editors that are not M-code get no codepad menu at all.
        if (!editor.isMCode()) {
            return;
        }

        DefaultMenuID menuID = new DefaultMenuID("codepad");
        menuContext.addNewMenu(menuID, EditorUtils.lookup("menu.Codepad"), CODEPAD_MENU_NAME);

        MenuBuilder builder = menuContext.getBuilder(menuID);

        // Actions come from the manager for this editor, so both menus share the same action
        // objects.
        CodepadActionManager manager = CodepadActionManager.getCodepadActionManager(editor);

        // Mode group
        builder.insertNextGroup(new DefaultMenuGroupID("ModeGroup"));

        // Evaluate group
        DefaultMenuGroupID evaluateGroup = new DefaultMenuGroupID("EvaluateGroup");
        // Groups are inserted in the order mode, evaluate, insert, navigate; the mode group gets
        // no items here.
        builder.insertNextGroup(evaluateGroup);
        builder.add(evaluateGroup, manager.getEvaluateCellAction());
        builder.add(evaluateGroup, manager.getEvaluateCellAdvanceAction());
        builder.add(evaluateGroup, manager.getEvaluateFileAction());

        // Insert group
        DefaultMenuGroupID insertGroup = new DefaultMenuGroupID("InsertGroup");
        builder.insertNextGroup(insertGroup);
        builder.add(insertGroup, manager.getAddDividerAction());
        builder.add(insertGroup, manager.getCreateCellAction());
        // A fresh insert submenu is requested for each contribution.
        builder.add(insertGroup, manager.createCodepadInsertMenu());
        
        // Navigate group
        DefaultMenuGroupID navigateGroup = new DefaultMenuGroupID("NavigateGroup");
        builder.insertNextGroup(navigateGroup);
        builder.add(navigateGroup, manager.getNextAction());
        builder.add(navigateGroup, manager.getPreviousAction()); 
    }

    @Override
    public void contributeToContextMenu(final Editor editor, MenuBuilder builder) {
        // The context menu also requires codepad to be enabled, which the main menu does not
        // check.
        if (!editor.isMCode() || !Codepad.isCodepadEnabled()) { return; }

        CodepadActionManager manager = CodepadActionManager.getCodepadActionManager(editor);

        // Cell group
        DefaultMenuGroupID cellGroup = new DefaultMenuGroupID("CellGroup");
        builder.insertGroupAfter(EditorMenuGroupID.CONTEXT_COMMENT_INDENT_GROUP, cellGroup);
        builder.add(cellGroup, manager.getEvaluateCellAction());
        // Only one cell item appears: the divider action when it is enabled, otherwise
        // create-cell.
        builder.add(cellGroup, manager.getAddDividerAction().isEnabled() ? manager.getAddDividerAction() : manager.getCreateCellAction());
        builder.add(cellGroup, manager.createCodepadInsertMenu());
        
        // Cell increments
        Codepad codepad = (Codepad) editor.getProperty("Codepad");
        // The increment group appears only when the codepad's text pane is at a numeric value; the
        // codepad comes from the editor's "Codepad" property.
        if (Codepad.atNumericValue(codepad.getSyntaxTextPane())) {
            DefaultMenuGroupID cellIncrementGroup = new DefaultMenuGroupID("CellIncrement");
            builder.insertGroupBefore(EditorMenuGroupID.CONTEXT_SELECTION_GROUP, cellIncrementGroup);
            // The item's label comes from the bundle, and choosing it opens the popup for this
            // editor.
            builder.add(cellIncrementGroup, new MJAbstractAction(BUNDLE.getString("Tool.increment_and_run.Label")) { public void actionPerformed(ActionEvent e) { CodepadPopup.show(editor); }});
        }
    }

    private static final class CodepadPopup {
        // Keep track of a single Codepad popup at a time
        private static LightweightWindow sPopup = null;
        
        /**
         * A visible previous popup is disposed first, so only one is on screen. The form has five
         * columns (pref, 1dlu, pref, 1dlu, pref), so content sits in columns 1, 3 and 5, and row 2
         * is a 3dlu gap. Row 1 holds minus, the increment field and plus; row 3 holds divide, the
         * multiply field and multiply.
         */
        private static void show(final Editor editor) {
            if (sPopup != null && sPopup.getWindow().isShowing()) {
                sPopup.getWindow().dispose();
            }
            
            // Popup contents
            MJPanel panel = new MJPanel(new FormLayout("pref, 1dlu, pref, 1dlu, pref", "pref, 3dlu, pref"));
            CodepadActionManager manager = CodepadActionManager.getCodepadActionManager(editor);
            CellConstraints cc = new CellConstraints();
            panel.add(createButton(manager.getMinusAction()), cc.xy(1,1));
            panel.add(manager.getIncrementField(), cc.xy(3,1));
            panel.add(createButton(manager.getPlusAction()), cc.xy(5,1));
            panel.add(createButton(manager.getDivideAction()), cc.xy(1,3));
            panel.add(manager.getMultiplyField(), cc.xy(3,3));
            panel.add(createButton(manager.getMultiplyAction()), cc.xy(5,3));
            
            // Popup window, position it near the cursor position
            sPopup = new LightweightWindow(MJFrame.getFrame(editor.getComponent()), BUNDLE.getString("Tool.increment_and_run.Label"), panel, null, false);
            // Packing first gives the preferred and minimum sizes that the bounds calculation
            // needs.
            sPopup.getWindow().pack();
            // Places the popup near the text position, preferring below it.
            Rectangle position = WindowUtils.computeTextPopupBounds(sPopup.getWindow().getPreferredSize(), sPopup.getWindow().getMinimumSize(), editor.getTextComponent(), WindowUtils.TextPopupLocation.BELOW_PREFERRED);
            sPopup.getWindow().setBounds(position);
            
            // Popup closed self-cleanup
            new SelfRemovingEditorEventListener(editor) {
                // Reads the static field when cleanup runs, so it disposes whichever popup is
                // current at that moment.
                public void cleanup() {
                    sPopup.getWindow().dispose();
                }};

            // Made visible only after its bounds are set.
            sPopup.getWindow().setVisible(true);
        }
        
        /**
         * Applies toolbar button styling to a button for the given action.
         */
        private static MJButton createButton(Action action) {
            MJButton btn = new MJButton(action);
            MJToolBar.configureButton(btn);
            return btn;
        }
    }
}
