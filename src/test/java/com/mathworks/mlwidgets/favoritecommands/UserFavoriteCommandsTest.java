package com.mathworks.mlwidgets.favoritecommands;

import com.mathworks.toolstrip.factory.TSToolSetContents;
import org.junit.Test;

import java.awt.EventQueue;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 35: a favorite command that the user creates is written to the favorites file and read back from it. */
public class UserFavoriteCommandsTest {

    private static UserFavoriteCommands withStreams(Reader reader, Writer writer) throws Exception {
        // The stream-backed form of the favorites store, which the class keeps for reading and writing other than the preferences file.
        Constructor<UserFavoriteCommands> c = UserFavoriteCommands.class.getDeclaredConstructor(Reader.class, Writer.class);
        c.setAccessible(true);
        return c.newInstance(reader, writer);
    }

    @Test
    public void createdFavoriteIsSavedAndReadBack() throws Exception {
        final StringWriter file = new StringWriter();
        final String[] name = new String[1];
        EventQueue.invokeAndWait(() -> {
            try {
                UserFavoriteCommands favorites = withStreams(null, file);
                FavoriteCommandProperties p = new FavoriteCommandProperties();
                p.setLabel("Clear all").setCode("clc; clear").setIconName("favorite_command");
                name[0] = favorites.addCommand(p);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertNotNull(name[0]);
        final TSToolSetContents.Tool[] read = new TSToolSetContents.Tool[1];
        EventQueue.invokeAndWait(() -> {
            try {
                UserFavoriteCommands reread = withStreams(new StringReader(file.toString()), null);
                read[0] = reread.getToolSet(null).getContents().getTool(name[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertNotNull(file.toString(), read[0]);
        assertEquals("Clear all", read[0].getLabel());
        assertEquals("clc; clear", read[0].getCode());
    }
}
