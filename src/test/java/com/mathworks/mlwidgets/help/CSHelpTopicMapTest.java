/*
 * Writes a topic map into a temporary help folder and checks three things. Each id resolves to the
 * canonical path of its page, taken relative to the map's folder. An unknown id gives null, and a
 * map path that does not exist reports no map.
 */
package com.mathworks.mlwidgets.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A context-sensitive help topic map turns a topic id into the page beside the map file. */
public class CSHelpTopicMapTest {

    @Rule
    public TemporaryFolder fTmp = new TemporaryFolder();

    @Test
    public void mapsIdsToPagesNextToTheMapFile() throws Exception {
        File dir = fTmp.newFolder("help");
        File map = new File(dir, "topics.map");
        // The map holds a % line and two id-page lines whose separators are three and two spaces
        // wide, so both spacings must parse.
        Files.write(map.toPath(), ("% topic map\nplot_intro   graphics/plot.html\nsave_data  ref/save.html\n")
                .getBytes(StandardCharsets.UTF_8));

        CSHelpTopicMap topicMap = new CSHelpTopicMap(map);

        assertEquals(new File(dir, "graphics/plot.html").getCanonicalPath(), topicMap.mapID("plot_intro"));
        assertEquals(new File(dir, "ref/save.html").getCanonicalPath(), topicMap.mapID("save_data"));
        assertNull(topicMap.mapID("no_such_topic"));
    }

    @Test
    public void missingMapInARelativeFolderGivesNoMap() {
        CSHelpTopicMap topicMap = new CSHelpTopicMap("no_such_help_folder/topics.map");

        assertFalse(topicMap.exists());
    }
}
