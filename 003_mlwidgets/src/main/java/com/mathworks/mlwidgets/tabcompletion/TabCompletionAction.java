package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.CharacterIterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

import org.apache.commons.lang.Validate;

/**
 * Encapsulates tab completion logic, will work with any component implementing
 * TabCompletionInterface.
 */
public class TabCompletionAction extends MJAbstractAction {

    private TabCompletionInterface fTabCompletionImplementation;
    private TabCompletionView fView;

    private MatlabTabCompletionStarter fStarter;
    private TabFinishedActionListener fTabFinish = new TabFinishedActionListener();

    public final static String TAB_ACTION = "insert-tab";

    // Whether or not the text was inserted by this class. If yes, no completions are requested.
    private boolean fTextInserted = false;

    // initial caret position in text document
    private int fStartOffset = -1;

    // for testing: when set, completions are not requested from matlab
    // and selections are not inserted.

    private boolean fTesting = false;

    private String fWholeLine;

    /**
     * Constructor with contract that tabCompletionInterface should atleast implement a getter for
     * the text component.
     * 
     * @param tabCompletionInterface
     */
    public TabCompletionAction(TabCompletionInterface tabCompletionInterface) {
        // Throws before any state is set when the interface is null.
        super(TAB_ACTION);
        Validate.notNull(tabCompletionInterface, "tabCompletionInterface cannot be null.");
        fTabCompletionImplementation = tabCompletionInterface;
        fStarter = new MatlabTabCompletionStarter(new GetStringsObserver());
        // ***Useful static initialization***
        TabCompletionExecutionListener.getInstance();
    }

    /**
     * Tab either falls back to the component's default tab action or starts an asynchronous
     * completion; the view's waiting flag blocks a second request until results or cleanup arrive.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {

        // If INPUT mode or already waiting for a tab or another component started
        // tabcompletion, then leave
        if (TabCompletionExecutionListener.getInstance().isInInputMode()
                || TabCompletionExecutionListener.getInstance().isCommandBusy()
                || (fView != null && fView.isWaitingForCompletions())
                || fTabCompletionImplementation.isComposing()) {
            return;
        }

        if (!fTabCompletionImplementation.isTabCompletionEnabled()) {
            Action defaultTabAction = (Action) fTabCompletionImplementation
                    .getDefaultInsertTabAction();
            defaultTabAction.actionPerformed(ae);
            return;
        }

        if (fView == null) {
            fView = new TabCompletionView(fTabCompletionImplementation);
            fView.addTabFinishListener(fTabFinish); // listens for selections made in the view
        }
        fView.setTabKeyAction();
        fView.setWaitingForCompletions(true);
        fTabCompletionImplementation.tabCompletionStarted();
        getStringMatches();
    }

    private void getStringMatches() {

        // *** Get string completions. ***

        final Segment s = new Segment();
        fStartOffset = fTabCompletionImplementation.getComponent().getCaret().getDot();
        fView.setStartOffset(fStartOffset);
        final int tabCompletionOffset = fTabCompletionImplementation.getTabCompletionStartOffset();
        // The tab completion starting offset is expected not to be after the caret
        assert tabCompletionOffset <= fStartOffset : "Start tab context offset must be less than caret position";

        // from beginning to caret position
        final int lastCarotOffset = fStartOffset - tabCompletionOffset;
        // get partial string
        try {
            fTabCompletionImplementation.getComponent().getDocument()
                    .getText(tabCompletionOffset, lastCarotOffset, s);
        } catch (BadLocationException e) {
            Log.logException(e);
            // A bad location ends only this request: the waiting state is cleared so later
            // presses still work.
            cleanUpState();
            return;
        }

        // if whitespace nothing can be done since filenames
        // cannot start with whitespace
        if (isWhitespace(s)) {
            // Restore code to previous state
            cleanUpState();
            return;
        }
        // Segment indexes are relative to its backing array, so the caret index is offset from
        // getBeginIndex.
        int caretOffsetExpression = s.getBeginIndex() + lastCarotOffset;
        int wordBegin = getWordStart(s, caretOffsetExpression);
        if (wordBegin == -1) {
            Log.printLn("Unable to find value for offset to whole word in tab completion");
            cleanUpState();
            return;
        }

        // now get beginning of word we are completing
        int caretOffsetWord = caretOffsetExpression - wordBegin;
        // Example: context "cd foo/ba" with the caret at offset 109 and the word starting 2 before
        // it gives word offset 107.
        fView.setWordOffset(fStartOffset - caretOffsetWord);

        fWholeLine = s.toString();
        // get the tab completion strings
        fView.setWaitingForCompletions(true);

        if (!fTextInserted && !TabCompletionExecutionListener.getInstance().isInInputMode()) {
            if (!fTesting) {
                fStarter.getStringCompletions(fWholeLine);
            }
        } else {
            fView.cleanup();
        }
    }

    public void cleanup() {
        if (fView != null) {
            fView.removeTabFinishListenerAndCleanup();
        }
        // After this the action cannot start another completion; further tab presses would fail on
        // the cleared fields.
        fTabFinish = null;
        fTabCompletionImplementation = null;
        fView = null;
        fStarter = null;
    }

    /*
     * Static helper methods
     */
    static boolean isWhitespace(CharacterIterator s) {
        boolean ret = true;
        char c = s.first();
        while (c != CharacterIterator.DONE) {
            if (!Character.isWhitespace(c)) {
                ret = false;
                break;
            }
            c = s.next();
        }
        return ret;
    }

    /**
     * Returns the index just after the last quote, parenthesis, space, file separator, bang or
     * tilde before the caret, or the segment start if none precedes it.
     */
    static int getWordStart(Segment s, int caretPosition) {
        s.setIndex(caretPosition);
        int wordStart = -1;
        // get beginning of word
        char c;
        while ((c = s.previous()) != CharacterIterator.DONE) {
            if (c == '\'' || c == '(' || c == ' '
                    || c == File.separatorChar || c == '!' || c == '~') {
                wordStart = s.getIndex() + 1;
                break;
            }
        }
        // No separator was found, so the whole text up to the caret is treated as the word.
        if (c == CharacterIterator.DONE) {
            wordStart = s.getBeginIndex();
        }
        return wordStart;
    }

    // Receives the completions found by matlab and shows them, together with any
    // additional completions from the component, in the view on the edt.
    private class GetStringsObserver implements CompletionObserver {
        public void completed(int arg0, final Object arg1) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    List<TabCompletionResult> additionalCompletions = fTabCompletionImplementation
                            .getAdditionalTabCompletions(fStartOffset, fWholeLine);
                    fView.showPopup((List) arg1, additionalCompletions, fStartOffset);
                }
            });
        }
    }

    // Listens to the TabCompletionView for the end of a selection.
    private class TabFinishedActionListener extends MJAbstractAction {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // When the selection is over in the GUI, tabCompletionView notifies this listener via
            // the action command, the action command is the index in the array of strings that
            // we need to get from matlab in the call below.
            int result = new Integer(ae.getActionCommand());
            if (result == -2) {
                cleanUpState();
            } else if (result == -3) {
                // restart the completion
                cleanUpState();
                getStringMatches();
            } else {
                if (!fTesting) {
                    insertCompletion(result);
                }
            }
        }

        private void insertCompletion(int index) {
            fView.readySelectionForInsertion(new TabCompletionStringReadyObserver(), index);
        }
    }

    private class TabCompletionStringReadyObserver implements CompletionObserver {
        public void completed(int arg0, Object arg1) {
            // The engine forms the whole word and where it starts in the line; the rest after the typed word goes in.
            com.mathworks.jmi.tabcompletion.CompletionResult r = (com.mathworks.jmi.tabcompletion.CompletionResult) arg1;
            String insert = r == null ? null : r.getCompletion().substring(fWholeLine.length() - r.getStartOffset());
            // move back out to the edt to do document insertion
            insertStringOnEventThread(insert);
            // Runs before the queued insertion has happened when this observer is called off the
            // event dispatch thread.
            cleanUpState();
        }
    }

    private void cleanUpState() {
        fView.setWaitingForCompletions(false);
    }

    private void insertStringOnEventThread(final String completedString) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // replace the tabCompletion context with the completed string
                final int newCaretPostion = fTabCompletionImplementation.getComponent().getCaret()
                        .getDot();
                try {
                    // if there is a [fStartOffset, newCaretPostion] area to remove, then remove
                    // it
                    if (fStartOffset < newCaretPostion) {
                        fTabCompletionImplementation.getComponent().getDocument()
                                .remove(fStartOffset, (newCaretPostion - fStartOffset));
                    }
                    fTabCompletionImplementation.getComponent().getDocument()
                            .insertString(fStartOffset, completedString, null);
                } catch (Exception e) {
                    Log.logException(e);
                    // The waiting flag is still cleared by the caller through cleanUpState.
                    fView.cleanup();
                }
            }
        });
    }

    /******************* TO AID IN TESTING ********************* */

    private void setTestingFlag(boolean val) {
        fTesting = val;
    }
}
