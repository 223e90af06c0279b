/*
 * Checks that the ExplorerExtensionRegistry singleton lists the built-in new-file templates, with
 * the blank template first, and the built-in info and action providers, with the default info
 * provider last. Providers are compared by their runtime classes, and templates by simple class
 * name.
 */
package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.mlwidgets.explorer.extensions.archive.ZipFileContentInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.basic.CoreActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.basic.DefaultFileInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileInfoProvider;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Current Folder's extension registry holds its providers and new-file templates. */
public class ExplorerExtensionRegistryTest {
    /**
     * Maps each object to its runtime class, keeping list order and duplicates, so checks on
     * position still hold.
     */
    private static List<Class<?>> classes(List<?> objects) {
        List<Class<?>> result = new ArrayList<Class<?>>();
        for (Object object : objects) {
            result.add(object.getClass());
        }
        return result;
    }

    @Test
    public void registryHoldsTheBuiltInProvidersAndTemplates() {
        ExtensionRegistry registry = ExplorerExtensionRegistry.getInstance();

        List<String> templates = new ArrayList<String>();
        for (NewFileTemplate template : registry.getNewFileTemplates()) {
            templates.add(template.getClass().getSimpleName());
        }
        // Only the first position is fixed; the other templates are checked below for presence, in
        // any order.
        assertEquals("BlankMFileTemplate", templates.get(0));
        assertTrue(templates.toString(), templates.containsAll(java.util.Arrays.asList(
                "FunctionMFileTemplate", "ExampleMFileTemplate", "ClassMFileTemplate", "ZipFileTemplate")));

        List<Class<?>> infoProviders = classes(registry.getInfoProviders());
        assertTrue(infoProviders.contains(MFileInfoProvider.class));
        assertTrue(infoProviders.contains(ZipFileContentInfoProvider.class));
        // The default provider is added after all the specific ones.
        assertEquals(DefaultFileInfoProvider.class, infoProviders.get(infoProviders.size() - 1));

        List<Class<?>> actionProviders = classes(registry.getActionProviders());
        assertTrue(actionProviders.contains(CoreActionProvider.class));
        // Matched through the list's text, since the toString of a Class includes its fully
        // qualified name, so the class need not be imported here.
        assertTrue("the desktop's navigation actions are loaded by name",
                actionProviders.toString().contains("com.mathworks.mde.explorer.NavigationActionProvider"));
    }
}
