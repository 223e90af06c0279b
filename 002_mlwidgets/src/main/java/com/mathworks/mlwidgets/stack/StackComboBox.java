package com.mathworks.mlwidgets.stack;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * Supplies a combobox that is kept in sync with the program stack.
 */
public class StackComboBox extends MJComboBox {

    /** The string to replace the base stack item with. */
    private static String BASE_STRING = "Base";

    /**
     * The bundle is loaded once per class; the static block below overrides the default "Base"
     * with the localized label, so a missing key fails class initialization.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle
                    ("com.mathworks.mlwidgets.stack.resources.RES_Stack");
    static { BASE_STRING = sRes.getString("stack.base.label"); }

    /**
     * Our private matlab attachment.
     */
    private static Matlab sMatlab = null;

    /**
     * our own call back object
     */
    private StackCallback fStackCallback;

    /**
     * Full paths of the stack frames from the last rebuild; null while there is no stack, which
     * makes isFunctionOnStack return false.
     */
    private String [] fFullFilenames = null;
    static {
        if (Matlab.isMatlabAvailable()) {
            // sMatlab stays null when MATLAB is unavailable, so runUserSelection must only run
            // after a stack has been shown.
            sMatlab = new Matlab();
        }
    }

    /**
     * This component must remain disabled until the user has triggered
     * a stop command.
     */
    public StackComboBox() {
        super();
        setName("StackComboBox");
        fStackCallback = new StackCallback();
        // Registers before the first stack arrives; addNotify re-registers if removeNotify has
        // dropped this listener.
        StackInfoRegistry.addListener(fStackCallback);
        addItem(new ComboBoxElement(BASE_STRING));
        // Stays disabled with only the base item until a non-null stack arrives from the registry.
        setEnabled(false);

        getAccessibleContext().setAccessibleName(
                sRes.getString("stack.acc.combo"));

        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only events carrying modifiers, such as mouse clicks, change the stack level;
                // programmatic setSelectedIndex calls in Builder fire with no modifiers and are
                // ignored.
                if (e.getModifiers() != 0) {
                    runUserSelection();
                }
            }
        });

        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    runUserSelection();
                    // Closes the popup after Enter so the chosen level is committed the same way
                    // as a click.
                    setPopupVisible(false);
                }
            }
        });
    }

    /**
     * Gives the preferred plus one pixel to the width.
     */
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // Adds one pixel, so a preferred width of 120 becomes 121.
        size.width++;
        return size;
    }

    /**
     * Comboboxes love to grow and shrink depending on their contents.
     * It just happens that we don't care about their perfect contents
     * so set ourselves to the default preferred width.
     * @return the preferred size as defined by  getPreferredSize().
     */
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * Stops listening for stack changes.
     */
    public void removeNotify() {
        // Unregisters on removal so the static registry does not keep a detached combo box alive.
        super.removeNotify();
        if (fStackCallback != null) {
            StackInfoRegistry.removeListener(fStackCallback);
            fStackCallback = null;
        }
    }

    /**
     * Starts listening for stack changes.
     */
    public void addNotify() {
        if (fStackCallback == null) {
            fStackCallback = new StackCallback();
            StackInfoRegistry.addListener(fStackCallback);
        }
        //Force the stack to have an update.
        if (Matlab.isMatlabAvailable()){
            // Rebuilds from the cached stack so a re-shown box reflects the current level instead
            // of the state when it was detached.
            fStackCallback.stackChanged(StackInfoRegistry.getLastStackInfo());
        }
        super.addNotify();
    }

    private class StackCallback implements StackInfoRegistry.StackInfoChange {
        public void stackChanged(MatlabDebugServices.StackInfo stackInfo) {
            Runnable builder = new Builder(stackInfo);
            // Builds directly on the event thread, otherwise queues it, so the Swing model is only
            // touched on the event thread.
            if (SwingUtilities.isEventDispatchThread()){
                builder.run();
            }
            else {
                SwingUtilities.invokeLater(builder);
            }
        }
    }

    private class Builder implements Runnable {
        MatlabDebugServices.StackInfo fSS;

        Builder (MatlabDebugServices.StackInfo stackInfo) {
            fSS = stackInfo;
        }

        public void run() {
            // removeAllItems itself may fire action events; they carry no modifiers and so do not
            // trigger runUserSelection.
            removeAllItems();
            fFullFilenames = null;
            if (fSS == null) {
                setEnabled(false);
                addItem(new ComboBoxElement(BASE_STRING));
                // Resets the baseline so the next user selection is measured from the base item.
                fLastDeselectedIndex = 0;
            }
            else {
                int stackLevel = fSS.getCurrentEntryIndex();
                fFullFilenames = fSS.getFullFilenames();
                // The last workspace name is skipped and replaced by the localized base label at
                // line 162, so the item count always equals the number of workspace names.
                for (int i = 0; i < fSS.getWorkspaceNames().length - 1; i++) {
                    // each workspace name is wrapped so the combo box
                    // renders it through toString()
                    addItem(new ComboBoxElement(fSS.getWorkspaceNames()[i]));
                }
                addItem(new ComboBoxElement(BASE_STRING));
                setEnabled(true);
                // Selecting the current frame after the items are added keeps the shown level in
                // step with the debugger.
                setSelectedIndex(stackLevel);
                // Records the selected level as the baseline for computing the relative up or down
                // move.
                fLastDeselectedIndex = stackLevel;
            }
            // Revalidation is deferred so it runs after this rebuild and any pending selection
            // events.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    revalidate();
                }
            });
        }
    }

    /** Combo box entry that displays its name through toString. */
    private static class ComboBoxElement {
        private String fDisplayName;
        public ComboBoxElement(String displayName) {
            fDisplayName = displayName;
        }
        public String toString() {
            return fDisplayName;
        }
    }

    /**
     * Used to determine the stack index the user selected since the item
     * listener can fire more frequently than we would like.
     */
        private int fLastDeselectedIndex;
    private void runUserSelection () {
        // The stack level command is relative: moving from index 1 to index 3 sends a change of 2.
        int difference = getSelectedIndex() - fLastDeselectedIndex;
        if (difference != 0) {
            String command =
                MatlabDebugServices.getStackLevelChangeCommand(difference);
            sMatlab.evalNoOutput(command);
        }
        // Updated even when nothing changed, so repeated events for the same selection send no
        // command.
        fLastDeselectedIndex = getSelectedIndex();
    }

    /**
     * Will test to see if filename is on this popups stack.
     * @param filename the file to look for
     * @return true if the file is on the stack
     */
    public boolean isFunctionOnStack(String filename) {
        if (fFullFilenames == null || fFullFilenames.length == 0) {
            return false;
        }
        File file = new File(filename);
        for (int i = 0; i != fFullFilenames.length; i++) {
            String singleName = FileUtils.absolutePathname(fFullFilenames[i]);
            // A .p path is compared as its .m counterpart; on Windows the uppercase .P is also
            // accepted, but the m added is always lowercase.
            if (singleName.endsWith(".p") || (PlatformInfo.isWindows()
                                             && singleName.endsWith(".P"))) {
                singleName = singleName.substring(0, singleName.length() - 1)
                                       + "m"; // assumes same case
            }
            // Comparison uses File.equals, so case sensitivity follows the platform's file system
            // rules.
            if (file.equals(new File(singleName))) {
                return true;
            }
        }
        return false;
    }

    public static String getStackLabel(boolean includeColon) {
        ResourceBundle res = ResourceBundle.getBundle
        ("com.mathworks.mlwidgets.stack.resources.RES_Stack");
        String stackLabel = res.getString("stack.label");
        // Strips one trailing colon when requested; "Stack:" becomes "Stack".
        if (stackLabel.endsWith(":") && !includeColon) {
            stackLabel = stackLabel.substring(0, stackLabel.length() - 1);
        }
        return stackLabel;
    }

}
