/*
 * Holds the shared MatlabMCR instances for workspace code: a fixed one for user-initiated actions
 * and a replaceable one for workspace refresh. A legality flag guarded by sLegalityLock is read by
 * the user-action MCR each time it makes a message. It throws IllegalStateException while user
 * actions are marked illegal. Under sHonorLock, the refresh MCR is swapped between a
 * breakpoint-ignoring instance and a plain WorkspaceMCR, and its class is the only record of which
 * mode is active.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRNoBreakpoints;
import com.mathworks.services.message.MWMessage;

/**
 * Provides a uniform way to access MatlabMCR instances for the workspace code
 * base.
 */
public final class WorkspaceMCRProvider
{
    /**
     * This is the only instance built with isManual true, so it is the only one that checks the
     * legality flag.
     */
    private static final MatlabMCR sUserActionsMCR = new WorkspaceMCR("UserActions", true);
    /**
     * It starts in ignore-breakpoints mode and is replaced by
     * setIgnoreBreakpointsForWorkspaceRefresh.
     */
    private static MatlabMCR sWorkspaceRefreshMCR = new WorkspaceMCRNoBreakpoints("WorkspaceRefresh");
    private static boolean sManualActionsLegal = true;
    private static final Object sLegalityLock = new Object();
    private static final Object sHonorLock = new Object();

    private WorkspaceMCRProvider()
    {
        //Not used.
    }

    public static MatlabMCR getMCRForUserActions()
    {
        return sUserActionsMCR;
    }

    public static MatlabMCR getMCRForWorkspaceRefresh()
    {
        // The lock makes the read see the latest replacement.
        synchronized(sHonorLock){
            return sWorkspaceRefreshMCR;
        }
    }

    public static boolean areUserActionsLegal()
    {
        synchronized(sLegalityLock){
            return sManualActionsLegal;
        }
    }

    /**
     * Readers lock only on sLegalityLock, so the class-level synchronization adds no ordering for
     * them.
     */
    public static synchronized void setUserActionsLegal(boolean isLegal)
    {
        synchronized(sLegalityLock){
            sManualActionsLegal = isLegal;
        }
    }

    public static boolean isIgnoreBreakpointsForWorkspaceRefresh()
    {
        synchronized(sHonorLock){
            // No separate flag exists; the mode is inferred from the instance's class.
            return sWorkspaceRefreshMCR instanceof WorkspaceMCRNoBreakpoints;
        }
    }

    public static void setIgnoreBreakpointsForWorkspaceRefresh(boolean ignore)
    {
        synchronized(sHonorLock){
            // Each call builds a new instance even if the mode is unchanged, and callers that hold
            // the old instance keep using it.
            if(ignore){
                sWorkspaceRefreshMCR = new WorkspaceMCRNoBreakpoints("WorkspaceRefresh");
            } else {
                sWorkspaceRefreshMCR = new WorkspaceMCR("WorkspaceRefresh", false);
            }
        }
    }

    /**
     * This class is only accessible by this provider.
     */
    private static class WorkspaceMCR extends MatlabMCR
    {
        private final boolean iIsManualMCR;

        WorkspaceMCR(String mcrBaseName, boolean isManual)
        {
            // For example, ("UserActions", true) yields the name
            // "WorkspaceMCR:UserActions:UserActions".
            super("WorkspaceMCR:" + mcrBaseName + ":" +
                  (isManual ? "UserActions" : "WorkspaceRefresh"));
            iIsManualMCR = isManual;
        }

        @Override
        protected MWMessage makeNewMessage(int nRequestHandle)
        {
            // The check runs for every message, so flipping the flag takes effect on the next
            // request.
            if(iIsManualMCR && !areUserActionsLegal()){
                throw new IllegalStateException(
                    "An MCR dedicated to user-initiated workspace actions " +
                    "has been used when user iteraction is not expected.  " +
                    "This will likely lead to infinite loops and bus errors.");
            }
            return super.makeNewMessage(nRequestHandle);
        }
    }

    private static class WorkspaceMCRNoBreakpoints extends MatlabMCRNoBreakpoints
    {
        WorkspaceMCRNoBreakpoints(String mcrBaseName)
        {
            // For example, the refresh instance is named
            // "WorkspaceMCRNoBreakpoints:WorkspaceRefresh:Auto".
            super("WorkspaceMCRNoBreakpoints:" + mcrBaseName + ":" + "Auto");
        }
    }
}
