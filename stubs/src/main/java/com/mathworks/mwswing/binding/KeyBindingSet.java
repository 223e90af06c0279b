// Stand-in for the platform's KeyBindingSet (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

public class KeyBindingSet {

    private final String fName;
    /** context name -> action id -> key stroke lists */
    private final java.util.Map<String, java.util.Map<String, java.util.List<KeyStrokeList>>> fBindings = new java.util.HashMap<String, java.util.Map<String, java.util.List<KeyStrokeList>>>();
    private final java.util.Map<String, java.util.List<KeyStrokeList>> fGlobal = new java.util.HashMap<String, java.util.List<KeyStrokeList>>();

    public KeyBindingSet(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }

    /** Binds the key stroke list to the action in the context (null context: in every context). */
    public void bind(String context, String actionId, KeyStrokeList keys) {
        java.util.Map<String, java.util.List<KeyStrokeList>> m = context == null ? fGlobal : fBindings.computeIfAbsent(context, k -> new java.util.HashMap<String, java.util.List<KeyStrokeList>>());
        m.computeIfAbsent(actionId, k -> new java.util.ArrayList<KeyStrokeList>()).add(keys);
    }

    public java.util.List<KeyStrokeList> getKeyBindings(Context context, ActionData action) {
        java.util.List<KeyStrokeList> out = new java.util.ArrayList<KeyStrokeList>();
        if (action == null) return out;
        java.util.Map<String, java.util.List<KeyStrokeList>> m = context == null ? null : fBindings.get(context.getId());
        if (m != null && m.get(action.getId()) != null) out.addAll(m.get(action.getId()));
        if (fGlobal.get(action.getId()) != null) out.addAll(fGlobal.get(action.getId()));
        return out;
    }

    public java.util.List<KeyStrokeList> getActionGlobalKeyBindings(ActionData action) {
        java.util.List<KeyStrokeList> out = new java.util.ArrayList<KeyStrokeList>();
        if (action != null && fGlobal.get(action.getId()) != null) out.addAll(fGlobal.get(action.getId()));
        return out;
    }

    /** The key stroke lists bound to the action in the context itself (not the global ones). */
    public java.util.List<KeyStrokeList> getContextKeyBindings(Context context, ActionData action) {
        java.util.List<KeyStrokeList> out = new java.util.ArrayList<KeyStrokeList>();
        java.util.Map<String, java.util.List<KeyStrokeList>> m = context == null || action == null ? null : fBindings.get(context.getId());
        if (m != null && m.get(action.getId()) != null) out.addAll(m.get(action.getId()));
        return out;
    }

    /** (context name + "\n" + action id) of the context bindings that do not follow the global ones. */
    private final java.util.Set<String> fNotFollowingGlobal = new java.util.HashSet<String>();

    /** The id of a set: its name (a custom set: its file). */
    public String getID() {
        return fName;
    }

    /** True for a user's modified copy of a default set. */
    public boolean isModifiedDefault() {
        return false;
    }

    private static String actionKey(ActionDataID action) {
        return action == null ? null : action.idKey();
    }

    /** The live list of the bindings of the action in the context (null context: the global ones). */
    protected java.util.List<KeyStrokeList> bindingList(Context context, ActionDataID action) {
        java.util.Map<String, java.util.List<KeyStrokeList>> m = context == null ? fGlobal
                : fBindings.computeIfAbsent(context.getId(), k -> new java.util.HashMap<String, java.util.List<KeyStrokeList>>());
        return m.computeIfAbsent(actionKey(action), k -> new java.util.ArrayList<KeyStrokeList>());
    }

    /** The bindings of the action in the context itself (not the global ones). */
    public java.util.List<KeyStrokeList> getNonGlobalKeyBindings(Context context, ActionDataID action) {
        java.util.Map<String, java.util.List<KeyStrokeList>> m = context == null || action == null ? null : fBindings.get(context.getId());
        java.util.List<KeyStrokeList> l = m == null ? null : m.get(actionKey(action));
        return l == null ? new java.util.ArrayList<KeyStrokeList>() : new java.util.ArrayList<KeyStrokeList>(l);
    }

    /** True when the context takes the action's global bindings: unless set otherwise, when it binds none of its own. */
    public boolean followsGlobalContext(Context context, ActionDataID action) {
        if (fNotFollowingGlobal.contains(context.getId() + "\n" + actionKey(action))) return false;
        return getNonGlobalKeyBindings(context, action).isEmpty() || fFollowingGlobal.contains(context.getId() + "\n" + actionKey(action));
    }

    private final java.util.Set<String> fFollowingGlobal = new java.util.HashSet<String>();

    protected void setFollowsGlobal(Context context, ActionDataID action, boolean follows) {
        String key = context.getId() + "\n" + actionKey(action);
        (follows ? fNotFollowingGlobal : fFollowingGlobal).remove(key);
        (follows ? fFollowingGlobal : fNotFollowingGlobal).add(key);
    }

    /** The context whose bindings this context takes for the action: none, the contexts here stand alone. */
    public Context getFollowsContext(Context context, ActionDataID action) {
        return null;
    }

    /** True when the context takes the action's bindings from another component's context. */
    public boolean getFollowsComponentContext(Context context, ActionDataID action) {
        return getFollowsContext(context, action) != null;
    }

    /** Copies all bindings and follow settings of the other set into this one. */
    protected void copyBindingsFrom(KeyBindingSet other) {
        for (java.util.Map.Entry<String, java.util.Map<String, java.util.List<KeyStrokeList>>> e : other.fBindings.entrySet())
            for (java.util.Map.Entry<String, java.util.List<KeyStrokeList>> a : e.getValue().entrySet())
                fBindings.computeIfAbsent(e.getKey(), k -> new java.util.HashMap<String, java.util.List<KeyStrokeList>>())
                        .put(a.getKey(), new java.util.ArrayList<KeyStrokeList>(a.getValue()));
        for (java.util.Map.Entry<String, java.util.List<KeyStrokeList>> a : other.fGlobal.entrySet())
            fGlobal.put(a.getKey(), new java.util.ArrayList<KeyStrokeList>(a.getValue()));
        fNotFollowingGlobal.addAll(other.fNotFollowingGlobal);
        fFollowingGlobal.addAll(other.fFollowingGlobal);
    }

    /** Every binding as lines "context TAB action TAB keys" (empty context: global), then the follow settings. */
    public java.util.List<String> describeBindings() {
        java.util.List<String> out = new java.util.ArrayList<String>();
        for (java.util.Map.Entry<String, java.util.List<KeyStrokeList>> a : new java.util.TreeMap<String, java.util.List<KeyStrokeList>>(fGlobal).entrySet())
            for (KeyStrokeList k : a.getValue()) out.add("\t" + a.getKey() + "\t" + k.toParseableString());
        for (java.util.Map.Entry<String, java.util.Map<String, java.util.List<KeyStrokeList>>> e : new java.util.TreeMap<String, java.util.Map<String, java.util.List<KeyStrokeList>>>(fBindings).entrySet())
            for (java.util.Map.Entry<String, java.util.List<KeyStrokeList>> a : new java.util.TreeMap<String, java.util.List<KeyStrokeList>>(e.getValue()).entrySet())
                for (KeyStrokeList k : a.getValue()) out.add(e.getKey() + "\t" + a.getKey() + "\t" + k.toParseableString());
        for (String s : new java.util.TreeSet<String>(fNotFollowingGlobal)) out.add("!nofollow\t" + s.replace('\n', '\t'));
        for (String s : new java.util.TreeSet<String>(fFollowingGlobal)) out.add("!follow\t" + s.replace('\n', '\t'));
        return out;
    }

    /** True when both sets have the same name and the same bindings. */
    public boolean isInfoEqual(KeyBindingSet other) {
        return other != null && java.util.Objects.equals(getName(), other.getName()) && describeBindings().equals(other.describeBindings());
    }

    /** Drops every binding and follow setting. */
    protected void clearBindings() {
        fBindings.clear();
        fGlobal.clear();
        fNotFollowingGlobal.clear();
        fFollowingGlobal.clear();
    }

    /** Applies a line of {@link #describeBindings} (action ids and contexts through the manager). */
    protected void applyBindingLine(String line, KeyBindingManager manager) {
        String[] f = line.split("\t", -1);
        if (f.length != 3) throw new IllegalArgumentException("Not a key binding line: " + line);
        if (f[0].equals("!nofollow") || f[0].equals("!follow"))
            setFollowsGlobal(manager.getContext(f[1]), manager.getActionData(f[2]), f[0].equals("!follow"));
        else
            bindingList(f[0].isEmpty() ? null : manager.getContext(f[0]), manager.getActionData(f[1])).add(KeyStrokeList.parse(f[2]));
    }
}
