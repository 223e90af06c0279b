/*
 * Checks the built-in new-file templates by writing each into a temporary folder through a
 * file-system transaction and reading the result back. create is the shared path: it builds the
 * target location, has the template write into a transaction, closes the transaction, asserts the
 * file exists and returns its text as UTF-8.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A new file made from a template appears on disk with the template's content. */
public class NewFileTemplateTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    private String create(NewFileTemplate template, String name) throws Exception {
        File file = new File(fFolder.getRoot(), name);
        FileSystemTransaction transaction = RealFileSystem.getInstance().createTransaction();
        template.writeDefaultContent(transaction, new FileLocation(file));
        // The transaction is closed before the disk is checked, so the check sees the file only
        // after the transaction has ended.
        transaction.close();
        assertTrue(name + " was not written", file.isFile());
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void functionTemplateNamesTheFunctionAfterTheFile() throws Exception {
        String text = create(new FunctionMFileTemplate(), "addTwo.m");
        // The file name addTwo.m without its extension becomes the function name in the first
        // line.
        assertTrue(text, text.startsWith("function [ output_args ] = addTwo( input_args )"));
        assertTrue(text, text.trim().endsWith("end"));
    }

    @Test
    public void classTemplateIndentsItsBlocks() throws Exception {
        String text = create(new ClassMFileTemplate(), "Shape.m");
        assertTrue(text, text.startsWith("classdef Shape"));
        assertTrue("the properties block is indented: " + text, text.contains("\n    properties"));
    }

    @Test
    public void blankTemplateMakesAnEmptyFileWithTheDefaultName() throws Exception {
        NewFileTemplate template = new BlankMFileTemplate();
        // The default name is asked for in an empty folder, so Untitled.m is expected as is.
        assertEquals("Untitled.m", template.getDefaultFileName(RealFileSystem.getInstance(), new FileLocation(fFolder.getRoot())));
        assertEquals("", create(template, "Untitled.m"));
    }
}
