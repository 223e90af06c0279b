package com.mathworks.mde.desk;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.NativeWindows;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.NativeJava;
import com.mathworks.widgets.desk.DTAsyncWindowCloser;
import com.mathworks.widgets.desk.DTCloseReplyListener;
import com.mathworks.widgets.desk.DTShutdownExcludedCloser;
import com.mathworks.widgets.desk.DTWindowActivator;
import com.mathworks.widgets.desk.DTWindowRegistry;

import java.util.Hashtable;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * This object wraps the native windows that MATLAB creates so that they can be activated and closed from within the desktop.
 */
public class MLNativeWindow implements DTWindowActivator, DTAsyncWindowCloser, DTShutdownExcludedCloser {
        
    // map of native windows keyed by their native window handle
    private static Map<Long, MLNativeWindow> sNativeWindowTable = new Hashtable<Long, MLNativeWindow>();

    private long fHWND;
    private String fTitle;
    private boolean fIsFigure;
    private boolean fIsClosed;
 
    /**
     * Constructor
     * @param hwnd native window handle
     */
    public MLNativeWindow(long hwnd, boolean isFigure) {
        fHWND = hwnd;
        fIsFigure = isFigure;
        // A zero handle makes an inert wrapper: it is kept out of the table and registry, and
        // destroyWindow and setTitle do nothing.
        if (hwnd == 0) {
            return;
        }
        addToNativeWindowTable(this, hwnd);
        //register this object with the window registry
        DTWindowRegistry.getInstance().addActivator(this);
    }
    
    public void destroyWindow() {
        if (fHWND == 0) {
            return;
        }
        
        removeFromNativeWindowTable(fHWND);
        // Registry changes are made on the event dispatch thread, either directly or by posting
        // them.
        if(SwingUtilities.isEventDispatchThread()){
			DTWindowRegistry.getInstance().removeActivator(this);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					DTWindowRegistry.getInstance().removeActivator(MLNativeWindow.this);
				}
			});
		}
		// Mark as closed so that a pending close request reports success
		fIsClosed = true;
    }
    
    public void setTitle(String title) {
        if (fHWND == 0) {
            return;
        }
        
        fTitle = title;
        DTWindowRegistry.getInstance().nameChange(this);
    }

    public long getHWND() {
        return fHWND;   
    }
    
    /*
     * Comes from the DT_WINDOW_ACTIVATOR interface
     */
    public void activate() {
        NativeJava.setMinimized(fHWND, false);
        NativeJava.setfocus(fHWND);   
    }


    /** 
     * Comes from the DT_WINDOW_ACTIVATOR interface
     */
    public String getShortTitle() {
    	// Cached after the first lookup; setTitle replaces the value and tells the registry of the
    	// name change.
    	if (fTitle == null) {
    		//get title from native window code, only once per window
    	    fTitle = NativeJava.getWindowTitle(fHWND);
            //if title is empty or null, use the localized 'untitled' name
            if (null == fTitle || fTitle.equals("")) { 
                fTitle = MJUtilities.intlString("window.Untitled");
            }          
    	}
        return fTitle;
    }

    /** 
	 * Comes from the DT_WINDOW_ACTIVATOR interface
	 */
	public String getGroupName() {
		return fIsFigure ? "Figure" : "Simulink";
	}
    
	public boolean canClose() {
		// The asynchronous call always returns 2, so this always returns true without waiting for
		// the reply.
		return canClose(null) != 0;
	}
	
	/* 
	 * Comes from the DTAsyncWindowCloser interface
	 */
	public int canClose(final DTCloseReplyListener listener) {
		MatlabWorker worker = new MatlabWorker() {
			/**
			 * Destroys the native window on the MATLAB thread.
			 */
			@Override
			public Object runOnMatlabThread() throws Exception {
				Boolean canClose = null;
				try {
					// Close is reported as successful if the native destroy returns 0 or
					// destroyWindow already ran; an exception leaves the result null.
					canClose = NativeWindows.destroyWindow(fHWND) == 0 || fIsClosed;
				} catch (Exception e) {}
				return canClose;
			}
			@Override
			public void runOnAWTEventDispatchThread(Object result) {
				if (listener != null) {
					// A null result from a failed destroy would throw on unboxing here.
					listener.closeReply(MLNativeWindow.this, (Boolean) result);				
				}
			}
		};

		worker.start();
		// the reply is delivered asynchronously to the listener
		return 2;
	}

	/*
	 * Comes from the DTAsyncWindowCloser interface.
	 */
	public void close() {
		//keeping this empty as closing happens asynchronously.
	}

	
	/**
	 * Add a new native window to the table.
	 */
	private static synchronized void addToNativeWindowTable(MLNativeWindow win, long HWND) {
		// A second window with the same handle replaces the earlier entry.
		sNativeWindowTable.put(HWND, win);
	}
	
	private static synchronized void removeFromNativeWindowTable(long HWND) {
        sNativeWindowTable.remove(HWND);
    }
	
	public static synchronized MLNativeWindow NativeWindowFromHWND(long HWND)  {
		return  sNativeWindowTable.get(HWND);
	}
}
