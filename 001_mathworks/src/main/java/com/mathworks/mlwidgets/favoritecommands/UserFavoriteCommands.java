/*
 * Keeps the user's favorite commands as a toolstrip toolset that is loaded once and saved back as
 * UTF-8 XML in the preferences directory. The singleton starts a daemon thread that tries, in
 * order, the saved file, a conversion of legacy shortcuts, a bundled examples toolset and finally
 * an empty toolset. The thread then hands the result to the event dispatch thread, which stores it
 * and notifies waiting ready listeners. Add, update and remove calls edit the toolset contents and
 * then call save, which writes at once to an injected writer or else queues a single write on the
 * event queue. LocalExtensionHandler reads and writes each tool's icon element in that XML.
 */
package com.mathworks.mlwidgets.favoritecommands;

import com.mathworks.common.icons.FavoriteIcon;
import com.mathworks.mlwidgets.shortcuts.Shortcut;
import com.mathworks.mlwidgets.shortcuts.ShortcutIconUtils;
import com.mathworks.mlwidgets.shortcuts.ShortcutUtils;
import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.toolstrip.factory.TSToolSetContents.CodeType;
import com.mathworks.toolstrip.factory.TSToolSetContents.Dependency;
import com.mathworks.toolstrip.factory.TSToolSetContents.ToolParameters;
import com.mathworks.toolstrip.factory.TSToolSetContents.ToolType;
import com.mathworks.toolstrip.factory.TSToolSetExtensionHandler;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.Log;
import com.mathworks.xml.XMLUtils;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.swing.Icon;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UserFavoriteCommands {

    /**
     * Stays null for the singleton until the loader thread's result reaches the event thread, so
     * getToolSet may return null before then; isEmpty treats null as empty, but the edit methods
     * dereference it and need a loaded toolset.
     */
    private TSToolSet fToolSet;
    /**
     * Listeners that asked for the toolset before it was loaded; they are notified once loading
     * finishes, and the list is never cleared.
     */
    private List<ToolSetReadyListener> fReadyListeners = new ArrayList<ToolSetReadyListener>();
    /**
     * Non-null while a write is queued on the event thread, so a burst of saves, such as
     * removeCategory removing several commands, collapses into one file write.
     */
    private Runnable fSaver;

    /**
     * When an injected reader or writer is set, it is used instead of the preferences file and is
     * never closed here.
     */
    private Reader fReader;
    private Writer fWriter;
    /**
     * File streams opened by getReader and getWriter, kept so that closeFile can close them after
     * each read or write.
     */
    private InputStream fFileInputStream;
    private OutputStream fFileOutputStream;

    /**
     * Maps each legacy shortcut label to the UUID name of the tool it became; it is only filled by
     * getLegacyToolSet and is null otherwise, and a later shortcut with the same label overwrites
     * an earlier one.
     */
    private Map<String, String> fLegacyNameMap;

    /**
     * Created lazily without synchronization; the private constructor asserts the event dispatch
     * thread, so getInstance is expected to be called there.
     */
    private static UserFavoriteCommands sInstance;

    private static File sToolSetFile;
    private static final ResourceBundle sLegacyResources =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");
    private static final String ICON_TAG = "icon";
    private static final String PATH_ATTRIBUTE = "path";
    private static final String NAME_ATTRIBUTE = "name";
    private static final String FILE_NAME_ROOT = "FavoriteCommands";
    private static final String LEGACY_NO_CATEGORY =
        sLegacyResources.getString("node.category.None");
    private static final String LEGACY_HELP_CATEGORY =
        sLegacyResources.getString("xml.Help");
    /**
     * Shortcuts with any of these labels are dropped when legacy shortcuts are converted.
     */
    private static final String[] LEGACY_SUPPRESSED_LABELS = {
        sLegacyResources.getString("toolbar.Default"),
        sLegacyResources.getString("toolbar.WhatsNew"),
        sLegacyResources.getString("invisible.Default")};
    /**
     * Maps the icon value stored in a legacy shortcut to a factory icon name; the keys are both
     * the ShortcutIconUtils names and the factory icon labels added in the static block.
     */
    private static final Map<String, String> sLegacyIconNameMap = new HashMap<String, String>();

    static {
        String fileNameRoot = FILE_NAME_ROOT;
        // In CJK locales the country code is appended, so a default locale whose country is "CN"
        // uses FavoriteCommandsCN.xml, while other locales use FavoriteCommands.xml.
        if (LanguageUtils.isCJK()) fileNameRoot += Locale.getDefault().getCountry();
        String toolSetFileName = fileNameRoot + ".xml";
        sToolSetFile = new File(Prefs.getPropertyDirectory(), toolSetFileName);

        sLegacyIconNameMap.put(ShortcutIconUtils.GENERAL_ICON_NAME, "favorite_command");
        sLegacyIconNameMap.put(ShortcutIconUtils.MATLAB_ICON_NAME, "matlab_command");
        sLegacyIconNameMap.put(ShortcutIconUtils.SIMULINK_ICON_NAME, "simulink_command");
        sLegacyIconNameMap.put(ShortcutIconUtils.HELP_ICON_NAME, "help_command");
        // Also maps each factory icon's label to its name, so a legacy shortcut whose icon value
        // is such a label resolves to that factory icon instead of a custom one.
        for (String iconName : FavoriteCommandIcons.getFactoryNames()) {
            FavoriteIconContainer icon = FavoriteCommandIcons.getFactoryIcon(iconName);
            sLegacyIconNameMap.put(icon.getLabel(), icon.getName());
        }
    }

    public static UserFavoriteCommands getInstance() {
        if (sInstance == null) sInstance = new UserFavoriteCommands();
        return sInstance;
    }

    /**
     * Returns before the toolset exists, because loadToolSet only starts the background loader;
     * callers get the toolset through a ToolSetReadyListener.
     */
    private UserFavoriteCommands() {
        assert(EventQueue.isDispatchThread());
        loadToolSet();
    }

    /**
     * Reads synchronously from the given reader, leaving fToolSet null if parsing fails, or starts
     * an empty toolset when there is no reader; with a writer, each save writes straight to it.
     */
    private UserFavoriteCommands(final Reader reader, final Writer writer) {
        fReader = reader;
        fWriter = writer;
        if (reader != null) {
            fToolSet = readToolSet();
        } else {
            TSToolSetContents contents =
                new TSToolSetContents("user_favorite_commands_toolset",
                                      null, null, new LocalExtensionHandler());
            fToolSet = new FavoriteCommandToolSet(contents);
        }
    }

    /**
     * A non-null listener is called right away, in the caller's thread, if the toolset is ready,
     * and is queued otherwise; the return value can be null while loading is still in progress.
     */
    public TSToolSet getToolSet(ToolSetReadyListener readyListener) {
        if (readyListener != null) {
            if (fToolSet != null) readyListener.userToolSetReady(fToolSet);
            else fReadyListeners.add(readyListener);
        }
        return fToolSet;
    }

    Map<String, String> getLegacyNameMap() {
        return fLegacyNameMap;
    }

    boolean isEmpty() {
        return fToolSet == null || fToolSet.getContents().getToolCount() == 0;
    }

    /**
     * Resolves or creates the category first, which can itself trigger a save, then overwrites any
     * name in the properties with a fresh UUID and returns it; with no injected writer, both saves
     * coalesce into one queued write.
     */
    String addCommand(final FavoriteCommandProperties properties) {
        TSToolSetContents contents = fToolSet.getContents();
        addCategoryIfNecessary(properties);
        String uuid = UUID.randomUUID().toString();
        properties.setName(uuid);
        properties.setToolSetName("user_favorite_commands_toolset");
        addTool(contents, properties.getName(), properties);
        save();
        return uuid;
    }

    /** Adds the tool of the given name with the command's label, icon and code, under its category. */
    private static void addTool(final TSToolSetContents contents, final String name,
                                final FavoriteCommandProperties properties) {
        ToolParameters toolParameters = new ToolParameters(name).
            setLabel(properties.getLabel()).
            setIcon(FavoriteCommandIcons.getIcon(properties.getIconName(), properties.getIconPath())).
            setDescription(FavoriteCommandUtilities.getDescription(properties.getCode())).
            setCodeType(CodeType.MATLAB).
            setCode(properties.getCode());
        Dependency[] dependencies = new Dependency[] {new TSToolSetContents.Dependency(properties.getCategoryName(),
                properties.getCategoryToolSetName())};
        contents.addTool(toolParameters, dependencies);
    }

    /**
     * Removes both the tool and its action under the same name, then saves.
     */
    void removeCommand(final String name) {
        fToolSet.getContents().removeTool(name, new Dependency[0]);
        fToolSet.removeAction(name);
        save();
    }

    /**
     * Compares label, code, icon and category one by one and calls updateAction and save only if
     * at least one of them changed; the tool keeps its old name throughout.
     */
    void updateCommand(final FavoriteCommandProperties oldProperties,
                       final FavoriteCommandProperties newProperties) {
        addCategoryIfNecessary(newProperties);
        TSToolSetContents.Tool tool = fToolSet.getContents().getTool(oldProperties.getName());
        boolean modified = false;
        // This should find a single identified tool; don't need to check for nulls:

        String oldLabel = oldProperties.getLabel();
        String newLabel = newProperties.getLabel();
        // A null-aware comparison: two null labels count as unchanged, while an old "Plot" and a
        // new null satisfy the second clause and set the label to null.
        if ((newLabel != null && !newLabel.equals(oldLabel)) ||
            (oldLabel != null && !oldLabel.equals(newLabel))) {
            tool.setLabel(newLabel);
            modified = true;
        }

        if (!newProperties.getCode().equals(oldProperties.getCode())) {
            tool.setCode(newProperties.getCode());
            tool.setDescription(FavoriteCommandUtilities.getDescription(newProperties.getCode()));
            modified = true;
        }

        if (! FavoriteCommandUtilities.iconsMatch(oldProperties.getIconName(),
                                                  oldProperties.getIconPath(),
                                                  newProperties.getIconName(),
                                                  newProperties.getIconPath())) {
            tool.setIcon(FavoriteCommandIcons.getIcon(newProperties.getIconName(),
                                                      newProperties.getIconPath()));
            modified = true;
        }

        // A tool cannot simply be moved between categories, so it is removed and added again under
        // the same name with the new properties, which also reapplies the new label, icon and
        // code.
        if  (!newProperties.getCategoryName().equals(oldProperties.getCategoryName())) {
            TSToolSetContents contents = fToolSet.getContents();
            contents.removeTool(oldProperties.getName(), new Dependency[0]);
            addTool(contents, oldProperties.getName(), newProperties);
            modified = true;
        }

        if (modified) {
            fToolSet.updateAction(oldProperties.getName());
            save();
        }
    }

    /**
     * Creates a group tool under the favorites gallery of favorite_commands_toolset, using the
     * default category icon when icon is null, and returns its new UUID name.
     */
    String addCategory(final String label, final Icon icon) {
        String name = UUID.randomUUID().toString();
        ToolParameters toolParameters = new ToolParameters(name).
            setLabel(label).
            setDescription(FavoriteCommandResources.getUserCategoryDescription(label)).
            setType(TSToolSetContents.ToolType.GROUP).
            setIcon((icon == null) ? FavoriteIcon.FAVORITE_CATEGORY.getIcon() : icon);
        Dependency[] dependencies =new Dependency[] {new TSToolSetContents.Dependency("favorite_commands_gallery",
                                                                                      "favorite_commands_toolset")};
        fToolSet.getContents().addTool(toolParameters, dependencies);
        save();
        return name;
    }

    /**
     * At this point, the new properties have either a category name or a label.
     * If it only has a label we'll find the category name from the toolset. If
     * there's no category name we'll add a category.
     */
    private void addCategoryIfNecessary(FavoriteCommandProperties properties) {
        String categoryName = properties.getCategoryName();
        if (categoryName == null) {
            // This is a new category. See if we can find an existing category with the same label:
            String label = properties.getCategoryLabel();
            if (label != null) {
                // Every tool in the contents, commands included, is compared by label, and the
                // loop does not stop at the first match, so if several tools share the label, the
                // last one wins.
                for (TSToolSetContents.Tool category :
                        (Collection<TSToolSetContents.Tool>) (Collection) fToolSet.getContents().getTools()) {
                    if (label.equals(category.getLabelIfAvailable())) categoryName = category.getName();
                }
            }
            // With no match, or a null label, a new category is created; the category toolset name
            // is only set when the category name was missing.
            if (categoryName == null) categoryName = addCategory(properties.getCategoryLabel(), null);
            properties.setCategoryName(categoryName);
            properties.setCategoryToolSetName("user_favorite_commands_toolset");
        }
    }

    /**
     * Each child goes through removeCommand, so its action is removed and a save is requested,
     * before the group tool itself is removed.
     */
    void removeCategory(final TSToolSetContents.Tool category) {
        List<TSToolSetContents.Tool> children = category.getChildren();
        for (TSToolSetContents.Tool child : children) removeCommand(child.getName());
        fToolSet.getContents().removeTool(category.getName(), new Dependency[0]);
        save();
    }

    /**
     * Like updateCommand but for a group: a label change also regenerates the description, and the
     * icon comes from the category icon set; unlike updateCommand, it does not call updateAction.
     */
    void updateCategory(final FavoriteCategoryProperties oldProperties,
                        final FavoriteCategoryProperties newProperties) {
        TSToolSetContents.Tool tool = fToolSet.getContents().getTool(oldProperties.getName());
        boolean modified = false;
        // This should find a single identified tool; don't need to check for nulls:

        String oldLabel = oldProperties.getLabel();
        String newLabel = newProperties.getLabel();
        if ((newLabel != null && !newLabel.equals(oldLabel)) ||
            (oldLabel != null && !oldLabel.equals(newLabel))) {
            tool.setLabel(newLabel);
            tool.setDescription(FavoriteCommandResources.getUserCategoryDescription(newLabel));
            modified = true;
        }

        if (! FavoriteCommandUtilities.iconsMatch(oldProperties.getIconName(),
                                                  oldProperties.getIconPath(),
                                                  newProperties.getIconName(),
                                                  newProperties.getIconPath())) {
            tool.setIcon(FavoriteCategoryIcons.getIcon(newProperties.getIconName(),
                                                       newProperties.getIconPath()));
            modified = true;
        }

        if (modified) save();
    }

    /**
     * The queued runnable reads fToolSet when it runs, so edits made after scheduling are
     * included; it then clears fSaver, so a save requested after that schedules another write.
     */
    private void save() {
        if (fWriter != null) {
            writeToolSet(fToolSet);
        }
        else if (fSaver == null) {
            fSaver = new Runnable() {
                public void run() {
                    writeToolSet(fToolSet);
                    fSaver = null;
                }
            };
            EventQueue.invokeLater(fSaver);
        }
    }

    // Read and write toolset
    private void loadToolSet() {
        // The fallback chain runs off the event thread; a converted legacy toolset is written at
        // once, so the next start reads the file, while the examples or empty toolset are only
        // written on the first save.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                TSToolSet toolSet = readToolSet();
                if (toolSet == null) {
                    toolSet = getLegacyToolSet();
                    if (toolSet != null) writeToolSet(toolSet);
                }
                if (toolSet == null) {
                    try {
                        TSToolSetContents contents =
                            new TSToolSetContents(SimpleDOMUtils.read(UserFavoriteCommands.class.getResource("resources/ExamplesToolset.xml")),
                                                  null, null, new LocalExtensionHandler());
                        // Each example tool's label is set again to the value its getLabel
                        // returns.
                        for (TSToolSetContents.Tool tool :
                                (Collection<TSToolSetContents.Tool>) (Collection) contents.getTools()) {
                            tool.setLabel(tool.getLabel());
                        }
                        toolSet = new FavoriteCommandToolSet(contents);
                    }
                    catch (Exception e) {
                        TSToolSetContents contents = new TSToolSetContents("user_favorite_commands_toolset", null, null,
                                                         new LocalExtensionHandler());
                        toolSet = new FavoriteCommandToolSet(contents);
                    }
                }
                final TSToolSet readyToolSet = toolSet;
                // The result is published on the event thread, so fToolSet and the listener list
                // are only touched there.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        fToolSet = readyToolSet;
                        fireReadyListeners();
                    }
                });
            }
        }, "Favorite Commands Loader");
        // A daemon thread does not keep the JVM running if loading is still in progress at exit.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Called once per load, after fToolSet is set; the list is not cleared, so listeners keep
     * their reference.
     */
    private void fireReadyListeners() {
        for (ToolSetReadyListener listener : fReadyListeners) {
            listener.userToolSetReady(fToolSet);
        }
    }

    /**
     * Any parse or construction failure is printed and turned into null, which loadToolSet treats
     * like a missing file and answers with a legacy conversion; the finally block closes only a
     * stream this class opened.
     */
    private TSToolSet readToolSet() {
        Reader reader = getReader();
        if (reader == null) return null;
        try {
            SimpleElement xml = new SimpleDOMParser().parse(reader);
            TSToolSetContents contents = new TSToolSetContents(xml, "", null, new LocalExtensionHandler());
            return new FavoriteCommandToolSet(contents);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            closeFile();
        }
    }

    /**
     * The injected reader wins; otherwise a missing preferences file yields null rather than an
     * error.
     */
    private Reader getReader() {
        if (fReader != null) return fReader;
        if (!sToolSetFile.exists()) return null;
        try {
            fFileInputStream = new FileInputStream(sToolSetFile);
            return new BufferedReader(new InputStreamReader(fFileInputStream, "utf-8"));
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a new DOM document whose root is the contents' own XML and serializes it as UTF-8;
     * errors are printed or logged and never thrown to the caller.
     */
    private void writeToolSet(final TSToolSet toolSet) {
        Writer writer = getWriter();
        if (writer == null) return;
        try {
            Document document = DocumentBuilderFactory.
                newInstance().
                newDocumentBuilder().
                newDocument();
            document.appendChild(toolSet.getContents().toXML(document));
            XMLUtils.serializeXML(document, writer, "utf-8");
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        catch (TransformerConfigurationException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            Log.log("Error saving favorite commands to " + sToolSetFile.getPath());
        }
        finally {
            closeFile();
        }
    }

    /**
     * Opening the FileOutputStream replaces the file's contents; an IOException yields null, and
     * writeToolSet then silently skips the write.
     */
    private Writer getWriter() {
        if (fWriter != null) return fWriter;
        try {
            fFileOutputStream = new FileOutputStream(sToolSetFile);
            return new OutputStreamWriter(fFileOutputStream, "utf-8");
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * Closes and clears each stream this class opened, ignoring close errors, so the next read or
     * write opens a fresh stream.
     */
    private void closeFile() {
        if (fFileInputStream != null) {
            try {
                fFileInputStream.close();
            }
            catch (IOException io) {
                // Ignore
            }
            fFileInputStream = null;
        }
        if (fFileOutputStream != null) {
            try {
                fFileOutputStream.close();
            }
            catch (IOException io) {
            // Ignore
            }
            fFileOutputStream = null;
        }
    }

    /**
     * Converts every legacy category except Help: shortcuts with no category go to the built-in
     * default_category of favorite_commands_toolset, and each other category becomes a new UUID
     * group in the user toolset under the gallery.
     */
    private TSToolSet getLegacyToolSet() {
        boolean shortcutsFound = false;
        TSToolSetContents contents = new TSToolSetContents("user_favorite_commands_toolset", null, null,
                                                           new LocalExtensionHandler());
        String[] categories = ShortcutUtils.getShortcutCategories();
        fLegacyNameMap = new HashMap<String, String>();
        for (String category : categories) {
            if (category.equals(LEGACY_HELP_CATEGORY)) continue;
            String categoryName;
            String categoryToolsetName;
            if (category.equals(LEGACY_NO_CATEGORY)) {
                categoryName = "default_category";
                categoryToolsetName = "favorite_commands_toolset";
            }
            else {
                categoryName = UUID.randomUUID().toString();
                categoryToolsetName = "user_favorite_commands_toolset";
                ToolParameters toolParameters = new ToolParameters(categoryName).
                    setLabel(category).
                    setType(TSToolSetContents.ToolType.GROUP).
                    setIcon(FavoriteIcon.FAVORITE_CATEGORY.getIcon());
                Dependency[] dependencies =new Dependency[] {new TSToolSetContents.Dependency("favorite_commands_gallery",
                                                                                              "favorite_commands_toolset")};
                contents.addTool(toolParameters, dependencies);
            }
            // Each shortcut becomes a MATLAB-code tool whose description is the shortcut's
            // tooltip, and it is recorded in fLegacyNameMap.
            for (Shortcut shortcut : getShortcutsInCategory(category)) {
                shortcutsFound = true;
                String iconPath = shortcut.getIconPath();
                FavoriteIconContainer icon = null;
                // An icon value found in the legacy map becomes a factory icon; any other value is
                // treated as the path of a custom icon.
                String iconName = sLegacyIconNameMap.get(iconPath);
                if (iconName != null) icon = FavoriteCommandIcons.getFactoryIcon(iconName);
                else icon = FavoriteCommandIcons.getCustomIcon(iconPath);
                String name = UUID.randomUUID().toString();
                ToolParameters toolParameters = new ToolParameters(name).
                    setLabel(shortcut.getLabel()).
                    setIcon(icon).
                    setDescription(shortcut.getToolTip()).
                    setCodeType(CodeType.MATLAB).
                    setCode(shortcut.getCallback());
                Dependency[] dependencies = new Dependency[] {new TSToolSetContents.Dependency(categoryName,
                        categoryToolsetName)};
                contents.addTool(toolParameters, dependencies);
                fLegacyNameMap.put(shortcut.getLabel(), name);
            }
        }
        // Returns null when no shortcut is found, even if category groups were created, so empty
        // legacy categories are dropped and loading moves on to the examples.
        return (shortcutsFound) ? new FavoriteCommandToolSet(contents) : null;
    }

    /**
     * A null collection yields an empty list; otherwise the shortcuts are filtered, so a category
     * holding only a suppressed label such as the toolbar default gives an empty list.
     */
    private static List<Shortcut> getShortcutsInCategory(String category) {
        Collection<Shortcut> shortcuts = ShortcutUtils.getShortcutsByCategory(category);
        if (shortcuts == null) return new ArrayList<Shortcut>();
        List<Shortcut> shortcutsList = new ArrayList<Shortcut>(shortcuts.size());
        for (Shortcut shortcut : shortcuts) {
            boolean ignore = false;
            for (String ignorableLabel : LEGACY_SUPPRESSED_LABELS) {
                if (ignorableLabel.equals(shortcut.getLabel())) {
                    ignore = true;
                    break;
                }
            }
            if (!ignore) shortcutsList.add(shortcut);
        }
        return shortcutsList;
    }

    /**
     * Stores the favorite icon of each tool as an icon element with name and optional path
     * attributes, and restores icons and descriptions when the XML is read.
     */
    public static class LocalExtensionHandler implements TSToolSetExtensionHandler {

        /**
         * Descriptions are recomputed rather than read from the file: for groups from the label,
         * and for commands from the code when present. Returning null keeps no extension object.
         */
        public Object readExtension(SimpleElement parentNode,
                                    ResourceBundle resourceBundle,
                                    ToolParameters toolParameters) {
            String iconName = null;
            String iconPath = null;
            // This code in case there are multiple icons; we choose the
            // first one with a name defined:
            SimpleNodeList iconNodeList = parentNode.getChildrenByTagName(ICON_TAG);
            int iconCount = iconNodeList.getLength();
            // The loop stops as soon as an icon element gives a non-null name, and its path is
            // taken from that same element.
            for (int iIcon = 0; iIcon < iconCount && iconName == null; iIcon++) {
                SimpleElement iconElement = (SimpleElement)iconNodeList.item(iIcon);
                iconName = iconElement.getAttribute(NAME_ATTRIBUTE);
                iconPath = iconElement.getAttribute(PATH_ATTRIBUTE);
            }
            FavoriteIconContainer icon;
            if (toolParameters.getType() == ToolType.GROUP) {
                // A group with no named icon gets the favorite_category factory icon; a command in
                // the same case gets the favorite_command factory icon.
                if (iconName == null) {
                    icon = FavoriteCategoryIcons.getFactoryIcon("favorite_category");
                }
                else {
                    icon = FavoriteCategoryIcons.getIcon(iconName, iconPath);
                }
                toolParameters.setDescription(FavoriteCommandResources.getUserCategoryDescription(toolParameters.getLabel()));
            }
            else {
                if (iconName == null) {
                    icon = FavoriteCommandIcons.getFactoryIcon("favorite_command");
                }
                else {
                    icon = FavoriteCommandIcons.getIcon(iconName, iconPath);
                }
                if (toolParameters.getCode() != null) {
                    toolParameters.setDescription(FavoriteCommandUtilities.getDescription(toolParameters.getCode()));
                }
            }
            toolParameters.setIcon(icon);
            return null;
        }

        /**
         * Only FavoriteIconContainer icons are written, so a plain Icon passed to addCategory
         * produces no icon element and is read back as the default category icon.
         */
        public void writeExtension(Document document, Element parentElement, TSToolSetContents.Tool tool, Object element) {
            if (tool.getIcon() instanceof FavoriteIconContainer) {
                FavoriteIconContainer icon = (FavoriteIconContainer)tool.getIcon();
                Element iconElement = document.createElement(ICON_TAG);
                iconElement.setAttribute(NAME_ATTRIBUTE, icon.getName());
                if (icon.getPath() != null) iconElement.setAttribute(PATH_ATTRIBUTE, icon.getPath());
                parentElement.appendChild(iconElement);
            }
        }
    }

    /**
     * Notified from fireReadyListeners on the event thread after loading, or from getToolSet in
     * the caller's thread when the toolset is already loaded.
     */
    public interface ToolSetReadyListener {
        public void userToolSetReady(final TSToolSet toolSet);
    }
}
