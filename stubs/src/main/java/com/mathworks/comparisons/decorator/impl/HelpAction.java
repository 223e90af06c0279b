// Stand-in for the comparison framework's help action (com.mathworks.comparisons.decorator.impl), written from its callers.
package com.mathworks.comparisons.decorator.impl;

import com.mathworks.mlservices.MLHelpServices;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

/** Shows the help topic of a help map file. */
public class HelpAction extends AbstractAction {
    private final String mapFile;
    private final String topic;

    public HelpAction(String mapFile, String topic) {
        super("Help");
        this.mapFile = mapFile;
        this.topic = topic;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MLHelpServices.displayTopic(mapFile, topic);
    }
}
