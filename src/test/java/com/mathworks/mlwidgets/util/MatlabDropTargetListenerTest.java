package com.mathworks.mlwidgets.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.mathworks.mvm.MvmFactory;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.swing.JPanel;
import org.junit.Test;

/** Files dropped on the desktop are opened by the engine's open function. */
public class MatlabDropTargetListenerTest {

    // a dropped script goes to the engine's open; the drop is accepted and completed
    @Test
    public void aDroppedFileIsOpenedInTheEngine() throws Exception {
        assumeFalse("a drop target needs a display", GraphicsEnvironment.isHeadless());
        File dir = Files.createTempDirectory("drop").toFile();
        File out = new File(dir, "opened.txt");
        // This open.m takes the place of the engine's open: it writes the path it receives into
        // opened.txt, which the test then reads.
        Files.write(new File(dir, "open.m").toPath(), ("function open(f)\n  fid = fopen('" + out.getPath()
                + "', 'w'); fprintf(fid, '%s', f); fclose(fid);\nend\n").getBytes(StandardCharsets.UTF_8));
        File script = new File(dir, "dropped.m");
        Files.write(script.toPath(), "x = 1;\n".getBytes(StandardCharsets.UTF_8));
        MvmFactory.getCurrentMVM().eval("cd('" + dir.getPath() + "'); addpath('" + dir.getPath() + "');").get();

        MatlabDropTargetListener listener = new MatlabDropTargetListener();
        final Transferable files = MJDataFlavor.encodeJavaFileListFlavor(new File[]{script});
        final StringBuilder outcome = new StringBuilder();
        // The anonymous subclass supplies the file list and records accept, reject and completion
        // as text, so no real drag-and-drop system is involved.
        DropTargetDropEvent drop = new DropTargetDropEvent(new DropTarget(new JPanel(), listener).getDropTargetContext(),
                new Point(1, 1), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            public boolean isDataFlavorSupported(DataFlavor f) { return files.isDataFlavorSupported(f); }
            public Transferable getTransferable() { return files; }
            public void acceptDrop(int action) { outcome.append("accepted "); }
            public void rejectDrop() { outcome.append("rejected "); }
            public void dropComplete(boolean ok) { outcome.append("complete=" + ok); }
        };
        try {
            listener.drop(drop);
            // The exact string requires one accept, no reject and a successful completion, in that
            // order.
            assertEquals("accepted complete=true", outcome.toString());
            // The engine runs open separately from the drop, so the test polls up to 30 seconds
            // for the output file.
            long end = System.currentTimeMillis() + 30_000;
            while (!out.exists() && System.currentTimeMillis() < end) Thread.sleep(100);
            assertEquals(script.getAbsolutePath(), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        } finally {
            MvmFactory.getCurrentMVM().eval("rmpath('" + dir.getPath() + "');").get();
        }
    }
}
