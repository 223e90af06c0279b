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
        java.util.Map<String, java.util.List<KeyStrokeList>> m = context == null ? null : fBindings.get(context.getName());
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
        java.util.Map<String, java.util.List<KeyStrokeList>> m = context == null || action == null ? null : fBindings.get(context.getName());
        if (m != null && m.get(action.getId()) != null) out.addAll(m.get(action.getId()));
        return out;
    }
}
