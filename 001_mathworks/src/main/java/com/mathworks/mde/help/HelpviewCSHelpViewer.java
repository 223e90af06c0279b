/*
 * Shows context-sensitive help by calling MATLAB functions rather than drawing its own window.
 * displayTopic queues a worker that runs helpview with the location and definition path, and close
 * queues one that closes the help web window. Position and size calls do nothing, and the content
 * queries return null.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLCSHelpViewer;

//
//  This class displays help via the helpview command.
//  It returns null for getCSHLocation() and getHtmlText().
//
public class HelpviewCSHelpViewer implements MLCSHelpViewer {

    public HelpviewCSHelpViewer() {
    }

    public String getCSHLocation() {
        return null;
    }        // not applicable for this class

    public String getHtmlText() {
        return null;
    }

    /**
     * Returns immediately; the helpview call runs later on the MATLAB thread.
     */
    public void displayTopic(String location, String definitionPath) {
        new HelpviewWorker(location, definitionPath).start();
    }

    /**
     * The parent is ignored, leaving placement to helpview.
     */
    public void displayTopic(Object parent, String location, String definitionPath) {
        displayTopic(location, definitionPath);
    }

    public void setLocation(int x, int y) {
    }

    public void setSize(int width, int height) {
    }

    public void close() {
        new CloseWindowWorker().start();
    }

    private static class HelpviewWorker extends MatlabWorker {

        /**
         * Holds the arguments in the order helpview receives them: location first, definition path
         * second.
         */
        private final String[] iArgs;

        private HelpviewWorker(String location, String definitionPath) {
            super();
            iArgs = new String[2];
            iArgs[0] = location;
            iArgs[1] = definitionPath;
        }

        @Override
        public Object runOnMatlabThread() throws Exception {
            (new MatlabMCR()).fevalNoOutput("helpview", iArgs);
            return null;
        }

        /**
         * Nothing is done back on the event thread, since helpview is called with no outputs.
         */
        @Override
        public void runOnAWTEventDispatchThread(Object o) {}
    }


    private static class CloseWindowWorker extends MatlabWorker {

        @Override
        public Object runOnMatlabThread() throws Exception {
            // Called with no arguments and zero requested outputs.
            Matlab.mtFeval("matlab.internal.doc.ui.java.closeCshWebWindow", null,
                           0);
            return null;
        }

        @Override
        public void runOnAWTEventDispatchThread(Object o) {}
    }

}
