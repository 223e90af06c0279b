// Stand-in for the comparison framework's action id (com.mathworks.comparisons.decorator.actionid), written from its callers.
package com.mathworks.comparisons.decorator.actionid;

/** The id of the report's swap-sides action. */
public final class ActionIDSwapSides {
    private static final ActionIDSwapSides INSTANCE = new ActionIDSwapSides();

    private ActionIDSwapSides() { }

    public static ActionIDSwapSides getInstance() { return INSTANCE; }

    public String getName() { return "swap-sides"; }
}
