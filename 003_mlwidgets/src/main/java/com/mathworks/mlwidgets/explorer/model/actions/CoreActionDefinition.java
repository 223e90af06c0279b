/*
 * Declares the File Browser's fixed set of actions as enum constants, and each constant builds one
 * ActionDefinition when the enum class initializes and exposes it through getDefinition. Each
 * constant supplies an id, a CoreMenuSection whose MenuSection places it in a menu, and a resource
 * key that ExplorerResources resolves to the display label. Optional arguments add key-binding
 * support, an icon and a global binding flag, and the argument list decides which constructor
 * overload runs. Two helpers pick platform-specific label keys through PlatformInfo.
 */
package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.DebuggingIcon;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.common.icons.FolderIcon;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.util.PlatformInfo;

import javax.swing.Icon;

/**
 * All actions defined by the File Browser
 *
 */
enum CoreActionDefinition
{
    /**
     * A boolean second argument selects the overloads that take supportsKeyBinding; constants
     * without it, such as OPEN_AS_TEXT, use the shorter overloads that omit that flag.
     */
    OPEN("open-selection", true, CoreMenuSection.OPEN, "context.open"),
    /**
     * With a key-binding flag and an icon, this goes through the overload that also hands the raw
     * "context.run" key to ActionDefinition.
     */
    RUN("evaluate-selection", true, CoreMenuSection.OPEN, "context.run",  DebuggingIcon.PLAY_DOCUMENT.getIcon()),
    CD_TO_LOCATION("change-current-folder", true, CoreMenuSection.OPEN, "context.cd.containing"),
    VIEW_HELP("help-on-selection", true, CoreMenuSection.OPEN, "context.viewHelp"),
    OPEN_AS_TEXT("openAsText", CoreMenuSection.OPEN, "context.openAsText"),
    OPEN_OUTSIDE_MATLAB("openOutsideMatlab", CoreMenuSection.OPEN, "context.openOutsideMatlab"),
    /**
     * The label key comes from getOpenCurrentFolderOutsideMatlab during enum initialization, so it
     * is fixed for the platform the process runs on.
     */
    SHOW_FOLDER_IN_FILESYSTEM("showFolderInBrowser", CoreMenuSection.OPEN, getOpenCurrentFolderOutsideMatlab()),
    /**
     * getPlatformLocateActionLabelResource picks the key; for example, on Windows the label is
     * looked up under "context.locate.windows".
     */
    LOCATE_ON_DISK("open-with-system-browser", true, CoreMenuSection.OPEN, getPlatformLocateActionLabelResource()),
    IMPORT_DATA("importData", CoreMenuSection.OPEN, "context.importData"),
    RENAME("rename", true, CoreMenuSection.NEW_RENAME_DELETE, "context.rename"),
    DELETE("delete-next", true, CoreMenuSection.NEW_RENAME_DELETE, "context.delete", CommonIcon.DELETE.getIcon()),
    PERMANENT_DELETE("permanent-delete", true, CoreMenuSection.NEW_RENAME_DELETE, "context.delete.permanent"),
    NEW_FOLDER("newfolder", CoreMenuSection.NEW_RENAME_DELETE, "context.newfolder", DocumentIcon.NEW_FOLDER.getIcon()),
    NEW_FILE_MENU("newFileSubmenu", CoreMenuSection.NEW_RENAME_DELETE, "tooltip.newfile"),
    /**
     * The trailing true selects the overload that passes globallyBound to ActionDefinition.
     */
    BACK("jump-list-prev", true, CoreMenuSection.MISC, "context.back",
         DocumentIcon.BACK.getIcon(), true),
    FORWARD("jump-list-next", true, CoreMenuSection.MISC, "context.forward",
            DocumentIcon.FORWARD.getIcon(), true),
    /**
     * Shares its label key, section and icon with BACK and differs only in its id.
     */
    BACK_NO_TEXT("back_no_text", true, CoreMenuSection.MISC, "context.back",
                 DocumentIcon.BACK.getIcon(), true),
    FORWARD_NO_TEXT("forward_no_text", true, CoreMenuSection.MISC, "context.forward",
                    DocumentIcon.FORWARD.getIcon(), true),
    /**
     * The ADD_ entries and the REMOVE_ entries below reuse the same four label keys; they are told
     * apart by id and by the ADD_TO_PATH or REMOVE_FROM_PATH sub section they sit in.
     */
    ADD_SELECTED_FOLDERS_TO_PATH("addSelectedToPath", CoreMenuSection.ADD_TO_PATH,
                                 "context.submenu.path.selected"),
    ADD_SELECTED_FOLDERS_RECURSIVE("addSelectedToPathRecursive", CoreMenuSection.ADD_TO_PATH,
                                   "context.submenu.path.selected.recursive"),
    ADD_CONTAINING_FOLDER_TO_PATH("addContainingFolderToPath", CoreMenuSection.ADD_TO_PATH,
                                  "context.submenu.path.containing"),
    ADD_CURRENT_FOLDER_TO_PATH("addCurrentFolderToPath", CoreMenuSection.ADD_TO_PATH,
                               "context.submenu.path.currentfolder"),
    REMOVE_SELECTED_FOLDERS_FROM_PATH("removeSelectedFromPath", CoreMenuSection.REMOVE_FROM_PATH,
                                      "context.submenu.path.selected"),
    REMOVE_SELECTED_FOLDERS_RECURSIVE("removeSelectedFromPathRecursive", CoreMenuSection.REMOVE_FROM_PATH,
                                      "context.submenu.path.selected.recursive"),
    REMOVE_CONTAINING_FOLDER_FROM_PATH("removeContainingFolderFromPath", CoreMenuSection.REMOVE_FROM_PATH,
                                       "context.submenu.path.containing"),
    REMOVE_CURRENT_FOLDER_FROM_PATH("removeCurrentFolderFromPath", CoreMenuSection.REMOVE_FROM_PATH,
                                    "context.submenu.path.currentfolder"),
    FIND_FILES("find-files", true, CoreMenuSection.MISC, "context.FindinFiles",
               CommonIcon.FIND_FILES.getIcon(), true),
    /**
     * Has a global binding flag but no icon, so it uses the five-argument overload ending in a
     * boolean.
     */
    REFRESH("refresh", true, CoreMenuSection.REFRESH, "context.refresh", true),
    UP_ONE_LEVEL("up-one-level", true, CoreMenuSection.MISC, "context.up",
                 FolderIcon.DIR_UP.getIcon(), true),
    UP_ONE_LEVEL_NO_TEXT("up-one-level-no-text", true, CoreMenuSection.MISC, "context.up",
                         FolderIcon.DIR_UP.getIcon(), true),
    CUT("cut-to-clipboard", true, CoreMenuSection.DATA_TRANSFER, "context.cut",
         CommonIcon.CUT.getIcon()),
    COPY("copy-to-clipboard", true, CoreMenuSection.DATA_TRANSFER, "context.copy",
         CommonIcon.COPY.getIcon()),
    PASTE("paste-from-clipboard", true, CoreMenuSection.DATA_TRANSFER, "context.paste",
          CommonIcon.PASTE.getIcon());

    /**
     * Built once in the constructor and returned as is by getDefinition, so every caller gets the
     * same ActionDefinition instance.
     */
    private final ActionDefinition fDefinition;

    /**
     * This overload has no key-binding flag, and only the resolved label reaches ActionDefinition,
     * not the resource key.
     */
    CoreActionDefinition(String id, CoreMenuSection menuSection, String labelResource, Icon icon)
    {
        fDefinition = new ActionDefinition(id, menuSection.getSection(), ExplorerResources.getString(labelResource), icon);
    }

    /**
     * Passes the raw labelResource key to ActionDefinition alongside the resolved label text.
     */
    CoreActionDefinition(String id, boolean supportsKeyBinding, CoreMenuSection menuSection, String labelResource, Icon icon)
    {
        fDefinition = new ActionDefinition(id, supportsKeyBinding, menuSection.getSection(), ExplorerResources.getString(labelResource), icon, labelResource);
    }

    /**
     * Same as the icon overload above, plus the globallyBound flag.
     */
    CoreActionDefinition(String id, boolean supportsKeyBinding, CoreMenuSection menuSection, String labelResource, Icon icon, boolean globallyBound)
    {
        fDefinition = new ActionDefinition(id, supportsKeyBinding, menuSection.getSection(), ExplorerResources.getString(labelResource), icon, labelResource, globallyBound);
    }

    /**
     * Key-binding flag without an icon; the raw resource key is not passed on.
     */
    CoreActionDefinition(String id, boolean supportsKeyBinding, CoreMenuSection menuSection, String labelResource)
    {
        fDefinition = new ActionDefinition(id, supportsKeyBinding, menuSection.getSection(), ExplorerResources.getString(labelResource));
    }

    /**
     * Minimal form: id, section and resolved label only.
     */
    CoreActionDefinition(String id, CoreMenuSection menuSection, String labelResource)
    {
        fDefinition = new ActionDefinition(id, menuSection.getSection(), ExplorerResources.getString(labelResource));
    }

    /**
     * Key-binding and globallyBound flags without an icon; the raw resource key is not passed on.
     */
    CoreActionDefinition(String id, boolean supportsKeyBinding, CoreMenuSection menuSection, String labelResource, boolean globallyBound)
    {
        fDefinition = new ActionDefinition(id, supportsKeyBinding, menuSection.getSection(), ExplorerResources.getString(labelResource), globallyBound);
    }

    public ActionDefinition getDefinition()
    {
        return fDefinition;
    }

    /**
     * Windows is checked first, then Mac, and any other platform falls through to the Unix key.
     */
    private static String getPlatformLocateActionLabelResource()
    {
        if (PlatformInfo.isWindows()) {
            return "context.locate.windows";
        }
        else if (PlatformInfo.isMacintosh()) {
            return "context.locate.mac";
        }
        else {
            return "context.locate.unix";
        }
    }

    /**
     * Uses the same platform order as above, but the fallback key ends in "linux" rather than
     * "unix".
     */
    private static String getOpenCurrentFolderOutsideMatlab()
    {
        if (PlatformInfo.isWindows()) {
            return "context.openCurrentFolderOutsideMatlab.windows";
        }
        else if (PlatformInfo.isMacintosh()) {
            return "context.openCurrentFolderOutsideMatlab.mac";
        }
        else {
            return "context.openCurrentFolderOutsideMatlab.linux";
        }
    }
}
