// Stand-in for the platform's key binding manager (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

public class KeyBindingManager {

    private final java.util.Map<String, Context> fContexts = new java.util.HashMap<String, Context>();
    private final java.util.Map<String, ActionData> fActionData = new java.util.HashMap<String, ActionData>();
    /** context -> action id -> actions registered for it */
    private final java.util.Map<String, java.util.Map<String, java.util.List<javax.swing.Action>>> fActions = new java.util.HashMap<String, java.util.Map<String, java.util.List<javax.swing.Action>>>();
    private KeyBindingSet fCurrentSet = DefaultKeyBindingSet.WINDOWS;

    public synchronized Context getContext(String name) {
        return fContexts.computeIfAbsent(name, Context::new);
    }

    public synchronized ActionData getActionData(String id) {
        return id == null ? null : fActionData.computeIfAbsent(id, ActionData::new);
    }

    public KeyBindingSet getCurrentKeyBindingSet() {
        return fCurrentSet;
    }

    public synchronized void setCurrentKeyBindingSet(KeyBindingSet set) {
        KeyBindingSet old = fCurrentSet;
        fCurrentSet = set;
        if (old != set) rebind(old);
    }

    /** The input maps filled here, with the (context, action id) of each action whose keys they hold. */
    private final java.util.Map<javax.swing.InputMap, java.util.Set<java.util.List<String>>> fFilledMaps = new java.util.WeakHashMap<javax.swing.InputMap, java.util.Set<java.util.List<String>>>();
    /** (context, action id) -> the listeners told when the keys of that action change. */
    private final java.util.Map<java.util.List<String>, java.util.List<KeyBindingManagerListener>> fListeners = new java.util.LinkedHashMap<java.util.List<String>, java.util.List<KeyBindingManagerListener>>();
    /** The actions whose accelerator (shown on their menu items) is the first key the manager binds them to. */
    private final java.util.Set<javax.swing.Action> fGivenAccelerators = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<javax.swing.Action, Boolean>());

    /** After the current set changed from the old one: the filled input maps, the listeners and the accelerators follow the keys of the new set. */
    private void rebind(KeyBindingSet old) {
        for (java.util.Map.Entry<javax.swing.InputMap, java.util.Set<java.util.List<String>>> e : new java.util.ArrayList<java.util.Map.Entry<javax.swing.InputMap, java.util.Set<java.util.List<String>>>>(fFilledMaps.entrySet()))
            for (java.util.List<String> b : e.getValue()) {
                java.util.List<KeyStrokeList> before = bindingsOf(old, b.get(0), b.get(1)), now = bindingsOf(fCurrentSet, b.get(0), b.get(1));
                if (before.equals(now)) continue;
                if (e.getKey() instanceof com.mathworks.mwswing.MInputMap) {
                    ((com.mathworks.mwswing.MInputMap) e.getKey()).keyBindingChanged(b.get(0), b.get(1), before, now);
                } else {
                    com.mathworks.mwswing.MInputMap.rebind(e.getKey(), b.get(1), now);
                }
            }
        for (java.util.Map.Entry<java.util.List<String>, java.util.List<KeyBindingManagerListener>> e : fListeners.entrySet()) {
            java.util.List<KeyStrokeList> before = bindingsOf(old, e.getKey().get(0), e.getKey().get(1)), now = bindingsOf(fCurrentSet, e.getKey().get(0), e.getKey().get(1));
            if (!before.equals(now))
                for (KeyBindingManagerListener l : new java.util.ArrayList<KeyBindingManagerListener>(e.getValue())) l.keyBindingChanged(e.getKey().get(1), e.getKey().get(0), before, now);
        }
        for (javax.swing.Action a : fGivenAccelerators) {
            java.util.List<javax.swing.KeyStroke> keys = firstKeys(String.valueOf(a.getValue("ContextID")), String.valueOf(a.getValue("ActionID")));
            a.putValue(javax.swing.Action.ACCELERATOR_KEY, keys.isEmpty() ? null : keys.get(0));
        }
    }

    /** The key stroke lists the set binds the action to: those of the context, else the global ones. */
    private java.util.List<KeyStrokeList> bindingsOf(KeyBindingSet set, String context, String actionId) {
        java.util.List<KeyStrokeList> lists = set.getContextKeyBindings(getContext(context), getActionData(actionId));
        return lists.isEmpty() ? set.getActionGlobalKeyBindings(getActionData(actionId)) : lists;
    }

    /** Registers the action under its id (its command key) in the context, so that the context's input maps find it; its name becomes the action's label. */
    public synchronized void addKeyBindingAndActionInfo(String context, String actionId, javax.swing.Action action) {
        if (context == null || actionId == null) return;
        getActionData(actionId).setInfo(action, context);
        if (action.getValue("ActionID") == null) action.putValue("ActionID", actionId);
        if (action.getValue("ContextID") == null) action.putValue("ContextID", context);
        if (action.getValue(javax.swing.Action.ACTION_COMMAND_KEY) == null) action.putValue(javax.swing.Action.ACTION_COMMAND_KEY, actionId);
        java.util.List<javax.swing.KeyStroke> keys = firstKeys(context, actionId);
        if (action.getValue(javax.swing.Action.ACCELERATOR_KEY) == null) {
            fGivenAccelerators.add(action);
            if (!keys.isEmpty()) action.putValue(javax.swing.Action.ACCELERATOR_KEY, keys.get(0));
        }
        fActions.computeIfAbsent(context, k -> new java.util.LinkedHashMap<String, java.util.List<javax.swing.Action>>())
                .computeIfAbsent(actionId, k -> new java.util.ArrayList<javax.swing.Action>()).add(action);
    }

    /** The single keys of the action: those the context binds it to, else the global ones. */
    private java.util.List<javax.swing.KeyStroke> firstKeys(String context, String actionId) {
        java.util.List<javax.swing.KeyStroke> out = new java.util.ArrayList<javax.swing.KeyStroke>();
        for (KeyStrokeList l : bindingsOf(fCurrentSet, context, actionId))
            if (l.size() == 1) out.add(l.get(0));
        return out;
    }

    /** Puts the keys of the action into the input map, mapped to the action id; they follow a new current set. */
    public synchronized void addKeyBindings(String context, String actionId, javax.swing.InputMap map) {
        fFilledMaps.computeIfAbsent(map, k -> new java.util.LinkedHashSet<java.util.List<String>>()).add(java.util.Arrays.asList(context, actionId));
        for (javax.swing.KeyStroke k : firstKeys(context, actionId)) map.put(k, actionId);
    }

    public void addKeyBindings(com.mathworks.mwswing.ExtendedAction action, javax.swing.InputMap map) {
        addKeyBindings(action.getContextID(), action.getActionID(), map);
    }

    public void addToActionMap(com.mathworks.mwswing.ExtendedAction action, javax.swing.ActionMap map) {
        map.put(action.getActionID(), action);
    }

    /** Fills the input map with the keys of every action registered in the context so far; a key the context binds wins over a global one. */
    public synchronized void addKeyBindingsWithTag(String context, String tag, javax.swing.InputMap map) {
        java.util.Map<String, java.util.List<javax.swing.Action>> m = fActions.get(context);
        if (m == null) return;
        for (String id : m.keySet())
            if (fCurrentSet.getContextKeyBindings(getContext(context), getActionData(id)).isEmpty()) addKeyBindings(context, id, map);
        for (String id : m.keySet())
            if (!fCurrentSet.getContextKeyBindings(getContext(context), getActionData(id)).isEmpty()) addKeyBindings(context, id, map);
    }

    /** The actions registered in the context under the id (empty if none). */
    public synchronized java.util.List<javax.swing.Action> getActions(String context, String actionId) {
        java.util.Map<String, java.util.List<javax.swing.Action>> m = fActions.get(context);
        java.util.List<javax.swing.Action> l = m == null ? null : m.get(actionId);
        return l == null ? java.util.Collections.<javax.swing.Action>emptyList() : new java.util.ArrayList<javax.swing.Action>(l);
    }
    public void clearKeyBinding(java.lang.Object action) {  }
    public synchronized void removeListenerFromAllActions(Object listener) {
        for (java.util.List<KeyBindingManagerListener> l : fListeners.values()) l.remove(listener);
    }
    /** The listener is told when a new current set changes the keys of the action in the context. */
    public synchronized void addListener(String actionId, String context, KeyBindingManagerListener listener) {
        fListeners.computeIfAbsent(java.util.Arrays.asList(context, actionId), k -> new java.util.ArrayList<KeyBindingManagerListener>()).add(listener);
    }

    /** True when the action, under its context and id, was registered here. */
    public synchronized boolean containsActionAndContext(javax.swing.Action action) {
        Object context = action.getValue("ContextID");
        // the id under which addKeyBindingAndActionInfo filed the action
        Object id = action.getValue("ActionID");
        if (id == null) id = action.getValue(javax.swing.Action.ACTION_COMMAND_KEY);
        java.util.Map<String, java.util.List<javax.swing.Action>> byId = context == null ? null : fActions.get(context.toString());
        return byId != null && id != null && byId.containsKey(id.toString());
    }

    /** Removes from the input map every key stroke bound to the action id. */
    public void clearKeyBindings(String context, String actionId, com.mathworks.mwswing.ExtendedInputMap inputMap) {
        javax.swing.KeyStroke[] keys = inputMap.allKeys();
        if (keys == null) return;
        for (javax.swing.KeyStroke k : keys) {
            if (actionId != null && actionId.equals(inputMap.get(k))) {
                inputMap.remove(k);
            }
        }
    }

    /** Removes the action, by its id, from the action map. */
    public void removeFromActionMap(com.mathworks.mwswing.ExtendedAction action, javax.swing.ActionMap actionMap) {
        Object id = action.getValue(javax.swing.Action.ACTION_COMMAND_KEY);
        if (id != null) {
            actionMap.remove(id);
        }
    }

    public void addKeyBindings(String context, String actionId, com.mathworks.mwswing.ExtendedInputMap map) {
        if (map instanceof javax.swing.InputMap) addKeyBindings(context, actionId, (javax.swing.InputMap) map);
        else for (javax.swing.KeyStroke k : firstKeys(context, actionId)) map.put(k, actionId);
    }

    public void addKeyBindings(String context, String actionId, com.mathworks.mwswing.MInputMap map) {
        addKeyBindings(context, actionId, (javax.swing.InputMap) map);
    }

    public void addKeyBindings(String context, String actionId, com.mathworks.mwswing.MComponentInputMap map) {
        addKeyBindings(context, actionId, (javax.swing.InputMap) map);
    }

    /** A key binding that another action already has in a context. */
    public static class Conflict {
        private final KeyStrokeList fBinding;
        private final Context fContext;
        private final ActionData fAction;

        public Conflict(KeyStrokeList binding, Context context, ActionData action) {
            fBinding = binding;
            fContext = context;
            fAction = action;
        }

        public KeyStrokeList getBinding() { return fBinding; }
        public Context getContext() { return fContext; }
        public ActionData getAction() { return fAction; }
    }

    /** True when an action with this id has been registered in the context, or the current set binds it there. */
    public synchronized boolean isActionSupportedByContext(String context, String actionId) {
        java.util.Map<String, java.util.List<javax.swing.Action>> actions = fActions.get(context);
        return actions != null && actions.containsKey(actionId) || !fCurrentSet.getContextKeyBindings(getContext(context), getActionData(actionId)).isEmpty();
    }

    public void addKeyBindings(javax.swing.JComponent component, int condition, javax.swing.Action action) { Object name = action.getValue(javax.swing.Action.NAME); Object key = action.getValue(javax.swing.Action.ACCELERATOR_KEY); if (key instanceof javax.swing.KeyStroke && name != null) { component.getInputMap(condition).put((javax.swing.KeyStroke) key, name); component.getActionMap().put(name, action); } }

    private final java.util.Map<String, CustomKeyBindingSet> fCustomSets = new java.util.LinkedHashMap<String, CustomKeyBindingSet>();

    /** The default sets of this platform. */
    public java.util.Collection<KeyBindingSet> getDefaultKeyBindingSets() {
        return java.util.Arrays.<KeyBindingSet>asList(DefaultKeyBindingSet.WINDOWS, DefaultKeyBindingSet.EMACS);
    }

    /** The default sets, then the custom sets, in the order they were added. */
    public synchronized java.util.Collection<KeyBindingSet> getAllSetsForPlatform() {
        java.util.List<KeyBindingSet> all = new java.util.ArrayList<KeyBindingSet>(getDefaultKeyBindingSets());
        all.addAll(fCustomSets.values());
        return all;
    }

    /** The set with this id among the default and custom sets, or null. */
    public synchronized KeyBindingSet findKeyBindingSet(String id) {
        if (id == null) return null;
        for (KeyBindingSet s : getAllSetsForPlatform()) if (id.equals(s.getID())) return s;
        return null;
    }

    public synchronized void addCustomKeyBindingSet(CustomKeyBindingSet set) {
        fCustomSets.put(set.getID(), set);
    }

    public synchronized boolean containsCustomKeyBindingSet(String id) {
        return fCustomSets.containsKey(id);
    }

    /** Removes the custom set; a current set that goes falls back to its parent (else the first default). */
    public synchronized void removeCustomKeyBindingSet(String id) {
        CustomKeyBindingSet gone = fCustomSets.remove(id);
        if (gone != null && fCurrentSet == gone) setCurrentKeyBindingSet(gone.getParent() != null ? gone.getParent() : DefaultKeyBindingSet.WINDOWS);
    }

    /** Replaces the custom set of the same id (and the current set, if it was that one). */
    public synchronized void updateCustomKeyBindingSet(CustomKeyBindingSet set) {
        KeyBindingSet old = fCustomSets.put(set.getID(), set);
        if (old != null && fCurrentSet == old) setCurrentKeyBindingSet(set);
    }

    /** Makes the set with this id current; an unknown id leaves the current set. */
    public synchronized void setCurrentKeyBindingSet(String id) {
        KeyBindingSet s = findKeyBindingSet(id);
        if (s != null) setCurrentKeyBindingSet(s);
    }

    /** Registers the action's information (label, context) without binding keys to it. */
    public synchronized void addActionInfoOnly(String context, String actionId, com.mathworks.mwswing.MJAbstractAction action) {
        if (context == null || actionId == null) return;
        getActionData(actionId).setInfo(action, context);
        fActions.computeIfAbsent(context, k -> new java.util.LinkedHashMap<String, java.util.List<javax.swing.Action>>())
                .computeIfAbsent(actionId, k -> new java.util.ArrayList<javax.swing.Action>()).add(action);
    }

    /** The contexts in which the action is registered, or bound by the current set. */
    public synchronized java.util.Collection<Context> getContextsWithAction(ActionData action) {
        java.util.Set<Context> out = new java.util.TreeSet<Context>();
        for (java.util.Map.Entry<String, java.util.Map<String, java.util.List<javax.swing.Action>>> e : fActions.entrySet())
            if (e.getValue().containsKey(action.getId())) out.add(getContext(e.getKey()));
        for (String line : fCurrentSet.describeBindings()) {
            String[] f = line.split("\t");
            if (!f[0].isEmpty() && !f[0].startsWith("!") && f[1].equals(action.getId())) out.add(getContext(f[0]));
        }
        return new java.util.ArrayList<Context>(out);
    }

    /** Every action known here, by id. */
    public synchronized java.util.Collection<ActionData> getActions() {
        java.util.Map<String, ActionData> sorted = new java.util.TreeMap<String, ActionData>(fActionData);
        return new java.util.ArrayList<ActionData>(sorted.values());
    }

    /** The actions that are registered in some context (those the user can bind). */
    public synchronized java.util.Collection<ActionData> getNonHiddenActions() {
        java.util.List<ActionData> out = new java.util.ArrayList<ActionData>();
        for (ActionData a : getActions()) if (!getContextsWithAction(a).isEmpty()) out.add(a);
        return out;
    }

    /** Every action that the binding already triggers in some context of the set. */
    public synchronized java.util.List<Conflict> getAllKeyBindingConflicts(KeyBindingSet set, KeyStrokeList binding) {
        java.util.List<Conflict> out = new java.util.ArrayList<Conflict>();
        for (ActionData a : getActions())
            for (Context c : getContextsWithAction(a)) {
                boolean own = set.getNonGlobalKeyBindings(c, a).contains(binding);
                boolean global = set.followsGlobalContext(c, a) && set.getActionGlobalKeyBindings(a).contains(binding);
                if (own || global) out.add(new Conflict(binding, c, a));
            }
        return out;
    }
}
