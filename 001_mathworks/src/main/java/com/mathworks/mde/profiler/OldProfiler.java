/*
 * Builds a desktop panel that shows profiler HTML reports in a browser, with a toolbar to switch
 * profiling on or off, run a command under profiling, and show elapsed seconds. One shared
 * instance, sProfiler, is created lazily by getInstance or getInstanceWithParallelOpts, and the
 * static start, stop and clear methods keep wall-clock timestamps in static fields before moving
 * UI updates onto the Swing event thread. Toolbar actions queue an ExecuteCodeThread on the event
 * thread, which sends profile commands to MATLAB and disables the on/off button until
 * ProfilerCompletionObserver enables it again. In parallel mode the toolbar holds a lab selector
 * whose contents come from the titles of loaded pages, parsed in MyPageChangedListener. Switching
 * between standard and parallel mode swaps the toolbars and home URL, and clears browser history
 * when the next page loads.
 */
package com.mathworks.mde.profiler;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.html.StatusTextChangedEvent;
import com.mathworks.html.StatusTextListener;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTClientProperty;
import com.mathworks.widgets.desk.DTClientPropertyProvider;
import com.mathworks.widgets.desk.DTLocation;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.Desktop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.text.JTextComponent;

/**
 * The Profiler Client.  This is used to display the HTML content from the profile
 * commands in one interface.  The profile commands can be run normally through the
 * command line or through the panel.  The profile commands run can be stopped and
 * started here as well as toggle profiling on and off.
 */
public class OldProfiler extends DTClientBase {
    
    private static final String RESDIR = "com.mathworks.mde.profiler.resources."; //$NON-NLS-1$
    /**
     * Localized labels, messages and the time-display pattern; getResourceBundle also hands this
     * bundle to other classes in the package.
     */
    private static final ResourceBundle SRES = ResourceBundle.getBundle(RESDIR + "RES_Profiler"); //$NON-NLS-1$
    
    /**
     * Shared panel instance. It stays null until a getInstance variant first runs, so the static
     * start, stop and clear methods only update timestamps while it is absent.
     */
    private static OldProfiler sProfiler = null;
    /**
     * Changed only through setProfilerRunning, which start and stop call, so it tracks what MATLAB
     * reported rather than the button state.
     */
    private static boolean sMATLABProfilerRunning = false;
    /**
     * Millisecond timestamps where -1 means never recorded; the last run's duration is shown only
     * when both are set.
     */
    private static long sProfilerStartTime = -1;
    private static long sProfilerStopTime = -1;
    private MJButton fProfileOnOffButton;
    private MJLabel fTimerDisplay;
    private MJStatusBar fStatusBar;
    private CustomComboBox fRunCodeField;
    /**
     * Wraps the HTML component that displays the profile pages and supplies the navigation toolbar
     * placed first in every toolbar set.
     */
    private ProfilerBrowser<? extends HtmlComponent> fBrowserWrapper;
    private ProfilerTimer fProfilerTimer;
    private Matlab fMatlab = new Matlab();
    private DefaultComboBoxModel fComboModel;
    private StopStartButton fStopStartIcon;
    /**
     * Passed to every fMatlab.eval issued from the toolbar, so the on/off button is enabled again
     * once MATLAB finishes.
     */
    private ProfilerCompletionObserver fProfilerObserver = new ProfilerCompletionObserver();
    /**
     * Kept as a field so mode switches and stop() can arm its one-shot history clear before a new
     * page loads.
     */
    private MyPageChangedListener fPageChangedListener = new MyPageChangedListener();
    /**
     * True from the moment typed code is submitted until the completion observer runs; while true
     * the close handler refuses to close the panel.
     */
    private boolean fIsRunningCode = false; 
    /**
     * Action-command strings for the on/off button, read by ExecuteCodeThread to pick which
     * command to send.
     */
    private final static String ON = "on";
    private final static String OFF = "off";
    private static final String PROFILER = "Profiler"; //$NON-NLS-1$
    
    
    //Parallel profiler state
    private AtomicBoolean fIsParallelOptionsAvailable = new AtomicBoolean(false);
    /**
     * Static so temporary files outlive any one panel; created on demand by getTempFilesManager
     * and emptied in clientClosed.
     */
    private static TemporaryFilesManager sParallelTempFiles;
    private MJComboBox fLabIndexField;
    private DefaultComboBoxModel fLabIndexComboModel;
    /**
     * MATLAB function called with the 1-based position of the lab the user picks.
     */
    private static final String LABCHANGECALLBACKFCN = "dctChangeLab";
    /**
     * MATLAB command name; clientClosed evaluates it followed by "closeFig".
     */
    private static final String MTEMPMANAGER = "dctProfTempDataManager";
    /**
     * Parsed from the page title: element 0 is the current lab and the rest are the selected labs.
     * It stays null until a parallel page has loaded.
     */
    private int[] fSelectedLabs;
    /**
     * Set to false while code changes the lab selection, so the combo box's listener does not call
     * back into MATLAB.
     */
    private boolean fCallbackEnabled = true; 
    
    /**
     * Runs the switch only once per entry into parallel mode. invokeAndWait blocks the caller
     * until the event thread has installed the toolbars and the mpiprofview home URL. The flag is
     * set afterwards even if that step threw.
     */
    private synchronized void addParallelProfilerOpts()
    {
        //If it exists and is not already added, add the options.
        if(!fIsParallelOptionsAvailable.get())
        {
            //Clear the history before loading the new page
            fPageChangedListener.setClearHistory(true);
            
            try
            {
            AWTUtilities.invokeAndWait( 
                    new Runnable()
                    { 
                        public void run()
                        { 
                            setToolBars(createParallelToolbars()); 
                            fBrowserWrapper.setHomeUrl("matlab:mpiprofview(0)");
                        } 
                     } 
                    );                                  
            }
            catch (Throwable e)
            {
                Log.logThrowable(e);
            }
            fIsParallelOptionsAvailable.set(true);
        }
    }
    
    /**
     * Builds a fresh lab selector on each call. The returned set holds only the browser toolbar
     * and the selector, so the on/off button, run field and timer are not shown in parallel mode.
     */
    private MJToolBar[] createParallelToolbars()
    {
        fLabIndexComboModel = new DefaultComboBoxModel();
        fLabIndexField = new MJComboBox(fLabIndexComboModel);
        fLabIndexField.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent event) 
            {
                try 
                {
                    // Skips the MATLAB call when the selection was changed by setSelectedLab or
                    // setNumLabs rather than by the user.
                    if (fCallbackEnabled)
                    {
                        // Completion status is ignored; the call only tells MATLAB which lab to
                        // show.
                        CompletionObserver observer = new CompletionObserver() 
                        {    
                            public void completed(final int status, final Object userData) 
                            { 
                            } 
                        };
                        // Converts the 0-based index to 1-based. With four labs, picking the third
                        // item sends "3" and picking Aggregate, the last item, sends "5".
                        fMatlab.feval(LABCHANGECALLBACKFCN,new Object[]{""+(1+fLabIndexField.getSelectedIndex())}, observer); 
                    }                
                }
                catch(Exception lEx)
                {
                    System.err.println("Could not execute this command from the profiler, make sure MATLAB is running and the Distributed Computing Toolbox is available.");
                    Log.logException(lEx);
                }                
            }
        });
        fLabIndexField.setName("Parallel Profiler Lab Selector");
        
        MJToolBar lToolbar = new MJToolBar();
        lToolbar.setFloatable(false);
        lToolbar.add(fLabIndexField);
        
        return new MJToolBar[]{fBrowserWrapper.getToolBar(), lToolbar};
    }
    
    /**
     * Builds the standard toolbar from components the constructor has already created, so it must
     * run after they exist. It then replaces whatever toolbars are installed, including the
     * parallel ones.
     */
    private void createAndAddStandardToolbar()
    {
        MJLabel runCodeLabel = new MJLabel(SRES.getString("toolbar.run_code")); //$NON-NLS-1$
        runCodeLabel.setLabelFor(fRunCodeField.getEditor().getEditorComponent());
        runCodeLabel.setArmed(false);
        
        //Shows the mnemonic ampersand on the on/off button only while armed
        MJToolBar toolbar = new MJToolBar()
        {
            // The toolbar is armed while the mnemonic cue is active. Only then does the on/off
            // label keep its ampersand; otherwise the ampersand is stripped. The label shows "off"
            // text while profiling runs.
            public void setArmed(boolean isArmed)
            {
                runCodeLabel.setArmed(isArmed);
                String label;
                if (isProfilerRunning())
                {
                    label = SRES.getString("toolbar.off"); //$NON-NLS-1$
                } 
                else
                {
                    label = SRES.getString("toolbar.on"); //$NON-NLS-1$
                }
                if (isArmed)
                {
                    fProfileOnOffButton.setText(label);
                } 
                else
                {
                    fProfileOnOffButton.setText(MJUtilities.exciseAmpersand(label));
                }
            }
        };
        toolbar.setFloatable(false);
        
        toolbar.addGap();
        toolbar.add(fProfileOnOffButton);
        toolbar.addGap(10);
        toolbar.add(runCodeLabel);
        toolbar.addGap();
        toolbar.add(fRunCodeField);
        toolbar.addGap();
        
        toolbar.add(fStopStartIcon);
        
        toolbar.add(fTimerDisplay);
        
        toolbar.setName(SRES.getString("toolbar.bottomToolbarName")); //$NON-NLS-1$
        
        // The browser's navigation toolbar comes first and the profiler controls second.
        this.setToolBars(new MJToolBar[]{fBrowserWrapper.getToolBar(), toolbar});
    }
    
    /**
     * Mirror of addParallelProfilerOpts. It acts only when parallel mode is active, restoring the
     * standard toolbar and the profview home URL on the event thread, and arms a history clear for
     * the next page.
     */
    private synchronized void ensureStandardProfilerOpts()
    {
        //If the parallel options are present, replace them with the standard ones.
        if(fIsParallelOptionsAvailable.get())
        {
            //Clear the history before loading the new page
            fPageChangedListener.setClearHistory(true);
            
            try
            {
            AWTUtilities.invokeAndWait( 
                    new Runnable()
                    { 
                        public void run()
                        { 
                            createAndAddStandardToolbar();
                            fBrowserWrapper.setHomeUrl("matlab:profview(0)");
                        } 
                     } 
                    );                                  
            }
            catch (Throwable e)
            {
                Log.logThrowable(e);
            }
            fIsParallelOptionsAvailable.set(false);
        }
    }
    
    /**
     * Constructor
     */
    protected OldProfiler(boolean setDefaultPage) {
        // Order matters here: the browser exists before its component is added, the on/off button
        // before updateProfilerOnOffButton, and every toolbar component before
        // createAndAddStandardToolbar. The panel is registered with the desktop before its menu
        // and close listener are attached.
        super();

        this.setName(PROFILER);

        this.setLayout(new BorderLayout(0, 0));
        this.setSmallIcon(ApplicationIcon.PROFILER.getIcon());
        // Large icon is 32x32 on Windows and 48x48 on other platforms.
        this.setIcon(PlatformInfo.isWindows() ? ApplicationIcon.PROFILER_32x32.getIcon() : ApplicationIcon.PROFILER_48x48.getIcon());
        this.setWantTopSeparator(true);
        this.setOnTopWhenUndocked(false);

        //Create the ProfilerBrowser and set the first page to load (profview)
        fBrowserWrapper = ProfilerBrowser.buildBrowser();
        fBrowserWrapper.getHtmlComponent().addStatusTextListener(new MyMouseListener());
        fBrowserWrapper.getHtmlComponent().addPageChangedListener(fPageChangedListener);
        fBrowserWrapper.setHomeUrl("matlab:profview(0)");
        
        this.add(getProfilerHtmlComponent().getComponent(), BorderLayout.CENTER);        
        
        fStatusBar = new MJStatusBar();
        fStatusBar.setName("Profiler Status Bar");
        this.setStatusBar(fStatusBar);
        
        // Lets through on/off button clicks and combo-box actions that carry modifier flags. Plain
        // Enter in the editor is handled by the key listener below instead.
        ActionListener backgroundThread = 
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    if ( event.getModifiers() != 0
                            || (event.getSource().equals(fProfileOnOffButton)) ) {
                        // Queued rather than run now, so the event that triggered it finishes
                        // first.
                        SwingUtilities.invokeLater( new ExecuteCodeThread(event) );
                    }
                }
            };

        //Profile on button creation
        fProfileOnOffButton = new NoShrinkingButton(MJUtilities.exciseAmpersand(SRES.getString("toolbar.on"))); //$NON-NLS-1$
        fProfileOnOffButton.setFocusTraversable(false);
        // Sets the text from the current static state, so a panel created while profiling runs
        // starts with the "off" label.
        updateProfilerOnOffButton();
        fProfileOnOffButton.addActionListener(backgroundThread);

        fProfileOnOffButton.setName("Time display");

        fProfilerTimer = new ProfilerTimer();
        fTimerDisplay = new MJLabel();

        if (!isProfilerRunning()){
            // Not running: shows the last run's length rounded to seconds, e.g. start 1000 ms and
            // stop 8600 ms gives 7.6 s, shown as 8. Running: shows the elapsed time and starts
            // ticking.
            if (sProfilerStopTime != -1 && sProfilerStartTime != -1)
                updateTimeDisplay(Math.round((sProfilerStopTime - sProfilerStartTime)/1000f));
            else
                updateTimeDisplay(0);
        } 
        else{
            fProfilerTimer.profilerOpenedWhileRunning();
        }

        //Create the Run Code Field
        fRunCodeField = new CustomComboBox();
        
        // Enter in the run field goes through ExecuteCodeThread, which ignores it while the
        // dropdown list is open.
        fRunCodeField.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    SwingUtilities.invokeLater( new ExecuteCodeThread(event) );
                }
            }
        });
        
        fRunCodeField.addActionListener(backgroundThread);
        
        // Selecting all text on focus lets a typed command replace the previous one.
        fRunCodeField.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                Component component = fRunCodeField.getEditor().getEditorComponent();
                if(component instanceof JTextComponent) {
                    ((JTextComponent)component).selectAll();
                }
            }
        });
        
        // The field gets its own model; being a CustomComboBox, it does not react to
        // contentsChanged notifications from that model.
        fRunCodeField.setEditable(true);
        fComboModel = new DefaultComboBoxModel();
        fRunCodeField.setModel(fComboModel);

        fRunCodeField.setName("Profiler Run Code Combobox");
        
        // Gives the editor the run-code label text, minus the mnemonic ampersand, as its
        // accessible name.
        Component labelAccessible = fRunCodeField.getEditor().getEditorComponent();
        if (labelAccessible instanceof Accessible)
        {
            AccessibleContext ac = ((Accessible) labelAccessible).getAccessibleContext();
            if (ac != null)
            {
                ac.setAccessibleName(MJUtilities.exciseAmpersand(SRES.getString("toolbar.run_code"))); //$NON-NLS-1$
            }
        }

        //The start/stop profiler button
        fStopStartIcon = new StopStartButton();
        
        //Add the timer and the on/off buttons
        createAndAddStandardToolbar();

        Desktop desktop = MLDesktop.getInstance();
        // Without a main desktop frame, the panel opens in an external window at 10,10 sized 800
        // by 600.
        desktop.addClient(this, PROFILER, true, desktop.hasMainFrame() ? null : DTLocation.createExternal(10, 10, 800, 600), true, null); 

        setMenuBar(createMenuBar());

        // Only getInstance() asks for the default page; the setters and the parallel path create
        // the panel without it because they load their own content.
        if (setDefaultPage)
            getProfilerHtmlComponent().setHtmlText(SDEFAULTPAGETEXT);
        
        this.getParentDesktop().addClientListener(this, new DTClientAdapter() {
            //Client is closing
            public void clientClosing(DTClientEvent event) {
                // Prompts only when profiling is on and the whole desktop is not being closed;
                // otherwise the panel closes without a prompt.
                if (MLDesktop.getInstance() != null && !MLDesktop.getInstance().isAttemptingClose() &&
                        isProfilerRunning()) {
                    //If we are profiling code, throw a warning saying we can't do this and veto the close
                    if (fIsRunningCode) {
                            // Profiled code is still running, so the close is vetoed after telling
                            // the user.
                            MJOptionPane.showMessageDialog(sProfiler, SRES.getString("message.cant_stop_profiler"), SRES.getString("title.profiler"), MJOptionPane.INFORMATION_MESSAGE ); //$NON-NLS-1$ //$NON-NLS-2$
                            ((DTClientPropertyProvider)event.getClient()).putClientProperty( DTClientProperty.VETO_CLOSE, Boolean.TRUE);
                    } else {
                        //We are not running code, close the Profiler
                        final int answer = MJOptionPane.showConfirmDialog(sProfiler, SRES.getString("message.stop_profiler"), SRES.getString("title.profiler"), MJOptionPane.YES_NO_CANCEL_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
                        // Yes turns profiling off and lets the panel close; No stops only the
                        // display timer and leaves profiling on; Cancel or dismissing the dialog
                        // vetoes the close.
                        if (answer == MJOptionPane.YES_OPTION) {
                            //Turn the profiler off then close
                            executeProfileOff();
                        } else if (answer == MJOptionPane.NO_OPTION) {
                            //Leave the profiler on, only stop the timer
                            fProfilerTimer.stop();
                        } else {
                            ((DTClientPropertyProvider)event.getClient()).putClientProperty( DTClientProperty.VETO_CLOSE, Boolean.TRUE);
                        }
                    }
                }
            }

            public void clientClosed(DTClientEvent event) {
                // Runs only if the parallel temp-file manager was ever created. It deletes its
                // directory and asks MATLAB to close the related figure.
                if ( sParallelTempFiles != null )
                {
                    if ( !sParallelTempFiles.removeAllTempFiles() )
                    { 
                        System.err.println(
                                 "Error: All profiler temp files could not be deleted. Check " + sParallelTempFiles.getTempLocation());
                    }
                    fMatlab.evalConsoleOutput(MTEMPMANAGER + " closeFig");
                }
            }

            // Reopening restarts the live counter if profiling is on, or shows the last completed
            // run's duration.
            public void clientOpened(DTClientEvent event) {
                if(isProfilerRunning()) {
                    fProfilerTimer.profilerOpenedWhileRunning();
                } else if (sProfilerStopTime != -1 && sProfilerStartTime != -1){
                    updateTimeDisplay(Math.round((sProfilerStopTime - sProfilerStartTime)/1000f));
                }
            }
        });
    }

    /**
     * Removes only the first direct child button whose action equals the given one; nested
     * containers are not searched. Breaking right after the removal keeps the index loop valid.
     */
    static void removeProfilerAction(Container container, AbstractAction action) {
        for (int i = 0; i != container.getComponentCount(); i++) {
            Component c = container.getComponent(i);
            if (c instanceof AbstractButton && ((AbstractButton)c).getAction() != null &&
                    ((AbstractButton)c).getAction().equals(action)) {
                container.remove(c);
                break;
            }
        }
    }

    /**
     * Merge tags let the desktop fold these File and Edit items into its own menus. Each item runs
     * the HTML component's built-in print, copy or find action.
     */
    private MJMenuBar createMenuBar() {
        MJMenuBar menuBar = new MJMenuBar();

        //File
        {
            MJMenu fileMenu = new MJMenu();
            menuBar.add(fileMenu);
            DTMenuMergeTag.FILE.setTag(fileMenu);

            MJMenuItem printMenuItem = new MJMenuItem(getHtmlAction(StandardHtmlActionId.PRINT));
            DTMenuMergeTag.PRINT.setTag(printMenuItem);
            fileMenu.add(printMenuItem);
        }

        //Edit
        {
            MJMenu editMenu = new MJMenu();
            DTMenuMergeTag.EDIT.setTag(editMenu);
            menuBar.add(editMenu);

            MJMenuItem menuItem = new MJMenuItem(getHtmlAction(StandardHtmlActionId.COPY));
            DTMenuMergeTag.COPY.setTag(menuItem);
            editMenu.add(menuItem);

            menuItem = new MJMenuItem(getHtmlAction(StandardHtmlActionId.FIND));
            MLMenuMergeTag.FIND.setTag(menuItem);
            editMenu.add(menuItem);    
        }

        return menuBar;
    }

    private Action getHtmlAction(StandardHtmlActionId id) {
        // Looks up the browser's predefined action by its standard id and casts it to a Swing
        // Action.
        return (Action)getProfilerHtmlComponent().getActions().getBasicActions().get(id);
    }

    /**
     * Request's focus to profiler window
     */
    public void requestFocus() {
        // Focus goes to the HTML view, so keyboard commands such as copy and find act on the
        // report.
        getProfilerHtmlComponent().getComponent().requestFocus();
    }        
    
    // <editor-fold defaultstate="collapsed" desc="Run code field custom class">
    private static class CustomComboBox extends MJComboBox{
        //Ignores model content change notifications
        public void contentsChanged(ListDataEvent e) { }
    }
// </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Stop Start Profiler button">    
    private class StopStartButton extends MJButton
    {
        private ImageIcon fOnIcon;
        private ImageIcon fOffIcon;
        
        /**
         * Both icons are loaded from the classpath, and the starting icon reflects whether
         * profiling is already running.
         */
        StopStartButton()
        {
            fOnIcon = new ImageIcon(this.getClass().getResource("/com/mathworks/mde/profiler/resources/profiler_on.gif"));
            fOffIcon = new ImageIcon(this.getClass().getResource("/com/mathworks/mde/profiler/resources/profiler_off.gif"));
            
            if (isProfilerRunning()) {
                this.setIcon(fOnIcon);                
            } else {
                this.setIcon(fOffIcon);
            }
            
            this.setFocusTraversable(false);

            this.setBorderPainted(false);
            this.setName("Profiler Start Stop Button");
            this.setMargin(new Insets(0, 0, 0, 0));
        }
        
        /**
         * Only swaps the icon; profiling state is kept in the static flag.
         */
        public void turnOn()
        {
            this.setIcon(fOnIcon);
        }
        
        public void turnOff()
        {
            this.setIcon(fOffIcon);
        }
    }
// </editor-fold>
       
    // <editor-fold defaultstate="collapsed" desc="Creation of Profiler client">
    /**
     * Returns the single profiler instance, creating it if needed, and makes sure
     * the standard (non-parallel) options are shown.
     * @return THE Instance
     */
    private static synchronized OldProfiler getInstance(boolean setDefaultPage) {
        // Creation happens on the calling thread here, unlike getInstanceWithParallelOpts, which
        // creates on the event thread.
        if (null == sProfiler) {
            sProfiler = new OldProfiler(setDefaultPage);
        } 
        
        // Runs on every call, not only the first, so any standard entry point switches a
        // parallel-mode panel back to the standard toolbar.
        sProfiler.ensureStandardProfilerOpts();
            
        return sProfiler;
    }
    
    /**
     * Returns the profiler instance, showing the default page when it is first created.
     * @return THE Instance
     */
    public static OldProfiler getInstance() {
        // The default page appears only if this call is the one that creates the panel.
        return getInstance(true);
    }
    
    /**
     * Creates the default instance, but also 
     * initializes it to support the parallel profiler.
     */
    public static synchronized OldProfiler getInstanceWithParallelOpts()
    {
        if (null == sProfiler)
        {
            try
            {
            // Creates the panel on the event thread, blocking until it exists; no default page is
            // set because parallel content follows.
            AWTUtilities.invokeAndWait( 
                    new Runnable() 
                    { 
                        public void run() 
                        { 
                            sProfiler = new OldProfiler(false);
                        } 
                     } 
                    );  
            }
            catch (Throwable e)
            {
                Log.logThrowable(e);
            }
        }
        
        
        // Runs on every call, so each parallel entry point switches a standard panel to parallel
        // mode.
        sProfiler.addParallelProfilerOpts();
        
        return sProfiler;
    }
// </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Profiler Timer">
    private class ProfilerTimer {

        private Timer fTimer;

        ProfilerTimer() {
            // Fires every 1000 ms on the event thread and shows whole seconds since
            // sProfilerStartTime.
            fTimer = new Timer(1000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    OldProfiler.this.updateTimeDisplay(OldProfiler.getProfilerTimeRunning());
                }
            });
        }

        /**
         * The timer ticks only while the panel is showing. A running timer is restarted when the
         * panel is visible and stopped otherwise; a stopped one starts only if visible.
         */
        public void start() { 
            if ( fTimer.isRunning() ) {
                if ( isProfilerGUIOpen() ) { 
                    fTimer.restart();
                } else {
                    fTimer.stop();
                }
            } else {
                if ( isProfilerGUIOpen() ) { 
                    fTimer.start();
                }
            }
        }

        /**
         * Starts ticking without checking visibility; callers use it when the panel is being
         * created or opened.
         */
        private void profilerOpenedWhileRunning() {
            OldProfiler.this.updateTimeDisplay(OldProfiler.getProfilerTimeRunning());
            fTimer.start();
        }

        /**
         * Shows elapsed time measured against now, not sProfilerStopTime, before halting the
         * ticks.
         */
        public void stop(){
            OldProfiler.this.updateTimeDisplay(OldProfiler.getProfilerTimeRunning());
            fTimer.stop();
        }
        
        /**
         * Only shows zero; a running timer keeps ticking from the start timestamp.
         */
        public void reset(){
            OldProfiler.this.updateTimeDisplay(0);
        }
    }
// </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="External Methods to set the status bar">
    /**
     * Displays the text in the status bar, or clears the status bar if the text is empty
     * @param text
     */
    private void setStatusText(String text){
        // Empty text clears the bar instead of setting blank text.
        if(text.length() == 0){
            fStatusBar.clearText();
        } else {
            fStatusBar.setText(text);
        }
    }    
// </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Show Profiler GUI">
    private void showProfiler() {		
        // Always shows the shared instance, raising it if hidden.
        MLDesktop.getInstance().showClient(sProfiler, null, true);
    }
// </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Start/Stop/Clear Profiler">
    /**
     * Marks the profiler as started and updates the panel if it exists
     */
    public static void start() {
        // Acts only on a change of state, so a repeated start keeps the first timestamp. The panel
        // is updated only if it exists.
        if(!isProfilerRunning()) {
            sProfilerStartTime = System.currentTimeMillis();
            setProfilerRunning(true);
            if(null != sProfiler) {
                sProfiler.startProfiler();
            }
        }
    }
    
    /**
     * Marks the profiler as stopped and updates the panel if it exists
     */
    public static void stop() {
        if(isProfilerRunning()) {
            // Arms a history clear so the report page that follows starts a fresh browser history.
            sProfilerStopTime = System.currentTimeMillis();
            setProfilerRunning(false);
            if(null != sProfiler) {
                //Clear the history before loading the new page
                sProfiler.fPageChangedListener.setClearHistory(true);
                sProfiler.stopProfiler();                
            }
        }
    }
    /**
     * Restarts the running time and resets the timer display
     */
    public static void clear() {
        // While running, moves the elapsed-time origin to now; the display resets to zero either
        // way.
        if(isProfilerRunning()) {
            sProfilerStartTime = System.currentTimeMillis();
        }
        if(null != sProfiler) {
            sProfiler.clearProfiler();
        }
    }
// </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Public methods to set the internals">
    /**
     * Invoke the HTML to the Default Page
     */
    public static void invoke() {
        // Goes through setHtmlText, so it also creates the panel if needed, switches to standard
        // mode and shows it.
        setHtmlText(SDEFAULTPAGETEXT);
    }
    
    public static void setCommandText(String commandText) {
        // Called for its side effects of creating the panel and ensuring standard mode; the result
        // is ignored because sProfiler now holds it.
        getInstance(false);

        // Sets the editor text only; the history list changes when the code is run.
        sProfiler.fRunCodeField.getEditor().setItem(commandText);
    }
   
    /**
     * The standard and parallel setters differ only in the getInstance variant, which decides the
     * mode before the page or location is loaded.
     */
    public static void setCurrentLocation( String location ) {
        getInstance(false).getProfilerHtmlComponent().setCurrentLocation(location);
        sProfiler.showProfiler();
    }    

    public static void setCurrentLocationParallel( String location ) {
        getInstanceWithParallelOpts().getProfilerHtmlComponent().setCurrentLocation(location);
        sProfiler.showProfiler();
    }
    
    public static void setHtmlText( String html ) {
        getInstance(false).getProfilerHtmlComponent().setHtmlText(html);
        sProfiler.showProfiler();
    }

    public static void setHtmlTextParallel( String html ) {
       getInstanceWithParallelOpts().getProfilerHtmlComponent().setHtmlText(html);
       sProfiler.showProfiler();
    }
    
    /**
     * clientClosed cleans up only after this has been called at least once, since it checks the
     * static field directly.
     */
    public static TemporaryFilesManager getTempFilesManager() 
    {
        if ( sParallelTempFiles == null ) 
        { 
            sParallelTempFiles = new TemporaryFilesManager(); 
        }
        return sParallelTempFiles;
    }
    
    /**
     * Ensures parallel mode before rebuilding the lab list.
     */
    public static void setNumLabsParallel( int numlabs, int currentlab )
    {
        getInstanceWithParallelOpts().setNumLabs(numlabs, currentlab);        
    }       
    
    /**
     * Returns the array parsed from the last parallel page title; it is null if none has loaded
     * yet.
     */
    public static int[] getSelectedLabsFromHtml()
    {
        getInstanceWithParallelOpts();
        return sProfiler.fSelectedLabs;
    }

    private void setSelectedLabsFromHtml(int[] aSelectedLabs)
    {
        fSelectedLabs = aSelectedLabs;       
    }
    
    public void setSelectedLab(final int aCurLab)
    {
        // Items are "lab 1" to "lab n" followed by "Aggregate", so the count is n+1 and this
        // bounds the non-positive values accepted.
        final int validaggregate =  (-1 * fLabIndexField.getItemCount());                           
        
        if(fIsParallelOptionsAvailable.get())
        {
            runOnAwtThread(new Runnable() { public void run()
            { 
                // Blocks the selector's listener so this programmatic change does not send
                // dctChangeLab back to MATLAB.
                fCallbackEnabled = false;
                try
                {
                    // Positive values are 1-based labs. Non-positive values count back from the
                    // item count: with four labs the count is 5, and -1 gives index 4, Aggregate.
                    // Any index out of range makes setSelectedIndex throw
                    // IllegalArgumentException, which is reported below.
                    if (aCurLab > 0)        // single lab
                    {
                        fLabIndexField.setSelectedIndex( aCurLab - 1 );                           
                    }
                    // Non-positive values count back from the end of the list.
                    else if (aCurLab > validaggregate)   // aggregate of multiple labs
                    {
                        fLabIndexField.setSelectedIndex(fLabIndexField.getItemCount() + aCurLab);
                    }                        
                }
                catch(IllegalArgumentException iae)
                {
                    System.err.println("The Parallel Profiler has not been initialized correctly. Run MPIPROFILE VIEWER in PMODE. See the Distributed Computing Toolbox documentation.");
                }
                finally
                {
                    // Restored in finally, so a caught or uncaught failure does not leave user
                    // selections ignored.
                    fCallbackEnabled = true;
                }                    
                
            } });
        }
    }

    /**
     * Rebuilds the list as "lab 1" to "lab n" plus "Aggregate", then selects aCurLab. The listener
     * stays disabled throughout because model edits can change the selection and fire the combo
     * box's action.
     */
    public void setNumLabs(final int anumlabs, final int aCurLab)
    {
        runOnAwtThread(new Runnable() { public void run()
        { 
            fCallbackEnabled = false;
            try
            {
                fLabIndexComboModel.removeAllElements();
                for(int i=1; i <= anumlabs; i++)
                {
                    fLabIndexComboModel.addElement("lab " + i);
                }
                fLabIndexComboModel.addElement("Aggregate");
                // On the event thread, setSelectedLab runs its work inline through runOnAwtThread,
                // so the new list is already in place.
                sProfiler.setSelectedLab(aCurLab);
            }
            finally
            {
                fCallbackEnabled = true;
            }
        } });        
    }
    
    /**
     * Runs inline on the event thread; from any other thread it queues the work and returns before
     * it has run.
     */
    private static void runOnAwtThread(Runnable r) 
    {
        if (SwingUtilities.isEventDispatchThread()) { r.run(); } 
        else { SwingUtilities.invokeLater(r); }
    }
    
    /**
     * Also forces standard mode, because it goes through getInstance().
     */
    public static String getHtmlText() {
        return getInstance().getProfilerHtmlComponent().getHtmlText();        
    }
    
    public static String getHtmlTextParallel() {
        return getInstanceWithParallelOpts().getProfilerHtmlComponent().getHtmlText();        
    }
// </editor-fold>
        
    // <editor-fold defaultstate="collapsed" desc="Updaters">
    /**
     * Update the Profile Button based upon the Profiler's state
     */
    private void updateProfilerOnOffButton() {
        // The action command set here is what ExecuteCodeThread reads to choose between turning
        // profiling on and showing the report.
        if (isProfilerRunning()) {
            fProfileOnOffButton.setText(SRES.getString("toolbar.off")); //$NON-NLS-1$
            fProfileOnOffButton.setActionCommand(OFF);
            fProfileOnOffButton.getAccessibleContext().setAccessibleName(SRES.getString("toolbar.off.acc")); //$NON-NLS-1$
        } else {
            fProfileOnOffButton.setText(SRES.getString("toolbar.on")); //$NON-NLS-1$
            fProfileOnOffButton.setActionCommand(ON);
            fProfileOnOffButton.getAccessibleContext().setAccessibleName(SRES.getString("toolbar.on.acc")); //$NON-NLS-1$
        }                            
    }
    
    /**
     * Starts the timer and switches the controls to the running state
     */
    private void startProfilerMethod(){
        // The wait cursor set when profiling starts is cleared by stopProfilerMethod.
        setWaitCursor(true);
        // Reset before start so the display shows zero until the first tick.
        fProfilerTimer.reset();
        fProfilerTimer.start();
        updateProfilerOnOffButton();
        fStopStartIcon.turnOn();
    }
    
    /**
     * Start Timer in Swing thread
     */
    private void startProfiler(){
        // The static start() can be called from any thread, so the UI work is moved onto the event
        // thread when needed.
        if (SwingUtilities.isEventDispatchThread()) { 
            startProfilerMethod(); 
        }else{
            SwingUtilities.invokeLater(new Runnable() { 
                public void run() { 
                    startProfilerMethod();
                } 
            });
        }
    }    
    
    /**
     * Stops the timer and switches the controls to the stopped state
     */
    private void stopProfilerMethod(){
        setWaitCursor(false);
        fProfilerTimer.stop();
        fStopStartIcon.turnOff();
        updateProfilerOnOffButton();
    }

    /**
     * Stop Timer in Swing thread
     */
    private void stopProfiler(){        
        if (SwingUtilities.isEventDispatchThread()) { 
            stopProfilerMethod(); 
        }else{
            SwingUtilities.invokeLater(new Runnable() { 
                public void run() { 
                    stopProfilerMethod();
                } 
            });
        }
    }
    
    /**
     * Resets the timer display
     */
    private void clearProfilerMethod(){
        // Only the display is reset; clear() has already moved the start timestamp.
        fProfilerTimer.reset();
    }
    
    /**
     * Clear Timer in Swing thread
     */
    private void clearProfiler(){
        if (SwingUtilities.isEventDispatchThread()) { 
            clearProfilerMethod(); 
        }else{
            SwingUtilities.invokeLater(new Runnable() { 
                public void run() { 
                    clearProfilerMethod();
                } 
            });
        }
    }
// </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Runs the profile commands for the toolbar controls.">
    private class ExecuteCodeThread implements Runnable {
        private EventObject fEvent;
        /**
         * These ints hide the outer string constants inside this class, so the action-command
         * check spells out OldProfiler.ON.
         */
        private final int ON = 1;
        private final int OFF = 2;
        
        public ExecuteCodeThread(EventObject event) {
            fEvent = event;
        }

        /**
         * A button source with command "on" means turn on, and any other button command means show
         * the report. A non-button source, such as the run field, means turn on unless its
         * dropdown is open, when the event is dropped.
         */
        public void run() {
            int onPresence = OFF;
            
            if (fEvent.getSource() instanceof MJButton) {
                MJButton sourceButton = (MJButton)(fEvent.getSource());
                // The wait cursor is set only for button clicks and is cleared when profiling
                // stops.
                setWaitCursor(true);
                if (sourceButton.getActionCommand().equals(OldProfiler.ON)) {
                    onPresence = ON;
                }            
            } else if (!fRunCodeField.isPopupVisible()) {
                    onPresence = ON;
            } else {
                return;
            }

            
            // Stays disabled until ProfilerCompletionObserver runs, which blocks a second click
            // while MATLAB is busy.
            fProfileOnOffButton.setEnabled(false);
            
            if( onPresence == ON ) {
                final String code = (String)(fRunCodeField.getEditor().getItem());
                // An empty field only turns profiling on, with no code run and no history entry.
                if (code.length() == 0) {
                    fMatlab.eval("profile on", fProfilerObserver); //$NON-NLS-1$
                } else {
                    // With code entered: profiling is turned on, the user's command runs, then
                    // "profile viewer" is evaluated with the observer, which clears
                    // fIsRunningCode. The label switches to "off" right away, and the run field
                    // stays disabled until then.
                    fIsRunningCode = true;
                    fRunCodeField.setEnabled(false);
                    fMatlab.evalConsoleOutput("profile on"); //$NON-NLS-1$
                    fProfileOnOffButton.setText(SRES.getString("toolbar.off")); //$NON-NLS-1$
                    fProfileOnOffButton.getAccessibleContext().setAccessibleName(SRES.getString("toolbar.off.acc")); //$NON-NLS-1$
                    MLExecuteServices.executeCommand(code);
                    fMatlab.eval("profile viewer", fProfilerObserver); //$NON-NLS-1$
                    addCodeToCombobox(code);
                }
            } else {
                // Command "off" asks MATLAB for the report view; the observer enables the button
                // again afterwards.
                fMatlab.eval("profile viewer", fProfilerObserver); //$NON-NLS-1$
            }
        } 
    }
// </editor-fold>      
    
    // <editor-fold defaultstate="collapsed" desc="Add Item To Combobox">
    /**
     * Moves the code to the top of the list of previous commands and selects it.
     * @param code
     */
    private void addCodeToCombobox(String code){
        // Removing first keeps entries unique and moves a reused command to the top: running a on
        // list [b, a] gives [a, b].
        fComboModel.removeElement(code);
        fComboModel.insertElementAt(code, 0);
        fRunCodeField.getEditor().setItem(code);
        fRunCodeField.setSelectedItem(code);
    }
// </editor-fold>
        
    // <editor-fold defaultstate="collapsed" desc="Matlab completition Observer">
    /**
     * This class runs when MATLAB is finished with its function call
     */
    private class ProfilerCompletionObserver implements MatlabListener {
        
        /**
         * Runs after each tracked eval. A non-zero execution status turns profiling off in the
         * current mode. The run field is enabled again only in standard mode, where it is shown.
         */
        public void matlabEvent(MatlabEvent matlabEventObject){
            fIsRunningCode = false;
            if (Matlab.getExecutionStatus(matlabEventObject.getStatus()) != 0) {
                executeProfileOff();
            }
            
            fProfileOnOffButton.setEnabled(true);
            if ( !sProfiler.fIsParallelOptionsAvailable.get() )
            {
                fRunCodeField.setEnabled(true);
            }
        }
    }   
// </editor-fold>
       
    private static class TemporaryFilesManager {
        /**
         * Null means no directory is owned, so there is nothing to delete.
         */
        private String fTempDir;

        /**
         * Returns true when no directory is held; otherwise it returns the result of deleting it,
         * and forgets the path either way.
         */
        private synchronized boolean removeAllTempFiles() {
            boolean success = true;
            if ( fTempDir != null ) 
            {
                success = deleteDirectory(new File(fTempDir));
                fTempDir = null;
            }
            return success;
        }
        
        /**
         * Deletes only the directory's direct entries, so a nested directory goes only if already
         * empty. The result is that of deleting the directory itself.
         */
        private boolean deleteDirectory( File aDir )
        {
            if ( aDir.exists() ) { 
                File files[] = aDir.listFiles();
                for( File file : files ) {
                    file.delete();
                }   
            }
            return aDir.delete();             
        }
        
        public synchronized String getTempLocation()
        {
            return fTempDir;
        }

        /**
         * Removes any previously held directory first, then creates the new one; returns false if
         * mkdir fails, for example when it already exists.
         */
        public synchronized boolean setTempLocation( String aTempDir )
        {
            removeAllTempFiles();
            fTempDir = aTempDir;
            return new File(fTempDir).mkdir(); 
        }
    }

    /**
     * Passing the seconds as a string means a plain {0} in the pattern shows them without locale
     * digit grouping, e.g. 1234 rather than 1,234.
     */
    private void updateTimeDisplay(int seconds) {
        Object[] messageArguments = {Integer.toString(seconds)};
        MessageFormat formatter = new MessageFormat(SRES.getString("toolbar.time_display")); //$NON-NLS-1$
        String output = formatter.format(messageArguments);
        fTimerDisplay.setText(output);
    }

    // <editor-fold defaultstate="collapsed" desc="Mouse Listeners for the Profiler">
    /**
     * Updates the status bar with appropriate text when items are moused over
     */
    private class MyMouseListener implements StatusTextListener {
        /**
         * Status events may arrive off the event thread, so the status bar update is queued onto
         * it.
         */
        public void statusChanged(StatusTextChangedEvent event) {
            final String statusText = event.getStatusText();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setStatusText(statusText);
                }
            });
        }
    }

    /**
     * Reads the lab selection from the page title in parallel mode, clears the
     * history when requested and resets the status bar
     */
    private class MyPageChangedListener implements PageChangedListener
    {
        /**
         * One-shot flag: set by mode switches and stop(), then cleared by the first page change
         * that follows.
         */
        private boolean iClearHistory = false;
        
        public void setClearHistory(boolean aClearHistory)
        {
            iClearHistory = aClearHistory;
        }
        public void pageChanged(PageChangedEvent aEvent)
        {      
            if(sProfiler.fIsParallelOptionsAvailable.get())
            {
                // Parallel page titles hold comma-space separated numbers: current lab, lab count,
                // selected count, then that many lab numbers. "2, 4, 2, 1, 3" gives oSelectedLabs
                // [2, 1, 3] and four labs.
                String[] lTitleInfo  = aEvent.getTitle().split(", ");
                try
                {
                    int lCurLab = Integer.parseInt(lTitleInfo[0]);
                    int lNumLabs = Integer.parseInt(lTitleInfo[1]);                
                    int lNumSelectedLabs = Integer.parseInt(lTitleInfo[2]);
                    
                    int[] oSelectedLabs = new int[lNumSelectedLabs+1];
                    oSelectedLabs[0] = lCurLab;
                    for(int i=0; i < lNumSelectedLabs; i++)
                    {
                        oSelectedLabs[i+1] = Integer.parseInt(lTitleInfo[3 + i]);
                    }
                    
                    // Update combo box if the number has changed
                    sProfiler.setSelectedLabsFromHtml(oSelectedLabs);
                    // Item count minus one leaves out Aggregate. With four labs already listed,
                    // the example above just selects "lab 2"; any other count rebuilds the list.
                    if ( lNumLabs != fLabIndexField.getItemCount() - 1) 
                    { 
                        sProfiler.setNumLabs(lNumLabs,lCurLab);
                    } 
                    else 
                    {
                        sProfiler.setSelectedLab(lCurLab);
                    }
                }
                catch(NumberFormatException nfe)
                {
                    System.err.println("Parallel Profiler Warning: An unexpected error while parsing the title of a profiler page.");
                }
            }
                        
            // The history is cleared after the new page has loaded, so it becomes the first entry
            // of the fresh history.
            if(iClearHistory)
            {
                iClearHistory = false;
                fBrowserWrapper.clearHistory();
            }
            
            // Any hover text from the previous page is cleared once the new page appears.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setStatusText(""); //$NON-NLS-1$
                }
            });
        }
    }
// </editor-fold>     
    
    // <editor-fold defaultstate="collapsed" desc="Button to stop the text from shrinking">
    /**
     * A button whose preferred size never shrinks below the largest size it has had
     */
    private static class NoShrinkingButton extends MJButton {
        /**
         * Remembered size, returned instead of the current one so the on/off button keeps its
         * width when its label changes.
         */
        private Dimension iLargestSize = null;

        NoShrinkingButton(String title) {
            super(title);
            // Zero margins everywhere except on Mac.
            if(!PlatformInfo.isMacintosh()) {
                this.setMargin(new Insets(0,0,0,0));
            }
        }

        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            // Replaced whenever the new size is larger in either dimension. With 40x20 remembered,
            // a computed 30x20 still returns 40x20, so switching from a longer label to a shorter
            // one does not resize the toolbar.
            if(iLargestSize == null || size.getHeight() > iLargestSize.getHeight() || size.getWidth() > iLargestSize.getWidth()) {
                iLargestSize = size;
            }
            
            return iLargestSize;
        }
    }
// </editor-fold>    
        
    // <editor-fold defaultstate="collapsed" desc="Main method">
    public static void main(String[] args) {
        // Outside a running MATLAB, the Swing startup is initialized first so the panel can be
        // shown standalone.
        if(!Matlab.isMatlabAvailable()){
            MJStartup.init();
        }
        OldProfiler.getInstance();
    }
// </editor-fold>    
        
    // <editor-fold defaultstate="collapsed" desc="Cursor State Manager">
	/**
	 * Sets the cursor to the hourglass or default cursor, here and in the HTML browser
	 * @param state
	 */
    private void setWaitCursor(boolean state){
    	// Sets the panel's cursor and the browser's own wait cursor together, since the browser
    	// component manages its cursor separately.
    	if (SwingUtilities.isEventDispatchThread()) { 
    		if(state) {
    			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    			fBrowserWrapper.setWaitCursor(true);
    		}else{
    			this.setCursor(Cursor.getDefaultCursor());
    			fBrowserWrapper.setWaitCursor(false);
    		}
        }else{
        	final boolean waitState = state;
	        SwingUtilities.invokeLater(new Runnable() { 
	            public void run() { 
	            	if(waitState) {
	            		OldProfiler.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	            		fBrowserWrapper.setWaitCursor(true);
	            	}else{
	            		OldProfiler.this.setCursor(Cursor.getDefaultCursor());
	            		fBrowserWrapper.setWaitCursor(false);
	            	}
	            } 
	        });
        }
    }
// </editor-fold>    

    // <editor-fold defaultstate="collapsed" desc="Profiler On/Off stuffs">
    /**
     * Generic method used to run "profile off" 
     */
    private void executeProfileOff(){
    	// Chooses the off command for the current mode: parallel panels use mpiprofile, standard
    	// ones use profile.
    	if(!this.fIsParallelOptionsAvailable.get())
        {
            fMatlab.evalConsoleOutput("profile off");
        } 
        else 
        {
            fMatlab.evalConsoleOutput("mpiprofile off");
        }    	
    }
    
    /*
     * Checks if the profilerGUI is currently open
     */
    private boolean isProfilerGUIOpen(){
    	// The display timer ticks only while the desktop reports this panel as showing.
    	return this.getParentDesktop().isClientShowing(this);
    }
    
    /**
     * Returns a boolean state if the MATLAB Profiler is running or not
     * @return if the MATLAB Profiler is running
     */
    private static boolean isProfilerRunning() {
        return sMATLABProfilerRunning;
    }
    
    /**
     * Sets the sMATLABProfilerRunning flag to true or false to indicate if the profiler is running
     * @param state
     */
    private static void setProfilerRunning(boolean state) {
        sMATLABProfilerRunning = state;
    }
    
    /**
     * Returns how long the profiler has been running in seconds
     * @return int
     */
    private static int getProfilerTimeRunning() {
        // Rounds half up to whole seconds: 1499 ms shows 1 and 1500 ms shows 2.
        return Math.round((System.currentTimeMillis() - sProfilerStartTime) / 1000f);
    }
// </editor-fold>    

    private HtmlComponent getProfilerHtmlComponent(){
        return fBrowserWrapper.getHtmlComponent();
    }

    /**
     * Default page shown by invoke() and on first creation through getInstance(). Its links use
     * the matlab: scheme to open help, and its text comes from the bundle through MessageFormat.
     */
    private final static String SDEFAULTPAGETEXT =
        "<html><head><title></title>\n" + //$NON-NLS-1$
        "<link rel=stylesheet href=\"docstyle1.css\" type=\"text/css\">\n" + //$NON-NLS-1$
        "</head>\n" + //$NON-NLS-1$
        "<body bgcolor=#ffffff>\n" + //$NON-NLS-1$
        "\n" + //$NON-NLS-1$
        "<a name=\"profiler_for_improving_performance\"></a><!-- H1 --><a name=\"5978\"></a><p><font size=+2 color=\"#990000\"><b>" + SRES.getString("message.profiler_title") + "</b></font><br class=\"hdr\">\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        "<p><a name=\"10802\"></a>" + MessageFormat.format(SRES.getString("message.profiler_description"), "<code><a href=\"matlab:doc('matlab/profile');\">profile</a></code>") + "</p>\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        "<p><a name=\"8179\"></a>" + MessageFormat.format(SRES.getString("message.profiler_moreHelp"), "<a href=\"matlab:helpview(fullfile(docroot, 'matlab', 'helptargets.map'), 'measuring_performance');\">" + SRES.getString("message.profiler_moreHelpUrl") + "</a>") + "</p>\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "\n"+ //$NON-NLS-1$
        "<!-- Copyright 2001-2011 Example Vendor Corp -->\n" + //$NON-NLS-1$
        "</body>\n" + //$NON-NLS-1$
        "</html>"; //$NON-NLS-1$

    /**
     * Package access lets other profiler classes share the same localized strings.
     */
    static ResourceBundle getResourceBundle(){
        return SRES;
    }
}
