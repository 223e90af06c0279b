/*
 * Callback interface with one method for FinishEvent, one for CancelEvent.
 */
package com.mathworks.mde.dataimport;

public interface ImportCompletionListener {
	/**
	 * @param aEvent
	 */
	public void finishEvent(FinishEvent aEvent);
	/**
	 * @param aEvent
	 */
	public void cancelEvent(CancelEvent aEvent);
}
