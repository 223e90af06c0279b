// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

/** Where an ActionProvider defines and configures its actions. */
public interface ActionRegistry {
    ActionConfiguration defineAction(ActionDefinition definition);

    ActionConfiguration getAction(CoreActionID id);

    ActionConfiguration getAction(String id);

    MenuSection getMenuSection(CoreMenuSectionID id);

    MenuSection getMenuSection(String id);

    void setActionPosition(ActionDefinition before, ActionDefinition after);
}
