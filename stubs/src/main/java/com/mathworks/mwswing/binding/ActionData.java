// Stand-in for the platform's key binding manager (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

public class ActionData extends ActionDataID {

    private final String fId;

    public ActionData(String id) {
        fId = id;
    }

    public String getId() {
        return fId;
    }

    public String toString() {
        return fId;
    }
    public java.lang.String getID() { return fId; }

    private String fLabel;
    private String fDescription;
    private String fCategory;

    public String idKey() {
        return fId;
    }

    /** The labels of the actions, by id. */
    private static final java.util.ResourceBundle LABELS = java.util.ResourceBundle.getBundle("com.mathworks.mwswing.binding.resources.ActionLabels");

    /** The name the preferences panel shows: its label, else the registered action's name, else the id in words. */
    public synchronized String getPreferencePanelLabel() {
        if (LABELS.containsKey(fId)) return LABELS.getString(fId).replace("...", "");
        if (fLabel != null) return fLabel;
        String words = fId.replace('-', ' ').replace('_', ' ');
        return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    public synchronized String getDescription() {
        return fDescription != null ? fDescription : getPreferencePanelLabel();
    }

    /** The category: the context the action was first registered in. */
    public synchronized String getCategory() {
        return fCategory != null ? fCategory : "";
    }

    /** Takes the label and description from the registered action (an action without a name, or named by its id, gets its label), the category from its context. */
    synchronized void setInfo(javax.swing.Action action, String context) {
        Object name = action == null ? null : action.getValue(javax.swing.Action.NAME);
        if (action != null && (name == null || "".equals(name) || fId.equals(name))) action.putValue(javax.swing.Action.NAME, LABELS.containsKey(fId) ? LABELS.getString(fId) : getPreferencePanelLabel());
        Object tip = action == null ? null : action.getValue(javax.swing.Action.SHORT_DESCRIPTION);
        if (fLabel == null && name instanceof String && !((String) name).isEmpty() && !fId.equals(name)) fLabel = ((String) name).replace("...", "");
        if (fDescription == null && tip instanceof String) fDescription = (String) tip;
        if (fCategory == null) fCategory = context;
    }
}
