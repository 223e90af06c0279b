package com.mathworks.mlwidgets.stack;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.ComboBoxItem;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.util.FileUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * Combo box listing the workspaces of the current debug stack; selecting an entry asks MATLAB to
 * move up or down the stack by the difference between the new and previous index.
 */
public class StackComboBox extends MJComboBox {
    
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.stack.resources.RES_Stack"); //$NON-NLS-1$
    private static final String BASE_STRING = sRes.getString("stack.base.label"); //$NON-NLS-1$
    
    private StackCallback fStackCallback;
    private static Matlab sMatlab = null;
    
    private String[] fFullFilenames = null;
    /**
     * Index selected before the current user gesture; runUserSelection measures the stack level
     * change against it.
     */
    private int fLastDeselectedIndex;
    
    /**
     * Set while Builder rebuilds the items so the add and select calls it makes do not run a stack
     * level change.
     */
    private boolean fIgnoreActionPerformed = false;
    
    static {
        if (Matlab.isMatlabAvailable()) {
            sMatlab = new Matlab();
        }
    }
    
    /**
     * Create a StackComboBox. 
     */
    public StackComboBox() {
        super();
        setName("StackComboBox"); //$NON-NLS-1$
        fStackCallback = new StackCallback();
        StackInfoRegistry.addListener(fStackCallback);
        // Until the first stack update arrives the box shows only the base workspace and stays
        // disabled.
        addItem(new ComboBoxItem(BASE_STRING));
        setEnabled(false);
        getAccessibleContext().setAccessibleName(sRes.getString("stack.acc.combo"));
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (fIgnoreActionPerformed) return;
                
                /* There are two sorts of gestures that bring us here: a click on the drop down 
                arrow which toggles the display of the drop down and the user selecting an 
                item from the drop down.

                1) If the popup is in-visible, that would be case 1. Make it visible.
                2) If the popup is visible, that would be case 2, but not yet really. 
                The isPopupVisible operation returns TRUE even when the user clicks the drop down 
                arrow (toggling off the display). This is because the popup is still visible 
                inside the action event.
                However, after the event is over, the popup does get torn down immediately.
                We would like to skip running user selecttion when the click on the combo box 
                toggles off the drop down (case 1). So, we invoke case 2 later, to find 
                whether the popup is now visible. */
                if (!isPopupVisible()) {
                    setPopupVisible(true);
                }
                else {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (!isPopupVisible()) {
                                runUserSelection();
                            }
                        }
                    });
                }
            }});
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    runUserSelection();
                    setPopupVisible(false);
                }
            }});
    }
    
    /**
     * Resize the combo box to the length of the largest string in it
     */
    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }
    
    /**
     * Stops listening to stack changes while out of the hierarchy; addNotify registers a fresh
     * callback on re-entry.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        if (fStackCallback != null) {
            StackInfoRegistry.removeListener(fStackCallback);
            fStackCallback = null;
        }
    }
    
    @Override
    public void addNotify() {
        if (fStackCallback == null) {
            fStackCallback = new StackCallback();
            StackInfoRegistry.addListener(fStackCallback);
        }
        // Refresh the contents from the last known stack state
        if (Matlab.isMatlabAvailable()) {
            // Runs before super.addNotify so the items already match the stack when the box
            // becomes displayable.
            fStackCallback.stackChanged(StackInfoRegistry.getLastStackInfo());
        }
        super.addNotify();
    }
    
    public static String getStackLabel(boolean includeTrailingColon) {
        String label = ResourceBundle.getBundle("com.mathworks.mlwidgets.stack.resources.RES_Stack").getString("stack.label"); //$NON-NLS-1$ //$NON-NLS-2$
        // Only one trailing colon is stripped, and only when the caller asks for no colon.
        if ((label.endsWith(":")) && (!includeTrailingColon)) { //$NON-NLS-1$
            label = label.substring(0, label.length() - 1);
        }
        return label;
    }
    
    /**
     * Builds the items on the event dispatch thread, directly if already there and otherwise
     * queued.
     */
    private class StackCallback implements StackInfoRegistry.StackInfoChange {
        public void stackChanged(MatlabDebugServices.StackInfo si) {
            boolean inDispatchThread = SwingUtilities.isEventDispatchThread();
            Runnable r = new Builder(si);
            if (inDispatchThread) {
                r.run();
            }
            else {
                SwingUtilities.invokeLater(r);
            }
        }
    }
    
    private class Builder implements Runnable {
        private MatlabDebugServices.StackInfo fSS; 
        
        Builder(MatlabDebugServices.StackInfo ss) {
            fSS = ss;
        }
        
        public void run() {
            // Must stay before removeAllItems and be cleared last, since removing, adding and
            // selecting items fire action events.
            fIgnoreActionPerformed = true;
            removeAllItems();
            fFullFilenames = null;
            if (fSS == null) {
                setEnabled(false);
                addItem(new ComboBoxItem(BASE_STRING));
                fLastDeselectedIndex = 0;
            }
            else {
                int cur = fSS.getCurrentEntryIndex();
                fFullFilenames = fSS.getFullFilenames();
                // The last workspace name is skipped and replaced by the localized base label, so
                // the base workspace is always the final item.
                for (int x = 0; x < fSS.getWorkspaceNames().length - 1; x++) {
                    addItem(new ComboBoxItem(fSS.getWorkspaceNames()[x]));
                }
                addItem(new ComboBoxItem(BASE_STRING));
                setEnabled(true);
                setSelectedIndex(cur);
                // The rebuilt selection becomes the reference point, so the next user pick
                // measures its delta from the current stack entry.
                fLastDeselectedIndex = cur;
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    revalidate();
                }
            });
            fIgnoreActionPerformed = false;
        }
    }
    
    private void runUserSelection() {
        // Example: moving from index 1 to index 3 gives delta 2; a zero delta sends no command.
        int delta = getSelectedIndex() - fLastDeselectedIndex;
        if (delta != 0) {
            String command = MatlabDebugServices.getStackLevelChangeCommand(delta);
            sMatlab.evalNoOutput(command);
        }
        fLastDeselectedIndex = getSelectedIndex();
    }
    
    public boolean isFunctionOnStack(String filePath) {
        
        if ((fFullFilenames == null) || (fFullFilenames.length == 0)) {
            return false;
        }
        
        File filePathAsFile = new File(filePath);
        for (int i = 0; i != fFullFilenames.length; i++) {            
            // P-file entries are mapped to their M-file and made absolute before comparing with
            // the given path.
            String mFilename = MLFileUtils.mapPFileToMFile(FileUtils.absolutePathname(fFullFilenames[i]));
            if (filePathAsFile.equals(new File(mFilename))) {
                return true;
            }
        }
        return false;
    }
    
}
