/*
 * Registers itself with the MATLAB workspace listener and, on each workspace change, asks MATLAB
 * to run "whos" on a peer workspace object without waiting for it to finish. Adding and removing
 * the registration is deferred through Matlab.whenMatlabIdle. The MVM instance is looked up on the
 * first command and reused after that. Both output writers are reused and emptied before each
 * request. Exceptions thrown while checking the peer or submitting the request are caught and
 * dropped.
 */
package com.mathworks.mlwidgets.array.web;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceChange;
import com.mathworks.mlwidgets.workspace.WorkspaceObserver;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;

import java.io.StringWriter;

import org.jetbrains.annotations.NotNull;

/**
 * WebWorkspaceListener - primary purpose is to listen to change events in the MATLAB workspace.
 */
public class WebWorkspaceListener implements WorkspaceObserver

{
    /**
     * Held as Object but cast to UDDObject in workspaceUpdate; when null, updates do nothing.
     */
    private Object fPeerModelWorkspace;
    /**
     * Stays null until the first doExecuteCommand call, which uses it as the signal to do one-time
     * setup.
     */
    private MVM fMvmInstance = null;
    private StringWriter fOutWriter = new StringWriter();        // receives command output
    /**
     * Error output of submitted requests; like fOutWriter it is shared by every request and
     * emptied before each one.
     */
    private StringWriter fErrWriter = new StringWriter();

    /**
     * Only stores the peer; no events arrive until one of the add methods is called.
     */
    public WebWorkspaceListener(Object peerModelWorkspace)
    {
        fPeerModelWorkspace = peerModelWorkspace;
    }


    public void addWorkspaceListener()
    {
        // The registration runs as an idle callback, not on the caller's thread, so it may not be
        // in place when this method returns.
        Matlab.whenMatlabIdle(new Runnable()
                              {
                                  public void run()
                                  {
                                      MatlabWorkspaceListener.addWorkspaceChangeObserver(WebWorkspaceListener.this);
                                  }
                              }
        );
    }

    /**
     * Same deferral as addWorkspaceListener, but it registers through
     * addWorkspaceChangeObserverNoUpdate.
     */
    public void addWorkspaceListenerNoUpdate()
    {
        Matlab.whenMatlabIdle(new Runnable()
                              {
                                  public void run()
                                  {
                                      MatlabWorkspaceListener.addWorkspaceChangeObserverNoUpdate(WebWorkspaceListener.this);
                                  }
                              }
        );
    }

    public void removeWorkspaceListener()
    {
        Matlab.whenMatlabIdle(new Runnable()
                              {
                                  public void run()
                                  {
                                      MatlabWorkspaceListener.removeWorkspaceChangeObserver(WebWorkspaceListener.this);
                                  }
                              }
        );
    }

    //============================================================================
    // WorkspaceObserver interface method
    //============================================================================
    public void workspaceUpdate( WorkspaceChange changeInformation, WhosInformation whosInformation)
    {            
        try
        {
            // The peer is checked on every event because it can become invalid after this listener
            // was created.
            if( fPeerModelWorkspace != null && ((UDDObject)fPeerModelWorkspace).isValid()){
                doExecuteCommand("whos", fPeerModelWorkspace );
            }
        }
        catch (Exception e)
        {
   
        }
    }


    /**
     * Submit the MATLAB command for asynchronous execution and collect output.
     *
     * @param command command to be executed
     */
    private void doExecuteCommand(@NotNull final String command, @NotNull Object peerWorkspace)
    {

               // On first use the MVM is fetched and fresh writers replace the ones from the field
               // initializers.
               if (fMvmInstance == null)
            {
                fMvmInstance = MvmContext.get();
                fOutWriter = new StringWriter();
                fErrWriter = new StringWriter();        
            }
            else
            {
                // Truncating the shared buffers keeps text from an earlier request out of this
                // one.
                fOutWriter.getBuffer().setLength(0);
                fErrWriter.getBuffer().setLength(0);
            }

            // submit hands the request to the executor and returns at once, so the writers are not
            // read here.
            try
            {
                // set up request to be processed by MATLAB
                MatlabFevalRequest request = new MatlabFevalRequest(command, 0, fOutWriter, fErrWriter,
                                                                    new Object[] { peerWorkspace });

                // Submit request
                fMvmInstance.getExecutor().submit(request);
             
            }
            catch (Exception e)
            {
                
            }
    }
    
}
