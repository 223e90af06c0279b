package com.mathworks.mde.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.stack.StackInfoRegistry;
import com.mathworks.mvm.MvmFactory;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;

/** Startup preloading, and the App Designer debug adapter that it registers. */
public class StartupClassLoaderTest {

    /**
     * Builds a stack snapshot. lines[i] is the line in files[i], and current is the index of the
     * entry stopped in.
     */
    private static MatlabDebugServices.StackInfo stack(int current, int[] lines, String... files) {
        return new MatlabDebugServices.StackInfo() {
            public int getCurrentEntryIndex() { return current; }
            public String[] getFullFilenames() { return files; }
            public int[] getLineNumbers() { return lines; }
        };
    }

    /**
     * Returns the text the stub wrote, or null if it was not called since the last read. Deleting
     * the file lets the next call see only new output.
     */
    private static String sent(File out, File marker) throws Exception {
        // the engine runs requests in order: once the marker is written, every earlier request has run
        MvmFactory.getCurrentMVM().eval("fclose(fopen('" + marker.getPath() + "', 'w'));").get();
        String s = out.exists() ? new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) : null;
        out.delete();
        return s;
    }

    // preloading, once the engine is idle, runs the startups that the engine root's class list names:
    // App Designer's, whose debug adapter tells the engine which apps are on the stack
    @Test
    public void preloadingRegistersTheAppDesignerDebugAdapter() throws Exception {
        File dir = Files.createTempDirectory("appdebug").toFile();
        File pkg = new File(dir, "+appdesigner/+internal/+application");
        assertTrue(pkg.mkdirs());
        File out = new File(dir, "sent.txt");
        // The stub records each call as "file|line|apps", with the apps joined by commas, e.g.
        // "/w/app1.mlapp|7|/w/app1.mlapp".
        Files.write(new File(pkg, "processAppDebugInfo.m").toPath(), ("function processAppDebugInfo(file, line, apps)\n"
                + "  fid = fopen('" + out.getPath() + "', 'w'); fprintf(fid, '%s', [file '|' num2str(line) '|' strjoin(apps, ',')]); fclose(fid);\n"
                + "end\n").getBytes(StandardCharsets.UTF_8));
        // The folder is put on the path so the engine finds the stub in its package; the path
        // entry is removed at the end.
        MvmFactory.getCurrentMVM().eval("cd('" + dir.getPath() + "'); addpath('" + dir.getPath() + "');").get();

        StartupClassLoader.loadAllClasses();
        com.mathworks.jmi.OctaveEngine.consoleEval("1;");
        // The registry's listener list is private, so it is read by reflection. Matching by name
        // prefix also finds nested and anonymous classes such as AppDesignerDebugServices$1.
        Field f = StackInfoRegistry.class.getDeclaredField("sStackInterests");
        f.setAccessible(true);
        StackInfoRegistry.StackInfoChange adapter = null;
        // Preloading runs in the background, so this polls every 200 ms for up to two minutes.
        for (long end = System.currentTimeMillis() + 120_000; adapter == null && System.currentTimeMillis() < end; Thread.sleep(200)) {
            for (Object l : (List<?>) f.get(null)) {
                if (l.getClass().getName().startsWith(com.mathworks.mde.appdesigner.AppDesignerDebugServices.class.getName())) {
                    adapter = (StackInfoRegistry.StackInfoChange) l;
                }
            }
        }
        assertNotNull("the adapter is registered", adapter);
        File marker = new File(dir, "marker");

        // an app stopped at line 7, called from a script, the app twice on the stack: listed once
        adapter.stackChanged(stack(0, new int[]{7, 3, 9}, "/w/app1.mlapp", "/w/run.m", "/w/app1.mlapp"));
        assertEquals("/w/app1.mlapp|7|/w/app1.mlapp", sent(out, marker));
        // the apps leave the stack: the engine is told once, not again for the same stack
        adapter.stackChanged(stack(0, new int[]{3}, "/w/run.m"));
        assertEquals("|0|", sent(out, marker));
        adapter.stackChanged(stack(0, new int[]{4}, "/w/run.m"));
        // Only the line changed and still no app is on the stack, so there is no new call and sent
        // returns null.
        assertNull(sent(out, marker));
        MvmFactory.getCurrentMVM().eval("rmpath('" + dir.getPath() + "');").get();
    }
}
