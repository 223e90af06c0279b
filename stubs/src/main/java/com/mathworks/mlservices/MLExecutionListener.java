// Stand-in for the desktop services layer's execution listener (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

/** Told of each change of the engine's execution state; the event is an MLExecutionEvent. */
public interface MLExecutionListener extends javax.swing.event.ChangeListener {
}
