/*
 * Carries the file name an InteractiveCallbackEditor hands to its listeners when its window
 * closes; the name is null whenever Save and Close was not pressed.
 */
package com.mathworks.mlwidgets.interactivecallbacks;

import java.util.EventObject;

/**
 * InteractiveCallbackEvent is the event associate with InteractiveCallbackEditor
 */
public class InteractiveCallbackEvent extends EventObject {
	
	private String fFileName;
	
	public InteractiveCallbackEvent(InteractiveCallbackEditor icbe, String fileName) {
		// The editor becomes the event source, so listeners get it back from getSource.
		super(icbe);
		fFileName = fileName;
	}
	
	public String getFileName() {
		return fFileName;
	}
}
