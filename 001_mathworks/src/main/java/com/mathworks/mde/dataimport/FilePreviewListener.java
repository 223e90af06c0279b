/*
 * Callback interface that receives a FilePreviewEvent through filePreviewEvent.
 */
package com.mathworks.mde.dataimport;

public interface FilePreviewListener {
	/**
	 * @param aEvent
	 */
	public void filePreviewEvent(FilePreviewEvent aEvent);
}
