package com.mathworks.mde.editor;

import com.mathworks.capabilities.Capability;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.cmdwin.CmdWinSinkRegistrar;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.editor.plugins.editordataservice.MatlabClientUtilities;
import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mvm.exec.ExecutionCapability;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.util.AbsoluteFile;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientProperty;
import com.mathworks.widgets.desk.DTFrame;

import java.awt.Component;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

/**
 * Opens files during Debug and places a user at the line in the file that the debugger is stopped on.
 * 
 */
public class DebugFileOpeningService
{
    /**
     * Set when debug mode is entered and cleared by the first open, so only the first breakpoint
     * gets the special front-raising behaviour.
     */
    private static volatile boolean sFirstBPInDebugMode;
    private static volatile boolean sIsShutdown = false;
    /**
     * Once this is true, setWebUI cannot clear it; only setWebUIOverride can.
     */
    private static volatile boolean isWebUI = CmdWinSinkRegistrar.isWebuiEnabled();
    private static volatile boolean isEnabled = true;
    
    private static volatile boolean forceIsJavaDesktop = false;

    /**
     * Registers the debug and shutdown hooks once, when the class is first loaded.
     */
    static
    {
        EditorStartup.addDebugObserver(new MatlabDebugAdapter()
        {
            @Override
            public void doDebugMode(boolean debugMode)
            {
                sFirstBPInDebugMode = EditorStartup.getInDebugMode();
            }
        });

        GlobalEventManager.addListener("shutdown", new GlobalEventListener()
        {
            @Override
            public void actionPerformed(String eventName)
            {
                sIsShutdown = true;
            }
        });
    }

    public static void initialize()
    {
        // This method is deliberately empty. It's called in order to force the static block to be evaluated in order
        // to trigger the connection to the services.
    }
    
    public static void setEnabled(boolean isEnabled)
    {
        DebugFileOpeningService.isEnabled = isEnabled;
    }
    
    public static void setForceIsJavaDesktop(boolean forceIsJavaDesktop) {
        DebugFileOpeningService.forceIsJavaDesktop = forceIsJavaDesktop;
    }
    
    //True when the current execution has a local client and this is not a WebUI
    private static boolean isJavaDesktop() 
    {
        // The override skips the capability check and also ignores the WebUI flag.
        if(forceIsJavaDesktop) return true;
        
        boolean isJavaDesktop = false;
        
        ExecutionCapability executionCapability = ExecutionCapability.getCurrent();
        Enumeration capabilities = executionCapability.elements();
        while (capabilities.hasMoreElements()) 
        {
            Capability capability = (Capability) capabilities.nextElement();
            if (capability.equals(Capability.LocalClient)) 
            {
                isJavaDesktop = true;
                break;
            }
        }
        
        // A WebUI session never counts as the Java desktop, even when a local client capability is
        // present.
        return !isWebUI && isJavaDesktop;
    }
    
    /**
     * Sets whether this is a WebUI, but only while the WebUI flag is not already set.
     * 
     * @param isWebUI - Whether the file is being opened in a WebUI client
     */
    public synchronized static void setWebUI(boolean isWebUI) 
    {
        if(!DebugFileOpeningService.isWebUI) 
        {
            DebugFileOpeningService.isWebUI = isWebUI;
        }
    }
    
    /**
     *  Can override previous set even if already called.
     * @param isWebUI - Whether the file is being opened in a WebUI client
     */
    public synchronized static void setWebUIOverride(boolean isWebUI) 
    {
        DebugFileOpeningService.isWebUI = isWebUI;
    }

    /**
     * Attempts to open the named file in the Editor, then moves the caret to and highlights (if necessary) the specified
     * line number.
     * 
     * @param fullPath - path of the file to open
     * @param lineNo - line to move to
     */
    public static void openFile(final String fullPath, final int lineNo)
    {
        // The enabled check runs before the client-type checks below.
        if (!isEnabled)
        {
            return;
        }

        if (sIsShutdown || shouldBlockFileFromBeingDebuggedInMatlabEditor(fullPath))
        {
            return;
        }

        MatlabClientUtilities.ClientType clientType = MatlabClientUtilities.getClientType();
        if(isJSClientThatSupportsDebugging(clientType)) 
        {
            // Web clients open the file through MATLAB's opentoline instead of the Swing editor.
            openFileInMOTW(fullPath, lineNo);
            return;
        }
        
        if (!isJavaDesktop())
        {
            return;
        }
        
        //We do not wish to attempt to debug for a given client - return
        if(isClientThatDoesNotSupportDebugging(clientType)) 
        {
            return;
        }
        
        //Must exist on Desktop
        if(!isValidPathToOpen(fullPath)) 
        {
            // Relative, bracketed or missing paths cannot be opened, but an already open Live
            // Editor copy can still be raised.
            if(MlxFileUtils.isFileSupportedInLiveEditor(fullPath)) 
            {
                LiveEditorApplication.getInstance().bringOpenEditorToFront(fullPath);
            }
            return;
        }
        
        if (MatlabDebugServices.isGraphicalDebuggingEnabled())
        {
            //Make sure the Desktop can be constructed before opening the file
            try 
            {
                // If creating the desktop throws an Error, the file is not opened.
                MLDesktop.getInstance();
            } catch (Error e) 
            {
                // Desktop does not exist, so no need to re-highlight this breakpoint
                return;
            }
        }
        
         

        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                // Checked again on the event thread because shutdown may start after the request
                // was queued.
                if (sIsShutdown)
                {
                    return;
                }

                File tempFile = new File(fullPath);

                AbsoluteFile absPath = MFilePathUtil.accountForPFilesAndMakeAbsolute(tempFile);

                try
                {
                    // The line number is passed as its absolute value, so -12 goes to line 12.
                    doOpenEditorForDebug(absPath, Math.abs(lineNo));
                }
                catch (java.lang.Error error)
                {
                }
            }
        });
    }

    /**
     * Opens the editor for the given file or brings it to front in the appropriate place, depending on the debugging
     * state and the Desktop state, then moves to the given line.
     * 
     * @param newEditorFile
     * @param line
     */
    private static void doOpenEditorForDebug(AbsoluteFile newEditorFile, int line)
    {

        Component prevSelElement = null;

        if (MLDesktop.getInstanceNoCreate() != null)
        {
            prevSelElement = EditorStartup.getParentDesktop().getSelected();
        }

        boolean bringForegroundWindowIndicator = false;

        if (MatlabDebugServices.isGraphicalDebuggingEnabled() && prevSelElement instanceof DTClientBase)
        {
            Boolean value = (Boolean) ((JComponent)prevSelElement).getClientProperty(DTClientProperty.DEBUGGER_TO_FRONT);
            if (value != null && value)
            {
                bringForegroundWindowIndicator = true;
            }
        }

        // Read and clear together so that later opens in the same debug session take the normal
        // path.
        boolean firstBPInDebugMode = sFirstBPInDebugMode;
        sFirstBPInDebugMode = false;

        // A file that is already open is only raised and moved to the line; opening it again would
        // create a second client.
        if (isEditorOpen(newEditorFile))
        {
            // Show the editor behind or atop appropriately
            Component editor = null;

            FileStorageLocation location = new FileStorageLocation(newEditorFile.toFile());

            if (MlxFileUtils.isFileSupportedInLiveEditor(newEditorFile.getName()))
            {
                editor = LiveEditorApplication.findLiveEditorClient(location);
            }
            else
            {
                editor = MatlabEditorApplication.getInstance().findEditor(location).getComponent();
            }

            DTFrame editorFrame = EditorStartup.getParentDesktop().getContainingFrame(editor);

            if (editorFrame != null && editorFrame.isMinimized() && MatlabDebugServices.isGraphicalDebuggingEnabled())
            {
                // The frame was minimized and we should be unminimizing it so show to it.
                EditorStartup.getParentDesktop().showClient(editor, null, true);
            }
            else if (bringForegroundWindowIndicator)
            {
                // The frame should be brought to the foreground
                if (editorFrame != null)
                {
                    editorFrame.toFront();
                }
                EditorStartup.getParentDesktop().toFront(editor);
            }
            else
            {
                // The frame is normal or the user wants to do nothing
                // First break point opens in editor
                if (firstBPInDebugMode && MatlabDebugServices.isGraphicalDebuggingEnabled())
                {
                    if (EditorStartup.getParentDesktop().getContainingFrame(prevSelElement) != editorFrame)
                    {
                        // first break point in editor which was not frontmost so bring it front atop others
                        if (editorFrame != null)
                        {
                            editorFrame.toFront();
                        }
                        EditorStartup.getParentDesktop().showClient(editor, null, true);
                    }
                    else
                    {
                        EditorStartup.getParentDesktop().toFront(editor);
                    }
                }
                else
                {
                    boolean isEditor = isComponentAnEditor(prevSelElement);
                    if (isEditor)
                    {
                        // If both are in the frame, bring this one front
                        if (EditorStartup.getParentDesktop().isClientDocked(prevSelElement)
                                && EditorStartup.getParentDesktop().isClientDocked(editor))
                        {
                            EditorStartup.getParentDesktop().toFrontOfGroup(editor);
                        }
                        else
                        {
                            // Show this one on top
                            EditorStartup.getParentDesktop().showClient(editor, null, true);
                        }
                    }
                    else
                    {
                        EditorStartup.getParentDesktop().toFrontOfGroup(editor);
                    }
                }
            }

            // Move to the requested line
            goToLine(newEditorFile, line);
        }
        else
        {
            // Unopened files are opened only while graphical debugging is on or debug was
            // activated, and never after shutdown.
            if (!sIsShutdown
                    && (MatlabDebugServices.isGraphicalDebuggingEnabled() || EditorStartup.wasDebugActivated()))
            {
                // If newEditorFile is a file and not blacklisted, open it
                if (newEditorFile.exists() && !MatlabDebugServices.isBlacklisted(newEditorFile.getName()))
                {
                    doOpenUnopenedEditorForDebug(newEditorFile, line, bringForegroundWindowIndicator, prevSelElement);
                }
            }
        }
    }

    /**
     * This will open a file that isn't open.
     * 
     * @param file - the file to open.
     * @param lineNumber - line number to move to and highlight (if necessary).
     * @param desiredOnTop - if true then the resulting Editor created by opening the file will be on top, otherwise
     *        we will bring the previous currently selected item to the front.
     * @param previouslySelected - the previously selected component.
     */
    private static void doOpenUnopenedEditorForDebug(final AbsoluteFile file, final int lineNumber,
            final boolean desiredOnTop, Component previouslySelected)
    {
        assert (file != null) : "The given file cannot be null.";
        assert (file.exists()) : "The given file must exist.";

        // Moving to the line happens after opening, because goToLine needs an existing editor.
        Component editorComponent = openEditorAndGetComponent(file);
        
        goToLine(file, lineNumber);

        // Get our containing frame if possible.
        if (editorComponent != null)
        {
            DTFrame frame = EditorStartup.getParentDesktop().getContainingFrame(editorComponent);

            boolean unminimized = false;
            if (frame != null && frame.isMinimized())
            {
                unminimized = true;
                EditorStartup.getParentDesktop().showClient(editorComponent, null, true);
            }

            // If the previously selected component is an editor, we do not want to modify the previously selected.
            boolean prevSelectedIsEditor = isComponentAnEditor(previouslySelected);
            
            // The new editor stays in front when it was unminimized, when it is wanted on top, or
            // when the prior selection was an editor or lives in a different frame.
            if (!unminimized && !desiredOnTop && previouslySelected != null
                    && !prevSelectedIsEditor
                    && EditorStartup.getParentDesktop().getContainingFrame(previouslySelected).equals(frame))
            {
                // Reselect the previously selected component later, after the pending tab change events of the
                // newly opened editor have been processed.
                final Component finalPrevSel = previouslySelected;

                // Deferred so the new editor's pending tab selection events run first; otherwise
                // they would override this reselection.
                javax.swing.SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        EditorStartup.getParentDesktop().setClientSelected(finalPrevSel, true);
                    }
                });
            }
        }
    }

    /**
     * Open an editor and return its editor component.
     * 
     * @param aFile File
     * @return Component This returns a MATLAB Editor or a Live Editor.
     */
    static Component openEditorAndGetComponent(final AbsoluteFile aFile)
    {
        Component editorComponent = null;
        EditorUtils.openFileInAppropriateEditor(aFile.toFile());

        // Live Editor clients are looked up by canonical location, which differs from the path
        // that was opened.
        if (MlxFileUtils.isFileSupportedInLiveEditor(aFile.getName()))
        {
            // Look up the Live Editor client by the canonical file location.
            File canonicalFile = EditorUtils.getCanonicalFile(aFile.toFile());
            FileStorageLocation location = new FileStorageLocation(canonicalFile);

            editorComponent = LiveEditorApplication.findLiveEditorClient(location);
        }
        else
        {
            editorComponent = EditorUtils.getEditorForFile(aFile.toFile()).getComponent();
        }

        return editorComponent;
    }

    /**
     * Bring to line of given file, if it's a Matlab editor
     * 
     * @param aFile File
     * @param aLine Line
     */
    static void goToLine(final AbsoluteFile aFile, final int aLine)
    {
        FileStorageLocation location = new FileStorageLocation(aFile.toFile());
        // Live Editor files are skipped; only MATLAB Editor documents are moved to the line.
        if (!MlxFileUtils.isFileSupportedInLiveEditor(aFile.getName()))
        {
            // Go to the correct line
            Editor editor = MatlabEditorApplication.getInstance().findEditor(location);
            if (editor != null)
            {
                editor.goToLine(aLine, false);
            }
        }
    }

    // A path is valid if it has no enclosing angle brackets, is absolute and exists
    static boolean isValidPathToOpen(String path)
    {
        File mFile = new File(path);
        // Must not start with '<'
        if (path.trim().startsWith("<"))
        {
            return false;
        }
        // Must not end with '>'
        else if (path.trim().endsWith(">"))
        {
            return false;
        }
        // Must be absolute
        else if (!mFile.isAbsolute())
        {
            return false;
        }
        // Must exist
        else if (!mFile.exists())
        {
            return false;
        }
        return true;
    }

    static boolean isComponentAnEditor(Component component)
    {
        return (component instanceof EditorViewClient || component instanceof LiveEditorClient);
    }

    /**
     * Determines if the editor is open for the given file.
     *
     * @param aFile File
     * @return boolean
     */
    static boolean isEditorOpen(AbsoluteFile aFile)
    {
        boolean isOpen = false;

        FileStorageLocation location = new FileStorageLocation(aFile.toFile());
        // A Live Editor file is reported closed while the Live Editor is not initialized; the
        // MATLAB Editor lookup is not tried for it.
        if (MlxFileUtils.isFileSupportedInLiveEditor(aFile.getPath()) && LiveEditorApplication.isInitialized())
        {
            isOpen = LiveEditorApplication.findLiveEditorClient(location) != null;
        }
        else if (MatlabEditorApplication.isInitialized())
        {
            isOpen = MatlabEditorApplication.getInstance().findEditor(location) != null;
        }
        return isOpen;
    }

    /**
     * These file types should never allow breakpoints or similar actions in the MATLAB Editor.
     *
     * @param aFilePath Path of the file to examine.
     * @return boolean True if debugging should be blocked in the MATLAB Editor, false otherwise.
     */
    public static boolean shouldBlockFileFromBeingDebuggedInMatlabEditor(String aFilePath)
    {
        if (PlatformInfo.isWindows())
        {
            // Lowercased on Windows so that extensions like ".MLAPP" match as well.
            aFilePath = aFilePath.toLowerCase();
        }

        return FilenameUtils.isExtension(aFilePath, "mlapp") || FilenameUtils.isExtension(aFilePath, "mapp")
                || FilenameUtils.isExtension(aFilePath, "sfx");
    }
    
    private static void openFileInMOTW(String path, int lineNumber) 
    {
        // An empty path is ignored; a bare name with no directory part is passed on unchanged.
        if (path.isEmpty()) 
        {
            return;
        }
        String fileToOpen = path;
        if (!StringUtils.isEmpty(FilenameUtils.getPath(path))) 
        {
            AbsoluteFile absFile = MFilePathUtil
                        .accountForPFilesAndMakeAbsolute(new File(path));
            if (!absFile.exists()) 
            {
                return;
            }
            fileToOpen = absFile.getPath();
        }
        if (MatlabDebugServices.isGraphicalDebuggingEnabled()) 
        {
            try 
            {
                // Passes the file, the line and column 1, and asks for no outputs.
                Matlab.mtFevalForDebug("opentoline", new Object[] {fileToOpen, lineNumber, 1}, 0);
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
    }
    
    private static boolean isJSClientThatSupportsDebugging(MatlabClientUtilities.ClientType type) 
    {
        // A WebUI session counts as a JS client whatever the reported client type.
        return isWebUI || type == MatlabClientUtilities.ClientType.MATLAB_ONLINE || type == MatlabClientUtilities.ClientType.MATLAB_ACADEMY;
    }
    
    private static boolean isClientThatDoesNotSupportDebugging(MatlabClientUtilities.ClientType type)
    {
        return type == MatlabClientUtilities.ClientType.MATLAB_MOBILE;
    }

}
