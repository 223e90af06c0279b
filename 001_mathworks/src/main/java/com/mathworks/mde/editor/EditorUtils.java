/*
 * Static helpers for the editor. They cover resource-string lookup across three bundles, untitled
 * file names, save checks that account for the debugger, and opening dropped or chosen files in
 * the plain or live editor. They also build status-bar and function-path text from parsed MATLAB
 * trees and filter, sort and register toolstrip contributors. The shared state is the untitled
 * counter and the EditorMatlab instance, which the static block creates once, and only when MATLAB
 * is available. Live-editor classes are reached by reflection.
 */
package com.mathworks.mde.editor;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.IconContainer;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorToolstripTabContributor;
import com.mathworks.matlab.api.editor.actions.Prioritizable;
import com.mathworks.matlab.api.toolbars.ToolBarID;
import com.mathworks.mde.editor.plugins.matlab.ConfigurationPopupMenuCustomizer;
import com.mathworks.mde.editor.plugins.matlab.MatlabPluginUtils;
import com.mathworks.mde.editor.plugins.matlab.MatlabToolBarContributor;
import com.mathworks.mde.editor.plugins.matlab.RunMenu;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.dialog.filters.CodeGenProductFileExtensionFilter;
import com.mathworks.mlwidgets.stack.StackInfoRegistry;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.services.filepath.FilePathUtils;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.AbsoluteFile;
import com.mathworks.util.ImplementorsCacheFactory;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.datamodel.AbstractBackingStore;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.EditorPreferences;
import com.mathworks.widgets.text.STPModelInterface;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTokenUtils;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTreeUtils;
import com.mathworks.widgets.toolbars.DefaultToolBarID;

import java.awt.Component;
import java.awt.Frame;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.text.BadLocationException;

import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.BaseDocument;

public final class EditorUtils {

    private static final String EDITOR_GROUP_NAME = "Editor";
    
    /**
     * The bundle name is built from this class's own package, so the resources.RES_Editor bundle
     * must sit beside it; a missing bundle makes class initialisation fail.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(EditorUtils.class.getPackage().getName() + ".resources.RES_Editor");
    private static final ResourceBundle PREFS_BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    private static final ResourceBundle DESKTOP_BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");

    public static final String RUN_ACTION_ID = "run-from-toolbar";
    public static final String STOP_ACTION_ID = "stop-from-toolbar";

    /**
     * Static initialisers run in textual order, so this lookup works only because BUNDLE is
     * declared above it; moved higher, lookup would read a null bundle.
     */
    public static final String EDITOR_TITLE = lookup("MATLABEditor");
    public static final String CUSTOM_PATH_CANCEL = lookup("button.CustomCancelPathDialog");

    /**
     * Windows gets the 32x32 application icon and every other platform gets the 48x48 one.
     */
    static final Icon EDITOR_ICON = PlatformInfo.isWindows() ?
        ApplicationIcon.EDITOR_32x32.getIcon() : ApplicationIcon.EDITOR_48x48.getIcon();
    static final Icon SMALL_ICON = ApplicationIcon.EDITOR.getIcon();

    /**
     * Count of untitled names handed out so far; it starts at zero and only
     * getNextUntitledFilename advances it.
     */
    private static int sUntitledCount;

    private static EditorMatlab sMatlab;
    static {
        // Left null when MATLAB is not running, and isMatlabAvailable reports availability by
        // testing this field for null.
        sMatlab = Matlab.isMatlabAvailable() ? new RealMatlab() : null;
    }

    public static final String DOT_M = ".m";
    public static final String DOT_SSC = ".ssc";
    public static final String PATH_DIALOG_HELP_PREFIX = "ml_env_ed";
    public static final String TEXT_MENU_NAME = "TextMenu";
    public static final String CODE_FOLD_MENU_NAME = "CodeFoldingMenu";
    public static final String GO_MENU_NAME = "GoMenu";
    public static final String TOOLS_MENU_NAME = "ToolsMenu";

    private EditorUtils() {
    }

    public static EditorMatlab getMatlab() {
        return sMatlab;
    }

    private static void setMatlab(EditorMatlab matlab) {
        sMatlab = matlab;
    }

    static boolean isMatlabAvailable() {
        return sMatlab != null;
    }

    public static void exitDebugMode() {
        // The assertion fires only when assertions are enabled; otherwise the debug command is
        // sent regardless.
        assert isMatlabAvailable() : "MATLAB not available";
        MatlabDebugServices.dbCommandNoEcho(11);
    }

    /**
     * A save is negotiated first so the conversion starts from the stored file. The converter is
     * found by reflection, and any failure, including a storage location that is not a
     * FileStorageLocation, is logged and swallowed.
     */
    public static void doOpenAsLiveCode(Editor editor){
        editor.negotiateSave();
        try {
            Class<?> x = Class.forName("com.mathworks.mde.liveeditor.OpenAsLiveCode");
            Object obj = x.getMethod("getInstance").invoke(null);
            obj.getClass().getMethod("openAsLiveCode",  java.awt.Component.class, java.io.File.class).invoke(obj, MatlabDesktopServices.getDesktop().getMainFrame(), ((FileStorageLocation)editor.getStorageLocation()).getFile());
        } catch (Exception e) {
            Log.logException(e);
        }
    }


    /**
     * Returns true straight away when the file is not on the debug stack. When it is, the save is
     * refused with an error through the interaction model if dialogs are not allowed; otherwise
     * the user is asked, and consent exits debug mode.
     */
    public static boolean isAllowedToSave(File file, Component dialogOwner, AbstractBackingStore.UserInteractionModel userInteractionModel) {
        final boolean inDebugMode = isBeingDebugged(file);
        if (inDebugMode && !userInteractionModel.areDialogsAllowed()) {
            userInteractionModel.communicateError(MessageFormat.format(lookup("msg.SaveAsWhileDebug"), file.getName()), EDITOR_TITLE);
            return false;
        }
        // Reached only when dialogs are allowed, so the save-while-debugging prompt can be shown;
        // a refusal blocks the save.
        if (inDebugMode && !promptToExitDebugMode(file, dialogOwner)) {
            return false;
        }
        return true;
    }

    static boolean isBeingDebugged(File file) {
        // Without MATLAB this is always false, so saving is never blocked; the path is made
        // absolute before it is matched against the stack.
        return isMatlabAvailable() && StackInfoRegistry.isFunctionOnStack(new AbsoluteFile(file).getPath());
    }

    /**
     * Precondition: the file must be on the debug stack now, or IllegalArgumentException is
     * thrown. Dialog choice 0 means consent and triggers exitDebugMode.
     */
    static boolean promptToExitDebugMode(File file, Component dialogOwner) {
        if (!isBeingDebugged(file)) {
            throw new IllegalArgumentException("File should be on debug stack: " + file.getPath());
        }
        final boolean okToSave = DialogFactory.showSaveWhileDebug(EditorUiUtils.getParentFrame(dialogOwner), file.getName()) == 0;
        if (okToSave) {
            exitDebugMode();
        }
        return okToSave;
    }

    public static String lookup(String key) throws MissingResourceException {
        return lookupInBundle(BUNDLE, key);
    }

    public static String lookupInPrefsBundle(String key) {
        return lookupInBundle(PREFS_BUNDLE, key);
    }

    public static String lookupInDesktopBundle(String key) {
        return lookupInBundle(DESKTOP_BUNDLE, key);
    }

    /**
     * A missing key prints its stack trace and is rethrown, so the static fields initialised
     * through lookup would fail class loading rather than hold null.
     */
    private static String lookupInBundle(ResourceBundle bundle, String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Reads the counter without advancing it; with the count at 2 this previews the base name
     * followed by 3.
     */
    public static String previewUntitledFilename() {
        return createUntitledFilename(sUntitledCount + 1);
    }

    /**
     * Increments before formatting, so the first call gives the bare base name and the second
     * gives the base name followed by 2.
     */
    static String getNextUntitledFilename() {
        sUntitledCount++;
        return getLastGeneratedUntitledFilename();
    }

    public static String getLastGeneratedUntitledFilename() {
        return createUntitledFilename(sUntitledCount);
    }

    public static int[] getStatusBarLabelWidths() {
        return new int[]{60, 45};
    }

    /**
     * Script files return the localised script label. Otherwise the first class or function among
     * the root's top-level nodes supplies the prefix, and any other node types before it are
     * skipped.
     */
    public static String getStatusFunctionPrefix(MTree tree) {
        final MTree.Node firstNode;

        String prefix = lookup("statusBar.Script");

        if (tree.getFileType() == MTree.FileType.ScriptFile) {
            return prefix;
        }
        List<MTree.Node> nodes = tree.getRoot().getListOfNextNodes();
        for (MTree.Node n : nodes) {
            if(n.getType().isClass()) {
                firstNode = MTreeUtils.getClassNameNode(n);
                prefix = firstNode.getText();
                break;
            } else if(n.getType().isFunction()) {
                firstNode = n.getFunctionName();
                prefix = firstNode.getText();
                break;
            }

        }
        //If no class or function is found, default to the script label

        return prefix;
    }

    /**
     * Produces text such as "foo / bar x" for prefix foo, functions [foo, bar] and suffix x.
     * Non-FUNCTION nodes add nothing, and a null suffix adds nothing.
     */
    public static String getStringForFunctionPath(String prefix, List<MTree.Node> functionList, String suffix) {
        StringBuilder func = new StringBuilder(prefix);
        //Skip the first function when its name is already the prefix
        if (!functionList.isEmpty() && functionList.get(0).getType().equals(MTree.NodeType.FUNCTION)
            && functionList.get(0).getFunctionName().getText().equals(prefix)) {
            // Only the local reference is moved to a sublist view, so the caller's list is not
            // changed.
            functionList = functionList.subList(1, functionList.size());
        }

        for(MTree.Node n: functionList) {
            if (n.getType().equals(MTree.NodeType.FUNCTION)) {
                func.append(" / ").append(n.getFunctionName().getText());
            }
        }
        if(suffix != null) {
            func.append(" ").append(suffix);
        }
        return func.toString();
    }

    /**
     * A count of 1 or less gives the bare base name; higher counts append the number with no
     * separator.
     */
    private static String createUntitledFilename(int fileNum) {
        String untitledString = getUntitledString();
        if (fileNum > 1) {
            untitledString += fileNum;
        }
        return untitledString;
    }

    public static String getUntitledString() {
        // The base name comes from one of two resource keys chosen by platform.
        return PlatformInfo.isWindows() ? lookup("name.untitled.pc") : lookup("name.untitled.unix");
    }

    /**
     * A null or empty result is ignored. A nonzero execution status shows the text in an error
     * dialog on the event dispatch thread; otherwise the text is echoed to the MATLAB console. A
     * non-null result must be a String.
     */
    public static CompletionObserver getShowErrorDialogCompletionObserver(final Frame frame) {
        return new CompletionObserver() {
            public void completed(int evalID, Object result) {
                if (result != null && ((CharSequence) result).length() != 0) {
                    if (Matlab.getExecutionStatus(evalID) != 0) {
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                dispatchError((String) result);
                            }
                        });
                    } else {
                        dispatchInfo((String) result);
                    }
                }
            }

            private void dispatchInfo(String message) {
                try {
                    // Turns the message into a MATLAB char-array expression, and each newline
                    // becomes a char(10) element so multi-line text survives. For text without
                    // quotes, "a\nb" becomes disp(['a' char(10) 'b']).
                    message = "['" + StringUtils.quoteSingleQuotes(message) + "']";
                    message = StringUtils.replaceAllStrings(message, "\n", "' char(10) '");
                    message = "disp(" + message + ")";
                    getMatlab().evalConsoleOutput(message);
                } catch (Exception e) {
                    Log.logException(e);
                }
            }

            private void dispatchError(String error) {
                DialogFactory.showErrorMessage(frame, error);
            }
        };
    }

    /**
     * A dialog appears only when the execution status maps to 1 or 2 and the result is a non-empty
     * String; every other event is ignored.
     */
    public static MatlabListener createErrorListener(final Component owner) {
        return new MatlabListener() {
            public void matlabEvent(MatlabEvent evt) {
                if (Matlab.getExecutionStatus(evt.getStatus()) == 1 ||
                    Matlab.getExecutionStatus(evt.getStatus()) == 2) {
                    final Object result = evt.getResult();
                    if (result instanceof String) {
                        final String error = (String) result;
                        if (error.length() > 0) {
                            DialogFactory.showErrorMessage(owner, error);
                        }
                    }
                }
            }
        };
    }

    /**
     * The model's document must be a BaseDocument, because the cast throws otherwise; the tree is
     * taken from that document and the function enclosing pos is named.
     */
    static String getFunctionName(STPModelInterface model, int pos) {
        final MTree root = MDocumentUtils.getMTree((BaseDocument) model.getDocument());
        return MDocumentUtils.getFunctionName(root, pos);
    }

    static String getClassName(STPModelInterface model) {
        final MTree root = MDocumentUtils.getMTree((BaseDocument) model.getDocument());
        return MDocumentUtils.getFirstClassName(root);
    }

    /**
     * Runtime exceptions pass through unchanged, and any other Throwable is wrapped in
     * RuntimeException so callers need no throws clause.
     */
    static void invokeAndWait(Runnable runnable) {
        try {
            AWTUtilities.invokeAndWait(runnable);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same exception handling as the Runnable overload, but the runnable's result is returned.
     */
    static Object invokeAndWait(AWTUtilities.InvocationRunnable runnable) {
        try {
            return AWTUtilities.invokeAndWait(runnable);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only decodable file flavors are accepted, as a copy. Flavor or IO failures print a trace and
     * return false.
     */
    static boolean processFileDrop(DropTargetDropEvent dtde) {
        boolean dropAccepted = false;

        try {
            if (MJDataFlavor.isDecodableFileFlavor(dtde)) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                openFiles(MJDataFlavor.decodeJavaFileListFlavor(dtde.getTransferable()));
                dtde.dropComplete(true);
                dropAccepted = true;
            }
        } catch (UnsupportedFlavorException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return dropAccepted;
    }

    /**
     * Entries that are not regular files, such as directories or missing paths, are skipped. The
     * open start and complete markers bracket the whole batch.
     */
    public static void openFiles(File files[]) {
        MlxFileUtils.setUIOpenStart();
        for (final File file : files) {
            if (file.isFile()) {
                openFileInAppropriateEditor(file);
            }
        }
        MlxFileUtils.setUIOpenComplete();
    }

    public static void openFileInAppropriateEditor(File file) {
        // The path is canonicalised here and in getEditorForFile, so opening a file and looking up
        // its editor use the same location.
        final File canonicalFile = getCanonicalFile(file);
        // Whether a file goes to the live editor is decided by its name alone; live-editor
        // failures are logged and do not reach the caller.
        if (MlxFileUtils.isFileSupportedInLiveEditor(canonicalFile.getName())) {
            try {
                openFileInLiveEditor(canonicalFile);
            } catch (Exception e) {
                Log.logException(e);
            }
        } else {
            MLEditorServices.getEditorApplication().openEditor(canonicalFile);
        }
    }

    /**
     * The live editor is reached by reflection, and every failure propagates to the caller.
     */
    private static void openFileInLiveEditor(File file) throws Exception {
        Class<?> x = Class.forName("com.mathworks.mde.liveeditor.LiveEditorApplication");
        Object obj = x.getMethod("getInstance").invoke(null);
        obj.getClass().getMethod("openLiveEditor",  java.io.File.class).invoke(obj, file);
    }

    /**
     * The caret moves only if the editor application holds an editor for the file after opening;
     * when none is found, nothing else happens.
     */
    public static void openFileInAppropriateEditorAndGoToLine(File file, int line, int charPos) {
        openFileInAppropriateEditor(file);
        final Editor editor = getEditorForFile(file);
        if (editor != null) {
            editor.goToLine(line, charPos);
        }
    }

    public static Editor getEditorForFile(File file) {
        final File canonicalFile = getCanonicalFile(file);
        final FileStorageLocation location = new FileStorageLocation(canonicalFile);
        return MatlabEditorApplication.getInstance().findEditor(location);
    }

    /**
     * Only the parent directory is canonicalised and the file name is kept as given. For example,
     * a/../b/x.m becomes the canonical path of b joined with x.m, and a path with no parent is
     * returned unchanged.
     */
    public static File getCanonicalFile(File file) {
        File canonicalFile = file;

        // Only canonicalize the parent directory, if the file has one.
        if (file.getAbsoluteFile().getParent() != null) {
            final String canonicalPath = FilePathUtils.getCanonicalPathForFilePath(file.getAbsoluteFile().getParent());
            canonicalFile = new File(canonicalPath, file.getName());
        }
        return canonicalFile;
    }

    /**
     * Joins a statement that spans continuation lines into one string. Every physical line but the
     * last loses its "..." and comment tail, and the last is appended as is. For example, "x = 1 +
     * ...\n 2" gives "x = 1 +  2".
     */
    static String getFullLineText(STPModelInterface model, int pos) throws BadLocationException {
        assert model.getDocument() instanceof BaseDocument;
        final int end = model.getLineEndNoEOL(pos);
        final int start = MTokenUtils.getMLineStart((BaseDocument) model.getDocument(), end);
        final int stop = MTokenUtils.getMLineEnd((BaseDocument) model.getDocument(), end);

        final StringBuilder bldr = new StringBuilder();
        final String lines[] = model.getTextStartEnd(start, stop).split("\n");
        for (int i = 0; i < lines.length - 1; i++) {
            bldr.append(stripContinuesAndComments(lines[i]));
        }
        // Guards the case where split returns no elements, so the last-line append cannot index
        // -1.
        if (lines.length > 0) {
            bldr.append(lines[lines.length - 1]);
        }

        return bldr.toString();
    }

    /**
     * Cuts at whichever of "..." or "%" comes first. When only one is present, max picks it
     * because the other is -1; for "a % b ... c" the cut is at index 2, giving "a ".
     */
    private static String stripContinuesAndComments(String str) {
        int continues = str.indexOf("...");
        int comments = str.indexOf("%");

        if (continues == -1 && comments == -1) {
            return str;
        } else if (continues == -1 || comments == -1) {
            return str.substring(0, Math.max(continues, comments));
        } else {
            return str.substring(0, Math.min(continues, comments));
        }
    }

    /**
     * Returns a multi-select chooser that requires existing files. Each language gets one filter,
     * except a language whose extension list is empty or equal to one already added; the
     * code-generation filter is added last.
     */
    public static MJFileChooserPerPlatform createFileChooser(File startDir) {
        MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform(startDir);
        chooser.setDialogTitle(EditorUtils.lookup("title.OpenFile"));
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileMustExist(true);

        // Holds the extension lists already turned into filters; lists are compared by equality,
        // so two languages with identical lists share one filter.
        final Set exts = new HashSet();
        for (EditorLanguage language : EditorLanguageUtils.getLanguages()) {
            final List<String> fileExtensions = EditorPreferences.getFileExtensions(language);
            if (!exts.contains(fileExtensions) && !fileExtensions.isEmpty()) {
                String choiceName = MessageFormat.format(EditorUtils.lookup("fileFilter"), language.getName());
                chooser.addChoosableFileFilter(new FileExtensionFilter(choiceName, fileExtensions, true));
                exts.add(fileExtensions);
            }
        }

        //Don't allow selection of Mac bundles
        chooser.setAllowMacBundles(false);

        chooser.addChoosableFileFilter(CodeGenProductFileExtensionFilter.getCodeGenFileFilter());    

        return chooser;
    }

    public static String getEditorGroupTitle() {
        return lookup("find.title");
    }

    public static String getEditorGroupName() {
        return EDITOR_GROUP_NAME;
    }

    /**
     * Precondition: the argument must be a directory, or IllegalArgumentException is thrown.
     */
    public static String createCannotOpenDirectoryMessage(final File directory) {
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException("The given file must be a directory.");
        }
        return MessageFormat.format(EditorUtils.lookup("error.CannotOpenDirectory"), directory.getName());
    }

    static Collection<EditorToolstripTabContributor> getEditorToolstripTabContributors() {
        // Contributors are discovered through the implementors cache rather than registered here.
        return ImplementorsCacheFactory.getInstance().getImplementors(EditorToolstripTabContributor.class);
    }

    /**
     * Keeps the contributors whose tab matches type, in their input order.
     */
    public static List<EditorToolstripTabContributor> getEditorToolstripTabContributorsOfType(Collection<EditorToolstripTabContributor> allEditorToolstripTabContributors, 
                                                                                              EditorToolstripTabContributor.Tab type) {
        List<EditorToolstripTabContributor> result = new ArrayList<>();
        for (EditorToolstripTabContributor t : allEditorToolstripTabContributors) {
            if (type == t.getTabToContribute()) {
                result.add(t);
            }
        }

        return result;
    }

    /*
     * Return a list of EditorToolStripTabContributors ordered by priority (from highest to lowest)
     */
    public static List<EditorToolstripTabContributor> getOrderedApplicableEditorTabContributorsOfType(Editor editor, Collection<EditorToolstripTabContributor> allEditorToolstripTabContributors, 
                                                                                                      EditorToolstripTabContributor.Tab type) {
        // Contributors are filtered by tab type and then by applicability to this editor before
        // the list is sorted.
        List<EditorToolstripTabContributor> result = new ArrayList<>();
        for (EditorToolstripTabContributor t : getEditorToolstripTabContributorsOfType(allEditorToolstripTabContributors, type)){
            if ( t.isApplicable(editor)) {
                result.add(t);
            }
        }

        EditorUtils.sortPrioritizables(result);

        return result;
    }

    /**
     * Each contributor of the given type has its tab configuration pointed at the target tab's
     * name before it is registered, and the contents of its supporting toolsets are added too.
     */
    public static void registerEditorTabContributorToolsets(TSRegistry registry, TSTabConfiguration tabToContributeTo,  EditorToolstripTabContributor.Tab type) {
        final List<EditorToolstripTabContributor> tabContributors = EditorUtils.getEditorToolstripTabContributorsOfType(EditorUtils.getEditorToolstripTabContributors(), type);
        for (EditorToolstripTabContributor tabContributor: tabContributors ) {
            TSTabConfiguration tabConfig = tabContributor.getTSTabConfiguration();
            tabConfig.setContributeToName(tabToContributeTo.getName());
            registry.addTabConfiguration(tabConfig);

            for (TSToolSet supportingToolSet: tabContributor.getSupportingToolSets()) {
                registry.addToolSetContents(supportingToolSet.getContents());
            }
        }
    }

    /**
     * Collections.sort is stable, so contributors with equal priority keep their input order.
     */
    public static <T extends Prioritizable> void sortPrioritizables(List<T> prioritizables) {
        Collections.sort(prioritizables, createPrioritizerComparator());
    }

    static <T extends Prioritizable> Comparator<T> createPrioritizerComparator() {
        return new Comparator<T>() {
            public int compare(T t1, T t2) {
                // Negates the natural order so higher priorities sort first: for priorities 10 and
                // 5, compareTo gives a positive value, which becomes negative, so 10 comes first.
                return ((Integer) (t1.getPriority())).compareTo(t2.getPriority()) * -1;
            }
        };
    }

    /**
     * Declared after the bundles, so the lookup in this initialiser sees them.
     */
    public static final ToolBarID MAIN_TOOLBAR_ID = new DefaultToolBarID("Editor Toolbar", lookup("toolbar.editor"));

    public static Action createRunOrPublishAction(final Editor editor, EditorAction action, String ttt, IconContainer icon, final AbstractFileConfiguration.Type<?> type) 
    {
        // Delegates with no run menu, so the popup falls back to the configuration menu and no
        // error handler is passed.
        return createRunOrPublishAction(editor, action, ttt, icon, type, null);
    }

    /**
     * Triggering the action runs the type's default configuration for the editor. Its popup shows
     * the given run menu, or, without one, a configuration menu built from scratch on each popup
     * event.
     */
    public static Action createRunOrPublishAction(final Editor editor, EditorAction action, String ttt, IconContainer icon, final AbstractFileConfiguration.Type<?> type, @Nullable final RunMenu runMenu) 
    {
        EditorAction.ObservableAction editorAction = action.getAction();
        editorAction.setObserver(new Observer() {
            public void update(Observable o, Object arg) {
                // Without a run menu the execution error handler is null.
                MatlabExecutionErrorHandler errorHandler = runMenu != null ? runMenu.getMatlabExecutionErrorHandler() : null;
                MatlabPluginUtils.executeDefaultConfiguration(editor, type, errorHandler);
            }
        });
        ChildAction runAction = new ChildAction(editorAction, false);
        runAction.setName(ttt);
        runAction.putValue("buttonIcon", icon.getIcon());
        runAction.putValue("toolTipProvider", MatlabToolBarContributor.createToolTipProvider(editor, type));
        runAction.putValue("PopupListener", new PopupListener() {
            public void onPopupEvent(JComponent gui, final PopupListener.PopupCallback popupCallback) {
                if (runMenu == null) {
                    // A new popup is built and customised on every popup event, so it reflects the
                    // current configurations.
                    ConfigurationPopupMenuCustomizer customizer = MatlabPluginUtils.createMenuCustomizer(editor, type);
                    final MJPopupMenu popup = new MJPopupMenu();
                    customizer.customize(popup);
                    popupCallback.show(popup);
                } else {
                    runMenu.show(popupCallback);
                }
            }
        });
        return runAction;
    }
    
}
