/*
 * Builds and holds the Swing actions, menu bar, context menu, toolbars and key bindings for one
 * Editor. Actions live in one map keyed by id string. createSyntaxTextPaneActions registers the
 * text pane's own actions, and getAction(EditorAction) adds EditorAction entries the first time
 * each is asked for. createSyntaxTextPaneActions must run before the menus, the context menu or
 * the input bindings are built, because those read fSplitScreenActions and the text-pane entries.
 * Contributors found through ImplementorsCacheFactory extend the built-in menus, toolbars and key
 * bindings. Static helpers build group toolbars with disabled placeholder actions when there is no
 * manager.
 */
package com.mathworks.mde.editor;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorMenuGroupID;
import com.mathworks.matlab.api.editor.EditorMenuID;
import com.mathworks.matlab.api.editor.EditorToolBarGroupID;
import com.mathworks.matlab.api.editor.actions.KeyBindingContributor;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuContext;
import com.mathworks.matlab.api.menus.MenuContributor;
import com.mathworks.matlab.api.menus.MenuGroupID;
import com.mathworks.matlab.api.menus.MenuID;
import com.mathworks.matlab.api.toolbars.ToolBarBuilder;
import com.mathworks.matlab.api.toolbars.ToolBarContributor;
import com.mathworks.matlab.api.toolbars.ToolBarGroupID;
import com.mathworks.matlab.api.toolbars.ToolBarID;
import com.mathworks.matlab.api.toolbars.ToolBars;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.editor.codepad.Codepad;
import com.mathworks.mde.editor.codepad.CodepadActionManager;
import com.mathworks.mde.functionhints.FunctionHintUtils;
import com.mathworks.mlwidgets.stack.StackComboBox;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.ImplementorsCacheFactory;
import com.mathworks.util.Log;
import com.mathworks.widgets.SplitScreenActions;
import com.mathworks.widgets.SyntaxTextPaneMultiView;
import com.mathworks.widgets.datamodel.StorageLocationUtils;
import com.mathworks.widgets.debug.DebuggerManager;
import com.mathworks.widgets.desk.DTMenuBoundary;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTToolBarConfiguration;
import com.mathworks.widgets.desk.DTToolBarInfo;
import com.mathworks.widgets.desk.DTToolSet;
import com.mathworks.widgets.desk.DTUtilities;
import com.mathworks.widgets.menus.DefaultMenuBuilder;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.toolbars.DefaultToolBarBuilder;
import com.mathworks.widgets.toolbars.DefaultToolBars;
import com.mathworks.widgets.toolbars.ToolBarItems;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * One instance per Editor. Instance state is the action map, the split-screen actions and the
 * fold-menu listener; the ignored-contributor set is static and shared by all instances.
 */
public class ActionManager
{

    /**
     * Id-to-action registry. Keys come from both ActionID.getId() and EditorAction.getActionId(),
     * so an ActionID and an EditorAction that share an id string share one entry, and the first
     * one stored wins for getAction(EditorAction).
     */
    private final Map<String, MJAbstractAction> fActionMap;
    /**
     * Desktop child action for the "close-item" command, created once in the constructor and
     * placed in the File menu's new/open/close group.
     */
    private final MJAbstractAction fCloseFileAction;
    /**
     * Comes from the multi-view text pane and is null until createSyntaxTextPaneActions runs. The
     * input action list, the Window menu and the context menu all dereference it.
     */
    private SplitScreenActions fSplitScreenActions;
    /**
     * Attached to fTextFoldMenu by buildTextMenu. Both references are kept so that cleanup can
     * detach the listener again.
     */
    private ActionManager.CodeFoldsMenuItemValidationListener fCodeFoldMenuItemValidator;
    private JMenu fTextFoldMenu;
    /**
     * Same string as the literal id of the stack combo box item in
     * addStackComboBoxToToolbarBuilder and the entry in the STACK_GROUP layout in
     * addMainToolBarLayout.
     */
    public static final String STACK_DISPLAY_TOOLBAR_KEY = "Stack";
    /**
     * Fully qualified class names of MenuContributor implementations that
     * askMenuContributorsToContribute skips. The set is static, so it applies to every
     * ActionManager. Only the menu-bar pass reads it; contributeToContextMenu does not.
     */
    private static Collection<String> sIgnoredContributors = new HashSet<>();
    private CodepadActionManager fCodepadActionManager;
    /**
     * Text pane whose action and input maps addComponentActions set up. cleanup sets it to null,
     * and CodeFoldsMenuItemValidationListener dereferences it whenever the fold menu opens.
     */
    private STPInterface fComponent;
    private final Editor fEditor;
    private static final int MAX_OPEN_SELECTION_MENU_ITEM_WIDTH_PX = 300;
    /**
     * Source of key-binding contributors. It is injectable through the two-argument constructor;
     * the one-argument constructor uses the implementor cache.
     */
    private final ActionManager.KeyBindingContributorProvider fKeyBindingContributorProvider;

    /**
     * Takes a name to compare with contributor.getClass().getName(). Adding the same name twice
     * has no further effect because the set is a HashSet.
     */
    private static void ignoreMenuContributor(String contributorClassname)
    {
        sIgnoredContributors.add(contributorClassname);
    }

    private static void clearIgnoredMenuContributors()
    {
        sIgnoredContributors.clear();
    }

    /**
     * Builds a desktop child action for desktopActionId through DTUtilities. The action carries
     * the given merge tag and the "MATLABEditor" key-binding context of the shared
     * MatlabKeyBindings manager.
     */
    private static MJAbstractAction createWrapperAction(DTMenuMergeTag tag, String desktopActionId)
    {
        return DTUtilities.createDTChildAction(tag, "MATLABEditor", desktopActionId, MatlabKeyBindings.getManager());
    }

    /**
     * Validate.notNull throws IllegalArgumentException with the given message when an argument is
     * null, so a manager never holds a null editor or provider. The action map starts empty.
     */
    public ActionManager(Editor editor, ActionManager.KeyBindingContributorProvider keyBindingContributionProvider)
    {
        Validate.notNull(editor, "'editor' cannot be null");
        Validate.notNull(keyBindingContributionProvider, "'keyBindingContributorProvider' cannot be null");
        this.fEditor = editor;
        this.fActionMap = new HashMap();
        // Each manager owns its own CodepadActionManager, and cleanup releases it.
        this.fCodepadActionManager = new CodepadActionManager();
        this.fCloseFileAction = createWrapperAction(DTMenuMergeTag.CLOSE, "close-item");
        this.fKeyBindingContributorProvider = keyBindingContributionProvider;
    }

    /**
     * Uses the implementor cache as the source of key-binding contributors.
     */
    public ActionManager(Editor editor)
    {
        this(editor, new ActionManager.OSGiKeyBindingContributorProvider());
    }

    /**
     * Only looks up and never creates an entry, unlike the EditorAction overload. With assertions
     * off, a missing id returns null. Text-pane ids such as CUT or FOLDS_MENU exist only after
     * createSyntaxTextPaneActions has registered them.
     */
    public MJAbstractAction getAction(ActionID actionId)
    {
        MJAbstractAction result = this.fActionMap.get(actionId.getId());
        assert result != null : "Not in action map: " + actionId;
        return result;
    }

    /**
     * Registers the EditorAction's action the first time it is asked for, and later calls return
     * the stored object. Example: the first getAction(EditorAction.SAVE) stores SAVE.getAction()
     * under SAVE's id; setSaveObserver and updateDirtyDependentActions then act on that stored
     * object.
     */
    public MJAbstractAction getAction(EditorAction action)
    {
        MJAbstractAction result = this.fActionMap.get(action.getActionId());
        if(result == null)
        {
            result = action.getAction();
            this.addAction(action.getActionId(), result);
        }

        return result;
    }

    STPInterface getSyntaxTextPane()
    {
        return this.fComponent;
    }

    SplitScreenActions getSplitScreenActions()
    {
        return this.fSplitScreenActions;
    }

    private void addAction(String id, MJAbstractAction action)
    {
        this.fActionMap.put(id, action);
    }

    /**
     * Removes the fold-menu listener before fComponent becomes null, because the listener calls
     * fComponent when the menu opens. If buildTextMenu never ran, both fields are null and the
     * listener step is skipped. A second call only repeats the codepad cleanup and the nulling.
     */
    void cleanup()
    {
        if(this.fTextFoldMenu != null && this.fCodeFoldMenuItemValidator != null)
        {
            this.fTextFoldMenu.removeMenuListener(this.fCodeFoldMenuItemValidator);
            this.fCodeFoldMenuItemValidator = null;
            this.fTextFoldMenu = null;
        }

        this.fCodepadActionManager.cleanup();
        this.fComponent = null;
    }

    /**
     * Stacks input maps on top of the pane's focused map: pane map, then an editor layer, then one
     * layer per applicable contributor, then an empty top layer that is installed on the pane. A
     * key lookup checks the top layer first and falls through to each parent. Example: with
     * contributors A and B, the chain is top -> B -> A -> editor -> pane, so a key bound in both A
     * and B resolves to B's action.
     */
    private void addComponentActions(STPInterface stpComponent)
    {
        this.fComponent = stpComponent;
        ActionMap actionMap = this.fComponent.getActionMap();
        InputMap inputMap = stpComponent.getInputMap(JComponent.WHEN_FOCUSED);
        MInputMap matlabEditorInputMap = new MInputMap();
        matlabEditorInputMap.setParent(inputMap);
        MInputMap lastInputMap = matlabEditorInputMap;

        // Chain each contributor's input map on top of the previous one
        for(KeyBindingContributor contributor : this.getApplicableKeyBindingContributors())
        {
            // Each contributor receives the pane's action map, the same object that the loop below
            // fills with the editor input actions.
            MInputMap contributorInputMap = contributor.buildInputMap(this.fEditor, actionMap);
            contributorInputMap.setParent(lastInputMap);
            lastInputMap = contributorInputMap;
        }

        MInputMap componentInputMap = new MInputMap();
        componentInputMap.setParent(lastInputMap);
        // Replaces the pane's focused input map. The original map is not lost; it stays reachable
        // as the bottom parent of the chain.
        stpComponent.setInputMap(JComponent.WHEN_FOCUSED, componentInputMap);
        // Codepad bindings go into the top layer, so they take precedence over contributor, editor
        // and pane bindings.
        this.fCodepadActionManager.addComponentActions(componentInputMap, stpComponent.getActionMap());
        Iterator actionIterator = this.getEditorInputActions().iterator();

        while(actionIterator.hasNext())
        {
            MJAbstractAction action = (MJAbstractAction)actionIterator.next();
            // Stores the action under its ActionCommandKey value. Its key strokes are looked up by
            // action id in the "MATLABEditor" context and written into the editor layer, which
            // sits below every contributor layer.
            actionMap.put(action.getValue("ActionCommandKey"), action);
            MatlabKeyBindings.getManager().addKeyBindings("MATLABEditor", action.getActionID(), matlabEditorInputMap);
        }

        // Function hint actions are added only when the editor's language is an MLanguage.
        if(isMatlab(this.fEditor))
        {
            FunctionHintUtils.addFunctionHintActions(actionMap);
        }

    }

    /**
     * Keeps the provider's iteration order and filters it with isApplicable. That order decides
     * the stacking in addComponentActions, where later contributors sit higher in the chain.
     */
    private List<KeyBindingContributor> getApplicableKeyBindingContributors()
    {
        ArrayList result = new ArrayList();
        Iterator contributorIterator = this.fKeyBindingContributorProvider.getContributors().iterator();

        while(contributorIterator.hasNext())
        {
            KeyBindingContributor contributor = (KeyBindingContributor)contributorIterator.next();
            if(contributor.isApplicable(this.fEditor))
            {
                result.add(contributor);
            }
        }

        return result;
    }

    /**
     * Lists the actions that addComponentActions puts into the action map and binds to keys. Each
     * getAction(EditorAction) call here also registers the action if it is absent. The addAll on
     * fSplitScreenActions needs that field set, which createSyntaxTextPaneActions does just before
     * it calls addComponentActions.
     */
    private List<MJAbstractAction> getEditorInputActions()
    {
        List actionList = new LinkedList();
        actionList.add(this.getAction(EditorAction.FIND_SELECTION_BACK));
        actionList.add(this.getAction(EditorAction.FIND_SELECTION));
        actionList.add(this.getAction(EditorAction.FIND));
        actionList.add(this.getAction(EditorAction.FIND_AGAIN_BACK));
        actionList.add(this.getAction(EditorAction.FIND_AGAIN));
        actionList.add(this.getAction(EditorAction.HELP_ON_SELECTION));
        // Function browser and function hints are bound only for MLanguage editors, the same test
        // used for the context menu and the toolbar.
        if(isMatlab(this.fEditor))
        {
            actionList.add(this.getAction(EditorAction.FUNCTION_BROWSER));
            actionList.add(this.getAction(EditorAction.FUNCTION_HINTS));
        }

        actionList.add(this.getAction(EditorAction.GOTO));
        actionList.add(this.getAction(EditorAction.COPY_FULL_PATH));
        actionList.addAll(this.fSplitScreenActions.getAllActions());
        actionList.add(this.getAction(EditorAction.OPEN));
        actionList.add(this.getAction(EditorAction.SAVE));
        actionList.add(this.getAction(EditorAction.SAVE_AS));
        actionList.add(this.getAction(EditorAction.SAVE_ALL));
        actionList.add(this.getAction(EditorAction.SAVE_BACKUP));
        actionList.add(this.getAction(EditorAction.PRINT));
        actionList.add(this.getAction(EditorAction.PRINT_SELECTION));
        actionList.add(this.getAction(EditorAction.PAGE_SETUP));
        // PREVIOUS_LOCATION and NEXT_LOCATION are the pane's jump actions registered by
        // createSyntaxTextPaneActions, so the lookup-only ActionID overload is used.
        actionList.add(this.getAction(ActionID.PREVIOUS_LOCATION));
        actionList.add(this.getAction(ActionID.NEXT_LOCATION));
        actionList.add(this.getAction(EditorAction.FIND_FILES));
        actionList.add(this.getAction(EditorAction.EVALUATE_SELECTION));
        actionList.add(this.getAction(EditorAction.NEXT_BOOKMARK));
        actionList.add(this.getAction(EditorAction.PREVIOUS_BOOKMARK));
        actionList.add(this.getAction(EditorAction.TOGGLE_BOOKMARK));
        actionList.add(this.getAction(EditorAction.OPEN_SELECTION));
        return actionList;
    }

    /**
     * Registers the multi-view pane's edit, comment, case, jump and folding actions under their
     * ActionID ids, and put replaces any earlier entry with the same id. fSplitScreenActions is
     * assigned before addComponentActions because the input action list reads it.
     */
    public void createSyntaxTextPaneActions(SyntaxTextPaneMultiView svp)
    {
        this.addAction(ActionID.CUT.getId(), svp.getCutAction());
        this.addAction(ActionID.COPY.getId(), svp.getCopyAction());
        this.addAction(ActionID.PASTE.getId(), svp.getPasteAction());
        this.addAction(ActionID.INDENT.getId(), svp.getIndentAction());
        this.addAction(ActionID.UNINDENT.getId(), svp.getUnindentAction());
        this.addAction(ActionID.SMART_INDENT.getId(), svp.getSmartIndentAction());
        this.addAction(ActionID.UNDO.getId(), svp.getUndoAction());
        this.addAction(ActionID.REDO.getId(), svp.getRedoAction());
        this.addAction(ActionID.SELECT_ALL.getId(), svp.getSelectAllAction());
        this.addAction(ActionID.DELETE.getId(), svp.getDeleteAction());
        this.addAction(ActionID.COMMENT.getId(), svp.getCommentAction());
        this.addAction(ActionID.UNCOMMENT.getId(), svp.getUncommentAction());
        this.addAction(ActionID.MERGE_COMMENTS.getId(), svp.getWrapCommentsAction());
        this.addAction(ActionID.TO_UPPERCASE.getId(), svp.getToUpperCaseAction());
        this.addAction(ActionID.TO_LOWERCASE.getId(), svp.getToLowerCaseAction());
        this.addAction(ActionID.NEXT_LOCATION.getId(), svp.getNextJumpAction());
        this.addAction(ActionID.PREVIOUS_LOCATION.getId(), svp.getPrevJumpAction());
        this.addAction(ActionID.COLLAPSE_ALL_FOLDS.getId(), svp.getCollapseAllFoldsAction());
        this.addAction(ActionID.EXPAND_ALL_FOLDS.getId(), svp.getExpandAllFoldsAction());
        this.addAction(ActionID.EXPAND_FOLD.getId(), svp.getExpandFoldAction());
        this.addAction(ActionID.COLLAPSE_FOLD.getId(), svp.getCollapseFoldAction());
        this.addAction(ActionID.FOLDS_MENU.getId(), svp.getCodeFoldingMenuAction());
        this.fSplitScreenActions = svp.getSplitScreenActions();
        this.addComponentActions(svp);
    }

    /**
     * Renames a menu action to match the current open-selection text. An empty or null selection
     * gives the plain label. Otherwise the dynamic label is formatted with MessageFormat, with the
     * trimmed selection as argument zero. Both OPEN_SELECTION and HELP_ON_SELECTION take their
     * text from SelectionAction.getOpenSelectionString.
     */
    private void updateSelectionAction(String nullSelectionPropertyKey, String textSelectionPropertyKey, EditorAction action)
    {
        String selectedText = SelectionAction.getOpenSelectionString(this.fEditor);
        String newName = StringUtils.isEmpty(selectedText)?EditorUtils.lookup(nullSelectionPropertyKey):MessageFormat.format(EditorUtils.lookup(textSelectionPropertyKey), trimOpenSelectionMenuItemTextIfNeccessary(selectedText));
        this.getAction(action).setName(newName);
    }

    /**
     * Creates a popup menu only to get FontMetrics for the look-and-feel's "MenuItem.font", then
     * has SimpleStringTrimmer shorten the text against 300, the value of
     * MAX_OPEN_SELECTION_MENU_ITEM_WIDTH_PX.
     */
    private static String trimOpenSelectionMenuItemTextIfNeccessary(String itemText)
    {
        JPopupMenu menuForFontMetrics = new JPopupMenu();
        FontMetrics metrics = menuForFontMetrics.getFontMetrics(UIManager.getFont("MenuItem.font"));
        SimpleStringTrimmer trimmer = new SimpleStringTrimmer();
        return trimmer.shortenString(itemText, metrics, 300);
    }

    /**
     * The static setters call getAction() on the EditorAction itself and need no manager. The
     * instance setters further down go through observeAction and this manager's map.
     */
    static void setOpenAsTextObserver(Observer obj)
    {
        EditorAction.OPEN_AS_TEXT.getAction().setObserver(obj);
    }

    static void setOpenObserver(Observer obj)
    {
        EditorAction.OPEN.getAction().setObserver(obj);
    }

    static void setNewFileObserver(Observer obj)
    {
        EditorAction.NEW.getAction().setObserver(obj);
    }

    static void setSaveAllObserver(Observer obj)
    {
        EditorAction.SAVE_ALL.getAction().setObserver(obj);
    }

    /**
     * Instance setters go through getAction(EditorAction), which registers the action in this
     * manager's map if it is not there yet.
     */
    void setSaveObserver(Observer obj)
    {
        this.observeAction(EditorAction.SAVE, obj);
    }

    void setSaveAsObserver(Observer obj)
    {
        this.observeAction(EditorAction.SAVE_AS, obj);
    }

    void setSaveBackupObserver(Observer obj)
    {
        this.observeAction(EditorAction.SAVE_BACKUP, obj);
    }

    static void setFindFilesObserver(Observer obj)
    {
        EditorAction.FIND_FILES.getAction().setObserver(obj);
    }

    static void setFindObserver(Observer obj)
    {
        EditorAction.FIND.getAction().setObserver(obj);
    }

    static void setFindAgainObserver(Observer obj)
    {
        EditorAction.FIND_AGAIN.getAction().setObserver(obj);
    }

    static void setFindAgainBackObserver(Observer obj)
    {
        EditorAction.FIND_AGAIN_BACK.getAction().setObserver(obj);
    }

    void setFindSelObserver(Observer obj)
    {
        this.observeAction(EditorAction.FIND_SELECTION, obj);
    }

    void setFindSelBackObserver(Observer obj)
    {
        this.observeAction(EditorAction.FIND_SELECTION_BACK, obj);
    }

    void setGotoObserver(Observer obj)
    {
        this.observeAction(EditorAction.GOTO, obj);
    }

    void setEvalSelObserver(Observer obj)
    {
        this.observeAction(EditorAction.EVALUATE_SELECTION, obj);
    }

    void setOpenSelObserver(Observer obj)
    {
        this.observeAction(EditorAction.OPEN_SELECTION, obj);
    }

    void setPrintSelObserver(Observer obj)
    {
        this.observeAction(EditorAction.PRINT_SELECTION, obj);
    }

    void setHelpSelObserver(Observer obj)
    {
        this.observeAction(EditorAction.HELP_ON_SELECTION, obj);
    }

    void setFunctionMenuObserver(Observer obj)
    {
        this.observeAction(EditorAction.FUNCTION_MENU, obj);
    }

    void setToggleBookmarkObserver(Observer obj)
    {
        this.observeAction(EditorAction.TOGGLE_BOOKMARK, obj);
    }

    void setNextBookmarkObserver(Observer obj)
    {
        this.observeAction(EditorAction.NEXT_BOOKMARK, obj);
    }

    void setPrevBookmarkObserver(Observer obj)
    {
        this.observeAction(EditorAction.PREVIOUS_BOOKMARK, obj);
    }

    void setPrintObserver(Observer obj)
    {
        this.observeAction(EditorAction.PRINT, obj);
    }

    void setPageSetupObserver(Observer obj)
    {
        this.observeAction(EditorAction.PAGE_SETUP, obj);
    }

    void setFunctionBrowserObserver(Observer obj)
    {
        this.observeAction(EditorAction.FUNCTION_BROWSER, obj);
    }

    void setFunctionHintsObserver(Observer obj)
    {
        this.observeAction(EditorAction.FUNCTION_HINTS, obj);
    }

    void setCopyFullPathObserver(Observer obj)
    {
        this.observeAction(EditorAction.COPY_FULL_PATH, obj);
    }

    /**
     * Casts the stored action to EditorAction.ObservableAction. An entry of another type stored
     * under the same id would throw ClassCastException.
     */
    private void observeAction(EditorAction action, Observer obj)
    {
        ((EditorAction.ObservableAction)this.getAction(action)).setObserver(obj);
    }

    /**
     * Static, so it changes SAVE_ALL's action without needing a manager instance.
     */
    static void enableSaveAll(boolean enable)
    {
        EditorAction.SAVE_ALL.getAction().setEnabled(enable);
    }

    /**
     * Sets forward and backward find-again to the same enabled state.
     */
    static void enableFindAgainActions(boolean enable)
    {
        EditorAction.FIND_AGAIN.getAction().setEnabled(enable);
        EditorAction.FIND_AGAIN_BACK.getAction().setEnabled(enable);
    }

    /**
     * Applies one flag to the four actions that need a text selection. OPEN_SELECTION and
     * HELP_ON_SELECTION are not changed here; updateSelectionAction renames them instead.
     */
    void enableSelectionDependentActions(boolean enable)
    {
        this.getAction(EditorAction.FIND_SELECTION).setEnabled(enable);
        this.getAction(EditorAction.FIND_SELECTION_BACK).setEnabled(enable);
        this.getAction(EditorAction.PRINT_SELECTION).setEnabled(enable);
        this.getAction(EditorAction.EVALUATE_SELECTION).setEnabled(enable);
    }

    /**
     * Only the next and previous bookmark actions are switched; TOGGLE_BOOKMARK is not changed
     * here.
     */
    void enableBookmarkDependentCommands(boolean enable)
    {
        this.getAction(EditorAction.NEXT_BOOKMARK).setEnabled(enable);
        this.getAction(EditorAction.PREVIOUS_BOOKMARK).setEnabled(enable);
    }

    void updateDirtyDependentActions(boolean isDirty)
    {
        this.getAction(EditorAction.SAVE).setEnabled(true);
    }

    /**
     * Builds the eight fixed menus in order and registers each builder under its EditorMenuID, so
     * contributors can reach it through getBuilder. It then appends the product-help menu, runs
     * the menu contributors, and finally removes every menu that has no components. Because
     * removal runs last, a fixed menu such as Tools stays only if a contributor put something in
     * it.
     */
    MJMenuBar createMenuBar()
    {
        MJMenuBar bar = new MJMenuBar();
        HashMap menuBuilderMap = new HashMap();
        addMenu(bar, menuBuilderMap, EditorMenuID.FILE, this.buildFileMenu());
        addMenu(bar, menuBuilderMap, EditorMenuID.EDIT, this.buildEditMenu());
        addMenu(bar, menuBuilderMap, EditorMenuID.TEXT, this.buildTextMenu());
        addMenu(bar, menuBuilderMap, EditorMenuID.GO, buildGoMenu());
        addMenu(bar, menuBuilderMap, EditorMenuID.DEBUG, buildDebugMenu());
        addMenu(bar, menuBuilderMap, EditorMenuID.TOOLS, buildToolsMenu());
        addMenu(bar, menuBuilderMap, EditorMenuID.WINDOW, this.buildWindowMenu());
        addMenu(bar, menuBuilderMap, EditorMenuID.HELP, buildHelpMenu());
        removeProductHelpAccelerator(bar);
        MenuContext menuContext = new MenuContext()
        {
            // New contributor menus go in at bar index 5, which is just after Debug (File, Edit,
            // Text, Go and Debug fill 0 to 4). Each insertion moves the index up by one. Example:
            // two addNewMenu calls place their menus at 5 and 6 in call order, and Tools moves
            // from 5 to 7.
            private int iMenuBarInsertionPoint = 5;

            // Holds builders for the eight fixed EditorMenuIDs and for menus added through
            // addNewMenu. With assertions off, an unknown id returns null.
            public MenuBuilder getBuilder(MenuID id)
            {
                MenuBuilder builder = (MenuBuilder)menuBuilderMap.get(id);
                assert builder != null;
                return builder;
            }

            // A second call with an id that already exists throws IllegalArgumentException, so two
            // contributors cannot create the same menu.
            public void addNewMenu(MenuID id, String label, String actionCommandKey)
            {
                if(menuBuilderMap.get(id) != null)
                {
                    throw new IllegalArgumentException("Menu \"" + id + "\" already exists");
                }
                MenuBuilder builder = new DefaultMenuBuilder(label, actionCommandKey, new MenuGroupID[0]);
                menuBuilderMap.put(id, builder);
                bar.add(builder.getMenu(), this.iMenuBarInsertionPoint++);
            }

            public void refresh()
            {
                ActionManager.this.fEditor.refreshMenus();
            }
        };
        // Contributors run only after every fixed menu exists, so any of them can add to any fixed
        // menu.
        askMenuContributorsToContribute(this.fEditor, menuContext);
        removeEmptyMenus(bar);
        return bar;
    }

    /**
     * Created with no groups and no items; removeEmptyMenus drops it unless something has been
     * added to its JMenu by then.
     */
    private static MenuBuilder buildHelpMenu()
    {
        return new DefaultMenuBuilder(MLMenuMergeTag.HELP, new MenuGroupID[0]);
    }

    /**
     * Appends to the end of the bar, so the call order in createMenuBar sets the left-to-right
     * order.
     */
    private static void addMenu(MJMenuBar bar, Map<MenuID, MenuBuilder> menuBuilderMap, EditorMenuID menuId, MenuBuilder menuBuilder)
    {
        menuBuilderMap.put(menuId, menuBuilder);
        bar.add(menuBuilder.getMenu());
    }

    /**
     * Walks from the last index down so that removing a menu does not shift the indices still to
     * be visited. Example: with menus 0 to 8 and menu 5 empty, removing 5 leaves 0 to 4 unchanged
     * for the rest of the loop. Separators count as components, so a menu holding only a separator
     * is kept.
     */
    private static void removeEmptyMenus(MJMenuBar bar)
    {
        for(int i = bar.getMenuCount() - 1; i >= 0; --i)
        {
            JMenu menu = bar.getMenu(i);
            if(menu.getMenuComponentCount() == 0)
            {
                bar.remove(i);
            }
        }

    }

    /**
     * Skips contributors whose class name is in sIgnoredContributors. An Exception from one
     * contributor is logged rather than passed on, so later contributors still run and the menu
     * bar is still returned.
     */
    private static void askMenuContributorsToContribute(Editor editor, MenuContext menuContext)
    {
        Iterator contributorIterator = getMenuContributors().iterator();

        while(contributorIterator.hasNext())
        {
            MenuContributor contributor = (MenuContributor)contributorIterator.next();
            if(!sIgnoredContributors.contains(contributor.getClass().getName()))
            {
                try
                {
                    contributor.contribute(editor, menuContext);
                }
                catch(Exception e)
                {
                    Log.logException(e);
                }
            }
        }

    }

    /**
     * The assertion reports an empty contributor list only when assertions are enabled; otherwise
     * an empty list simply adds nothing.
     */
    private static List<MenuContributor> getMenuContributors()
    {
        List menuContributors = (List)ImplementorsCacheFactory.getInstance().getImplementors(MenuContributor.class);
        assert menuContributors != null && !menuContributors.isEmpty() : "Error: didn\'t find any MenuContributor services; check mde.jar";
        return menuContributors;
    }

    /**
     * Builds the File menu from four groups in display order. SAVE_BACKUP is added only when the
     * editor's storage location is or will be backed by a file, the same test buildToolBars uses.
     * Merge tags are attached to OPEN and to the three print actions.
     */
    private MenuBuilder buildFileMenu()
    {
        MenuBuilder menuBuilder = new DefaultMenuBuilder(DTMenuMergeTag.FILE, new MenuGroupID[]{EditorMenuGroupID.FILE_NEW_OPEN_CLOSE_GROUP, EditorMenuGroupID.FILE_SAVE_GROUP, EditorMenuGroupID.FILE_WORKSPACE_GROUP, EditorMenuGroupID.FILE_PRINT_GROUP});
        menuBuilder.add(EditorMenuGroupID.FILE_NEW_OPEN_CLOSE_GROUP, createNewMenu());
        menuBuilder.add(EditorMenuGroupID.FILE_NEW_OPEN_CLOSE_GROUP, this.getAction(EditorAction.OPEN));
        menuBuilder.add(EditorMenuGroupID.FILE_NEW_OPEN_CLOSE_GROUP, this.getAction(EditorAction.OPEN_AS_TEXT));
        menuBuilder.add(EditorMenuGroupID.FILE_NEW_OPEN_CLOSE_GROUP, this.getAction(EditorAction.OPEN_SELECTION));
        menuBuilder.add(EditorMenuGroupID.FILE_NEW_OPEN_CLOSE_GROUP, this.fCloseFileAction);
        DTMenuMergeTag.OPEN.setTag(this.getAction(EditorAction.OPEN));
        menuBuilder.add(EditorMenuGroupID.FILE_SAVE_GROUP, this.getAction(EditorAction.SAVE));
        menuBuilder.add(EditorMenuGroupID.FILE_SAVE_GROUP, this.getAction(EditorAction.SAVE_AS));
        menuBuilder.add(EditorMenuGroupID.FILE_SAVE_GROUP, this.getAction(EditorAction.SAVE_ALL));
        if(StorageLocationUtils.isOrWillBeBackedByFile(this.fEditor.getStorageLocation()))
        {
            menuBuilder.add(EditorMenuGroupID.FILE_SAVE_GROUP, this.getAction(EditorAction.SAVE_BACKUP));
        }

        // The listener refreshes the OPEN_SELECTION label from the current selection each time the
        // File menu opens.
        this.installFileMenuListener(menuBuilder.getMenu());
        menuBuilder.add(EditorMenuGroupID.FILE_WORKSPACE_GROUP, createSaveWorkspaceAction());
        menuBuilder.add(EditorMenuGroupID.FILE_PRINT_GROUP, this.getAction(EditorAction.PAGE_SETUP));
        menuBuilder.add(EditorMenuGroupID.FILE_PRINT_GROUP, this.getAction(EditorAction.PRINT));
        menuBuilder.add(EditorMenuGroupID.FILE_PRINT_GROUP, this.getAction(EditorAction.PRINT_SELECTION));
        DTMenuMergeTag.PAGE_SETUP.setTag(this.getAction(EditorAction.PAGE_SETUP));
        DTMenuMergeTag.PRINT.setTag(this.getAction(EditorAction.PRINT));
        DTMenuMergeTag.PRINT_SELECTION.setTag(this.getAction(EditorAction.PRINT_SELECTION));
        return menuBuilder;
    }

    /**
     * Builds the Edit menu from undo/redo, text-editing and find groups. Undo, redo, cut, copy,
     * paste and select all get DTMenuMergeTag tags, while delete, find and find files get
     * MLMenuMergeTag tags.
     */
    private MenuBuilder buildEditMenu()
    {
        MenuBuilder menuBuilder = new DefaultMenuBuilder(DTMenuMergeTag.EDIT, new MenuGroupID[]{EditorMenuGroupID.EDIT_UNDO_REDO_GROUP, EditorMenuGroupID.EDIT_TEXT_GROUP, EditorMenuGroupID.EDIT_FIND_GROUP});
        menuBuilder.add(EditorMenuGroupID.EDIT_UNDO_REDO_GROUP, this.getAction(ActionID.UNDO));
        menuBuilder.add(EditorMenuGroupID.EDIT_UNDO_REDO_GROUP, this.getAction(ActionID.REDO));
        DTMenuMergeTag.UNDO.setTag(this.getAction(ActionID.UNDO));
        DTMenuMergeTag.REDO.setTag(this.getAction(ActionID.REDO));
        menuBuilder.add(EditorMenuGroupID.EDIT_TEXT_GROUP, this.getAction(ActionID.CUT));
        menuBuilder.add(EditorMenuGroupID.EDIT_TEXT_GROUP, this.getAction(ActionID.COPY));
        menuBuilder.add(EditorMenuGroupID.EDIT_TEXT_GROUP, this.getAction(ActionID.PASTE));
        menuBuilder.add(EditorMenuGroupID.EDIT_TEXT_GROUP, this.getAction(ActionID.SELECT_ALL));
        menuBuilder.add(EditorMenuGroupID.EDIT_TEXT_GROUP, this.getAction(ActionID.DELETE));
        DTMenuMergeTag.CUT.setTag(this.getAction(ActionID.CUT));
        DTMenuMergeTag.COPY.setTag(this.getAction(ActionID.COPY));
        DTMenuMergeTag.PASTE.setTag(this.getAction(ActionID.PASTE));
        DTMenuMergeTag.SELECT_ALL.setTag(this.getAction(ActionID.SELECT_ALL));
        MLMenuMergeTag.DELETE.setTag(this.getAction(ActionID.DELETE));
        menuBuilder.add(EditorMenuGroupID.EDIT_FIND_GROUP, this.getAction(EditorAction.FIND));
        MLMenuMergeTag.FIND.setTag(this.getAction(EditorAction.FIND));
        menuBuilder.add(EditorMenuGroupID.EDIT_FIND_GROUP, this.getAction(EditorAction.FIND_AGAIN));
        menuBuilder.add(EditorMenuGroupID.EDIT_FIND_GROUP, this.getAction(EditorAction.FIND_AGAIN_BACK));
        menuBuilder.add(EditorMenuGroupID.EDIT_FIND_GROUP, this.getAction(EditorAction.FIND_SELECTION));
        menuBuilder.add(EditorMenuGroupID.EDIT_FIND_GROUP, this.getAction(EditorAction.FIND_FILES));
        MLMenuMergeTag.FIND_FILES.setTag(this.getAction(EditorAction.FIND_FILES));
        return menuBuilder;
    }

    /**
     * Builds the Text menu, including a nested folding submenu. That submenu gets a listener that
     * asks the text pane to validate the fold actions each time it opens. The submenu and the
     * listener are stored in fields so that cleanup can detach the listener.
     */
    private MenuBuilder buildTextMenu()
    {
        MenuBuilder menuBuilder = new DefaultMenuBuilder(EditorUtils.lookup("menu.Text"), "TextMenu", new MenuGroupID[]{EditorMenuGroupID.TEXT_SELECTION_GROUP, EditorMenuGroupID.TEXT_COMMENT_GROUP, EditorMenuGroupID.TEXT_INDENT_GROUP, EditorMenuGroupID.TEXT_CASE_GROUP, EditorMenuGroupID.TEXT_FOLD_GROUP});
        menuBuilder.add(EditorMenuGroupID.TEXT_SELECTION_GROUP, this.getAction(EditorAction.EVALUATE_SELECTION));
        menuBuilder.add(EditorMenuGroupID.TEXT_COMMENT_GROUP, this.getAction(ActionID.MERGE_COMMENTS));
        menuBuilder.add(EditorMenuGroupID.TEXT_COMMENT_GROUP, this.getAction(ActionID.COMMENT));
        menuBuilder.add(EditorMenuGroupID.TEXT_COMMENT_GROUP, this.getAction(ActionID.UNCOMMENT));
        menuBuilder.add(EditorMenuGroupID.TEXT_INDENT_GROUP, this.getAction(ActionID.UNINDENT));
        menuBuilder.add(EditorMenuGroupID.TEXT_INDENT_GROUP, this.getAction(ActionID.INDENT));
        menuBuilder.add(EditorMenuGroupID.TEXT_INDENT_GROUP, this.getAction(ActionID.SMART_INDENT));
        menuBuilder.add(EditorMenuGroupID.TEXT_CASE_GROUP, this.getAction(ActionID.TO_LOWERCASE));
        menuBuilder.add(EditorMenuGroupID.TEXT_CASE_GROUP, this.getAction(ActionID.TO_UPPERCASE));
        // The submenu is built from the FOLDS_MENU action, so createSyntaxTextPaneActions must
        // already have registered it.
        MenuBuilder menuBuilder1 = new DefaultMenuBuilder(this.getAction(ActionID.FOLDS_MENU), "CodeFoldingMenu", new MenuGroupID[]{EditorMenuGroupID.FOLD_SINGLE_GROUP, EditorMenuGroupID.FOLD_ALL_GROUP});
        this.fTextFoldMenu = menuBuilder1.getMenu();
        this.fCodeFoldMenuItemValidator = new ActionManager.CodeFoldsMenuItemValidationListener();
        this.fTextFoldMenu.addMenuListener(this.fCodeFoldMenuItemValidator);
        menuBuilder1.add(EditorMenuGroupID.FOLD_SINGLE_GROUP, this.getAction(ActionID.EXPAND_FOLD));
        menuBuilder1.add(EditorMenuGroupID.FOLD_SINGLE_GROUP, this.getAction(ActionID.COLLAPSE_FOLD));
        menuBuilder1.add(EditorMenuGroupID.FOLD_ALL_GROUP, this.getAction(ActionID.EXPAND_ALL_FOLDS));
        menuBuilder1.add(EditorMenuGroupID.FOLD_ALL_GROUP, this.getAction(ActionID.COLLAPSE_ALL_FOLDS));
        menuBuilder.add(EditorMenuGroupID.TEXT_FOLD_GROUP, menuBuilder1.getMenu());
        return menuBuilder;
    }

    /**
     * The jump group uses the pane's location actions, found by ActionID; the bookmark and goto
     * entries are EditorActions registered on first lookup.
     */
    private MenuBuilder buildGoMenu()
    {
        MenuBuilder menuBuilder = new DefaultMenuBuilder(EditorUtils.lookup("menu.Go"), "GoMenu", new MenuGroupID[]{EditorMenuGroupID.GO_JUMP_GROUP, EditorMenuGroupID.GO_BOOKMARK_GROUP, EditorMenuGroupID.GO_GOTO_GROUP});
        menuBuilder.add(EditorMenuGroupID.GO_JUMP_GROUP, this.getAction(ActionID.PREVIOUS_LOCATION));
        menuBuilder.add(EditorMenuGroupID.GO_JUMP_GROUP, this.getAction(ActionID.NEXT_LOCATION));
        menuBuilder.add(EditorMenuGroupID.GO_BOOKMARK_GROUP, this.getAction(EditorAction.TOGGLE_BOOKMARK));
        menuBuilder.add(EditorMenuGroupID.GO_BOOKMARK_GROUP, this.getAction(EditorAction.NEXT_BOOKMARK));
        menuBuilder.add(EditorMenuGroupID.GO_BOOKMARK_GROUP, this.getAction(EditorAction.PREVIOUS_BOOKMARK));
        menuBuilder.add(EditorMenuGroupID.GO_GOTO_GROUP, this.getAction(EditorAction.GOTO));
        return menuBuilder;
    }

    /**
     * Has no built-in items and declares only TOOLS_REPORT_GROUP, so removeEmptyMenus drops it
     * unless a contributor adds something.
     */
    private static MenuBuilder buildToolsMenu()
    {
        return new DefaultMenuBuilder(EditorUtils.lookup("menu.Tools"), "ToolsMenu", new MenuGroupID[]{EditorMenuGroupID.TOOLS_REPORT_GROUP});
    }

    /**
     * Adds a desktop START_OF_MENU boundary, then the split-screen submenu, then a trailing
     * separator. fSplitScreenActions must be set before this runs.
     */
    private MenuBuilder buildWindowMenu()
    {
        MenuBuilder windowMenuBuilder = new DefaultMenuBuilder(DTMenuMergeTag.WINDOW, new MenuGroupID[]{EditorMenuGroupID.WINDOW_GROUP});
        windowMenuBuilder.add(EditorMenuGroupID.WINDOW_GROUP, new DTMenuBoundary(DTMenuMergeTag.START_OF_MENU));
        windowMenuBuilder.add(EditorMenuGroupID.WINDOW_GROUP, this.fSplitScreenActions.createMenu());
        windowMenuBuilder.getMenu().addSeparator();
        return windowMenuBuilder;
    }

    /**
     * Inserts an empty DEBUG_BREAKPOINTS_GROUP after the run group for contributors to fill. The
     * base menu holds only step, step in, step out and exit debug.
     */
    private static MenuBuilder buildDebugMenu()
    {
        MenuBuilder menuBuilder = createBaseDebugMenu();
        menuBuilder.insertGroupAfter(EditorMenuGroupID.DEBUG_RUN_GROUP, EditorMenuGroupID.DEBUG_BREAKPOINTS_GROUP);
        return menuBuilder;
    }

    CodepadActionManager getCodepadActionManager()
    {
        return this.fCodepadActionManager;
    }

    /**
     * Takes the shared DebuggerManager's no-echo step actions and its exit action and tags each
     * with its merge tag. buildToolBars puts the same getter results into the toolbar's run/debug
     * group.
     */
    private static MenuBuilder createBaseDebugMenu()
    {
        MenuBuilder baseDebugMenuBuilder = new DefaultMenuBuilder(MLMenuMergeTag.DEBUG, new MenuGroupID[]{EditorMenuGroupID.DEBUG_RUN_GROUP});
        DebuggerManager debuggerManager = DebuggerManager.getInstance();
        baseDebugMenuBuilder.add(EditorMenuGroupID.DEBUG_RUN_GROUP, debuggerManager.getStepActionNoEcho());
        MLMenuMergeTag.STEP.setTag(debuggerManager.getStepActionNoEcho());
        baseDebugMenuBuilder.add(EditorMenuGroupID.DEBUG_RUN_GROUP, debuggerManager.getStepInActionNoEcho());
        MLMenuMergeTag.STEP_IN.setTag(debuggerManager.getStepInActionNoEcho());
        baseDebugMenuBuilder.add(EditorMenuGroupID.DEBUG_RUN_GROUP, debuggerManager.getStepOutActionNoEcho());
        MLMenuMergeTag.STEP_OUT.setTag(debuggerManager.getStepOutActionNoEcho());
        baseDebugMenuBuilder.add(EditorMenuGroupID.DEBUG_RUN_GROUP, debuggerManager.getExitDebugAction());
        MLMenuMergeTag.EXIT_DEBUG.setTag(debuggerManager.getExitDebugAction());
        return baseDebugMenuBuilder;
    }

    /**
     * A submenu holding only the static NEW action, which is also tagged NEW_MFILE.
     */
    private static JMenu createNewMenu()
    {
        MenuBuilder menuBuilder = new DefaultMenuBuilder(DTMenuMergeTag.NEW, new MenuGroupID[]{EditorMenuGroupID.NEW_GROUP});
        menuBuilder.add(EditorMenuGroupID.NEW_GROUP, EditorAction.NEW.getAction());
        MLMenuMergeTag.NEW_MFILE.setTag(EditorAction.NEW.getAction());
        return menuBuilder.getMenu();
    }

    /**
     * Wrapper for the desktop "save-workspace" command, tagged SAVE_WORKSPACE and placed in the
     * File menu's workspace group.
     */
    private static Action createSaveWorkspaceAction()
    {
        return createWrapperAction(MLMenuMergeTag.SAVE_WORKSPACE, "save-workspace");
    }

    /**
     * Appends a separate menu holding a product-help wrapper action and tags that menu with
     * DTMenuMergeTag.HELP. It always has one item, so removeEmptyMenus keeps it.
     */
    private static void removeProductHelpAccelerator(MJMenuBar menuBar)
    {
        MJMenu product = new MJMenu();
        product.add(createWrapperAction(MLMenuMergeTag.PRODUCT_HELP, "product-help"));
        DTMenuMergeTag.HELP.setTag(product);
        menuBar.add(product);
    }

    /**
     * Toolbar info for this editor, using actions from this manager's map.
     */
    DTToolBarInfo[] createToolbarInfo(StackComboBox stackComboBox)
    {
        return createToolbarInfo(stackComboBox, this);
    }

    /**
     * Toolbar info for an editor group with no single editor. Non-static items get disabled dummy
     * actions, and contributors are called through contributeToEditorGroup.
     */
    static DTToolBarInfo[] createGroupToolbarInfo(StackComboBox stackComboBox)
    {
        return createToolbarInfo(stackComboBox, (ActionManager)null);
    }

    /**
     * Builds two parallel toolbar sets: builders hold the items of each toolbar, and layouts hold
     * each toolbar's item ids with separators. For every toolbar id in builders, the layout's
     * separated items become the configuration and the items become a tool set. layouts.getBuilder
     * is called for each of those ids, so every built toolbar needs a layout.
     */
    private static DTToolBarInfo[] createToolbarInfo(StackComboBox stackComboBox, ActionManager actionManager)
    {
        Editor editor = actionManager != null?actionManager.getEditor():null;
        ToolBars builders = buildToolBars(stackComboBox, actionManager, editor);
        ToolBars layouts = buildToolBarLayouts(editor);
        ArrayList result = new ArrayList();
        Iterator idIterator = builders.getToolBarIDs().iterator();

        while(idIterator.hasNext())
        {
            ToolBarID id = (ToolBarID)idIterator.next();
            DTToolBarConfiguration configuration = new DTToolBarConfiguration(layouts.getBuilder(id).getSeparatedItems());
            ToolBarBuilder builder = builders.getBuilder(id);
            DTToolSet toolSet = new DTToolSet();
            Iterator itemIterator = builder.getItems().iterator();

            while(itemIterator.hasNext())
            {
                ToolBarContributor.ToolBarItem item = (ToolBarContributor.ToolBarItem)itemIterator.next();
                // Items with an action become action entries. Items without one are added by
                // component, label and icon, as the stack combo box item is.
                if(item.getAction() != null)
                {
                    toolSet.add(item.getID(), item.getAction());
                }
                else
                {
                    toolSet.add(item.getID(), item.getLabel(), item.getComponent(), item.getIcon());
                }
            }

            DTToolBarInfo info = new DTToolBarInfo(id.getInternalName(), id.getDisplayName(), toolSet, configuration, id.appendToPreviousRow());
            result.add(info);
        }

        // In the group case (null manager) codepad items are added whether or not
        // Codepad.isCodepadEnabled is true, and they get a null CodepadActionManager.
        if(Codepad.isCodepadEnabled() || actionManager == null)
        {
            CodepadActionManager.addToToolBar(result, actionManager == null?null:actionManager.fCodepadActionManager);
        }

        return (DTToolBarInfo[])result.toArray(new DTToolBarInfo[result.size()]);
    }

    /**
     * Fills the main toolbar group by group, then lets each ToolBarContributor add to it. With a
     * null editor, SAVE_BACKUP and the function browser are both included, because there is no
     * storage location or language to test.
     */
    private static ToolBars<ToolBarContributor.ToolBarItem> buildToolBars(StackComboBox stackComboBox, ActionManager actionManager, Editor editor)
    {
        ToolBars toolBars = new DefaultToolBars();
        ToolBarBuilder mainToolBar = new DefaultToolBarBuilder(EditorToolBarGroupID.values());
        toolBars.addNewToolBar(EditorUtils.MAIN_TOOLBAR_ID, mainToolBar);
        mainToolBar.add(EditorToolBarGroupID.FILE_GROUP, new ToolBarContributor.ToolBarItem[]{createToolBarItem(actionManager, EditorAction.NEW), createToolBarItem(actionManager, EditorAction.OPEN), createToolBarItem(actionManager, EditorAction.SAVE), createToolBarItem(actionManager, EditorAction.SAVE_AS), createToolBarItem(actionManager, EditorAction.SAVE_ALL)});
        if(editor == null || StorageLocationUtils.isOrWillBeBackedByFile(editor.getStorageLocation()))
        {
            mainToolBar.add(EditorToolBarGroupID.FILE_GROUP, new ToolBarContributor.ToolBarItem[]{createToolBarItem(actionManager, EditorAction.SAVE_BACKUP)});
        }

        mainToolBar.add(EditorToolBarGroupID.TEXT_GROUP, new ToolBarContributor.ToolBarItem[]{createToolBarItem(actionManager, ActionID.CUT), createToolBarItem(actionManager, ActionID.COPY), createToolBarItem(actionManager, ActionID.PASTE), createToolBarItem(actionManager, ActionID.UNDO), createToolBarItem(actionManager, ActionID.REDO)});
        mainToolBar.add(EditorToolBarGroupID.OUTPUT_GROUP, new ToolBarContributor.ToolBarItem[]{createToolBarItem(actionManager, EditorAction.PRINT)});
        // FIND bypasses createToolBarItem: it uses FIND's own action when there is a manager and a
        // dummy otherwise, whatever isStatic returns.
        mainToolBar.add(EditorToolBarGroupID.NAVIGATION_GROUP, new ToolBarContributor.ToolBarItem[]{ToolBarItems.createActionToolBarItem(EditorAction.FIND.getActionId(), actionManager == null?createDummyAction(EditorAction.FIND.getActionId()):EditorAction.FIND.getAction()), createToolBarItem(actionManager, ActionID.PREVIOUS_LOCATION), createToolBarItem(actionManager, ActionID.NEXT_LOCATION), createToolBarItem(actionManager, EditorAction.FUNCTION_MENU)});
        DebuggerManager debuggerManager = DebuggerManager.getInstance();
        // These literal ids match the RUN_DEBUG_GROUP layout. The layout also lists
        // set-clear-breakpoint and clear-all-breakpoints, which are not added here.
        mainToolBar.add(EditorToolBarGroupID.RUN_DEBUG_GROUP, new ToolBarContributor.ToolBarItem[]{ToolBarItems.createActionToolBarItem("debug-step", debuggerManager.getStepActionNoEcho()), ToolBarItems.createActionToolBarItem("debug-step-in", debuggerManager.getStepInActionNoEcho()), ToolBarItems.createActionToolBarItem("debug-step-out", debuggerManager.getStepOutActionNoEcho()), ToolBarItems.createActionToolBarItem("debug-continue", debuggerManager.getContinueActionNoEcho()), ToolBarItems.createActionToolBarItem("exit-debug", debuggerManager.getExitDebugAction())});
        addStackComboBoxToToolbarBuilder(stackComboBox, mainToolBar);
        if(editor == null || isMatlab(editor))
        {
            mainToolBar.add(EditorToolBarGroupID.FUNCTION_BROWSER_GROUP, new ToolBarContributor.ToolBarItem[]{createToolBarItem(actionManager, EditorAction.FUNCTION_BROWSER)});
        }

        // Contributors run after the built-in items. With a null manager they get
        // contributeToEditorGroup; otherwise they get contributeToEditor with this editor.
        Iterator contributorIterator = getToolBarContributors().iterator();

        while(contributorIterator.hasNext())
        {
            ToolBarContributor contributor = (ToolBarContributor)contributorIterator.next();
            if(actionManager == null)
            {
                contributor.contributeToEditorGroup(toolBars);
            }
            else
            {
                contributor.contributeToEditor(toolBars, editor);
            }
        }

        return toolBars;
    }

    /**
     * Does nothing for a null combo box, so STACK_GROUP then holds no item even though the layout
     * lists "Stack".
     */
    public static void addStackComboBoxToToolbarBuilder(StackComboBox stackComboBox, ToolBarBuilder<ToolBarContributor.ToolBarItem> mainToolBar)
    {
        if(stackComboBox != null)
        {
            mainToolBar.add(EditorToolBarGroupID.STACK_GROUP, new ToolBarContributor.ToolBarItem[]{ToolBarItems.createComponentToolBarItem("Stack", StackComboBox.getStackLabel(false), stackComboBox, null)});
        }

    }

    private Editor getEditor()
    {
        return this.fEditor;
    }

    /**
     * Picks the action source in three cases: a static EditorAction uses its own action, a null
     * manager gets a dummy from the EditorAction, and otherwise the manager's entry is used.
     * Example: SAVE, with a manager that has not seen it yet, registers SAVE.getAction() and
     * returns it.
     */
    private static ToolBarContributor.ToolBarItem createToolBarItem(ActionManager actionManager, EditorAction editorAction)
    {
        MJAbstractAction action;
        if(editorAction.isStatic())
        {
            action = editorAction.getAction();
        }
        else if(actionManager == null)
        {
            action = editorAction.createDummyAction();
        }
        else
        {
            action = actionManager.getAction(editorAction);
        }

        return ToolBarItems.createActionToolBarItem(editorAction.getActionId(), action);
    }

    /**
     * A manager returns its registered entry for the ActionID. The group case gets a disabled
     * dummy registered under the id.
     */
    private static ToolBarContributor.ToolBarItem createToolBarItem(ActionManager actionManager, ActionID actionID)
    {
        Action action = actionManager == null?createDummyAction(actionID.getId()):actionManager.getAction(actionID);
        return ToolBarItems.createActionToolBarItem(actionID.getId(), action);
    }

    /**
     * With assertions off, an empty collection simply adds no contributor items.
     */
    private static Collection<ToolBarContributor> getToolBarContributors()
    {
        Collection contributors = ImplementorsCacheFactory.getInstance().getImplementors(ToolBarContributor.class);
        assert !contributors.isEmpty() : "Expected at least one ToolBarContributor";

        return contributors;
    }

    /**
     * Starts from the main toolbar layout, then lets every contributor add or adjust layouts
     * through layoutItems.
     */
    private static ToolBars<String> buildToolBarLayouts(Editor editor)
    {
        DefaultToolBars toolBars = new DefaultToolBars();
        addMainToolBarLayout(toolBars, editor);
        Iterator contributorIterator = getToolBarContributors().iterator();

        while(contributorIterator.hasNext())
        {
            ToolBarContributor contributor = (ToolBarContributor)contributorIterator.next();
            contributor.layoutItems(toolBars);
        }

        return toolBars;
    }

    /**
     * Lists item ids per group for the main toolbar. The FILE_GROUP list names only NEW, OPEN and
     * SAVE, although buildToolBars also creates SAVE_AS, SAVE_ALL and, where allowed, SAVE_BACKUP
     * items.
     */
    public static void addMainToolBarLayout(ToolBars<String> toolbars, Editor editor)
    {
        ToolBarBuilder mainToolBar = new DefaultToolBarBuilder(Arrays.asList(EditorToolBarGroupID.values()));
        toolbars.addNewToolBar(EditorUtils.MAIN_TOOLBAR_ID, mainToolBar);
        mainToolBar.add(EditorToolBarGroupID.FILE_GROUP, new String[]{EditorAction.NEW.getActionId(), EditorAction.OPEN.getActionId(), EditorAction.SAVE.getActionId()});
        mainToolBar.add(EditorToolBarGroupID.TEXT_GROUP, new String[]{ActionID.CUT.getId(), ActionID.COPY.getId(), ActionID.PASTE.getId(), ActionID.UNDO.getId(), ActionID.REDO.getId()});
        mainToolBar.add(EditorToolBarGroupID.OUTPUT_GROUP, new String[]{ActionID.PRINT.getId()});
        mainToolBar.add(EditorToolBarGroupID.NAVIGATION_GROUP, new String[]{ActionID.FIND.getId(), ActionID.PREVIOUS_LOCATION.getId(), ActionID.NEXT_LOCATION.getId(), EditorAction.FUNCTION_MENU.getActionId()});
        mainToolBar.add(EditorToolBarGroupID.RUN_DEBUG_GROUP, new String[]{"set-clear-breakpoint", "clear-all-breakpoints", "debug-step", "debug-step-in", "debug-step-out", "debug-continue", "exit-debug"});
        mainToolBar.add(EditorToolBarGroupID.STACK_GROUP, new String[]{"Stack"});
        if(editor == null || isMatlab(editor))
        {
            mainToolBar.add(EditorToolBarGroupID.FUNCTION_BROWSER_GROUP, new String[]{"function-browser-key"});
        }

    }

    /**
     * Returns a disabled placeholder whose actionPerformed only asserts. It is registered with the
     * key-binding manager under actionId in the "MATLABEditor" context, so it carries that id's
     * binding and action info.
     */
    private static Action createDummyAction(String actionId)
    {
        MJAbstractAction dummyAction = new MJAbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                assert false : "this action should never be executed";

            }
        };
        dummyAction.setEnabled(false);
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", actionId, dummyAction);
        return dummyAction;
    }

    /**
     * Refreshes the open-selection and help-selection labels, then rebuilds the popup around its
     * existing items. Tagged items move into their group, tagged separators are removed, and
     * untagged components stay where they are. Built-in edit, comment, function and view items
     * follow, then every menu contributor's context-menu items.
     */
    public void contributeToContextMenu(MJPopupMenu menu)
    {
        this.updateSelectionAction("action.openSelection", "action.openSelectionDynamic", EditorAction.OPEN_SELECTION);
        this.updateSelectionAction("action.helpOnSelection", "action.helpOnSelectionDynamic", EditorAction.HELP_ON_SELECTION);
        MenuBuilder menuBuilder = new DefaultMenuBuilder(menu, new MenuGroupID[]{EditorMenuGroupID.CONTEXT_CODE_ANALYZER_GROUP, EditorMenuGroupID.CONTEXT_SELECTION_GROUP, EditorMenuGroupID.CONTEXT_EDIT_GROUP, EditorMenuGroupID.CONTEXT_COMMENT_INDENT_GROUP, EditorMenuGroupID.CONTEXT_DEBUG_GROUP, EditorMenuGroupID.CONTEXT_FUNCTIONS_GROUP, EditorMenuGroupID.CONTEXT_VIEW_MANAGEMENT_GROUP});
        menuBuilder.add(EditorMenuGroupID.CONTEXT_SELECTION_GROUP, this.getAction(EditorAction.EVALUATE_SELECTION));
        menuBuilder.add(EditorMenuGroupID.CONTEXT_SELECTION_GROUP, this.getAction(EditorAction.OPEN_SELECTION));
        menuBuilder.add(EditorMenuGroupID.CONTEXT_SELECTION_GROUP, this.getAction(EditorAction.HELP_ON_SELECTION));

        // Move items tagged with an editor menu group into the builder; drop tagged separators
        for(Component component : menu.getComponents())
        {
            // getComponents returns a copy of the child array, so removing children inside the
            // loop does not disturb the iteration.
            if(component instanceof JMenuItem)
            {
                JMenuItem item = (JMenuItem)component;
                EditorMenuGroupID group = (EditorMenuGroupID)item.getClientProperty("EditorMenuGroup");
                if(group != null)
                {
                    menu.remove(item);
                    menuBuilder.add(group, item);
                }
            }

            if(component instanceof JSeparator && ((JComponent)component).getClientProperty("EditorMenuGroup") != null)
            {
                menu.remove(component);
            }
        }

        // Built-in edit items are added after the tagged items have moved, but the builder places
        // each item by its group, not by the order of these calls.
        menuBuilder.add(EditorMenuGroupID.CONTEXT_EDIT_GROUP, this.getAction(ActionID.CUT));
        menuBuilder.add(EditorMenuGroupID.CONTEXT_EDIT_GROUP, this.getAction(ActionID.COPY));
        menuBuilder.add(EditorMenuGroupID.CONTEXT_EDIT_GROUP, this.getAction(ActionID.PASTE));
        menuBuilder.add(EditorMenuGroupID.CONTEXT_EDIT_GROUP, this.getAction(ActionID.SELECT_ALL));
        menuBuilder.add(EditorMenuGroupID.CONTEXT_COMMENT_INDENT_GROUP, this.getAction(ActionID.MERGE_COMMENTS));
        menuBuilder.add(EditorMenuGroupID.CONTEXT_COMMENT_INDENT_GROUP, this.getAction(ActionID.COMMENT));
        menuBuilder.add(EditorMenuGroupID.CONTEXT_COMMENT_INDENT_GROUP, this.getAction(ActionID.UNCOMMENT));
        menuBuilder.add(EditorMenuGroupID.CONTEXT_COMMENT_INDENT_GROUP, this.getAction(ActionID.SMART_INDENT));
        // The function browser and function hints are offered only for MLanguage editors.
        if(isMatlab(this.fEditor))
        {
            menuBuilder.add(EditorMenuGroupID.CONTEXT_FUNCTIONS_GROUP, this.getAction(EditorAction.FUNCTION_BROWSER));
            menuBuilder.add(EditorMenuGroupID.CONTEXT_FUNCTIONS_GROUP, this.getAction(EditorAction.FUNCTION_HINTS));
        }

        // A fresh fold submenu is built on each call, unlike the Text menu's, and it has no
        // validation listener attached.
        MJMenu foldsMenu = new MJMenu(this.getAction(ActionID.FOLDS_MENU));
        foldsMenu.add(this.getAction(ActionID.EXPAND_FOLD));
        foldsMenu.add(this.getAction(ActionID.COLLAPSE_FOLD));
        foldsMenu.addSeparator();
        foldsMenu.add(this.getAction(ActionID.EXPAND_ALL_FOLDS));
        foldsMenu.add(this.getAction(ActionID.COLLAPSE_ALL_FOLDS));
        menuBuilder.add(EditorMenuGroupID.CONTEXT_VIEW_MANAGEMENT_GROUP, foldsMenu);
        menuBuilder.add(EditorMenuGroupID.CONTEXT_VIEW_MANAGEMENT_GROUP, this.fSplitScreenActions.createMenu());
        // Unlike the menu-bar pass, sIgnoredContributors is not consulted here, and an exception
        // thrown by a contributor reaches the caller.
        Iterator contributorIterator = getMenuContributors().iterator();

        while(contributorIterator.hasNext())
        {
            MenuContributor contributor = (MenuContributor)contributorIterator.next();
            contributor.contributeToContextMenu(this.fEditor, menuBuilder);
        }

    }

    /**
     * Only menuSelected acts. It renames OPEN_SELECTION just before the File menu shows.
     */
    private void installFileMenuListener(JMenu fileMenu)
    {
        fileMenu.addMenuListener(new MenuListener()
        {
            public void menuSelected(MenuEvent e)
            {
                ActionManager.this.updateSelectionAction("action.openSelection", "action.openSelectionDynamic", EditorAction.OPEN_SELECTION);
            }

            public void menuDeselected(MenuEvent e)
            {
            }

            public void menuCanceled(MenuEvent e)
            {
            }
        });
    }

    private Action getCloseFileAction()
    {
        return this.fCloseFileAction;
    }

    private Action getSaveAction()
    {
        return this.getAction(EditorAction.SAVE);
    }

    /**
     * Close-group counterpart of the close-item wrapper, tagged CLOSE_GROUP.
     */
    private static Action createCloseGroupAction()
    {
        return createWrapperAction(DTMenuMergeTag.CLOSE_GROUP, "close-item");
    }

    /**
     * True when the editor's language is an MLanguage instance. A null editor would throw, so the
     * static toolbar helpers check for null before calling this.
     */
    private static boolean isMatlab(Editor editor)
    {
        return editor.getLanguage() instanceof MLanguage;
    }

    /**
     * Default provider. It asks the shared implementor cache for KeyBindingContributor
     * implementors on every call.
     */
    private static class OSGiKeyBindingContributorProvider implements ActionManager.KeyBindingContributorProvider
    {

        private OSGiKeyBindingContributorProvider()
        {
        }

        public Collection<KeyBindingContributor> getContributors()
        {
            return ImplementorsCacheFactory.getInstance().getImplementors(KeyBindingContributor.class);
        }
    }

    /**
     * Supplies key-binding contributors; a custom one can be passed to the two-argument
     * constructor.
     */
    public interface KeyBindingContributorProvider
    {

        Collection<? extends KeyBindingContributor> getContributors();
    }

    /**
     * Reads the outer fComponent each time the fold menu opens. cleanup removes this listener
     * before setting fComponent to null, so opening the menu afterwards does not reach a null
     * pane.
     */
    private class CodeFoldsMenuItemValidationListener implements MenuListener
    {

        private CodeFoldsMenuItemValidationListener()
        {
        }

        public void menuSelected(MenuEvent event)
        {
            ActionManager.this.fComponent.validateCodeFoldActions();

        }

        public void menuDeselected(MenuEvent event)
        {
        }

        public void menuCanceled(MenuEvent event)
        {
        }
    }
}
