package com.mathworks.mde.editor;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.actions.SelectionDelegate;
import com.mathworks.mwswing.TextComponentUtils;
import com.mathworks.util.ImplementorsCacheFactory;
import com.mathworks.util.Log;
import com.mathworks.widgets.SyntaxTextPaneUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.JumpList;

/**
 * This class opens a document or function based on the current selection, or the identifier (variable, function name)
 * under the caret location, if there is no active selection.
 * Users of this class should use the getOpenSelectionString(Editor) method prior to triggering an instance of the
 * SelectionAction so that the selected string can be displayed in the UI (e.g. Stats bar, RT tooltips, etc).
 */
public class SelectionAction {
    /**
     * Runs on a worker thread; only the last started runner is kept for waitForActionToFinish.
     */
    private final SelectionDelegate.ActionType fType;
    private final DelegateProvider fDelegateProvider;
    private Thread fCurrentDelegateRunner;

    public interface DelegateProvider {
        Collection<SelectionDelegate> getDelegates();
    }

    /**
     * Constructor that uses the registered SelectionDelegate implementors.
     *
     */
    public SelectionAction(final SelectionDelegate.ActionType type) {
        this(type, new OsgiDelegateProvider());
    }

    /**
     * Constructor taking an explicit delegate provider.
     */
    public SelectionAction(final SelectionDelegate.ActionType type, final DelegateProvider provider) {
        Validate.notNull(type, "'type' cannot be null");
        // This checks 'type' again, so a null provider is not rejected here and fails later in
        // getSelectionDelegates.
        Validate.notNull(type, "'provider' cannot be null");

        fType = type;
        fDelegateProvider = provider;
    }

    public void doAction(final Editor editor) {
        assert SwingUtilities.isEventDispatchThread() : "This method must be called from the EDT.";

        addEntryToJumpListIfPossible(editor);

        // The text is read on the EDT before the worker starts, because the worker must not touch
        // the editor's selection.
        final String stringToUse = getTrimmedSelectionOrIdentifierFromCaretLocation(editor);

        // Run the delegate on a separate thread so the EDT is not blocked.
        fCurrentDelegateRunner = new Thread(new Runnable() {
            public void run() {
                // Throws IllegalStateException on the worker thread when no delegate accepts the
                // text.
                getDelegate(editor, stringToUse).handle(fType, editor, stringToUse);
            }
        }, "SelectionAction");

        fCurrentDelegateRunner.start();
    }

    /**
     * Waits for the current doAction implementation to run before returning.
     */
    public void waitForActionToFinish() {
        if (fCurrentDelegateRunner == null) {
            throw new IllegalStateException("doAction has not yet been called.");
        }
        try {
            // Blocks until the latest runner ends; an interrupt is only logged and the method
            // returns early.
            fCurrentDelegateRunner.join();
        } catch (InterruptedException ex) {
            Log.logException(ex);
        }
    }

    private SelectionDelegate getDelegate(final Editor editor, final String textToUse) {
        SelectionDelegate foundDelegate = null;
        List<SelectionDelegate> selectionDelegates = getSelectionDelegates();

        // Delegates are tried in priority order and the first willing one wins.
        for (SelectionDelegate delegate : selectionDelegates) {
            if (delegate.wouldLikeToHandle(fType, editor, textToUse)) {
                foundDelegate = delegate;
                break;
            }
        }

        if (foundDelegate == null) {
            throw new IllegalStateException("A SelectionDelegate was not found.");
        }

        return foundDelegate;
    }

    /**
     * Returns a string representation of what will be selected upon calling doAction, otherwise null if no well-defined
     * value exists. Use this method to be used in conjunction with doAction().
     */
    public static String getOpenSelectionString(final Editor editor) {
        String content = getTrimmedSelectionOrIdentifierFromCaretLocation(editor);
        // Null when there is no identifier or the text spans lines.
        return (content == null || isOpenSelectionStringInvalid(content)) ? null : content;
    }

    public static boolean isOpenSelectionStringInvalid(final String openSelectionString) {
        return openSelectionString.contains("\n");  // Variable/function names don't contain newlines.
    }

    private static String getTrimmedSelectionOrIdentifierFromCaretLocation(final Editor editor) {
        Validate.notNull(editor, "Editor cannot be null.");

        String result = editor.getSelection();
        // An empty selection falls back to the identifier at the caret, which may be null.
        if (result.length() == 0) {
            result = TextComponentUtils.getFunctionAt(editor.getDocument(), editor.getCaretPosition(), true);
        }

        return result == null ? null : result.trim();
    }

    private static void addEntryToJumpListIfPossible(final Editor editor) {
        JTextComponent lastActiveTextComponent = SyntaxTextPaneUtilities.getLastActiveComponent();

        // The last active text component may not be available.
        if (lastActiveTextComponent != null) {
            JumpList.checkAddEntry(lastActiveTextComponent, editor.getCaretPosition());
        }
    }

    public List<SelectionDelegate> getSelectionDelegates() {
        Collection<SelectionDelegate> delegates =  fDelegateProvider.getDelegates();
        List<SelectionDelegate> result = new ArrayList<SelectionDelegate>(delegates);
        // Copied into a new list first so sorting does not reorder the provider's collection.
        EditorUtils.sortPrioritizables(result);
        return result;
    }

    private static class OsgiDelegateProvider implements DelegateProvider {
        public List<SelectionDelegate> getDelegates() {
            // Raw cast: the implementors are assumed to be a List of SelectionDelegate.
            return (List) ImplementorsCacheFactory.getInstance().getImplementors(SelectionDelegate.class);
        }
    }
}
