package com.mathworks.mlwidgets.interactivecallbacks;

import java.util.EventListener;

/**
 * Event Listener interface to handle the event associated with InteractiveCallbackEditor.
 * Listeners should implement this interface.
 */
public interface InteractiveCallbackListener extends EventListener {
	/**
	 * Called once on the event thread when the editor window closes.
	 */
	public void editComplete(InteractiveCallbackEvent evt);
}
