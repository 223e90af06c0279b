package com.mathworks.mlwidgets.favoritecommands;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.accessories.QuickAccessToolBar;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.accessories.TSRobot;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.ActionsProvider;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.toolstrip.factory.TSToolSetContents.Tool;
import com.mathworks.util.Pair;
import com.mathworks.widgets.desk.DTFrame;

import java.awt.EventQueue;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * Class that is responsible for managing the notion of Command Favorites
 * for MATLAB.  Users can add items to the list of Command Favorites through
 * several different mechanisms.
 */
public class FavoriteCommands
{
    private final UserFavoriteCommands fUserFavoriteCommands;
    private TSToolSet fUserFavoritesToolSet;
    private TSToolSetContents.Tool fGalleryTool;
    private TSToolPath fGalleryToolPath;
    private GalleryModel fGalleryModel;
    private final List<GalleryModelReadyListener> fGalleryModelReadyListeners = new ArrayList<GalleryModelReadyListener>();
    private TSRegistry fRegistry;
    private boolean fFactoryFavoritesLoaded;
    /**
     * Counted down once, at the end of createGalleryModel; waitUntilReady blocks on it.
     */
    private CountDownLatch fReadyLatch = new CountDownLatch(1);

    private static Boolean sIsEnabled = null;
    /**
     * While this stays false the gallery model is built without waiting for
     * setFactoryFavoritesLoaded.
     */
    private static Boolean sSupportFactoryContributions = false;

    /**
     * @return true if Command Favorites are enabled
     */
    public static boolean isEnabled()
    {
        // Read once and cached for the life of the class; later changes to the setting only print
        // a restart notice and do not alter the cached value.
        if (sIsEnabled == null) {
            try {
                Setting setting = new Setting(new SettingPath(new String[]{"matlab", "desktop"}), Boolean.class, "FavoriteCommandsEnabled");
                sIsEnabled = (Boolean) setting.get();

                setting.addListener(new SettingAdapter() {
                    @Override
                    public void settingChanged(final SettingChangeEvent settingChangeEvent) {
                        // The notice is printed on the event thread, not on the thread that
                        // delivered the setting change.
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                System.out.println("MATLAB must be restarted for the command favorites to appear");
                            }
                        });

                    }
                });
            }
            catch (Exception e) {
                // If we can't find the setting, default to enabled.
                sIsEnabled = Boolean.TRUE;
            }
        }
        return sIsEnabled.booleanValue();
    }

    private static FavoriteCommands sInstance = null;

    /**
     * @return the instance of the FavoriteCommands class
     */
    public static FavoriteCommands getInstance()
    {
        // Lazy creation with no synchronization; two threads calling at once could each construct
        // an instance.
        if (sInstance == null) {
            sInstance = new FavoriteCommands();
        }
        return sInstance;
    }

    private FavoriteCommands()
    {
        fUserFavoriteCommands = UserFavoriteCommands.getInstance();
        // The listener may run later, so fUserFavoritesToolSet stays null until it fires; methods
        // that touch it assume the tool set is already ready.
        fUserFavoriteCommands.getToolSet(new UserFavoriteCommands.ToolSetReadyListener() {
            @Override
            public void userToolSetReady(TSToolSet toolSet) {
                fUserFavoritesToolSet = toolSet;

                Map legacyNameMap = fUserFavoriteCommands.getLegacyNameMap();
                if (legacyNameMap != null) {
                    // Go through the quick access configuration and replace any tool from the legacy
                    // shortcut tool set with the corresponding tool in the user favorites tool set.
                    QuickAccessConfiguration quickAccessConfiguration = getQuickAccessConfiguration();
                    // Tools are replaced by index in place, so the list size and loop index stay
                    // valid while iterating.
                    List<QuickAccessConfiguration.Tool> qabTools = quickAccessConfiguration.getTools();
                    for (int i = 0; i < qabTools.size(); ++i)  {
                        QuickAccessConfiguration.Tool qabTool = qabTools.get(i);
                        TSToolPath qabPath = qabTool.getPath();
                        if ("matlab_shortcut_toolset".equals(qabPath.getToolSetName())) {
                            String newToolName = (String) legacyNameMap.get(qabPath.getToolName());
                            if (newToolName != null) {
                                // This reads fGalleryToolPath, which is only set by
                                // setGalleryToolPath; the mapping assumes that path is already
                                // known when the user tool set becomes ready.
                                quickAccessConfiguration.replaceTool(i, fGalleryToolPath.appendTool(newToolName, "user_favorite_commands_toolset"));
                            }
                        }
                    }
                }

                // Augmentation comes before the model build so every user button already carries
                // its menu contributor when the gallery is created.
                augmentUserTools(toolSet);
                createGalleryModel();
            }
        });
    }

    /**
     * Wait until the FavoriteCommands component is ready.  This means that the gallery model
     * has been created.
     */
    public void waitUntilReady()
    {
        // Blocking the event thread here would deadlock, because the model is finished by work
        // that is itself posted to the event thread.
        if (EventQueue.isDispatchThread()) {
            throw new UnsupportedOperationException("Call from event thread not permitted");
        }
        // Block until the ready signal has occurred, but be willing to wake up for an interrupt.
        try {
            // An interrupt ends the wait early without rethrowing or restoring the interrupt flag,
            // so the caller may go on before the model exists.
            fReadyLatch.await();
        }
        catch (InterruptedException ignored) {
        }
    }

    /**
     * @return true if the Command Favorites model is empty,
     * that is, there are no user favorites and no category contains commands
     */
    public boolean isEmpty()
    {
        // A nonempty user set makes the answer false without looking at the gallery categories.
        if (!fUserFavoriteCommands.isEmpty()) {
            return false;
        }

        // User favorites are empty, so are there any nested favorites?
        List<Tool> categories = fGalleryTool.getChildren();
        for (TSToolSetContents.Tool category : categories) {
            List<Tool> items = category.getChildren();
            if (!items.isEmpty()) {
                return false;
            }
        }

        // No user favorites and no commands in any category
        return true;
    }

    public boolean isDefaultCategoryEmpty()
    {
        // Before the registry arrives the default category is treated as empty.
        if (fRegistry == null) {
            return true;
        }
        
        Tool defaultCategory = fRegistry.getToolSetContents("favorite_commands_toolset").getTool("default_category");
        return (defaultCategory == null || !defaultCategory.hasChildren());
    }

    /**
     * Sets the toolstrip registry and looks up the gallery tool in it.
     */
    void setRegistry(TSRegistry registry)
    {
        fRegistry = registry;
        // Must be assigned before createGalleryModel runs, which uses fGalleryTool once fRegistry
        // is non-null.
        fGalleryTool = fRegistry.getToolSetContents("favorite_commands_toolset").getTool("favorite_commands_gallery");
        createGalleryModel();
    }

    /**
     * Called when the factory tools are completely loaded.  Augments the factory tools
     * in the gallery with a context menu contributor and a tool tip provider.
     */
    public void setFactoryFavoritesLoaded() {
        this.fFactoryFavoritesLoaded = true;
        // Factory tools are augmented before the model is built so their actions carry the menu
        // contributor and tool tip provider from the start.
        augmentFactoryTools();

        createGalleryModel();

        // Register a drop target for favorite commands on the quick access toolbar.
        QuickAccessToolBar quickAccessToolBar = getQuickAccessToolBar();
        // Without a toolstrip there is no quick access toolbar, so no drop target is registered.
        if (quickAccessToolBar != null) {
            new DropTarget(quickAccessToolBar.getComponent(), new FavoriteCommandDropListener(true));
        }
    }

    /**
     * Sets the toolstrip path to the gallery tool.
     */
    void setGalleryToolPath(TSToolPath galleryToolPath)
    {
        fGalleryToolPath = galleryToolPath;
        createGalleryModel();
    }

    /**
     * Gets the gallery model for the toolstrip UI.
     * @param listener Called back with the gallery model once it is created.
     */
    public void getGalleryModel(GalleryModelReadyListener listener)
    {
        // If the model already exists the listener is called at once on the caller's thread;
        // otherwise it is queued and called later from createGalleryModel.
        if (fGalleryModel != null) {
            listener.galleryModelReady(fGalleryModel);
        } else {
            fGalleryModelReadyListeners.add(listener);
        }
    }

    /**
     * @return the gallery options for how the gallery should be displayed.
     */
    public GalleryOptions getGalleryOptions()
    {
        return fGalleryTool.getGalleryOptions();
    }

    /**
     * @return the list of categories to place into the gallery.
     */
    List<TSToolSetContents.Tool> getCategories()
    {
        return fGalleryTool.getChildren();
    }

    /**
     * Constructs the gallery model for the Command Favorites toolstrip component.  The model is
     * created only once the registry, the user tool set, the gallery tool path and, if required,
     * the factory favorites are all available.
     */
    private void createGalleryModel()
    {
        // The model is built at most once, by whichever of the registry, user tool set, gallery
        // tool path or factory-loaded signal arrives last; each of those setters calls this
        // method, so the order in which they arrive does not matter. While
        // sSupportFactoryContributions is false the factory-loaded flag is not waited for.
        if (fGalleryModel == null && fRegistry != null && fUserFavoritesToolSet != null && (fFactoryFavoritesLoaded || !sSupportFactoryContributions) && fGalleryToolPath != null) {
            // The guard does not check fGalleryTool; it relies on setRegistry assigning it before
            // fRegistry becomes non-null here.
            fGalleryModel = TSFactory.createGalleryModel(fGalleryTool, fGalleryToolPath, fRegistry.getToolSetMap(), fRegistry, false);

            // Tell any listener that the model is ready.
            for (GalleryModelReadyListener listener: fGalleryModelReadyListeners) {
                // Listeners queued by getGalleryModel before the model existed are notified once
                // here; the list is never cleared, so notification relies on the null check above
                // stopping a second build.
                listener.galleryModelReady(fGalleryModel);
            }

            List<Category> categories = fGalleryModel.getCategories();
            for (Category category : categories) {
                // Get the associated tool for the category name
                TSToolPath toolPath = category.getToolPath();

                // Categories without a tool path get no actions providers, and neither do their
                // items.
                if (toolPath != null) {
                    TSToolSetContents.Tool categoryTool = fRegistry.getToolSetContents(toolPath.getToolSetName()).getTool(toolPath.getToolName());

                    // Add a context menu manager to each category, and each member
                    // of each category.
                    category.setActionsProvider(new CategoryActionsProvider(categoryTool));

                    List<Item> items = fGalleryModel.getItems(category);
                    for (Item item : items) {
                        // The Item contains the path to the tool, which can be used to find
                        // the tool in the registry.
                        TSToolPath itemToolPath = item.getToolPath();
                        TSToolSetContents.Tool itemTool = fRegistry.getToolSetContents(itemToolPath.getToolSetName()).getTool(itemToolPath.getToolName());

                        FavoriteActionsProvider provider = new FavoriteActionsProvider(itemTool);
                        item.setAuxiliaryActionsProvider(provider);
                        // The same provider instance serves both the auxiliary and the favorite
                        // actions of an item.
                        item.setFavoriteActionsProvider(provider);
                    }
                }
            }

            // Resolve the latch, to signal that FavoriteCommands is ready.
            fReadyLatch.countDown();
        }
    }

    /**
     * Augments all factory tools found in the categories of the gallery tool, that is, any tool
     * that is NOT found in the user favorites tool set.
     */
    private void augmentFactoryTools()
    {
        List<Tool> categories = fGalleryTool.getChildren();
        for (TSToolSetContents.Tool category : categories) {
            List<Tool> tools = category.getChildren();
            for (TSToolSetContents.Tool tool : tools) {
                String toolSetName = tool.getToolSetName();
                if (!"user_favorite_commands_toolset".equals(toolSetName)) {
                    // The action is looked up in the tool set named by the tool itself, not in the
                    // category's tool set.
                    augmentTool(tool, fRegistry.getToolSet(toolSetName));
                }
            }
        }
    }

    /**
     * Augments all button tools found in the user favorites tool set.
     */
    private void augmentUserTools(TSToolSet userFavorites)
    {
        Collection<Tool> userTools = userFavorites.getContents().getTools();
        for (Tool tool : userTools) {
            // Only buttons are augmented; categories and other tool types in the user set are left
            // alone.
            if (tool.getType() == TSToolSetContents.ToolType.BUTTON) {
                augmentTool(tool, userFavorites);
            }
        }
    }
    
    /**
     * For a given tool, get the action, turn off its component caching and add a menu contributor
     * for the right-click menu.  Actions outside the user favorites tool set also get the tool tip
     * provider for the favorite command.
     */
    private void augmentTool(Tool tool, TSToolSet toolSet)
    {
        Action action = toolSet.getAction(tool.getName());
        if (action != null) {
            // Do not cache the toolstrip component for this action.
            action.putValue("cash_ts_component", false);
            action.putValue("toolstrip-context-menu-contributor", new FavoriteMenuContributor(tool));
            // User favorite tools get only the menu contributor; the tool tip provider is added
            // for the other tool sets.
            if (!"user_favorite_commands_toolset".equals(toolSet.getName())) {
                FavoriteCommandToolSet.setToolTipProvider(action, tool);
            }
        }
    }

    /**
     * Adds a favorite command; a tool is placed into the registry and the appropriate gallery item
     * is created for the model.
     * @param commandProperties the properties of the command.  All properties of the command must
     * be non-null.
     * @return the category and item as a pair, or null if the operation is asynchronous.
     */
    @SuppressWarnings("unchecked")
    public Pair<Category, Item> addCommand(final FavoriteCommandProperties commandProperties)
    {
        // All modifications to the favorite commands model must be done on the event thread.
        // This mechanism provides a way for the modification to be scheduled for running.
        if (!EventQueue.isDispatchThread()) {
            // Off the event thread the call is re-posted and returns null at once, so callers
            // cannot rely on the returned pair unless they call on the event thread.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    addCommand(commandProperties);
                }
            });
            return null;
        }

        // Add the command properties to the persisted model
        fUserFavoriteCommands.addCommand(commandProperties);

        // Get the new tool from the tool set
        Tool tool = fUserFavoritesToolSet.getContents().getTool(commandProperties.getName());

        // Add the tool to the gallery model, under the corresponding category.
        String categoryToolSetName = commandProperties.getCategoryToolSetName();
        // For a user category the tool is not added as a child here; that is left to the persisted
        // model update above, and this branch only makes sure the category is shown in the
        // gallery.
        if ("user_favorite_commands_toolset".equals(categoryToolSetName)) {
            // User categories and commands are stored in the same tool set.
            Tool category = fUserFavoritesToolSet.getContents().getTool(commandProperties.getCategoryName());

            // Handle the case where a command is added to the default category, and that
            // category is not yet visible.
            addCategoryIfNecessary(category);
        } else {
            // Factory category: add the command tool as its child.
            Tool category = fRegistry.getToolSetContents(categoryToolSetName).getTool(commandProperties.getCategoryName());
            // An index of -1 appends the tool after the category's existing children.
            category.addChild(-1, tool);
        }

        // This must come after fUserFavoriteCommands.addCommand, because the action and tool only
        // exist once the command has been added there.
        Action action = fUserFavoritesToolSet.getAction(commandProperties.getName());

        // Provide the FavoriteMenuContributor for the action.
        augmentTool(tool, fUserFavoritesToolSet);

        // Create an item in the gallery model for the new tool.
        Item item = TSFactory.createGalleryItemFromAction(fGalleryModel,
                                                          fGalleryToolPath,
                                                          action,
                                                          commandProperties.getName(),
                                                          fUserFavoritesToolSet.getName(),
                                                          commandProperties.getCategoryName(),
                                                          commandProperties.getCategoryToolSetName());
        FavoriteActionsProvider provider = new FavoriteActionsProvider(tool);
        item.setAuxiliaryActionsProvider(provider);
        item.setFavoriteActionsProvider(provider);

        // Find the current category, or add it new to the model
        Category category = fGalleryModel.getCategory(composeGalleryCategoryName(commandProperties));
        // A new category is always looked up in the user favorites tool set and inserted at index
        // 0, the front of the gallery, matching addCategoryIfNecessary.
        if (category == null) {
            category = createCategory(fUserFavoritesToolSet.getContents().getTool(commandProperties.getCategoryName()));
            fGalleryModel.insertCategory(category, 0);
        }

        // Add the item to the category.
        fGalleryModel.addItem(category, item);

        if (commandProperties.getIsOnQuickAccessToolBar()) {
            addToQuickAccessToolBar(commandProperties);
        }
        return new Pair<Category, Item>(category, item);
    }

    /**
     * Removes a favorite command; the tool is removed from the registry and the appropriate gallery item
     * is removed from the model.
     * @param commandName the label of the command to remove
     * @param categoryLabel the label of the category that contains the command
     */
    public void removeCommand(String commandName, String categoryLabel)
    {
        FavoriteCommandProperties commandProperties = getCommandProperties(commandName, categoryLabel);
        // An unknown label pair is a silent no-op.
        if (commandProperties != null) {
            removeCommand(commandProperties);
        }
    }

    /**
     * Removes a favorite command; the tool is removed from the registry and the appropriate gallery item
     * is removed from the model.
     * @param commandProperties the properties of the command to remove
     */
    public void removeCommand(final FavoriteCommandProperties commandProperties)
    {
        // All modifications to the favorite commands model must be done on the event thread.
        // This mechanism provides a way for the modification to be scheduled for running.
        if (!EventQueue.isDispatchThread()) {
            // Re-posted to the event thread; the work runs later and nothing is returned to the
            // caller.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    removeCommand(commandProperties);
                }
            });
            return;
        }

        // If this is a factory favorite, don't do anything with modifying the tree structure.  Just remove
        // it from the gallery model. 
        Tool commandTool = fRegistry.getToolSetContents(commandProperties.getToolSetName()).getTool(commandProperties.getName());
        Tool category = fRegistry.getToolSetContents(commandProperties.getCategoryToolSetName()).getTool(commandProperties.getCategoryName());

        // Factory commands stay in the registry tree and only their gallery item is removed, so
        // they can be restored from the factory set.
        if ("user_favorite_commands_toolset".equals(commandProperties.getToolSetName())) {
            // If it's a favorites command, then remove the tool from the registry in addition to the model.
            category.removeChild(commandTool);

            // Remove the command properties from the persisted model.
            fUserFavoriteCommands.removeCommand(commandProperties.getName());
        }

        // Get the item from the gallery model and remove it.
        Item item = fGalleryModel.getItem(composeGalleryItemName(commandProperties));
        Category qualifyingCategory = fGalleryModel.getCategory(composeGalleryCategoryName(commandProperties));
        // The item is removed only when both the item and its category are still in the model;
        // otherwise nothing changes.
        if ((item != null) && (qualifyingCategory != null)) {
            fGalleryModel.removeItem(qualifyingCategory, item);
        }

        // Dispose any edit dialog that is open for this command.
        FavoriteCommandEditDialog dialog = FavoriteCommandEditDialog.sDialogMap.get(commandProperties.getName());
        // Edit dialogs are keyed by the command's tool name, not its label.
        if (dialog != null) {
            dialog.dispose();
        }
    }

    /**
     * Determines whether the favorite commands model contains a command with the
     * specified label and in the specified category.
     * @param commandName the command label to look for
     * @param categoryLabel the category to look in
     * @return true if the command is present, false otherwise
     */
    public boolean hasCommand(String commandName, String categoryLabel)
    {
        return getCommandTool(commandName, categoryLabel) != null;
    }

    /**
     * Returns the properties of a favorite command with the specified label and
     * in the specified category.
     * @param commandName the label of the command for which the properties should be retrieved
     * @param categoryLabel the label of the category that should contain the command
     * @return the properties of the specified command, or null if no such command exists
     */
    public FavoriteCommandProperties getCommandProperties(String commandName, String categoryLabel)
    {
        Tool tool = getCommandTool(commandName, categoryLabel);
        return tool == null ? null : createCommandProperties(tool);
    }

    /**
     * Updates a favorite command with new properties; the methods provides a way for a user
     * to change the name, label, etc. of a command.
     * @param oldProperties the old command properties to be replaced
     * @param newProperties the new command properties
     */
    public void updateCommand(final FavoriteCommandProperties oldProperties, final FavoriteCommandProperties newProperties)
    {
        // All modifications to the favorite commands model must be done on the event thread.
        // This mechanism provides a way for the modification to be scheduled for running.
        if (!EventQueue.isDispatchThread()) {
            // Re-posted to the event thread so all model changes happen there.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateCommand(oldProperties, newProperties);
                }
            });
            return;
        }

        // Update the properties in the persisted model
        fUserFavoriteCommands.updateCommand(oldProperties, newProperties);

        // Determine whether the category has changed or not
        boolean categoryHasChanged = !oldProperties.getCategoryName().equals(newProperties.getCategoryName());

        if (categoryHasChanged) {
            // Get the current corresponding Tool object
            Tool commandTool = fRegistry.getToolSetContents(oldProperties.getToolSetName()).getTool(oldProperties.getName());
            // The old parent loses the tool before the new parent gains it, so the tool never
            // appears under two categories.
            fRegistry.getToolSetContents(oldProperties.getCategoryToolSetName()).getTool(oldProperties.getCategoryName()).removeChild(commandTool);

            // Is the new category being added?  And, add it to the tool set contents
            Tool newCategory = fRegistry.getToolSetContents(newProperties.getCategoryToolSetName()).getTool(newProperties.getCategoryName());
            newCategory.addChild(-1, commandTool);
            if ("user_favorite_commands_toolset".equals(newProperties.getCategoryToolSetName())) {
                // Only user categories may need to be made visible; factory categories are already
                // children of the gallery tool.
                addCategoryIfNecessary(newCategory);
            }

            // Is the new category being added?
            Category qualifyingCategory = fGalleryModel.getCategory(composeGalleryCategoryName(oldProperties));
            Category newQualifyingCategory = fGalleryModel.getCategory(composeGalleryCategoryName(newProperties));

            // A missing gallery category is built from the user favorites tool set, as in
            // addCommand.
            if (newQualifyingCategory == null) {
                newQualifyingCategory = createCategory(fUserFavoritesToolSet.getContents().getTool(newProperties.getCategoryName()));
                fGalleryModel.insertCategory(newQualifyingCategory, 0);
            }

            // Move the existing command to the new category
            Item item = fGalleryModel.getItem(composeGalleryItemName(oldProperties));
            // The item is still found under its old composed name; only its category changes.
            fGalleryModel.moveItem(qualifyingCategory, newQualifyingCategory, item);
        }

        // Is the item on the Quick Access toolbar?
        boolean isOnQuickAccessToolBarBefore = oldProperties.getIsOnQuickAccessToolBar();
        boolean isOnQuickAccessToolBarAfter = newProperties.getIsOnQuickAccessToolBar();

        // Adding or removing from the toolbar and changing label visibility are handled
        // separately; when the command is added, addToQuickAccessToolBar already applies the label
        // setting.
        if (isOnQuickAccessToolBarBefore != isOnQuickAccessToolBarAfter) {
            // Favorite command is being added or removed from the quick access tool bar.
            if (isOnQuickAccessToolBarAfter) {
                addToQuickAccessToolBar(newProperties);
            } else {
                removeFromQuickAccessToolBar(oldProperties);
            }
        } else {
            //
            // Favorite command on the quick access tool bar isn't being added or removed.
            // Check if the visibility of the label is changing.
            //
            if (isOnQuickAccessToolBarAfter) {
                //
                // Only spend time to see if the visibl-ity of the label is changing if this
                // favorite command is actually on the quick access tool bar.
                //
                if (oldProperties.getIsShowingLabelOnToolBar() != newProperties.getIsShowingLabelOnToolBar()) {
                    // Favorite command is on the quick access toolbar and the visibility of its label is changing
                    TSToolPath toolPath = getPathToCommand(newProperties);
                    getQuickAccessConfiguration().setLabelVisible(toolPath, newProperties.getIsShowingLabelOnToolBar());
                }
            }
        }
    }

    /**
     * Returns the tool with the specified label and in the specified category.
     * @param commandName the label of the command which should be retrieved
     * @param categoryLabel the label of the parent category that should contain the command
     * @return the specified tool, or null if no such tool exists
     */
    Tool getCommandTool(String commandName, String categoryLabel)
    {
        List<Tool> categories = fGalleryTool.getChildren();
        for (Tool category : categories) {
            String categoryLabelIfAvailable = category.getLabel();
            // categoryLabel must be non-null, since equals is called on it.
            if (categoryLabel.equals(categoryLabelIfAvailable)) {
                List<Tool> commands = category.getChildren();
                for (Tool command : commands) {
                    String commandLabelIfAvailable = command.getLabelIfAvailable();
                    if (commandName.equals(commandLabelIfAvailable)) {
                        return command;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the command label for the specified tool; if no label is
     * available, the name of the tool's action is returned instead.
     * @param tool the tool
     * @return the command label or action name
     */
    String getCommandLabel(Tool tool)
    {
        String label = tool.getLabelIfAvailable();
        // An empty label counts as missing; the fallback reads the action from the user favorites
        // tool set only, and a tool outside that set has no action there.
        if (label == null || label.isEmpty()) {
            label = (String) fUserFavoritesToolSet.getAction(tool.getName()).getValue(Action.NAME);
        }
        return label;
    }

    public String getCodeForItem(Item item) 
    {
        Tool tool = getToolFromItem(item);
        // An item whose tool cannot be found gives empty code rather than null.
        return tool == null ? "" : tool.getCode();
    }
    
    Tool getToolFromItem(Item item)
    {
        Pair<String, String> pair = decomposeGalleryName(item.getName());
        // The first part of the pair is the tool name and the second the tool set name, the
        // reverse of the composed "toolSet:name" order.
        return fRegistry.getToolSetContents(pair.getSecond()).getTool(pair.getFirst());
    }

    /**
     * Adds a favorite category; a tool is placed into the registry and the appropriate gallery category
     * is created for the model.
     * @param categoryProperties the properties of the category.  All properties of the category must be non-null.
     * @return the newly added category
     */
    public Category addCategory(final FavoriteCategoryProperties categoryProperties)
    {
        // All modifications to the favorite commands model must be done on the event thread.
        // This mechanism provides a way for the modification to be scheduled for running.
        if (!EventQueue.isDispatchThread()) {
            // Off the event thread this returns null and adds the category later.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    addCategory(categoryProperties);
                }
            });
            return null;
        }

        // Add the category tool to the persisted model
        String categoryName = fUserFavoriteCommands.addCategory(categoryProperties.getLabel(),
                FavoriteCategoryIcons.getIcon(categoryProperties.getIconName(), categoryProperties.getIconPath()));
        // The persisted model chooses the tool name; the properties object passed in is changed in
        // place so the caller can read that name back.
        categoryProperties.setName(categoryName);
        categoryProperties.setToolSetName("user_favorite_commands_toolset");

        // Add the category tool to the gallery model
        Tool category = fUserFavoritesToolSet.getContents().getTool(categoryName);
        // New user categories are appended at the end of the gallery, while categories made
        // visible by adding a command go to the front.
        fGalleryTool.addChild(-1, category);

        Category cat = createCategory(category);
        fGalleryModel.addCategory(cat);

        if (categoryProperties.getIsOnQuickAccessToolBar()) {
            addToQuickAccessToolBar(categoryProperties);
        }

        return cat;
    }

    /**
     * Removes a category from the model; the tool is removed from the registry and the appropriate
     * Category and Items are removed from the model.
     * @param categoryNameOrLabel the name, or label of the category to be removed
     */
    public void removeCategory(final String categoryNameOrLabel)
    {
        // All modifications to the favorite commands model must be done on the event thread.
        // This mechanism provides a way for the modification to be scheduled for running.
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    removeCategory(categoryNameOrLabel);
                }
            });
            return;
        }

        // Look the category up by its name first, then by its label.
        Tool category = fUserFavoritesToolSet.getContents().getTool(categoryNameOrLabel);
        if (category == null) {
            category = getCategoryTool(categoryNameOrLabel);
        }
        if (category != null) {
            removeCategory(category);
        }
    }

    /**
     * Determines whether the favorite commands model contains a category with the
     * specified label.
     * @param categoryLabel the category to look for
     * @return true if the category is present, false otherwise
     */
    public boolean hasCategory(String categoryLabel)
    {
        return getCategoryTool(categoryLabel) != null;
    }

    /**
     * Updates a favorite category with new properties; the methods provides a way for a user
     * to change the label and icon of a category.
     * @param oldProperties the old category properties to be replaced
     * @param newProperties the new category properties
     */
    public void updateCategory(final FavoriteCategoryProperties oldProperties, final FavoriteCategoryProperties newProperties)
    {
        // All modifications to the favorite commands model must be done on the event thread.
        // This mechanism provides a way for the modification to be scheduled for running.
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateCategory(oldProperties, newProperties);
                }
            });
            return;
        }

        // Update the properties in the persisted model
        fUserFavoriteCommands.updateCategory(oldProperties, newProperties);

        // Set the new label and icon.
        Tool category = fRegistry.getToolSetContents(oldProperties.getToolSetName()).getTool(oldProperties.getName());
        // The category is found again through the registry after the persisted update, so the
        // label and icon set here are the new ones.
        Category qualifyingCategory = fGalleryModel.getCategory(composeGalleryName(category.getName(), category.getToolSetName()));
        if (qualifyingCategory != null) {
            qualifyingCategory.setLabel(category.getLabel());
            qualifyingCategory.setIcon(category.getIcon());
        }
    }

    /**
     * Removes a category from the model; the tool is removed from the registry and the appropriate
     * Category and Items are removed from the model.
     * @param category the category to be removed
     */
    void removeCategory(Tool category)
    {
        // Only user categories are taken out of the gallery tool and the persisted model; factory
        // categories are removed from the gallery model alone.
        boolean isFavoritesCategory = category.getToolSetName().equals(fUserFavoritesToolSet.getName());
        if (isFavoritesCategory) {
            fGalleryTool.removeChild(category);
        }

        Category qualifyingCategory = fGalleryModel.getCategory(composeGalleryName(category.getName(), category.getToolSetName()));
        if (qualifyingCategory != null) {
            fGalleryModel.removeCategory(qualifyingCategory);
        }

        // Persisted removal comes after the gallery removal, while the category tool can still be
        // looked up by name.
        if (isFavoritesCategory) {
            // Remove the category from the persisted model.
            fUserFavoriteCommands.removeCategory(category);
        }

        // Dispose any edit dialog that is open for this category.
        FavoriteCategoryEditDialog dialog = FavoriteCategoryEditDialog.sDialogMap.get(category.getName());
        if (dialog != null) {
            dialog.dispose();
        }
    }

    /**
     * Returns the tool that would correspond to the category; the category tool is at the
     * top level of the hierarchy.
     * @param categoryName the label of the category name, not the name of the tool
     * @return the category tool, or null if there is none
     */
    @SuppressWarnings("unchecked")
    private Tool getCategoryTool(String categoryName)
    {
        final List<Tool> categoryTools = fGalleryTool.getChildren();
        for (Tool categoryTool : categoryTools) {
            final String label = categoryTool.getLabel();
            if (categoryName.equals(label)) {
                return categoryTool;
            }
        }
        return null;
    }

    /**
     * Create a model category from a Tool object.
     * @param category the corresponding category tool
     * @return the model category
     */
    private Category createCategory(Tool category)
    {
        Category cat = new Category(composeGalleryName(category.getName(), category.getToolSetName()), category.getLabel(), category.getIcon());
        cat.setToolPath(getPathToTool(category));
        cat.setActionsProvider(new CategoryActionsProvider(category));
        return cat;
    }

    /**
     * Create the set of command properties for a given command tool.
     * @param commandTool the tool
     * @return the list of command properties
     */
    FavoriteCommandProperties createCommandProperties(Tool commandTool)
    {
        Tool category = null;
        List<Tool> categories = fGalleryTool.getChildren();
        final int numCategories = categories.size();
        // Both loops stop at the first category whose children include a tool of the same name, so
        // a name shared by two categories gives the first.
        for (int ii = 0;ii < numCategories && category == null;ii++) {
            Tool check = categories.get(ii);
            List<Tool> commands = check.getChildren();
            final int numCommands = commands.size();
            for (int jj = 0;jj < numCommands && category == null;jj++) {
                if (commandTool.getName().equals(commands.get(jj).getName())) {
                    category = check;
                }
            }
        }

        // The icon is assumed to be a FavoriteIconContainer, and a category is assumed to have
        // been found; otherwise this throws.
        FavoriteIconContainer icon = (FavoriteIconContainer)commandTool.getIcon();
        FavoriteCommandProperties properties = new FavoriteCommandProperties().
            setName(commandTool.getName()).
            setToolSetName(commandTool.getToolSetName()).
            setLabel(commandTool.getLabelIfAvailable()).
            setCategoryName(category.getName()).
            setCategoryToolSetName(category.getToolSetName()).
            setCategoryLabel(category.getLabel()).
            setIconName(icon.getName()).
            setIconPath(icon.getPath()).
            setCode(commandTool.getCode());

        TSToolPath toolPath = getPathToCommand(properties);
        QuickAccessConfiguration quickAccessConfiguration = getQuickAccessConfiguration();
        properties.setIsOnQuickToolBar(quickAccessConfiguration.containsTool(toolPath));
        // Label visibility is read only for tools on the toolbar; otherwise the property keeps its
        // default.
        if (properties.getIsOnQuickAccessToolBar()) {
            properties.setIsShowingLabelOnToolBar(quickAccessConfiguration.isLabelVisible(toolPath));
        }
        return properties;
    }

    /**
     * Create the properties for a given category tool.
     * @param categoryTool the tool
     * @return the list of category properties
     */
    FavoriteCategoryProperties createCategoryProperties(Tool categoryTool)
    {
        FavoriteIconContainer icon = (FavoriteIconContainer)categoryTool.getIcon();
        FavoriteCategoryProperties properties = new FavoriteCategoryProperties().setName(categoryTool.getName()).
            setToolSetName(categoryTool.getToolSetName()). 
            setLabel(categoryTool.getLabelIfAvailable()).
            setIconName(icon.getName()).
            setIconPath(icon.getPath());

        TSToolPath toolPath = getPathToCategory(properties);
        QuickAccessConfiguration quickAccessConfiguration = getQuickAccessConfiguration();
        properties.setIsOnQuickToolBar(quickAccessConfiguration.containsTool(toolPath));
        if (properties.getIsOnQuickAccessToolBar()) {
            properties.setIsShowingLabelOnToolBar(quickAccessConfiguration.isLabelVisible(toolPath));
        }
        return properties;
    }

    /**
     * Construct a gallery item model name for the specified command properties.
     * @param commandProperties the command properties
     * @return the composed gallery item name
     */
    private String composeGalleryItemName(FavoriteCommandProperties commandProperties)
    {
        return composeGalleryName(commandProperties.getName(), commandProperties.getToolSetName());
    }

    /**
     * Construct a gallery category model name for the specified command properties.
     * @param commandProperties the command properties
     * @return the composed gallery category name
     */
    private String composeGalleryCategoryName(FavoriteCommandProperties commandProperties)
    {
        return composeGalleryName(commandProperties.getCategoryName(), commandProperties.getCategoryToolSetName());
    }

    /**
     * Construct a gallery model name for a command.
     * @param name the item or category name
     * @param toolSetName the name of the tool set for the item or category
     * @return the composed model name
     */
    private String composeGalleryName(String name, String toolSetName)
    {
        // Names take the form toolSetName + ":" + name; for example, tool set "ts" and name "a"
        // give "ts:a".
        return toolSetName + ":" + name;
    }

    /**
     * Decompose a gallery model name into its tool name and tool set name components.
     * @param name the item or category model name
     * @return a pair that decomposes into the tool name and tool set name
     */
    private Pair<String, String> decomposeGalleryName(String name)
    {
        // The split is at the first colon, so a tool set name with a colon would split wrongly,
        // while colons in the tool name are kept. A name with no colon gives index -1, making the
        // tool name the whole string and substring(0, -1) throw.
        final int index = name.indexOf(':');
        return new Pair<String, String>(name.substring(index + 1), name.substring(0, index));
    }

    /**
     * Look to see if the category is already a member of the gallery, and if it is not, then add it
     * at the front.  This allows a category that is not yet visible to appear as soon as its first
     * command is added.
     */
    private void addCategoryIfNecessary(Tool category)
    {
        // contains uses the Tool's equals, so an equal but distinct tool object counts as already
        // present.
        if (!fGalleryTool.getChildren().contains(category)) {
            fGalleryTool.addChild(0, category);
        }
    }

    /**
     * Get the tool path to a command.
     * @param commandProperties the properties of the command
     * @return the tool path
     */
    private TSToolPath getPathToCommand(FavoriteCommandProperties commandProperties)
    {
        return fGalleryToolPath.appendTool(commandProperties.getName(), commandProperties.getToolSetName());
    }

    /**
     * Get the tool path to a category.
     * @param categoryProperties the properties of the category
     * @return the tool path
     */
    private TSToolPath getPathToCategory(FavoriteCategoryProperties categoryProperties)
    {
        return fGalleryToolPath.appendTool(categoryProperties.getName(), categoryProperties.getToolSetName());
    }

    /**
     * Get the path to the specified tool.
     * @param tool the tool
     * @return the tool path
     */
    TSToolPath getPathToTool(Tool tool)
    {
        return fGalleryToolPath.appendTool(tool.getName(), tool.getToolSetName());
    }

    /**
     * Convenience method for getting to the quick access tool bar
     * @return the quick access tool bar, or null if there isn't one
     */
    static QuickAccessToolBar getQuickAccessToolBar()
    {
        final DTFrame mainFrame = MatlabDesktopServices.getDesktop().getMainFrame();
        if (mainFrame == null) {
            return null;
        }
        final Toolstrip toolstrip = mainFrame.getToolstrip();
        return toolstrip == null ? null : TSRobot.getQuickAccessToolBar(toolstrip);
    }

    /**
     * Add the command to the quick access tool bar
     * @param commandProperties the command properties
     */
    private void addToQuickAccessToolBar(FavoriteCommandProperties commandProperties)
    {
        TSToolPath toolPath = getPathToCommand(commandProperties);
        addToQuickAccessToolBar(toolPath);
        // Label visibility is applied even when the tool was already on the toolbar and not added
        // again.
        getQuickAccessConfiguration().setLabelVisible(toolPath, commandProperties.getIsShowingLabelOnToolBar());
    }

    /**
     * Add a category to the quick access tool bar
     * @param categoryProperties the category properties
     */
    private void addToQuickAccessToolBar(FavoriteCategoryProperties categoryProperties)
    {
        TSToolPath toolPath = getPathToCategory(categoryProperties);
        addToQuickAccessToolBar(toolPath);
        getQuickAccessConfiguration().setLabelVisible(toolPath, categoryProperties.getIsShowingLabelOnToolBar());
    }

    /**
     * Add a tool by tool path to the quick access tool bar
     * @param toolPath the path to the tool to be added
     */
    static void addToQuickAccessToolBar(TSToolPath toolPath)
    {
        QuickAccessConfiguration quickAccessConfiguration = getQuickAccessConfiguration();
        // A path already present is not added again, so repeated calls leave a single entry.
        if (!quickAccessConfiguration.containsTool(toolPath)) {
            QuickAccessToolBar quickAccessToolBar = getQuickAccessToolBar();
            // With no toolbar the tool is still recorded in the configuration, at the front.
            if (quickAccessToolBar == null || quickAccessToolBar.getGrowthEnd() == 2) {
                // No tool bar, or one with growth end 2: put the new tool at the front of the list.
                quickAccessConfiguration.insertTool(0, toolPath);
            } else {
                // Otherwise append the new tool to the end of the list.
                quickAccessConfiguration.addTool(toolPath);
            }
        }
    }

    /**
     * Remove the command from the quick access tool bar
     * @param commandProperties the properties of the command
     */
    private void removeFromQuickAccessToolBar(FavoriteCommandProperties commandProperties)
    {
        removeFromQuickAccessToolBar(getPathToCommand(commandProperties));
    }

    /**
     * Remove the tool by path from the quick access tool bar
     * @param toolPath the path to the tool
     */
    static void removeFromQuickAccessToolBar(TSToolPath toolPath)
    {
        getQuickAccessConfiguration().removeTool(toolPath);
    }

    /**
     * @return the quick access configuration
     */
    static QuickAccessConfiguration getQuickAccessConfiguration()
    {
        return MatlabDesktopServices.getDesktop().getQuickAccessConfiguration();
    }

    /**
     * Supplies the actions offered for a favorite command item.
     */
    private class FavoriteActionsProvider implements ActionsProvider
    {
        private final Tool iTool;

        private FavoriteActionsProvider(Tool tool)
        {
            iTool = tool;
        }

        @Override
        public Action[] getActions()
        {
            final boolean isFavorite = "user_favorite_commands_toolset".equals(iTool.getToolSetName());
            int idx = 0;
            // The order fixes the menu order: add to quick access, edit, then delete. For
            // non-favorites the edit action receives true.
            Action[] actions = new Action[3];
            actions[idx++] = new FavoriteCommandActions.AddToQuickAccessAction(iTool);
            actions[idx++] = new FavoriteCommandActions.EditAction(iTool, !isFavorite);
            actions[idx++] = new FavoriteCommandActions.DeleteAction(iTool);
            return actions;
        }
    }

    /**
     * Supplies the actions offered for a category.
     */
    private class CategoryActionsProvider implements ActionsProvider
    {
        private final Tool iTool;

        private CategoryActionsProvider(Tool tool)
        {
            iTool = tool;
        }

        @Override
        public Action[] getActions()
        {
            final boolean isFavorite = "user_favorite_commands_toolset".equals(iTool.getToolSetName());
            final boolean isDefault = "default_category".equals(iTool.getName());
            int idx = 0;
            // The array size must match the branches below: 3 for a user category (add, edit,
            // delete), 1 for the default factory category (add), 2 for other factory categories
            // (add, delete).
            Action[] actions = new Action[isFavorite ? 3 : isDefault ? 1 : 2];
            actions[idx++] = new FavoriteCommandActions.AddToQuickAccessAction(iTool);
            if (isFavorite) {
                actions[idx++] = new FavoriteCommandActions.EditCategoryAction(iTool);
                actions[idx++] = new FavoriteCommandActions.DeleteCategoryAction(iTool);
            } else if (!isDefault) {
                actions[idx++] = new FavoriteCommandActions.DeleteCategoryAction(iTool);
            } 
            return actions;
        }
    }

    /**
     * Class to add context menu items to factory and user favorite commands.
     */
    private class FavoriteMenuContributor implements TSContextMenuContributor
    {
        private final Tool fTool;

        private FavoriteMenuContributor(Tool tool)
        {
            fTool = tool;
        }

        /**
         * Insert the edit and delete actions at the top of the menu.
         * @param menu the menu to be inserted into
         * @param e the mouse event
         */
        public void contributeToToolstripContextMenu(JPopupMenu menu, MouseEvent e)
        {
            final boolean isFavorite = "user_favorite_commands_toolset".equals(fTool.getToolSetName());

            int idx = 0;
            // Both actions are inserted at index 0, so Edit ends up above Delete at the top of the
            // menu.
            menu.insert(new FavoriteCommandActions.DeleteAction(fTool), idx);
            menu.insert(new FavoriteCommandActions.EditAction(fTool, !isFavorite), idx);
        }
    }

    /**
     * Interface for a callback that needs to know when the {@code GalleryModel} is ready.
     */
    public interface GalleryModelReadyListener
    {
        /**
         * @param galleryModel the model.
         */
        void galleryModelReady(GalleryModel galleryModel);
    }
}
