/*
 * Declares a named predicate type over ActionInput values, adding no members.
 */
package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.util.Predicate;

public interface ActionPredicate extends Predicate<ActionInput> {
}
