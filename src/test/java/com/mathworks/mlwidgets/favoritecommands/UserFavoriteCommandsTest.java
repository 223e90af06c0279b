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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * a favorite command that the user creates in a category of their own is written to the
 * favorites file and read back from it, with its icon, and its category is in the Favorites gallery again.
 */
public class UserFavoriteCommandsTest {

    private static UserFavoriteCommands withStreams(Reader reader, Writer writer) throws Exception {
        // The stream-backed form of the favorites store, which the class keeps for reading and writing other than the preferences file.
        Constructor<UserFavoriteCommands> c = UserFavoriteCommands.class.getDeclaredConstructor(Reader.class, Writer.class);
        // The constructor is not accessible from here, so access is forced.
        c.setAccessible(true);
        return c.newInstance(reader, writer);
    }

    /** Adds the favorite, and reads the saved file back as at the next start: answers the favorite read and the gallery tool it joined. */
    private static TSToolSetContents.Tool[] saveAndReadBack(final FavoriteCommandProperties p) throws Exception {
        return saveAndReadBack(p, null);
    }

    /** As above; when moved is not null, the added favorite is then edited to it before the file is read back. */
    private static TSToolSetContents.Tool[] saveAndReadBack(final FavoriteCommandProperties p, final FavoriteCommandProperties moved) throws Exception {
        final StringWriter file = new StringWriter();
        // One-element arrays carry results out of the lambdas run on the event thread.
        final String[] name = new String[1];
        // Checked exceptions are rethrown unchecked, so they surface from invokeAndWait as an
        // InvocationTargetException.
        EventQueue.invokeAndWait(() -> {
            try {
                UserFavoriteCommands commands = withStreams(null, file);
                name[0] = commands.addCommand(p);
                if (moved != null)
                    commands.updateCommand(p, moved.setName(p.getName()).setToolSetName(p.getToolSetName()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertNotNull(name[0]);
        // Each save writes the whole file again to the stream: the last one is the file.
        final String saved = file.toString().substring(file.toString().lastIndexOf("<?xml"));
        final TSToolSetContents.Tool[] read = new TSToolSetContents.Tool[2];
        EventQueue.invokeAndWait(() -> {
            try {
                // Reading only, so no writer is given.
                UserFavoriteCommands reread = withStreams(new StringReader(saved), null);
                TSToolSetContents user = reread.getToolSet(null).getContents();
                read[0] = user.getTool(name[0]);
                // As at the next start: the toolstrip's registry has the Favorites tool set and the user's.
                com.mathworks.toolstrip.factory.TSRegistry registry = new com.mathworks.toolstrip.factory.TSRegistry();
                TSToolSetContents root = TSToolSetContents.readToolSetContents(FavoriteCommandsToolSetFactory.class, "resources/FavoriteCommandsToolset.xml");
                registry.addToolSetContents(root);
                registry.addToolSetContents(user);
                // The gallery is looked up after both tool sets are registered, so the user's
                // categories can be found in it.
                read[1] = root.getTool("favorite_commands_gallery");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The saved text is the failure message, to show what was written.
        assertNotNull(saved, read[0]);
        return read;
    }

    /**
     * True when some gallery category with this label holds the favorite read back; categories
     * match by label, the favorite by equality.
     */
    private static boolean inGalleryCategory(TSToolSetContents.Tool[] read, String categoryLabel) {
        boolean inGallery = false;
        // Every category is checked, and once true the result stays true.
        for (TSToolSetContents.Tool category : read[1].getChildren())
            inGallery |= categoryLabel.equals(category.getLabel()) && category.getChildren().contains(read[0]);
        return inGallery;
    }

    @Test
    public void createdFavoriteIsSavedAndReadBack() throws Exception {
        FavoriteCommandProperties p = new FavoriteCommandProperties();
        p.setLabel("Clear all").setCode("clc; clear").setIconName("favorite_command").setCategoryLabel("Mine");
        TSToolSetContents.Tool[] read = saveAndReadBack(p);
        assertEquals("Clear all", read[0].getLabel());
        assertEquals("clc; clear", read[0].getCode());
        assertEquals("favorite_command", ((FavoriteIconContainer) read[0].getIcon()).getName());
        assertTrue(inGalleryCategory(read, "Mine"));
    }

    // a favorite saved without a category of its own is in the gallery's default category again after a restart
    @Test
    public void favoriteWithoutCategoryIsInTheDefaultCategoryAgain() throws Exception {
        FavoriteCommandProperties p = new FavoriteCommandProperties();
        p.setLabel("Say hi").setCode("disp('hi')").setIconName("favorite_command");
        // "Favorite Commands" is the category expected when none is set.
        assertTrue(inGalleryCategory(saveAndReadBack(p), "Favorite Commands"));
    }

    // a favorite that the user edits into another category is saved in that category and read back there
    @Test
    public void favoriteMovedToAnotherCategoryIsReadBackThere() throws Exception {
        FavoriteCommandProperties p = new FavoriteCommandProperties();
        p.setLabel("Clear all").setCode("clc; clear").setIconName("favorite_command").setCategoryLabel("Mine");
        FavoriteCommandProperties moved = new FavoriteCommandProperties();
        moved.setLabel("Clear all").setCode("clc; clear").setIconName("favorite_command").setCategoryLabel("Other");
        TSToolSetContents.Tool[] read = saveAndReadBack(p, moved);
        assertTrue(inGalleryCategory(read, "Other"));
        // The old category must no longer hold it, so the edit moved the favorite instead of
        // copying it.
        assertFalse(inGalleryCategory(read, "Mine"));
    }
}
