// Stand-in for the comparison framework's action id (com.mathworks.comparisons.decorator.actionid), written from its callers.
package com.mathworks.comparisons.decorator.actionid;

/** The id of the report's previous-difference action. */
public final class ActionIDPrevious {
    private static final ActionIDPrevious INSTANCE = new ActionIDPrevious();

    private ActionIDPrevious() { }

    public static ActionIDPrevious getInstance() { return INSTANCE; }

    public String getName() { return "previous-difference"; }
}
