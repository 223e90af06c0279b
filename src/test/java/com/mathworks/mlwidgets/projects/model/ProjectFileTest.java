package com.mathworks.mlwidgets.projects.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Project files as they are found on disk: one written by hand in the older (1.0) layout is read
 * back through the project's reader into the current folder, the search path and the workspace;
 * a file that is not a project file is refused with the reason the error dialog names.
 */
public class ProjectFileTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    // a hand-written 1.0 project restores cwd, path and workspace from its data folders
    @Test(timeout = 120000)
    public void handWrittenProjectRestoresCwdPathAndWorkspace() throws Exception {
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        System.setProperty("prefs.dir", fTemp.newFolder("prefs").getPath());
        // The canonical form keeps these paths equal, as strings, to the ones the engine reports.
        File work = fTemp.newFolder("work").getCanonicalFile();
        File onPath = fTemp.newFolder("onpath").getCanonicalFile();
        File dir = fTemp.newFolder("proj").getCanonicalFile();
        // version 1.0 keeps each state's data in <projectdata>/<key>, without a leading dot
        write(new File(dir, "data/path/pathdef.m"),
                "function p = pathdef\n  p = ['" + onPath.getPath() + "' pathsep() path()];\nend\n");
        File ws = new File(dir, "data/workspace/ws.mat");
        ws.getParentFile().mkdirs();
        // The variable is cleared after it is saved, so its value after opening can only come from
        // ws.mat.
        Matlab.mtEval("handmade_y = 7; save('" + ws.getPath()
                + "', 'handmade_y'); clear handmade_y");
        File file = new File(dir, "handmade.mlprj");
        // The 1.0 file names its data folder "data" and its WorkspaceLocation relative to
        // data/workspace.
        write(file, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<project version=\"1.0\">"
                + "<projectname>handmade</projectname>"
                + "<infrastructure><projectdata>data</projectdata><state_items>cwd,path,workspace</state_items>"
                + "<plugins></plugins></infrastructure>"
                + "<cwd><cwd>" + work.getPath() + "</cwd></cwd>"
                + "<workspace><WorkspaceLocation>ws.mat</WorkspaceLocation></workspace></project>");

        // The engine's folder is saved so it can be restored in finally. The engine must not keep
        // a temporary folder that is deleted after the test.
        String oldCwd = MatlabPath.getCWD();
        try {
            Project project = new Project(file);

            assertEquals("handmade", project.getName());
            assertEquals(work.getPath(), MatlabPath.getCWD());
            String path = (String) Matlab.mtFeval("path", null, 1);
            assertTrue(Arrays.asList(path.split(File.pathSeparator)).contains(onPath.getPath()));
            assertEquals(7.0, ((double[]) Matlab.mtEval("handmade_y", 1))[0], 0);
        } finally {
            // the temporary folders go away after the test: the engine must not stay in one
            MatlabPath.setCWD(oldCwd);
            Matlab.mtEval("rmpath('" + onPath.getPath() + "'); clear handmade_y");
        }
    }

    // a file that is not XML is reported as unparsable, not as an unknown read error
    @Test
    public void fileThatIsNotXmlIsReportedAsUnparsable() throws Exception {
        File file = fTemp.newFile("broken.mlprj");
        write(file, "this is not a project");
        try {
            new Project(file);
            fail("a broken project file was opened");
        } catch (ProjectReadWriteException e) {
            // The state must be READ_SAX_PARSE, because the error dialog shows its reason from
            // that state.
            assertEquals(ProjectReadWriteException.IOSTATE.READ_SAX_PARSE, e.getState());
        }
    }
}
