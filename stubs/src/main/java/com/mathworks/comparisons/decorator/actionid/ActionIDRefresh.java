// Stand-in for the comparison framework's action id (com.mathworks.comparisons.decorator.actionid), written from its callers.
package com.mathworks.comparisons.decorator.actionid;

/** The id of the report's refresh action. */
public final class ActionIDRefresh {
    private static final ActionIDRefresh INSTANCE = new ActionIDRefresh();

    private ActionIDRefresh() { }

    public static ActionIDRefresh getInstance() { return INSTANCE; }

    public String getName() { return "refresh"; }
}
