package com.mathworks.mlwidgets.graphics;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.actionbrowser.AbstractActionTable;
import com.mathworks.mlwidgets.actionbrowser.DragableGripper;
import com.mathworks.mlwidgets.actionbrowser.HelpPopupLauncher;
import com.mathworks.mlwidgets.actionbrowser.MACCornerGrip;
import com.mathworks.mlwidgets.actionbrowser.TearOffAble;
import com.mathworks.mlwidgets.actionbrowser.TransparentDialog;
import com.mathworks.mwswing.MJCornerGrip;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.desk.DTComponentMover;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * The PlotPicker dialog that contains the plot previews. This dialog is
 * designed to be tearable from its initial docked position.
 * 
 */
class PlotPickerDialog extends MJDialog implements TearOffAble,
		HelpPopupLauncher {

	static Color DEFAULT_BACKGROUND_COLOR = new Color(249, 249, 249);
	private static final int BORDER_WIDTH = 1;
	private PlotPickerCloser fCloser;
	private MouseManager fMouseManager = null;
	private PlotPickerPanel fPlotPickerPanel;
	private Component[] fExcludedClickTargets = new Component[0];
	private JComponent fHost;

	PlotPickerDialog(PlotPickerPanel panel, MJPanel inspector, Frame parent) {
		super(parent);
		setName("PlotPickerDialog");
		// The main panel that actually contains all of the data to show
		fPlotPickerPanel = panel;
        // No native title bar, so the gripper at the top is the only handle for moving the dialog.
        setUndecorated(true); 

		getContentPane().add(panel, BorderLayout.CENTER);
		// Starting size in pixels; the minimum below keeps the inspector and grip from collapsing
		// to nothing.
		setSize(new Dimension(344, 432));
		setMinimumSize(new Dimension(100, 200));

		((JPanel) getContentPane()).setBorder(BorderFactory
				.createLineBorder(getPopupSelectionColor(), BORDER_WIDTH));

        Object cornerGrip;
		if(PlatformInfo.isMacintosh()){
            cornerGrip = MACCornerGrip.createAlwaysVisibleCornerGrip();
        }
        else{
			cornerGrip = MJCornerGrip.createAlwaysVisibleCornerGrip();
		}
        			
		MJPanel wrapper = new MJPanel(new BorderLayout());
		wrapper.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // The corner grip sits at the right end of the bottom strip and always stays visible, so
        // the undecorated dialog can still be resized.
        wrapper.add((Component) cornerGrip, BorderLayout.EAST);
		wrapper.setBackground(DEFAULT_BACKGROUND_COLOR);
        getContentPane().add(wrapper, BorderLayout.SOUTH);

		getContentPane().setBackground(DEFAULT_BACKGROUND_COLOR);
		wrapper.add(inspector, BorderLayout.CENTER);
        
        this.setCloseOnEscapeEnabled(true);

		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		// Add the ability to tear the dialog via a simple drag
		final DragableGripper gripper = new DragableGripper(this,
				PlotPicker.getResourceString("PlotPickerDialog", "DragToMove"));
		MJPanel gripHolder = new MJPanel(new BorderLayout());
		gripHolder.add(gripper, BorderLayout.NORTH);
		getContentPane().add(gripHolder, BorderLayout.NORTH);

		final DTComponentMover componentMover = new DTComponentMover(this);
		gripper.addMouseListener(componentMover);
		gripper.addMouseMotionListener(componentMover);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowDeactivated(WindowEvent e) {
				// Another dialog under the same owner that takes focus gets a one-time
				// DependentDialogWindowListener; when it closes, the picker refuses to close and
				// takes focus back.
				if (e.getOppositeWindow() != null
						&& e.getOppositeWindow() instanceof MJDialog) {
					//don't register if other window is alwaysOnTop
					if(e.getOppositeWindow().isAlwaysOnTop()){
						// Always-on-top windows are skipped so that they never block the picker
						// from closing.
						return; 
					}
					final MJDialog other = (MJDialog) e.getOppositeWindow();

					// its not the PlotPickerDialog that the windows can be
					// dependant of, it only outer inspector.
					if (getOwner() != other.getOwner() || other == PlotPickerDialog.this) {
						return;
					}

					// if we don't have it registered then add it.
					WindowListener[] listeners = other.getWindowListeners();
					// Only one dependent listener per dialog; the same dialog gaining focus again
					// must not add a second one.
					for (WindowListener searchListener : listeners) {
						if (searchListener instanceof DependentDialogWindowListener) {
							return;
						}
					}

					final WindowListener listener = new DependentDialogWindowListener();
					other.addWindowListener(listener);
				}
			}
			
			//listen for when the inspector regains focus again and reset the blocked close flag
			public void windowActivated(WindowEvent e) {
				if (fCloser != null) {
					// Focus has come back to the picker, so clicks outside may close it again.
					fCloser.setBlockClose(false);
				}
				
				if (PlatformInfo.isMacOSLeopardOrLater()) {
					for (Window window : AbstractActionTable.getFloatingTooltips(getOwner())) {
						if (window instanceof TransparentDialog) {
							//need to bring this to the front again since it has to be a child of the MLWindow to work
							window.toFront();
						}
					}
				}
			}
		});
	}

	/*
	 * Return the panel that started this tear off
	 * 
	 * @see com.mathworks.mlwidgets.actionbrowser.TearOffAble#getParentComponent()
	 */
	public JComponent getParentComponent() {
		return fHost;
	}

	void setParentComponent(JComponent host) {
		fHost = host;
	}

	public void makeFloating() {
	}

	public void floatingComplete() {
		// Do nothing
	}
	
	void setExcludedClickTargets(Component[] excludedTargets) { 
		fExcludedClickTargets = excludedTargets;
	}
	
	// Removes all DependentDialogWindowListeners from the other windows owned by this dialog's owner.
	private void removeAllDependentWindowListeners() {
		Window window = null;
		// Only windows that share this dialog's owner could have been given a dependent listener,
		// so only those are scanned.
		Window[] ownedWindows = this.getOwner().getOwnedWindows();
		if (ownedWindows == null) {
			return;
		}
		for (int i = 0; i < ownedWindows.length; i++) {
			window = ownedWindows[i];
			if (window != this) {
				WindowListener[] windowListeners = window.getWindowListeners();
				if (windowListeners != null) {
					for (int j = 0; j < windowListeners.length; j++) {
						if (windowListeners[j] instanceof DependentDialogWindowListener)
							window.removeWindowListener(windowListeners[j]);
					}
				}
			}
		}
	}
	
	/**
	 * Called on every hide as well as on dispose, so both fields are nulled and setVisible(true)
	 * builds them again.
	 */
	private void releaseListeners() {
		removeAllDependentWindowListeners();

		if (fCloser != null) { 
			MatlabDesktopServices.getDesktop().removeClientListener(fCloser);
			fCloser = null;
		}
		if (fMouseManager != null) {
			Toolkit.getDefaultToolkit().removeAWTEventListener(fMouseManager);
			fMouseManager = null;
		}
	}
	
	public void dispose() { 
		releaseListeners();
		super.dispose();
	}
	
	public void setVisible(final boolean visible) {
		if(visible){
			// The closer and mouse hook are only attached while the dialog is showing; the null
			// checks keep repeated show calls from registering them twice.
			if (fCloser == null) {
				fCloser = new PlotPickerCloser(this);
				MatlabDesktopServices.getDesktop().addClientListener(fCloser);
			} 
			
			if(fMouseManager == null){
				fMouseManager = new MouseManager(); 
				// Global hook for mouse and wheel events in the whole application, used to hide
				// the picker on outside clicks and to forward wheel scrolling.
				Toolkit.getDefaultToolkit().addAWTEventListener(fMouseManager, AWTEvent.MOUSE_EVENT_MASK + AWTEvent.MOUSE_WHEEL_EVENT_MASK);
			}
		}
		else { 
			releaseListeners();
		}
		
		if(visible){
			MatlabWorker test = new MatlabWorker(){
				public Object runOnMatlabThread() {
					return fPlotPickerPanel.updateModelState(null);
				}

				public void runOnAWTEventDispatchThread(Object data) {
					fPlotPickerPanel.updateFunctionTables(data);
					fPlotPickerPanel.setDirty(false);
                    superShow();
					toFront();
				}
			};

			// A dirty panel is refreshed first: the model state is computed on the MATLAB thread,
			// the tables are rebuilt on the event thread, and only then is the dialog shown. A
			// clean panel is shown at once.
			if(fPlotPickerPanel.isDirty()){
				test.start();
			}
			else { 
			    superShow();
				toFront();
			}
		}
		else { 
			fPlotPickerPanel.getFunctionTable().hideActionToolTip(); 
			// Keeps the current user-resized size so the next show reopens at the same size.
			setPreferredSize(getSize()); 
			super.setVisible(visible); 
		}
	}
	
	//shows the dialog without going through the overridden setVisible
	private void superShow() { 
		// Calls the inherited setVisible directly; going through the override would re-enter the
		// refresh logic.
		super.setVisible(true);
	}

	private class MouseManager implements AWTEventListener {
		public void eventDispatched(AWTEvent event) {
			if(event instanceof MouseEvent && (event.getID() == MouseEvent.MOUSE_PRESSED || event.getID() == MouseEvent.MOUSE_DRAGGED)){
				final Object source = event.getSource();
				// Clicks on excluded components, such as the control that toggles the picker, are
				// ignored so they do not hide it here.
				for (int i = 0; i < fExcludedClickTargets.length; i++) {
					if(source == fExcludedClickTargets[i]){
						return;
					}
				}
				if(!(source instanceof Component)){
					return;
				}

				//hack: if this is running on linux and the source is within an alwaysOnTop
				//window then we won't close the popup
				if (PlatformInfo.isLinux() && SwingUtilities.getWindowAncestor((Component)source).isAlwaysOnTop()) {
					return;
				}

				//this should be contained within this dialog or if not get the outer dialog and see if they are contained within it. 
				if (SwingUtilities.isDescendingFrom((Component) source,
						PlotPickerDialog.this)
						|| SwingUtilities.isDescendingFrom((Component) source,
								getOwner())) {
					Component component = Desktop
							.getClientComponentAncestor((Component) source);
					if (component == null || !isFigureComponent(component)) {
						// Don't hide unless within graphics panel
						return;
					}
				}
				//outside this dialog and its owner, or within a graphics panel, so we need to hide the popup
				setVisible(false);
			}
			else if(!isFocused() &&
					event.getSource() instanceof Component && 
					!SwingUtilities.isDescendingFrom((Component)event.getSource(), PlotPickerDialog.this)  && 
					event instanceof MouseWheelEvent){
				// Wheel events from outside the unfocused picker are only redirected when they
				// come from a figure component.
				if(event.getSource() != null && !isFigureComponent(event.getSource())){
					// Don't scroll if not within in graphics panel
					return;
				}
				final MouseWheelEvent mouseEvent = (MouseWheelEvent) event;
				// The event is recreated with the plot panel as its source so that the panel
				// scrolls. Coordinates are copied unchanged, and popupTrigger is false.
				MouseWheelEvent newEvent = new MouseWheelEvent(fPlotPickerPanel, mouseEvent.getID(), mouseEvent.getWhen(), mouseEvent.getModifiers(),
					mouseEvent.getX(), mouseEvent.getY(), mouseEvent.getClickCount(), false, mouseEvent.getScrollType(), mouseEvent.getScrollAmount(), mouseEvent.getWheelRotation());
				
				fPlotPickerPanel.dispatchEvent(newEvent);
			}
		}
	}


    static Color getPopupSelectionColor() {
        return PlatformInfo.isMacintosh() ? UIManager.getColor("TextField.selectionBackground") : UIManager.getColor("InternalFrame.activeTitleBackground");
    }
	
	private class DependentDialogWindowListener extends WindowAdapter {
		public void windowClosed(WindowEvent e) {
			if (fCloser != null) {
				// Closing a dependent dialog should not also close the picker, so closing is
				// blocked and focus is requested. The listener removes itself, so it runs once.
				fCloser.setBlockClose(true);
				requestFocus();
			}
			e.getWindow().removeWindowListener(this);
		}
	}

	private static boolean isFigureComponent(final Object component) {
		if(component instanceof Component == false){
			return false;
		}
		String name = "com.mathworks.hg.peer.FigureClientProxy$FigureDTClientBase";
		// Matched by class name rather than by type, so this file needs no reference to that
		// class.
		return name.equals(((Component)component).getClass().getName().trim());
	}
}
