/*
 * Shows the MATLAB debugger call stack as a combo box of workspace names ending in the base label,
 * and moves MATLAB to another stack level when the user picks an entry. Stack updates come from
 * StackInfoRegistry through StackCallback, and a debugger-manager listener replays the last stack
 * info; both hand it to Builder, which rebuilds the items on the Swing event thread. An execution
 * listener enables the box only while debugging and MATLAB is not busy. addNotify registers these
 * listeners and shows the current stack, and removeNotify calls dispose, which unregisters them.
 */
package com.mathworks.mlwidgets.stack;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlab.api.editor.actions.DebuggerActions;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.ComboBoxItem;
import com.mathworks.toolstrip.components.TSComboBox;
import com.mathworks.widgets.debug.DebuggerManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * Implements a Stack Combo Box which monitors the callstack
 */
public class StackComboBox extends TSComboBox
{
    private static final ResourceBundle RB = ResourceBundle.getBundle("com.mathworks.mlwidgets.stack.resources.RES_Stack");
    private static final String BASE_STRING = RB.getString("stack.base.label");

    /**
     * Set by the execution listener: true while MATLAB is busy, busy and profiling, or paused.
     */
    private boolean fBusy = false;
    private StackCallback fStackCallback;
    private static Matlab sMatlab = null;
    private String[] fFullFilenames = null;
    /**
     * Index of the stack entry MATLAB is currently on, as of the last rebuild or applied
     * selection; runUserSelection subtracts it to get a relative move.
     */
    private int fLastDeselectedIndex;
    /**
     * True while Builder repopulates the items, so the action events fired by removeAllItems,
     * addItem and setSelectedIndex neither open the popup nor change the stack level.
     */
    private boolean fIgnoreActionPerformed = false;
    private DebuggerManager.DebuggerManagerStateListener fDebuggerManagerStateListener = createDebuggerManagerStateListener();
    /**
     * sMatlab stays null when MATLAB is unavailable.
     */
    static
    {
        if (Matlab.isMatlabAvailable())
        {
            sMatlab = new Matlab();
        }
    }

    public StackComboBox()
    {
        setName("StackComboBox");
        fStackCallback = new StackCallback();
        StackInfoRegistry.addListener(fStackCallback);
        // Until stack info arrives, the box holds only the base entry and stays disabled.
        addItem(new ComboBoxItem(BASE_STRING));
        setEnabled(false);
        getAccessibleContext().setAccessibleName(RB.getString("stack.acc.combo"));

        this.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if(fIgnoreActionPerformed)
                {
                    return;
                }

                // The first action opens the popup; an action while it is open is handled after
                // Swing finishes closing it, so the selection runs only once the popup is gone.
                if (!isPopupVisible())
                {
                    setPopupVisible(true);
                }
                else
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            if (!isPopupVisible())
                            {
                                runUserSelection();
                            }
                        }
                    });
                }
            }
        });

        this.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent event)
            {
                // Enter applies the current selection at once and closes the popup.
                if (event.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    runUserSelection();
                    setPopupVisible(false);
                }
            }
        });
    }

    private DebuggerManager.DebuggerManagerStateListener createDebuggerManagerStateListener() {
        return new DebuggerManager.DebuggerManagerStateListener() {
            @Override
            public void stateUpdated(DebuggerManager.DebuggerTransition transition, Class<? extends DebuggerActions> clazz) {
                // Uses the same lock as dispose and addNotify, so fStackCallback cannot be cleared
                // between the null check and the call.
                synchronized (StackInfoRegistry.class) {
                    if (fStackCallback != null) {
                        fStackCallback.stackChanged(StackInfoRegistry.getLastStackInfo());
                    }
                }
            }
        };
    }

    //stackInfo callback
    private class StackCallback implements StackInfoRegistry.StackInfoChange
    {
        public void stackChanged(final MatlabDebugServices.StackInfo ss)
        {
            Runnable runnable = new Builder(ss);

            // Rebuilds immediately on the event thread, otherwise queues the rebuild there.
            if (SwingUtilities.isEventDispatchThread())
            {
                runnable.run();
            }
            else
            {
                SwingUtilities.invokeLater(runnable);
            }
        }
    }

    private class Builder implements Runnable
    {
        private MatlabDebugServices.StackInfo fSS;

        Builder(MatlabDebugServices.StackInfo ss)
        {
            fSS = ss;
        }

        public void run()
        {
            fIgnoreActionPerformed = true;

            removeAllItems();
            fFullFilenames = null;

            if (fSS != null && DebuggerManager.getInstance().supportsStackComboBox())
            {
                // The current entry index is used as a combo index directly, which works because
                // the items are added in the same order as the workspace names.
                int currIndex = fSS.getCurrentEntryIndex();
                fFullFilenames = fSS.getFullFilenames();
                // Skip the base workspace name
                for (int i = 0; i < fSS.getWorkspaceNames().length - 1; i++)
                {
                    // For names {"f", "g", base}, this adds "f" and "g"; base is added as
                    // BASE_STRING below, giving three items, and a current index of 2 selects
                    // base.
                    addItem(new ComboBoxItem(fSS.getWorkspaceNames()[i]));
                }
                // When desktopRequestedAtStartup returns true, the enabled state is left as it
                // was.
                if(!NativeMatlab.desktopRequestedAtStartup())
                {
                    setEnabled(true);
                }
                addItem(new ComboBoxItem(BASE_STRING));
                setSelectedIndex(currIndex);
                fLastDeselectedIndex = currIndex;
            }
            else
            {
                // With no stack, or when the debugger manager does not support the stack combo
                // box, the box shows only a disabled base entry at index 0.
                setEnabled(false);
                addItem(new ComboBoxItem(BASE_STRING));
                fLastDeselectedIndex = 0;
            }

            // Revalidation is deferred so the layout picks up the new item widths.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    revalidate();
                }
            });

            fIgnoreActionPerformed = false;
        }
    }

    private final MLExecutionListener fMLExecutionListener = new MLExecutionListener() {
        public void stateChanged(final ChangeEvent e) {
            // Enable the combo box only while debugging and MATLAB is not busy.
            try {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The event is cast to MLExecutionEvent to read its interpreted status.
                        MLExecutionEvent.InterpretedStatus status = ((MLExecutionEvent) e).getInterpretedStatus();
                        fBusy = status == MLExecutionEvent.InterpretedStatus.BUSY || status == MLExecutionEvent.InterpretedStatus.BUSY_AND_PROFILING || status == MLExecutionEvent.InterpretedStatus.PAUSED;
                        // Enabled only when MATLAB is neither busy, profiling nor paused and the
                        // debugger reports that it is debugging.
                        setEnabled(!fBusy && DebuggerManager.isDebugging());
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    private void runUserSelection()
    {
        // Relative move from the current level: if the last index was 0 and the user picks 2, the
        // offset is 2; picking the same entry gives 0 and sends no command.
        int selIndex = getSelectedIndex() - fLastDeselectedIndex;
        if (selIndex != 0)
        {
            String command = MatlabDebugServices.getStackLevelChangeCommand(selIndex);
            sMatlab.evalNoOutput(command, 1024);
        }
        // Records the new position so the next selection is measured from here.
        fLastDeselectedIndex = getSelectedIndex();
    }

    /**
     * Capping at the preferred size keeps the layout from stretching the box.
     */
    public Dimension getMaximumSize()
    {
        return getPreferredSize();
    }

    
    @Override
	public void removeNotify() {
		super.removeNotify();
		// Unregistering on removal stops updates to a component that is no longer shown; addNotify
		// registers again if it is re-added.
		this.dispose();
	}

    public void dispose()
    {
        DebuggerManager.removeDebugManagerStateListener(fDebuggerManagerStateListener);
        MLExecuteServices.removeMLExecutionListener(fMLExecutionListener);
        // Clearing fStackCallback under the registry lock lets addNotify create and register a
        // fresh callback.
        synchronized (StackInfoRegistry.class)
        {
            if(fStackCallback != null)
            {
                StackInfoRegistry.removeListener(fStackCallback);
                fStackCallback = null;
            }
        }
    }

    public void addNotify()
    {
        synchronized (StackInfoRegistry.class)
        {
            if(fStackCallback == null)
            {
                fStackCallback = new StackCallback();
                StackInfoRegistry.addListener(fStackCallback);
            }
            // Each listener added here is removed in dispose.
            MLExecuteServices.addMLExecutionListener(fMLExecutionListener);
            DebuggerManager.addDebugManagerStateListener(fDebuggerManagerStateListener);
            if (Matlab.isMatlabAvailable())
            {
                // Replays the last recorded stack so the box is current as soon as it is shown.
                fStackCallback.stackChanged(StackInfoRegistry.getLastStackInfo());
            }
            super.addNotify();
        }
    }
    /**
     * @param includeColon true if colon should be included
     * @return MATLAB stack label (e.g. "Stack:")
     */
    public static String getStackLabel(boolean includeColon)
    {
        // A trailing colon is removed only when includeColon is false, so "Stack:" becomes
        // "Stack"; a label without a colon is returned unchanged.
        String label = ResourceBundle.getBundle("com.mathworks.mlwidgets.stack.resources.RES_Stack").
                getString("stack.label");
        if (label.endsWith(":") && !includeColon)
        {
            label = label.substring(0, label.length() - 1);
        }
        return label;
    }
}
