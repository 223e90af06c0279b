package com.mathworks.mde.dataimport;

import java.util.EventObject;

/**
 * The event object fired when the user cancels the import.
 */

public class CancelEvent extends EventObject {
	/**
	 * Constructs an instance of <code>CancelEvent</code>.
	 *
	 * @param source The object on which the event occurred.
	 * This may not be <code>null</code>.
	 */
	CancelEvent(Object source) {
		// EventObject's constructor rejects a null source with an IllegalArgumentException, so
		// callers must always pass the firing object.
		super(source);
	}
 }
