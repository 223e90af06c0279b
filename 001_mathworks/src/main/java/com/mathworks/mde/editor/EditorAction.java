/*
 * Defines the editor's fixed set of commands, each with a unique increasing numeric id and an
 * action-id string, and produces Swing actions for them. getAction creates an ObservableAction and
 * registers it with the key-binding manager under the "MATLABEditor" context. For static entries
 * the action is cached, so later calls return that same instance. When fired, an ObservableAction
 * passes a copy of the event, with the command's numeric id as its event id, to its single
 * Observer, so one listener can tell commands apart by id.
 */
package com.mathworks.mde.editor;

import static com.mathworks.mde.editor.EditorUtils.lookup;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Observer;

public final class EditorAction {

    /**
     * True for entries whose Swing action is created once and then shared.
     */
    private final boolean fStatic;
    /**
     * Filled by the first getAction call on a static entry. It stays null for non-static ones.
     */
    private ObservableAction fStaticAction;
    private final int fNumericId;
    private final String fActionId;
    private final String fName;
    /**
     * Declared before the constants so its zero initializer runs first. The 27 constants below
     * then get ids 1 through 27 in declaration order.
     */
    private static int sNumericId = 0;

    /**
     * Holds one observer at a time, and setObserver replaces any previous one.
     */
    public static class ObservableAction extends MJAbstractAction {

        private Observer fObserver;
        private final Integer fId;

        private ObservableAction(int numericId) {
            fId = numericId;
        }

        public void setObserver(Observer observer) {
            fObserver = observer;
        }
        
        public Observer getObserver() {
            return fObserver;
        }

        /**
         * Without an observer the event is dropped. Otherwise the new event keeps the source,
         * command and modifiers but carries this action's numeric id, and it is passed with a null
         * Observable.
         */
        public void actionPerformed(ActionEvent ae) {
            if (fObserver != null) {
                fObserver.update(
                    null, new ActionEvent(ae.getSource(), fId, ae.getActionCommand(), ae.getModifiers()));
            }
        }
    }

    /**
     * Entries marked true share one cached action. The others get a fresh, freshly registered
     * action on every getAction call. FIND is the only one given an explicit name.
     */
    public final static EditorAction NEW = new EditorAction(ActionID.NEW, true);
    public final static EditorAction OPEN = new EditorAction(ActionID.OPEN, true);
    public final static EditorAction OPEN_AS_TEXT = new EditorAction(ActionID.OPEN_AS_TEXT, true);
    public final static EditorAction SAVE = new EditorAction(ActionID.SAVE);
    public final static EditorAction SAVE_AS = new EditorAction(ActionID.SAVE_AS);
    public final static EditorAction SAVE_BACKUP = new EditorAction(ActionID.SAVE_BACKUP);
    public final static EditorAction SAVE_ALL = new EditorAction(ActionID.SAVE_ALL, true);
    public final static EditorAction FIND = new EditorAction(ActionID.FIND, lookup("find.action.name"), true);
    public final static EditorAction FIND_AGAIN = new EditorAction(ActionID.FIND_NEXT, true);
    public final static EditorAction FIND_AGAIN_BACK = new EditorAction(ActionID.FIND_PREVIOUS, true);
    public final static EditorAction FIND_SELECTION = new EditorAction(ActionID.FIND_SELECTION);
    public final static EditorAction FIND_SELECTION_BACK = new EditorAction(ActionID.FIND_PREVIOUS_SELECTION);
    public final static EditorAction FIND_FILES = new EditorAction(ActionID.FIND_FILES, true);
    public final static EditorAction GOTO = new EditorAction(ActionID.GOTO);
    public final static EditorAction EVALUATE_SELECTION = new EditorAction(ActionID.EVALUATE_SELECTION);
    public final static EditorAction OPEN_SELECTION = new EditorAction(ActionID.OPEN_SELECTION);
    public final static EditorAction HELP_ON_SELECTION = new EditorAction(ActionID.HELP_ON_SELECTION);
    public final static EditorAction PRINT_SELECTION = new EditorAction(ActionID.PRINT_SELECTION);
    public final static EditorAction FUNCTION_MENU = new EditorAction(ActionID.SHOW_FUNCTIONS);
    public final static EditorAction TOGGLE_BOOKMARK = new EditorAction(ActionID.TOGGLE_BOOKMARK);
    public final static EditorAction NEXT_BOOKMARK = new EditorAction(ActionID.NEXT_BOOKMARK);
    public final static EditorAction PREVIOUS_BOOKMARK = new EditorAction(ActionID.PREVIOUS_BOOKMARK);
    public final static EditorAction PRINT = new EditorAction(ActionID.PRINT);
    public final static EditorAction PAGE_SETUP = new EditorAction(ActionID.PAGE_SETUP);
    public final static EditorAction FUNCTION_BROWSER = new EditorAction(ActionID.FUNCTION_BROWSER);
    public final static EditorAction FUNCTION_HINTS = new EditorAction(ActionID.FUNCTION_HINTS);
    public final static EditorAction COPY_FULL_PATH = new EditorAction(ActionID.COPY_FULL_PATH);

    public int getId() {
        return fNumericId;
    }

    public String getActionId() {
        return fActionId;
    }

    boolean isStatic() {
        return fStatic;
    }

    /**
     * Gets the key bindings for this action. Reflects the current key bind set.
     *
     * @return the list of KeyStrokeLists
     */
    public List<KeyStrokeList> getKeyBindings() {
        KeyBindingManager manager = MatlabKeyBindings.getManager();
        // Uses the same "MATLABEditor" context that getAction registers under.
        return manager.getCurrentKeyBindingSet().getKeyBindings(manager.getContext("MATLABEditor"), manager.getActionData(getActionId()));
    }

    /**
     * Gets this action (see getAction, which also registers its key bindings)
     * in a disabled state, to serve as a place holder.
     *
     * @return a disabled action that functions as a place holder of this type of
     * action.
     */
    public MJAbstractAction createDummyAction() {
        // For a static entry, this disables the cached instance that every getAction caller also
        // receives.
        MJAbstractAction action = getAction();
        action.setEnabled(false);
        return action;
    }

    public ObservableAction getAction() {
        ObservableAction action;
        // A static entry with a cached action returns it without registering again. Every other
        // path creates and registers a new action.
        if (fStatic && fStaticAction != null) {
            action = fStaticAction;
        } else {
            action = new ObservableAction(fNumericId);
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                "MATLABEditor", getActionId(), action);
            if (fName != null) {
                action.setName(fName);
            }
            if (fStatic) {
                fStaticAction = action;
            }
        }
        return action;
    }

    /**
     * Public route for ids outside ActionID. Such actions are never static and carry no name.
     */
    public EditorAction(String actionId) {
        this(actionId, null, false);
    }

    private EditorAction(String actionId, String name, boolean isStatic) {
        assert actionId != null;

        // Pre-increment, so the first action gets 1, never 0.
        fNumericId = ++sNumericId;
        fActionId = actionId;
        fName = name;
        fStatic = isStatic;
    }

    private EditorAction(ActionID actionId, boolean isStatic) {
        this(actionId.getId(), null, isStatic);
    }

    private EditorAction(ActionID actionId, String name, boolean isStatic) {
        this(actionId.getId(), name, isStatic);
    }

    private EditorAction(ActionID actionId) {
        this(actionId.getId(), null, false);
    }
}
