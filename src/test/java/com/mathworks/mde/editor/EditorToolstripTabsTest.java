package com.mathworks.mde.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import com.mathworks.widgets.desk.DTProperty;
import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EditorToolstripTabsTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    private static AbstractButton tool(ToolstripTab tab, String name) {
        for (ToolstripSection section : tab.getModel()) {
            for (Component k : section.getComponent().getComponents()) {
                if (name.equals(k.getName())) return (AbstractButton) k;
            }
        }
        return null;
    }

    // job 38: an editor on a code file gets the Editor, Publish and View tabs with their tool sets; View's line-number box sets the option
    @Test
    public void editorOnAFileHasItsThreeTabs() throws Exception {
        final File file = fFolder.newFile("tabs.m");
        Files.write(file.toPath(), "x = 1;\n".getBytes("UTF-8"));
        final Object[] seen = new Object[5];
        SwingUtilities.invokeAndWait(() -> {
            try {
                TextFileBackingStore store = TextFileBackingStore.createWithExistentBackingFile(file);
                ToolstripTab[] tabs = (ToolstripTab[]) new EditorViewClient(store, new TextFileUiInfoProvider(store))
                        .getClientProperty(DTProperty.TOOLSTRIP_TABS);
                String[] titles = new String[tabs.length];
                for (int i = 0; i < tabs.length; i++) titles[i] = tabs[i].getAttribute(ToolstripTab.TITLE);
                seen[0] = titles;
                seen[1] = tool(tabs[0], "run");
                seen[2] = tool(tabs[1], "insert_section");
                seen[3] = EditorOptions.getShowLineNumbers();
                tool(tabs[2], "show_line_numbers").doClick();
                seen[4] = EditorOptions.getShowLineNumbers();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertArrayEquals(new String[]{"Editor", "Publish", "View"}, (String[]) seen[0]);
        assertNotNull(seen[1]);
        assertNotNull(seen[2]);
        assertNotEquals(seen[3], seen[4]);
    }
}
