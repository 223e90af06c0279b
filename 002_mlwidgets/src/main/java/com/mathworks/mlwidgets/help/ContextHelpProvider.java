package com.mathworks.mlwidgets.help;

import java.awt.Component;

/**
 * 
 * An interface that allows a component to present information on what context help should be shown
 * for the location specified that is different from what ContextHelpDispatcher will report.
 *
 */
public interface ContextHelpProvider {
    /**
     * Client-property key under which a component can store its provider.
     */
    String PROPERTY_KEY = "Context Help Provider";
    /**
     * All three methods take coordinates relative to the passed component.
     */
    boolean hasHelp(Component component, int x, int y);
    String getTopicMap(Component c, int x, int y);
    String getTopicKey(Component c, int x, int y);
}
