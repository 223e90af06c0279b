package com.mathworks.mde.cmdwin;

import com.mathworks.mde.cmdhist.AltHistory;
import com.mathworks.mde.cmdhist.HistoryTelemetryCollector;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mde.functionbrowser.FunctionBrowser;
import com.mathworks.mde.functionhints.FunctionHints;
import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mlwidgets.tabcompletion.TabCompletionAction;
import com.mathworks.mwswing.ClipboardListener;
import com.mathworks.mwswing.ClipboardMonitor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.TextComponentUtils;
import com.mathworks.mwswing.binding.ActionData;
import com.mathworks.mwswing.binding.Context;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.text.MTextAction;
import com.mathworks.services.Prefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.im.InputContext;
import java.text.CharacterIterator;
import java.text.MessageFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;
import javax.swing.text.TextAction;
import javax.swing.text.Utilities;

/**
 * <p>Implement the CommandWindow's EditorKit.
 */
public class CmdWinEditorKit extends DefaultEditorKit implements ClipboardListener{
    
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");
    
    private static Hashtable<String, Action> sDefaultActionTable = new Hashtable<String, Action>();
    private static Hashtable<String, Action> sActionTable = new Hashtable<String, Action>();
    private static TabCompletionAction sCWTabAction = new CWTabCompletionAction();
    private static CmdWinUndoManager sCmdWinUndoMgr = null;

    /** the action indicates that an enter has been typed */
    static final public String insertBreakAction = DefaultEditorKit.insertBreakAction;
    static final public String selectWordAction = DefaultEditorKit.selectWordAction;
    static final public String insertTabAction = DefaultEditorKit.insertTabAction;
    static final public String deletePrevCharAction = DefaultEditorKit.deletePrevCharAction;
    static final public String defaultKey =  DefaultEditorKit.defaultKeyTypedAction;
    static final public String deleteNextCharAction=DefaultEditorKit.deleteNextCharAction;

    static final public String cwDownHistory = "next-history-item";
    static final public String cwUpHistory = "previous-history-item";
    static final public String cwRecallFavorite = "recall-favorite-item";
    static final public String beginLineAction=DefaultEditorKit.beginLineAction;
    static final public String endLineAction=DefaultEditorKit.endLineAction;
    static final public String undoAction="undo";
    static final public String redoAction="redo";
    static final public String escAction = "clear-text-at-prompt";
    static final public String killCutAction = "kill-line";
    static final public String cutAction = "cut-to-clipboard";
    static final public String copyAction = "copy-to-clipboard";
    static final public String pasteAction = "paste-from-clipboard";
    static final public String breakAction = "break-interrupt";
    
    static final public String selectionBeginLineAction="selection-begin-line";
    static final public String selectionEndLineAction="selection-end-line";
    
    static final public String evaluateSelection = "evaluate-selection";
    static final public String selectLineAction = "select-line";
    static final public String clearWindow = "clear-command-window";
    static final public String helpOnSelection = "help-on-selection";
    static final public String openSelection = "open-selection";
    static final public String print = "print";
    static final public String dropLine = "drop-line";
    static final public String pageSetup = "show-page-setup";
    static final public String printSelection = "print-selection";
    static final public String findString = "find-and-replace";
    static final public String findFilesString = "find-files";
    static final public String incForwardString = "inc-search-forward";
    static final public String incBackwardString = "inc-search-backward";
    

    static final public String pageUpAction = "page-up";
    static final public String pageDownAction = "page-down";
    static final public String endAction = "caret-end";
    static final public String beginAction = "caret-begin";
    static final public String ctrlReturnAction = "open-errored-file";
    static final public String nextWordAction = "caret-next-word";
    static final public String previousWordAction = "caret-previous-word";
    static final public String selNextWordAction = "selection-next-word";
    static final public String selPreviousWordAction = "selection-previous-word";
    static final public String overWrite = "toggle-typing-mode";
    
    static final public String forwardAction = "caret-forward";
    static final public String backwardAction = "caret-backward";
    static final public String upAction = "caret-up";
    static final public String downAction = "caret-down";
    
    static final public String scrollTop = "adjust-window-top";
    static final public String scrollBottom = "adjust-window-bottom";
    static final public String openFunctionBrowser = "function-browser-key";
    static final public String showFunctionBrowserButton = "show-funcbrowser-btn";
    static final public String openFunctionHints = "function-hints-key";
    static final public String selectPageUpAction = "selection-page-up";
    static final public String selectPageDownAction = "selection-page-down";
    static final public String showHistoryAction = "show-history";
    
    /**
     * <p>Actions                                            
     */
    static final private Action []  sCWActions= {
         new CWDefaultKeyTypedAction()                // default action for key typed (usually self insert)
        ,new CWOverwrite() 
        ,new CWReturnAction()                         // sends the current command
        ,sCWTabAction                                 // tab complete - using custom tab action
        ,new CWDeleteNextCharAction()                 // smarter than parent action
        ,new CWDeletePrevCharAction()                 // smarter than parent action
        ,new CWDownHistoryAction()                    // custom action
        ,new CWUpHistoryAction()                      // custom action
        ,new CWRecallFavoriteAction()                 // custom action
        ,new SelectWordAction()
        ,new CWBeginLineAction(beginLineAction,false)
        ,new CWBeginLineAction(selectionBeginLineAction, true)
        ,new CWEndLineAction(endLineAction,false)
        ,new CWEndLineAction(selectionEndLineAction, true)
        ,new CWSelectLineAction()
        ,new CWUndoAction()
        ,new CWRedoAction()
        ,new CWEscAction()                       // Custom
        ,new CWKillCutAction()
        ,new CWCutAction()                   // wrapper for default action
        ,new CWCopyAction()                  // wrapper for default action
        ,new CWPasteAction()                 // wrapper for default action
        ,new CWNavigationAction(pageUpAction)
        ,new CWNavigationAction(pageDownAction)
        ,new CWNavigationAction(endAction)
        ,new CWNavigationAction(beginAction)
        ,new CWBreakAction()                       // Custom
        ,new EvaluateAction()                   // Custom
        ,new HelpAction()                     // custom action
        ,new OpenSelAction()                        // Custom
        ,new PrintAction()
        ,new DropLineAction()
        ,new PageSetupAction()                 //for the Page Setup menu item   
        ,new PrintSelectionAction()            //for the printSelection menu item
        ,new FindAction()                     // custom action "find-and-replace"
        ,new FindFilesAction()
        ,new IncrementalSearchAction(incForwardString, true)
        ,new IncrementalSearchAction(incBackwardString, false)
        ,new CWSelectAllAction()
        ,new CtrlReturnAction()              // "open-errored-file"
        ,new CWNextWordAction(nextWordAction, false)
        ,new CWPreviousWordAction(previousWordAction, false)
        ,new CWNextWordAction(selNextWordAction, true)
        ,new CWPreviousWordAction(selPreviousWordAction, true)
        ,new ClearCommandWindowAction()
        ,new CWNextVisualPositionAction(forwardAction, 3)
        ,new CWNextVisualPositionAction(backwardAction, 7)
        ,new CWUpOrDownAction(upAction)
        ,new CWUpOrDownAction(downAction)
        ,new ScrollToTop()
        ,new ScrollToBottom()
        ,new FunctionBrowserAction()
        ,new FunctionBrowserButtonShowAction()
        ,new FunctionHintsAction()
        ,new CWSelectionUpAction()
        ,new CWSelectionDownAction()
        ,new CWSelectPageUpAction()
        ,new CWSelectPageDownAction()
        ,new ShowHistoryAction()
    };

    static final private CmdWinDocument sCWDoc = CmdWinDocument.getInstance();
    static private StringCharacterIterator sHandyIterator = new StringCharacterIterator("h");

    /**
     * <p>The last command typed in at the Command Window prompt
     */
    private static String sLastHistoryCmd = "";/**
     * <p>The prefix of the current command (for history recall purposes)
     */
    private static String sLastCommandPrefixForHistory = null;
    private static Segment sSegmentForHistory = new Segment();
    private static boolean sRecallListenerAttached = false;
    private static boolean sInsertingRecalledCommand = false;
    private static boolean sSendingCommand = false;
    private static boolean sExtendingRecall = false;
    private static boolean sRecalledCommandsAppended = false;
    private static final Action sAppendRecalledCommandsAction = new AppendRecalledCommandsAction();
    private static final CmdWinEditorKit sCWKit = new CmdWinEditorKit();
    private static final int RECALL_RUN_THRESHOLD = 100;
    private static final int RECALL_APPEND_THRESHOLD = 100;
    private static final int RECALL_APPEND_LIMIT = 1000;

    /**
     * <p>Constructor
     */
    private CmdWinEditorKit(){
        // Set up action tables.
        createDefaultActionTable(this);
        // The default table is built first because the custom actions forward to the default
        // actions by name.
        createActionTable();
        
        //Update the paste action's enabled status based on the current contents of the clipboard.
        if (!PlatformInfo.isUnix()){
            // Clipboard monitoring runs only off Unix, so on Unix the paste action keeps whatever
            // enabled state it was created with.
            ClipboardMonitor.addListener(this);
            // Seeds the paste state from the current clipboard rather than waiting for the first
            // change event.
            clipboardContentTypeChanged(ClipboardMonitor.getFlavors());
        }
        
        // The undo manager is built after the action tables. Actions such as cut and paste use it
        // only when they run.
        sCmdWinUndoMgr =  CmdWinUndoManager.getInstance(this, sCWDoc, XCmdWndView.getInstance());
        
        // Recall state is reset by any edit made after the prompt, and by any removal anywhere,
        // unless the edit comes from inserting a recalled command. Text printed before the prompt
        // does not end a recall.
        sCWDoc.addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(final DocumentEvent e)
            {
                if (e.getOffset() >= sCWDoc.getAfterThePrompt())
                {
                    // Inserts at or after the start of the command text are handled like a change.
                    // Offsets before the prompt are ignored.
                    changedUpdate(e);
                }
            }
            
            public void removeUpdate(final DocumentEvent e)
            {
                 changedUpdate(e);
            }
            
            public void changedUpdate(final DocumentEvent e)
            {
                // sInsertingRecalledCommand guards this reset, so it must be set around every
                // programmatic insert of recalled text. Otherwise the recall would be cleared by
                // its own insert.
                if (!sInsertingRecalledCommand) AltHistory.resetRecall();
            }
        });
    }
    
    /**
     * Implemented to enable/disable paste action
     */
    public void clipboardContentTypeChanged(DataFlavor[] flavors){
        // Paste is enabled only when a plain string flavor is offered. A null or empty flavor list
        // disables it.
        boolean enablePasteAction = false;
        if (flavors != null){
            for (int i = 0 ; i < flavors.length && !enablePasteAction; i++){
                enablePasteAction = flavors[i].equals(DataFlavor.stringFlavor);
            }
        }
        // Assumes the paste action was already registered by createActionTable, which runs earlier
        // in the constructor.
        getActionByName(pasteAction).setEnabled(enablePasteAction);
    }
    
    /**
     * @param iterator - iterator to check
     * @return true if the contents of the iterator contain any whitespace
     * or are empty, *else* return false
     */
    static boolean containsWhitespace(final CharacterIterator iterator){
        // Returns true as soon as any whitespace character is found. An empty iterator also counts
        // as true, because its end index is 0.
        char value = iterator.first();

        while (value != CharacterIterator.DONE) {
            if (Character.isWhitespace(value)){
                return true;
            }
            value = iterator.next();
        }
        // Reaching this point means no whitespace was seen, so the result is true only for empty
        // text.
        return iterator.getEndIndex() == 0;
    }

    /**
     * <p>Self-explanatory
     */
    private static void createActionTable() {
        Action [] acts = sCWActions;
        for (int i = 0; i < acts.length; i++) {
            Action a = acts[i];
            // An explicit ACTION_COMMAND_KEY takes precedence over NAME as the table key. This
            // lets an action be looked up by a command id that differs from its display name.
            Object key = a.getValue(Action.ACTION_COMMAND_KEY);
            if (key == null) {
                key = a.getValue(Action.NAME);
            }
            // A later action with the same key replaces an earlier one. Array order therefore
            // decides which action wins.
            sActionTable.put((String)key, a);
        }
    }

    /**
     * <p>Create the default action table.
     */
    private static void createDefaultActionTable(final CmdWinEditorKit kit) {
        Action [] acts = kit.getDefaultActions();
        Action a;
        for (int i = 0; i < acts.length; i++) {
            a = acts[i];
            // Keys this table by NAME only. Custom actions use it to reach the parent kit's
            // behaviour for the same name.
            sDefaultActionTable.put((String)a.getValue(Action.NAME), a);
        }
    }
    
    /**
     * <p>Overrides parent class Document: Just one CmdWinDocument per CmdWinEditorKit
     * @return the CmdWinDocument
     */
    public Document createDefaultDocument() {
        return CmdWinDocument.getInstance();
    }
    
    /**
     * <p>Augment the list of actions supported by the default editor kit.
     * @return the list of actions
     */
    public Action [] getActions() {
        
        Action [] override = CmdWinEditorKit.sCWActions;
        // Entries in sCWActions replace default actions of the same name. Default actions with no
        // replacement remain available.
        return TextAction.augmentList(super.getActions(), override);
    }
    
    /**
     * get the Action for a particular name
     * @param name - action name
     * @return action, or null, if not found.
     */
    static Action getActionByName(final String name){
        return sActionTable.get(name);
    }

    /**
     * get the default Action for a particular name
     * @param name - default action name
     * @return action, or null, if not found.
     */
    static Action getDefaultActionByName(final String name){
        return sDefaultActionTable.get(name);
    }

    /**
     * Access default actions
     * @return actions
     */
    private Action [] getDefaultActions() {
        return super.getActions();
    }

    /** 
     * Get the only instance of this class
     * @return the only instance of this class
     */
     static CmdWinEditorKit getInstance() {
        return sCWKit;
        
    }
    
    /**
     * <p>Insert a command at the prompt, add it to history, and send it.
     * @param cmd command to insert and send.
     * @throws BadLocationException
     */
    static void insertCommandAndSend(String cmd) throws BadLocationException{
        // The carets are merged and any suggestion is cleared before inserting, so the command
        // lands at the prompt.
        sCWDoc.setUserInitialized();
        XCaret.combineCarets();
        try{
            sCWDoc.clearSuggestion(); 
            sCWDoc.insertAtPrompt(cmd);
        }catch(Exception e){
            Log.logException(e);
        }
        // The end offset assumes the command was inserted right after the prompt. If the insert
        // failed and was only logged, this offset can still point past the real text.
        sendCurrentCommand(sCWDoc.getAfterThePrompt() + cmd.length());
    }

    /**
     * <p>Insert a command at the prompt, add it to history, and add a new prompt.
     * <p>Does not send to ML so caret is left on subsequent prompt.
     * @param cmd - command to insert. Caret placed after new command
     * @throws BadLocationException
     */
    static void insertCommand(String cmd) throws BadLocationException{
        sCWDoc.setUserInitialized();
        XCaret.combineCarets();
        try{
            //make sure there is a cr after the command.
            cmd += "\n";
            sCWDoc.insertAtPrompt(cmd);
        }catch(Exception e){
            Log.logException(e);
        }

        //place caret after cmd
        int caretFirstPos = sCWDoc.getAfterThePrompt() + cmd.length();

        // This null check is always true here, because cmd was just concatenated with "\n".
        if (cmd != null){
            sHandyIterator.setText(cmd);
            if (!CmdWinEditorKit.isWhitespace(sHandyIterator)){
                sendCommandToHistory(cmd);
                // Clears the prompt after recording history. The following insertPrompt depends on
                // this step.
                sCWDoc.setPrompt(Prompt.NULL_PROMPT);  // add to history in case user presses up
                //for the following insertPrompt() to work.
            }
        }

        //reset the navigation
        AltHistory.resetRecall();

        //add a prompt
        try{
            // The new prompt is inserted after the command. The command is not sent for
            // evaluation.
            sCWDoc.insertPrompt(caretFirstPos);
        }catch(BadLocationException ble) {
            Log.logException(ble);
        }
    }
    
    /**
     * <p>A whitespace string is one that contains only whitespace OR empty.
     * @param iterator - iterator contains a string to check
     * @return true if the whole string contains only whitespace. Otherwise false
     */
    static boolean isWhitespace(final CharacterIterator iterator){
        // Empty text counts as whitespace: the loop never runs, so the method returns true.
        char value = iterator.first();

        while (value != CharacterIterator.DONE) {
            if (!Character.isWhitespace(value)){
                return false;
            }
            value = iterator.next();
        }
        return true;
    }

    /**
     * <p>Send the text between the prompt and the given offset to ML,
     * appending a newline if needed.
     * Put the command lines into the history.
     * Insert a new Prompt.
     */
    static void sendCurrentCommand(int caretLastPos) {
        // Must run on the event dispatch thread. It edits the document and relies on the static
        // flags not being touched concurrently.
        assert EventQueue.isDispatchThread();
        // While this flag is set, appendRecalledCommands returns immediately, so a pending append
        // cannot add lines to a command that is being sent. Every exit path below resets it.
        sSendingCommand = true;
        try {
            /* Set Null Prompt only if current prompt was a TypeAheadPrompt */
            if (sCWDoc.getInUsePrompt() == Prompt.TYPEAHEAD_PROMPT) {
                sCWDoc.setPrompt(Prompt.NULL_PROMPT);
                sCWDoc.replacePrompt();
                caretLastPos -= Prompt.TYPEAHEAD_PROMPT.length();
            }

            int caretFirstPos = sCWDoc.getAfterThePrompt();
            /* Check if the commandstring also contains a newline at the end or not after the prompt.
             * if it doesn't, append a newline */
            String exactString = sCWDoc.getText(caretFirstPos, caretLastPos - caretFirstPos); //'\n' may not included yet
            // Guarantees the command text ends in a newline. The insert is flagged as recalled so
            // it does not reset history recall.
            if (exactString == null || !exactString.endsWith("\n")) {
                sInsertingRecalledCommand = true;
                sCWDoc.insertString(caretLastPos, "\n", null);
                sInsertingRecalledCommand = false;
                // We need also to increase the caret position since we insertString instead of update position
                caretLastPos++;
            }
        }
        catch(BadLocationException ble) {
            Log.logException(ble);
            sSendingCommand = false;
            return;
        }
        // Read again because replacePrompt above may have moved the start of the command.
        int caretFirstPos = sCWDoc.getAfterThePrompt();

        String cmdString = null;
        try {
            cmdString = sCWDoc.getText(caretFirstPos, caretLastPos - caretFirstPos);
        }
        catch (Exception e) {
            Log.logException(e);
        }

        if (cmdString != null) {
            String[] recalledCommands = AltHistory.getRecalledCommands();
            // Only when a multi-line recall has not yet been appended to the window: the remaining
            // recalled commands are added to what is sent.
            if (!sRecalledCommandsAppended && recalledCommands.length > 1) {
                /* only used if hitting enter in the middle of a multi-line history entry */
                if (recalledCommands.length > RECALL_RUN_THRESHOLD) {
                    String msg = MessageFormat.format(sRes.getString("message.commands_selected"), Integer.toString(recalledCommands.length)) + "\n" + sRes.getString("message.want_to_run");
                    String title = MessageFormat.format(sRes.getString("title.many_selected"), Integer.toString(CmdWinEditorKit.RECALL_RUN_THRESHOLD));
                    int result = MJOptionPane.showConfirmDialog(AltHistory.getInstance(), msg, title,
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                    // Anything other than the Yes button, including closing the dialog, is a refusal.
                    if (result != JOptionPane.YES_OPTION) {
                        AltHistory.resetRecall();
                        try {
                            sCWDoc.remove(caretFirstPos, caretLastPos - caretFirstPos);
                        }
                        catch (BadLocationException e) {}
                        CmdWinEditorKit.sLastCommandPrefixForHistory = null;
                        CmdWinEditorKit.sSendingCommand = false;
                        return;
                    }
                }

                StringBuilder builder = new StringBuilder(cmdString);
                // In "..." mode the first recalled command is already in the prompt text, so
                // copying starts at index 1. Otherwise it starts at 0 and the first command
                // appears twice.
                int i = AltHistory.showDotDotDotForMultiSelect() ? 1 : 0;
                for (; i < recalledCommands.length; i++) {
                    builder.append(recalledCommands[i]);
                    builder.append('\n');
                }

                cmdString = builder.toString();
            }

            //make sure this is not an empty command string or with all whitespaces
            //If yes, don't update history
            sHandyIterator.setText(cmdString);
            // Blank or whitespace-only commands are still evaluated but never stored in history.
            if ( !CmdWinEditorKit.isWhitespace(sHandyIterator)){
                //put the command in the history. may contain multiple commands separated by newline
                sendCommandToHistory(cmdString);

                //Null the old prompt after having added it to history in case user presses up
                sCWDoc.setPrompt(Prompt.NULL_PROMPT);
            }
            
            // In this mode each non-empty line is evaluated separately. StringTokenizer drops
            // empty lines.
            if (AltHistory.isEvaluatingRecalledCommands()){
                StringTokenizer st = new StringTokenizer(cmdString, "\n");
                while (st.hasMoreTokens()){
                    CmdWinMLIF.doEval(st.nextToken());
                }
            }else{
                // evaluate the command
                CmdWinMLIF.doEval(cmdString);
            }          
            
            // Do Telemetry
            if (cmdString.length() > 1) {
                HistoryTelemetryCollector.getInstance().executedFromPrompt();
            }            
        }

        //reset the navigation
        AltHistory.resetRecall();

        //add a prompt
        try{
            // The new prompt goes after the sent text, including its trailing newline.
            sCWDoc.insertPrompt(caretLastPos);
        }catch(BadLocationException ble) {
            Log.logException(ble);
            sSendingCommand = false;
            return;
        }
        // Undo history is cleared so that undo cannot reach back into a command that has already
        // been sent.
        sCmdWinUndoMgr.reset(); 
        sSendingCommand = false;
    }

    /**
     * <p>Adds every non-blank line of the command, trimmed, to the history.
     */
    private static void sendCommandToHistory(final String cmd){
        //If I'm in bang mode I should not put the last cmd into the history.
        if (CmdWinMLIF.isInBangMode())
            return;

        //trim before string gets dissected
        String trimmedCmd = cmd.trim();

        // Blank lines are skipped, and each kept line is trimmed, before being stored as separate
        // history entries.
        List<String> cmds = new ArrayList<String>();

        // Either CR or LF splits the text, so CRLF line ends produce no empty entries.
        StringTokenizer st = new StringTokenizer(trimmedCmd, "\n\r");
        while (st.hasMoreElements()){
            String token = st.nextToken();
            sHandyIterator.setText(token);
            if (!CmdWinEditorKit.isWhitespace(sHandyIterator)){
                cmds.add(token.trim());
            }
        }

        //save the command in the history.
        AltHistory.addCommands(cmds);
    }//private static void sendCommandToHistory

    /**
     * <p>Super class for all the text actions in the CmdWinEditorKit
     */
    private abstract static class CWTextAction  extends MTextAction{

        /**
         * By default, creating an action also registers its key binding in the CommandWindow
         * context.
         */
        public CWTextAction(String name){
            this(name, true);
        }
        public CWTextAction(String name, Icon icon){
            super(name, icon);
            // Icon constructors are rejected, so every action subclass must use a name-only
            // constructor.
            throw new IllegalStateException(("This signature is not supported."));
        }
        
        public CWTextAction(String name, Icon icon, boolean addKeyBindings){
            super(name, icon, addKeyBindings);
            throw new IllegalStateException(("This signature is not supported."));
        }

        /**
         * Passing false skips key-binding registration, for actions whose accelerators are set by
         * hand.
         */
        public CWTextAction(String name, boolean addKeyBindings){
            super(name);
            if(addKeyBindings){
                addKeyBindingAndActionInfo(name);
            }
        }

        private void addKeyBindingAndActionInfo(String actionID){
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandWindow", actionID, this);

        }
       
        /**
         * <p>Utility function to get the text component; falls back to the command window view
         */
        protected JTextComponent getTextComponentIfNull(ActionEvent e){
            JTextComponent textComp = null;
            
            // Falls back to the command window view when the event has no text component as its
            // source, including when the event is null.
            if ((e != null) && (e.getSource() instanceof JTextComponent)){
                textComp = (JTextComponent) e.getSource();
            }
            if (textComp == null){
                textComp = XCmdWndView.getInstance();
            }
            return textComp;
        }
    }
    
    /**
     * <p>Moves the caret to the beginning of the line, or to just after the prompt on the prompt line.
     */
    private static class CWBeginLineAction extends CWTextAction {
        private boolean fSelect;
        public CWBeginLineAction(String name, boolean select){
            super(name);
            fSelect = select;
        }

        public void actionPerformed(ActionEvent e){
            
            closeHistoryPopup();
            
            // Check if the caret is on the same line as the prompt.
            try{   
                JTextArea target = XCmdWndView.getInstance();

                int promptPos = sCWDoc.getPromptOffset();
                // A negative prompt offset means there is no prompt, so line 0 is treated as the
                // prompt line.
                int promptLine = promptPos >= 0 ? target.getLineOfOffset(promptPos) : 0;
                int currentPos = target.getCaretPosition();

                int targetLine = target.getLineOfOffset(currentPos);
                
                // Off the prompt line, the normal begin-line behaviour applies. On the prompt
                // line, the caret stops after the prompt instead of moving onto the prompt
                // characters.
                if (targetLine != promptLine){
                    Action a = getDefaultActionByName(fSelect ? selectionBeginLineAction : beginLineAction);
                    a.actionPerformed(e);      
                }else{
                    if (fSelect){
                        getTextComponentIfNull(e).moveCaretPosition(sCWDoc.getAfterThePrompt());
                    }else{
                        getTextComponentIfNull(e).setCaretPosition(sCWDoc.getAfterThePrompt());
                    }
                }

            }catch(BadLocationException rholeness){}
            closeFunctionHints();
        }
    }
    
    static class CWEndLineAction extends CWTextAction { 
        private boolean fSelect;
        CWEndLineAction(String name, boolean select){
            super(name);
            fSelect = select;
        }    

        public void actionPerformed(ActionEvent e){
            closeHistoryPopup();
            
            // Works similar to xterm or terminal.
            final JTextComponent textComp = getTextComponentIfNull(e);
            // Moves to the end of the caret's line, not to the end of the whole command.
            final int lineEndPos = CmdWinDocumentUtilities.getLineEnd(sCWDoc, textComp.getCaretPosition());        
            
            if(fSelect) {
                textComp.moveCaretPosition(lineEndPos);
            }
            else {
                textComp.setCaretPosition(lineEndPos);        
            }
            
            maybeOpenFunctionHints(textComp, e);
        }
    }
    
    /**
     * <p>Deletes the next char, keeping the selection from reaching
     * into or before the prompt.
     */
    private static class CWDeleteNextCharAction extends CWTextAction{         
        CWDeleteNextCharAction(){
            super(deleteNextCharAction);            
        }
        public void actionPerformed(ActionEvent e) {            
            // disallow in bang mode on Unix
            if (CmdWinMLIF.isInBangMode() && PlatformInfo.isUnix()){
                return;
            }
            
            Caret currentCaret = getTextComponentIfNull(e).getCaret();            
            final JTextComponent textComp = getTextComponentIfNull(e);
            int dot = currentCaret.getDot();
            int mark = currentCaret.getMark();
            boolean hasSelection = (dot != mark);
            boolean dotIsAtPromptOrBefore = sCWDoc.isInOrBeforeThePrompt(dot);
            boolean markIsAtPromptOrBefore = sCWDoc.isInOrBeforeThePrompt(mark);
            
            // When the whole selection is in or before the prompt, the caret is only moved and
            // nothing is deleted.
            if (hasSelection && dotIsAtPromptOrBefore && markIsAtPromptOrBefore) {
                // selection entirely in or before the prompt: only adjust it
                XCaret.adjustSelection(currentCaret);
            } else {
                // A single caret and we are at the prompt and about to delete a char before the prompt
                // We handle this case similar to navigation case of having the caret located just
                // before the prompt, but not forcing any character removal
                if (!hasSelection && sCWDoc.isInOrBeforeThePrompt(dot - 1)) {
                    XCaret.adjustSelection(currentCaret);
                }

                // Are we inside a selection that involves the prompt, but that doesn't completely occur after the prompt?
                if (hasSelection && (dotIsAtPromptOrBefore || markIsAtPromptOrBefore) && !(dotIsAtPromptOrBefore && markIsAtPromptOrBefore)) {
                    // Clip the selection so that it starts just after the prompt.
                    if (dotIsAtPromptOrBefore) {
                        textComp.setCaretPosition(sCWDoc.getAfterThePrompt());
                        textComp.moveCaretPosition(mark);
                    } else {
                        textComp.setCaretPosition(dot);
                        textComp.moveCaretPosition(sCWDoc.getAfterThePrompt());
                    }
                }
                
                // Adjustments have been made to adhere to input rules..
                // now do delete
                Action defaultDeleteNextAction = getDefaultActionByName(deleteNextCharAction);
                defaultDeleteNextAction.actionPerformed(e);
                maybeOpenFunctionHints(textComp, e);
            }
        }
    }
    
     /**
     * Deletes the previous char (backspace), keeping the selection from reaching
     * into or before the prompt.
     */
    private static class CWDeletePrevCharAction extends CWTextAction {
        CWDeletePrevCharAction(){
            super(deletePrevCharAction);            
        }

        public void actionPerformed(ActionEvent e) {    
            // Handles special rules regarding the prompt when a region is selected        
            Caret currentCaret = getTextComponentIfNull(e).getCaret();
            
            final JTextComponent textComp = getTextComponentIfNull(e);
            int dot = currentCaret.getDot();
            int mark = currentCaret.getMark();
            boolean hasSelection = (dot != mark);
            boolean dotIsAtPromptOrBefore = sCWDoc.isInOrBeforeThePrompt(dot);
            boolean markIsAtPromptOrBefore = sCWDoc.isInOrBeforeThePrompt(mark);
                                   
            // Invalid selection - BS should not delete any character
            if (hasSelection && ((dotIsAtPromptOrBefore && markIsAtPromptOrBefore) ||
                                 (dotIsAtPromptOrBefore && sCWDoc.isInOrBeforeThePrompt(currentCaret.getMark() - 1)) || 
                                 (markIsAtPromptOrBefore && sCWDoc.isInOrBeforeThePrompt(currentCaret.getDot() - 1)))) {

                XCaret.adjustSelection(currentCaret);
                Toolkit.getDefaultToolkit().beep();
            } else {
                //A single caret and we are at the prompt and about to delete a char before the prompt
                // We handle this case similar to navigation case of having the caret located just
                // before the prompt, but not forcing any character removal
                if (!hasSelection && sCWDoc.isInOrBeforeThePrompt(dot - 1)) {
                    XCaret.adjustSelection(currentCaret);
                    // Checked again after the caret is moved. If the character before the caret is
                    // still prompt text, the action beeps instead of deleting.
                    if (sCWDoc.isInOrBeforeThePrompt(currentCaret.getDot() - 1)) {
                        Toolkit.getDefaultToolkit().beep();
                    } else {                    
                        Action defaultDeletePrevAction = getDefaultActionByName(deletePrevCharAction);
                        defaultDeletePrevAction.actionPerformed(e);
                        maybeOpenFunctionHints(textComp, e);
                    }
                } else {                    
                    // Are we inside a selection that doesn't completely occur after the prompt?
                    if (hasSelection && (dotIsAtPromptOrBefore || markIsAtPromptOrBefore) && !(dotIsAtPromptOrBefore && markIsAtPromptOrBefore)) {
                        // Clip the selection so that it starts just after the prompt.
                        if (dotIsAtPromptOrBefore) {
                            textComp.setCaretPosition(sCWDoc.getAfterThePrompt());
                            textComp.moveCaretPosition(mark);
                        } else {
                            textComp.setCaretPosition(dot);
                            textComp.moveCaretPosition(sCWDoc.getAfterThePrompt());
                        }
                    }
                    
                    // Adjustments have been made to adhere to input rules..
                    // now do delete
                    Action defaultDeletePrevAction = getDefaultActionByName(deletePrevCharAction);
                    defaultDeletePrevAction.actionPerformed(e);
                    maybeOpenFunctionHints(textComp, e);
                }
            }
        }
    }
    
    /* Page up/down and begin/end navigation; routed to function hints or alt history when they are showing. */
    private static class CWNavigationAction extends CWTextAction {
        
        private String name = null;             
      
        public CWNavigationAction(String name){
            super(name);
            this.name = name;
        }        
        
        public void actionPerformed(ActionEvent e){              
           
            if (FunctionHints.isOpen()){
                FunctionHints.dispatchKeyEventToScrollPane(e);
                return;
            }            
            
            //dispatch events to alt history if popup is showing
            if (AltHistory.isPopupShowing()){    
                // Compares by reference. This works because name always holds one of the shared
                // constants.
                if (pageUpAction == this.name){
                    AltHistory.performKeyNavigation(KeyEvent.VK_PAGE_UP, 0);
                    return;
                }else if (pageDownAction == this.name){
                    AltHistory.performKeyNavigation(KeyEvent.VK_PAGE_DOWN, 0);
                    return;
                }else if (beginAction == this.name){
                    // Home and End go to the history popup with modifier value 2. Page Up and Page
                    // Down use 0.
                    AltHistory.performKeyNavigation(KeyEvent.VK_HOME, 2);
                    return;
                }else if (endAction == this.name){
                    AltHistory.performKeyNavigation(KeyEvent.VK_END, 2);
                    return;    
                }                
            }
                
            // When neither hints nor the popup take the key, it falls back to the default action
            // of the same name.
            getDefaultActionByName(name).actionPerformed(e);
        }     
    } //class CWNavigationAction extends CWTextAction
    
     /**
     * Opens the file of an error hyperlink at the caret.
     */
    private static class CtrlReturnAction extends CWTextAction {
        
        public CtrlReturnAction(){
            super(ctrlReturnAction);
        }

        public void actionPerformed(ActionEvent e){
            // check XCaret to see if in a hyperlink to an error
            Point targetPoint =  XCaret.getInstance().getLocation();
            // Opens the target only when the caret point lies on a hyperlink. Otherwise the key
            // does nothing.
            if (sCWDoc.isClickInHyperLink(targetPoint)){
                sCWDoc.goToHyperLink(targetPoint);
            }            
        }        
    }
    
    /**
     * Send the selected text, or else the current command, to ML.
     */
    private static class CWReturnAction extends CWTextAction {/**
         * <p>Constructor
         */
        public CWReturnAction (){
            super(insertBreakAction);
        }
        
        public void actionPerformed(ActionEvent e){ 
             closeFunctionHints();
            
             if (CmdWinMLIF.isInBangMode() && PlatformInfo.isUnix()){
                 return;
             }
            
             //if there is selectedText, then ship it out to ML.
             JTextComponent eventTarget = getTextComponentIfNull(e);
             String selectedText = eventTarget.getSelectedText();
             
            Caret caret = eventTarget.getCaret();
            // A component whose caret is not an XCaret gets its input-method composition ended and
            // nothing is sent.
            if (!(caret instanceof XCaret)) {
                //this is an editor text component that has strayed
                InputContext inputContext = eventTarget.getInputContext();
                if (inputContext != null){
                    inputContext.endComposition();
                }
                return;
            }
            
             //Make sure that the caret currently is inside the command window.
             //If it's not immediately set the caret to the right position.
             try {
                // The caret is first moved to the end of the prompt line. If that fails, it falls
                // back to the end of the document.
                int lineLastPos = sCWDoc.getPromptLineEndOffset(false);
                eventTarget.setCaretPosition(lineLastPos);
             }catch(Exception e1){                 
                 assert(e1 instanceof IllegalArgumentException);
                 eventTarget.setCaretPosition(sCWDoc.getLength());
             }

             // Any selected text is executed instead of the prompt contents. It was read before
             // the caret move above, which may clear the selection.
             if (selectedText != null && selectedText.length() > 0){                                 
                 CmdWinMLIF.doExecuteCommand(selectedText);
             }
             //otherwise send the command at the prompt off.
             else{  
                 sendCurrentCommand(sCWDoc.getPromptLineEndOffset(false));    
             }
        }
    }

    private static class CWUndoAction extends CWTextAction {
        CWUndoAction(){
            super(undoAction);           
        }
        public void actionPerformed(ActionEvent e){

            if (sCmdWinUndoMgr.canUndo()){
                sCmdWinUndoMgr.undo();
            }
            closeFunctionHints();
        }
    }
    
   
    private static class CWRedoAction extends CWTextAction {
        CWRedoAction(){
            super(redoAction);         
        }
        public void actionPerformed(ActionEvent e){ 
            
            if (sCmdWinUndoMgr.canRedo()){
                sCmdWinUndoMgr.redo();
            }
            closeFunctionHints();
        }
    }


    private static class CWKillCutAction extends CWTextAction {
        CWKillCutAction(){
            super(killCutAction);
        }

        public void actionPerformed(ActionEvent e){  
            
            JTextComponent eventTarget = getTextComponentIfNull(e);
            Caret caret = eventTarget.getCaret();
            
            if (!(caret instanceof XCaret)) {
                //this is an editor text component that has strayed
                InputContext inputContext = eventTarget.getInputContext();
                if (inputContext != null){
                    inputContext.endComposition();
                }
                return;
            }
            // Kill-line clears the selection, extends to the end of the line and cuts that range
            // to the clipboard. It refuses with a beep when the caret is in or before the prompt.
            XCaret xCaret = ((XCaret)eventTarget.getCaret());
            int dot = xCaret.getDot();

            if (sCWDoc.isInOrBeforeThePrompt(dot)) {
                Toolkit.getDefaultToolkit().beep();
            } else {
                xCaret.removeSelection();
                getActionByName(selectionEndLineAction).actionPerformed(e);
                getDefaultActionByName(cutAction).actionPerformed(e);
            }
        }
    }
    
    private static class EvaluateAction extends CWTextAction{
        
        EvaluateAction(){
            super(evaluateSelection);
        }

        public void actionPerformed(ActionEvent e){      
            JTextComponent target = getTextComponentIfNull(e);
            // Prompt strings are removed from the selection, so text copied from earlier output
            // can be run.
            final String selection = Prompt.stripPrompts(target.getSelectedText());
            XCaret.combineCarets();
            CmdWinMLIF.doExecuteCommand(selection);
        }
    }
       
    private static class ClearCommandWindowAction extends CWTextAction{
        
        ClearCommandWindowAction(){
            super(clearWindow);
        }

        public void actionPerformed(ActionEvent e){               
            MLDesktop.getInstance().getClearCommandAction().actionPerformed(e);
            closeFunctionHints();           
        }
    }

    private static class HelpAction extends CWTextAction {
        HelpAction(){
            super(helpOnSelection);
        }   

        public void actionPerformed(ActionEvent e){
            final JTextComponent defaultComp  = getTextComponentIfNull(e);
            // This check never triggers, because getTextComponentIfNull always returns a
            // component.
            if (defaultComp == null) return;

            String text = null;

            try{
                // Help text comes from the function at the caret. Failing that, it is the text
                // typed between the prompt and the caret. Nothing is passed when the caret is at
                // or before the prompt.
                int textLength = defaultComp.getCaretPosition() - sCWDoc.getAfterThePrompt();
                if (textLength > 0){
                    text = TextComponentUtils.getFunctionAtCaret(defaultComp, true);
                    if (text == null){
                        text = sCWDoc.getText(sCWDoc.getAfterThePrompt(), textLength);
                    }
                }
            }catch(BadLocationException ble){
                Log.log(e.toString()); 
            }

            // A multi-key accelerator sequence, when one exists, is passed as a key-stroke list.
            if (getAcceleratorSequence() != null)
            {
                HelpPopup.showHelp(defaultComp, new KeyStrokeList(getAcceleratorSequence()), text);
            }
            else
            {
                HelpPopup.showHelp(defaultComp, getAccelerator(), text);
            }
        }
    }
    
    private static class OpenSelAction extends CWTextAction {
        OpenSelAction(){
            super(openSelection);
        }

        public void actionPerformed(ActionEvent e){     
            JTextComponent target =  getTextComponentIfNull(e);
            // Single quotes are escaped so the selection can sit inside the quoted open and edit
            // calls. A null selection throws here.
            final String selection = StringUtils.quoteSingleQuotes(target.getSelectedText().trim());
            CmdWinMLIF.doEval("try open('"+selection+"'); catch edit('"+selection+"'); end");
            XCaret.combineCarets();
        }
    }
    
     static class PrintAction extends CWTextAction{       
           
        PrintAction(){
            super(print);
            
        }   
       
        public void actionPerformed(ActionEvent e){
            XCmdWndView.getInstance().print(false);
        }
    } 
     
     static class  PrintSelectionAction extends CWTextAction{        
            
         PrintSelectionAction(){
             super(printSelection);
         }  
        
         public void actionPerformed(ActionEvent e){
             XCmdWndView.getInstance().print(true);
         }
     }
     
     static class PageSetupAction extends CWTextAction{       
           
         PageSetupAction(){
             super(pageSetup);
         }   
        
         public void actionPerformed(ActionEvent e){
             XCmdWndView.showPageSetupDialog();
         }
     } 

     private static class FunctionBrowserAction extends CWTextAction {
         FunctionBrowserAction(){
             super(openFunctionBrowser);
         }

         public void actionPerformed(ActionEvent e){
             JTextComponent target = getTextComponentIfNull(e);
             FunctionBrowser.open(target, Prompt.stripPrompts(target.getSelectedText()));
         }
     }

    private static class FunctionBrowserButtonShowAction extends CWTextAction {
        FunctionBrowserButtonShowAction(){
            super(showFunctionBrowserButton);
        }

        public void actionPerformed(ActionEvent e){
            CmdWinPrefs.setShowFunctionBrowser(true);
        }
    }

     private static class FunctionHintsAction extends CWTextAction {
         FunctionHintsAction(){
             super(openFunctionHints);
         }

         public void actionPerformed(ActionEvent e){
             // Uses getTextComponent, which has no fallback to the view. A null component goes
             // straight to openFunctionHints.
             JTextComponent target = getTextComponent(e);
             openFunctionHints(target);
         }
     }
     
     /**
     * Escape: hides function hints, ends history recall, or clears the text at the prompt.
     */
    private static class CWEscAction extends CWTextAction {
        CWEscAction() {
            super(escAction);
        }

        public void actionPerformed(ActionEvent e) {
            //if functionhints dialog is showing remove it, but don't
            // close the widget.
            if (FunctionHints.isOpen()){
                FunctionHints.hidePopup();
                return;
            }
            
            try{
                // first check to see if a shift-escape recall is happening, since we need to clear a little
                // differently if so
                boolean popupWasShowing = AltHistory.isPopupShowing();
                String [] commands = AltHistory.getRecalledCommands();
                closeHistoryPopup();

                // When the history popup was showing, Escape closes it but leaves the prompt text.
                if (popupWasShowing){
                    // if user had started recall with alt history and hit escape, we want to clear the line but not
                    // clear the recall. This lets shift-escape iteratively clear lines when used to clear multiple lines

                    if (sLastCommandPrefixForHistory != null && sLastCommandPrefixForHistory.length() > 0){
                        // if the prompt contents match the last recalled command, set the prefix to empty string, so that
                        // another shift-escape can continue to clear the line
                        String promptText = getTextAtPrompt();
                        // The recall continues only if the prompt still matches the last recalled
                        // command. Any edit discards the saved prefix.
                        if (commands.length == 0 ||
                            !promptText.equals(commands[commands.length - 1])){

                            // user modified the recalled command. Clear recall altogether.
                            sLastCommandPrefixForHistory = null;
                            return;
                        }
                        // An empty prefix, rather than null, keeps recall active, so a further
                        // shift+Escape can clear more lines.
                        sLastCommandPrefixForHistory = "";
                    }
                    return;                    
                }
                Caret iCaret = getTextComponentIfNull(e).getCaret();
                int offset = iCaret.getDot();

                //if the caret is in or before the prompt, combine the carets
                if (sCWDoc.isInOrBeforeThePrompt(offset)){
                    // The carets are merged first when the caret is in or before the prompt. In
                    // every case the command line is then cleared.
                    XCaret.combineCarets();
                }
                //and in all cases, remove the current contents of the cmdline
                sCWDoc.removeCurrentPromptLine();
                
                //we don't want the last command recalled anymore
                sLastCommandPrefixForHistory = null;

                // telemetry - cleared prompt
                HistoryTelemetryCollector.getInstance().clearedPrompt();

            }catch(BadLocationException ble)  {
                    Log.logException(ble);
            }
        }
    }
    
    private static void openFunctionHints(JTextComponent target) {
        try{
            CurrentMCode currentMCode = new CurrentMCode(target).getCurrentMCode();
            int textLength = currentMCode.getTextLength();
            int offsetOfCurrentPrompt = currentMCode.getOffsetOfCurrentPrompt();
            
            if (textLength > 0){
                // Hints are given the code from the prompt up to the caret. With no code, the
                // popup is hidden.
                FunctionHints.openFunctionHintsSynchronously(target, sCWDoc.getText(offsetOfCurrentPrompt,textLength));
            }else{
                FunctionHints.hidePopup();
            }
        }catch(BadLocationException ble){
            Log.log(ble.toString());             
        }
    }
    
    static private boolean isCurrentLineStartWithPromptStr(int offsetOfLineStart, int offsetOfLineEnd) throws BadLocationException {
        for (String currentLine : Prompt.getAllPromptStrings()) {
            // Tests the start of a line against every known prompt string.
            if (sCWDoc.getText(offsetOfLineStart, offsetOfLineEnd - offsetOfLineStart).startsWith(currentLine))
                return true;
        }
        return false;
    }
    
    static private boolean isCurrentPromptEmpty() {
        return sCWDoc.getCurrentPrompt().toString().isEmpty();
    }
    
    private static void maybeOpenFunctionHints(JTextComponent target, ActionEvent e) {
        // Does nothing when the CommandWindowFunctionHints preference is off. The default is on.
        if(!Prefs.getBooleanPref("CommandWindowFunctionHints", true)){
            return;
        }
        
        try{
            CurrentMCode currentMCode = new CurrentMCode(target).getCurrentMCode();
            int textLength = currentMCode.getTextLength();
            int offsetOfCurrentPrompt = currentMCode.getOffsetOfCurrentPrompt();

            if (textLength > 0){
                FunctionHints.openFunctionHints(target, sCWDoc.getText(offsetOfCurrentPrompt, textLength), e);
            }else{
                FunctionHints.hidePopup();
            }
        }catch(BadLocationException ble){
            Log.log(e.toString());            
        }
    }
    
    private static void closeFunctionHints(){
        FunctionHints.hidePopup();
    }
    
    private static void closeHistoryPopup(){
        // The recall is reset only while the popup is showing.
        if (AltHistory.isPopupShowing()){
            AltHistory.resetRecall();
        }
    }          

    /**
     * <p>Copy if the last keystroke is bound to the enabled copy action;
     * otherwise move the caret to the end, combine the carets and send an interrupt to ML.
     *
     * ***do not add to History***
     */
    private static class CWBreakAction  extends CWTextAction{
        CWBreakAction (){
            super(breakAction);
        }

        public void actionPerformed(ActionEvent e){
            KeyStroke lastUsedKeyStroke = XCmdWndView.getInstance().getLastKeyStrokePressed();
            Action action = CmdWinEditorKit.getActionByName(CmdWinEditorKit.copyAction);
            
            // When the last key pressed is bound to an enabled copy action, copying takes priority
            // over the interrupt. This lets one key do both.
            if ((doesCopyActionUseKeyStroke(lastUsedKeyStroke)) && action.isEnabled()){
                action.actionPerformed(e);
            }else{
                JTextComponent target = getTextComponentIfNull(e);
                Caret caret = target.getCaret();
                // Before the interrupt, the caret moves to the end of the document and the recall
                // prefix is dropped. The command is never added to history.
                caret.setDot(sCWDoc.getLength()); //put it to the end of the document
                XCaret.combineCarets();
                CmdWinMLIF.sendInterruptMsg();
                sLastCommandPrefixForHistory = null; //forget the history recall prefix
            }
        }
    }

    /**
    * Checks whether the keystroke is bound to the Copy action in the Command Window.
    * @param keyStroke The keyStroke currently being used to generate an event
    * @return true if the copy action uses the keystroke; always false if the input parameter is null
    */
    private static boolean doesCopyActionUseKeyStroke(KeyStroke keyStroke){
        if (keyStroke == null){
            return false;
        }else{
            KeyBindingManager keyMgr = MatlabKeyBindings.getManager();
            Context keyBindingContext = keyMgr.getContext("CommandWindow");
            ActionData actionData = keyMgr.getActionData(CmdWinEditorKit.copyAction);
            // Compares against a one-stroke key list, so multi-key copy bindings never match.
            return keyMgr.getCurrentKeyBindingSet().getKeyBindings(keyBindingContext, actionData).contains(new KeyStrokeList(new KeyStroke[]{keyStroke}));
        }
    }    
    
    private static class CWCopyAction extends  CWTextAction {
        CWCopyAction(){
            super(copyAction);
        }
        public void actionPerformed(ActionEvent e){
            getTextComponentIfNull(e).copy();
        }
    }
    
    private static class CWCutAction extends  CWTextAction {
        CWCutAction(){
            super(cutAction);
        }
        //Group the edits into one undo step
        public void actionPerformed(ActionEvent e){
            // Grouping makes undo restore a whole cut or paste in one step.
            sCmdWinUndoMgr.startEditGroup();
            CmdWinEditorKit.getDefaultActionByName(cutAction).actionPerformed(e);
            sCmdWinUndoMgr.endEditGroup();
         }
    }
    
    private static class CWPasteAction extends  CWTextAction {
        
        CWPasteAction(){
            super(pasteAction);
        }

        public void actionPerformed(ActionEvent e){
            //Group the edits into one undo step
            sCmdWinUndoMgr.startEditGroup();            
            getTextComponentIfNull(e).paste();
            sCmdWinUndoMgr.endEditGroup();            
         }
    }
    
    /**
     * Get the next command in the history and insert
     * it at the command line.
     */
    private static class CWDownHistoryAction extends CWTextAction {
        
        CWDownHistoryAction() {

            super(cwDownHistory);
        }


        public void actionPerformed(ActionEvent e) {            
            if (FunctionHints.isOpen()){
                FunctionHints.hidePopup();
            }
            XCaret.combineCarets();
            insertCommandFromHistory(true, false, false);
        }

    }

    /**
     * Moves the caret to the previous word, staying on the line
     * where possible.
     */
    static class CWPreviousWordAction extends  CWTextAction {
        private boolean select = false;
        
        CWPreviousWordAction(String actionCommand, boolean select){
            super(actionCommand);
            this.select = select;
        }
        
        public void actionPerformed(ActionEvent e) {       
            closeHistoryPopup();
            
            JTextComponent t = getTextComponent(e);
            if (t != null) {
                int oldDot = t.getCaretPosition();
                boolean failed = false;
                int dot = oldDot;
                
                try {
                    Element curPara = Utilities.getParagraphElement(t, dot);
                    dot = CmdWinTextUtilities.getPreviousWord(t, dot);
                    
                    // When the previous word is before this paragraph, the caret stops at the end
                    // of the previous line instead.
                    if (dot < curPara.getStartOffset()){
                        dot = Utilities.getParagraphElement(t, dot).getEndOffset() - 1;  
                    }
                } catch (BadLocationException bl) {
                    // On failure the caret moves to the document start. If it is already there,
                    // error feedback is given.
                    if (dot != 0){
                        dot = 0;
                    }else{ 
                        failed = true;
                    }
                }
                
                if (failed){ 
                    UIManager.getLookAndFeel().provideErrorFeedback(t);
                }else{
                    if (select){
                        t.moveCaretPosition(dot);
                    }else{
                        t.setCaretPosition(dot);
                    }
                    maybeOpenFunctionHints(t, e);
                }
            }
        }
    }
    
    /**
     * Moves the caret forward or backward; when there is a selection,
     * collapses it to its end or start.
     */ 
    private static class CWNextVisualPositionAction extends  CWTextAction {
        private int iDirection;
        private String iName;
        
        CWNextVisualPositionAction(String actionName, int direction){
            super(actionName);
            iDirection = direction;
            iName = actionName;
        } 
        
        public void actionPerformed(ActionEvent e) {
            closeHistoryPopup();
            
            JTextComponent t = getTextComponent(e);            
            // With no selection, the default move is used. With a selection, the caret collapses
            // to its end (EAST, 3) or start (WEST, 7).
            if(t != null && t.getSelectionStart() == t.getSelectionEnd()){
                CmdWinEditorKit.getDefaultActionByName(iName).actionPerformed(e);
                maybeOpenFunctionHints(t, e);
                return;
            }
            
            if (t != null) {   
                Caret caret = t.getCaret();
                if(iDirection == SwingConstants.EAST) {
                    caret.setDot(t.getSelectionEnd());
                    maybeOpenFunctionHints(t, e);
                }else if(iDirection == SwingConstants.WEST) {
                    caret.setDot(t.getSelectionStart());
                    maybeOpenFunctionHints(t, e);
                }              
            }
        }
    }

    /**
     * CWUpOrDownAction performs caret-up and caret-down through the default actions.
     */
    private static class CWUpOrDownAction extends CWTextAction {
        
        CWUpOrDownAction(String actionID){
            super(actionID);
        }
             
        public void actionPerformed(ActionEvent e) {
            Action a = CmdWinEditorKit.getDefaultActionByName(getActionID());
            assert a != null : "Could not find action for id: " + getActionID();
            a.actionPerformed(e);
        }
    }
    
    /**
     * 
     * <p>Moves the caret to the next word, stopping at the end of the line.
     */
    static class CWNextWordAction extends CWTextAction {
        private boolean select = false;
        
        CWNextWordAction (String actionName, boolean select){
            super(actionName);
            this.select = select;
        }
        
        public void actionPerformed(ActionEvent e) {   
            closeHistoryPopup();
            
            JTextComponent t = getTextComponent(e);
            if (t != null) {
                int oldDot = t.getCaretPosition();
                int dot = oldDot;
                boolean failed = false;
                Element curPara = Utilities.getParagraphElement(t, dot);               
                
                try {
                    dot = CmdWinTextUtilities.getNextWord(t, dot);   
                    // The caret stops at the line end before crossing to the next line, unless it
                    // is already at the line end.
                    if (dot >= curPara.getEndOffset() && oldDot != curPara.getEndOffset() - 1){
                        dot = curPara.getEndOffset() - 1;
                    }
                } catch (BadLocationException bl) {
                    // When there is no next word, the caret goes to the line end, then to the
                    // document end. Error feedback is given only when it is already at the
                    // document end.
                    int docLength = t.getDocument().getLength();
                    if (dot != docLength){
                        if (oldDot != curPara.getEndOffset() - 1){
                            dot = curPara.getEndOffset() - 1;
                        }else{
                            dot = docLength;
                        }
                    }else{                
                        failed = true;
                    }
                }
                
                if (failed) {
                    UIManager.getLookAndFeel().provideErrorFeedback(t);
                }else{
                    if (select){
                        t.moveCaretPosition(dot);
                    }else{
                        t.setCaretPosition(dot);
                    }
                    maybeOpenFunctionHints(t, e);
                }
            }
        }
    }
    
    private static class CWUpHistoryAction extends CWTextAction {
        
        CWUpHistoryAction() {
            super(cwUpHistory);
        }

        public void actionPerformed(ActionEvent e) {
            if (FunctionHints.isOpen()){
                FunctionHints.hidePopup();
            }
            XCaret.combineCarets();
            insertCommandFromHistory(false, false, false);
        }
    }
    
    private static class CWRecallFavoriteAction extends CWTextAction {
        
        CWRecallFavoriteAction() {
            // Bindings are registered by hand: Ctrl+Up is set as the accelerator, and the command
            // key is set so the action table uses it.
            super(cwRecallFavorite, false);
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_MASK));
            putValue(Action.ACTION_COMMAND_KEY, cwRecallFavorite);
        }

        public void actionPerformed(ActionEvent e) {
            if (FunctionHints.isOpen()){
                FunctionHints.hidePopup();
            }
            XCaret.combineCarets();
            insertCommandFromHistory(false, false, true);
        }
    }
    
     static class SelectWordAction extends CWTextAction {
         SelectWordAction (){
             super(selectWordAction, false);
        }
        
        public void actionPerformed(ActionEvent e) {
            selectWord(e, getTextComponentIfNull(e));
        }
    }
     
     private static void selectWord(ActionEvent e, JTextComponent target){
         if (target != null){
             try  {
                 int offs = target.getCaretPosition();
                 int begOffs = CmdWinTextUtilities.getWordStart(target, offs);
                 int endOffs = CmdWinTextUtilities.getWordEnd(target, offs);
                 target.setCaretPosition(begOffs);
                 target.moveCaretPosition(endOffs);
             }catch(BadLocationException rhola){
                 UIManager.getLookAndFeel().provideErrorFeedback(target);
             }
         }
     }
    
    /**
     * <p>Key typed action; in overwrite mode it replaces the character
     * under the caret directly in the document.
     */
    public static class CWDefaultKeyTypedAction extends CWTextAction {
        
        /**
         * <p>Constructor
         */
        public CWDefaultKeyTypedAction (){
            super(defaultKey, false);
        }

        public void actionPerformed(ActionEvent e) {
            
            // if we type a non-shift key, we are no longer in alt navigation mode.
            if ((e.getModifiers() == 0 || e.getModifiers() == KeyEvent.SHIFT_MASK) && 
                (e == null || e.getActionCommand().charAt(0) != (char)KeyEvent.VK_ESCAPE)){
                sLastCommandPrefixForHistory = null;
            }   
            //Clear suggested text after typing
            sCWDoc.clearSuggestionFlag();
        	  
            JTextComponent target = getTextComponentIfNull(e);
            Caret currentCaret = target.getCaret();
            int currentPos = currentCaret.getDot();
            
            // Overwrite mode after the prompt with no selection: replace the
            // character under the caret.
            if (((XCmdWndView) target).isOverwriteMode()
                && !sCWDoc.isInOrBeforeThePrompt(currentPos)
                && target.getSelectedText() == null)
            {
                int modifier = e.getModifiers();
                boolean ctrlKeyPressed = (modifier & e.CTRL_MASK) != 0;
                boolean altKeyPressed = (modifier & e.ALT_MASK) != 0;
                
                // shortcuts should do nothing/actually their thing
                if ((altKeyPressed && !ctrlKeyPressed) ||
                    (ctrlKeyPressed && !altKeyPressed)){
                    return;
                }
                
                if (target != null && e != null) {
                     String str = e.getActionCommand();
                     char ch = str.charAt(0);
                     // Control characters and DEL are ignored.
                     if (ch >= 0x20 && ch != 0x7F) {
                        XCaret.adjustSelection(currentCaret);
                         
                        try {
                            // if we are leaving text, then replace it. Otherwise, it's like
                            // insert (at end of line).
                            if (currentPos < sCWDoc.getLength() && 
                                (sCWDoc.getText(currentPos, 1).charAt(0) != '\n')){
                                                
                                //remove what is under the caret, and insert new data
                                // 1 is here because we never want to kill a newline by accident. 
                                // when we get to the EOL, use replace selection instead.
                                sCWDoc.remove(currentPos, 1);
                                sCWDoc.insertString(currentPos, str, null);
                            }else{
                                target.replaceSelection(str);
                            }
                            maybeOpenFunctionHints(target, e);
                        } catch(BadLocationException bl) {
                            Log.logException(bl);
                        }
                    }                  
                }
                return;
            }
            
            // Call the default key typed action here.
            getDefaultActionByName(defaultKey).actionPerformed(e);
            maybeOpenFunctionHints(target, e);
        }
    }
    
    
    /**
     * <p>Inserts a line break at the caret, unless the caret is in
     * or before the prompt.
     */
    private static class DropLineAction extends CWTextAction {/**
         * <p>Constructor
         */
        DropLineAction(){
            super(dropLine);
        }
        
        public void actionPerformed(ActionEvent e){
            try{
                JTextComponent target =  getTextComponentIfNull(e);
                Caret caret = target.getCaret();
                //checking general method because commandWin's text comp could've had 
                //it's caret modified.
                if (!(caret instanceof XCaret)) {
                    InputContext inputContext = target.getInputContext();
                    if (inputContext != null){
                        inputContext.endComposition();
                    }
                    return;    
                }
                int offset = ((XCaret)target.getCaret()).getDot();

                // check to see if inside the history/command region
                if (sCWDoc.isInOrBeforeThePrompt(offset)){
                    Toolkit.getDefaultToolkit().beep();
                }else{
                    sCWDoc.insertString(offset, "\n", null);
                }
            }catch(BadLocationException ble){
                Log.logException(ble);
            }
        }
    }
    
    private static class ScrollToTop extends CWTextAction {
        ScrollToTop(){
            super(scrollTop);
        }
        public void actionPerformed(ActionEvent e){
            XCmdWndView.getInstance().scrollToOffset(0);
        }
    }
    
    private static class ScrollToBottom extends CWTextAction {
        
        ScrollToBottom(){
            super(scrollBottom);
        }
        
        public void actionPerformed(ActionEvent e){
            XCmdWndView.getInstance().scrollToBottom();
        }
    }
    
    /**
     * <p>Selects all in the history popup when it is showing, otherwise in the text.
     */
    private static class CWSelectAllAction extends CWTextAction {/**
         * <p>Constructor
         */
        CWSelectAllAction(){
            super("select-all");
        }
        public void actionPerformed(ActionEvent e){

            // if Alt history is open, instead of shortcut acting on
            // command window text, perform select-all within the
            // history popup.
            if (AltHistory.isPopupShowing()){
                // While the history popup is showing, select-all applies to the popup and not to
                // the text.
                AltHistory.selectAll();
                return;
            }
            // use default selectAll action
            getDefaultActionByName("select-all").actionPerformed(e);
        }
    }     
    /**
     *Selects the line from the beginning
     *of the line to one char past the end of the line
     */
    private static class CWSelectLineAction extends CWTextAction {      
        /** 
         * Action used to move to the line start (caret-begin-line)
         */
        private Action start;
        
        CWSelectLineAction(){
            super(selectLineAction, false);
            
            start = new CWBeginLineAction(beginLineAction, false);
        }
        
        public void actionPerformed(ActionEvent e){   
            closeHistoryPopup();
            closeFunctionHints();            
            
            // The caret moves to the line start first. The selection is then extended to the line
            // end.
            start.actionPerformed(e);
                        
            final JTextComponent textComp = getTextComponentIfNull(e);
            final int currentPos = textComp.getCaretPosition();
            int lineEndPos = CmdWinDocumentUtilities.getLineEnd(sCWDoc, currentPos);
            // On the prompt line the selection reaches the end of the whole command, which can
            // span several lines.
            if (sCWDoc.isAfterThePrompt(currentPos)){
                lineEndPos = sCWDoc.getPromptLineEndOffset(false);
            }
            
            // Includes the newline after the line when one exists, so one character past the line
            // end is selected.
            if (lineEndPos < sCWDoc.getLength()) {
                textComp.moveCaretPosition(lineEndPos + 1);
            }
            else {
                textComp.moveCaretPosition(lineEndPos);
            }
        }
    }
    
    private static class CWOverwrite extends CWTextAction {/**
         * <p>Constructor
         */
        CWOverwrite(){
            super(overWrite);
        }
        public void actionPerformed(ActionEvent e){
            XCmdWndView x = (XCmdWndView) getTextComponentIfNull(e);
            
            // Assumes the component is an XCmdWndView.
            x.setOverwriteMode(!((XCmdWndView)(getTextComponentIfNull(e))).isOverwriteMode());
        }
    }

    /**
     * File find action
     */
    public static class FindFilesAction extends CWTextAction{
        FindFilesAction(){
            super(findFilesString);
        }

        public void actionPerformed(ActionEvent e){
            JTextComponent textComp = getTextComponentIfNull(e);
            FindFilesLauncher.launch(textComp.getSelectedText());
        }
    }
    
    /**
     * <p>Find and replace action
     */
    public static class FindAction extends CWTextAction {
        FindAction(){
            super(findString);
        }

        public void actionPerformed(ActionEvent e){
            XCmdWndView.getInstance().invokeFindDialog();
        }
    }
    
    /**
     * <p>start incremental search
     */
    public static class IncrementalSearchAction extends CWTextAction 
    {
        private boolean fForward = true;
        
        IncrementalSearchAction(final String command, final boolean forward)
        {
            super(command);
            fForward = forward;
        }
        
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
            XCmdWndView.getInstance().startIncSearch(fForward);
        }
    }
    
    /**
     * Moves the selection up in multi-line text, otherwise extends the history recall
     */
    private static class CWSelectionUpAction extends CWTextAction{
        
        private CWSelectionUpAction(){
            super("selection-up");   
        }
        
        public void actionPerformed(ActionEvent e) {  

            //If popup not yet showing and only one line has been typed. Then ask the text component for
            // the action to perform. If popup is showing or should be showing, then do alt history's action.
            if ((AltHistory.willShowAsPopup() && !AltHistory.isPopupShowing()) ||
                (!AltHistory.willShowAsPopup() && sLastCommandPrefixForHistory == null))
            {    
                if (multipleLinesAfterPrompt()){
                    CmdWinEditorKit.getDefaultActionByName("selection-up").actionPerformed(e);
                    return;
                }
            }
            if (FunctionHints.isOpen()){
                FunctionHints.hidePopup();
            }
            XCaret.combineCarets();
            insertCommandFromHistory(false, true, false);
        }
    }
    
    /**
     * Moves the selection down in multi-line text, otherwise extends the history recall
     */
    private static class CWSelectionDownAction extends CWTextAction{
        
        private CWSelectionDownAction(){
            super("selection-down");
        }
        
        public void actionPerformed(ActionEvent e) {  
            //If popup not yet showing and only one line has been typed. Then ask the text component for
            // the action to perform. If popup is showing or should be showing, then do alt history's action.
                      
            if (AltHistory.willShowAsPopup() && !AltHistory.isPopupShowing() && multipleLinesAfterPrompt()){
                CmdWinEditorKit.getDefaultActionByName("selection-down").actionPerformed(e);  
                return;                  
            }
                        
            if (FunctionHints.isOpen()){
                FunctionHints.hidePopup();
            }
            XCaret.combineCarets();
            insertCommandFromHistory(true, true, false);
        }
    }       
    
    /**
     * <p>
     * Used to choose between moving selection through the text and recalling alt history entries.
     * @return true if there is more than one line of text after the prompt.
     */
    private static boolean multipleLinesAfterPrompt(){
        String currentLine = getTextAtPrompt();
         
        return currentLine.indexOf('\n') >= 0;
    }
    
    /**
     * <p>
     * returns the current command at the prompt.
     * @return the current command at the prompt.
     */
    private static String getTextAtPrompt(){
        try{
            sCWDoc.getCurrentPromptLine(sSegmentForHistory);

        }catch(BadLocationException ble){
            return "";
        }
         
        return sSegmentForHistory.toString();
    }
        
    /**
     * <p>
     * Overrides default shift+pageup to behave as
     * pageup while in history, otherwise it moves the selection.
     */
    private static class CWSelectPageUpAction extends CWTextAction{
         
        private CWSelectPageUpAction(){
            
            super(selectPageUpAction);
        }
 
        public void actionPerformed(ActionEvent e) {
            //dispatch events to alt history while it's showing
            if (AltHistory.isPopupShowing()){
                AltHistory.performKeyNavigation(KeyEvent.VK_PAGE_UP, 1);    
                return;
            }

            getDefaultActionByName(selectPageUpAction).actionPerformed(e);   
        }
    }
     
    /**
     * <p>Overrides default shift+pagedown to behave as
     * pagedown while in history, otherwise it moves the selection.
     */
    private static class CWSelectPageDownAction extends CWTextAction{
         
        private CWSelectPageDownAction(){
                 
            super(selectPageDownAction);
        }
 
        public void actionPerformed(ActionEvent e) {
                     
            //dispatch events to alt history if it's showing
            if (AltHistory.isPopupShowing()){
                AltHistory.performKeyNavigation(KeyEvent.VK_PAGE_DOWN, 1);
                return;
            }
             
            getDefaultActionByName(selectPageDownAction).actionPerformed(e);   
        }
    }

    /**
     * Recalls a command from the history and inserts it into the command window
     * @param down - false if recalling from up arrow. true if from down arrow
     * @param selection - true if the keystroke was shift+up or shift-down
     * @param favorite - true if recalling a favorite command
     */
    private static void insertCommandFromHistory(boolean down, boolean selection, boolean favorite){
        // sExtendingRecall suppresses the append-count dialog during shift recall. It is cleared
        // on a later event, after listeners triggered by the recall have run.
        sExtendingRecall = selection;
        sRecalledCommandsAppended = false;
        try{    
            // The listener is attached once, on the first recall.
            if (!sRecallListenerAttached){
                AltHistory.addRecallListener(new HistoryRecallListener());
                sRecallListenerAttached = true;
            }
            sCWDoc.clearSuggestion(); 
            
            String promptLine = getTextAtPrompt();
            boolean multiLine = promptLine.indexOf('\n') >= 0;
            boolean showPopup = false;
            
            // If multi-line command, need to move caret up or down 
            // and return without doing anything else. 
            // Favorite is excluded because multi-line favorites can still display in alt history
            if (!selection && promptLine != null && 
                 multiLine && !AltHistory.getInstance().isFavoriteCommandSelected()){
                JTextArea target = XCmdWndView.getInstance();
                int offset = sCWDoc.getPromptOffset();
                // Up stops at the prompt line and Down stops at the last line. Past those limits
                // there is no move but the recall is still reset.
                int promptPos = offset >= 0 ? target.getLineOfOffset(offset) : 0;
                int targetPos = target.getLineOfOffset(target.getCaretPosition());
                String actionName = null;
                // Figure out what direction/action we'll be doing
                if (down && (targetPos < target.getLineCount()-1))
                    actionName = "caret-down";
                else if (!down && (targetPos > promptPos))
                    actionName = "caret-up";
                // Find and run that action if we have one.
                if (actionName != null) {
                    Action scroll = getDefaultActionByName(actionName);
                    scroll.actionPerformed(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, actionName));
                }
                AltHistory.resetRecall();
                XCmdWndView.getInstance().scrollToBottom();
                return;
            }
            
            String nextCommand = null;
            
            // If this is the first time we are navigating history, there might already be a command 
            // typed on the prompt line. Save it into sLastCommandPrefixForHistory so that matching
            // commands are recalled and the original command can be restored.
            if (sLastCommandPrefixForHistory == null){
                // The first recall saves what was typed as the match prefix. Later recalls reuse
                // that saved prefix.
                sLastCommandPrefixForHistory = promptLine;
            }else{
                // if this isn't the first time navigating, then the saved prefix is used.
                promptLine = sLastCommandPrefixForHistory;
            }
            if (down){
                boolean showing = AltHistory.isPopupShowing();
                nextCommand = AltHistory.recallNext(promptLine, selection, favorite);
                // showPopup is true when recalling Down closed the popup. That case is not treated
                // as a failure, so it does not beep.
                showPopup = showing && !AltHistory.isPopupShowing();
            }
            else{
                nextCommand = AltHistory.recallPrevious(promptLine, selection, favorite);
            }
        
            // When nothing matches, the original typed prefix is restored and navigation ends.
            if (nextCommand == null || nextCommand.equals("")){
                if (!showPopup){
                    Toolkit.getDefaultToolkit().beep();
                }
                // If we can't recall a historic command, then
                // go back to the saved prefix.
                sInsertingRecalledCommand = true;
                sCWDoc.removeCurrentPromptLine();
                sCWDoc.insertAtPrompt(sLastCommandPrefixForHistory);
                sLastCommandPrefixForHistory = null;
                sInsertingRecalledCommand = false;
            }
     
        }catch(BadLocationException ble){
            Log.logException(ble);
        } finally {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    sExtendingRecall = false;
                }
            });
        }
    }
    
    private static class ShowHistoryAction extends CWTextAction {
        
        public ShowHistoryAction(){
            super(showHistoryAction, false);
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
            putValue(Action.ACTION_COMMAND_KEY, showHistoryAction);
        }
        
        public void actionPerformed(ActionEvent e){
            AltHistory.showPopup();
        }
    }
    
    private static class CWTabCompletionAction extends TabCompletionAction{
        
        private CWTabCompletionAction(){
            super(new TabCompletionImpl());
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandWindow", insertTabAction, this);
        }
        
        public void actionPerformed(ActionEvent e){
            //Ensure alt history is no longer navigating.
            AltHistory.resetRecall();
            super.actionPerformed(e);            
        }        
        
    }
    
    //inserts recalled commands at the prompt and adds or removes the append-recalled-commands indicator
    private static class HistoryRecallListener implements AltHistory.RecallListener{
        
        public void commandRecalled(String[] recalledCommands){    
            if (recalledCommands.length > 0){
                try{
                    sInsertingRecalledCommand = true;
                    sCWDoc.removeCurrentPromptLine();
                    // Only the first recalled command is put at the prompt. The rest are appended
                    // here or behind the "..." indicator.
                    sCWDoc.insertAtPrompt(recalledCommands[0]);
                    sInsertingRecalledCommand = false;
                }catch(BadLocationException ble){
                    Log.logException(ble);
                }
            }
            // viewer has setting dictating whether it should 
            //show the '...' indicator, or proactively show all text
            if (AltHistory.showDotDotDotForMultiSelect()) {
                // In "..." mode, a multi-command recall shows the indicator. A single command
                // clears it.
                XCmdWndView.getInstance().setMoreIndicator(recalledCommands.length > 1 ? sAppendRecalledCommandsAction : null);
            }
            else {
                if(recalledCommands.length > 1) {
                    sInsertingRecalledCommand = true;
                    appendRecalledCommands();
                    sInsertingRecalledCommand = false;
                }            
            }
        }
        
    }
    
    private static class AppendRecalledCommandsAction extends MJAbstractAction{
        
        private AppendRecalledCommandsAction(){
            super("...");
            setTip(sRes.getString("tip.append_commands") + " (Shift+Enter)");
        }
        
        public void actionPerformed(ActionEvent e){
            appendRecalledCommands();
        }        
    }
    
    /** 
     * <p>
     * Append the recalled commands after the first one, which is already at the prompt,
     * to the command window. Asks the user, or refuses, if there are too many commands.
     */
    public static void appendRecalledCommands(){
        // Ignored while a command is being sent, so lines are not added to a command that is
        // already on its way.
        if (sSendingCommand) return;
        
        try{
            String [] recalledCommands = AltHistory.getRecalledCommands();
            if (recalledCommands.length <= 1){
                return;
            } 
            
            int limit = enforceAppendLimit(recalledCommands.length);
            // A limit of 0 means the user refused, or there were over 1000 commands. The prompt
            // line is cleared.
            if (limit == 0) {
                // Don't run or display anything.
                sCWDoc.removeCurrentPromptLine();
                return;
            }
            if (AltHistory.willShowAsPopup() && !AltHistory.showDotDotDotForMultiSelect()) {
                 XCmdWndView.getInstance().getScrollPane().detachFromBottom();
            }
            int lineLastPos = sCWDoc.getPromptLineEndOffset(false);
            // Index 0 is already at the prompt. The loop starts at 1, with newlines only between
            // entries. For 3 commands this gives "\ncmd1\ncmd2".
            sCWDoc.insertString(lineLastPos, "\n", null); //START at 1 since the first command is already at the prompt
            lineLastPos++;
            for(int i = 1; i < limit; i++  ) {
                sCWDoc.insertString(lineLastPos, recalledCommands[i], null);
                lineLastPos += recalledCommands[i].length();
                if (i < limit - 1)
                {
                    sCWDoc.insertString(lineLastPos, "\n", null);
                    lineLastPos++;
                }
            }

            if (AltHistory.showDotDotDotForMultiSelect()) {
                XCmdWndView.getInstance().scrollToBottom();
                AltHistory.resetRecall();
            }
            else {
                if(AltHistory.willShowAsPopup()) {
                    EventQueue.invokeLater(new Runnable(){
                       public void run() {
                          // Anchoring is deferred until the inserts have been laid out.
                          XCmdWndView.getInstance().getScrollPane().anchorToBottom();
                       }
                    });
                }
            }

            sRecalledCommandsAppended = true;
            
        }catch(BadLocationException ble){
            Log.logException(ble);
        }
    }
    
    public static void appendCommands(String[] commands) {
        int limit = enforceAppendLimit(commands.length);        
        
        try {
            if (limit == 0) {
                sCWDoc.removeCurrentPromptLine();
                return;
            }
            
            int lineLastPos = sCWDoc.getPromptLineEndOffset(false);
            for(int i = 0; i < limit; i++) {
                sCWDoc.insertString(lineLastPos, commands[i], null);
                lineLastPos += commands[i].length();
                // The separator test uses commands.length, not limit. When the dialog reduces
                // nothing, the two are equal.
                if (i < commands.length - 1) {
                    sCWDoc.insertString(lineLastPos, "\n", null);
                    lineLastPos++;
                }
            }
            
            XCmdWndView.getInstance().scrollToBottom();
        }catch(BadLocationException ble){
            Log.logException(ble);
        }
    }
    
    static private int enforceAppendLimit(int length) {
        // Above 1000 commands, nothing is shown. Between 101 and 1000 the user is asked, unless
        // this is a shift-extended recall.
        if (length > RECALL_APPEND_LIMIT) {
            String msg = MessageFormat.format(sRes.getString("message.commands_selected"), Integer.toString(length)) + "\n" + sRes.getString("message.cant_display");
            String title = MessageFormat.format(sRes.getString("title.many_selected"), Integer.toString(RECALL_APPEND_LIMIT));
            MJOptionPane.showMessageDialog(AltHistory.getInstance(), msg, title, JOptionPane.WARNING_MESSAGE);
            return 0;
        }
        else if (length > RECALL_APPEND_THRESHOLD && !sExtendingRecall) {
            String msg = MessageFormat.format(sRes.getString("message.commands_selected"), Integer.toString(length)) + "\n" + sRes.getString("message.want_to_display");
            String title = MessageFormat.format(sRes.getString("title.many_selected"), Integer.toString(RECALL_APPEND_THRESHOLD));
            int result = MJOptionPane.showConfirmDialog(AltHistory.getInstance(), msg, title,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
            // Anything other than the Yes button, including closing the dialog, is a refusal.
            if (result != JOptionPane.YES_OPTION) {
                return 0;
            }
        }
        return length;
    }
    
    private static class CurrentMCode {
       
        private JTextComponent fTarget = null;
        private int fTextLength = 0;
        private int fOffsetOfCurrentPrompt = 0;
        
        public CurrentMCode(JTextComponent target) {
            fTarget = target;
        }
        
        public int getTextLength() {
            return fTextLength;
        }
        
        public int getOffsetOfCurrentPrompt() {
            return fOffsetOfCurrentPrompt;
        }
        
        public CurrentMCode getCurrentMCode() throws BadLocationException {
            fTextLength = 0;
            fOffsetOfCurrentPrompt = 0;
            
            if (!isCurrentPromptEmpty()) {
                // With a prompt, the code is the text from after the prompt up to the caret. The
                // length is negative if the caret lies before the prompt.
                fTextLength = fTarget.getCaretPosition() - sCWDoc.getAfterThePrompt();
                fOffsetOfCurrentPrompt = sCWDoc.getAfterThePrompt();
            } else {
                Element rootEle = sCWDoc.getDefaultRootElement();
                int startOffset = 0;
                // With an empty prompt, the last line beginning with any prompt string is used. If
                // none is found, the code starts at offset 0.
                for (int i = rootEle.getElementCount() - 1; i >= 0 ; i--) {
                    // Start from last element and find the last line that starts with a prompt.
                    Element lineEle = rootEle.getElement(i);
                    int eleStartOffset = lineEle.getStartOffset();
                    int eleEndOffset = lineEle.getEndOffset();
                    
                    assert(eleEndOffset >= eleStartOffset);
                    if (isCurrentLineStartWithPromptStr(eleStartOffset, eleEndOffset)) {
                        // When found, set startOffset to the start position of that line
                        // and break, else startOffset stays 0.
                        startOffset  = eleStartOffset;
                        break;
                    }
                }            
                fTextLength = fTarget.getCaretPosition() - startOffset;
                fOffsetOfCurrentPrompt = startOffset;
            }
            
            return this;
        }
    }

}
