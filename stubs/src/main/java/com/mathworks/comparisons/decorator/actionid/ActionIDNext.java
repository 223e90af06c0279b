// Stand-in for the comparison framework's action id (com.mathworks.comparisons.decorator.actionid), written from its callers.
package com.mathworks.comparisons.decorator.actionid;

/** The id of the report's next-difference action. */
public final class ActionIDNext {
    private static final ActionIDNext INSTANCE = new ActionIDNext();

    private ActionIDNext() { }

    public static ActionIDNext getInstance() { return INSTANCE; }

    public String getName() { return "next-difference"; }
}
