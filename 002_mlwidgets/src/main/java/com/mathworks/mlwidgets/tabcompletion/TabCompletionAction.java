package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.util.Assert;
import com.mathworks.util.Log;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.CharacterIterator;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

/**
 * Implements tab completion support in the CommandWindow.
 *
 */
public class TabCompletionAction extends MJAbstractAction{
    /**
     * Used to get information about active component that is performing
     * tab completion.
     */
    private TabCompletionInterface fTabCompInt;
    /**
     * View that contains information about possible completions,
     * used to display a popup with completions to the user.
     */
    private TabCompletionView fView;
    /**
     * Requests the possible completions from MATLAB.
     */
    private TabCompletionStarter fStarter;
    /**
     * Retrives the string that a user selected from the completion
     * popup window and places the selected string needed to perform
     * the completion into the command window.
     */
    private TabCompletionFinalizer fFinal;
    /**
     * Listens for actions that are fired by the view indicating
     * what string a user selected, if any. Passes the string
     * to the finalizer.
     */
    private TabFinishedActionListener fTabFinish = new TabFinishedActionListener();
    /**
     * Unique name for this action in local action map, set as called
     * by swing.
     */
    public static final String TAB_ACTION = "insert-tab";
    /**
     * String given to parser, indicating what completions should
     * match.
     */
    private String fMatcher = null;

    /**
     * Only allow one string to be appended per call to Tab Completion.
     */
    private boolean fTextInserted = false;

    /**
     * Set while a completion is in progress, so that further Tab key
     * presses are ignored until it is finished.
     */
    private boolean fWaitingForCompletions = false;
    /**
     * Caret position at the time of the Tab press; a completion replaces the text from here up to
     * the current caret.
     */
    private int fStartOffset = -1;
    /**
     * When set, the MATLAB requests for completions and finishing are skipped.
     */
    private boolean fTesting = false;

    /**
     * Constructor.
     * @param tcv Interface for getting text to complete on and which performs
     * the word insertion.
     */
    public TabCompletionAction(TabCompletionInterface tcv) {
        super(TAB_ACTION);
        fTabCompInt = tcv;
        fStarter = new TabCompletionStarter(new GetStringsObserver());
        fFinal = new TabCompletionFinalizer(new TabComplFinishedObserver());
        // Creates the singleton early so it already tracks the execution state by the first Tab
        // press.
        TabCompletionExecutionListener.getInstance();
    }

    /**
     * Fire a Tab, which may initiate a tab completion and display a popup
     * window, or insert a tab character if completions aren't possible.
     */
    public void actionPerformed(ActionEvent e) {
        // Tab presses are ignored while MATLAB awaits input, is busy, or a completion is still
        // pending.
        if (TabCompletionExecutionListener.getInstance().isInInputMode() ||
                TabCompletionExecutionListener.getInstance().isCommandBusy() ||
                fWaitingForCompletions) {
            return; // Do nothing since we can't affect the MATLAB session
        } else {
            if (!fTabCompInt.isTabCompletionEnabled()) {
                // turn on default Tab insert behavior if completions aren't
                // allowed.
                ((Action)fTabCompInt.getDefaultInsertTabAction()).actionPerformed(e);
                return;
            }
            // The view and event listener must be initialized before
            // the Tab key action is set so that a user can't start a
            // completion before the view is ready.
            if (fView == null) {
                fView = new TabCompletionView(fTabCompInt);
                fView.addTabFinishListener(fTabFinish);
            }
            // capture Tabs; don't allow new completions to be started until
            // the old completions are finished and inserted into the
            // CW.
            fView.setTabKeyAction();

            // Set before any early return below so that a second Tab cannot start another
            // completion; every exit path must call cleanUpState.
            fWaitingForCompletions = true;
            // mark that the current line won't be valid prior to insertion.
            fTabCompInt.tabCompletionStarted();

            // Text still being composed by an input method is not completed.
            if (fTabCompInt.isComposing()) {
                fView.setNoCompletionMsg();
                cleanUpState();
                return; // don't get string matches when text is composing.
            }
            // otherwise get all possible completions already around the
            // position in the CW.
            getStringMatches();
        }
    }

    /**
     * Retrieve all matches to the string being typed in. If there are no
     * non-whitespace characters then show that there are no completions.
     */
    private void getStringMatches() {
        Segment curLine = new Segment();

        fStartOffset = fTabCompInt.getComponent().getCaret().getDot();
        fView.setStartOffset(fStartOffset);
        int startOffset = fTabCompInt.getTabCompletionStartOffset();
        // The tab context must start at or before the caret, otherwise the length passed to
        // getText would be negative.
        Assert._assert(startOffset <= fStartOffset,
                "Start tab context offset must be less than caret position");
        try {
            // Note: text is retrieved to caret position rather than querying
            // for the state of the component since the returned string needs
            // to be exactly the string used during the tab context build.
            fTabCompInt.getComponent().getDocument().getText(
                    startOffset,
                    fStartOffset - startOffset,
                    curLine);
        } catch (BadLocationException ble) {
            Log.logException(ble);
            // This return clears fWaitingForCompletions so later Tab presses still work.
            cleanUpState();
            return;
        }
        if (isWhitespace(curLine)){
            fView.setNoCompletionMsg();
            cleanUpState();
            return; // don't search for completions
        } else {
            // need to find the word that we are completing on
            int caretIndex = curLine.getBeginIndex() + (fStartOffset - startOffset);
            int wordOffset = getWordStart(curLine, caretIndex);
            if (wordOffset == -1) {
                Log.printLn(
                        "Unable to find value for offset to whole word in tab completion");
                cleanUpState();
                return;
            }
            // Store the offset of the beginning of the word, and to what point
            // the word being completed on occurs.
            fView.setWordOffset(fStartOffset
                    - (caretIndex - wordOffset));
            // The whole text from the context start is sent to MATLAB, not just the word.
            fMatcher = curLine.toString();
            fWaitingForCompletions = true;
            if (fTextInserted || TabCompletionExecutionListener.getInstance().isInInputMode()) {
                fView.cleanup();
            } else if (!fTesting) {
                fStarter.getStringCompletions(fMatcher);
            }
        }
    }

    /**
     * Remove all listeners and other objects.
     */
    public void cleanup() {
        if (fView != null) {
            fView.removeTabFinishListenerAndCleanup();
        }
        fTabFinish = null;
        fTabCompInt = null;
        fView = null;
        fStarter = null;
        fFinal = null;
    }

    /**
     * Returns true if the line consists only of whitespace characters.
     * @param strLine The line to be completed.
     * @return true if there is no non-whitespace character in the line
     */
    static boolean isWhitespace(CharacterIterator strLine) {
        char sChar;
        for (sChar = strLine.first(); sChar != CharacterIterator.DONE;
        sChar = strLine.next())
        {
            if (!Character.isWhitespace(sChar)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the offset to the start of the word at offset. Scans back from offset,
     * stopping after the first ''', '(', space, file separator, '!' or '~', or at the
     * beginning of the segment.
     * @param strLine The line holding the word.
     * @param initialWordOffset Offset of final character in string word being searched.
     * @return Offset to start of the word, or -1 if unknown (error).
     */
    static int getWordStart(Segment strLine, int initialWordOffset) {
        char curChar;
        int wordOffset = -1;

        strLine.setIndex(initialWordOffset);
        for (curChar = strLine.previous();
            curChar != CharacterIterator.DONE;
            curChar = strLine.previous())
        {
            if (curChar == '\'' || curChar == '(' || curChar == ' ' ||
                    curChar == File.separatorChar || curChar == '!' || curChar == '~')
            {
                // The character after the delimiter starts the word; in "plot(x" it is x.
                wordOffset = strLine.getIndex()+1; // don't want to start with the delimiter
                break;
            }
        }
        // No delimiter was found, so the word runs from the start of the segment.
        if (curChar == CharacterIterator.DONE) {
            wordOffset = strLine.getBeginIndex();
        }
        return wordOffset;
    }

    // Inner classes used for handling events when tab completions
    // are found
    /**
     * Get all completions, and then show a popup window.
     */
    private class GetStringsObserver implements CompletionObserver {
        public void completed(int status, Object result) {
            // The result is cast to a String array; null reaches showPopup when the match count
            // exceeds the warning level.
            final String [] theData = (String []) result;
            if (SwingUtilities.isEventDispatchThread()) {
                fView.showPopup(theData, fStartOffset);
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fView.showPopup(theData, fStartOffset);
                    }
                });
            }
        }
    }

    /**
     * On completion of that TAB event, save it down.
     */
    private class TabComplFinishedObserver implements CompletionObserver {
        public void completed (int status, Object result) {
            String theStr = (String) result;
            insertStringOnEventThread(theStr);
            cleanUpState();
        }
    }

    /**
     * Defines how to handle the string that a user selected to be inserted
     * into the command window.
     */
    private class TabFinishedActionListener extends MJAbstractAction {
        public void actionPerformed (java.awt.event.ActionEvent evt) {
            // The action command carries either the selected index or one of the codes -2 for no
            // selection and -3 for a new request.
            int relevantInt = new Integer (evt.getActionCommand()).intValue();
            if (relevantInt == -2) {
                // nothing was selected
                cleanUpState();
            } else if (relevantInt == -3) {
                // new completions are requested
                cleanUpState();
            // A new request starts the search again right after the old state is cleared.
            getStringMatches();
            } else if (!fTesting) {
                fFinal.finishCompletion(relevantInt);
            }
        }
    }

    /**
     * Marks the current completion as finished, so that a new one can be
     * started.
     */
    private void cleanUpState() {
        fWaitingForCompletions = false;
    }

    private void insertStringOnEventThread (final String theStr) {
        if (SwingUtilities.isEventDispatchThread()) {
            int dotPos = fTabCompInt.getComponent().getCaret().getDot();
            try {
                // Typed text between the Tab position and the caret is removed first, so the
                // completion replaces it rather than being added after it.
                if (fStartOffset < dotPos) {
                    fTabCompInt.getComponent().getDocument().remove(
                        fStartOffset, dotPos - fStartOffset);
                }
                fTabCompInt.getComponent().getDocument().insertString(
                    fStartOffset, theStr, null);
            }
            catch (Exception e) {
                Log.logException(e);
                fView.cleanup();
            }
        } else {
            // Re-queues itself so the document is always edited on the event thread.
            SwingUtilities.invokeLater(new Runnable () {
                public void run() {
                    insertStringOnEventThread(theStr);
                } });
        }
    }

    private void setTestingFlag (boolean testing) {
        fTesting = testing;
    }
}
