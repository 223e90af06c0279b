/*
 * Asks MATLAB, asynchronously, for metadata about one workspace variable and hands the answer to
 * the handler given at construction, as an ActionEvent whose source is a ValueMetaInfo. For the
 * default workspace it first runs exist on the containing variable. Only when that returns 1 does
 * it evaluate arrayviewfunc to report the metadata; otherwise it sends the non-existent instance.
 * Other workspaces pass the variable straight to arrayviewfunc. An InterestListener registered
 * with ValueUpdateRegistry repeats the request whenever it fires, until cleanup unregisters it and
 * drops the handler.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.util.StringUtils;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ValueMetaInfoRequester
{
    private WorkspaceVariable fWorkspaceVariable;
    private ActionListener fInterestListener;
    /**
     * Starts null, so AWTEventMulticaster.add returns just the handler. The VECO and VICO
     * callbacks stop notifying once cleanup sets it back to null.
     */
    private ActionListener fActionListeners = null;

    ValueMetaInfoRequester(WorkspaceVariable workspaceVariable, ActionListener handler)
    {
        fWorkspaceVariable = workspaceVariable;
        fActionListeners = AWTEventMulticaster.add(fActionListeners, handler);
        registerInterests();
        // Issues the first request at once; its answer arrives later through VECO or VICO.
        updateValueInformation();
    }   

    void cleanup()
    {
        // Cleared before unregistering, so replies still pending from MATLAB reach VECO or VICO,
        // find null and notify nobody.
        fActionListeners = null;
        unregisterInterests();
    } 
    
    private void registerInterests()     
    {
        fInterestListener = new InterestListener();
        // Without MATLAB nothing is registered, and unregisterInterests uses the same check, so
        // the two stay matched.
        if (Matlab.isMatlabAvailable())
        {
            ValueUpdateRegistry.register(fInterestListener);
        }
    }
    
    private void unregisterInterests()
    {
        if (Matlab.isMatlabAvailable())
        {
            ValueUpdateRegistry.unregister(fInterestListener);
        }
        fInterestListener = null;
    }     
    
    private class InterestListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ev)
        {
            updateValueInformation();
        }
    }

    public void updateValueInformation()
    {
        if (Matlab.isMatlabAvailable())
        {
            if (fWorkspaceVariable.isDefaultWorkspace())
            {
                ArrayUtils.log("\n" + getClass().getName(), 1, "Checking value exists for variable: " + fWorkspaceVariable.getVariableName());
                requestValueExistsFromMatlabDefaultWorkspace();
            }
            else
            {
                requestValueExistsFromMatlabNonDefault();
            }
        }
    }

    private void requestValueExistsFromMatlabNonDefault()
    {
        WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval("arrayviewfunc", 
                new Object[] { "updateValueInformation", fWorkspaceVariable }, 1, new VICO());
    }

   
    private void requestValueExistsFromMatlabDefaultWorkspace()
    {
        // Find the variable that contains this one
        String variableToCheck = WorkspaceCommands.getContainingVariable(fWorkspaceVariable.getWorkspaceVariableNameTemp());


        // Ask MATLAB whether that variable exists
        String cmd = "exist";
        String[] args = new String[] { variableToCheck, "var" };
        WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval(cmd, args, 1, new VECO(fWorkspaceVariable));
    }

    private class VECO implements MatlabListener
    {
        VECO(WorkspaceVariable ws)
        {
            // The argument is only checked against the default-workspace precondition; the
            // callback uses the outer field, not this parameter.
            assert ws.getWorkspaceID() == 0;
        }

        public void matlabEvent(MatlabEvent event)
        {
            // exist returns a double array whose first entry is 1 when a variable of that name
            // exists, so any other code, such as 0, counts as absent.
            boolean exists = ((double[]) event.getResult())[0] == 1;
            ArrayUtils.log(this.getClass(), 3, exists ? "true" : "false");
            if (exists)
            {
                requestValueInformationFromMatlabDefaultWorkspace();
            }
            else
            {
                if (fActionListeners != null)
                {
                    ActionEvent ae = new ActionEvent(ValueMetaInfo.getNonExistentInstance(), 0, "update");
                    if (ArrayUtils.isLogging()) ArrayUtils.log(this.getClass(), 4, ae.toString());
                    fActionListeners.actionPerformed(ae);
                }
            }
        }
    }

    private void requestValueInformationFromMatlabDefaultWorkspace()
    {
        String[] arguments = new String[2];
        arguments[0] = "arrayviewfunc(\'reportValueMetaInfo\', "
                + StringUtils.quoteSingleQuotes(fWorkspaceVariable.getVariableName()) + ");";
        // With two arguments, eval runs this second command only if the first one errors, so a
        // failing report still produces non-existent metadata.
        arguments[1] = "arrayviewfunc(\'reportNonexistentValueMetaInfo\');";


        ArrayUtils.log(this.getClass(), 1, arguments[0].toString() + ':' + arguments[1]);
        WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval("eval", arguments, 1, new VICO());

    }

    private class VICO implements MatlabListener
    {
        public void matlabEvent(MatlabEvent event)
        {
            ValueMetaInfo value = (ValueMetaInfo) event.getResult();
            // A null result is dropped without notifying, so the handler keeps whatever it last
            // received.
            if (value == null)
            {
                return;
            }
            ArrayUtils.log(this.getClass(), 2, value.toString());
            ActionEvent ae = new ActionEvent(value, 0, "update");

            if (fActionListeners != null)
            {
                if (ArrayUtils.isLogging())
                    ArrayUtils.log(this.getClass(), 3, ae.toString());
                fActionListeners.actionPerformed(ae);
            }
        }
    }
}
