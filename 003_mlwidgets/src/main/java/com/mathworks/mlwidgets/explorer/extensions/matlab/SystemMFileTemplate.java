/*
 * Supplies a new-file template that writes a sample MATLAB System object class. The class,
 * Counter, keeps a threshold property and a discrete count state. It takes name-value arguments in
 * its constructor, resets the count once in setup, and on each step counts inputs above the
 * threshold. Lines are written with no leading spaces, and a blank line separates each block.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;

import java.io.PrintWriter;

public class SystemMFileTemplate extends AbstractMCodeTemplate {

    @Override
    public String getName() {
        return ExplorerResources.getString("template.mfile.system");
    }

    @Override
    public void writeDefaultContentWithoutIndentation(PrintWriter writer, FileLocation location) {
        writer.println("classdef Counter < matlab.System");

        writer.println("%Counter Count values above a threshold");
        writer.println("%");
        writer.println("% This is an example of a discrete-time System object with state");
        writer.println("% variables");
        writer.println("%");
        writer.println("% For more examples refer to the documentation.");
        writer.println("% web('http://www.mathworks.com/help/dsp/define-new-system-objects.html', '-browser')");
        writer.println();

        // Public Properties
        writer.println("properties");
        // Public property with a default threshold of 1.
        writer.println("Threshold = 1");
        writer.println("end");
        writer.println();

        // Discrete state Property
        writer.println("properties (DiscreteState)");
        writer.println("% Define any discrete-time states");
        // Count is state that persists between steps.
        writer.println("Count");
        writer.println("end");
        writer.println();

        // Public methods
        writer.println("methods");
        writer.println("function obj = Counter(varargin)");
        writer.println("% Support name-value pair arguments");
        // Lets callers set properties at construction, for example Counter('Threshold',5).
        writer.println("setProperties(obj,nargin,varargin{:});");
        writer.println("end");
        writer.println("end");
        writer.println();

        // Protected methods
        writer.println("methods (Access=protected)");
        writer.println("function setupImpl(obj)");
        writer.println("% Implement any tasks that need to be performed only once, such");
        writer.println("% as computation of constants or creation of child System objects");
        // Runs once before the first step, so counting starts from zero.
        writer.println("obj.Count = 0;");
        writer.println("end");
        writer.println();
        writer.println("function y = stepImpl(obj, u)");
        writer.println("% Implement System algorithm. Calculate y as a function of");
        writer.println("% input u and state.");
        // Strictly greater than: with Threshold 1, the inputs 0, 2, 3 yield the outputs 0, 1, 2,
        // and an input of exactly 1 is not counted.
        writer.println("if (u > obj.Threshold)");
        writer.println("obj.Count = obj.Count + 1;");
        writer.println("end");
        writer.println("y = obj.Count;");
        writer.println("end");
        writer.println("end");

        // Closes the classdef block.
        writer.println("end");
        writer.println();
    }
}
