/*
 * Keeps one shared property inspector panel in static fields and shows it either in its own frame
 * or inside a desktop client, depending on sIsDesktopClient. Static entry points such as
 * activateInspector and inspectObjectArray create the panel through a queued event that runs on
 * the event thread. They then raise its window and pass objects to the panel's ObjectRegistry
 * through setSelected. When the PropertyView fires update events, the code either retitles the
 * frame or client, using a label computed on the MATLAB thread, or updates a SelectedBeanDisplay.
 * Closing the frame saves its bounds to Prefs, clears the static references and disposes the frame
 * later on the event thread.
 */
package com.mathworks.mde.inspector;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.inspector.InspectorUIResources;
import com.mathworks.mlwidgets.inspector.InspectorUpdateListener;
import com.mathworks.mlwidgets.inspector.JidePropertyViewTable;
import com.mathworks.mlwidgets.inspector.PropertyView;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.desk.DTClientBase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * <b>Inspector</b> is the property inspector panel.  It is shown either in its
 * own frame or as a desktop client.
 */

public final class Inspector extends MJPanel {

    // private static fields
    private static final String BOUNDS_PREF = "InspectorWindowBounds";
    /**
     * INSPECTOR is the index into sIcons and NUM_ICONS is its length, so initIcons fills a
     * one-element array and createInspectorFcn reads sIcons[0] for the frame icon.
     */
    private static final int INSPECTOR = 0;
    private static final int NUM_ICONS = 1;

    /**
     * Determines whether to display read only properties.
     *
     * The Default is to show readonly.
     */
    private boolean fShowReadOnly = true;

    /**
     * Loaded during class initialization; a missing bundle or key throws MissingResourceException
     * and the class then fails to initialize.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.mathworks.mde.inspector.resources.RES_PropView");

    /**
     * Used as the prefix of window titles, for example INSPECTOR_TITLE + ":  " + label in
     * updateMenuBar_EventThread.
     */
    private static String INSPECTOR_TITLE = resourceBundle.getString("frame.titleInspector"); //$NON-NLS-1$
    /**
     * Serves as the frame title, the frame's component name and the name the client is registered
     * under with the desktop.
     */
    private static String INSPECTOR_NAME = "Property Inspector"; //$NON-NLS-1$


    // Create one set of static icons
    private static ImageIcon[] sIcons;


    /**
     * sInspectorWin is set only in frame mode, sInspectorClient only in desktop mode, and
     * sInspector in both; null means not yet created or already closed.
     */
    private static MJFrame sInspectorWin;
    private static Inspector sInspector = null;
    private static InspectorClient sInspectorClient;


    // Determines the type of inspector to launch
    private static boolean sIsDesktopClient = false;

    /**
     * Indicates whether the inspector is shown as a desktop client
     * @param aVal
     */
    public static void setDesktopClient(boolean aVal) {
        // Each routing method reads the flag when it is called, so an inspector created earlier
        // keeps the statics of the mode it was built in.
        sIsDesktopClient = aVal;
    }

    // private instance fields
    private SelectedBeanDisplay fSelBeanDisplay;
    /**
     * Created by both constructors, and closeWindow cleans it up on the event thread.
     */
    private PropertyView fPropView;
    private MJPanel fMainPanel;
    /**
     * Set only by the two-argument constructor. It stays null for the desktop-client panel, so
     * closeWindow's frame branch does nothing for that panel.
     */
    private MJFrame fFrame;


    /**
     * Builds the panel for desktop-client mode: no frame, no SelectedBeanDisplay and no component
     * name.
     */
    private Inspector(ObjectRegistry aRegistry)
    {
        setOpaque(false);

        this.fPropView = new PropertyView(aRegistry, PropertyView.ToolBarStyle.GROUPTOOLBAR);
        this.fPropView.setName("Properties Panel"); //$NON-NLS-1$
        // Every registry update that the PropertyView reports is sent to
        // updateMenuBar_EventThread, which refreshes the title or the bean display.
        this.fPropView.addInspectorUpdateListener(new InspectorUpdateListener()
        {
            public void inspectorUpdated(Object[] objectArray)
            {
                updateMenuBar_EventThread(objectArray);
            }
        });

        this.fMainPanel = new MJPanel(new BorderLayout());
        this.fMainPanel.add(fPropView, BorderLayout.CENTER);

        this.setLayout(new BorderLayout());
        this.add(fMainPanel, BorderLayout.CENTER);

        // createInspectorFcn reads this preferred size when it sizes the new frame.
        setPreferredSize(InspectorUIResources.getPreferredSize());
    }


    /**
     * Builds the panel for frame mode and keeps aFrame so closeWindow can dispose it later.
     */
    private Inspector(MJFrame aFrame, ObjectRegistry aRegistry)
    {
        this.fFrame = aFrame;
        setOpaque(false);

        this.fPropView = new PropertyView(aRegistry, PropertyView.ToolBarStyle.GROUPTOOLBAR);
        this.fPropView.setName("Properties Panel"); //$NON-NLS-1$
        this.fPropView.addInspectorUpdateListener(new InspectorUpdateListener()
        {
            public void inspectorUpdated(Object[] objectArray)
            {
                updateMenuBar_EventThread(objectArray);
            }
        });

        this.fMainPanel = new MJPanel(new BorderLayout());
        this.fMainPanel.add(fPropView, BorderLayout.CENTER);

        // The SelectedBeanDisplay is added only for a standalone, non-Jide view. In the other
        // cases fSelBeanDisplay stays null and the selection label goes into a window title
        // instead.
        if( !sIsDesktopClient && !PropertyView.isJide())
        {
            this.fSelBeanDisplay = new SelectedBeanDisplay(fMainPanel);
            this.fMainPanel.add(fSelBeanDisplay, BorderLayout.NORTH);
        }

        this.setLayout(new BorderLayout());
        this.add(fMainPanel, BorderLayout.CENTER);

        this.setName("PropertyInspector");

        setPreferredSize(InspectorUIResources.getPreferredSize());
    }


    public PropertyView getPropertyView() {
        return this.fPropView;
    }

    /**
     * Calls Inspector refresh.
     */
    public static void doRefresh() {
        // Does nothing if no inspector has been created.
        if (sInspector != null)
            sInspector.getPropertyView().doRefresh();
    }


    /**
     * Get rendered text for testing.
     */
    public static String getRenderedTextForTesting(String aProperty) {
        // sInspector is dereferenced without a null check, so this needs an inspector to exist
        // already.
        return sInspector.getPropertyView().getRenderedTextForTesting(aProperty);
    }

    public static void setAutoUpdate(boolean val) {
        // These four settings belong to PropertyView statically, so they apply without an
        // Inspector instance.
        PropertyView.setAutoUpdate(val);
    }

    public static boolean isAutoUpdate() {
        return PropertyView.isAutoUpdate();
    }

    public static void setPropertyGrouping(boolean val) {
        PropertyView.setPropertyGrouping(val);
    }

    public static boolean isPropertyGrouping() {
        return PropertyView.isPropertyGrouping();
    }


    /**
     * Returns null unless the frame-mode, non-Jide constructor created the display.
     */
    SelectedBeanDisplay getMenuBar() {
        return this.fSelBeanDisplay;
    }

    /**
     * Brings Inspector window to the front
     **/
    public void toTheFront() {
        // In desktop mode this branch only prints a message and does not raise the client.
        if(Inspector.sIsDesktopClient)
        {
            if(sInspectorClient != null)
            {
                System.out.println("ToDo: Inspector.java, toTheFront");
            }
        }
        else if(sInspectorWin != null)
        {
            sInspectorWin.toFront();
        }
    }


    private static void createInspectorDTClient()
    {
        // Creation is wrapped in a Runnable so that createInspectorDTClientFcn runs on the event
        // thread, which its assert expects.
        SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(
            new Runnable()
            {
                public void run()
                {
                    createInspectorDTClientFcn();
                }
            }));
    }


    private static void createInspectorDTClientFcn()
    {
        // The assert is checked only when assertions are enabled.
        assert SwingUtilities.isEventDispatchThread();

        // Construct the inspector dt client and add
        if ((sInspectorClient == null) || (sInspector == null))
        {

            // Both objects are rebuilt if either one is missing. closeDesktopClient clears only
            // sInspectorClient, so the next call builds a new panel as well.
            sInspectorClient = new InspectorClient();
            Inspector.sInspector = new Inspector(ObjectRegistry.getLayoutRegistry());
            Inspector.sInspectorClient.add(sInspector);

            MLDesktop.getInstance().addClient(sInspectorClient, INSPECTOR_NAME, true, null, true, null);
        }
    }


    private static void createInspector()
    {
        // Same queued pattern as createInspectorDTClient. getInspector reads sInspector right
        // after this call returns.
        SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(
            new Runnable()
            {
                public void run()
                {
                    createInspectorFcn();
                }
            }));
    }


    private static void createInspectorFcn()
    {
        assert SwingUtilities.isEventDispatchThread();

        // Construct the inspector
        if ((sInspector == null) || (sInspectorWin == null)) {
            // Both are rebuilt if either is null. After closeWindow has cleared both, a new frame
            // and a new panel are made.
            sInspectorWin = new MJFrame(INSPECTOR_NAME);
            sInspectorWin.setName(INSPECTOR_NAME);

            sInspector = new Inspector(sInspectorWin, ObjectRegistry.getLayoutRegistry());
            // initIcons must run before setIconImage because sIcons stays null until the first
            // initIcons; later frames reuse the icon already loaded.
            sInspector.initIcons();
            sInspectorWin.setIconImage(sIcons[0].getImage());

            // The screen size is read only for the case where no saved bounds exist.
            Dimension scrnDim = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension prefDim = sInspector.getPreferredSize();

            sInspectorWin.getContentPane().add("Center", sInspector);

            // Closing from the window manager goes through closeWindow, so the bounds are saved
            // and the statics are cleared there too.
            sInspectorWin.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    if (sInspector != null) {
                        sInspector.closeWindow();
                    }
                }
            });

            if ( Prefs.exists( BOUNDS_PREF ) ) {
                Rectangle rec = Prefs.getRectanglePref( BOUNDS_PREF );
                // Under Jide the on-screen check uses the preferred size, while the saved width
                // and height are still applied to the bounds on the next line.
                Dimension dim = PropertyView.isJide() ? InspectorUIResources.getPreferredSize() : new Dimension( rec.width, rec.height );
                Point pt = MJUtilities.ensureOnScreen( new Point( rec.x, rec.y ), dim, 0 );
                sInspectorWin.setBounds(pt.x, pt.y, rec.width, rec.height);
            } else {
                sInspectorWin.setLocation( scrnDim.width - prefDim.width - 10, 10 );
                sInspectorWin.setBounds(new Rectangle(prefDim.width, prefDim.height));
            }
        }
    }

    /**
     * Chooses one of three outputs: the desktop client title, the Jide frame title, or the
     * SelectedBeanDisplay. For a title, the label is computed once MATLAB is ready and then
     * applied on the event thread with invokeLater.
     */
    void updateMenuBar_EventThread(final Object[] aObjectArray)
    {
        if(sIsDesktopClient && (sInspectorClient != null))
        {
            Matlab.whenMatlabReady(new Runnable() {
                public void run()
                {
                    final String label = SelectedBeanDisplay.getLabel_MatlabThread(aObjectArray);

                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run() {
                            sInspectorClient.setWindowTitle(INSPECTOR_TITLE + ":  " + label); //$NON-NLS-1$
                        }
                    });
                }
            });
        }
        else if (PropertyView.isJide() && (sInspectorWin != null))
        {
            Matlab.whenMatlabReady(new Runnable()
            {
                public void run()  {
                    // Only the Jide frame path removes invalid objects before building the label.
                    final Object[] filteredObjectArray = JidePropertyViewTable.filterOutInvalidObjects(aObjectArray);
                    final String label = SelectedBeanDisplay.getLabel_MatlabThread(filteredObjectArray);

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Checked again because closeWindow may have cleared the frame between
                            // queueing and running.
                            if (sInspectorWin != null) {
                                sInspectorWin.setTitle(INSPECTOR_TITLE + ":  " + label); //$NON-NLS-1$
                            }
                        }
                    });
                }
            });
        }
        else if (fSelBeanDisplay != null) {
            fSelBeanDisplay.updateNameAndLabel_AnyThread(aObjectArray);
        }
    }


    /**
     * Only drops the client reference and always returns 0; sInspector keeps pointing at the old
     * panel.
     */
    private static int closeDesktopClient()
    {
        sInspectorClient = null;
        return 0;
    }


    /**
     * Closes down the Inspector window.
     **/
    public int closeWindow()
    {
        // Every shown path returns 0.
        int retVal = 0;

        if(sIsDesktopClient)
        {
            return closeDesktopClient();
        }
        else if(fFrame != null)
        {

            // Bounds are saved only when this panel's frame is the shared one, so a frame that has
            // already been replaced does not overwrite the preference.
            if (fFrame == sInspectorWin)
            {
                Prefs.setRectanglePref(BOUNDS_PREF, sInspectorWin.getBounds());
                sInspectorWin = null;
            }

            if(this == sInspector)
            {
                sInspector = null;
            }

            // Cleanup and disposal run later on the event thread. fFrame is an instance field, so
            // it still refers to the frame after the statics are cleared. The autopilot-closed
            // event fires after dispose.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run() {
                    if (fPropView != null) {
                        fPropView.cleanup_EventThread();
                    }

                    fFrame.dispose();
                    PropertyView.fireAutopilotClosedEvent();
                }
            });
        }

        return retVal;
    }


    // load the icon image from the class resources
    private void initIcons() {
        // The icons are shared by all instances and loaded only once.
        if (sIcons != null) {
            return;
        }
        URL url = this.getClass().getResource("/com/mathworks/mde/inspector/resources/inspectoricon.gif"); //$NON-NLS-1$
        sIcons = new ImageIcon[NUM_ICONS];
        sIcons[INSPECTOR] = new ImageIcon(url);
    }

    /**
     * Every call queues a creation; the Fcn methods return early when the objects already exist.
     * The mode flag decides which kind is created.
     */
    static Inspector getInspector()
    {
        if(sIsDesktopClient)
        {
          createInspectorDTClient();
        }
        else
        {
          createInspector();
        }
        return sInspector;
    }

    /**
     * A hidden window is shown and a visible one is raised.
     */
    private static void pushToFront_EventThread(final Window aWindow)
    {
        if(aWindow != null)
        {
            if(!aWindow.isVisible())
            {
              aWindow.setVisible(true);
            }
            else
            {
              aWindow.toFront();
            }
        }
    }

    /**
     * Runs the work directly on the event thread; from any other thread it queues the work with
     * invokeLater.
     */
    private static void pushToFront_AnyThread(final Window aWindow)
    {
        if(SwingUtilities.isEventDispatchThread())
        {
            pushToFront_EventThread(aWindow);
        }
        else
        {
          SwingUtilities.invokeLater(new Runnable()
          {
              public void run()
              {
                  pushToFront_EventThread(aWindow);
              }
          });
        }
    }

    /**
     * A client that is already visible is re-shown through MLDesktop.showClient, which brings it
     * forward.
     */
    private static void pushToFront_EventThread(final DTClientBase aClient)
    {
        if(aClient != null)
        {
            if(!aClient.isVisible())
            {
              aClient.setVisible(true);
            }
            else
            {
              pushToFrontDesktopClient();
            }
        }
    }

    private static void pushToFront_AnyThread(final DTClientBase aClient)
    {
        if(SwingUtilities.isEventDispatchThread())
        {
            pushToFront_EventThread(aClient);
        }
        else
        {
          SwingUtilities.invokeLater(new Runnable()
          {
              public void run()
              {
                  pushToFront_EventThread(aClient);
              }
          });
        }
    }

    /**
     * Launch the Inspector window.
     **/
    public static void activateInspector()
    {
        // Becomes true only when this call starts a creation. In that case the registry's current
        // selection is sent to the new panel.
        boolean sendObjects = false;

        if(sIsDesktopClient)
        {

          if ((sInspectorClient == null) || (sInspector == null))
          {
            createInspectorDTClient();
            sendObjects = true;
          }
          // sInspectorClient is read after the creation is queued; pushToFront_EventThread ignores
          // null.
          pushToFront_AnyThread(sInspectorClient);
        }
        else
        {
          if ((sInspectorWin == null) || (sInspector == null))
          {
            createInspector();
            sendObjects = true;
          }
          pushToFront_AnyThread(sInspectorWin);
        }

        // Send the selected objects to the Property Editor,
        // only when Property Editor is first created
        if (sendObjects)
        {
          Matlab.whenMatlabReady(new Runnable()
          {
              public void run()
              {
                  if (sInspector != null) {
                      // The new panel's registry is the layout registry, so objects selected
                      // through inspectIfOpen while the inspector was closed are shown here;
                      // inspectObjectArray also brings the window to the front.
                      Object[] objs = sInspector.getRegistry().getSelectedObjects();
                      if (objs != null) {
                          inspectObjectArray(objs);
                      }
                  }
              }
          });
        }
    }

    /**
     * Inspects the provided object.
     * @param aObject the object to inspect in the inspector
     **/
    public static void inspectObject(Object aObject) {
        // A single object is inspected with the window brought to the front by default.
        inspectObject(aObject, true);
    }

    /**
     * Inspects the provided object, explicitly specifying if the inspector should be brought to the
     * front or not
     *
     * @param aObject the object to inspect
     * @param aBringToFront whether the inspector should be brought to the front
     **/
    public static void inspectObject(Object aObject, boolean aBringToFront) {
        // A null aObject becomes a one-element array holding null, so setSelected is still called
        // with it.
        inspectObjectArray(new Object[] {aObject}, aBringToFront);
    }

    public ObjectRegistry getRegistry() {
        return fPropView.getRegistry();
    }

    /**
     * Launches the inspector against multiple objects.  If the inspector is
     * already visible, it is brought to the front and told to inspect
     * these objects instead of the objects it is currently inspecting.
     **/
    public static void inspectObjectArray(Object[] aObjectArray)
    {
      inspectObjectArray(aObjectArray, true);
    }

    private static void pushToFrontDesktopClient()
    {
        if(sInspectorClient != null)
        {
          MLDesktop.getInstance().showClient(sInspectorClient, null, true);
        }
    }

    private static void inspectObjectArrayDesktopClient(Object[] aObjectArray, boolean aBringToFront)
    {
        // When the client exists but is hidden, the creation returns early and this only shows the
        // client again.
        if ((sInspectorClient == null) || !sInspectorClient.isVisible()) {
            createInspectorDTClient();
            pushToFront_AnyThread(sInspectorClient);
        }
        if (aObjectArray != null) {
            // sInspector is dereferenced without a check.
            setSelected(sInspector.getRegistry(), aObjectArray);
        }
        if(aBringToFront)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if(sInspectorClient != null)
                    {
                        pushToFrontDesktopClient();
                    }
                }
            });
        }
    }

    /**
     * Launches the inspector against multiple objects and tells it to inspect
     * these objects instead of the objects it is currently inspecting.  The
     * inspector is brought to the front if requested.
     **/
    public static void inspectObjectArray(Object[] aObjectArray, boolean aBringToFront)
    {
        if(sIsDesktopClient)
        {
            inspectObjectArrayDesktopClient(aObjectArray, aBringToFront);
        }
        else
        {

            // Same pattern as the desktop path: a hidden frame is recreated only if the statics
            // are null, and is otherwise just shown.
            if ((sInspectorWin == null) || !sInspectorWin.isVisible()) {
                createInspector();
                pushToFront_AnyThread(sInspectorWin);
            }
            if (aObjectArray != null) {
                setSelected(sInspector.getRegistry(), aObjectArray);
            }

            if(aBringToFront)
            {
                // toFront is queued with invokeLater, after work the pushToFront calls above may
                // have queued.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run() {
                        if (sInspectorWin != null) {
                            sInspectorWin.toFront();
                        }
                    }
                });
            }
        }
    }

    private static void setSelected(ObjectRegistry aRegistry, Object[] aObjectArray) {
        aRegistry.setSelected(aObjectArray, true);
    }

    /**
     * Gets a handle to the Inspector instance.
     **/
    public static Inspector getInstance() {
        return sInspector;
    }

    /**
     * Makes the given object (or array of objects) the selected object in the
     * inspector's registry, or in the layout registry if the inspector is not open.
     * @param aObject the object to inspect in the inspector
     **/
    public static void inspectIfOpen(Object aObject) {
        // Without an open inspector the layout registry is used. It is the registry a new panel is
        // built with, so the selection is kept for activateInspector.
        ObjectRegistry registry = null;
        if (sInspector != null)
            registry = sInspector.getRegistry();
        else
            registry = ObjectRegistry.getLayoutRegistry();

        Object[] objects;
        // Only Object[] is passed through as it is; any other value, a primitive array included,
        // is wrapped as a single element.
        if (aObject instanceof Object[]) {
            objects = (Object[])aObject;
        } else {
            objects = new Object[1];
            objects[0] = aObject;
        }
        setSelected(registry, objects);
    }

    /**
     * Selects the property for the given property
     */
    public void selectProperty(String aPropertyName) {
        fPropView.selectProperty(aPropertyName);
    }

    /**
     * Reselects the currently selected objects if the inspector is open
     */
    public static void refreshIfOpen() {
        if (sInspector != null) {
            ObjectRegistry registry = sInspector.getRegistry();
            // The registry's current selection is set again, so the view is updated without
            // changing which objects are selected.
            setSelected(registry, registry.getSelectedObjects());
        }
    }

    private static boolean isInspectorClientOpen()
    {
        // Open means both objects exist and the client is visible.
        return (sInspectorClient != null) && (sInspector != null) && sInspectorClient.isVisible();
    }


    /**
     * True if inspector is open
     **/
    public static boolean isInspectorOpen()
     {
         if(sIsDesktopClient)
         {
           return isInspectorClientOpen();
         }
         // In frame mode the frame, the panel and the frame's visibility are all required.
         return (sInspectorWin != null) && (sInspector != null) && sInspectorWin.isVisible();
     }


    /**
     * Sets whether to show read only properties.
     *
     * @param aShowReadOnly <code>true</code>  Show read only properties
     *                     <code>false</code>  Don't show read only properties.
     **/
    public void setShowReadOnly(boolean aShowReadOnly) {
        this.fShowReadOnly = aShowReadOnly;
    }

    /**
     * Returns the text displayed for mixed values.
     */
    public static String getMixedValueDisplay() {
        // Returns the text the inspector shows for mixed values, taken from InspectorUIResources.
        return InspectorUIResources.getMixedValueDisplay();
    }
}
