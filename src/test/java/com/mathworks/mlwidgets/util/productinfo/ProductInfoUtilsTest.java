/*
 * Checks that product discovery reads an info.xml from a folder on the engine's path. The helper
 * writes each file into a fresh temporary folder and puts that folder on the path. The test then
 * forces a reparse and queries the product, its category and its preference panels.
 */
package com.mathworks.mlwidgets.util.productinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.mvm.MvmFactory;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Products are read from the info.xml files on the engine's path. */
public class ProductInfoUtilsTest {

    private static File folder(String infoXml) throws Exception {
        File dir = Files.createTempDirectory("product").toFile();
        Files.write(new File(dir, "info.xml").toPath(), infoXml.getBytes(StandardCharsets.UTF_8));
        // The get() call blocks until the engine has run cd and addpath, so the folder is on the
        // path before any reparse.
        MvmFactory.getCurrentMVM().eval("cd('" + dir.getPath() + "'); addpath('" + dir.getPath() + "');").get();
        return dir;
    }

    // a toolbox's info.xml on the path gives a product with its preference panels
    @Test
    public void aToolboxOnThePathIsAProductWithItsPanels() throws Exception {
        folder("<productinfo><type>toolbox</type><name>Foo</name>"
                + "<preference_panel><label>Foo</label><source>com.example.FooPrefsPanel</source></preference_panel>"
                + "</productinfo>");
        // a file without a name is no product
        folder("<productinfo><type>toolbox</type></productinfo>");

        // Runs after both folders are on the path, so this one parse sees both files.
        ProductInfoUtils.clearAndReparseProducts();

        Product foo = ProductInfoUtils.getProductByName("Foo");
        assertNotNull(foo);
        assertEquals("toolbox", foo.getCategory());
        assertTrue(ProductInfoUtils.isProductInstalled("foo"));
        // No info.xml names Bar, so an unknown name must give null.
        assertNull(ProductInfoUtils.getProductByName("Bar"));
        List<String> panels = new ArrayList<String>();
        // Each panel becomes "label=source", so a single contains check covers both fields, and
        // the whole list prints in the failure message.
        for (PrefPanelItem item : ProductInfoUtils.getAllPrefPanels()) panels.add(item.getLabel() + "=" + item.getSource());
        assertTrue(panels.toString(), panels.contains("Foo=com.example.FooPrefsPanel"));
    }
}
