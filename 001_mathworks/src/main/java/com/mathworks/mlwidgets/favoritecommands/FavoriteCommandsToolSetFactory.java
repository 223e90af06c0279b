package com.mathworks.mlwidgets.favoritecommands;

import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryViewSetting;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.view.GalleryPopupListenerShower;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.ToolstripInfoRegistrar;

import java.awt.dnd.DropTarget;
import java.io.IOException;
import java.util.zip.DataFormatException;

import javax.swing.Box;
import javax.swing.JComponent;

public class FavoriteCommandsToolSetFactory
{
    /**
     * Set once by the registrar at startup; all static methods here read null before registration.
     */
    private static TSToolSetContents sRootContents;
    private static TSToolSet sRootToolSet;
    private static TSRegistry sRegistry;

    private FavoriteCommandsToolSetFactory()
    {
    }

    /**
     * Class used to register toolset contents at startup time.
     */
    public static class Registrar implements ToolstripInfoRegistrar
    {
        public void registerToolstripInfo(TSRegistry registry)
        {
            // Make the registry available to all of the methods.
            sRegistry = registry;

            // On a read failure this is null and later registry and tool set calls receive null
            // contents.
            sRootContents = readRootToolSetContents();
            registry.addToolSetContents(sRootContents);

            sRootToolSet = createRootToolSet();
            // Add new favorite, new category and quick access actions to the root tool set before it is added to the registry.
            sRootToolSet.configureAndAdd("new_favorite", new FavoriteCommandActions.CreateAction());
            sRootToolSet.configureAndAdd("new_category", new FavoriteCommandActions.NewCategoryAction());
            sRootToolSet.configureAndAdd("quick_access", new FavoriteCommandActions.CustomizeQuickAccessAction());
            // The actions must be configured before the tool set is added, as the factory's own
            // comment requires.
            registry.addToolSet(sRootToolSet);

            // Add the user tool set and its contents to the registry once it is ready.
            UserFavoriteCommands.getInstance().getToolSet(new UserFavoriteCommands.ToolSetReadyListener()
            {
                public void userToolSetReady(TSToolSet toolSet)
                {
                    // Contents are added before the tool set so its tools resolve when registered.
                    sRegistry.addToolSetContents(toolSet.getContents());
                    sRegistry.addToolSet(toolSet);
                }
            });

            FavoriteCommands.getInstance().setRegistry(registry);
        }
    }

    public static TSToolSet getRootToolSet()
    {
        return sRootToolSet;
    }

    private static TSToolSetContents readRootToolSetContents()
    {
        TSToolSetContents rootContents = null;

        try
        {
            rootContents = new TSToolSetContents(
                SimpleDOMUtils.read(
                    FavoriteCommandsToolSetFactory.class.getResource("resources/FavoriteCommandsToolset.xml")));
        }
        catch (IOException ioe)
        {
            Log.logException(ioe);
        }
        catch (DataFormatException dfe)
        {
            Log.logException(dfe);
        }

        return rootContents;
    }

    /**
     * Create the root toolstrip tool set for the Favorite Commands toolstrip tab.
     * This version installs a tool decorator on the gallery button that attaches
     * the gallery once its model is ready.
     *
     * @return toolstrip tool set used to construct favorite commands tab
     */
    private static TSToolSet createRootToolSet()
    {
        TSToolSet toolSet = new TSToolSet(sRootContents);
        // The decorator key must match the gallery button's tool name in the root contents file.
        toolSet.addDecorator("favorite_commands", new GalleryButtonDecorator());
        return toolSet;
    }

    private static class GalleryButtonDecorator implements TSToolSet.ToolDecorator,
        TSToolSet.GalleryModelCreator
    {
        public void decorateTool(JComponent component,
                                 TSToolSet.ToolLocation location)
        {
            // The component passed to this decorator is a drop-down button.
            final TSDropDownButton button = (TSDropDownButton)component;
            // Make the button disabled until the model is read in.
            button.setEnabled(false);

            // Build a tool path that points to the gallery model.
            TSToolPath toolPath = ((TSToolPath)button.getClientProperty("tool path"))
                .appendTool("favorite_commands_gallery", "favorite_commands_toolset");

            // Update the reference to the tool in the model to reflect the current tool path.
            FavoriteCommands.getInstance().setGalleryToolPath(toolPath);

            // Ask the model for the gallery contents and attach the gallery popup once they are ready.
            FavoriteCommands.getInstance().getGalleryModel(new FavoriteCommands.GalleryModelReadyListener()
            {
                public void galleryModelReady(GalleryModel galleryModel)
                {
                    TSToolSetContents.Tool tool = sRootContents.getTool("favorite_commands_gallery");
                    GalleryOptions options = tool.getGalleryOptions();
                    // The popup extension reads sRootToolSet actions, which exist by now since the
                    // model arrives after registration.
                    options.setPopupExtenson(createGalleryPopupExtension());
                    final GalleryPopupListenerShower listenerShower = new GalleryPopupListenerShower(
                        galleryModel, options, new GalleryViewSetting(tool));
                    // Attach the gallery popup to the button.
                    button.setPopupListener(listenerShower);
                    button.setPopupShower(listenerShower);
                    // Only enable the button when it is ready for use.
                    button.setEnabled(true);
                }
            });

            // The drop target is attached right away, so drops work even while the button is still
            // disabled.
            new DropTarget(button, new FavoriteCommandDropListener());
        }
    }

    /**
     * @return a component containing new favorite, new category and quick access push buttons.
     */
    private static JComponent createGalleryPopupExtension()
    {
        Box promptArea = Box.createHorizontalBox();
        TSButton minorButton = new TSButton(sRootToolSet.getAction("new_favorite"));
        // Keeps the gallery popup open while these buttons are used.
        minorButton.putClientProperty("keep-popups-open", true);

        promptArea.add(minorButton);

        minorButton = new TSButton(sRootToolSet.getAction("new_category"));
        minorButton.putClientProperty("keep-popups-open", true);

        // Ten pixel gaps separate the three buttons.
        promptArea.add(Box.createHorizontalStrut(10));
        promptArea.add(minorButton);

        minorButton = new TSButton(sRootToolSet.getAction("quick_access"));
        minorButton.putClientProperty("keep-popups-open", true);

        promptArea.add(Box.createHorizontalStrut(10));
        promptArea.add(minorButton);

        return promptArea;
    }
}
