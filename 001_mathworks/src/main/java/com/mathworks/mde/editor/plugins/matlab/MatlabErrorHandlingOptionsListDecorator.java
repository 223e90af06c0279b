package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSToolSet;

/**
 * Decorate the list with warning, error, NaN/INF and caught error.
 */
public class MatlabErrorHandlingOptionsListDecorator implements TSToolSet.ListDecorator
{
    // Menu bindings for stop if error/warning/NanInf.
    private MJAbstractAction fStopIfErrorAction;
    private MJAbstractAction fStopIfWarningAction;
    private MJAbstractAction fStopIfNanInfAction;
    private MJAbstractAction fStopIfCaughtErrorAction;

    /**
     * All four actions are held and later read without null checks, so none may be null.
     */
    public MatlabErrorHandlingOptionsListDecorator(MJAbstractAction stopIfErrorAction, MJAbstractAction stopIfWarningAction,
                                                   MJAbstractAction stopIfNanInfAction, MJAbstractAction StopIfCaughtErrorAction)
    {
        fStopIfErrorAction = stopIfErrorAction;
        fStopIfWarningAction = stopIfWarningAction;
        fStopIfNanInfAction = stopIfNanInfAction;
        fStopIfCaughtErrorAction = StopIfCaughtErrorAction;
    }

    /**
     * Decorate the list according to the settings for the stop if modes
     */
    public void decorateList(final PopupList list)
    {
        // Until the debug services are initialized the list is left as it is, with no action state
        // read or written.
        if (MatlabDebugServices.isInitialized())
        {
            // The actions are synced first so that the check marks below reflect the current
            // MATLAB settings, not stale ones.
            updateStopIfActions();

            // for every element in the list, check to see if it is a stop if string
            for (int i = 0; i < list.getModel().getSize(); i++)
            {
                // Every model element is assumed to be a ListItem; any other type would throw a
                // ClassCastException here.
                ListItem listItem = list.getModel().getElementAt(i);

                // update each stop if list state
                if (listItem.getName().equals("stop_if_warning"))
                {
                    listItem.setAttribute(ListItem.CHECKVALUE_STATE,
                                          fStopIfWarningAction.isSelected());
                }
                else if (listItem.getName().equals("stop_if_error"))
                {
                    listItem.setAttribute(ListItem.CHECKVALUE_STATE,
                                          fStopIfErrorAction.isSelected());
                }
                else if (listItem.getName().equals("stop_if_nanInf"))
                {
                    listItem.setAttribute(ListItem.CHECKVALUE_STATE,
                                          fStopIfNanInfAction.isSelected());
                }
                else if (listItem.getName().equals("stop_if_caught_error"))
                {

                    // Items whose name matches none of the four stop if names are left unchanged.
                    listItem.setAttribute(ListItem.CHECKVALUE_STATE,
                                          fStopIfCaughtErrorAction.isSelected());
                }
            }
        }
    }

    /**
     * Updates internal debug actions based on MATLAB debug preferences. The
     * actions will show the user what error mode set with MATLAB.
     */
    private void updateStopIfActions()
    {
        // The preferences are actually stored in MATLAB, and we need to get in sync with MATLAB.
        fStopIfErrorAction.setSelected(MatlabDebugServices.getStopIfErrorState()==1);
        // Only a state of exactly 1 counts as on; any other value clears the selection.
        fStopIfWarningAction.setSelected(MatlabDebugServices.getStopIfWarningState()==1);
        fStopIfNanInfAction.setSelected(MatlabDebugServices.getStopIfNanInfState()==1);
        fStopIfCaughtErrorAction.setSelected(MatlabDebugServices.getStopIfCaughtErrorState()==1);
    }
}
