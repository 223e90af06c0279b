// Stand-in for the platform's PathUtils (com.mathworks.path_api), written from its callers.
package com.mathworks.path_api;

import java.awt.Frame;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

/** Helpers around changes to the search path. */
public class PathUtils {
    /** True when the output of a path command holds the engine's change-notification warning. */
    public static boolean changeNotificationWarningThrown(Object result) {
        return result != null && result.toString().toLowerCase().contains("change notification");
    }

    /**
     * Tells the user that changes to files in the folder may not be noticed (the file system gives
     * no change notification), naming the help topic that explains it.
     */
    public static void showChangeNotificationDialog(Frame frame, int reason, Callable<String> helpTopic) {
        String topic;
        try {
            topic = helpTopic == null ? null : helpTopic.call();
        } catch (Exception e) {
            topic = null;
        }
        JOptionPane.showMessageDialog(frame,
                "Changes to files in this folder may not be detected automatically."
                        + (topic == null ? "" : "\nSee the help topic " + topic + "."),
                "Change Notification", JOptionPane.INFORMATION_MESSAGE);
    }
}
