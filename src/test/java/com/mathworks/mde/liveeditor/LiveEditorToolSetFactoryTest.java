package com.mathworks.mde.liveeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.mathworks.toolstrip.factory.TSRegistry;

import org.junit.Test;

/** The Live Editor's toolstrip: its tab and tool set go to the registry under the names it is looked up by. */
public class LiveEditorToolSetFactoryTest {

    // the Live Editor tab and tool set go to the registry; in the Editor's context its own
    @Test
    public void registersTheTabAndToolSetOfTheContext() {
        // The name is derived from the file name. It is kept so that "script.m" can be checked
        // against it further down.
        String liveToolSet = LiveEditorToolSetFactory.getToolsetName("analysis.mlx");
        TSRegistry live = new TSRegistry();
        // A new Registrar registers the Live Editor context unless it is switched.
        new LiveEditorToolSetFactory.Registrar().registerToolstripInfo(live);
        assertNotNull(live.getTabConfiguration("LiveEditorTab"));
        assertNotNull(live.getToolSet(liveToolSet));
        // the tool set lists the tools its factory populates: Save As in the Save list, and Export
        assertNotNull(live.getToolSet(liveToolSet).getContents().getTool("save_as"));
        assertNotNull(live.getToolSet(liveToolSet).getContents().getTool("save_as_pdf"));
        assertNotNull(live.getToolSet(liveToolSet).getContents().getTool("export"));
        // plain code in the Live Editor is off on this platform: a code file takes the live script's tab
        assertEquals("LiveEditorTab.xml", LiveEditorToolSetFactory.getTabXMLFileName("script.m"));
        assertEquals(liveToolSet, LiveEditorToolSetFactory.getToolsetName("script.m"));

        TSRegistry code = new TSRegistry();
        LiveEditorToolSetFactory.Registrar editorContext = new LiveEditorToolSetFactory.Registrar();
        // Must be switched before registering. The Editor context registers EditorTab and exactly
        // one tool set, which is not the live one.
        editorContext.setToEditorContext();
        editorContext.registerToolstripInfo(code);
        assertNotNull(code.getTabConfiguration("EditorTab"));
        assertEquals(1, code.getToolSetMap().size());
        assertNull(code.getToolSet(liveToolSet));
    }

    // the View tab's layout and data tip tools say in words what they show, as the view tool set factory reads them
    @Test
    public void viewToolsAreNamedInWords() {
        // Labels are read from the resource next to LiveEditorViewToolSetFactory. Moving or
        // renaming it changes what is read.
        com.mathworks.toolstrip.factory.TSToolSetContents view = com.mathworks.toolstrip.factory.TSToolSetContents.readToolSetContents(
                LiveEditorViewToolSetFactory.class, "resources/ViewToolset.xml");
        assertEquals("Hide Code", view.getTool("hidecode").getLabel());
        assertEquals("Slide Show", view.getTool("slide").getLabel());
        assertEquals("Data Tips", view.getTool("datatips").getLabel());
        assertEquals("Editor Data Tips", view.getTool("editor_datatips").getLabel());
    }
}
