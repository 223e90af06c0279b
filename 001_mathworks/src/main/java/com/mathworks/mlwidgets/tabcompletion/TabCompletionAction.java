/*
 * Handles the tab key in a text component: when completion is enabled and no busy command, input
 * prompt, composition or earlier request is pending, it reads the text from the context start
 * offset to the document end, finds where the word before the caret begins, and asks a
 * TabCompletion for matches. A background thread waits on the returned Future, filters the
 * strings, stores the status in MatlabTabContext and hands the list to the event dispatch thread.
 * There the popup of a lazily created TabCompletionView is shown, unless a non-tab key was
 * released in the meantime. The view's waiting flag blocks further tab presses until cleanUpState
 * clears it, and the view reports the user's choice back through TabFinishedActionListener as an
 * index or a negative code.
 */
package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.tabcompletion.CompletionResult;
import com.mathworks.jmi.tabcompletion.TabCompletion;
import com.mathworks.jmi.tabcompletion.TabCompletionImpl;
import com.mathworks.jmi.tabcompletion.TabCompletionResults;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.Log;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

import org.apache.commons.lang.Validate;

/**
 * Class that an event fires on when the user hits TAB
 */
public class TabCompletionAction extends MJAbstractAction {
    /**
     * Produces the Future of matches for each request and is created once per action.
     */
    private final TabCompletion /*@NotNull*/ fCompletion;
    /*@NotNull*/ private TabCompletionInterface fTabCompletionImplementation;
    /**
     * Created on the first enabled tab press and then reused, and set to null by cleanup. Its
     * waiting flag is the state that makes actionPerformed ignore presses while a request is open.
     */
    private TabCompletionView fView;
    private TabFinishedActionListener fTabFinish = new TabFinishedActionListener();
    public static final String TAB_ACTION = "insert-tab";
    /**
     * When true, getStringMatches sends no request and chosen entries are not inserted, so no
     * popup appears and the text is not changed.
     */
    private /*@NotNull*/ boolean fTesting = false;
    private final /*@NotNull*/ TextInsertedAfterTabListener fTextInsertListener;

    /**
     * Construct a TabCompletionAction
     * @param tabCompletionInterface the tableCompletionInterface
     */
    public TabCompletionAction(/*@NotNull*/ TabCompletionInterface tabCompletionInterface) {
        super(TAB_ACTION);
        Validate.notNull(tabCompletionInterface, "tabCompletionInterface cannot be null.");
        fTabCompletionImplementation = tabCompletionInterface;
        TabCompletionExecutionListener.getInstance(); // for effect
        fTextInsertListener = new TextInsertedAfterTabListener();
        fCompletion = new TabCompletionImpl();
    }


    /**
     * Each early return leaves the view untouched, so a press during a busy command, an input
     * prompt, an input-method composition or a pending request is ignored. When completion is
     * disabled, the press goes to the component's ordinary tab insertion instead.
     */
    public void actionPerformed(/*@NotNull*/ ActionEvent event) {
        if (TabCompletionExecutionListener.getInstance().isInInputMode() ||
            TabCompletionExecutionListener.getInstance().isCommandBusy() ||
            (fView != null && fView.isWaitingForCompletions()) ||
            fTabCompletionImplementation.isComposing()) {
            return;
        }

        if (!fTabCompletionImplementation.isTabCompletionEnabled()) {
            Action action = (Action) fTabCompletionImplementation.getDefaultInsertTabAction();
            action.actionPerformed(event);
            return;
        }

        // The finish listener is registered only when the view is first made, so later presses do
        // not add it again.
        if (fView == null) {
            fView = new TabCompletionView(fTabCompletionImplementation);
            fView.addTabFinishListener(fTabFinish);
        }
        fView.setTabKeyAction();
        fView.setDocumentListener();
        // Set before the request so that a second press arriving while results are computed hits
        // the guard above.
        fView.setWaitingForCompletions(true);

        fTabCompletionImplementation.tabCompletionStarted();
        getStringMatches();
    }

    private void getStringMatches() {
        // The caret position, recorded as the view's start offset, marks where the typed word ends
        // inside the text that is sent.
        int currentOffset = fTabCompletionImplementation.getComponent().getCaret().getDot();
        fView.setStartOffset(currentOffset);
        int contextStartOffset = fTabCompletionImplementation.getTabCompletionStartOffset();
        int componentLength = fTabCompletionImplementation.getComponent().getDocument().getLength();

        assert (contextStartOffset <= currentOffset):"Start tab context offset must be less than caret position";

        // offset is the caret's position relative to the context start: for a context start of 4
        // and a caret at 9 it is 5.
        int length = componentLength - contextStartOffset;
        int offset = currentOffset - contextStartOffset;
        Segment segment = new Segment();
        try {
            fTabCompletionImplementation.getComponent().getDocument().getText(contextStartOffset, length, segment);
        } catch (BadLocationException e) {
            Log.logException(e);
            // A bad location ends only this request: the waiting state is cleared so later
            // presses still work.
            cleanUpState();
            return;
        }
        if (isWhitespace(segment)) {
            cleanUpState();
            return;
        }
        // Turns the relative offset into an index into the segment's backing array, which is what
        // getWordStart walks.
        int realOffset = segment.getBeginIndex() + offset;
        int wordStart = getWordStart(segment, realOffset);
        if (wordStart == -1) {
            Log.printLn("Unable to find value for offset to whole word in tab completion");
            cleanUpState();
            return;
        }
        //if start of token is before the JEP context, don't bother with a special tip
        boolean startOfTokenInContext = segment.getEndIndex() <= componentLength;
        if (startOfTokenInContext) {
            // JE Needs offset relative to the start of the token, not the start offset
            int tableOffset = currentOffset - (realOffset - wordStart);
            fView.setWordOffset(tableOffset);
        }

        final String matchString = segment.toString();
        fView.setWaitingForCompletions(true);
        
        // Repeats the input-mode test from actionPerformed because a repeat search from the finish
        // listener reaches this point directly; in input mode the view is cleaned up instead of
        // sending a request.
        if (!TabCompletionExecutionListener.getInstance().isInInputMode()) {
        	if (!fTesting) {
                fTextInsertListener.reset();
                // Attached before the request so that key releases made while waiting are seen;
                // both the result path and the failure path remove it on the event dispatch
                // thread.
                fTabCompletionImplementation.getComponent().addKeyListener(fTextInsertListener);
                fCompletion.setMaxResultsBeforeWarning(TabCompletionPrefs.getTooManyTabResultsWarning());
                final Future<TabCompletionResults> future = fCompletion.getCompletions(matchString, offset);
                // future.get blocks, so the wait runs on its own thread rather than on the event
                // dispatch thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            TabCompletionResults results = future.get();
                            List<TabCompletionResult> stringMatches = convertResults(results.getStrings());
                            TabCompletionResults.Status status = results.getStatus();
                            // convertResults may drop every string, so a SOME_MATCHES status with
                            // nothing left becomes NO_MATCHES, which TabCompletionModel checks to
                            // show its no-completions message.
                            if (status.equals(TabCompletionResults.Status.SOME_MATCHES) && stringMatches.isEmpty()) {
                                MatlabTabContext.setTabCompletionResult(null);
                                status = TabCompletionResults.Status.NO_MATCHES;
                            }
                            MatlabTabContext.setStatus(status);
                            completed(stringMatches);
                        } catch (Exception ex) {
                            // Any failure of the Future, including interruption, is logged, and
                            // the waiting flag is cleared so the next tab press works.
                            Log.logException(ex);
                            MJUtilities.runOnEventDispatchThread(new Runnable() {
                                public void run() {
                                    fTabCompletionImplementation.getComponent().removeKeyListener(fTextInsertListener);
                                    cleanUpState();
                                }
                            });
                        }
                    }
                }).start();
        	}
        } else {
        	fView.cleanup();
        }
    }

    /**
     * Drops the view's finish listener and the references held by this action. actionPerformed
     * dereferences the interface, so the action is not meant to run after this.
     */
    public void cleanup() {
        if (fView != null) {
            fView.removeTabFinishListenerAndCleanup();
        }
        fTabFinish = null;
        fTabCompletionImplementation = null;
        fView = null;
    }

    /**
     * @param ci CharacterIterator to test
     * @return true if every non-null character in the iterator is whitespace
     */
    static boolean isWhitespace(/*@NotNull*/ CharacterIterator ci) {
        // An empty iterator returns DONE at once, so an empty segment counts as whitespace and
        // ends the request.
        char k = ci.first();
        while (k != CharacterIterator.DONE) {
            if (!Character.isWhitespace(k)) {
                return false;
            }
            k = ci.next();
        }
        return true;
    }

    /**
     * @param segment Segment to reset offset for
     * @param initialOffset an initial offset, must be less than the length of the Segment
     * @return The offset to the first character of the whole name
     */
    static int getWordStart(/*@NotNull*/ Segment segment, int initialOffset) {
        // Each previous call reads the character before the current index. An index outside the
        // segment's begin and end makes setIndex throw IllegalArgumentException.
        segment.setIndex(initialOffset);
        int offset = -1;
        // loop over the characters in reverse. When a special character is
        // encountered, the beginning of the current token is considered found.
        char specialCharacters[] = new char[]{ '\'', '(', ' ', File.separatorChar, '!', '~'};
        char k;
        while ((k = segment.previous()) != CharacterIterator.DONE) {
            // use the current index on the segment to keep track of the offset
            if (k == specialCharacters[0] ||
                k == specialCharacters[1] ||
                k == specialCharacters[2] ||
                k == specialCharacters[3] ||
                k == specialCharacters[4] ||
                k == specialCharacters[5]) {
                // The word starts just after the stop character: scanning a(bcd back from index 5
                // stops at ( at index 1 and returns 2.
                offset = segment.getIndex() + 1;
                break;
            }
        }
        //if move back stopped because it hit the beginning of the segment
        if (k == CharacterIterator.DONE) {
            // When there is no stop character before the caret, the word starts at the segment's
            // beginning; this includes the case where initialOffset already equals it.
            offset = segment.getBeginIndex();

        }
        return offset;
    }

    /**
     * convert from strings to tab completion results
     * @param strings List of strings to make results
     * @return List of TabCompletionResult
     */
    private static List<TabCompletionResult> convertResults(/*@NotNull*/ List<String> strings) {
        List<TabCompletionResult> tabCompletionResults = new ArrayList<TabCompletionResult>();
        for (int i = 0; i < strings.size(); i++) {
            // Strings with this prefix are dropped. Each kept result stores its position i in the
            // unfiltered list, so the positions can have gaps.
            if (!strings.get(i).startsWith("LiveEditorEvaluationHelperE")) {
                tabCompletionResults.add(new SystemTabCompletionResult(strings.get(i), i));
            }
        }
        return tabCompletionResults;
    }

    /**
     * Called when tab completion has finished its search in order to trigger the proper method.
     *
     * @param list A list of TabCompletionResult objects.
     */
    private void completed(/*@NotNull*/ final List<TabCompletionResult> list) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // The listener is removed before its flag is read, so no later key release can
                // change the decision.
                fTabCompletionImplementation.getComponent().removeKeyListener(fTextInsertListener);
                if (fTextInsertListener.textInserted()) {
                    cleanUpState(); //user has hit another key while waiting for results
                } else {
                    fView.showPopup(list);
                }
            }
        });
    }

    private class TabFinishedActionListener extends MJAbstractAction {
        public void actionPerformed(/*@NotNull*/ ActionEvent e) {
            // The view's action command carries an integer: -2 aborts, -3 repeats, and any other
            // value is the selected index. A non-numeric command makes Integer.valueOf throw
            // NumberFormatException.
            final int index = Integer.valueOf(e.getActionCommand());
            if (index == -2) {
                // search aborted
                cleanUpState();
            } else if (index == -3) {
                // repeat the search
                cleanUpState();
                // cleanUpState clears the waiting flag; getStringMatches sets it again while it
                // re-reads the caret and the text.
                getStringMatches();
            } else if (!fTesting) {
                insertCompletion(index);
            }
        }

        private void insertCompletion(final int index) {
            // The view prepares the chosen entry and reports back through the observer, which may
            // be called off the event dispatch thread.
            fView.readySelectionForInsertion(new TabCompletionStringReadyObserver(), index);
        }
    }

    private class TabCompletionStringReadyObserver implements CompletionObserver {
        /**
         * The request id is not used. Insertion is moved to the event dispatch thread because it
         * changes the Swing view.
         */
        public void completed(int requestId, final Object result) {
            final CompletionResult data = (CompletionResult) result;
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    fView.tryInsertCompletion(data);
                }
            });
        }
    }

    private void cleanUpState() {
        // Clearing the waiting flag is what lets the next tab press through the guard in
        // actionPerformed.
        fView.setWaitingForCompletions(false);
    }

    // use this if you do not need to see the popup
    private void setTestingFlag(boolean testing) {
        fTesting = testing;
    }

    /**
     * Tracks whether the user typed something other than tab after the tab that started the
     * current request; it is reset before each request.
     */
    private class TextInsertedAfterTabListener extends KeyAdapter {
        private boolean fTabTyped;
        private boolean fValuedKeyTypedWhileWaitingForResults;
        
        @Override
        public void keyReleased(/*@NotNull*/ KeyEvent event) {
            // Several key strokes may be bound to the insert-tab action in the interface's
            // context, so the released key's code and modifiers are compared against every one of
            // them.
            KeyBindingManager bindingManager = MatlabKeyBindings.getManager();
            List<KeyStrokeList> list =
                bindingManager.getCurrentKeyBindingSet().getKeyBindings(fTabCompletionImplementation.getKeybindingContext(),
                                             bindingManager.getActionData(TAB_ACTION));
            boolean keyIsBoundToTab = false;
            for (KeyStrokeList keyStrokes : list) {
                for (KeyStroke k : (List<KeyStroke>) (List) keyStrokes.getKeyStrokes()) {
                    keyIsBoundToTab = keyIsBoundToTab ||
                                       (event.getKeyCode() == k.getKeyCode() &&
                                        event.getModifiers() == k.getModifiers());
                }
            }
            if (keyIsBoundToTab) {
                fTabTyped = true;
            } else {
                // Only releases after a tab release count, so releases that come before the tab is
                // released are not mistaken for new text.
                if (fTabTyped) {
                    fValuedKeyTypedWhileWaitingForResults = true;
                }
            }
        }

        private void reset() {
            fTabTyped = false;
            fValuedKeyTypedWhileWaitingForResults = false;
        }

        private boolean textInserted() {
            return fValuedKeyTypedWhileWaitingForResults;
        }
    }
}
