/*
 * Inspector cell for a callback property, built on the custom cell. xinvokeContentEditor asks the
 * MATLAB engine to evaluate disp(pwd) with this cell as the completion observer. The engine then
 * calls completed with the result, which becomes a directory path, or the JVM working directory
 * when the result is not a String. For a component, completed writes a callback expression into
 * the property editor and creates an .m file from a template when none exists. It then opens the
 * editor at the callback function. The template is built once into a static field, and each
 * placeholder tag is replaced by the file name.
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

class PropertyCellCallback extends PropertyCellCustom implements CompletionObserver {
    // constants
    private static final String NEWLINE = System.getProperty("line.separator");
    /**
     * Placeholder that generateBoilerplate replaces with the file name wherever it occurs in the
     * template.
     */
    private static final String REPLACETAG = "<FIGUREFILENAME>";
    /**
     * Shared template cache, null until initBoilerplateString first runs and reused by every later
     * generateBoilerplate call.
     */
    private static String sBoilerPlate = null;


    PropertyCellCallback(JComponent owner,
                         PropertyTarget target,
                         int edittingCol,
                         int cellRow,
                         final NamedEditor prop) {
        super(owner, target, edittingCol, cellRow, prop);
    }

    /**
     * The component's Swing name becomes the prefix of the generated callback function name.
     */
    private String getComponentTag(Component comp) {
        return comp.getName();
    }

    /**
     * Empty override, so an update does not refresh the label text or call updateComponentState,
     * both of which the parent class does.
     */
    public void updateComponent_EventThread() {
    }

    /**
     * Its result names both the .m file and the function called in the callback expression.
     */
    private String getFigureTag(Component comp) {
        return "";
    }

    /**
     * The result ends in a separator either way, so completed can append a file name directly; a
     * non-null input is trimmed and given File.separator before FileUtils.toJavaPath converts it.
     */
    private String getFilePath(String inputPath) {
        String sPath;
        if (inputPath != null) {
            String tempString = inputPath.trim();
            sPath = FileUtils.toJavaPath(tempString + File.separator);

        } else {
            // With no path from the engine, the JVM working directory is used instead.
            sPath = System.getProperty("user.dir");
            // Adds the trailing "/" that the non-null branch gets from File.separator.
            if (!sPath.endsWith("/")) {
                sPath = sPath + "/";
            }
        }
        return sPath;
    }

    /**
     * ensureBoilerplateExistence
     */
    private void ensureBoilerplateExistence(String fullFilePath, String fileName) {
        // The target is <fileName>.m inside fullFilePath, so the file name must match the tag used
        // in the callback expression.
        File f = new File(fullFilePath, fileName + ".m");
        FileWriter fw;

        // Is there a boiler plate file yet?
        if (!f.exists()) {
            try {
                fw = new FileWriter(f);
                fw.write(generateBoilerplate(fileName));
                fw.close();
            }

            catch (Throwable everything) {
                System.err.println("Could not create m-file template");
                System.err.println(everything);
                return;
            }
        }
    }

    /**
     * The call returns at once; the engine reports the evaluation result later through completed,
     * because this cell is passed as the CompletionObserver.
     */
    void xinvokeContentEditor() {
        Matlab mtb = new Matlab();
        // disp(pwd) prints the engine's current directory, which completed receives as mlControl
        // when it is a String.
        mtb.eval("disp(pwd)", this);
    }

    /**
     * The callback from the engine; returnType is not consulted, only whether mlControl is a
     * String.
     */
    public void completed(int returnType, Object mlControl) {
        String sPath, sFunctionName, sFilename, sSelectCode;
        if (mlControl instanceof String) {
            sPath = getFilePath((String) mlControl);
        } else {
            sPath = getFilePath(null);
        }

        assert false;
        Component comp = null;

        // Get the m-file path and generate the function name and the select code
        if (comp instanceof Component) {
            // The same tag names the .m file and is the function called in the callback
            // expression.
            String sFiletag = getFigureTag(comp);
            // For a component named "okButton" and getName() "Callback", the function name is
            // "okButton_Callback".
            sFunctionName = getComponentTag(comp) + "_" + getName();
            // For example, a path of "/work/" and a tag of "fig" give "/work/fig.m".
            sFilename = sPath + sFiletag + ".m";

            // Only buttons get a select-code comment line quoting their label; goToFunction
            // receives null for every other component.
            if (comp instanceof MJButton) {
                String label = ((MJButton) comp).getLabel();
                sSelectCode = "%--- This code is called by the button labelled \"" + label + "\"";
            } else {
                sSelectCode = null;
            }


            // Fill in the value of the property
            getEditor().setAsText(sFiletag + "('" + sFunctionName + "');");

            // Ensure that an m-file to hook the callback exists
            ensureBoilerplateExistence(sPath, sFiletag);

            // Go to the specified function in the editor
            MLEditorServices.getEditorApplication().openEditorForExistingFile(new File(sFilename)).goToFunction(sFunctionName, sSelectCode);
        }
    }

    /**
     * generateBoilerplate
     */
    private static String generateBoilerplate(String filename) {
        // Built by concatenation; with template "A<FIGUREFILENAME>B<FIGUREFILENAME>C" and filename
        // "fig" the loop yields "AfigBfigC".
        String reply = "";
        // Starting at 0 rather than -1 lets the while loop run its first search.
        int nextIndex = 0;
        // Start of the text not yet copied; after each match it moves just past that tag.
        int lastIndex = 0;

        // create the boiler plate string if we need to
        initBoilerplateString();


        // now put the figure name into the boiler plate
        while (nextIndex != -1) {
            // find the next name
            nextIndex = sBoilerPlate.indexOf(REPLACETAG, lastIndex);

            // if we have another name then deal with it.
            if (nextIndex != -1) {
                // add everything up to here
                reply += sBoilerPlate.substring(lastIndex, nextIndex);

                // add in the figure name
                reply += filename;

                // bump up the scan index
                lastIndex = nextIndex + REPLACETAG.length();
            } else {
                // When no tag remains, the text after the last tag is copied and the loop ends
                // because nextIndex is -1.
                if (nextIndex == -1) {
                    // get the last part of the boiler plate
                    reply += sBoilerPlate.substring(lastIndex);
                }
            }
        }
        return reply;
    }

    /**
     * initBoilerplateString
     */
    private static void initBoilerplateString() {

        // Built on the first call only; later calls reuse the cached string.
        if (sBoilerPlate == null) {
            // Every tag occurrence becomes the file name, so the function header matches the .m
            // file name. The template creates the figure through createFigure when called with no
            // arguments, and otherwise dispatches with feval(varargin{:}).
            sBoilerPlate =
                    "function varargout = " + REPLACETAG + "(varargin)" + NEWLINE +
                            "% " + REPLACETAG + " Callback and initialization file." + NEWLINE +
                            "%   " + REPLACETAG + " initializes a preconstructed figure with FileName " + NEWLINE +
                            "%   " + REPLACETAG + ".  HANDLE=" + REPLACETAG + " returns the handle of " + NEWLINE +
                            "%   the figure.  [ ... ] = " + REPLACETAG + "('SubFunctionName', ... ) " + NEWLINE +
                            "%   executes the appropriate subfunction in " + REPLACETAG + "." + NEWLINE +
                            "%" + NEWLINE +
                            "%   This function is used to execute the callbacks of a figure and " + NEWLINE +
                            "%   its children and to create the figure.  GUIDE automatically" + NEWLINE +
                            "%   generates the function prototypes contained in this file based" + NEWLINE +
                            "%   upon an object's callback-type and TAG. An additional function " + NEWLINE +
                            "%   prototype is supplied to allow the code that creates a figure " + NEWLINE +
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
                            "%   feval(varargin{:});" + NEWLINE +
                            "% end" + NEWLINE +
                            "" + NEWLINE +
                            "" + NEWLINE +
                            "" + NEWLINE +
                            "% Create the figure" + NEWLINE +
                            "if (nargin == 0), " + NEWLINE +
                            "" + NEWLINE +
                            "" + NEWLINE +
                            "  % Load the figure" + NEWLINE +
                            "  varargout{1}=createFigure();" + NEWLINE +
                            "" + NEWLINE +
                            "  % Insert additional figure initialization statements here. For" + NEWLINE +
                            "  % example, include UserData property definitions and statements" + NEWLINE +
                            "  % that enable objects here." + NEWLINE +
                            "" + NEWLINE +
                            "" + NEWLINE +
                            "% Execute the callback" + NEWLINE +
                            "else," + NEWLINE +
                            "" + NEWLINE +
                            "  % Insert general setup code that should be executed before any " + NEWLINE +
                            "  % callback.  Typically, include statements that initialize data " + NEWLINE +
                            "  % variables, mouse pointers and handles here. For more complexity, " + NEWLINE +
                            "  % you can use a switch statement to build up a switchyard for " + NEWLINE +
                            "  % subfunction calls. For example:" + NEWLINE +
                            "  %" + NEWLINE +
                            "  % switch varargin{1}," + NEWLINE +
                            "  %   case 'mybutton1_callback', " + NEWLINE +
                            "  %     varargout{1:2}=mybutton1_callback(figHandle);" + NEWLINE +
                            "  %   case 'mybutton2_callback', " + NEWLINE +
                            "  %     varargout{1}=mybutton2_callback();" + NEWLINE +
                            "  %   otherwise," + NEWLINE +
                            "  %     feval(varargin{:});" + NEWLINE +
                            "  % end" + NEWLINE +
                            "" + NEWLINE +
                            "  % Execute the specified callback.  If outputs are required from the " + NEWLINE +
                            "  % subfunction being called, you need to add them to the function " + NEWLINE +
                            "  % prototype.  In that case, you should use a switchyard construct " + NEWLINE +
                            "  % similar to the one above." + NEWLINE +
                            "  feval(varargin{:});" + NEWLINE +
                            "" + NEWLINE +
                            "  % Insert general setup code that should be executed following any " + NEWLINE +
                            "  % callback. For example, insert statements that set UserData and " + NEWLINE +
                            "  % the mouse pointer back to an arrow here. " + NEWLINE +
                            "" + NEWLINE+
                            "" + NEWLINE +
                            "end % if (nargin == 0)" + NEWLINE +
                            "" + NEWLINE +
                            "function varargout = createFigure()" + NEWLINE +
                            "% Execute initialization code for the figure" + NEWLINE +
                            "% This function is used to create the figure associated with this " + NEWLINE +
                            "% file. This function is machine generated and may be called by " + NEWLINE +
                            "% other subfunctions." + NEWLINE +
                            "" + NEWLINE +
                            "figHandle = hgload(mfilename);" + NEWLINE;
        }
    }


}
