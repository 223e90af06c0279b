/*
 * Checks which Current Folder entries the open-as-live-code items accept. Each test writes real
 * files into a temporary folder, wraps them as file-system entries, and asks OpenAsLiveCode and
 * OpenAsLiveCodeActionProvider whether they apply. A script is accepted only for the script kind
 * and a function for the function kind, while non-.m files, folders and null are rejected.
 */
package com.mathworks.mde.liveeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemEntryFactory;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileType;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Current Folder's "Open as Live Script / Live Function" items: which files they apply to. */
public class OpenAsLiveCodeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates the file in the rule's folder, so two calls with the same name would fail. The
     * entry's size and timestamp are read after the write, so they match the written contents.
     */
    private FileSystemEntry entry(String name, String text) throws IOException {
        File f = folder.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return FileSystemEntryFactory.createBasicFileSystemEntry(RealFileSystem.getInstance(), new FileLocation(f),
                true, false, f.length(), f.lastModified(), 0L, false);
    }

    // a script opens as a live script, a function (after its comments) as a live function
    @Test
    public void scriptsAndFunctionsOpenAsTheirKindOfLiveCode() throws IOException {
        FileSystemEntry script = entry("analysis.m", "% load the data\nx = 1;\n");
        // The function keyword comes after a %{ %} block comment and a % line, so the kind has to
        // be found past leading comments of both forms.
        FileSystemEntry function = entry("area.m", "%{\nold notes\n%}\n% AREA of a circle\nfunction a = area(r)\na = pi*r^2;\nend\n");
        assertTrue(OpenAsLiveCode.isApplicable(script, MFileType.SCRIPT));
        assertFalse(OpenAsLiveCode.isApplicable(script, MFileType.FUNCTION));
        assertEquals(MFileType.FUNCTION, OpenAsLiveCode.getMFileType(function));
        assertTrue(OpenAsLiveCode.isApplicable(function, MFileType.FUNCTION));
    }

    // files that are no code files and folders are never offered
    @Test
    public void otherFilesAndFoldersAreNotOffered() throws IOException {
        FileSystemEntry text = entry("notes.txt", "x = 1;\n");
        // The folder is named with the .m extension, so only its being a folder can exclude it.
        File dir = folder.newFolder("pkg.m");
        FileSystemEntry folderEntry = FileSystemEntryFactory.createBasicFileSystemEntry(RealFileSystem.getInstance(),
                new FileLocation(dir), true, true, 0L, dir.lastModified(), 0L, true);
        assertFalse(OpenAsLiveCode.isApplicableMFile(text));
        assertFalse(OpenAsLiveCode.isApplicableMFile(folderEntry));
        assertFalse(OpenAsLiveCode.isApplicableMFile(null));
        assertFalse(new OpenAsLiveCodeActionProvider().isApplicable(text));
    }
}
