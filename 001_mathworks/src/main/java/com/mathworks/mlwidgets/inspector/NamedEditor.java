package com.mathworks.mlwidgets.inspector;

import java.beans.PropertyEditor;

/**
 * Pairs a property name with its PropertyEditor and an editable flag for the inspector.
 */
public class NamedEditor {

	private String fName;
	private PropertyEditor fEditor;
	private boolean fEditable;
	/**
	 * Volatile, so a mixed-value flag set on one thread is seen on another without locking.
	 */
	private volatile boolean fMixed;

	public NamedEditor(String nameval, PropertyEditor edt, boolean ivEditable) {
		this.fName = nameval;
		this.fEditor = edt;
		this.fEditable = ivEditable;
	}

	String getName() {
		return fName;
	}

	PropertyEditor getEditor() {
		return fEditor;
	}

	/*
	 * Mark the editor as read only. We do this if any of the properties on the associated
	 * list is read only.
	 */
	void setParentReadOnly() {
		fEditable = false;
	}

	boolean isEditable() {
		return fEditable;
	}

	public void setMixed(boolean ivMixed) {
		fMixed = ivMixed;
	}

	boolean isMixed() {
		return fMixed;
	}
}
