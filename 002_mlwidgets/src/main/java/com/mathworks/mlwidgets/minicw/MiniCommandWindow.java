package com.mathworks.mlwidgets.minicw;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.tabcompletion.TabCompletionAction;
import com.mathworks.mlwidgets.tabcompletion.AbstractTabCompletionImpl;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.SyntaxTextField;

import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.im.InputContext;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * This class defines a minimal MATLAB command window
 */
public final class MiniCommandWindow extends SyntaxTextField {
    private MiniCommandWindow fField;
    private Matlab fMatlab;
    private MyCompletionObserver fCo;
    private CompletionObserver fExternalCo;
    private MatlabListener fMatlabListener;
    private boolean fShowWaitCursor = true;
    private boolean fShowCommands = true;
    private ActionListener fEnterListener;
    private TabCompletionAction fTabAction;
    private ActionListener fDefaultTabAction;
    private ActionListener fCopyAction;
    private boolean fTabEnabled = true;
    private MiniCmdHistory fMiniHistory;
    private Vector fExecuteListeners;
    private boolean fTesting = false;
    private Set fDefaultFocusKeys;
    
    /**
     * Static, so it is shared by every instance; each constructor refills it by action name.
     */
    private static Hashtable sDefaultActionTable = new Hashtable();
    
    private boolean fIsCleaningUp = false;

    /**
     * Static, so the history search prefix and the last recalled command are shared by all
     * instances.
     */
    private static String sLastCommandPrefixForHistory = null;
    private static String sLastHistoryCmd = "";


    /**
     * The Constructor for the Mini Command Window class.
     * This creates an empty command window with tab completion bound
     * to the TAB key.  The binding may be changed with the
     * bindTabCompletionActionToKey() method.
     */
    public MiniCommandWindow(){
        super();
        fField = this;
        if (Matlab.isMatlabAvailable()) {
            fMatlab = new Matlab();
        }
 
        fCo = new MyCompletionObserver();
        fField.setAction(new EnterAction());

        createDefaultActionTable();
        
        fTabAction = new TabCompletionAction(new MiniCWTabInterface());
        
        // Read before the TAB binding is replaced, so the original TAB action can be restored
        // later.
        fDefaultTabAction = 
            fField.getActionForKeyStroke(KeyStroke.getKeyStroke(
                    KeyEvent.VK_TAB, 0));
        fCopyAction = getDefaultActionByName("copy-to-clipboard");

        bindTabCompletionActionToKey(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0));

        EscapeAction action = new EscapeAction();
        fField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), 
                "escaction");
        fField.getActionMap().put("escaction", action);

        // Ctrl+U is bound to the same "escaction" key as Escape, so both clear the field.
        fField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_U, 
                InputEvent.CTRL_MASK), "escaction");
        fField.getActionMap().put("escaction", action);
        
        fField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,0), 
                "upaction");
        fField.getActionMap().put("upaction", new HistoryPrevious());

        fField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0), 
                "downaction");
        fField.getActionMap().put("downaction", new HistoryNext());

        // Ctrl+P and Ctrl+N share "upaction" and "downaction" with the arrow keys.
        fField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_P, 
                InputEvent.CTRL_MASK), "upaction");
        fField.getActionMap().put("upaction", new HistoryPrevious());

        fField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_N, 
                InputEvent.CTRL_MASK), "downaction");
        fField.getActionMap().put("downaction", new HistoryNext());

        // Ctrl+C copies when text is selected and otherwise interrupts MATLAB.
        fField.getInputMap().put(KeyStroke.getKeyStroke(
                 KeyEvent.VK_C, InputEvent.CTRL_MASK), "ctrlc");
        fField.getActionMap().put("ctrlc", new CopyCtrlcAction());

        fMiniHistory = new MiniCmdHistory();
    }
    
    /**
     * Replaces the default MiniCommandWindow behavior with the 
     * TabCompletionAction on the specified KeyStroke.
     * @param ks The KeyStroke to bind
     */
    public void bindTabCompletionActionToKey(KeyStroke ks) {
        if (fIsCleaningUp)
            return;
        
        // Every completion key shares the action key "tabaction"; the map entry is replaced each
        // time.
        fField.getActionMap().remove("tabaction");
        fField.getInputMap().put(ks, "tabaction");
        fField.getActionMap().put("tabaction", fTabAction);
        // TAB and Ctrl+TAB are taken out of focus traversal, otherwise the focus manager uses them
        // before this binding runs.
        if (ks.getKeyCode() == KeyEvent.VK_TAB && 
                (ks.getModifiers() == 0 || ks.getModifiers() == 
                    InputEvent.CTRL_MASK)) { 
            // remove the tab "key" from the set
            removeKeyFromFocusTraversal(ks);
        } else if (fDefaultFocusKeys != null) {
            // restore focus keys to default 
            fField.setFocusTraversalKeys(KeyboardFocusManager.
                    FORWARD_TRAVERSAL_KEYS, fDefaultFocusKeys);
        }
        
        // if the ks was not the tab key and we've bound tab to something 
        // else, make sure unshifted TAB is mapped back to the default 
        // action.
        if (fDefaultTabAction!=null && 
                (ks.getKeyCode() != KeyEvent.VK_TAB || 
                        ks.getModifiers() != 0)) {
            // When completion is on another key, plain TAB is mapped back to the original TAB
            // action.
            fField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 
                    0), "insert-tab");
            fField.getActionMap().put("insert-tab", (Action) fDefaultTabAction);
        }
    }

    
    
    /**
     * This sets whether this MiniCommandWindow will show and provide
     * access to the tab completion feature or not.
     * @param doesTabSwitchFocus The boolean that indicates whether
     * the function key TAB will activate the tab completion feature
     * or if it will revert to its default behavior.
     */
    public void setTabCompletionEnabled(boolean doesTabSwitchFocus) {
        if (fIsCleaningUp)
            return;
        
        // Only a change of state does anything; repeating the current setting leaves the bindings
        // as they are.
        if (fTabEnabled != doesTabSwitchFocus) {
            fTabEnabled = doesTabSwitchFocus;
    
            if (fTabEnabled) {
                bindTabCompletionActionToKey(
                        KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0));
            } else {
                // Puts the original TAB action on "tabaction", so completion no longer runs from
                // TAB.
                fField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 
                        0), "tabaction");
                fField.getActionMap().put("tabaction", (Action) fDefaultTabAction);
                
                if (fDefaultFocusKeys != null) {
                    // restore focus keys to default 
                    fField.setFocusTraversalKeys(KeyboardFocusManager.
                            FORWARD_TRAVERSAL_KEYS, fDefaultFocusKeys);
                }
            }
        }
    }
    
    /**
     * Indicates if tab key completion behavior is enabled.
     * @return true if tab completion is enabled
     */
    public boolean isTabEnabled() {
        return fTabEnabled;
    }
    
    /**
     * The first set of traversal keys is saved once, so it can be restored after several rebinds.
     */
    private void removeKeyFromFocusTraversal(KeyStroke ks) {
        // remember the original set of focus traversal keys
        if (fDefaultFocusKeys == null) {
            fDefaultFocusKeys = fField.getFocusTraversalKeys(
                    KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
        }
        // make a copy of the default set of focus traversal keys 
        Set cutdownSet = new HashSet(fDefaultFocusKeys);
        // remove the current keystroke from the default traversal set
        cutdownSet.remove(ks);
        // and set the cut down set as the new value
        fField.setFocusTraversalKeys(KeyboardFocusManager.
                FORWARD_TRAVERSAL_KEYS, cutdownSet);
    }

    /**
     * Indexes the field's built-in actions by their Action.NAME value, e.g. "copy-to-clipboard".
     */
    private void createDefaultActionTable() {
        Action[] actions = fField.getActions();
        for (int i=0; i<actions.length; i++) {
            final Action a = actions[i];
            sDefaultActionTable.put(a.getValue(Action.NAME), a);
        }
    }
    
    private Action getDefaultActionByName(String actionName) {
        return (Action)sDefaultActionTable.get(actionName);
    }
    
    /**
     * Set the Command Display's action listener
     * @param action The action listener which is performed on carriage
     * return
     */
    public void setEnterAction(MJAbstractAction action) {
        if (fIsCleaningUp)
            return;
        
        fEnterListener = action;
    }
    
    /**
     * Removes the currently set Enter Action from the Command Display
     */
    public void resetDefaultEnterAction() {
        if (fIsCleaningUp)
            return;
        
        fEnterListener = null;
    }
    
    /**
     * The boolean sets whether the commands execute should appear in the command
     * window or not.  The default is true.
     * @param show -
     * If true, it appears in the command window, otherwise it is executed as
     * if it were a sub method call.
     */
    public void setShowCommandsInCommandWindow(boolean show){
        if (fIsCleaningUp)
            return;
        
        fShowCommands = show;
    }
    
    /**
     * 
     * @return the flag that indicates whether to show the commands in the
     * MATLAB Command Window or not
     */
    public boolean isShowingCommandsInCommandWindow(){
        return fShowCommands;
    }
    
    private void setWaitCursorAvailable(boolean waitCursor){
        fShowWaitCursor = waitCursor;
    }

    private void setCompletionObserver(CompletionObserver co){
        if (fIsCleaningUp)
            return;
        
        fExternalCo = co;
    }
    
    /**
     * Sets the MatlabListener for the MCW.  The
     * listener will be notified when execution is completed
     *
     */
    public void setCompletionObserver(MatlabListener ml) {
        if (fIsCleaningUp)
            return;
        
        fMatlabListener = ml;
    }

    /**
     * Add an ActionListener to be notified when code is executed.  Note:
     * this listener will be notified before the enter action is
     * run (if there is one).
     * 
     * @param a
     */
    public void addCommandExecutionListener(ActionListener a) {
        if (fIsCleaningUp)
            return;
        
        if (fExecuteListeners==null) {
            fExecuteListeners = new Vector();
        }
        
        if (!fExecuteListeners.contains(a)) {
            fExecuteListeners.add(a);
        }
    }
    
    /**
     * Remove an ActionListener from the listening.
     * 
     * @param a
     */
    public void removeCommandExecutionListener(ActionListener a) {
        if (fIsCleaningUp)
            return;
        
        if (fExecuteListeners!=null) {
            fExecuteListeners.remove(a);
            
            // An empty list is replaced by null, so callers only need a null check.
            if (fExecuteListeners.size()==0) {
                // null the listeners so that no need
                // for testing for size == 0 elsewhere
                fExecuteListeners = null;
            }
        }        
    }

    /**
     * Gives the tab completion interface access to the superclass
     * key handling.
     */
    private void superProcessKey(KeyEvent e) {
        super.processKeyEvent(e);
    }


    /**
     * HistoryNext
     */
    private class HistoryNext extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            insertCommandFromHistory(true);
        }
    }

    /**
     * HistoryPrevious
     */
    private class HistoryPrevious extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            insertCommandFromHistory(false);
        }
    }

    /**
     * A Minimal Command History
     * Consecutive repeats of a command are not stored twice.
     */
    public class MiniCmdHistory implements ListIterator {

        /**
         * Starts with room for 25 entries and grows by 10.
         */
        private Vector iList = new Vector(25, 10);
        private String iLastCommand = new String("");
        private ListIterator iListIterator = null;
        /**
         * Returned by the index methods when resetIterator fails; resetIterator always returns
         * true here.
         */
        private int ERROR = -3;
        /**
         * Index of the entry most recently returned; -1 means start at the end of the list, -2
         * means start at the beginning.
         */
        private int iMostRecent = -1;
        
        /**
         * The constructor for MiniCmdHistory()
         */
        private MiniCmdHistory () {
            iListIterator = this;
        }

        /**
         * Add the indicated command to the history. If the passed command is
         * equal to the previous command, the command is not added, unless
         * it is the "end" command.
         * @param addCmd The command to be added.
         */
         public void add(Object addCmd) {
            // See if the "end" command is a special case.
            if ( (!iLastCommand.equals(addCmd) || 
                        addCmd.toString().trim().equals("end")) ) {
                // For any conditions not considered above add the command
                // to the history list.
                iList.add(addCmd.toString().trim());
                iLastCommand = (String) addCmd;
            }
         }

        /**  
         * If a call to this iterator's next() method would return an object rather than throw an exception.
         * @return Returns <tt>true</tt> if this iterator has more elements when traversing the list in the forward direction. 
         */
        public boolean hasNext() {
            // The method returns false when the last entry was the one most recently returned.
            if (!resetIterator()) return false;
            if (iMostRecent == iList.size()-1) return false;
            return iListIterator.hasNext();
        } 
    
        /**  
         * If a call to this iterator's previous() method would return an object rather than throw an exception.
         * @return Returns <tt>true</tt> if this iterator has more elements when traversing the list in the reverse direction. 
         */
        public boolean hasPrevious() {
            if (!resetIterator()) return false;
            return iListIterator.hasPrevious();
        } 
        
        /**
         * Returns the next element in the list.
         * @return the next element in the list
         */
        public Object next() {
            if (!resetIteratorForNext()) {
                return null;
            } else if (! iListIterator.hasNext()) {
                // Running off the end returns "", unlike previous(), which returns null.
                return "";
            } else {
              int iNew = nextIndex();
              // Index recorded before next() moves the cursor, so it names the element being
              // returned.
              if (iNew != ERROR) iMostRecent = iNew;
              return iListIterator.next();
            }
        }
    
        /** 
         * Returns the index of the element that would be returned by a subsequent call to next. 
         * @return Returns the index of the element that would be returned by a subsequent call to next, or list size if list iterator is at end of list. 
         */
        public int nextIndex() {
            if (!resetIterator()) return ERROR;
            return iListIterator.nextIndex();
        }
    
        /** 
         * Returns the previous element in the list.
         * @return Returns the previous element in the list.
         */
        public Object previous() {
            if (!resetIteratorForPrevious()) {
                return null;
            } else if (! iListIterator.hasPrevious()) {
                return null;
            } else {
                int iNew = previousIndex();
                if (iNew != ERROR) iMostRecent = iNew;
                return iListIterator.previous();
            }
        }
        
        /** 
         * Returns the index of the element that would be returned by a subsequent call to previous. 
         * @return Returns the index of the element that would be returned by a subsequent call to previous, or -1 if list iterator is at beginning of list. 
         */
        public int previousIndex() {
            if (!resetIterator()) return ERROR;
            return iListIterator.previousIndex();
        }
    
        /**  
         * This method is unsupported.
         * @throws UnsupportedOperationException
         */
        public void remove() {
            throw new UnsupportedOperationException("Unsupported");
        } 
        
        /** 
         * This method is unsupported.
         * @param o
         * @throws java.lang.UnsupportedOperationException
         */
        public void set(Object o) {
            throw new UnsupportedOperationException("Unsupported");
        }
    
        private boolean resetIteratorForPrevious() {
            if (!resetIterator()) {
                return false;
            } else if (iMostRecent == previousIndex() && iMostRecent > 0) {
                iListIterator.previous();
            }
            return true;
        }
        
        private boolean resetIterator() {
            if (iMostRecent == -1) {
                // A fresh iterator at the end is built only in the -1 and -2 states; otherwise the
                // existing cursor continues.
                iListIterator = iList.listIterator(iList.size());
            } else if (iMostRecent == -2) {
                iListIterator = iList.listIterator();
            }
            return true;
        }
        
        private boolean resetIteratorForNext() {
            if (!resetIterator()) {
                return false;
            } else if (iMostRecent == iListIterator.nextIndex() && 
                    iListIterator.hasNext()) {
                iListIterator.next();
            }
            return true;
        }
        
        /**
         * Resets the MiniCmdHistory Iterator to the end of the
         * history list.  This is the default location.
         */
        public void reset() {
            iMostRecent = -1;
        }
        
        /**
         * returns the next command in the history which matches previousInput.  If
         * previousInput is empty, then the method returns the next command 
         * in the History list.
         * @param previousInput: The beginning of the input you are matching against.
         * @return String - the next command starting with 'previousInput
         */
        public Object next(String previousInput)
        {
            // An empty prefix falls back to plain next() with no filtering.
            if (previousInput.equals("")) return next();
            Object cmd = null;
            if (!resetIteratorForNext()) {
                return null;
            } else {
                boolean iFound = false;
                String candidateCmd = "";
                while (!iFound && iListIterator.hasNext()) {
                    candidateCmd = (String) iListIterator.next();
                    if (candidateCmd.startsWith(previousInput)) {
                        iFound = true;
                    }
                }
                if (iFound) {
                    cmd = candidateCmd;
                    // Steps back so iMostRecent records the matched entry's index.
                    iListIterator.previous();
                    int iNew = nextIndex();
                    if (iNew != ERROR) iMostRecent = iNew;
                }
            }
            return cmd;
        }
    
        /**
         * returns the previous command in the history which matches previousInput.  If
         * previousInput is empty, then the method returns the previous command in the History list.
         * @param previousInput: The beginning of the input you are matching against.
         * @return String - the previous command starting with 'previousInput
         */
        public Object previous(String previousInput)
        {
            if (previousInput.equals("")) return previous();
            Object cmd = null;
            if (!resetIteratorForPrevious()) {
                return null;
            } else {
                boolean iFound = false;
                String candidateCmd = "";
                while (!iFound && iListIterator.hasPrevious()) {
                    // Calls the outer previous(), which also updates iMostRecent for each
                    // candidate.
                    candidateCmd = (String) previous();
                    if (candidateCmd.startsWith(previousInput)) {
                       iFound = true;
                    }
                }
                if (iFound) {
                    cmd = candidateCmd;
                } else {
                    // No match resets to the end, so the next backward search starts again from
                    // the newest entry.
                    iMostRecent = -1;
                    cmd = null;
                }
            }
            return cmd;
        }
    }

    private void insertCommandFromHistory (boolean forward) {
        String prevInput = fField.getText();
        if (sLastCommandPrefixForHistory == null) {
            sLastCommandPrefixForHistory = prevInput;
        }
        
        // Text equal to the last recalled command means the user is still browsing, so the
        // original typed prefix is used again.
        if (prevInput.equals(sLastHistoryCmd)) {
            prevInput = sLastCommandPrefixForHistory;
        } else {
            // Any other text starts a new search from the end of the history.
            fMiniHistory.reset();
        }
        
        String prevCmd = "";
        if (forward) {
            prevCmd = (String)fMiniHistory.next(prevInput);
         } else {
            prevCmd = (String)fMiniHistory.previous(prevInput);
         }
        if (prevCmd != null && !prevCmd.equals("")) {

            sLastHistoryCmd = prevCmd;
            sLastCommandPrefixForHistory = prevInput;
            fField.setText(prevCmd);
        } else {
            // message: -- no more in history
            // will use default Java beep.
            Toolkit.getDefaultToolkit().beep();
            // keep the text there, as all the list
            // is based on the same 'base' command.
            fField.setText(sLastCommandPrefixForHistory);
            // Clearing the prefix makes the next recall take the current text as its new prefix.
            sLastCommandPrefixForHistory = null;
        }
    }
    
    /**
     * Escape Action to be performed on command display.  This is invoked when the
     * Escape key is used.  This action sets the command display to a blank string
     */
    private class EscapeAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            fField.setText(null);
        }
    }
    
    private class CopyCtrlcAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            if (fField.getSelectedText() != null) { 
                fCopyAction.actionPerformed(e);
            } else {
                fMatlab.interrupt();
            }
        }
    }
    
    /**
     * Enter Action for the command display.  This is invoked when Enter key is pressed
     * after typing a command in the command display.
     */
    private class EnterAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
             String str = fField.getText();            
             // The field is cleared and the command recorded before any listener runs.
             fField.setText("");
             if (str.trim().length() > 0) {
                 fMiniHistory.add(str);
             }
        
            // Execution listeners always run before the enter action or MATLAB evaluation.
            if (fExecuteListeners!=null) {
                for (int i=0; i<fExecuteListeners.size(); i++) {
                    ActionListener l = (ActionListener)fExecuteListeners.get(i);
                    l.actionPerformed(new ActionEvent(fField, ActionEvent.ACTION_PERFORMED, str));
                }
            }
            
             // commands are not sent to MATLAB while testing
             if (fEnterListener!=null) {
                 // A custom enter action replaces execution in MATLAB entirely.
                 fEnterListener.actionPerformed(new ActionEvent(fField, 
                         ActionEvent.ACTION_PERFORMED, str));
             } else if (!fTesting){
                 if (fShowCommands) {
                     // Runs as if typed in the command window, so it is echoed there.
                     MLExecuteServices.executeCommand(str);
                 } else {
                     if (fShowWaitCursor) {
                         fField.setCursor(Cursor.getPredefinedCursor(
                                 Cursor.WAIT_CURSOR));   
                     }
                     // The command is evaluated without an echo; fCo restores the cursor when it
                     // completes.
                     fMatlab.evalConsoleOutput(str, fCo);
                 }
             } else {
                 // In testing, completion is simulated with a fixed result instead of running
                 // MATLAB.
                 fCo.completed(0, "Result from MATLAB");             
             }
        }
    }
    
    /**
     * The inner class which implements the Completion Observer Interface to
     * recieve the callback from the MATLAB execution
     */
    private class MyCompletionObserver implements CompletionObserver {
        public void completed(int i,Object obj){
            if (fShowWaitCursor) {
                fField.setCursor(Cursor.getDefaultCursor());   
            }

            if (fExternalCo != null) {
                fExternalCo.completed(i, obj);
            }
        
            if (fMatlabListener != null) {
                // 3 is passed as the event's first constructor argument; i and obj are forwarded
                // from the completion callback.
                fMatlabListener.matlabEvent(new MatlabEvent(3, i, obj));
            }
        }
    }
    
    /**
     * Private inner class implementing the TabCompletionInterface
     */
    private class MiniCWTabInterface extends AbstractTabCompletionImpl {
        public JTextComponent   getComponent() {
            return fField;
        }
        public int getTabCompletionStartOffset() {
            // Completion works on the whole field text, starting at offset 0.
            return 0;
        }
        public JScrollPane      getScrollPane() {
            return null;
        }
        public void            processKey(KeyEvent ke) {
            fField.superProcessKey(ke);
        }
        public boolean         isTabCompletionEnabled() {
            return fTabEnabled;
        }
        public ActionListener   getDefaultInsertTabAction() {
            return fDefaultTabAction;
        }
        public boolean         isComposing() {
            boolean compositionEnabled = false;
            InputContext inputContext = getComponent().getInputContext();
            if (inputContext != null) {
                try {
                    compositionEnabled = inputContext.isCompositionEnabled();
                } catch (UnsupportedOperationException e) {
                    // isCompositionEnabled() may throw an exception.
                }
            }
            return compositionEnabled;
        }
        public void          tabCompletionStarted() {
        }
    }

    /**
     * Prepare the MiniCommandWindow for cleanup. Clears out references to avoid
     * memory leaks
     */
    public void cleanup(){
        // Set first so that public setters called during or after cleanup return without using the
        // cleared fields.
        fIsCleaningUp = true;
        
        fField.getActionMap().remove("copy-to-clipboard");
        fField.getActionMap().remove("escaction");
        fField.getActionMap().remove("upaction");
        fField.getActionMap().remove("downaction");
        fField.getActionMap().remove("ctrlc");
        fField.getActionMap().remove("insert-tab");
        fField.getActionMap().remove("tabaction");
        fField.setAction(null);
        
        fDefaultFocusKeys = null;
        
        fTabAction.cleanup();
        fTabAction = null;
        
        // Passing null makes the field inherit its traversal keys again.
        fField.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        fField = null;
        fMatlab = null;
        fCo = null;
        fExternalCo = null;
        fMatlabListener = null;
        fEnterListener = null;
        fDefaultTabAction = null;
        fCopyAction = null;
        fMiniHistory = null;
        
        if (fExecuteListeners!=null) {
            fExecuteListeners.removeAllElements();
        }

        fExecuteListeners = null;
    }
    
    /**
     * A method used for testing MCW mouse behaviors
     * @param e
     */
    private void mouseEventUnitTest(MouseEvent e) {
        super.processMouseEvent(e);
    }
    
    /** 
     * Only to be used when testing!  Will NOT execute commands through
     * MATLAB.
     * @param b
     */
    private void setTestingFlag(boolean b) {
        fTesting  = b;
    }
}
