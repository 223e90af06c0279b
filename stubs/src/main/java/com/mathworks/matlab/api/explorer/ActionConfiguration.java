// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import com.mathworks.util.Converter;
import com.mathworks.util.Predicate;

/** One provider's settings for an action: code, label, section, enabling and visibility. */
public interface ActionConfiguration {
    Predicate<ActionInput> ALWAYS = new Predicate<ActionInput>() {
        public boolean accept(ActionInput input) {
            return true;
        }
    };

    Predicate<ActionInput> NEVER = new Predicate<ActionInput>() {
        public boolean accept(ActionInput input) {
            return false;
        }
    };

    ActionDefinition getDefinition();

    void setLabel(Converter<ActionInput, String> label);

    void setSection(MenuSection section);

    void setEnabled(Predicate<ActionInput> enabled);

    void setVisibleOnContextMenu(Predicate<ActionInput> visible);

    void setCode(SelectionMode mode, StatusRunnable<ActionInput> code);

    void setMenuComponentProvider(SelectionMode mode, ActionComponentProvider componentProvider);

    void setStateChangeNotifier(StateChangeNotifier notifier);
    default void setLabel(String label) { setLabel(input -> label); }
}
