package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceChange;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspaceObserver;

import java.util.List;
import java.util.Vector;

/**
 * This class takes care of a few application details for arrays.
 *  1) Sifting through the workspace updates to determine which arrays have
 *     changes and notifying these arrays (this must be done reasonably fast
 *     as we're running in the Swing ui thread. It also keeps track of the
 *     arrays so that they don't need to register with the manager.
 *  2) (Lazy) Clients of this class need references to instances of the MLArrayRef
 *     class. These are very expensive to get if you are ever going to use them
 *     (no kiddn). So, clients of this class get these as full references when
 *     they need them. Since we're running in the Swing ui thread, this might
 *     take too long. So, clients just register for them and the corresponding
 *     references are supplied after executing in non-ui thread.
 */
final class ArrayLooper
{
    private ArrayLooper()
    {
        // hidden constructor
    }
    
    /**
     * Matlab calls
     */
    private static final Matlab sMatlab = new Matlab();


    /**
     * The list of registered MatlabVariableData's
     */
    private static final Vector sMVDList = new Vector(1);

    /**
     * Static initializer.
     * We care to know (as fast as possible) when the workspace does something
     * so that visible arrays can be updated. Register an observer.
     */
    static
    {
        // Registering here means a single observer serves every MatlabVariableData for the life of
        // the class.
        MatlabWorkspaceListener.addWorkspaceChangeObserver(new InterestHandler());
    }

    /**
     * Called when a client wants the complete reference of a matlab array.
     *
     * @param The MatlabVariableData to notify when complete.
     * @param The name of the array.
     */
    static void getRef(MatlabVariableData mvd, String name)
    {
        // exist is asked first; the reference is fetched only when the name is a variable.
        ArrayLooper.getExist(name, new GetRefHandler(mvd, name));
    }


    /**
     * Called by the MatlabVariableData constructor to register the instance
     * as interested in the workspace behavior.
     *
     * @param The MatlabVariableData locator.
     */
    static void register(MatlabVariableData mvd)
    {
        // Registration order is kept, and the same instance added twice is notified twice.
        synchronized(sMVDList)
        {
            sMVDList.add(mvd);
        }
    }


    /**
     * Called by MatlabVariableData.disconnect() to indicate that the instance
     * should no longer be notified.
     *
     * @param The MatlabVariableData locator.
     */
    static void unregister(MatlabVariableData mvd)
    {
        synchronized(sMVDList)
        {
            // removeElement drops only the first match, so a double registration needs two
            // unregisters.
            sMVDList.removeElement(mvd);
        }
    }


    /**
     * Call Matlab for exist on the specified name. We ask for exist in order
     * to find out if it exists before trying to get the reference.
     *
     * @param The unqualified name of the variable.
     * @param The handler for the return call.
     */
    private static void getExist(String name, CompletionObserver handler)
    {
        // A null name sends no request, so the handler is never called and the caller never gets
        // gotRef.
        if (name!=null)
        {
            // The containing variable is checked, not the full name, so "s.f" is checked as "s".
            Object[] params = new Object[]{WorkspaceCommands.getContainingVariable(name),"var"};

            if (ArrayUtils.isLogging()) ArrayUtils.log("ArrayLooper",1,params[0].toString());

            sMatlab.feval("exist",params, 1, handler);
        }
    }


    /**
     * Actually call Matlab to get the reference. Nobody else outside should call
     * these directly.
     *
     * @param The unqualified name of the variable.
     * @param The handler for the return call.
     */
    private static void getRef(String name, CompletionObserver handler)
    {
        if (name!=null)
        {
            // The name is joined unquoted into the eval text, so it must be a valid MATLAB
            // expression.
            String eval_string = "system_dependent(45," + name + ')';
            Object[] params = new Object[]{eval_string};

            if (ArrayUtils.isLogging()) ArrayUtils.log("ArrayLooper",2,params[0].toString());

            sMatlab.feval("eval",params, 1, handler);
        }
    }


    /**
     * Just read the params and return the reference if everything's ok.
     */
    private static MLArrayRef extractRef(int status, Object datum)
    {
        MLArrayRef ref = null;

        // Null is returned on a non-zero status or when the result is not an MLArrayRef.
        if (Matlab.getExecutionStatus(status) == 0
            && datum instanceof MLArrayRef)
        {
            ref =  (MLArrayRef)datum;
        }

        return ref;
    }

    /**
     * Workspace observer that notifies the registered data of workspace changes.
     */
    private static class InterestHandler implements WorkspaceObserver
    {
        /**
         * Pass the change summary on to every registered data.
         */
        public void workspaceUpdate(WorkspaceChange change, WhosInformation wi)
        {
            List clones = null;

            // Clone this just so that we let go of the sMVDList lock sooner.
            synchronized(sMVDList)
            {
                // Notifications run on a copy, so gotInterest may register or unregister without
                // changing this loop or holding the lock.
                clones = (List)sMVDList.clone();
            }

            // The change is summarised once and the same int is passed to every listener.
            int summary = change.summarizeAsInt();

            for (int i = 0; i < clones.size(); i++)
            {
                MatlabVariableData mvd = (MatlabVariableData)clones.get(i);

                if (mvd!=null)
                {
                    mvd.gotInterest(summary);
                }
            }
        }
    }


    /**
     * Internal completion observer for the exist call.
     */
    private static class GetRefHandler implements CompletionObserver
    {
        /**
         * Constructor.
         * @param The data class to notify.
         * @param The unqualified name of the variable.
         */
        GetRefHandler(MatlabVariableData arg_mvd, String arg_name)
        {
            fData = arg_mvd;
            fName = arg_name;
            fStep = 0;
        }

        /**
         * Parse and move to getRef.
         */
        public void completed(int status, Object datum)
        {
            // One handler serves both calls: step 0 is the exist result, step 1 the reference.
            // Further calls are ignored.
            switch(fStep)
            {
            case 0:
                fStep++;

                // The exist status is not checked; a failed call whose datum is not a double[]
                // throws ClassCastException.
                double[] dd = (double[])datum;

                // variable exists as variable. Since we can't handle others. Ditch if not.
                if (dd[0] == 1.0)
                {
                    ArrayLooper.getRef(fName, this);
                }
                else
                {
                    fData.gotRef(null);
                }
                break;
            case 1:
                fData.gotRef(ArrayLooper.extractRef(status,datum));
                break;
            default:
                break;
            }
        }

        /**
         * The associated mvd.
         */
        private MatlabVariableData fData = null;

        /**
         * The unqualified name of the variable.
         */
        private String fName = null;

        /**
         * Step count.
         */
        private int fStep = 0;
    }
}
