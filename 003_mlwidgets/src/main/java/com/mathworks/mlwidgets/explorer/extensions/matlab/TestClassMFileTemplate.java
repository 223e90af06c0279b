/*
 * Writes a MATLAB unit test class skeleton named after the new file, with a localized display name
 * and the class-file icon.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;

import java.io.PrintWriter;

import javax.swing.Icon;

public class TestClassMFileTemplate extends AbstractMCodeTemplate {

    @Override
    public String getName() {
        return ExplorerResources.getString("template.mfile.testClass");
    }

    @Override
    public void writeDefaultContentWithoutIndentation(final PrintWriter writer,
                                                      final FileLocation location) {
        // Boiler plate code for test classes
        writer.printf("classdef " + location.getNameBeforeDot() + " < matlab.unittest.TestCase");
        writer.println();
        writer.println();
        writer.println("     methods(TestClassSetup)");
        writer.println("         % Shared setup for the entire test class");
        writer.println("     end");
        writer.println();
        writer.println("     methods(TestMethodSetup)");
        writer.println("         % Setup for each test");
        writer.println("     end");
        writer.println();
        writer.println("     methods(Test)");
        writer.println("         % Test methods");
        writer.println();
        // The placeholder test fails through verifyFail, so a new class reports its unimplemented
        // test instead of passing.
        writer.println("         function unimplementedTest(testCase)");
        writer.println("             testCase.verifyFail(\"Unimplemented test\");");
        writer.println("         end");
        writer.println("     end");
        writer.println();
        // print rather than println leaves no trailing newline after the final end.
        writer.print("end");
    }

    @Override
    public Icon getIcon() {
        return FileTypeIcon.M_CLASS.getIcon();
    }

}
