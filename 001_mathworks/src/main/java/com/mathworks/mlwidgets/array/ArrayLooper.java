/*
 * Keeps a registry of MatlabVariableData entries and sends workspace changes out to them, and
 * fetches array references for them asynchronously. A static initializer registers an
 * InterestHandler with the workspace listener when the class loads. Each workspace update, and
 * each explicit notifyInterests call, then delivers a change code to every registered entry
 * through gotInterest. getRef asks arrayviewfunc for a reference on the workspace-refresh MCR, and
 * GetRefHandler passes the result back to the entry through gotRef.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceChange;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.mlwidgets.workspace.WorkspaceObserver;
import com.mathworks.util.Log;

import java.util.Iterator;
import java.util.Vector;

/** This class is a call back facility for interested parties in a variable that needs
 *  occasional refreshing.
 */
@Deprecated
public final class ArrayLooper {

    private ArrayLooper() {}

    /**
     * The registry is guarded by synchronizing on the list itself. It is copied under that lock
     * before each notification pass.
     */
    private static final Vector<MatlabVariableData> sMVDList = new Vector<MatlabVariableData>(1);
    private static final InterestHandler INTEREST_HANDLER = new InterestHandler();

    static {
        MatlabWorkspaceListener.addWorkspaceChangeObserver(INTEREST_HANDLER);
    }

    /**
     * Passes Integer.MIN_VALUE as the change code, in place of a code summarized from an actual
     * workspace change.
     */
    public static void notifyInterests(){        
        Vector<MatlabVariableData> mvdList;
        // A snapshot is taken so that gotInterest callbacks can register or unregister entries
        // without disturbing this loop.
        synchronized(sMVDList){
             // create copy because gotInterest could lead to operations that effects the list.
            mvdList = new Vector<MatlabVariableData>(sMVDList);
        }
        Iterator<MatlabVariableData> it = mvdList.iterator();
        while (it.hasNext()) {
            MatlabVariableData mvd = it.next();
            if (mvd != null) {
                mvd.gotInterest(Integer.MIN_VALUE);
            }
        }
    }

    static void getRef(MatlabVariableData mvd) {
        getRef(mvd.getVariable(), new GetRefHandler(mvd));
    }

    private static class GetRefHandler implements CompletionObserver {

        private MatlabVariableData fData;

        /**
         *
         * @param mvd variable data struct for notification
         */
        GetRefHandler(MatlabVariableData mvd) {
            fData = mvd;
        }

        /**
         * {@inheritDoc}
         */
        public void completed(int executionStatus, Object result) {
            // On a nonzero status, the text of MATLAB's lasterr is logged and gotRef is not
            // called, so the entry gets no reference for this request.
            if (executionStatus != 0) {
                String msg = "";
                try {
                    msg = (String)Matlab.mtFeval("lasterr", null, 1);
                    Log.log(msg);
                } catch (Exception e) {
                    Log.logException(e);
                }
                return;
            }
            // extractRef gives null unless the result is an MLArrayRef.
            fData.gotRef(extractRef(executionStatus, result));
        }
    } // GetRefHandler

    static void register(MatlabVariableData mvd) {
        synchronized(sMVDList){
            sMVDList.add(mvd);
        }
    }
    
    static void unregister(MatlabVariableData mvd) {
        synchronized(sMVDList){
            sMVDList.removeElement(mvd);
        }
    }

    private static void getRef(WorkspaceVariable var, CompletionObserver observer) {
        // Without MATLAB, the method returns without calling the observer, so gotRef never fires.
        if (!Matlab.isMatlabAvailable()) return;

        if (var != null) {
            Object[] cmd = {"getRef", var};
            ArrayUtils.log("ArrayLooper", 2, cmd[0].toString());
            // Asks arrayviewfunc for one output, passing "getRef" and the variable as arguments.
            WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval("arrayviewfunc", cmd, 1, observer);
        }
    }

    private static MLArrayRef extractRef(int executionStatus, Object result) {
        MLArrayRef ref = null;
        if (Matlab.getExecutionStatus(executionStatus) == 0) {
            if (result instanceof MLArrayRef) {
                ref = (MLArrayRef)result;
            }
        }
        return ref;
    }

    private static class InterestHandler implements WorkspaceObserver{

        /**
         * {@inheritDoc}
         */
        public void workspaceUpdate(WorkspaceChange change,
                                    WhosInformation whosInformation) {
            Vector<MatlabVariableData> mvdList;
            synchronized(sMVDList){
                // create copy because gotInterest could lead to operations that effects the list.
               mvdList = new Vector<MatlabVariableData>(sMVDList);
            }
            // The change is summarized once, and the same code is given to every entry.
            int changeType = change.summarizeAsInt();
            Iterator<MatlabVariableData> it = mvdList.iterator();
            while (it.hasNext()) {
                MatlabVariableData mvd = it.next();
                if (mvd != null) {
                    mvd.gotInterest(changeType);
                }
            }
        }        
    }  // InterestHandler
}
