/*
 * Runs the MATLAB desktop window system as a single shared instance built on the generic Desktop
 * base class. The constructor loads a starting layout picked by screen width and registers exit
 * and quit hooks with MATLAB. initMainFrame, called on the MATLAB thread, runs an Initializer on
 * the event dispatch thread, either queued or waited on, to build and show the frames. Readiness
 * arrives through an idle event or a delayed ping, and handleMatlabReady then enables actions,
 * loads tools, runs queued ready listeners and turns layout saving back on. Execution events drive
 * the status text, and a large set of lazily created actions backs the menus and toolstrip.
 */
package com.mathworks.mde.desk;

import com.mathworks.comparisons.main.ComparisonUtilities;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileIconUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.idlebusy.MatlabIdleBusyStatusEvent;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.mde.array.ArrayEditorToolstripTabFactory;
import com.mathworks.mde.cmdhist.AltHistory;
import com.mathworks.mde.cmdhist.HistoryTelemetryCollector;
import com.mathworks.mde.cmdwin.CmdWinMLIF;
import com.mathworks.mde.cmdwin.CmdWinPrefs;
import com.mathworks.mde.cmdwin.CmdWinSinkRegistrar;
import com.mathworks.mde.cmdwin.XCmdWndView;
import com.mathworks.mde.editor.EditorOptions;
import com.mathworks.mde.editor.EditorPauseAction;
import com.mathworks.mde.editor.EditorToolSetFactory;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.editor.EditorViewToolSetFactory;
import com.mathworks.mde.editor.MatlabBusyIdleStateManager;
import com.mathworks.mde.editor.codepad.CodepadToolSetFactory;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mde.functionbrowser.FunctionBrowser;
import com.mathworks.mde.licensing.borrowing.BorrowUI;
import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.mde.liveeditor.LiveEditorInitializationManager;
import com.mathworks.mde.liveeditor.LiveEditorToolSetFactory;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentListener;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.mde.vrd.LicenseActionsFactory;
import com.mathworks.mde.vrd.LicenseToolSetFactory;
import com.mathworks.mde.webintegration.checkforupdates.CheckForUpdatesDialogFactory;
import com.mathworks.mde.webintegration.supportrequest.SupportRequestFactory;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlservices.MLCommandHistoryServices;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlservices.MatlabDesktop;
import com.mathworks.mlservices.MatlabPauseObserver;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mlwidgets.dialog.filters.MatlabProductFileExtensionFilter;
import com.mathworks.mlwidgets.explorer.extensions.matlab.BlankMFileTemplate;
import com.mathworks.mlwidgets.explorer.extensions.matlab.ClassMFileTemplate;
import com.mathworks.mlwidgets.explorer.extensions.matlab.EnumerationMFileTemplate;
import com.mathworks.mlwidgets.explorer.extensions.matlab.ExampleMFileTemplate;
import com.mathworks.mlwidgets.explorer.extensions.matlab.FunctionMFileTemplate;
import com.mathworks.mlwidgets.explorer.extensions.matlab.SystemMFileTemplate;
import com.mathworks.mlwidgets.explorer.extensions.matlab.TestClassMFileTemplate;
import com.mathworks.mlwidgets.favoritecommands.FavoriteCommands;
import com.mathworks.mlwidgets.favoritecommands.FavoriteCommandsToolSetFactory;
import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.mlwidgets.shortcuts.ShortcutsToolstripTabFactory;
import com.mathworks.mlwidgets.util.MatlabDropTargetListener;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.MvmSession;
import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.FileExtensionFilterUtils;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.services.Branding;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.toolstrip.accessories.QuickAccessConfigurationActions;
import com.mathworks.toolstrip.accessories.QuickAccessToolBar;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.ImplementorsCacheFactory;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.StringUtils;
import com.mathworks.util.WebuiStatus;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.action.AbstractOpenAction;
import com.mathworks.widgets.action.AbstractPasteAction;
import com.mathworks.widgets.debug.DebuggerManager;
import com.mathworks.widgets.desk.DTClient;
import com.mathworks.widgets.desk.DTClientListener;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.DTGroup;
import com.mathworks.widgets.desk.DTLayoutLibrary;
import com.mathworks.widgets.desk.DTLocation;
import com.mathworks.widgets.desk.DTMainToolBarSupplier;
import com.mathworks.widgets.desk.DTMenuBar;
import com.mathworks.widgets.desk.DTMnemonicsProvider;
import com.mathworks.widgets.desk.DTMultipleClientFrame;
import com.mathworks.widgets.desk.DTOnTopWindow;
import com.mathworks.widgets.desk.DTSingleClientFrame;
import com.mathworks.widgets.desk.DTToolBarLocation;
import com.mathworks.widgets.desk.DTToolstripFactory;
import com.mathworks.widgets.desk.DTUtilities;
import com.mathworks.widgets.desk.DTWindowCloser;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.desk.LayoutLogger;
import com.mathworks.widgets.desk.MacScreenMenuProxy;
import com.mathworks.widgets.desk.RecentFiles;
import com.mathworks.widgets.desk.ToolstripInfoRegistrar;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The MATLAB desktop.
 */
public class MLDesktop extends Desktop implements MLExecutionListener, MatlabDesktop {

    /**
     * Evaluates MATLAB commands for the actions and for pingMatlab, usually through
     * evalConsoleOutput so the command runs as if typed at the console.
     */
    private Matlab fMatlab = new Matlab();
    /**
     * Last status shown by the desktop, with the profiler flag folded in by stateChanged. The
     * shared doMatlabStatus runnable reads it when it runs on the event dispatch thread, not when
     * it was queued.
     */
    private MLExecutionEvent.InterpretedStatus fMatlabStatus;
    /**
     * True only while createMainFrame is constructing the MLMainFrame. isMatlabReady reads it so
     * the desktop is not reported ready while its main frame is still being built.
     */
    private boolean fIsCreatingMainFrame;
    /**
     * When true, selectionPermitted refuses to bring a figure forward while an editor client is
     * frontmost, so the editor keeps focus.
     */
    private boolean fRetainEditorFocus;
    /**
     * Captured from BorrowUI at the start of each initMainFrame call, before any frame is built.
     */
    private boolean fLicenseBorrowingEnabled;
    /**
     * Makes the two confirmation-dialog entries get added to the preferences panel once, even if
     * initMainFrame runs again after the main frame was closed.
     */
    private boolean fIsFirstInit = true;
    /**
     * Guards the title preference listeners so a second initialization does not register them
     * again and update the title twice per change.
     */
    private boolean fIsPrefListenerRegistered = false;
    /**
     * Whether the current folder toolbar is borrowed into the main frame below the toolstrip. It
     * is written by setCurrentFolderBarBelowToolstrip and closeMainFrame and is saved into the
     * layout by saveLayout.
     */
    private boolean fIsCurrentFolderBarBelowToolstrip;
    /**
     * Bit count shown in the title. getTitle adds it only when it is above zero, so the starting
     * value of -1 leaves it out of the title.
     */
    private int fNumberOfBits = -1;
    /**
     * Cached preference value. It stays null until undockSingletonsOnTop first reads it, and later
     * preference changes are not picked up after that.
     */
    private Boolean fUndockSingletonsOnTop;
    /**
     * Registered as the default pause observer in the constructor and removed again when the
     * global "shutdown" event fires.
     */
    private DesktopStatusPauseObserver fPauseObserver;
    /**
     * Listeners that were added before MATLAB was ready. The list is created on the first deferred
     * add, so it can be null, and handleMatlabReady empties it after calling each one.
     */
    private List<MatlabReadyListener> fReadyListeners;

    /**
     * A null value means usingAsynchronousStartup falls back to a system property. A non-null
     * value set through useAsynchronousStartup takes precedence.
     */
    private Boolean fAsyncDesktopInit = null;   // Override for the async desktop init

    /**
     * Cleared at the start of initMainFrameFromThread and set by the first handleMatlabReady call.
     * Later calls from the idle listener or the ping timer return early because of it.
     */
    private boolean fInitializationComplete;

    /**
     * True from initialization until the first IDLE status. stateChanged then clears it and blanks
     * the idle text, so "Ready" is shown only the first time.
     */
    private boolean fNeedToUpdateIdle;
    /**
     * One drop listener, created on first use, shared by the main frame and every group added
     * through addGroup.
     */
    private DropTargetListener fDropListener;

    /**
     * Component help actions cached by client or group name, so each name gets one action that all
     * menus share.
     */
    private Map<String, Action> fComponentHelpActionTable = new Hashtable<String, Action>();
    /**
     * Most of these action fields hold the instance their getter creates on the first call, so
     * menus, toolstrip and key bindings act on the same object. Actions that start disabled until
     * MATLAB is ready are enabled again in handleMatlabReady when their field is non-null.
     */
    private Action fNewBlankMFileAction;
    private Action fNewFunctionMFileAction;
    private Action fNewExampleMFileAction;
    private Action fNewClassMFileAction;
    private Action fNewEnumerationMFileAction;
    private Action fNewLiveScriptFileAction;
    private Action fNewLiveFunctionFileAction;
    private Action fNewLiveClassFileAction;
    private Action fNewLiveTaskClassAction;
    private Action fNewSystemMFileAction;
    private Action fNewFigureAction;
    private Action fNewVariableAction;
    private Action fNewModelAction;
    private Action fNewAppAction;
    private Action fOpenAction;
    private Action fInstallAppAction;
    private Action fCloseDesktopAction;
    private Action fImportAction;
    private Action fSaveWorkspaceAction;
    private Action fSetPathAction;
    private Action fPreferencesAction;
    private Action fQuitAction;
    private Action fPasteSpecialAction;
    private Action fFindFilesAction;
    private Action fClearCommandAction;
    private Action fClearHistoryAction;
    private Action fClearWorkspaceAction;
    private Action fClearAllAction;
    private Action fVisitWebSiteAction;
    private Action fVisitMatlabCentralAction;
    private Action fVisitNewProductsAction;
    private Action fVisitLoginAction;
    private Action fVisitTrialsAction;
    private Action fVisitStudentFAQAction;
    private Action fVisitStudentCenterAction;
    private Action fVisitStoreAction;
    private Action fVisitTechSupportAction;
    private Action fVisitTrainingAction;
    private Action fVisitAppsAction;
    private Action fVisitHG2DiscoveryAction;
    private Action fVisitAccessibilityStatementAction;
    private Action fProductHelpAction;
    private Action fDesktopHelpAction;
    private Action fFunctionBrowserAction;
    private Action fCheckForUpdatesAction;
    private Action fSupportRequestAction;
    private Action fLicenseBorrowAction;
    private Action fExamplesAction;
    private Action fTermsOfUseAction;
    private Action fPatentsAction;
    private Action fAboutAction;
    private Action fVisitTutorialsAction;
    private Action fVisitMLTutorialsAction;
    private Action fVisitSLTutorialsAction;
    private Action fLaunchSimulinkAction;
    private Action fLaunchGuideAction;
    private Action fLaunchProfilerAction;
    private Action fLaunchComparisonToolAction;

    /**
     * The two opposite move actions. setCurrentFolderBarBelowToolstrip calls update on each when
     * the bar moves, so their selected state follows the actual position.
     */
    private MoveCurrentFolderBarAction fMoveCFBarToBrowserAction;
    private MoveCurrentFolderBarAction fMoveCFBarBelowToolstripAction;

    /**
     * Desktop strings used for labels, menu items, status texts and dialog messages across this
     * class and its inner actions.
     */
    protected static final ResourceBundle sMLRes =
            ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_" + "Desktop");
    /**
     * The single desktop instance. It is created lazily by getInstance and read without creating
     * by getInstanceNoCreate, both under the class lock.
     */
    private static MLDesktop sInstance = null;

    private static final String MATLAB = "MATLAB";
    /**
     * Preference key shared by the quit confirmation item registered in initMainFrame and the
     * dialog shown by QueryClose, which ties the two together.
     */
    private static final String EXIT_CONFIRM = "MatlabExitConfirm";
    /**
     * Identifier passed to nativeToc at the end of an asynchronous initialization to label the
     * recorded timing.
     */
    private static final String ASYNC_TIC_ID_DESKTOP_INITIALIZATION = "Init Desktop";
    private static final String UNDOCK_SINGLETONS_ON_TOP = "MATLABSingletonsOnTop";
    /**
     * Stored layouts that name this classic history class are redirected in createClientComponent
     * to the class named on the next line.
     */
    private static final String CLASSIC_HISTORY_CLASS_NAME = "com.mathworks.mde.cmdhist.CmdHistoryWindow";
    private static final String ALT_HISTORY_CLASS_NAME = "com.mathworks.mde.cmdhist.AltHistory";
    /**
     * Width threshold, scaled for screen resolution. A screen wider than this uses the wide-screen
     * layouts; at a scale of 1, a screen 1920 pixels wide exceeds 1366 and gets them.
     */
    private static final int WIDE_SCREEN_THRESHOLD = ResolutionUtils.scaleSize(1366);
    /**
     * Channel prefix for template messages. setTemplate appends the editor's unique key to it to
     * address one document.
     */
    private static final String APPLY_TAMPLATE_NAMESPACE = "/templateService/applyTemplate/";
    /**
     * Template type names sent in TemplateData by updateTemplate. The three plain ones are also
     * mapped to file templates by getTemplateClass for the non-live path.
     */
    private static final String LIVE_FUNCTION = "liveFunction";
    private static final String LIVE_CLASS = "liveClass";
    private static final String FUNCTION = "plainFunction";
    private static final String CLASS = "plainClass";
    private static final String TESTCLASS = "plainTestClass";
    private static final String LIVETASKCLASS = "liveTaskClass";

    /**
     * Created in getInstance only after the constructor returns, so code that runs during
     * construction cannot use it. attemptClose and QuitAction route MATLAB exit through it.
     */
    private MLDesktopShutdownHelper fMLDesktopShutdownHelper;

    /**
     * Names of clients and groups as they appear in the layout files. They are the keys for
     * getDTClient, getGroup, showClient, closeClient and sClientInfoTable.
     */
    private static final String COMMAND_WINDOW_NAME = "Command Window";
    private static final String COMMAND_HISTORY_NAME = "Command History";
    private static final String FILE_BROWSER_NAME = "Old Current Directory";
    private static final String WORKSPACE_BROWSER_NAME = "Workspace";
    private static final String HELP_BROWSER_NAME = "Help";
    private static final String DOC_CENTER_NAME = "Doc Center";
    private static final String PROFILER_NAME = "Profiler";
    private static final String EXPLORER_NAME = "Current Directory";
    public static final String FILE_EXCHANGE_NAME = "File Exchange";
    static final String EDITOR_NAME = "Editor";
    private static final String FIGURES_NAME = "Figures";
    private static final String WEB_BROWSER_NAME = "Web Browser";
    static final String VARIABLE_EDITOR_NAME = "Array Editor";
    private static final String FILE_COMPARISONS_NAME = "File Comparisons";
    private static final String CURRENT_FOLDER_TOOLBAR_NAME = "Current DirectoryToolBar";

    /**
     * Layout indices passed to the inherited restoreLayout(int) by the setXxxLayout methods.
     */
    private static final int DEFAULT_LAYOUT = 0;
    private static final int COMMAND_ONLY_LAYOUT = 1;
    private static final int COMMAND_AND_HISTORY_LAYOUT = 2;
    private static final int ALL_TABBED_LAYOUT = 3;
    private static final int ALL_BUT_COMMAND_MINIMIZED_LAYOUT = 4;

    /**
     * Web addresses handed to WebAction. The two tutorial launchpad addresses get the release text
     * appended by appendRelease in their getters.
     */
    private static final String WEB_MATHWORKS = "https://www.mathworks.com/pl_homepage";
    private static final String WEB_LOGIN = "https://www.mathworks.com/pl_accesslogin";
    private static final String WEB_STUDENT_FAQ = "https://www.mathworks.com/pl_studentfaq";
    private static final String WEB_STUDENT_CENTER = "https://www.mathworks.com/pl_studentcenter";
    private static final String WEB_PRODUCTS = "https://www.mathworks.com/pl_products";
    private static final String WEB_SUPPORT = "https://www.mathworks.com/pl_support";
    private static final String WEB_TRAINING = "https://www.mathworks.com/pl_learn";
    private static final String WEB_STORE = "https://www.mathworks.com/pl_store";
    private static final String WEB_TRIALS = "https://www.mathworks.com/pl_trials";
    private static final String WEB_MATLAB_CENTRAL = "https://www.mathworks.com/pl_mlc";
    private static final String WEB_STUDENT_PRODUCTS = "https://www.mathworks.com/pl_studentversion";
    private static final String WEB_APPS = "https://www.mathworks.com/fileexchange_apps";
    private static final String WEB_HG2_DISCOVERY = "https://www.mathworks.com/pl_hg2_discovery";
    private static final String WEB_ACCESSIBILITY = "https://www.mathworks.com/pl_accessibility";
    private static final String TUTORIALS_URL = "https://www.mathworks.com/academia/student_center/tutorials";
    private static final String ML_TUTORIALS_URL = "https://www.mathworks.com/academia/student_center/tutorials/mltutorial_launchpad.html?s_cid=0310_ptow_sv_tutorial_matlab_";
    private static final String SL_TUTORIALS_URL = "https://www.mathworks.com/academia/student_center/tutorials/sltutorial_launchpad.html?s_cid=0310_ptow_sv_tutorial_simulink_";

    /**
     * Attribute names and values that saveLayout writes onto the layout element and restoreLayout
     * reads back.
     */
    private static final String CURRENT_FOLDER_BAR_ATTRIBUTE = "CurrentFolderBarBelow";
    private static final String SHOW_SHORTCUTS_TAB_ATTRIBUTE = "ShowShortcutsTab";
    private static final String YES_VALUE = "yes";
    private static final String NO_VALUE = "no";

    /**
     * Runs the runnable only when JVM shutdown has not begun and reports whether it ran. A
     * non-daemon thread parked on a two-party barrier keeps the JVM from starting a normal exit,
     * which would otherwise happen when the last non-daemon thread ends during the check. The
     * first pair of awaits confirms the thread is running. The shutdown-hook probe then detects an
     * exit already in progress, and the await in finally releases the thread. Interruption or a
     * broken barrier returns false without running anything.
     */
    private static boolean ifJavaIsNotShuttingDown(final Runnable runnable) {
        final CyclicBarrier b = new CyclicBarrier(2);

        final Thread t = new Thread(new Runnable() {
            @Override public void run() {
                try {
                    // Wait until shutdown-helper thread has been added
                    b.await();

                    // The barrier will be broken when the shutdown-helper thread has been removed
                    b.await();
                } catch (InterruptedException | BrokenBarrierException e) {
                    // No panic
                }
            }
        }, "MLDesktop Shutdown Preventer");
        // Must be non-daemon, because a daemon thread would not hold the JVM open while the check
        // and the runnable are under way.
        t.setDaemon(false);
        t.start();

        try {
            // Ensure that the non-daemon thread is running before adding shutdown-helper
            b.await();

            try {
                // Never started; it serves only as a probe. addShutdownHook throws
                // IllegalStateException once shutdown has begun, and removing it right away leaves
                // no hook behind.
                final Thread helper = new Thread();
                final Runtime runtime = Runtime.getRuntime();

                // Will throw IllegalStateException if shutdown is in progress
                runtime.addShutdownHook(helper);
                // Not in shutdown so we can now safely remove the helper
                runtime.removeShutdownHook(helper);

                // Runs on the calling thread while the preventer thread still waits at its second
                // await. If it throws, the finally still releases that thread.
                runnable.run();
                return true;
            } catch (IllegalStateException e) {
                // No panic
                return false;
            } finally {
                // Let the non-daemon thread terminate
                b.await();
            }
        } catch (InterruptedException | BrokenBarrierException e) {
            // No panic
            return false;
        }
    }

    /**
     * Returns the text between the first '(' and the first ')' of the native version string; for
     * "x (abc) y" the result is "abc". A missing ')' or a null version makes substring or indexOf
     * throw, which is caught and turned into an empty string.
     */
    private static String getRelease() {
        String version = NativeMatlab.GetMatlabVersion();
        // Return the text between the parentheses of the version string
        try {
            return version.substring(version.indexOf('(') + 1, version.indexOf(')'));
        } catch (Exception e) {
            return "";
        }
    }

    // Only called from getInstance().
    private MLDesktop() {
        // Creates the base desktop under the name "MATLAB", which getInitFile also uses when
        // locating the layout file.
        super(MATLAB, false);

        // Gives the file explorer a hook back into this desktop before any client is created.
        Explorer.setDesktopExplorerAdapter(new DesktopExplorerAdapterImpl(this));

        // This branch runs only on Linux with a display, with MATLAB available and with the
        // platform version below 10. It then writes the desktop title into the toolkit's private
        // application class name by reflection.
        if (PlatformInfo.isLinux() && !GraphicsEnvironment.isHeadless() &&
            Matlab.isMatlabAvailable() && PlatformInfo.getVersion() < 10) {
            try {
                // Set the AWT application class name to the desktop title
                Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
                // Reflective access to a private field of the toolkit implementation. A toolkit
                // without that field throws NoSuchFieldException, which the catch prints before
                // startup continues.
                Field field = defaultToolkit.getClass().getDeclaredField("awtAppClassName");
                field.setAccessible(true);
                field.set(defaultToolkit, getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The closer list is final and assigned here, before anything can call canClose or close.
        fMatlabThreadClosers = new Vector<DTWindowCloser>();

        fDocumentContainment = 2;

        // The starting layout comes from a bundled resource chosen by screen width. If the
        // resource cannot be found or parsed, the exception is caught and only a message is
        // printed, so the desktop starts with no groups or singletons from it.
        URL r = MLDesktop.class.getResource("resources/" + getInitialLayoutFilename());

        try {
            InputStream s = r.openStream();
            SimpleElement layoutElement = parseLayout(s);
            s.close();
            // Groups are defined before singletons, both from the same parsed layout element.
            addGroups(layoutElement);
            addSingletons(layoutElement);
        } catch (Exception e) {
            System.out.println(getString("error.ReadingConfigFile"));
        }

        // When MATLAB is shutting itself down it asks us if it is OK and we can switch off.
        Matlab.registerExitPredicate(new Callable<Boolean>() {
            // MATLAB calls this predicate when it wants to exit. Returning false from canClose,
            // for example after the user answers No, vetoes the exit.
            @Override public Boolean call() {
                return canClose();
            }
        });

        // Close the desktop when MATLAB quits, unless the JVM is already shutting down.
        Matlab.registerQuitListener(new Runnable() {
            @Override public void run() {
                // Closes the desktop when MATLAB quits. The close is skipped if the JVM is already
                // shutting down, so the desktop does not tear down while JVM shutdown is already
                // in progress.
                ifJavaIsNotShuttingDown(new Runnable() {
                    @Override public void run() {
                        close();
                    }
                });
            }
        });

        // useToolstrip returns true in this class, so unless a subclass overrides it the debugger
        // step, continue, breakpoint-clearing, exit-debug and pause actions are registered with
        // the desktop.
        if (useToolstrip()) {
            DebuggerManager debuggerManager = DebuggerManager.getInstance();
            addAction(debuggerManager.getStepAction());
            addAction(debuggerManager.getStepInAction());
            addAction(debuggerManager.getStepOutAction());
            addAction(debuggerManager.getContinueAction());
            addAction(DebugActions.getClearAllBkptsAction());
            addAction(debuggerManager.getExitDebugAction());
            addAction(EditorPauseAction.getAction());
        }

        // The pause observer shows "Pausing" in the status bar. It is removed on the global
        // "shutdown" event so it does not outlive the desktop.
        fPauseObserver = new DesktopStatusPauseObserver();
        MatlabDebugServices.addDefaultPauseObserverListener(fPauseObserver);
        GlobalEventManager.addListener("shutdown",
                                       new GlobalEventListener() {
                                           public void actionPerformed(String eventName) {
                                               MatlabDebugServices.removeDefaultPauseObserverListener(fPauseObserver);
                                           }
                                       });
    }

    /**
     * Returns the single instance of the MATLAB desktop
     *
     * @return  MLDesktop instance, or null if WebUI is enabled.
     */
    public static synchronized MLDesktop initInstance() {
        // Returns null when WebUI is enabled, so callers get no Java desktop in that mode;
        // otherwise it behaves like getInstance.
        return WebuiStatus.isWebuiEnabled() ? null : getInstance();
    }

    /**
     * Creates the singleton on the first call under the class lock. The shutdown helper is
     * attached afterwards, so the constructor must not use fMLDesktopShutdownHelper.
     */
    public static synchronized MLDesktop getInstance() {
        if (sInstance == null) {
            sInstance = new MLDesktop();
            sInstance.fMLDesktopShutdownHelper = new MLDesktopShutdownHelper();
        }
        return sInstance;
    }

    /**
     * Returns the instance only if it already exists, and null otherwise, without the side effects
     * of construction.
     */
    public static synchronized MLDesktop getInstanceNoCreate() {
        return sInstance;
    }


    /**
     * Overrides whether the asynchronous desktop startup is used.
     * @param async true to use async startup
     */
    public void useAsynchronousStartup(boolean async) {
        // Autoboxed into fAsyncDesktopInit, which then takes precedence over the system property.
        fAsyncDesktopInit = async;
    }

    /**
     * Indicates if asynchronous desktop startup is being used.
     *
     * @return true if using asynchronous desktop startup, false otherwise.
     */
    public boolean usingAsynchronousStartup() {
        // Without an override, the system property decides and defaults to "true".
        // Boolean.valueOf(String) ignores case, so "TRUE" gives true and any other word, such as
        // "yes", gives false.
        return fAsyncDesktopInit != null ?
                fAsyncDesktopInit.booleanValue() :
                Boolean.valueOf(System.getProperty("com.mathworks.mde.desk.asyncDesktopInit", Boolean.valueOf(true).toString())).booleanValue();
    }

    /**
     * Begins starting the desktop.
     */
    @Override
    public void initMainFrame(final boolean splashWindowPresent, final boolean restoreLayout, final boolean restoreAllClients) {

        // Must be called on the MATLAB thread. The frame work itself is handed to the event
        // dispatch thread below.
        assert (NativeMatlab.nativeIsMatlabThread());

        // If WebUI is enabled the desktop is not initialized.
        if (CmdWinSinkRegistrar.isWebuiEnabled()) {
            // With WebUI enabled no Java desktop is built, but a splash screen that is present
            // still has to be hidden.
            if (splashWindowPresent) NativeMatlab.nativeHideSplashScreen();
            return;
        }

        // A second call while a main frame exists does nothing.
        if (fMainFrame != null) return; // already initialized

        fLicenseBorrowingEnabled = BorrowUI.getInstance().isBorrowingEnabled();

        // The Command Window clear confirmation and the quit confirmation are added to the
        // confirmation preferences panel once per process. The quit item uses the same key as
        // QueryClose.
        if (fIsFirstInit) {
            fIsFirstInit = false;
            ConfirmationDialogPrefsPanel.addDialogItem(sMLRes.getString("title.CommandWindow"),
                                                       sMLRes.getString("message.ClearCWPref"),
                                                       CmdWinPrefs.getShowClearConfirmationPrefKey(), true);
            ConfirmationDialogPrefsPanel.addDialogItem(sMLRes.getString("message.General"),
                                                       sMLRes.getString("message.QuitPref"),
                                                       EXIT_CONFIRM, false);
        }

        CmdWinSinkRegistrar.register();

        try {
            // Asynchronous startup queues the Initializer and returns at once. Synchronous startup
            // blocks the MATLAB thread until the Initializer has run, while still dispatching
            // events. An Error thrown on the synchronous path is reported in a dialog, and any
            // other throwable is only logged.
            if (usingAsynchronousStartup()) {
                EventQueue.invokeLater(new Initializer(splashWindowPresent, restoreLayout, restoreAllClients, usingAsynchronousStartup()));
            } else {
                AWTUtilities.invokeAndWaitWithDispatch(new Initializer(splashWindowPresent, restoreLayout, restoreAllClients, usingAsynchronousStartup()));
            }
        } catch (Error err) {
            reportStartupError(err);
        } catch (Throwable t) {
            Log.logThrowable(t);
        }
    }

    /**
     * Does the frame work on the event dispatch thread. It wires the figures key forwarding,
     * builds the frames through the base class, checks them and shows them, resets the status
     * state and starts two ways of detecting that MATLAB is ready. Layout saving stays off until
     * handleMatlabReady turns it on.
     */
    private void initMainFrameFromThread(final boolean splashWindowPresent, final boolean restoreLayout, final boolean restoreAllClients, final boolean usingAsynchronousStartup) {
        assert SwingUtilities.isEventDispatchThread();

        if (usingAsynchronousStartup) {
            // The second tic records the timestamp that the nativeToc in the finally block logs
            // under the initialization identifier.
            NativeMatlab.nativeTic();
            NativeMatlab.nativeTic(); // this one records our tic/toc timestamp to the log
        }

        try {
            // Keys typed in the empty figures area are forwarded to the Command Window.
            final DTGroup figuresGroup = getGroup(FIGURES_NAME);

            // Keys typed into an empty Figures group are forwarded to the Command Window's key
            // handling.
            if (figuresGroup != null) {
                figuresGroup.addEmptyKeyListener(new KeyAdapter() {
                    public void keyPressed(KeyEvent e) {
                        CmdWinMLIF.processKeyFromC(e);
                    }
                });
            }

            // Cleared before the base initialization. The frames are shown by the explicit
            // showFrames call further down, after the frame checks.
            fAutoShowMain = false;

            // Desktop init
            super.initMainFrame(splashWindowPresent, restoreLayout, restoreAllClients);

            // Saving stays off during startup so a partly built layout is not written. It is
            // turned back on at the end of handleMatlabReady.
            fLayoutSaveManager.setSaveEnabled(false);

            // The base class can return without creating a main frame. That is treated as a
            // startup failure and reaches reportStartupError through the Initializer.
            if (fMainFrame == null) {
                throw(new RuntimeException("Desktop frames where not created successfully."));
            }

            if (figuresGroup != null) {
                // A Figures group restored as showing but holding no figures is closed, so no
                // empty figures window appears.
                if (isGroupShowing(FIGURES_NAME) && (figuresGroup.getDocumentCount() == 0)) {
                    closeGroup(FIGURES_NAME);
                }
            }

            // Add support for dropping files onto the main frame.
            fMainFrame.addDropTargetListener(getDropListener());

            // Create the logger bridge
            DDUXLoggerBridge.create();

            showFrames();

            // Resets readiness and status for this initialization. The idle text goes back to
            // "Ready" because stateChanged blanks it after the first idle status of an earlier
            // run.
            fInitializationComplete = false;
            fMatlabStatus = MLExecutionEvent.InterpretedStatus.INITIALIZING;
            sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.IDLE, sMLRes.getString("status.Ready"));
            fNeedToUpdateIdle = true;
            MLExecuteServices.addMLExecutionListener(this);

            // The four title preferences share one listener. Preference events may arrive off the
            // event dispatch thread, so updateTitle is moved onto it.
            if (!fIsPrefListenerRegistered) {
                fIsPrefListenerRegistered = true;
                PrefListener updateTitleListener = new PrefListener() {
                    public void prefChanged(final PrefEvent event) {
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                updateTitle();
                            }
                        });
                    }
                };
                Prefs.addListener(updateTitleListener, "GeneralShowVersionOnTitle");
                Prefs.addListener(updateTitleListener, "GeneralShowJavaVersionOnTitle");
                Prefs.addListener(updateTitleListener, "GeneralShowMLRootOnTitle");
                Prefs.addListener(updateTitleListener, "GeneralShowBitsOnTitle");
            }

            // Readiness is detected two ways: the ping's delayed timer, and the first idle/busy
            // event below. handleMatlabReady runs its body once, because of
            // fInitializationComplete.
            pingMatlab();

            // Removes itself on the first idle/busy event, so it fires once, then queues
            // handleMatlabReady and Live Editor initialization on the event dispatch thread. Only
            // this path initializes the Live Editor.
            MvmListener idleListener = new MvmListener<MatlabIdleBusyStatusEvent>() {
                public void mvmChanged(MatlabIdleBusyStatusEvent event) {
                    MvmSession.getEventMgr().removeMvmListener(this, MatlabIdleBusyStatusEvent.class);
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            handleMatlabReady();
                            LiveEditorInitializationManager.initialize();
                        }
                    });
                }
            };
            MvmSession.getEventMgr().addMvmListener(idleListener, MatlabIdleBusyStatusEvent.class);
        } finally {
            // The timing is logged even when initialization throws, so each asynchronous tic is
            // matched by its toc.
            if (usingAsynchronousStartup) {
                NativeMatlab.nativeToc(ASYNC_TIC_ID_DESKTOP_INITIALIZATION);
            }
        }
    }

    /**
     * Hides the splash screen and lets the base class show the frames, then checks that the
     * Command Window client exists. Without it the user sees an error dialog and
     * abortMainFrameInit runs. Any exception here goes to reportStartupError instead of
     * propagating.
     */
    protected void showFrames() {
        try {
            NativeMatlab.nativeHideSplashScreen();

            // Desktop init
            super.showFrames();

            // Cancel launching of the desktop if there was a problem creating the Command Window.
            DTClient cmdWinClient = getDTClient(COMMAND_WINDOW_NAME);
            // A null client means the Command Window could not be created, and the dialog points
            // to a log file in the temporary directory.
            if (cmdWinClient == null) {
                MJOptionPane.showMessageDialog(null,
                        "Command Window creation failed, for details see\n " + DTUtilities.getTempDirectory() + "MATLABDesktopCreateError.log",
                        getString("error.ErrorStartingDesktop"),
                        JOptionPane.ERROR_MESSAGE);
                abortMainFrameInit();
            } else {
                // Show the Command Window without activating its frame.
                showClientWithoutActivatingFrame(cmdWinClient);
            }
        } catch (Exception e) {
            reportStartupError(e);
        }
    }

    /**
     * The student version keeps its layout file under a different desktop name. The name is
     * swapped only for the duration of the base lookup and then restored.
     */
    protected File getInitFile(boolean create) {
        if (Matlab.isStudentVersion()) {
            // The student version stores its layout under a different desktop name.
            String originalName = fDTName;
            fDTName = "StudentMATLAB";
            File file = super.getInitFile(create);
            fDTName = originalName;
            return file;
        } else {
            return super.getInitFile(create);
        }
    }


    /**
     * A headless environment, or a toolkit that throws NullPointerException for lack of a screen,
     * counts as not wide. Otherwise the screen width is compared with WIDE_SCREEN_THRESHOLD.
     */
    private static boolean isWideScreen() {
        try {
            return !GraphicsEnvironment.isHeadless() &&
                    java.awt.Toolkit.getDefaultToolkit().getScreenSize().width > WIDE_SCREEN_THRESHOLD;
        } catch (NullPointerException e) {
            // No screen available
            return false;
        }
    }

    /**
     * Picks the starting layout resource read by the constructor and setDefaultDesktop.
     */
    private static String getInitialLayoutFilename() {
        return isWideScreen() ? "WideScreenInitialLayout.xml" : "InitialLayout.xml";
    }

    /**
     * Rewrites the component class names stored in layouts to the classes now in use before the
     * base class creates the component. In the chain only the first matching rename applies. The
     * check after the chain then sends any editor client titled as a live file to the Live Editor:
     * a stored EditorViewContainer titled "a.mlx" becomes EditorViewClient in the chain and then
     * LiveEditorClient. A stored help browser returns null, so no component is created.
     */
    protected Component createClientComponent(DTClient client) {
        // Map old or replaced component classes to the ones currently in use
        final String componentClassName = client.getComponentClassName();

        if ("com.mathworks.mde.editor.EditorViewContainer".equals(componentClassName)) {
            client.setComponentClassName("com.mathworks.mde.editor.EditorViewClient");
        } else if ("com.mathworks.mde.richeditor.RichEditorClient".equals(componentClassName)) {
            client.setComponentClassName("com.mathworks.mde.liveeditor.LiveEditorClient");
        } else if ("com.mathworks.mde.deploytool.DeployTool".equals(componentClassName)) {
            client.setComponentClassName("com.mathworks.project.impl.DeployTool");
        } else if ("com.mathworks.toolbox.compiler.desktop.EZDeployToolstripClient".equals(componentClassName)) {
            client.setComponentClassName("com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient");
        } else if ("com.mathworks.project.impl.desktop.AppsProjectClient".equals(componentClassName)) {
            client.setComponentClassName("com.mathworks.toolbox.apps.desktop.AppsProjectClient");
        } else if ("com.mathworks.mde.editor.EditorViewClient".equals(componentClassName) && MlxFileUtils.isPlainCodeInLiveEditorSupported()) {
            client.setComponentClassName("com.mathworks.mde.liveeditor.LiveEditorClient");
        } else if ("com.mathworks.mde.liveeditor.LiveEditorClient".equals(componentClassName) && !MlxFileUtils.isPlainCodeInLiveEditorSupported()
                   && !MlxFileUtils.isMlxExtensionFile(client.getTitle()) && !MlxFileUtils.isMlxFileWithModifierInTitle(client.getTitle())) {
            client.setComponentClassName("com.mathworks.mde.editor.EditorViewClient");
        } else if("com.mathworks.mde.help.HelpBrowser".equals(componentClassName)) {
            System.out.println("Blocking creation of " + client.getName());
            return null;
        } else if (CLASSIC_HISTORY_CLASS_NAME.equals(componentClassName)) {
            client.setComponentClassName(ALT_HISTORY_CLASS_NAME);
        }

        // Uses the possibly rewritten name, so a client renamed above is checked too.
        if ("com.mathworks.mde.editor.EditorViewClient".equals(client.getComponentClassName()) &&
            (MlxFileUtils.isMlxExtensionFile(client.getTitle()) || MlxFileUtils.isMlxFileWithModifierInTitle(client.getTitle()))) {
            client.setComponentClassName("com.mathworks.mde.liveeditor.LiveEditorClient");
        }

        return super.createClientComponent(client);
    }

    /**
     * Does nothing in a headless environment. Otherwise it prints the stack trace and shows a
     * dialog on the event dispatch thread whose message lists the throwable followed by one entry
     * per stack frame; three frames make a four-element array. The dialog is followed by
     * abortMainFrameInit.
     */
    private void reportStartupError(final Throwable t) {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        t.printStackTrace();
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                final StackTraceElement[] stackTrace = t.getStackTrace();
                final String dialogTitle = getString("error.ErrorStartingDesktop");
                final Object[] args = new Object[stackTrace.length + 1];
                args[0] = t;
                System.arraycopy(stackTrace, 0, args, 1, stackTrace.length);
                MJOptionPane.showMessageDialog(null, args, dialogTitle, JOptionPane.ERROR_MESSAGE);
                abortMainFrameInit();
            }
        });
    }

    /**
     * Calls the listener at once, on the caller's thread, if MATLAB is already ready. Otherwise it
     * queues the listener for handleMatlabReady, which calls each queued listener once and then
     * clears the list.
     */
    public void addReadyListener(MatlabReadyListener listener) {
        if (isMatlabReady()) {
            listener.matlabReady();
        } else {
            if (fReadyListeners == null) {
                fReadyListeners = new ArrayList<MatlabReadyListener>();
            }
            fReadyListeners.add(listener);
        }
    }

    /**
     * Evaluates an empty command. Its callback starts a one-shot 2000 ms Swing timer, and since
     * Swing timers fire on the event dispatch thread, handleMatlabReady runs there about two
     * seconds after MATLAB first handles the request. This happens even if no idle event arrives.
     */
    private void pingMatlab() {
        Object[] args = { "computer" };
        fMatlab.eval("", new MatlabListener() {
            public void matlabEvent(MatlabEvent event) {
                final Timer t = new Timer(2000, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        handleMatlabReady();
                    }
                });
                t.setRepeats(false);
                t.start();
            }
        });
    }

    /**
     * Runs its body once per initialization. It enables actions that were created disabled before
     * readiness, marks features ready, starts background loaders, registers the license tool set,
     * starts loading contributed tools and triggers the optional upgrade classes. It then notifies
     * deferred listeners and finally turns layout saving back on.
     */
    private void handleMatlabReady() {
        if (fInitializationComplete) {
            return;
        }
        fInitializationComplete = true;

        // Each action is enabled only if its getter has already created it. An action created
        // later sees isMatlabReady as true in its constructor.
        if (fPreferencesAction != null) {
            fPreferencesAction.setEnabled(true);
        }
        if (fCheckForUpdatesAction != null) {
            fCheckForUpdatesAction.setEnabled(true);
        }
        if (fTermsOfUseAction != null) {
            fTermsOfUseAction.setEnabled(true);
        }
        if (fPatentsAction != null) {
            fPatentsAction.setEnabled(true);
        }
        if (fAboutAction != null) {
            fAboutAction.setEnabled(true);
        }
        if (fProductHelpAction != null) {
            fProductHelpAction.setEnabled(true);
        }
        if (fDesktopHelpAction != null) {
            fDesktopHelpAction.setEnabled(true);
        }
        if (fFunctionBrowserAction != null) {
            fFunctionBrowserAction.setEnabled(true);
        }
        if (fExamplesAction != null) {
            fExamplesAction.setEnabled(true);
        }
        if (fLicenseBorrowAction != null) {
            fLicenseBorrowAction.setEnabled(true);
        }
        if (fSupportRequestAction != null) {
            fSupportRequestAction.setEnabled(true);
        }

        MLFeatures.getInstance().setMatlabReady();
        LoginStatusIndicatorLoader.initLoginStatusIndicatorLoader();
        StartupClassLoader.loadAllClasses();

        if (hasMainFrame()) {
            ((MLMainFrame) getMainFrame()).initializeTechPreview();
        }

        LicenseActionsFactory.getLicenseActions().startup(fMainFrame);

        // The license tool set is added only when it is not already registered, so handling
        // readiness after a later initialization does not add it twice.
        if (getToolstripRegistry().getToolSetContents("license_toolset") == null) {
            LicenseToolSetFactory.populateToolSet(sMLRes);
            getToolstripRegistry().addToolSetContents(LicenseToolSetFactory.getToolSet().getContents());
            getToolstripRegistry().addToolSet(LicenseToolSetFactory.getToolSet());
        }

        // Load the contributed tools.
        ContributedToolsLoader.load(new ContributedToolsLoader.DoneListener() {
            // Called when contributed tools finish loading, which can happen after this method
            // returns. close cancels a load that is still running.
            public void loadingDone(ContributedTools structure) {
                getMLToolstripFactory().setContributedTools(structure);
            }
        });

        // Load the optional upgrade classes, if present.
        try {
            // Class.forName initializes the class when it is present, which is its only use here.
            // When the class is absent the exception is ignored.
            Class.forName("com.mathworks.addons.upgrade.MLUpgradeNotification");
        } catch (Exception e) {
            // skip
        }

        try {
            Class.forName("com.mathworks.supportsoftwarematlabmanagement.upgrade.TriggerSsiUpgrade");
        } catch(Exception e) {
            // skip
        }

        // Call all of the registered listeners
        if (fReadyListeners != null) {
            // Listeners run in the order they were added, and the list is cleared so none is
            // called twice.
            for (MatlabReadyListener listener : fReadyListeners) {
                listener.matlabReady();
            }
            fReadyListeners.clear();
        }

        // Saving comes last, so a layout saved afterwards reflects the finished startup state.
        fLayoutSaveManager.setSaveEnabled(true);
    }

    /**
     * Rebuilds the whole title from the current preferences and does nothing while there is no
     * main frame.
     */
    private void updateTitle() {
        // Set the title of the main window to that of MLDesktop.getTitle().
        // Called when one of the title preferences changes.
        if (hasMainFrame()) {
            getMainFrame().setTitle(getTitle());
        }
    }

    /**
     * Carries the startup flags onto the event dispatch thread. The third flag, stored as
     * fMinimize, is passed on as restoreAllClients.
     */
    class Initializer implements Runnable {
        private boolean fSplash;
        private boolean fRestoreLayout;
        private boolean fMinimize;
        private boolean fAsync;

        Initializer(boolean aSplash, boolean aRestoreLayout, boolean aMinimize, boolean aAsync) {
            fSplash = aSplash;
            fRestoreLayout = aRestoreLayout;
            fMinimize = aMinimize;
            fAsync = aAsync;
        }

        public void run() {
            try {
                // A system property forces a startup failure so the error dialog path can be
                // exercised; the exception goes through reportStartupError like a real one.
                if ("true".equals(System.getProperty("mathworks.ErrorUponStartup"))) {
                    // For test purposes only.
                    throw new Exception("Test Exception");
                }

                initMainFrameFromThread(fSplash, fRestoreLayout, fMinimize, fAsync);
            } catch (Exception e) {
                reportStartupError(e);
            }
        }
    }

    /**
     * Exits the process with status 1 only when the desktop was requested at startup. Otherwise
     * MATLAB keeps running without the desktop.
     */
    protected void abortMainFrameInit() {
        // Abort only if we started with the frame present.
        if (startedWithMainFrame()) {
            System.exit(1);
        }
    }

    /**
     * If the desktop was requested at startup then initialization should be
     * aborted if there is an error.
     * @return true if the desktop was requested at startup, false otherwise.
     */
    boolean startedWithMainFrame() {
        return NativeMatlab.desktopRequestedAtStartup();
    }

    /**
     * Returning false lets the base desktop run without a main frame, which isMatlabReady also
     * allows for.
     */
    protected boolean mustHaveMainFrame() {
        return false;
    }

    static boolean hasCompilerPlugin() {
       return MLFeatures.getInstance().hasCompilerPlugin();
    }

    static boolean hasCodeGenerationPlugin() {
        return MLFeatures.getInstance().hasCodeGenerationPlugin();
    }

    static boolean hasSimulinkProjectPlugin() {
        return MLFeatures.getInstance().hasSimulinkProjectPlugin();
    }

    boolean isLicenseBorrowingEnabled() {
        return fLicenseBorrowingEnabled;
    }

    public void setRetainEditorFocus(boolean retainFocus) {
        fRetainEditorFocus = retainFocus;
    }

    public boolean isDockedMinMaxEnabled() {
        return true;
    }

    public boolean isWindowNavigationMenuEnabled() {
        return true;
    }

    /**
     * Reads the preference only on the first call and answers from the cached value after that.
     */
    public boolean undockSingletonsOnTop() {
        if (fUndockSingletonsOnTop == null) {
            fUndockSingletonsOnTop = Prefs.getBooleanPref(UNDOCK_SINGLETONS_ON_TOP, false);
        }
        return fUndockSingletonsOnTop.booleanValue();
    }

    public boolean supplyDefaultViewTabs() {
        return true;
    }

    public boolean isUsageDataCollectionEnabled() {
        return true;
    }

    /**
     * A request to show the client on top is filtered through selectionPermitted. A component not
     * yet in fComponentToClientMap maps to null, which selectionPermitted allows.
     */
    public void addClient(Component component, String preferredTitle, boolean visible, DTLocation preferredLocation, boolean showOnTop, DTClientListener listener) {
        if (showOnTop) {
            showOnTop = selectionPermitted(fComponentToClientMap.get(component), preferredLocation);
        }
        super.addClient(component, preferredTitle, visible, preferredLocation, showOnTop, listener);
    }

    /**
     * Applies the same figure-versus-editor focus rule as addClient when an existing client is
     * shown.
     */
    public void showClient(Component component, DTLocation location, boolean bringClientToTop) {
        if (bringClientToTop) {
            bringClientToTop = selectionPermitted(fComponentToClientMap.get(component), location);
        }
        super.showClient(component, location, bringClientToTop);
    }

    /**
     * Restricts only clients in the Figures group, and only while the selected client, or failing
     * that the previously selected one, is in the Editor group. Then fRetainEditorFocus refuses
     * outright. With a target location the figure may come forward only if it lands undocked or
     * its own group is undocked; without one, only if it would not be docked. For example, with an
     * editor in front, a figure going into a docked location of a docked Figures group is refused,
     * so the editor keeps focus.
     */
    private boolean selectionPermitted(DTClient client, DTLocation location) {
        if (client != null && FIGURES_NAME.equals(client.getGroupName())) {
            DTClient frontEditorClient = getSelectedClient();
            if (frontEditorClient == null) {
                frontEditorClient = getPreviousSelectedClient();
            }
            if (frontEditorClient != null && EDITOR_NAME.equals(frontEditorClient.getGroupName())) {

                if (fRetainEditorFocus) {
                    return false;
                } else {
                    DTGroup group = client.getGroup();

                    if (location != null) {
                        // If docking a client in an undocked group, we allow the figure to take
                        // focus because it is in a different window to the editor.
                        return !location.isDocked() ||
                               group != null && !isGroupDocked(group);
                    } else {
                        // If we're moving an existing client use current docked state.
                        return !shouldDock(client);
                    }
                }
            }
        }
        return true;
    }

    protected boolean ownsWindowRegistry() {
        return true;
    }

    /**
     * If the desktop was requested at startup, closing it exits MATLAB through the shutdown helper
     * on the event dispatch thread. Otherwise only the main frame is closed and MATLAB keeps
     * running.
     */
    public void attemptClose() {
        if (startedWithMainFrame()) {
            // Exit MATLAB through the shutdown helper.
            final Runnable task = new Runnable() {
                public void run() {
                    fMLDesktopShutdownHelper.attemptMatlabExit(getClient(COMMAND_WINDOW_NAME));
                }
            };
            if (SwingUtilities.isEventDispatchThread()) {
                task.run();
            } else {
                SwingUtilities.invokeLater(task);
            }
        } else {
            // Only close the main frame.
            attemptMainFrameClose();
        }
    }

    /**
     * Closers registered for the MATLAB thread, guarded by synchronizing on the list itself.
     */
    private final List<DTWindowCloser> fMatlabThreadClosers;

    /**
     * Returns a copy made under the lock, so callers iterate without holding it and later adds do
     * not disturb the loop.
     */
    private List<DTWindowCloser> getMatlabThreadClosers() {
        synchronized (fMatlabThreadClosers) {
            return new Vector<DTWindowCloser>(fMatlabThreadClosers);
        }
    }

    public void addMatlabThreadCloser(DTWindowCloser closer) {
        synchronized (fMatlabThreadClosers) {
            fMatlabThreadClosers.add(closer);
        }
    }

    /**
     * Called through the exit predicate, possibly off the event dispatch thread. With a main
     * frame, any registered closer can veto, and then the user is asked through QueryClose. Off
     * the event dispatch thread the caller polls every 50 ms until the dialog is answered; if
     * FactoryUtils.processPendingEvents returns true, the wait ends with a veto. Telemetry and
     * layout logging happen only once closing is approved. Without a main frame the base decision
     * stands alone.
     */
    public boolean canClose() {
        if (hasMainFrame()) {
            for (DTWindowCloser closer : getMatlabThreadClosers()) {
                if (!closer.canClose()) {
                    return false;
                }
            }

            QueryClose ask = new QueryClose();

            if (SwingUtilities.isEventDispatchThread()) {
                ask.run();
            } else {
                SwingUtilities.invokeLater(ask);

                // Wait for the user to respond.
                while (!ask.isDone()) {

                    if( FactoryUtils.processPendingEvents() ){
                        return false;
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // Ignore.
                    }
                }
            }

            // Short-circuit evaluation means the base class is consulted only after the user
            // answers Yes.
            boolean closeOk = ask.getReply() == JOptionPane.YES_OPTION && super.canClose();

            if (closeOk) {
                // Send the history telemetry and log the layout
                HistoryTelemetryCollector.getInstance().sendTelemetry();
                // Logs use counts for the document groups and size and position for the main tools
                // before the desktop goes away.
                List<DTGroup> useCounts = new ArrayList<DTGroup>();
                useCounts.add(getGroup(EDITOR_NAME));
                useCounts.add(getGroup(VARIABLE_EDITOR_NAME));
                useCounts.add(getGroup(WEB_BROWSER_NAME));
                useCounts.add(getGroup(FIGURES_NAME));
                useCounts.add(getGroup(DOC_CENTER_NAME));

                List<DTClient> sizeAndPosition = new ArrayList<DTClient>();
                sizeAndPosition.add(getDTClient(COMMAND_WINDOW_NAME));
                sizeAndPosition.add(getDTClient(COMMAND_HISTORY_NAME));
                sizeAndPosition.add(getDTClient(EXPLORER_NAME));
                sizeAndPosition.add(getDTClient(WORKSPACE_BROWSER_NAME));

                LayoutLogger.logLayout(this, sizeAndPosition, useCounts, "ML", "JAVA_DESKTOP");
            }

            return closeOk;
        }
        return super.canClose();
    }

    /**
     * Shows the quit confirmation on the event dispatch thread. iReply is written before the
     * volatile iDone, so a thread that sees iDone as true also sees the reply.
     */
    private class QueryClose implements Runnable {
        private int iReply = 0;
        private volatile boolean iDone = false;

        public void run() {
            iReply = Dialogs.showOptionalConfirmDialog(fMainFrame,
                    sMLRes.getString("message.QuitMatlab"),
                    MATLAB,
                    2,
                    JOptionPane.WARNING_MESSAGE,
                    EXIT_CONFIRM,
                    0, false);
            iDone = true;
        }

        public boolean isDone() {
            return iDone;
        }

        public int getReply() {
            return iReply;
        }
    }

    /**
     * The base class closes first. Then each registered closer is told, background loaders are
     * stopped, command history is saved and busy indicators are stopped.
     */
    public void close() {
        super.close();

        // Relay the close to each registered closer.
        for (DTWindowCloser closer : getMatlabThreadClosers()) {
            closer.close();
        }

        ContributedToolsLoader.cancelLoad();
        StartupClassLoader.abortClassLoading();
        MLCommandHistoryServices.save();
        BusyAffordance.stopAll();
    }

    /**
     * Moves the current folder bar back to the browser before the frame goes, but sets the flag
     * back to true for the duration of the base close. saveLayout reads this flag, so a layout
     * saved during that close still records the bar as below the toolstrip.
     */
    public void closeMainFrame(boolean shuttingDown) {

        // Return the current folder bar to the browser before the frame closes,
        // keeping the flag set while the main frame closes.
        if (fIsCurrentFolderBarBelowToolstrip) {
            setCurrentFolderBarBelowToolstrip(false);
            fIsCurrentFolderBarBelowToolstrip = true;
        }

        super.closeMainFrame(shuttingDown);

        // Cleared afterwards, so a later main frame starts with the bar in the browser until a
        // restored layout moves it.
        fIsCurrentFolderBarBelowToolstrip = false;
        // remove execution listener from Matlab
        MLExecuteServices.removeMLExecutionListener(this);
    }

    /**
     * Every group added to the desktop accepts file drops through the shared listener.
     */
    protected void addGroup(DTGroup group) {
        super.addGroup(group);
        group.addDropTargetListener(getDropListener());
    }

    /**
     * Restores the same starting layout resource the constructor used. An IOException while
     * reading prints a message and leaves the current layout in place.
     */
    public void setDefaultDesktop() {
        URL r = MLDesktop.class.getResource("resources/" + getInitialLayoutFilename());
        try {
            InputStream s = r.openStream();
            restoreLayout(s);
            s.close();
        } catch (IOException e) {
            System.out.println(getString("error.ReadingConfigFile"));
        }
    }

    // Dock new groups next to the Command Window when it is docked and neither minimized nor maximized.
    protected DTLocation getDefaultGroupDockLocation() {
        // Applies only when the Command Window is showing, docked and neither minimized nor
        // maximized; otherwise the base default is used. Its location path loses one trailing 'T'
        // and gets 'N' appended: "WT" becomes "WN", and "W" becomes "WN".
        DTClient commandWindowClient = getDTClient(COMMAND_WINDOW_NAME);
        if (commandWindowClient != null &&
            isClientShowing(commandWindowClient) &&
            isClientDocked(commandWindowClient) &&
            !isClientMinimized(commandWindowClient) &&
            !isClientMaximized(commandWindowClient)) {
            DTLocation location = getClientLocation(commandWindowClient.getComponent());
            if (location != null) {
                final String locationPath = location.getPath();
                int pathLength = locationPath.length();
                String pathWithoutTabs = (pathLength > 0 && locationPath.charAt(pathLength - 1) == 'T') ?
                        locationPath.substring(0, pathLength - 1) :
                        locationPath;
                return DTLocation.create(pathWithoutTabs + 'N');
            }
        }
        return super.getDefaultGroupDockLocation();
    }

    /**
     * Does nothing without a toolstrip or a main frame, and must run on the event dispatch thread.
     * When the position actually changes, it borrows the explorer's toolbar into the frame or
     * removes it and hands it back, then updates both move actions.
     */
    public void setCurrentFolderBarBelowToolstrip(boolean shouldBeBelowToolstrip) {
        if (!useToolstrip() || getMainFrame() == null) return; // Sanity check

        assert EventQueue.isDispatchThread();

        if (shouldBeBelowToolstrip != fIsCurrentFolderBarBelowToolstrip) {

            Explorer explorer = Explorer.getInstance();

            MLMainFrame frame = (MLMainFrame) getMainFrame();

            String explorerTitle = sMLRes.getString("title.Explorer");

            if (shouldBeBelowToolstrip) {
                frame.addToolBar(explorer.borrowToolbar(), CURRENT_FOLDER_TOOLBAR_NAME, explorerTitle);
            } else {
                // The frame drops its copy of the toolbar before the explorer takes it back.
                frame.removeToolBar(CURRENT_FOLDER_TOOLBAR_NAME, explorerTitle);
                explorer.returnToolbar();
            }
            fIsCurrentFolderBarBelowToolstrip = shouldBeBelowToolstrip;

            if (fMoveCFBarToBrowserAction != null) fMoveCFBarToBrowserAction.update();
            if (fMoveCFBarBelowToolstripAction != null) fMoveCFBarBelowToolstripAction.update();

        }
    }

    public boolean isCurrentFolderBarBelowToolstrip() {
        return fIsCurrentFolderBarBelowToolstrip;
    }

    /**
     * Layouts saved with a lower minor version are upgraded by restorePreviousLayout.
     */
    public int getMinorVersion() {
        return 1;
    }

    /**
     * After the base restore, a layout from an older minor version gets its Command History
     * undocked, shown and anchored. fRestoringLayout is held true only while these changes are
     * made.
     */
    public boolean restorePreviousLayout() {

        boolean layoutWasRestored = super.restorePreviousLayout();

        /*
         * If restoring an older layout make sure that the Command History is undocked,
         * showing and anchored.
         */
        fRestoringLayout = true;
        if (layoutWasRestored && fMinorVersionBeingRestored < getMinorVersion()) {
            DTClient historyClient = getDTClient(COMMAND_HISTORY_NAME);
            if (isClientDocked(historyClient)) {
                // The client is prepared to show before it is undocked.
                historyClient.prepareToShow();
                setClientDocked(historyClient, false);
            }
            if (!isClientShowing(historyClient)) {
                setClientShowing(historyClient, true, null, false);
            }
            if (!isClientAnchored(historyClient)) {
                setClientAnchored(historyClient, true);
            }
        }

        fRestoringLayout = false;
        return layoutWasRestored;
    }

    /**
     * With a toolstrip, adds the current folder bar position and, when the factory has a value,
     * the Shortcuts tab setting to the saved layout element. A null tab setting leaves that
     * attribute out.
     */
    protected void saveLayout(Document doc, Element layoutElement, boolean saveBounds, boolean saveAllGroups, boolean saveOnTopWindows, boolean isNoExistDialog) {
        super.saveLayout(doc, layoutElement, saveBounds, saveAllGroups, saveOnTopWindows, isNoExistDialog);

        if (useToolstrip()) {
            layoutElement.setAttribute(CURRENT_FOLDER_BAR_ATTRIBUTE, fIsCurrentFolderBarBelowToolstrip ? YES_VALUE : NO_VALUE);
            final Boolean showShortcutsTabPref = getMLToolstripFactory().showShortcutsTab();
            if (null != showShortcutsTabPref) {
                layoutElement.setAttribute(SHOW_SHORTCUTS_TAB_ATTRIBUTE, showShortcutsTabPref.booleanValue() ? YES_VALUE : NO_VALUE);
            }
        }
    }

    /**
     * A missing folder bar attribute counts as yes, so an absent value puts the bar below the
     * toolstrip and "no" returns it to the browser. The Shortcuts tab setting changes only when
     * its attribute is present. Both are applied before the base restore.
     */
    protected void restoreLayout(SimpleElement layoutElement) throws DataFormatException {
        if (useToolstrip()) {
            String showCurrentFolderBarBelowToolstrip = layoutElement.getAttribute(CURRENT_FOLDER_BAR_ATTRIBUTE);
            setCurrentFolderBarBelowToolstrip(showCurrentFolderBarBelowToolstrip == null || YES_VALUE.equalsIgnoreCase(showCurrentFolderBarBelowToolstrip));

            String showShortcutsTab = layoutElement.getAttribute(SHOW_SHORTCUTS_TAB_ATTRIBUTE);
            if (showShortcutsTab != null) {
                getMLToolstripFactory().setShowShortcutsTab(YES_VALUE.equalsIgnoreCase(showShortcutsTab));
            }
        }

        super.restoreLayout(layoutElement);
    }

    protected DTLayoutLibrary getLayoutLibrary() {
        // The null check is made before the base call, which can create the library, so factory
        // layouts are added only on the call that created it.
        int needLayouts = fLayoutLibrary == null ? 1 : 0;
        DTLayoutLibrary library = super.getLayoutLibrary();
        if (needLayouts != 0) {
            addFactoryLayouts(library);
        }
        return library;
    }

    /**
     * Registers the factory layouts. Wide screens get a three-column default plus a two-column
     * option, other screens the reverse, and both get the minimized and Command-Window-only
     * layouts.
     */
    private void addFactoryLayouts(DTLayoutLibrary library) {
        if (isWideScreen()) {
            library.addFactoryLayout(sMLRes.getString("menuitem.Default"), "Default",
                                     MLDesktop.class.getResource("resources/WideScreenDefaultLayout.xml"),
                                     new IconSet(new Icon[]{new ImageIcon(MLDesktop.class.getResource("resources/three_column_layout_24.png")),
                                                            new ImageIcon(MLDesktop.class.getResource("resources/three_column_layout_16.png"))}));

            library.addFactoryLayout(sMLRes.getString("menuitem.TwoColumn"), "Two Column",
                                     MLDesktop.class.getResource("resources/TwoColumnLayout.xml"),
                                     new IconSet(new Icon[]{new ImageIcon(MLDesktop.class.getResource("resources/two_column_layout_24.png")),
                                                            new ImageIcon(MLDesktop.class.getResource("resources/two_column_layout_16.png"))}));
        } else {
            library.addFactoryLayout(sMLRes.getString("menuitem.Default"), "Default",
                                     MLDesktop.class.getResource("resources/DefaultLayout.xml"),
                                     new IconSet(new Icon[]{new ImageIcon(MLDesktop.class.getResource("resources/two_column_layout_24.png")),
                                                            new ImageIcon(MLDesktop.class.getResource("resources/two_column_layout_16.png"))}));

            library.addFactoryLayout(sMLRes.getString("menuitem.ThreeColumn"), "Three Column",
                                     MLDesktop.class.getResource("resources/ThreeColumnLayout.xml"),
                                     new IconSet(new Icon[]{new ImageIcon(MLDesktop.class.getResource("resources/three_column_layout_24.png")),
                                                            new ImageIcon(MLDesktop.class.getResource("resources/three_column_layout_16.png"))}));
        }

        library.addFactoryLayout(sMLRes.getString("menuitem.AllButCommandMinimized"),
                                 "All but Command Window Minimized",
                                 MLDesktop.class.getResource("resources/AllButCommandMinimizedLayout.xml"),
                                 new IconSet(new Icon[]{new ImageIcon(MLDesktop.class.getResource("resources/minimize_all_but_layout_24.png")),
                                                        new ImageIcon(MLDesktop.class.getResource("resources/minimize_all_but_layout_16.png"))}));

        library.addFactoryLayout(sMLRes.getString("menuitem.CommandWindowOnly"), "Command Window Only",
                                 MLDesktop.class.getResource("resources/CommandOnlyLayout.xml"),
                                 new IconSet(new Icon[]{new ImageIcon(MLDesktop.class.getResource("resources/command_only_layout_24.png")),
                                                        new ImageIcon(MLDesktop.class.getResource("resources/command_only_layout_16.png"))}));
    }

    /**
     * The flag covers only the frame's construction, during which isMatlabReady reports false. Key
     * bindings are installed once the frame exists.
     */
    protected DTMultipleClientFrame createMainFrame() {
        fIsCreatingMainFrame = true;
        MLMainFrame frame = new MLMainFrame(this, getTitle());
        fIsCreatingMainFrame = false;
        installKeyBindings(frame);
        return frame;
    }

    /**
     * Builds the title from the product title plus optional parts chosen by preferences. The
     * version part skips to the first digit of the native version string and takes the run of
     * digits and dots that follows: "ab 12.3-x" adds " (12.3)". A string with no digit adds
     * nothing.
     */
    private String getTitle() {
        String fullName = Branding.getMatlabTitle();
        if (Prefs.getBooleanPref("GeneralShowVersionOnTitle", false)) {
            String release = NativeMatlab.GetMatlabVersion();
            int posRelease1 = 0;
            for ( ; posRelease1 < release.length() && !Character.isDigit(release.charAt(posRelease1)) ; posRelease1++ ) { }

            int posRelease2 = 0;
            if (posRelease1 < release.length()) {
                posRelease2 = posRelease1 + 1;
                for ( ; posRelease2 < release.length() ; posRelease2++ ) {
                    char c = release.charAt(posRelease2);
                    if (!Character.isDigit(c) && c != '.') {
                        break;
                    }
                }
                fullName += " (" + release.substring(posRelease1, posRelease2) + ")";
            }
        }
        if (Prefs.getBooleanPref("GeneralShowJavaVersionOnTitle", false)) {
            fullName += "    Java " + System.getProperty("java.version");
        }
        if (Prefs.getBooleanPref("GeneralShowMLRootOnTitle", false)) {
            fullName += "    " + sMLRes.getString("titlebar.Root") + " " + Matlab.matlabRoot();
        }
        // The bit count appears only when positive, so it stays out while fNumberOfBits is -1.
        if (Prefs.getBooleanPref("GeneralShowBitsOnTitle", false) &&
                fNumberOfBits > 0) {
            fullName += "    " + fNumberOfBits + "-" + sMLRes.getString("titlebar.Bit");
        }
        return fullName;
    }

    /**
     * Undocked groups get the MATLAB multiple-client frame, with desktop key bindings installed.
     */
    protected DTMultipleClientFrame createUndockedFrame(DTGroup group) {
        MLMultipleClientFrame frame = new MLMultipleClientFrame(this, group.getTitle(), group.getIcon(), group, false);
        installKeyBindings(frame);
        return frame;
    }

    protected DTSingleClientFrame createUndockedFrame(DTClient client) {
        // Only plottable clients get the MATLAB single-client frame; all others get the base
        // frame, and every one gets the key bindings.
        DTSingleClientFrame frame = client.getComponent() instanceof PlotableClientBase ?
                                        new MLSingleClientFrame(this, client.getTitle()) :
                                    super.createUndockedFrame(client);
        installKeyBindings(frame);
        return frame;
    }

    /**
     * The alternate history's on-top window is owned by the frame holding the Command Window, or
     * else by the window holding the Command Window view. If neither is found, the base window is
     * used.
     */
    protected DTOnTopWindow createOnTopWindow(DTClient client, DTLocation location) {
        if (client.getComponent() instanceof AltHistory) {
            DTFrame owner = getContainingFrame(getDTClient(COMMAND_WINDOW_NAME).getComponent());
            if (owner == null) {
                owner = (DTFrame) SwingUtilities.windowForComponent(XCmdWndView.getInstance());
            }
            if (owner != null) {
                return new DTOnTopWindow(MLDesktop.this, owner, client, location);
            }
        }
        return super.createOnTopWindow(client, location);
    }

    /**
     * Reuses the root pane's input map when it is already an MInputMap. Otherwise it wraps the
     * existing map as the parent, so its bindings still resolve, and installs the wrapper only in
     * that case.
     */
    private void installKeyBindings(DTFrame frame) {
        InputMap inputMap = frame.getRootPane().getInputMap(
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        MInputMap mInputMap;
        if (inputMap instanceof MInputMap) {
            mInputMap = (MInputMap) inputMap;
        } else {
            mInputMap = new MInputMap();
            mInputMap.setParent(inputMap);
        }
        populateBindingMaps(mInputMap, frame.getRootPane().getActionMap());
        if (mInputMap != inputMap) {
            frame.getRootPane().setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, mInputMap);
        }
    }

    /**
     * Adds key bindings and action map entries for the three launch actions. Each is cast to
     * ExtendedAction for the key binding manager.
     */
    private void populateBindingMaps(MInputMap inputMap, ActionMap actionMap) {
        final Action[] actionsWithKeyBindings = new Action[] {
            getLaunchGuideAction(),
            getLaunchProfilerAction(),
            getLaunchSimulinkAction()
        };
        for (Action action : actionsWithKeyBindings) {
            MatlabKeyBindings.getManager().addKeyBindings((ExtendedAction) action, inputMap);
            MatlabKeyBindings.getManager().addToActionMap((ExtendedAction) action, actionMap);
        }
    }

    protected DTMenuBar createMenuBar(DTFrame frame, DTClient client, DTGroup group) {
        return new MLMenuBar(this, frame, client, group);
    }

    /**
     * Returns null, so no main toolbar supplier is provided.
     */
    protected DTMainToolBarSupplier createMainToolBarSupplier() {
        return null;
    }

    /**
     * Standalone mode registers only the common and MATLAB toolstrip registrars. Otherwise a fixed
     * list comes first, choosing favorite commands or shortcuts and choosing the editor-context
     * Live Editor registrar or the plain editor one. Registrars found in the implementors cache
     * are appended after them.
     */
    protected ToolstripInfoRegistrar[] getToolstripRegistrars() {
        if (Matlab.isStandaloneMode()) {
            return new ToolstripInfoRegistrar[] {
                new CommonToolRegistrar(this),
                new MLToolstripFactory.Registrar()
            };
        } else {
            ToolstripInfoRegistrar[] registrars;
            EditorToolSetFactory.Registrar registrar = new EditorToolSetFactory.Registrar();

            LiveEditorToolSetFactory.Registrar liveEditorRegistrar = new LiveEditorToolSetFactory.Registrar();
            liveEditorRegistrar.setToEditorContext();

            registrars = new ToolstripInfoRegistrar[] {
                    new CommonToolRegistrar(this),
                    new MLToolstripFactory.Registrar(),
                    FavoriteCommands.isEnabled() ?
                        (ToolstripInfoRegistrar) new FavoriteCommandsToolSetFactory.Registrar() :
                        (ToolstripInfoRegistrar) new ShortcutsToolstripTabFactory.Registrar(),
                    new ArrayEditorToolstripTabFactory.Registrar(),
                    (MlxFileUtils.isPlainCodeInLiveEditorSupported()) ?
                        (ToolstripInfoRegistrar) liveEditorRegistrar
                    :
                        (ToolstripInfoRegistrar) registrar,
                    new LiveEditorToolSetFactory.Registrar(),
                    new CodepadToolSetFactory.Registrar(),
                    new EditorViewToolSetFactory.Registrar()};


            List<ToolstripInfoRegistrar> registrarList = new ArrayList<ToolstripInfoRegistrar>(Arrays.asList(registrars));
            registrarList.addAll(ImplementorsCacheFactory.getInstance().getImplementors(ToolstripInfoRegistrar.class));
            return registrarList.toArray(new ToolstripInfoRegistrar[registrarList.size()]);
        }
    }

    /**
     * Creates a new Quick Access Toolbar with a popup menu associated to the button.
     * The possible tools to add to the Quick Access Toolbar are from common_tab.
     */
    protected QuickAccessToolBar createQuickAccessBar(final DTFrame frame) {
        // Frames with no group, or whose group has no Quick Access filter, get a drop-down built
        // fresh on each opening. It has a checkbox entry for each tool in the common section, a
        // separator after the last one, an item that opens the customization panel and an item
        // that moves the bar to the other region.
        final QuickAccessToolBar qab = super.createQuickAccessBar(frame);

        // Only frames without a group, or whose group has no QAB filter, get the drop-down list.

        if (frame.getGroup() == null || frame.getGroup().getQuickAccessToolBarFilter() == null) {
            qab.setDropDownListener(new PopupListener() {
                @Override
                public void onPopupEvent(JComponent invoker, PopupCallback callback) {
                    DefaultListModel<ListItem> model = new DefaultListModel<ListItem>();
                    PopupList list = new PopupList(model);
                    list.addListActionListener(new TSFactory.ListListenerBridge());

                    TSTabConfiguration common_tab = fToolstripRegistry.getTabConfiguration("common_tab");
                    QuickAccessConfiguration conf = qab.getConfiguration();
                    ListItem listItem = null;

                    int indexCounter = -1;
                    for (TSTabConfiguration.Tool c_tool : (List<TSTabConfiguration.Tool>) (List) common_tab.getSection("common_section").getTools()) {
                    	// Get the toolPath for action construction
                    	TSToolPath toolPath = new TSToolPath("common_tab", "common_section").appendTool(c_tool.getName(), c_tool.getToolSetName());

                    	TSToolSetContents toolSetContents = fToolstripRegistry.getToolSetContents(c_tool.getToolSetName());

                    	// Gives the insert position for a tool not yet in the bar: one past the
                    	// bar index of the last earlier tool that is in it. Before any such tool
                    	// it is 0, or -1 when getGrowthEnd returns 2. With A in the bar at 3 and B
                    	// absent, B gets 4. The index is computed before this tool's own index is
                    	// recorded.
                    	int indexToolIsAddedInQAB = (indexCounter >= 0) ? indexCounter + 1 : ((qab.getGrowthEnd() == 2) ? -1 : 0);
                    	if (conf.containsTool(toolPath)) {
                        	indexCounter = conf.indexOfTool(toolPath);
                    	}

                        MJAbstractAction toggle = new QuickAccessConfigurationActions.ToggleToolAction(qab, toolSetContents.getTool(c_tool.getName()).getLabel(), toolPath, indexToolIsAddedInQAB);
                        listItem = TSFactory.createListItemFromAction(toggle, ListStyle.TEXT_ONLY);
                        listItem.setAttribute(ListItem.HAS_CHECKBOX, true);
                        listItem.setAttribute(ListItem.CHECKVALUE_STATE, toggle.isSelected());
                        model.addElement(listItem);
                    } // End of loop for each tool

                    // The separator goes on the last tool entry and splits the tools from the two
                    // commands added next.
                    if (listItem != null) listItem.setAttribute(ListItem.HAS_SEPARATOR, true);

                    List<Action> items = new ArrayList<Action>();

                    MJAbstractAction showQABPanelAction = new MJAbstractAction(sMLRes.getString("Tool.show_qab_dialog.Label")) {
                        public void actionPerformed(ActionEvent e) {
                            showToolBarCustomizationPanel("QUICK_ACCESS_PANEL");
                        }
                    };
                    items.add(showQABPanelAction);

                    String bundleTag;
                    DTToolBarLocation.Region qabLocation;
                    // Offers the region the bar is not currently in, with the matching label.
                    if (frame.getQuickAccessLocation().getRegion() == DTToolBarLocation.Region.RIGHT_OF_TABS) {
                    	qabLocation = DTToolBarLocation.Region.BELOW_TOOLSTRIP;
                    	bundleTag = "Tool.move_qab_below_toolstrip.Label";
                    } else {
                    	qabLocation = DTToolBarLocation.Region.RIGHT_OF_TABS;
                    	bundleTag = "Tool.move_qab_to_upper_right.Label";
                    }
                    // Wraps the frame's own move action, so the popup item runs it but carries its
                    // own label.
                    Action moveQABAction = new ChildAction(frame.getQuickAccessMoveAction(qabLocation));
                    moveQABAction.putValue(Action.NAME, sMLRes.getString(bundleTag));
                    items.add(moveQABAction);

                    TSFactory.addToPopupList(list, items, ListStyle.TEXT_ONLY);
                    callback.show(list);
                }
            });
        }

        return qab;
    }

    //
    // Provide a default QAB tool list for the main frame
    //
    public QuickAccessConfiguration getDefaultQuickAccessConfiguration() {
        // The shortcut tool is included only when favorite commands are off. The common tools
        // follow in the order they will appear.
        QuickAccessConfiguration qabConf = new QuickAccessConfiguration();

        if (!FavoriteCommands.isEnabled()) {
            qabConf.addTool(new TSToolPath("shortcuts", "house_keeping").appendTool("new_shortcut", "matlab_shortcut_toolset"));
        }

        qabConf.addTool(new TSToolPath("common_tab", "common_section").appendTool("save", "common_tools", true));
        qabConf.addTool(new TSToolPath("common_tab", "common_section").appendTool("cut", "common_tools", true));
        qabConf.addTool(new TSToolPath("common_tab", "common_section").appendTool("copy", "common_tools", true));
        qabConf.addTool(new TSToolPath("common_tab", "common_section").appendTool("paste", "common_tools", true));
        qabConf.addTool(new TSToolPath("common_tab", "common_section").appendTool("undo", "common_tools", true));
        qabConf.addTool(new TSToolPath("common_tab", "common_section").appendTool("redo", "common_tools", true));
        qabConf.addTool(new TSToolPath("common_tab", "common_section").appendTool("switch_windows", "common_tools", false));
        qabConf.addTool(new TSToolPath("common_tab", "common_section").appendTool("help", "common_tools", true));

        return qabConf;
    }

    //
    // Provide the default filter for the QAB customization panel
    //

    protected Predicate<TSToolPath> getQuickAccessConfigurationFilter(final DTFrame frame) {
        // Removes the shortcut tool set when favorite commands are on, keeps plot tools only on
        // frames whose toolstrip has a "plot" tab, and keeps layout controls only on the main
        // frame. Everything else passes.
        return new Predicate<TSToolPath>()
        {
            public boolean accept(final TSToolPath toolPath)
            {
                final String toolSetID = toolPath.getToolSetName();

                // If FavoriteCommands is enabled, remove the shortcuts tool set from the list
                if (FavoriteCommands.isEnabled() && "matlab_shortcut_toolset".equals(toolSetID)) {
                    return false;
                }

                // Allow the plot tools only where the frame has a plot tab
                if ("plot_toolset".equals(toolSetID)) {
                    return frame.getToolstrip() != null &&
                           frame.getToolstrip().getModel().get("plot") != null;
                }

                // Don't allow the desktop layout controls in the QA list except on the main frame
                if ("desktop_layout_toolset".equals(toolSetID)) {
                    return frame.isMainFrame();
                }

                return true;
            }
        };
    }

    public boolean useToolstrip() {
        return true;
    }

    protected DTToolstripFactory createToolstripFactory() {
        return new MLToolstripFactory(this);
    }

    @Override
    protected DTMnemonicsProvider createMnemonicsProvider(DTFrame frame) {
        return new MLMnemonicsProvider(frame);
    }

    protected MacScreenMenuProxy createMacScreenMenuProxy(DTFrame frame) {
        return new MLMacScreenMenuProxy(frame);
    }

    // Returns the toolstrip factory cast to MLToolstripFactory.
    MLToolstripFactory getMLToolstripFactory() {
        // The factory created by createToolstripFactory is an MLToolstripFactory, which makes this
        // cast hold unless a subclass overrides that method.
        return (MLToolstripFactory) getToolstripFactory();
    }

    /**
     * Registers two recent-file lists with a shared icon supplier: one for the editor, whose size
     * follows the editor preference, and a default list of 10 that reopens files through uiopen.
     * The editor opener uses the Live Editor for live files or, with the built-in editor, for
     * supported files; otherwise it uses the built-in editor, or the MATLAB edit command when the
     * built-in editor is off.
     */
    protected RecentFiles createRecentFiles() {
        final RecentFiles recentFiles = new RecentFiles();

        RecentFiles.IconSupplier iconSupplier = new RecentFiles.IconSupplier() {
            public Icon getFileIcon(String filename) {
                File file = new File(filename);
                return MLFileIconUtils.getFileIcon(file, file.isDirectory());
            }
        };

        recentFiles.addTool(EDITOR_NAME, sMLRes.getString("RecentFiles.Editor.Label"), new RecentFiles.Opener() {
            public void open(final String filename) {
                boolean builtinEditor = EditorOptions.getBuiltinEditor();
                if (MlxFileUtils.isMlxExtensionFile(filename) ||
                    (MlxFileUtils.isFileSupportedInLiveEditor(filename) && builtinEditor)) {
                    LiveEditorApplication.getInstance().openLiveEditor(new File(filename));
                } else if (builtinEditor) {
                    MLEditorServices.getEditorApplication().openEditor(new File(filename));
                } else {
                    // The file name goes through quoteSingleQuotes before being placed inside a
                    // single-quoted MATLAB string literal.
                    final String command = "edit ('" + StringUtils.quoteSingleQuotes(filename) + "')";
                    EditorUtils.getMatlab().evalConsoleOutput(command);
                }
            }
        }, iconSupplier, "EditorMRU", EditorOptions.getMRUSize());

        // The editor list's limit is reset on the event dispatch thread whenever the size
        // preference changes.
        Prefs.addListener(new PrefListener() {
            public void prefChanged(PrefEvent event) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override public void run() {
                        recentFiles.setLimit(EDITOR_NAME, EditorOptions.getMRUSize());
                    }
                });
            }
        }, "EditorMRU");

        recentFiles.addTool("default", sMLRes.getString("RecentFiles.default.Label"), new RecentFiles.Opener() {
            public void open(final String filename) {
                fMatlab.evalConsoleOutput("uiopen('" + StringUtils.quoteSingleQuotes(filename) + "', true);");
            }
        }, iconSupplier, "GeneralRecentFiles", 10);

        return recentFiles;
    }

    /**
     * Overridden from Desktop to show the toolbar panel of the MATLAB preferences dialog.
     */
    @Override public void showToolBarCustomizationPanel(String panelID) {
        // Off the event dispatch thread the base implementation is used. On it, the toolbar panel
        // is selected and the preferences dialog opens at the toolbars area.
        if (!SwingUtilities.isEventDispatchThread()) {
            super.showToolBarCustomizationPanel(panelID);
        } else {
            MLToolBarPrefsPanel.setToolBar(panelID);
            MLPrefsDialogServices.showPrefsDialog(sPrefRes.getString("area.toolbars"));
        }
    }

    /*
     * MLExecutionListener methods.
     */
    public void stateChanged(ChangeEvent e) {

        // Folds profiler on/off into the idle/busy state: PROFILER_ON turns IDLE into
        // IDLE_AND_PROFILING and BUSY into BUSY_AND_PROFILING, and PROFILER_OFF reverses that. A
        // PROFILER_OFF that arrives while not profiling is stored as is, but no text is queued
        // because it has no entry in the text map. The status text is queued only on a change that
        // has text, and the first IDLE also queues blanking of the idle text. Both are queued in
        // order, so "Ready" is shown before it is blanked.
        MLExecutionEvent mle = (MLExecutionEvent) e;
        // don't use mle.getStatus() since we're just interested in major states
        MLExecutionEvent.InterpretedStatus matlabStatus = mle.getInterpretedStatus();

        // Combine profiler on/off with the current idle/busy state
        if (matlabStatus == MLExecutionEvent.InterpretedStatus.PROFILER_OFF) {
            if (fMatlabStatus == MLExecutionEvent.InterpretedStatus.IDLE_AND_PROFILING) {
                matlabStatus = MLExecutionEvent.InterpretedStatus.IDLE;
            } else if (fMatlabStatus == MLExecutionEvent.InterpretedStatus.BUSY_AND_PROFILING) {
                matlabStatus = MLExecutionEvent.InterpretedStatus.BUSY;
            }
        } else if (matlabStatus == MLExecutionEvent.InterpretedStatus.PROFILER_ON) {
            if (fMatlabStatus == MLExecutionEvent.InterpretedStatus.IDLE) {
                matlabStatus = MLExecutionEvent.InterpretedStatus.IDLE_AND_PROFILING;
            } else if (fMatlabStatus == MLExecutionEvent.InterpretedStatus.BUSY) {
                matlabStatus = MLExecutionEvent.InterpretedStatus.BUSY_AND_PROFILING;
            }
        }

        if (matlabStatus != fMatlabStatus) {
            fMatlabStatus = matlabStatus;
            if (sMatlabStatusText.get(fMatlabStatus) != null) {
                EventQueue.invokeLater(fDoMatlabStatus);
            }
        }

        if (fNeedToUpdateIdle && matlabStatus == MLExecutionEvent.InterpretedStatus.IDLE) {
            // After the first idle state, the idle status text becomes blank
            fNeedToUpdateIdle = false;
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.IDLE, " ");
                }
            });
        }
    }

    /**
     * Returns the MATLAB status that the desktop shows, with the profiler state combined in.
     */
    public MLExecutionEvent.InterpretedStatus getMatlabStatus() {
        // Can be a profiling combination or a raw profiler event, as stored by stateChanged.
        return fMatlabStatus;
    }

    /**
     * Status texts shared across instances in a synchronized EnumMap. Startup resets the IDLE
     * entry and stateChanged blanks it from the event dispatch thread.
     */
    private static final Map<MLExecutionEvent.InterpretedStatus, String> sMatlabStatusText;

    /**
     * Preferences strings. They must be loaded before sClientInfoTable is filled, because the
     * ClientInfo constructor reads them.
     */
    private static ResourceBundle sPrefRes;

    /**
     * Maps client and group names to their preference panel title and help topic, for
     * PreferencesAction and getComponentHelpAction.
     */
    private static final Map<String, ClientInfo> sClientInfoTable;

    static {
        sMatlabStatusText = Collections.synchronizedMap(new EnumMap<MLExecutionEvent.InterpretedStatus, String>(MLExecutionEvent.InterpretedStatus.class));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.INITIALIZING, sMLRes.getString("status.WaitingForMATLAB"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.IDLE, sMLRes.getString("status.Ready"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.IDLE_AND_PROFILING, sMLRes.getString("status.IdleAndProfiling"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.BUSY, sMLRes.getString("status.Busy"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.BUSY_AND_PROFILING, sMLRes.getString("status.BusyAndProfiling"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.PAUSED, sMLRes.getString("status.Paused"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.AT_BREAKPOINT, sMLRes.getString("status.AtBreak"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.AWAITING_INPUT, sMLRes.getString("status.AwaitingInput"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.COMPLETING_BLOCK, sMLRes.getString("status.CompletingBlock"));

        // Loaded ahead of the ClientInfo entries below, which resolve preference titles from it.
        sPrefRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

        sClientInfoTable = new HashMap<String, ClientInfo>();
        sClientInfoTable.put(COMMAND_WINDOW_NAME,
                new ClientInfo("area.commandwindow", "UsingCommandWindow", "matlab_env", "matlabenvironment_commands"));
        sClientInfoTable.put(COMMAND_HISTORY_NAME,
                new ClientInfo("area.commandhistory", "UsingCommandHistory", "matlab_env", "matlabenvironment_commandhistory"));
        sClientInfoTable.put(FILE_BROWSER_NAME,
                new ClientInfo("area.currentdirectory", "UsingCurrentDirectory", "matlab_env", "matlabenvironment_filebrowser"));
        sClientInfoTable.put(WORKSPACE_BROWSER_NAME,
                new ClientInfo("area.workspace", "UsingWorkspace", "matlab_env", "matlabenvironment_workspacebrowser"));
        sClientInfoTable.put(HELP_BROWSER_NAME,
                new ClientInfo("area.help", "UsingHelp", "matlab_env", "matlabenvironment_helpbrowser"));
        // A null preference key gives a client no preference panel, and PreferencesAction then
        // opens the last dialog shown.
        sClientInfoTable.put(PROFILER_NAME, new ClientInfo(null, "UsingProfiler", "matlab_prog", "measuring_performance"));
        sClientInfoTable.put(EXPLORER_NAME,
                new ClientInfo("area.explorer", "UsingCurrentDirectory", "matlab_env", "matlabenvironment_filebrowser"));
        sClientInfoTable.put(FILE_EXCHANGE_NAME,
                new ClientInfo(null, "UsingFileExchange", "matlab_env", "desktop_using_file_exchange"));
        sClientInfoTable.put(EDITOR_NAME,
                new ClientInfo("area.editordebugger", "UsingEditor", "matlab_env", "matlabenvironment_editordebugger"));
        sClientInfoTable.put(FIGURES_NAME, new ClientInfo(null, "UsingFigures", "creating_plots", "creating_plots"));
        sClientInfoTable.put(WEB_BROWSER_NAME, new ClientInfo("area.web", "UsingWebBrowser", "matlab_env", "web_browser"));
        sClientInfoTable.put(VARIABLE_EDITOR_NAME,
                new ClientInfo("area.arrayeditor", "UsingArrayEditor", "matlab_env", "matlabenvironment_arrayeditor"));
        sClientInfoTable.put(FILE_COMPARISONS_NAME,
                new ClientInfo(null, "UsingFileComparisons", "matlab_env", "matlab_env_filecomparison"));
    }

    /**
     * Does nothing while there is no main frame.
     */
    public void setMatlabMessage(String statusString) {
        if (fMainFrame != null) {
            ((MLMainFrame) fMainFrame).setMatlabStatusText(statusString);
        }
    }


    /**
     * When MATLAB pauses while busy, shows "Pausing" in the status bar and waits until the event
     * dispatch thread has set it. Failures are printed and otherwise ignored.
     */
    private class DesktopStatusPauseObserver implements MatlabPauseObserver {

        public void doPause() {
            if (MatlabBusyIdleStateManager.getInstance().isBusy()) {
                try {
                    AWTUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            setMatlabMessage(MLDesktop.sMLRes.getString("status.Pausing"));
                        }
                    });
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads fMatlabStatus when it runs, so several queued runs all show the latest status.
     */
    private class doMatlabStatus implements Runnable {
        public void run() {
            setMatlabMessage(sMatlabStatusText.get(fMatlabStatus));
        }
    }


    public void showCommandWindow() {
        showClient(COMMAND_WINDOW_NAME);
    }

    public void showCommandHistory() {
        showClient(COMMAND_HISTORY_NAME);
    }

    public void showFileBrowser() {
        showClient(FILE_BROWSER_NAME);
    }

    public void showWorkspaceBrowser() {
        showClient(WORKSPACE_BROWSER_NAME);
    }

    public void showHelpBrowser() {
        showClient(HELP_BROWSER_NAME);
    }

    public void showProfiler() {
        // The profiler opens by evaluating a MATLAB command, not through showClient, although
        // closeProfiler closes it as a client.
        MvmFactory.getCurrentMVM().eval("profiler");
    }

    public void showFileExchange() {
        showClient(FILE_EXCHANGE_NAME);
    }

    public void closeCommandWindow() {
        closeClient(COMMAND_WINDOW_NAME);
    }

    public void closeCommandHistory() {
        closeClient(COMMAND_HISTORY_NAME);
    }

    public void closeFileBrowser() {
        closeClient(FILE_BROWSER_NAME);
    }

    public void closeWorkspaceBrowser() {
        closeClient(WORKSPACE_BROWSER_NAME);
    }

    public void closeHelpBrowser() {
        closeClient(HELP_BROWSER_NAME);
    }

    public void closeProfiler() {
        closeClient(PROFILER_NAME);
    }

    public void closeFileExchange() {
        closeClient(FILE_EXCHANGE_NAME);
    }

    public DTClient getWorkspaceBrowserClient() {
        return getDTClient(WORKSPACE_BROWSER_NAME);
    }

    public DTGroup getVariableEditorGroup() {
        return getGroup(VARIABLE_EDITOR_NAME);
    }

    public void setDefaultLayout() {
        restoreLayout(DEFAULT_LAYOUT);
    }

    public void setCommandOnlyLayout() {
        restoreLayout(COMMAND_ONLY_LAYOUT);
    }

    public void setCommandAndHistoryLayout() {
        restoreLayout(COMMAND_AND_HISTORY_LAYOUT);
    }

    public void setAllTabbedLayout() {
        restoreLayout(ALL_TABBED_LAYOUT);
    }

    public void setAllButCommandMinimizedLayout() {
        restoreLayout(ALL_BUT_COMMAND_MINIMIZED_LAYOUT);
    }

    /**
     * Returns 0 when the Command Window has no frame. This also creates the desktop through
     * getInstance if it does not exist yet.
     */
    public static long getCommandWindowHWND() {
        MJFrame frame = MJFrame.getFrame(getInstance().getClient(COMMAND_WINDOW_NAME));
        return (frame != null) ? frame.getHWnd() : 0;
    }

    /**
     * A client inside a group is identified by the group's name, so all clients of a group share
     * its help and preference entries.
     */
    private static String getClientOrGroupName(DTClient client) {
        String s = client.getGroupName();
        return s == null ? client.getName() : s;
    }

    public DropTargetListener getDropListener() {
        if (fDropListener == null) {
            fDropListener = new MatlabDropTargetListener();
        }
        return fDropListener;
    }

    /**
     * The File Exchange and Help clients get no Debug menu when undocked; every other client,
     * including null, gets one.
     */
    boolean includeDebugMenuWhenUndocked(DTClient client) {
        boolean showInUndocked = true;

        // No Debug menu for the File Exchange and Help windows.
        if (client == getDTClient(FILE_EXCHANGE_NAME) ||
            client == getDTClient(HELP_BROWSER_NAME)) {

            showInUndocked = false;
        }

        return showInUndocked;
    }

    boolean includeEditMenuWhenUndocked(DTClient client) {
        boolean showInUndocked = true;
        if (client != null) {
            DTClient fileExchangeClient = getDTClient(FILE_EXCHANGE_NAME);
            if (client == fileExchangeClient) {
                showInUndocked = false;
            }
        }
        return showInUndocked;
    }

    /**
     * && binds tighter than ||. The desktop is ready when no main frame exists or is being built,
     * as in use without a desktop, or once handleMatlabReady has run. During createMainFrame,
     * before handleMatlabReady, the result is false.
     */
    public boolean isMatlabReady() {
        return !hasMainFrame() && !fIsCreatingMainFrame || fInitializationComplete;
    }

    // Helper function to append the release identifier to the URL
    private static String appendRelease(String url) {
        // Appends the text between the version's parentheses to the address. Unlike getRelease
        // nothing is caught, so a version without both parentheses throws out of the calling
        // getter.
        final String version = NativeMatlab.GetMatlabVersion();
        return url.concat(version.substring(version.indexOf('(') + 1, version.indexOf(')')));
    }

    public Action getNewMFileAction() {
        return getNewBlankMFileAction();
    }

    public Action getNewBlankMFileAction() {
        if (fNewBlankMFileAction == null) {
            fNewBlankMFileAction = new NewMFileAction("new-mfile", new BlankMFileTemplate());
        }
        return fNewBlankMFileAction;
    }

    public Action getNewFunctionMFileAction() {
        // Builds a new action on every call, so the field holds only the latest one.
        fNewFunctionMFileAction = new NewMFileAction("new-mfunction", FUNCTION);
        return fNewFunctionMFileAction;
    }

    public Action getNewExampleMFileAction() {
        if (fNewExampleMFileAction == null) {
            fNewExampleMFileAction = new NewMFileAction("new-mexample", new ExampleMFileTemplate());
        }
        return fNewExampleMFileAction;
    }

    public Action getNewClassMFileAction() {
        fNewClassMFileAction = new NewMFileAction("new-mclass", CLASS);
        return fNewClassMFileAction;
    }

    public Action getNewTestClassMFileAction() {
        fNewClassMFileAction = new NewMFileAction("new-mtestclass", TESTCLASS);
        return fNewClassMFileAction;
    }

    public Action getNewLiveTaskClass() {
        // Like the function action, this is rebuilt on each call.
        fNewLiveTaskClassAction = new NewMFileAction("createlivetaskclass", LIVETASKCLASS);
        return fNewLiveTaskClassAction;
    }

    public Action getNewEnumerationMFileAction() {
        if (fNewEnumerationMFileAction == null) {
            fNewEnumerationMFileAction = new NewMFileAction("new-menumeration", new EnumerationMFileTemplate());
        }
        return fNewEnumerationMFileAction;
    }

    public Action getNewLiveScriptFileAction() {
        if (fNewLiveScriptFileAction == null) {
            fNewLiveScriptFileAction = new NewLiveScriptFileAction();
        }
        return fNewLiveScriptFileAction;
    }

    public Action getNewLiveFunctionFileAction() {
        if (fNewLiveFunctionFileAction == null) {
            fNewLiveFunctionFileAction = new NewLiveFunctionFileAction();
        }
        return fNewLiveFunctionFileAction;
    }

    public Action getNewLiveClassFileAction() {
        if (fNewLiveClassFileAction == null) {
            fNewLiveClassFileAction = new NewLiveClassFileAction();
        }
        return fNewLiveClassFileAction;
    }

    public Action getNewSystemMFileAction() {
        if (fNewSystemMFileAction == null) {
            fNewSystemMFileAction = new NewMFileAction("new-msystem", new SystemMFileTemplate());
        }
        return fNewSystemMFileAction;
    }

    public Action getNewFigureAction() {
        if (fNewFigureAction == null) {
            fNewFigureAction = new NewFigureAction();
        }
        return fNewFigureAction;
    }

    public Action getNewVariableAction() {
        if (fNewVariableAction == null) {
            fNewVariableAction = new NewVariableAction();
        }
        return fNewVariableAction;
    }

    public Action getNewModelAction() {
        if (fNewModelAction == null) {
            fNewModelAction = new NewModelAction();
        }
        return fNewModelAction;
    }

    public Action getNewAppAction() {
        if (fNewAppAction == null) {
            fNewAppAction = new NewAppAction();
        }
        return fNewAppAction;
    }

    public Action getOpenAction() {
        if (fOpenAction == null) {
            fOpenAction = new OpenAction();
        }
        return fOpenAction;
    }

    public Action getInstallAppAction() {
        if (fInstallAppAction == null) {
            fInstallAppAction = new InstallAppAction();
        }
        return fInstallAppAction;
    }

    public Action getCloseDesktopAction() {
        if (fCloseDesktopAction == null) {
            fCloseDesktopAction = new CloseDesktopAction();
        }
        return fCloseDesktopAction;
    }

    public Action getImportAction() {
        if (fImportAction == null) {
            fImportAction = new ImportAction();
        }
        return fImportAction;
    }

    public Action getSaveWorkspaceAction() {
        if (fSaveWorkspaceAction == null) {
            fSaveWorkspaceAction = new SaveWorkspaceAction();
        }
        return fSaveWorkspaceAction;
    }

    public Action getSetPathAction() {
        if (fSetPathAction == null) {
            fSetPathAction = new SetPathAction();
        }
        return fSetPathAction;
    }

    public Action getPreferencesAction() {
        if (fPreferencesAction == null) {
            fPreferencesAction = new PreferencesAction();
        }
        return fPreferencesAction;
    }

    public Action getQuitAction() {
        if (fQuitAction == null) {
            fQuitAction = new QuitAction();
        }
        return fQuitAction;
    }

    public Action getPasteSpecialAction() {
        if (fPasteSpecialAction == null) {
            fPasteSpecialAction = new PasteSpecialAction();
        }
        return fPasteSpecialAction;
    }

    public Action getFindFilesAction() {
        if (fFindFilesAction == null) {
            fFindFilesAction = new FindFilesAction();
        }
        return fFindFilesAction;
    }

    public Action getClearCommandAction() {
        if (fClearCommandAction == null) {
            fClearCommandAction = new ClearCommandAction();
        }
        return fClearCommandAction;
    }

    public Action getClearHistoryAction() {
        if (fClearHistoryAction == null) {
            fClearHistoryAction = new ClearHistoryAction();
        }
        return fClearHistoryAction;
    }

    public Action getClearWorkspaceAction() {
        if (fClearWorkspaceAction == null) {
            fClearWorkspaceAction = new ClearWorkspaceAction();
        }
        return fClearWorkspaceAction;
    }

    public Action getClearAllAction() {
        if (fClearAllAction == null) {
            fClearAllAction = new ClearAllAction();
        }
        return fClearAllAction;
    }

    Action getVisitWebSiteAction() {
        if (fVisitWebSiteAction == null) {
            fVisitWebSiteAction = new WebAction("TheMathWorksWebSite", WEB_MATHWORKS, MLMenuMergeTag.WEB_SITE);
        }
        return fVisitWebSiteAction;
    }

    Action getVisitMatlabCentralAction() {
        if (fVisitMatlabCentralAction == null) {
            fVisitMatlabCentralAction = new WebAction("MATLABCentral", WEB_MATLAB_CENTRAL, MLMenuMergeTag.MATLAB_CENTRAL);
        }
        return fVisitMatlabCentralAction;
    }

    Action getVisitNewProductsAction() {
        if (fVisitNewProductsAction == null) {
            fVisitNewProductsAction = new WebAction("Products",
                    Matlab.isStudentVersion() ? WEB_STUDENT_PRODUCTS : WEB_PRODUCTS,
                    Matlab.isStudentVersion() ? MLMenuMergeTag.PRODUCTS : MLMenuMergeTag.PRODUCTS);
        }
        return fVisitNewProductsAction;
    }

    Action getVisitLoginAction() {
        if (fVisitLoginAction == null) {
            // Only the label depends on the student version; the address and tag are the same.
            fVisitLoginAction = new WebAction(Matlab.isStudentVersion() ? "StudentLogin" : "Account",
                                              WEB_LOGIN, MLMenuMergeTag.ACCOUNT);
        }
        return fVisitLoginAction;
    }
    
    Action getVisitAppsAction() {
        if (fVisitAppsAction == null) {
            fVisitAppsAction = new WebAction("MATLABFileExchange", WEB_APPS, MLMenuMergeTag.PRODUCTS);
        }
        return fVisitAppsAction;
    }

    Action getVisitTrialsAction() {
        if (fVisitTrialsAction == null) {
            fVisitTrialsAction = new WebAction("Trials", WEB_TRIALS, MLMenuMergeTag.ACCOUNT);
        }
        return fVisitTrialsAction;
    }

    Action getVisitStudentFAQAction() {
        if (fVisitStudentFAQAction == null) {
            fVisitStudentFAQAction = new WebAction("StudentFAQ", WEB_STUDENT_FAQ, MLMenuMergeTag.STUDENT_FAQ);
        }
        return fVisitStudentFAQAction;
    }

    Action getVisitStudentCenterAction() {
        if (fVisitStudentCenterAction == null) {
            fVisitStudentCenterAction = new WebAction("StudentCenter", WEB_STUDENT_CENTER, MLMenuMergeTag.STUDENT_CENTER);
        }
        return fVisitStudentCenterAction;
    }

    Action getVisitStoreAction() {
        if (fVisitStoreAction == null) {
            fVisitStoreAction = new WebAction("WebStore", WEB_STORE, MLMenuMergeTag.WEB_STORE);
        }
        return fVisitStoreAction;
    }

    Action getVisitTechSupportAction() {
        if (fVisitTechSupportAction == null) {
            fVisitTechSupportAction = new WebAction("Support", WEB_SUPPORT, MLMenuMergeTag.SUPPORT);
        }
        return fVisitTechSupportAction;
    }

    Action getVisitTrainingAction() {
        if (fVisitTrainingAction == null) {
            fVisitTrainingAction = new WebAction("Training", WEB_TRAINING, MLMenuMergeTag.TRAINING);
        }
        return fVisitTrainingAction;
    }

    Action getVisitTutorialsAction() {
        if (fVisitTutorialsAction == null) {
            appendRelease(TUTORIALS_URL);
            fVisitTutorialsAction = new WebAction("Tutorials",
                                                  TUTORIALS_URL,
                                                  MLMenuMergeTag.TUTORIALS);
        }
        return fVisitTutorialsAction;
    }

    Action getVisitMLTutorialsAction() {
        if (fVisitMLTutorialsAction == null) {
            // The release text is appended only once, when the action is first created.
            String url = appendRelease(ML_TUTORIALS_URL);
            fVisitMLTutorialsAction = new WebAction("MATLABTutorials", url, MLMenuMergeTag.TUTORIALS);
        }
        return fVisitMLTutorialsAction;
    }

    Action getVisitSLTutorialsAction() {
        if (fVisitSLTutorialsAction == null) {
            String url = appendRelease(SL_TUTORIALS_URL);
            fVisitSLTutorialsAction = new WebAction("SimulinkTutorials", url, MLMenuMergeTag.TUTORIALS);
        }
        return fVisitSLTutorialsAction;
    }

    public Action getVisitHG2DiscoveryAction() {
        if (fVisitHG2DiscoveryAction == null) {
            // A null name gives an empty label and no menu tag.
            fVisitHG2DiscoveryAction = new WebAction(null, WEB_HG2_DISCOVERY, null);
        }
        return fVisitHG2DiscoveryAction;
    }

    public Action getVisitAccessibilityStatementAction() {
        if (fVisitAccessibilityStatementAction == null) {
            fVisitAccessibilityStatementAction = new WebAction(null, WEB_ACCESSIBILITY, null);
        }
        return fVisitAccessibilityStatementAction;
    }

    public Action getProductHelpAction() {
        if (fProductHelpAction == null) {
            fProductHelpAction = new HelpProductPageAction(MLMenuMergeTag.PRODUCT_HELP);
        }
        return fProductHelpAction;
    }

    public Action getFunctionBrowserAction() {
        if (fFunctionBrowserAction == null) {
            fFunctionBrowserAction = new FunctionBrowserAction(MLMenuMergeTag.FUNCTION_BROWSER);
        }
        return fFunctionBrowserAction;
    }

    Action getDesktopHelpAction() {
        if (fDesktopHelpAction == null) {
            fDesktopHelpAction = new HelpTopicAction("UsingtheDesktop", "matlab_env", "matlabenvironment_desktop",
                                                     MLMenuMergeTag.DESKTOP_HELP, true);
        }
        return fDesktopHelpAction;
    }

    /**
     * The name comes from the client, with its group taking precedence, or else from the group.
     * Actions are cached by name, but only names with a help category get one. Others return null
     * each time without being cached, so the table lookup repeats.
     */
    Action getComponentHelpAction(DTClient client, DTGroup group) {
        String name = null;
        if (client != null) {
            name = getClientOrGroupName(client);
        } else if (group != null) {
            name = group.getName();
        }

        if (name == null) {
            return null;
        }

        Action action = fComponentHelpActionTable.get(name);
        if (action == null) {
            ClientInfo info = sClientInfoTable.get(name);
            if (info != null && info.iHelpCategory != null) {
                action = new HelpTopicAction(info.iHelpResource, info.iHelpCategory, info.iHelpTopic, MLMenuMergeTag.COMPONENT_HELP, false);
                fComponentHelpActionTable.put(name, action);
            }
        }
        return action;
    }

    Action getCheckForUpdatesAction() {
        if (fCheckForUpdatesAction == null) {
            fCheckForUpdatesAction = new CheckForUpdatesAction();
        }
        return fCheckForUpdatesAction;
    }

    Action getSupportRequestAction() {
        if (fSupportRequestAction == null) {
            fSupportRequestAction = new SupportRequestAction();
        }
        return fSupportRequestAction;
    }

    public Action getExamplesAction() {
        if (fExamplesAction == null) {
            fExamplesAction = new ExamplesAction(MLMenuMergeTag.DEMOS);
        }
        return fExamplesAction;
    }

    Action getTermsOfUseAction() {
        if (fTermsOfUseAction == null) {
            fTermsOfUseAction = new TermsOfUseAction();
        }
        return fTermsOfUseAction;
    }

    Action getPatentsAction() {
        if (fPatentsAction == null) {
            fPatentsAction = new PatentsAction();
        }
        return fPatentsAction;
    }

    Action getAboutAction() {
        if (fAboutAction == null) {
            fAboutAction = new AboutAction();
        }
        return fAboutAction;
    }

    Action getLicenseBorrowAction() {
        if (fLicenseBorrowAction == null) {
            fLicenseBorrowAction = new LicenseBorrowAction();
        }
        return fLicenseBorrowAction;
    }

    public Action getLaunchSimulinkAction() {
        if (fLaunchSimulinkAction == null) {
            fLaunchSimulinkAction = new LaunchSimulinkAction();
        }
        return fLaunchSimulinkAction;
    }

    public Action getLaunchGuideAction() {
        if (fLaunchGuideAction == null) {
            fLaunchGuideAction = new LaunchGuideAction();
        }
        return fLaunchGuideAction;
    }

    public Action getLaunchProfilerAction() {
        if (fLaunchProfilerAction == null) {
            fLaunchProfilerAction = new LaunchProfilerAction();
        }
        return fLaunchProfilerAction;
    }

    public Action getLaunchComparisonToolAction() {
        if (fLaunchComparisonToolAction == null) {
            fLaunchComparisonToolAction = new LaunchComparisonToolAction();
        }
        return fLaunchComparisonToolAction;
    }

    /**
     * Selected when the bar is in the browser.
     */
    Action getMoveCurrentFolderBarToBrowserAction() {
        if (fMoveCFBarToBrowserAction == null) {
            fMoveCFBarToBrowserAction = new MoveCurrentFolderBarAction(false);
        }
        return fMoveCFBarToBrowserAction;
    }

    Action getMoveCurrentFolderBarBelowToolstripAction() {
        if (fMoveCFBarBelowToolstripAction == null) {
            fMoveCFBarBelowToolstripAction = new MoveCurrentFolderBarAction(true);
        }
        return fMoveCFBarBelowToolstripAction;
    }

    /**
     * Creates a new code file. When plain code opens in the Live Editor it opens an empty
     * plain-code client and publishes the template type to it. Otherwise it writes the template's
     * default content for the previewed untitled name, in lower case, into a string and opens a
     * new editor holding that text.
     */
    class NewMFileAction extends MJAbstractAction {
        NewFileTemplate iFileTemplate;
        String templateType;

        NewMFileAction(String key, NewFileTemplate fileTemplate) {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", key, this);
            this.setComponentName("Mfile");
            MLMenuMergeTag.NEW_MFILE.setTag(this);
            iFileTemplate = fileTemplate;
        }

        NewMFileAction(String key, String templateType) {
            // The this(...) call must come first, so the template is resolved through the outer
            // instance before templateType is stored.
            this(key, MLDesktop.this.getTemplateClass(templateType));
            this.templateType = templateType;
        }

        public void actionPerformed(ActionEvent e) {
            if(MlxFileUtils.isPlainCodeInLiveEditorSupported()) {
                LiveEditorClient editorClient = LiveEditorApplication.getInstance().newPlainCodeLiveEditorClient();
                updateTemplate(editorClient, templateType);
            } else {
                final StringWriter w = new StringWriter();
                // Only the name is needed to generate content; no file is written here.
                final FileLocation location = new FileLocation(EditorUtils.previewUntitledFilename().toLowerCase());
                iFileTemplate.writeDefaultContent(w, location);
                MLEditorServices.getEditorApplication().newEditor(w.toString());
            }
        }
    }

    class NewLiveScriptFileAction extends MJAbstractAction {
        NewLiveScriptFileAction() {
            this.setComponentName("LiveScriptFile");
        }

        public void actionPerformed(ActionEvent e) {
            LiveEditorApplication.getInstance().newLiveEditor();
        }
    }

    class NewLiveFunctionFileAction extends MJAbstractAction {
        NewLiveFunctionFileAction() {
            this.setComponentName("LiveScriptFile");
        }

        public void actionPerformed(ActionEvent e) {
            // Opens a Live Editor client and asks it to apply the live function template once its
            // document is initialized.
            LiveEditorClient editorClient = LiveEditorApplication.getInstance().newLiveEditorClient();
            updateTemplate(editorClient, LIVE_FUNCTION);
        }
    }

    class NewLiveClassFileAction extends MJAbstractAction {
        NewLiveClassFileAction() {
            this.setComponentName("LiveScriptFile");
        }

        public void actionPerformed(ActionEvent e) {
            LiveEditorClient editorClient = LiveEditorApplication.getInstance().newLiveEditorClient();
            updateTemplate(editorClient, LIVE_CLASS);
        }
    }

    class NewFigureAction extends MJAbstractAction {
        NewFigureAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "new-figure", this);
            this.setComponentName("Figure");
            MLMenuMergeTag.NEW_FIGURE.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            fMatlab.evalConsoleOutput("figure");
        }
    }

    class NewVariableAction extends MJAbstractAction {
        NewVariableAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "new-variable", this);
            this.setComponentName("Variable");
            MLMenuMergeTag.NEW_VARIABLE.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.createVariable();
            // The new variable is created first, then the Workspace browser is brought up to show
            // it.
            showWorkspaceBrowser();
        }
    }

    class NewModelAction extends MJAbstractAction {
        NewModelAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "new-model", this);
            this.setComponentName("Model");
            MLMenuMergeTag.NEW_MODEL.setTag(this);
            // Enabled only when Simulink is available, decided once when the action is built.
            setEnabled(Matlab.isSimulinkAvailable());
        }

        public void actionPerformed(ActionEvent e) {
            fMatlab.evalConsoleOutput("open_system(new_system);");
        }
    }

    class NewAppAction extends MJAbstractAction {
        NewAppAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "new-app", this);
            this.setComponentName("App");
            MLMenuMergeTag.NEW_APP.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // The wait cursor stays on until the MATLAB command completes and LaunchObserver
            // clears it.
            Frame frame = getFrame(e);

            GlobalCursor.setWait(frame);
            fMatlab.evalConsoleOutput("appdesigner.internal.application.getAppDesignEnvironment().createNewApp()", new LaunchObserver(frame));
        }
    }

    class OpenAction extends AbstractOpenAction {
        OpenAction() {
            this.setTip(sMLRes.getString("toolbar.OpenFile"));
            MLMenuMergeTag.OPEN.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // The dialog opens in the MATLAB current folder.
            showOpenDialog(new File(MatlabPath.getCWD()), getFrame(e));
        }
    }

    public void showOpenDialog(File aDirectory, Component aCenteringComponent)
    {
        // Offers every known file extension filter and the default title.
        showOpenDialog(aDirectory, aCenteringComponent, null, FileExtensionFilterUtils.getFileExtensionFilters());
    }
    
    /**
     * Opens a multi-select chooser for existing files, with Mac bundles not allowed. On approval,
     * each file is opened through uiopen. setUIOpenStart is called before each evaluation and
     * setUIOpenComplete in its completion callback, so the calls pair one to one per file.
     */
    private void showOpenDialog(File aDirectory, Component aCenteringComponent, String title, List<FileExtensionFilter> filters)
    {
        final MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform(aDirectory);
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileMustExist(true);
        chooser.setAllowMacBundles(false);
        if (title != null) {
         chooser.setDialogTitle(title);
        }
        chooser.addChoosableFileFilters(filters);
        chooser.showOpenDialog(aCenteringComponent, new ChangeListener() {
            public void stateChanged(ChangeEvent it) {
                if (chooser.getState() == JFileChooser.APPROVE_OPTION) {
                    File[] files = chooser.getSelectedFiles();
                    for (int i = 0; i != files.length; i++)
                    {
                        MlxFileUtils.setUIOpenStart();
                        fMatlab.evalConsoleOutput("uiopen('" + StringUtils.quoteSingleQuotes(files[i].toString()) + "', true);", new CompletionObserver() {
                            public void completed(int error, Object result) {
                                MlxFileUtils.setUIOpenComplete();
                            }
                        });
                    }
                }
            }
        });
    }
    
    class InstallAppAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            // The same chooser as Open, restricted to the app installation filter and given its
            // own title.
            showOpenDialog(new File(MatlabPath.getCWD()), getFrame(e), sMLRes.getString("title.InstallApp"), Collections.singletonList(MatlabProductFileExtensionFilter.getAppInstallFilter()));
        }
    }

    class CloseDesktopAction extends MJAbstractAction {
        CloseDesktopAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "close-desktop", this);
            this.setComponentName("CloseDesktop");
        }

        public void actionPerformed(ActionEvent e) {
            // Closes only the main frame, whatever way the desktop was started.
            attemptMainFrameClose();
        }
    }

    class ImportAction extends MJAbstractAction {
        ImportAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "import-data", this);
            this.setComponentName("ImportData");
            MLMenuMergeTag.IMPORT.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.importDataWithDialog(this);
        }
    }

    class SaveWorkspaceAction extends MJAbstractAction {
        SaveWorkspaceAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "save-workspace", this);
            this.setComponentName("SaveWorkspaceAs");
            MLMenuMergeTag.SAVE_WORKSPACE.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.saveAllVariables(getFrame(e));
        }
    }

    class SetPathAction extends MJAbstractAction {
        SetPathAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "set-path", this);
            this.setComponentName("SetPath");
            MLMenuMergeTag.SET_PATH.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            fMatlab.evalConsoleOutput("pathtool;");
        }
    }

    class PreferencesAction extends MJAbstractAction {
        PreferencesAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "show-preferences", this);
            this.setComponentName("Preferences");
            MLMenuMergeTag.PREFERENCES.setTag(this);
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            // Picks the preference panel of the selected client, or of its group, or else of the
            // selected group. Selecting the Command Window opens its panel, and a name with no
            // entry opens the last dialog shown.
            String prefPanel = null;
            DTClient ref = getSelectedClient();
            String name = (ref != null) ? getClientOrGroupName(ref) : getSelectedGroup();
            if (name != null) {
                ClientInfo info = sClientInfoTable.get(name);
                if (info != null) {
                    prefPanel = info.iPrefPanelTitle;
                }
            }

            MLPrefsDialogServices.showLastPrefsDialog(prefPanel);
        }
    }

    class QuitAction extends MJAbstractAction {
        QuitAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "exit-matlab", this);
            this.setComponentName("ExitMATLAB");
            MLMenuMergeTag.EXIT.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // Always attempts a MATLAB exit, unlike attemptClose, which closes only the frame when
            // the desktop was not requested at startup.
            fMLDesktopShutdownHelper.attemptMatlabExit(getClient(COMMAND_WINDOW_NAME));
        }
    }

    class PasteSpecialAction extends AbstractPasteAction {
        PasteSpecialAction() {
            super(true);
            // Any existing key binding is cleared before the paste-to-workspace binding is
            // registered.
            clearKeyBinding();
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "paste-to-workspace", this);
            this.setComponentName("PasteSpecial");
            MLMenuMergeTag.PASTE_SPECIAL.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            fMatlab.evalConsoleOutput("uiimport('-pastespecial')");
        }
    }

    class FindFilesAction extends MJAbstractAction {
        FindFilesAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "find-files", this);
            this.setComponentName("FindFilesViewJavaImpl");
            MLMenuMergeTag.FIND_FILES.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            GlobalCursor.setWait(frame);
            // The wait cursor is cleared in finally, so it comes off even if launching throws.
            try {
                FindFilesLauncher.launch();
            } finally {
                GlobalCursor.clear(frame);
            }
        }
    }

    static class ClearCommandAction extends MJAbstractAction {
        ClearCommandAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "clear-command-window", this);
            this.setComponentName("ClearCommandWindow");
            MLMenuMergeTag.CLEAR_COMMAND.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // Clears the Command Window only after a Yes. The confirmation uses the same
            // preference key that initMainFrame registered for this dialog.
            if( Dialogs.showOptionalConfirmDialog(getFrame(e), sMLRes.getString("message.ClearCommandWindow"), MATLAB, 2, JOptionPane.WARNING_MESSAGE, CmdWinPrefs.getShowClearConfirmationPrefKey(), 0, true) == JOptionPane.YES_OPTION ){
                CmdWinMLIF.clc();
            }
        }
    }

    static class ClearHistoryAction extends MJAbstractAction {
        ClearHistoryAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "clear-command-history", this);
            this.setComponentName("ClearCommandHistory");
            MLMenuMergeTag.CLEAR_HISTORY.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // Removing all history needs an explicit Yes every time; this confirmation has no
            // preference key.
            if( MJOptionPane.showConfirmDialog(getFrame(e), sMLRes.getString("message.DeleteEntireHistory"), MATLAB, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION ){
                MLCommandHistoryServices.removeAll();
            }
        }
    }

    static class ClearWorkspaceAction extends MJAbstractAction {
        ClearWorkspaceAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "clear-workspace", this);
            this.setComponentName("ClearWorkspace");
            MLMenuMergeTag.CLEAR_WORKSPACE.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.clearAllVariables(true, getFrame(e));
        }
    }

    static class ClearAllAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.clearAll(true, getFrame(e));
        }
    }

    class WebAction extends MJAbstractAction {
        String fURL;

        /**
         * The label is looked up as "menuitem." plus the name. With a null name the label is
         * empty, the component name is null and no menu tag is set.
         */
        WebAction(String name, String url, MLMenuMergeTag menuMergeTag) {
            // Without a name the action gets an empty label.
            super(name == null ? "" : sMLRes.getString("menuitem." + name));
            this.setComponentName(name);
            if (menuMergeTag != null) {
                menuMergeTag.setTag(this);
            }
            fURL = url;
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            GlobalCursor.setWait(frame);
            try {
                // Opens the address in the system browser through MATLAB's web function. The wait
                // cursor is cleared in finally as soon as this call returns, not through a
                // completion observer.
                fMatlab.fevalConsoleOutput("web", new Object[]{ fURL, "-browser", "-display" }, 0, (CompletionObserver) null);
            } finally {
                GlobalCursor.clear(frame);
            }
        }
    }

    /**
     * Opens a help topic from a map file. The component name is "UsingtheDesktop" only for the
     * desktop help and "UsingThis" for every component help action.
     */
    class HelpTopicAction extends MJAbstractAction {
        String fMapFilename;
        String fTopic;

        HelpTopicAction(String resourceIdentifier, String prod, String topic, MLMenuMergeTag menuMergeTag, boolean enableNow) {
            setName(sMLRes.getString("menuitem." + resourceIdentifier));
            String componentName = resourceIdentifier;
            if (!"UsingtheDesktop".equals(componentName)) {
                componentName = "UsingThis";
            }
            this.setComponentName(componentName);
            menuMergeTag.setTag(this);
            fMapFilename = prod;
            fTopic = topic;

            // When enableNow is false the enabled state is left as the base action sets it.
            // Component help actions are created that way.
            if (enableNow) {
                // If it is not enabled now, it may be enabled later
                setEnabled(isMatlabReady());
            }
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            GlobalCursor.setWait(frame);
            try {
                // The map file is resolved within the "matlab" documentation for the stored
                // product key.
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", fMapFilename), fTopic);
            } finally {
                GlobalCursor.clear(frame);
            }
        }
    }

    class HelpProductPageAction extends MJAbstractAction {
        HelpProductPageAction(MLMenuMergeTag menuMergeTag) {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "product-help", this);
            this.setComponentName("ProductHelp");
            menuMergeTag.setTag(this);
            // If it is not enabled now, it may be enabled later
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            MLHelpServices.invoke();
        }
    }

    class FunctionBrowserAction extends MJAbstractAction {
        FunctionBrowserAction(MLMenuMergeTag menuMergeTag) {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "function-browser-key", this);
            this.setComponentName("FunctionBrowser");
            menuMergeTag.setTag(this);
            // If it is not enabled now, it may be enabled later
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            GlobalCursor.setWait(frame);
            try {
                // Opens the function browser at a zero-size rectangle at the current mouse
                // position.
                Point pointerLocation = MouseInfo.getPointerInfo().getLocation();
                Rectangle boundsNearPointer = new Rectangle(pointerLocation.x, pointerLocation.y, 0, 0);
                FunctionBrowser.open(boundsNearPointer);
            } finally {
                GlobalCursor.clear(frame);
            }
        }
    }

    class CheckForUpdatesAction extends MJAbstractAction {
        CheckForUpdatesAction() {
            super(sMLRes.getString("menuitem.CheckForUpdates"));
            this.setComponentName("CheckForUpdates");
            MLMenuMergeTag.CHECK_UPDATES.setTag(this);
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            Frame parent = getFrame(e);
            GlobalCursor.setWait(parent);
            try {
                CheckForUpdatesDialogFactory.getCheckForUpdatesDialog(parent);
            } finally {
                GlobalCursor.clear(parent);
            }
        }
    }

    class SupportRequestAction extends MJAbstractAction {
        SupportRequestAction() {
            super(sMLRes.getString("menuitem.SupportRequest"));
            this.setComponentName("SupportRequest");
            MLMenuMergeTag.SUPPORT_REQUEST.setTag(this);
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            GlobalCursor.setWait(frame);
            try {
                SupportRequestFactory.launchSupportRequest(frame);
            } finally {
                GlobalCursor.clear(frame);
            }
        }
    }

    class ExamplesAction extends MJAbstractAction {
        ExamplesAction(MLMenuMergeTag menuMergeTag) {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "show-demos", this);
            menuMergeTag.setTag(this);
            this.setComponentName("Examples");
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            GlobalCursor.setWait(frame);
            try {
                MLHelpServices.showDemos();
            } finally {
                GlobalCursor.clear(frame);
            }
        }
    }

    class TermsOfUseAction extends MJAbstractAction {
        TermsOfUseAction() {
            super(sMLRes.getString("menuitem.TermsOfUse"));
            this.setComponentName("TermsOfUse");
            MLMenuMergeTag.TERMS_OF_USE.setTag(this);
            // If it is not enabled now, it may be enabled later
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            // Shows the license agreement by evaluating a MATLAB expression that yields the
            // document to display.
            fMatlab.evalConsoleOutput("web(matlab.internal.licenseAgreement)");
        }
    }

    class PatentsAction extends MJAbstractAction {
        PatentsAction() {
            super(sMLRes.getString("menuitem.Patents"));
            this.setComponentName("Patents");
            MLMenuMergeTag.PATENTS.setTag(this);
            // If it is not enabled now, it may be enabled later
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            Object[] args = new Object[1];
            // The patents file is taken from the MATLAB root folder, joined with the platform file
            // separator.
            args[0] = Matlab.matlabRoot() + System.getProperty("file.separator") + "patents.txt";
            fMatlab.fevalConsoleOutput("web", args, 0, (CompletionObserver) null);
        }
    }

    class AboutAction extends MJAbstractAction {
        AboutAction() {
            super(sMLRes.getString("menuitem.AboutMATLAB"));
            this.setComponentName("AboutMATLAB");
            MLMenuMergeTag.ABOUT.setTag(this);
            // If it is not enabled now, it may be enabled later
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
          // Pass the window handle of the parent frame to the about box
          long hWnd = 0;
          // The native window handle is passed only when the frame is an MJFrame; otherwise 0 is
          // passed. The box is shown once MATLAB is ready.
          Frame frame = getFrame(e);
          if ( frame instanceof MJFrame ){
           hWnd = ((MJFrame) frame).getHWnd();
          }
          Matlab.whenMatlabReady(new doAboutBox(hWnd));
        }
    }

    class LicenseBorrowAction extends MJAbstractAction {
        LicenseBorrowAction() {
            super(sMLRes.getString("menuitem.LicenseBorrow"));
            this.setComponentName("LicenseBorrow");
            // If it is not enabled now, it may be enabled later
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            GlobalCursor.setWait(frame);
            try {
                BorrowUI.getInstance().showGUI();
            } finally {
                GlobalCursor.clear(frame);
            }
        }
    }

    /**
     * Shows the native About box, parented to the handle it was given.
     */
    static class doAboutBox implements Runnable {
        private long hWnd = 0;
        public doAboutBox(final long hWnd){
         this.hWnd = hWnd;
        }
        public void run() {
         NativeMatlab.nativeDisplayAboutBox(hWnd);
        }
    }

    /**
     * One reusable runnable queued by stateChanged for every status change that has text.
     */
    private doMatlabStatus fDoMatlabStatus = new doMatlabStatus();

    class LaunchSimulinkAction extends MJAbstractAction {
        public LaunchSimulinkAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "launch-simulink", this);
            this.setComponentName("Simulink");
            setEnabled(Matlab.isSimulinkAvailable());
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            GlobalCursor.setWait(frame);
            fMatlab.evalConsoleOutput("simulink", new LaunchObserver(frame));
        }
    }

    class LaunchGuideAction extends MJAbstractAction {
        public LaunchGuideAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "launch-guide", this);
            this.setComponentName("Guide");
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            GlobalCursor.setWait(frame);
            fMatlab.evalConsoleOutput("guide", new LaunchObserver(frame));
        }
    }

    class LaunchProfilerAction extends MJAbstractAction {
        public LaunchProfilerAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "launch-profiler", this);
            this.setComponentName(PROFILER_NAME);
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            // The wait cursor is cleared right away, because showProfiler only issues an
            // evaluation.
            GlobalCursor.setWait(frame);
            try {
                showProfiler();
            } finally {
                GlobalCursor.clear(frame);
            }
        }
    }
    
    private class LaunchComparisonToolAction extends MJAbstractAction {

        LaunchComparisonToolAction() {
            super(sMLRes.getString("Tool.compare.Label"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            ComparisonUtilities.startEmptyComparison();
        }
    }

    /**
     * Clears a wait cursor once a MATLAB evaluation completes. Completion may be reported off the
     * event dispatch thread, so the observer re-posts itself there to do the clearing.
     */
    private static class LaunchObserver implements CompletionObserver, Runnable {
        Frame fFrame;

        LaunchObserver(Frame frame) {
            fFrame = frame;
        }

        public void completed(int i, Object result) {
            SwingUtilities.invokeLater(this);
        }

        public void run() {
            GlobalCursor.clear(fFrame);
        }
    }

    private static class ClientInfo {
        private String iPrefPanelTitle;
        private String iHelpResource;
        private String iHelpCategory;
        private String iHelpTopic;

        /**
         * The preference title is resolved from sPrefRes when the entry is built. A null key
         * leaves it null, and the help fields are stored as given.
         */
        ClientInfo(String pref, String helpResource, String helpCategory, String helpTopic) {
            if (pref != null) {
                iPrefPanelTitle = sPrefRes.getString(pref);
            }
            iHelpResource = helpResource;
            iHelpCategory = helpCategory;
            iHelpTopic = helpTopic;
        }
    }

    /**
     * Moves the current folder bar to one fixed side. It is selected while the bar is on that
     * side, which is checked when it is built and again after each move.
     */
    private class MoveCurrentFolderBarAction extends MJAbstractAction {

        private final boolean iMoveBelowToolstrip;

        private MoveCurrentFolderBarAction(boolean moveBelowToolstrip) {
            iMoveBelowToolstrip = moveBelowToolstrip;
            update();
        }

        public void actionPerformed(ActionEvent e) {
            MLDesktop.this.setCurrentFolderBarBelowToolstrip(iMoveBelowToolstrip);
        }

        private void update() {
            setSelected(iMoveBelowToolstrip == MLDesktop.this.fIsCurrentFolderBarBelowToolstrip);
        }
    }

    /**
     * Payload published to a Live Editor document: the template type and the file's base name.
     */
    private static class TemplateData {
        private final String type;
        private final String pendingName;

        TemplateData(String type, String pendingName) {
            this.type = type;
            this.pendingName = pendingName;
        }
    }

    /**
     * Publishes the template at once if the document is initialized. Otherwise a one-shot listener
     * publishes it on the INITIALIZED event and then removes itself. The name is the editor's
     * short name without its extension, so "untitled2.mlx" gives "untitled2".
     */
    private void updateTemplate(LiveEditorClient editorClient, final String template) {
        final RichDocument doc = editorClient.getRichTextComponent().getDocument();
        final String editorId = doc.getUniqueKey();
        final String filename = FilenameUtils.getBaseName(editorClient.getLiveEditor().getShortName());

        if (doc.isInitialized()) {
            setTemplate(editorId, filename, template);
        } else {
            doc.addDocumentListener(DocumentEvent.EventType.INITIALIZED, new DocumentListener() {
                public void eventFired(DocumentEvent e) {
                    setTemplate(editorId, filename, template);
                    doc.removeDocumentListener(DocumentEvent.EventType.INITIALIZED, this);
                }
            });
        }
    }

    /**
     * Addresses the message with the channel prefix followed by the document's key. A failure is
     * logged and does not reach the action that called it.
     */
    private void setTemplate(String editorId, String filename, String template) {
        try {
            MessageServiceFactory.getMessageService().publish(APPLY_TAMPLATE_NAMESPACE + editorId, new TemplateData(template, filename));
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * Maps the three plain template types to their file templates. Any other value, including
     * "liveTaskClass", gets a blank template. This method calls equals on templateType, so it must
     * not be null.
     */
    public NewFileTemplate getTemplateClass(String templateType) {
        if (templateType.equals(FUNCTION)) return new FunctionMFileTemplate();
        if (templateType.equals(CLASS)) return new ClassMFileTemplate();
        if (templateType.equals(TESTCLASS)) return new TestClassMFileTemplate();
        return new BlankMFileTemplate();
    }

    public boolean accommodateHeavyweightClients() {
        return true;
    }

    /**
     * Called once, either when added, if MATLAB is already ready, or later from handleMatlabReady.
     */
    public interface MatlabReadyListener {
        void matlabReady();
    }
}
