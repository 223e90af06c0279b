/*
 * Backs a property cell for a callback value. Activating the editor sends an asynchronous MATLAB
 * eval of the working directory, with this object as the observer. When the result arrives in
 * completed, it builds a directory path and sets the editor text to a call of the form
 * name('tag_property');. It then writes a template function file there if none exists and opens
 * the editor at the callback function. The template text is built once into a shared static string
 * and copied with each placeholder replaced by the function name. Rendering comes from the parent
 * class.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.util.FileUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JComponent;

//--- Callback version ---
class PropertyCellCallback extends PropertyCellCustom implements CompletionObserver
{
	/**
	 * Joins the template lines, so the generated file uses the platform's line separator.
	 */
	private static final String NEWLINE = System.getProperty("line.separator");
	/**
	 * Placeholder that generateBoilerplate replaces with the function name at every occurrence.
	 */
	private static final String REPLACETAG = "<FIGUREFILENAME>";

	/**
	 * Cached template shared by all instances; it stays null until initBoilerplateString first
	 * runs.
	 */
	private static String sBoilerPlate = null;

	PropertyCellCallback(JComponent tree,PropertyTarget target,int row,int col,	NamedEditor editor)
	{
		super(tree, target, row, col, editor);
	}

	/**
	 * Get the component's tag, which is its name
	 */
	private String getComponentTag(Component handle)
	{
		// If the component has no name, string concatenation in completed turns this into the text
		// "null".
		return  handle.getName();
	}

	// Nothing to update for callback cells
    public void updateComponent_EventThread()
	{
	}
    
	// Gets the name of the figurefunction
	private String getFigureTag(Component handle)
	{
		return "";
	}
	
	private String getFilePath(String str)
	{
		String path;
		if (str == null)
		{
			// Falls back to the process working directory and appends "/" when missing, e.g.
			// "/home/u" becomes "/home/u/".
			path = System.getProperty("user.dir");
			if (!path.endsWith("/"))
				path += "/";
		}
		else
			path = FileUtils.toJavaPath(str.trim() + File.separator);
		
		return path;
	}
	
	private void ensureBoilerplateExistence(String dirPath, String name)
	{
		// Writes name.m only when no such file exists, so an existing file with user code is left
		// untouched.
		File f = new File(dirPath, name + ".m");
		if (!f.exists())
		{
			try
			{
				FileWriter fw = new FileWriter(f);
				String template = generateBoilerplate(name);
				fw.write(template);
				fw.close();
			}
			catch (Throwable t)
			{	// Warn, but don't worry otherwise
				// A write failure is only logged, and completed still goes on to open the
				// document.
				System.err.println("Could not create m-file template");
				System.err.println(t);
			}
		}
	}
	
	// Called to bring up a popup editor on the value
	void xinvokeContentEditor()
	{
		// The working directory is printed by MATLAB, and completed receives the eval's return
		// value because this object is passed as the CompletionObserver.
		String command = "disp(pwd)";
		
		// Get the current working directory (mfiles are usually there).
		new Matlab().eval(command, this);
	}
	
	public void completed(int returnCode, Object returnValue)
	{
		String mfilepath;
		// Any non-String result, including null, takes the user directory fallback below.
		if (returnValue instanceof String)
		{
			mfilepath = getFilePath((String)returnValue);
		}
		else
		{	// No usable result from 'pwd' - fall back to the user directory.
			mfilepath = getFilePath(null);
		}
		
		Object handle = null;
		
		assert(handle != null);
		
		if (handle instanceof Component)
		{
			String figureTag = getFigureTag((Component)handle);
			// Callback name is the component tag joined to this cell's name, e.g. tag "okButton"
			// and name "Callback" give "okButton_Callback".
			String callback = getComponentTag((Component)handle) + "_" + getName();
			
			String fullPath = mfilepath + figureTag + ".m";
			
			// Build a comment/signature if possible
			String comment = null;
			// Only buttons get a descriptive comment; for other components null is passed to
			// openDocumentToFunction.
			if (handle instanceof MJButton)
			{
				String str = ((MJButton)handle).getLabel();
				comment = "%--- This code is called by the button labelled \"" + str + "\"";
			}

			// Stores the invocation as the property value, e.g. figure name "fig" gives
			// fig('okButton_Callback');.
			getEditor().setAsText(figureTag + "('" + callback + "');");			
			
			// Runs before the editor is told to open the file, so a fresh template exists for it
			// to show.
			ensureBoilerplateExistence(mfilepath, figureTag);
			
			// tell the editor to display the file
			MLEditorServices.openDocumentToFunction(fullPath, callback, comment);
		}
	}
	
	/**
	 * Copies the template piece by piece; e.g. "a<FIGUREFILENAME>b" with "fig" finds the tag at 1,
	 * appends "a" and "fig", sets start to 17, then finds no tag and appends "b", giving "afigb".
	 */
	private static String generateBoilerplate(String populateWith)
	{
		String result = "";
		int end = 0;
		int start = 0;
		
		// Must run first, because the loop reads sBoilerPlate directly.
		initBoilerplateString();

		while (end != -1)
		{
			end = sBoilerPlate.indexOf(REPLACETAG, start);

			if (end != -1)
			{
				// We found an instance of the REPLACETAG, so append the string up to here, 
				// then append the replacement text.  start becomes end + taglength
				result += sBoilerPlate.substring(start, end);
				result += populateWith;

				// Skips past the 16-character tag so the next search starts after it.
				start = end + REPLACETAG.length();
			}
			else if (end == -1)
			{
				// No instance of the replace tag found.  result contains everything up to 
				// start.
				result += sBoilerPlate.substring(start);
			}
		}
		
		return result;
	}
	
	// We are writing pretty computer dependent files
	private static void initBoilerplateString ()
	{
		// Builds the template only once; later calls reuse the cached string.
		if (sBoilerPlate == null)
		{
			// MATLAB function template whose main function dispatches to subfunctions through
			// feval, plus a createFigure subfunction that loads the figure with hgload(mfilename).
			sBoilerPlate = 

"function varargout = <FIGUREFILENAME>(varargin)" 			+ NEWLINE +
"% <FIGUREFILENAME> Callback and initialization file." 		+ NEWLINE +
"%   <FIGUREFILENAME> initializes a preconstructed figure with FileName " + NEWLINE + 
"%   <FIGUREFILENAME>.  HANDLE=<FIGUREFILENAME> returns the handle of " + NEWLINE + 
"%   the figure.  [ ... ] = <FIGUREFILENAME>('SubFunctionName', ... ) " + NEWLINE + 
"%   executes the appropriate subfunction in <FIGUREFILENAME>." + NEWLINE + 
"%" 														+ NEWLINE + 
"%   This function is used to execute the callbacks of a figure and " + NEWLINE + 
"%   its children and to create the figure.  GUIDE automatically" + NEWLINE + 
"%   generates the function prototypes contained in this file based" 			+ NEWLINE + 
"%   upon an object's callback-type and TAG. An additional function " 			+ NEWLINE + 
"%   prototype is supplied to allow the code that creates a figure " 			+ NEWLINE + 			
"%   to be called from other subfunctions." + NEWLINE + 
"%" + NEWLINE + 
"%   Guide creates this file.  You can change the function or modify " + NEWLINE + 
"%   the help here if you wish.  Any function prototypes defined " + NEWLINE + 
"%   in this file remain in this file unless manually deleted." + NEWLINE +
"%   " + NEWLINE +
"%   See Also: GUIDE, HGLOAD, HGSAVE." + NEWLINE +
"" + NEWLINE + 
"% Uncomment the code below if this function no longer works due to " + NEWLINE +
"% changes you have made." + NEWLINE +
"% if (nargin==0)," + NEWLINE +
"%    varargout{1}=createFigure();" + NEWLINE +
"% else," + NEWLINE +
"%   feval(varargin{:});" + NEWLINE + "% end" + NEWLINE + "" + NEWLINE + "" + NEWLINE + "" + NEWLINE +
"% Create the figure" + NEWLINE + "if (nargin == 0), " + NEWLINE + "" + NEWLINE + "" + NEWLINE +
"  % Load the figure" + NEWLINE + "  varargout{1}=createFigure();" + NEWLINE + "" + NEWLINE +
"  % Insert additional figure initialization statements here. For" + NEWLINE +
"  % example, include UserData property definitions and statements" 			+ NEWLINE + 
"  % that enable objects here." + NEWLINE + "" + NEWLINE + "" + NEWLINE + 
"% Execute the callback" + NEWLINE + "else," + NEWLINE + "" + NEWLINE + 
"  % Insert general setup code that should be executed before any " 			+ NEWLINE +
"  % callback.  Typically, include statements that initialize data " 			+ NEWLINE +
"  % variables, mouse pointers and handles here. For more complexity, " 		+ NEWLINE +
"  % you can use a switch statement to build up a switchyard for " 			+ NEWLINE + 
"  % subfunction calls. For example:"											+ NEWLINE +
"  %"																			+ NEWLINE +
"  % switch varargin{1},"														+ NEWLINE +
"  %   case 'mybutton1_callback', " 												+ NEWLINE + 
"  %     varargout{1:2}=mybutton1_callback(figHandle);" 						+ NEWLINE +
"  %   case 'mybutton2_callback', " 												+ NEWLINE + 
"  %     varargout{1}=mybutton2_callback();" 									+ NEWLINE +
"  %   otherwise,"																+ NEWLINE +
"  %     feval(varargin{:});"														+ NEWLINE +
"  % end"																			+ NEWLINE +
"" 																					+ NEWLINE +
"  % Execute the specified callback.  If outputs are required from the " 		+ NEWLINE +
"  % subfunction being called, you need to add them to the function " 			+ NEWLINE +
"  % prototype.  In that case, you should use a switchyard construct " 		+ NEWLINE +
"  % similar to the one above." 												+ NEWLINE +
"  feval(varargin{:});" + NEWLINE +
"" + NEWLINE +
"  % Insert general setup code that should be executed following any " 	+ NEWLINE +
"  % callback. For example, insert statements that set UserData and " 	+ NEWLINE +
"  % the mouse pointer back to an arrow here. " + NEWLINE + "" + NEWLINE + "" + NEWLINE + 
"end % if (nargin == 0)" + NEWLINE + "" + NEWLINE + 

"function varargout = createFigure()" + NEWLINE +
"% Execute initialization code for the figure" + NEWLINE +
"% This function is used to create the figure associated with this " 		+ NEWLINE +
"% file. This function is machine generated and may be called by " 		+ NEWLINE +
"% other subfunctions." + NEWLINE + ""																		+ NEWLINE +

"figHandle = hgload(mfilename);"																			+ NEWLINE;
		}
	}
}
