package com.mathworks.mde.dataimport;

import java.util.EventObject;

/**
 * Describes a finished import: the worksheet, the selection style, the selected items and any
 * renames.
 */
public class FinishEvent extends EventObject{

	private int fStyle;

	private String[] fSelection;

	private String[] fOrigNames;

	/**
	 * Keeps the caller's arrays as passed, without copying, so later changes to them show through
	 * these getters.
	 */
	private String[] fNewNames;

	private boolean fGenerateCode;

	private String fWorksheetName;

	FinishEvent(Object aSource, String aWorksheetName, int aStyle, 
			String[] aSelection, String[] aOrigNames, String[] aNewNames, boolean aGenerateCode){
		super(aSource);
		fStyle = aStyle;
		fSelection = aSelection;
		fOrigNames = aOrigNames;
		fNewNames = aNewNames;
		fGenerateCode = aGenerateCode;
		fWorksheetName = aWorksheetName;
	}
	/**
	 * Retrieves the style
	 * @return The selection style indicator
	 */
	public int getStyle(){
		return fStyle;
	}
	/**
	 * Retrieves the worksheet name
	 * @return The worksheet name
	 */ 
	public String getWorksheetName() {
		return fWorksheetName;
	}
	/**
	 * Retrieves the selection
	 * @return The selection
	 */
	public String[] getSelection() {
		return fSelection;
	}
	/**
	 * Retrieves the original names
	 * @return The original names
	 */
	public String[] getOriginalNames() {
		return fOrigNames;
	}
	/**
	 * Retrieves the New names
	 * @return The New names
	 */
	public String[] getNewNames() {
		return fNewNames;
	}
	/**
	 * Retrieves whether you want the generated code
	 * @return True if you want the generated code
	 */
	public boolean getGenerateCode() {
		return fGenerateCode;
	}
}
