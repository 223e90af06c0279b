/*
 * Context help provider that returns one fixed topic map and topic key, whatever component or
 * point it is asked about. It reports help only when both values are non-null. The static helper
 * attaches a new provider to a Swing component as the client property "Context Help Provider".
 */
package com.mathworks.mlwidgets.help;

import java.awt.Component;

import javax.swing.JComponent;

public class SimpleContextHelpProvider implements ContextHelpProvider
{
    String fTopicMap;
    String fTopicKey;

    public SimpleContextHelpProvider(final String topicMap, final String topicKey)
    {
        fTopicMap = topicMap;
        fTopicKey = topicKey;
    }

    public boolean hasHelp(final Component comp, final int x, final int y)
    {
        return (fTopicMap != null) && (fTopicKey != null);
    }

    public String getTopicMap(final Component comp, final int x, final int y)
    {
        return fTopicMap;
    }

    public String getTopicKey(final Component comp, final int x, final int y)
    {
        return fTopicKey;
    }

    public static void setHelpForComponent(final JComponent comp,
                                           final String topicMap,
                                           final String topicKey)
    {

        // putClientProperty replaces any provider already stored under this key on the component.
        comp.putClientProperty("Context Help Provider", new SimpleContextHelpProvider(topicMap, topicKey));
    }
}
