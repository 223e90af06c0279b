package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRNoBreakpoints;
import com.mathworks.services.message.MWMessage;

/**
 * This is a utility class designed to provide consistent MatlabMCR instances
 * for different purposes.
 */
public final class WorkspaceMCRProvider {

    // Constructor made private to hide this (utility-style) class.
    private WorkspaceMCRProvider() { }

    /*
     * The following MatlabMCR instances are maintained as singletons.
     */

    private static final MatlabMCR sUserActionsMCR =
        new WorkspaceMCR("UserActions", true);

    /**
     * This is not final because setIgnoreBreakpointsForWorkspaceRefresh replaces it. Every read
     * and write of it goes through sHonorLock.
     */
    private static MatlabMCR sWorkspaceRefreshMCR =
        new WorkspaceMCRNoBreakpoints("WorkspaceRefresh");

    /*
     * These provide safety as regards multi-threading.
     */
    private static boolean sManualActionsLegal = true;

    /**
     * sLegalityLock guards sManualActionsLegal, and sHonorLock guards sWorkspaceRefreshMCR.
     */
    private static final Object sLegalityLock = new Object();

    private static final Object sHonorLock = new Object();

    /**
     * This method returns an instance of a MatlabMCR suitable for all
     * operations that involve user-initiated actions (or otherwise capture
     * user data).
     * 
     * @return As above
     */
    public static MatlabMCR getMCRForUserActions() {
        // This instance is final and never replaced, so no lock is taken.
        return sUserActionsMCR;
    }

    /**
     * This method returns an instance of a MatlabMCR suitable for all
     * operations that involve maintaining the Workspace browser.
     * 
     * @return As above
     */
    public static MatlabMCR getMCRForWorkspaceRefresh() {
        MatlabMCR mcr = null;
        // Reading under the lock means the caller sees the latest instance installed by
        // setIgnoreBreakpointsForWorkspaceRefresh.
        synchronized (sHonorLock) {
            mcr = sWorkspaceRefreshMCR;
        }
        return mcr;
    }

    /**
     * This method returns true if user-initiated actions are currently legal,
     * otherwise it returns false.
     * 
     * @return True if user actions are presently legal, false otherwise.
     */
    public static boolean areUserActionsLegal() {
        boolean legal = true;
        synchronized (sLegalityLock) {
            legal = sManualActionsLegal;
        }
        return legal;
    }

    /**
     * This method allows the setting of the above property.
     * 
     * @param isLegal
     *            If true, user actions are legal, otherwise they are not.
     */
    public static synchronized void setUserActionsLegal(final boolean isLegal) {
        synchronized (sLegalityLock) {
            sManualActionsLegal = isLegal;
        }
    }

    /**
     * This method indicates if workspace refresh processing ignores
     * breakpoints.
     * 
     * @return True if the workspace refresh MCR ignores breakpoints, false
     *         otherwise.
     */
    public static boolean isIgnoreBreakpointsForWorkspaceRefresh() {
        boolean ignore = true;
        synchronized (sHonorLock) {
            // The answer comes from the current instance's type; no separate flag is kept.
            ignore = sWorkspaceRefreshMCR instanceof WorkspaceMCRNoBreakpoints;
        }
        return ignore;
    }

    /**
     * This method allows the caller to select if workspace refresh processing
     * ignores breakpoints.
     * 
     * @param ignoreBreakpoints
     *            If true, breakpoints are ignored, false otherwise.
     */
    public static void setIgnoreBreakpointsForWorkspaceRefresh(
            final boolean ignoreBreakpoints) {
        // Every call installs a new instance. Callers that fetched the previous instance keep
        // using it.
        synchronized (sHonorLock) {
            if (ignoreBreakpoints) {
                sWorkspaceRefreshMCR = new WorkspaceMCRNoBreakpoints(
                        "WorkspaceRefresh");
            } else {
                sWorkspaceRefreshMCR = new WorkspaceMCR("WorkspaceRefresh",
                    false);
            }
        }
    }

    /*
     * This class is supplied as a secondary guard for integrity of workspace
     * actions. An MCR dedicated to user actions throws an exception when a
     * message is created while user actions are not legal.
     */
    private static class WorkspaceMCR extends MatlabMCR {

        private final boolean iIsManualMCR;

        /**
         * This constructor allows the caller to control which kind of MCR is
         * being created.
         * 
         * @param creator
         *            A non-null name to describe this MCR for debugging.
         * @param isManualMCR
         *            True if user-initiated actions, false if auto-refresh
         *            requests.
         */
        WorkspaceMCR(final String creator, final boolean isManualMCR) {
            // For the user-action instance the resulting name is
            // "WorkspaceMCR:UserActions:UserActions".
            super("WorkspaceMCR:" + creator + ":"
                    + (isManualMCR ? "UserActions" : "WorkspaceRefresh"));
            iIsManualMCR = isManualMCR;
        }

        protected MWMessage makeNewMessage(final int data) {
            // Only an instance built with isManualMCR true checks legality, so the refresh
            // instance never throws here.
            if (iIsManualMCR && !areUserActionsLegal()) {
                throw new IllegalStateException("An MCR dedicated to "
                        + "user-initiated workspace actions has been used when "
                        + "user iteraction is not expected.  This will likely "
                        + "lead to infinite loops and bus errors.");
            }
            return super.makeNewMessage(data);
        }

    }

    /*
     * MCR that dispatches without honouring breakpoints.
     */
    private static class WorkspaceMCRNoBreakpoints extends MatlabMCRNoBreakpoints {

        WorkspaceMCRNoBreakpoints(final String creator) {
            // For example, "WorkspaceMCRNoBreakpoints:WorkspaceRefresh:Auto".
            super("WorkspaceMCRNoBreakpoints:" + creator + ":" + "Auto");
        }
    }

}
