/*
 * Static helpers for an explorer tree of ExplorerTreeItem nodes, many of them FileTreeItem nodes
 * that wrap files. The helpers search the tree and walk parent links, convert between items, files
 * and Swing TreePaths, build and pass drag-and-drop Transferables, and copy files with an optional
 * overwrite prompt. They also draw a zig-zag underline, fire listener events by reflection, and
 * build item subtrees from a file Tree or from a live EventList. Most searches go through toTree
 * or toSubtree, which adapt ExplorerTreeItem parent and child links to the generic Tree interface
 * that TreeUtils works on.
 */
package com.mathworks.mlwidgets.explorertree;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.mathworks.mlwidgets.explorertree.transfer.ExplorerTreeTransferType;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.util.Cache;
import com.mathworks.util.Converter;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Predicate;
import com.mathworks.util.Wrapper;
import com.mathworks.util.tree.Tree;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.util.tree.VisitStrategy;
import com.mathworks.util.tree.Visitor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.tree.TreeModel;

public class ExplorerTreeUtils {
    /**
     * Supplies the message text and dialog title for the overwrite prompt in copy.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.explorertree.resources.RES_ExplorerTree");
    /**
     * A local object-reference flavor whose class is ExplorerTreeTransferType; addTransferType
     * adds it to a Transferable and getTransferType reads it back.
     */
    private static final DataFlavor sTypeFlavor;
    private static final Predicate sFileItemPredicate;
    private static final Predicate sFolderItemPredicate;
    static {
        try { sTypeFlavor = new DataFlavor("application/x-java-jvm-local-objectref;class=" + ExplorerTreeTransferType.class.getName());}
        catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
        sFileItemPredicate = new Predicate<ExplorerTreeItem>() { public boolean accept(ExplorerTreeItem argItem) { return argItem instanceof FileTreeItem; }};
        // Folder items are file items whose File reports isDirectory, so the answer follows the
        // file system at the time of the call.
        sFolderItemPredicate = TreeUtils.and(ExplorerTreeUtils.getFileItemPredicate(), new Predicate<ExplorerTreeItem>() { public boolean accept(ExplorerTreeItem argItem) { return ((FileTreeItem)argItem).getFile().isDirectory(); }});
    }
    
    public static Predicate getFileItemPredicate() { return sFileItemPredicate; }
    public static Predicate getFolderItemPredicate() { return sFolderItemPredicate; } 
    
    /**
     * Follows getParent links until a node has no parent; argItem must not be null.
     */
    public static ExplorerTreeItem getRoot(ExplorerTreeItem argItem) {
        while (argItem.getParent() != null) {
            argItem = argItem.getParent();
        }
        return argItem;
    }

    public static javax.swing.tree.TreePath getRootPath(ExplorerTree argTree) {
        // Builds a one-element path that holds only the model root, cast to ExplorerTreeItem.
        return new javax.swing.tree.TreePath(new Object[] { (ExplorerTreeItem) argTree.getModel().getRoot() });
    }    
    
    /**
     * Walks up from argItem by getParent and compares each node by identity, so an item counts as
     * under itself. If argRoot is null, the walk reaches null, matches it and returns true.
     */
    public static boolean isUnder(ExplorerTreeItem argItem, ExplorerTreeItem argRoot) {
        if (argItem == argRoot) {
            return true;
        }
        if (argItem == null) {
            return false;
        }
        return isUnder(argItem.getParent(), argRoot);
    }
    /**
     * Walks up from argItem, including argItem itself, and returns true at the first FileTreeItem
     * whose File equals argRoot; it returns false once the walk passes the top node.
     */
    public static boolean isUnder(ExplorerTreeItem argItem, File argRoot) {
        if (argItem == null) {
            return false;
        }
        if (argItem instanceof FileTreeItem   &&   ((FileTreeItem)argItem).getFile().equals(argRoot)) {
            return true;
        }
        return isUnder(argItem.getParent(), argRoot);
    }
    
    /**
     * Keeps only FileTreeItem entries in input order; other item kinds are dropped, so the result
     * can be shorter than the input.
     */
    public static FileTreeItem[] getFileItems(ExplorerTreeItem[] argItems) {
        List<FileTreeItem> files = new LinkedList<FileTreeItem>();
        for (ExplorerTreeItem item : argItems) {
            if (item instanceof FileTreeItem) {
                files.add((FileTreeItem) item);
            }
        }
        return files.toArray(new FileTreeItem[files.size()]);
    }    
    
    /**
     * Same filter as getFileItems, but returns each file item's File in input order.
     */
    public static File[] getFiles(ExplorerTreeItem[] argItems) {
        List<File> files = new LinkedList<File>();
        for (ExplorerTreeItem item : argItems) {
            if (item instanceof FileTreeItem) {
                files.add(((FileTreeItem) item).getFile());
            }
        }
        return files.toArray(new File[files.size()]);
    }

    public static java.awt.Frame getFrame(ExplorerTree argTree) {
        return TreeUtils.findAncestorComponent(argTree, java.awt.Frame.class);
    }    
    
    /**
     * Finds the file's node from the model root, then asks TreeUtils for the TreePath of that
     * node.
     */
    public static javax.swing.tree.TreePath findFilePath(ExplorerTree argTree, File argFile) {
        FileTreeItem node = findFileNode(argTree, argFile);
        return TreeUtils.getPath(ExplorerTreeUtils.toTree(node), node);        
    }

    public static FileTreeItem findFileNode(ExplorerTree argTree, File argFile) {
        return findFileNode((ExplorerTreeItem) argTree.getModel().getRoot(), argFile);
    }    
    
    /**
     * Collects every FileTreeItem reachable from the tree's root item, in the order TreeUtils.find
     * visits them.
     */
    public static FileTreeItem[] getAllFileItems(ExplorerTree argTree) {
        List<FileTreeItem> found = new LinkedList<FileTreeItem>();
        TreeUtils.find(ExplorerTreeUtils.toTree(argTree.getRootItem()), new VisitStrategy(getFileItemPredicate()), found);
        return found.toArray(new FileTreeItem[found.size()]);
    }
    
    /**
     * @return Returns the first item found in the subtree, or null if none matches.
     */
    @SuppressWarnings("unchecked")
    public static ExplorerTreeItem find(ExplorerTreeItem argRoot, Predicate<ExplorerTreeItem> argPredicate) {
        // Searches the subtree below argRoot and returns only the first match that TreeUtils.find
        // collects.
        List<ExplorerTreeItem> found = new LinkedList<ExplorerTreeItem>();
        TreeUtils.find(ExplorerTreeUtils.toSubtree(argRoot), new VisitStrategy(argPredicate), found);
        return found.size() == 0 ? null : found.get(0);
    }     
    
    /**
     * A node matching several of argTypes is added only once because the inner loop breaks at the
     * first match; input order is kept.
     */
    public static ExplorerTreeItem[] getItemsByType(ExplorerTreeItem[] argNodes, Class... argTypes) {
        List<ExplorerTreeItem> filtered = new LinkedList<ExplorerTreeItem>();
        for (ExplorerTreeItem node : argNodes) {
            for (Class types : argTypes) {
                if (types.isInstance(node)) {
                    filtered.add(node);
                    break;
                }
            }
        }
        return filtered.toArray(new ExplorerTreeItem[filtered.size()]);
    }    
    /**
     * The array is made with Array.newInstance, so its runtime component type is argType and
     * callers can store it as T[].
     */
    public static <T extends ExplorerTreeItem> T[] getItemsByType(ExplorerTreeItem[] argNodes, Class<T> argType) {
        List<T> filtered = new LinkedList<T>();
        for (ExplorerTreeItem node : argNodes) {
            if (argType.isInstance(node)) {
                filtered.add( (T) node);
            }
        }
        return filtered.toArray( (T[]) Array.newInstance(argType, filtered.size()));
    }

    /**
     * Combines the file-item test with File.equals against argFile and searches only the subtree
     * under argRoot for a single match.
     */
    public static FileTreeItem findFileNode(ExplorerTreeItem argRoot, final File argFile) {
        Predicate predicate = TreeUtils.and(ExplorerTreeUtils.getFileItemPredicate(),
                new Predicate<FileTreeItem>()   {
                    public boolean accept(FileTreeItem argNode)    {
                        return argNode.getFile().equals(argFile);
                    }
                });        
        
        VisitStrategy strategy = new VisitStrategy(predicate);
        return (FileTreeItem) TreeUtils.findSingle(TreeUtils.subtree(ExplorerTreeUtils.toTree(argRoot), argRoot), strategy);
    }
    
    /**
     * Reuses a cached path for the given bounds. If the cache load throws IOException, nothing is
     * drawn and the color is left unchanged.
     */
    public static void drawZigZag(java.awt.Graphics2D g, java.awt.geom.Rectangle2D argBounds, java.awt.Color argColor) {
        try {
            GeneralPath path = sZigZagCache.get(argBounds);
            g.setColor(argColor);
            g.draw(path);
        }
        catch (IOException e) {
            // Do nothing
        }
    }

    /**
     * Maps bounds rectangles to zig-zag paths; the loader builds each path with createZigZagPath.
     */
    private static final Cache<Rectangle2D, GeneralPath> sZigZagCache =
            new Cache<Rectangle2D, GeneralPath>(new Cache.Loader<Rectangle2D, GeneralPath>() {
            public GeneralPath load(final Rectangle2D bounds) throws IOException {
                return createZigZagPath(bounds);
            }
    }, 256);

    /**
     * Draws a row of V shapes along the bottom of argBounds: each zig is 4 wide, rising 1.2 from
     * botY to zigY and falling back. For bounds x=0, y=0, width 22, height 16: zigY=12.8, botY=14,
     * startX=3, endX=20, and numZigZags=(int)(17/4)=4, so the zigs cover x from 3 to 19. Bounds
     * narrower than 5 give no zigs and an empty path.
     */
    private static GeneralPath createZigZagPath(final Rectangle2D argBounds) {
        final double zigY = argBounds.getY() + argBounds.getHeight() - 3.2;
        final double botY = argBounds.getY() + argBounds.getHeight() - 2;
        final double startX = argBounds.getX() + 3;
        final double endX = argBounds.getX() + argBounds.getWidth() - 2;
        final double zigWidth = 4.0;
        // The cast truncates, so a leftover width smaller than one zig is left undrawn rather than
        // partly drawn.
        final int numZigZags = (int) ((endX - startX) / zigWidth);
        final GeneralPath midLines = new GeneralPath();

        double xval = startX;
        for (int i = 0; i < numZigZags; i++) {
            // Both segments are appended with connect=false, so each is a separate subpath and no
            // line joins one V to the next.
            midLines.append(new Line2D.Double(xval, botY, xval + zigWidth / 2, zigY), false);
            midLines.append(new Line2D.Double(xval + zigWidth / 2, zigY, xval + zigWidth, botY), false);
            xval += zigWidth;
        }
        return midLines;
    }

    /**
     * True as soon as any flavor is the Java file-list type; an empty argument list gives false.
     */
    public static boolean hasFileList(DataFlavor... argFlavors) {
        for (DataFlavor flavor : argFlavors) {
            if (flavor.isFlavorJavaFileListType()) {
                return true;
            }
        }
        return false;
    }    
    
    /**
     * Detects the flavor that createObjectTransferable offers: a local object-reference MIME type
     * that names java.util.List after its first character.
     */
    public static boolean hasObject(DataFlavor... argFlavors) {
        for (DataFlavor flavor : argFlavors) {                    
            if (flavor.getMimeType() != null  &&
                flavor.getMimeType().startsWith("application/x-java-jvm-local-objectref")   && 
                flavor.getMimeType().indexOf("java.util.List") > 0) {
                return true;
            }
        }
        return false;
    }    
    /**
     * Tries each text flavor in order and returns the whole text of the first one that reads
     * without an exception. A failing flavor is skipped and the next text flavor is tried; null is
     * returned when none succeeds.
     */
    public static String getText(Transferable argTransferable) {
        for (DataFlavor flavor : argTransferable.getTransferDataFlavors()) {
            if (flavor.isFlavorTextType()) {
                Reader reader = null;
                try {
                    reader = flavor.getReaderForText(argTransferable);
                    StringWriter sw = new StringWriter();
                    int bufsize = 512;
                    char[] buf = new char[bufsize];
                    int count = 0;
                    // Reads in 512-character chunks until read returns -1 at end of stream.
                    while ((count = reader.read(buf)) > 0) {
                        sw.write(buf, 0 ,count);
                    }
                    return sw.toString();
                }
                catch (Exception e) {
                    // Do nothing;
                }
                finally {
                    // The reader is closed whether the read worked or not, and an error while
                    // closing is ignored.
                    if (reader != null){
                        try {
                            reader.close();
                        } catch (Exception e) {
                            // don't care, pass
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Reads the object list and returns true if any non-null element is an instance of argType; a
     * missing or empty list gives false.
     */
    public static boolean hasObject(Class argType, Transferable argTransferable) {        
        List objects = getObjects(Object.class, argTransferable);
        if (objects == null || objects.size() == 0) {
            return false;
        }
        for (Object object : objects) {
            if (object != null &&  argType.isInstance(object)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the list from the first object-list flavor, or null if there is no such flavor or
     * reading it fails. The cast is unchecked, so elements are not tested against argType here.
     */
    public static <C> List<C> getObjects(Class<C> argType, Transferable argTransferable) {
        for (DataFlavor flavor : argTransferable.getTransferDataFlavors()) {
            if (flavor.getMimeType() != null  &&
                    flavor.getMimeType().startsWith("application/x-java-jvm-local-objectref")   && 
                    flavor.getMimeType().indexOf("java.util.List") > 0) {
                try {
                    return (List<C>) argTransferable.getTransferData(flavor);
                }
                catch (UnsupportedFlavorException e) {
                    return null;
                }
                catch (IOException e) {
                    return null;
                }
            }
        }
        return null;        
    }    
    
    /**
     * Builds a Transferable that offers one object-list flavor and hands back argObjects wrapped
     * by Arrays.asList, which getObjects and hasObject then read.
     */
    public static <C> Transferable createObjectTransferable( final C... argObjects) {
        return new Transferable() {        
            final DataFlavor fFlavor;
            {
                try {
                    // The same MIME prefix and list class that hasObject and getObjects test for,
                    // so these transferables are recognized by those methods.
                    fFlavor = new DataFlavor("application/x-java-jvm-local-objectref;class=java.util.List");
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }                    
            
            public DataFlavor[] getTransferDataFlavors()
            {
                return new DataFlavor[] { fFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor argFlavor)
            {
                return argFlavor.equals(fFlavor);
            }

            public Object getTransferData(DataFlavor argFlavor)
                    throws UnsupportedFlavorException, IOException
            {
                return Arrays.asList(argObjects);
            }                                
        };
    }
    
    /**
     * Only a single-object selection also offers a string flavor, made from argConverter; for zero
     * or several objects only the object flavor is offered.
     */
    public static <C> Transferable createObjectAndStringTransferable( C[] argObjects, Converter<C, String> argConverter) {
        if (argObjects.length == 1) {
            return MJTransferable.getCombinedTransferable(
                    createObjectTransferable(argObjects), 
                    new MJTransferable(argConverter.convert(argObjects[0]), MJDataFlavor.stringFlavor));
        }
        return createObjectTransferable(argObjects);
    }
    
    /**
     * Returns an empty array when the file-list data is null or not a List, and null when the
     * flavor is unsupported or reading fails, so callers must handle both results.
     */
    public static File[] getFileList(Transferable argTransferable) {
        try {
            Object data = argTransferable.getTransferData(MJDataFlavor.javaFileListFlavor);
            if (data == null || !(data instanceof List)) {
                return new File[0];
            }
            return MJDataFlavor.decodeJavaFileListFlavor(argTransferable);            
        } catch (UnsupportedFlavorException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }
    
    /**
     * Returns the transfer type carried by addTransferType, or argDefault when the flavor is
     * absent or reading it throws.
     */
    public static ExplorerTreeTransferType getTransferType(Transferable argTransferable, ExplorerTreeTransferType argDefault) {
        ExplorerTreeTransferType type = argDefault;
        if (argTransferable.isDataFlavorSupported(sTypeFlavor)) {
            try {
                type = (ExplorerTreeTransferType) argTransferable.getTransferData(sTypeFlavor);
            } catch (Exception e) {}
        }
        return type;
    }    
    
    /**
     * Wraps argTransferable and appends sTypeFlavor as one more flavor; every other flavor and its
     * data is passed through to the wrapped object.
     */
    public static Transferable addTransferType(final ExplorerTreeTransferType argType,
                                               final Transferable argTransferable) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                DataFlavor[] flavors = argTransferable.getTransferDataFlavors();
                DataFlavor[] newFlavors = new DataFlavor[flavors.length + 1];
                System.arraycopy(flavors, 0, newFlavors, 0, flavors.length);
                newFlavors[newFlavors.length - 1] = sTypeFlavor;
                return newFlavors;
            }

            public boolean isDataFlavorSupported(DataFlavor argF) {
                // The type flavor is matched by identity, so only the shared sTypeFlavor instance
                // counts; other flavors are checked by the wrapped transferable.
                return argF == sTypeFlavor || argTransferable.isDataFlavorSupported(argF);
            }

            public Object getTransferData(DataFlavor argFlavor) throws UnsupportedFlavorException, IOException {
                if (argFlavor == sTypeFlavor) {
                    return argType;
                }
                return argTransferable.getTransferData(argFlavor);
            }                    
        };
    }
    
    /**
     * Uses the nearest item that TreeUtils.findAncestor finds with the folder predicate and
     * returns its File, or null when none is found.
     */
    public static File getFolder(ExplorerTreeItem argItem) {
        FileTreeItem item = (FileTreeItem) TreeUtils.findAncestor(toTree(argItem), argItem, getFolderItemPredicate());
        return item == null ? null : item.getFile();
    }    
    
    /**
     * Like getFolder but accepts any file item, folder or not.
     */
    public static File getFile(ExplorerTreeItem argItem) {
        FileTreeItem item = (FileTreeItem) TreeUtils.findAncestor(toTree(argItem), argItem, getFileItemPredicate());
        return item == null ? null : item.getFile();
    }
    
    /**
     * Joins the short date and short time for the default locale with a space. A missing file has
     * lastModified 0, so it shows the epoch instant.
     */
    public static String getModifiedTimeString(File argFile) {
        Date date = new Date(argFile.lastModified());
        return 	DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date) +
               	" " +
               	DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
    }    
    
    /**
     * Copies each file into argDest under its own name, records each written copy in argCopied,
     * and records each IOException in argFailures keyed by the source file. Returns true only when
     * argFailures is empty afterwards, so entries already in the map also make it return false.
     */
    public static boolean copy(Map<File, IOException> argFailures, Collection<File> argCopied, 
            boolean argConfirmOverwrites, File argDest, File... argFiles) {
        for (File file : argFiles) {
            try {
                File copy = new File(argDest, file.getName());
                boolean copyIt = true;
                // When source and target are the same file, the copy gets a new name from
                // FileUtils.getNextNamedFile built from "Copy" and "of_" plus the name, so the
                // source is not copied onto itself.
                if (FileUtils.compareCanonicalPaths(copy, file) == 0) {
                    String name = "of_" + file.getName();
                    copy = FileUtils.getNextNamedFile(argDest, "Copy", name, false, "_", new FileFilter[0]);
                }
                else if (argConfirmOverwrites && copy.exists()) {                
                    // The prompt shows the name and both modified times; any answer other than
                    // Yes, including closing the dialog, skips that file without recording a
                    // failure.
                    copyIt = MJOptionPane.showConfirmDialog(null,
                            MessageFormat.format(ExplorerTreeUtils.sRes.getString("error.ConfirmOverwrite"),
                                                 copy.getName(),
                                                 ExplorerTreeUtils.getModifiedTimeString(copy),
                                                 ExplorerTreeUtils.getModifiedTimeString(file)),
                            ExplorerTreeUtils.sRes.getString("error.ConfirmOverwriteTitle"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
                }
                
                if (copyIt) {
                    FileUtils.copyFile(file, copy);
                    argCopied.add(copy);
                }
            } catch (IOException e) {
                argFailures.put(file, e);
            }
        }
        return argFailures.size() == 0;
    }

    /**
     * Builds the TreePath of argNode through the toTree adapter.
     */
    public static javax.swing.tree.TreePath getPath(ExplorerTreeItem argNode) {
        return TreeUtils.getPath(ExplorerTreeUtils.toTree(argNode), argNode);
    }

    /**
     * A null array gives an empty result; otherwise each path's last component must be an
     * ExplorerTreeItem or the cast throws.
     */
    public static ExplorerTreeItem[] getItems(javax.swing.tree.TreePath[] argPaths) {
        if (argPaths == null) {
            return new ExplorerTreeItem[0];
        }
        ExplorerTreeItem[] nodes = new ExplorerTreeItem[argPaths.length];
        for (int n = 0; n < nodes.length; n++) {
            nodes[n] = (ExplorerTreeItem) argPaths[n].getLastPathComponent();
        }
        return nodes;
    }

    /**
     * Groups items by getManager in two passes: first into lists, then into arrays. Items keep
     * their input order within a group, but the map order of managers is not defined because it is
     * a HashMap.
     */
    public static Map<ExplorerTreeItemManager, ExplorerTreeItem[]> getItemsByManager(ExplorerTreeItem[] argNodes) {
        Map<ExplorerTreeItemManager, List<ExplorerTreeItem>> managerToNodes = new HashMap<ExplorerTreeItemManager, List<ExplorerTreeItem>>();        
        for (ExplorerTreeItem node : argNodes) {
            ExplorerTreeItemManager manager = node.getManager();
            List<ExplorerTreeItem> nodes = managerToNodes.get(manager);
            if (nodes == null) {
                nodes = new LinkedList<ExplorerTreeItem>();
                managerToNodes.put(manager, nodes);
            }
            nodes.add(node);
        }
        
        Map<ExplorerTreeItemManager, ExplorerTreeItem[]> managerToDsep = new HashMap<ExplorerTreeItemManager, ExplorerTreeItem[]>();
        for (Map.Entry<ExplorerTreeItemManager, List<ExplorerTreeItem>> entry : managerToNodes.entrySet()) {
            managerToDsep.put(entry.getKey(), entry.getValue().toArray(new ExplorerTreeItem[entry.getValue().size()]));
        }
        return managerToDsep;        
    }    
    
    /**
     * For each non-null path whose last component is an ExplorerTreeItem, it first fires that
     * node's own listeners. It then fires the ancestor listeners of the node itself and of every
     * parent up to the top. For path A/B/C, that is node listeners of C, then ancestor listeners
     * of C, B and A.
     */
    public static <E extends EventObject, L extends EventListener> void fireItemListeners(String argTypeName, Class<E> argEventClass, E argEvent, Class<L> argListenerClass, Map<ExplorerTreeItem, ? extends Collection<L>> argNodeListeners, Map<ExplorerTreeItem, ? extends Collection<L>> argAncenstorListeners, javax.swing.tree.TreePath... argPaths) {
        if (argPaths != null) {
            for (javax.swing.tree.TreePath path : argPaths) {
                if (path != null) {
                    Object object = path.getLastPathComponent();
                    if (object instanceof ExplorerTreeItem) {
                        ExplorerTreeItem node = (ExplorerTreeItem) object;
                        fireItemListeners(argTypeName, argEventClass, argEvent, argListenerClass, argNodeListeners.get(node));
                        while (node != null) {
                            fireItemListeners(argTypeName, argEventClass, argEvent, argListenerClass, argAncenstorListeners.get(node));
                            node = node.getParent();
                        }
                    }
                }
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    public static <E extends EventObject, L extends EventListener> void fireItemListeners(String argMethodName, Class<E> argEventClass, E argEvent, Class<L> argListenerClass, Iterable<L> argListeners) {
        if (argListeners != null) {
            try {                
                for (EventListener listener : argListeners) {
                    argListenerClass.getMethod(argMethodName, argEventClass).invoke(listener, argEvent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException("Could not fire item event type " + argMethodName, e);
            }
        }
    }    
    
    /**
     * Checks only the direct children of argParent and compares unwrapped values by identity, so
     * an equal but different object is not found.
     */
    public static <T> ExplorerTreeItem find(ExplorerTreeItem argParent, Wrapper<T, ExplorerTreeItem> argWrapper, T argChild) {
        for (int i = 0; i < argParent.getChildCount(); i++) {
            ExplorerTreeItem child = argParent.getChild(i); 
            T unwrapped = argWrapper.unwrap(child);
            if (unwrapped != null && unwrapped == argChild) {
                return child;
            }
        }        
        return null;
    }
    
    /**
     * Adds an event list listener which mirrors the contents of the given eventlist
     */    
    public static <T> void createList(final EventList<T> argList, final ExplorerTreeItem argRoot, final Wrapper<T, ExplorerTreeItem> argWrapper) {
        // Children for the current elements are added right away on the calling thread, in list
        // order, before the listener is registered.
        for (T object : argList) {
            argRoot.addChild(argWrapper.wrap(object));
        }
        
        final ListEventListener listener = new ListEventListener<T>() {    
            // Copy of the list as of the last handled change, used to recover deleted elements
            // that are no longer in argList.
            ArrayList<T> iSnapshot = new ArrayList<T>(argList); 
            
            // Tree changes are passed to MJUtilities.runOnEventDispatchThread; the new child goes
            // through addChild without the list index.
            private void add(final T argObject) {                
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        argRoot.addChild(argWrapper.wrap(argObject));
                    }
                });
            }
            // Finds the child for the object by identity at run time and does nothing if it is
            // already gone.
            private void remove(final T argObject) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        ExplorerTreeItem node = find(argRoot, argWrapper, argObject);
                        if (node != null) {
                            argRoot.removeChild(node);
                        }
                    }
                });                
            }
            // Calls update on the matching child so it can refresh its display; an object with no
            // child is ignored.
            private void refresh(final T argObject) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        ExplorerTreeItem node = find(argRoot, argWrapper, argObject);
                        if (node != null) {
                            node.update();
                        }
                    }
                });                
            }    
            
            public void listChanged(ListEvent<T> listEvent) {
                while (listEvent.next()) {                        
                    int index = listEvent.getIndex();
                    switch (listEvent.getType()) {
                    case ListEvent.DELETE:
                        // A deleted element is gone from argList, so it is read from the snapshot,
                        // which is kept in step with the changes handled so far; reading argList
                        // here would return the wrong element or go out of bounds.
                        remove(iSnapshot.remove(index));
                        break;
                    case ListEvent.UPDATE:
                        // Keeps the snapshot entry current, so a later DELETE at this index in the
                        // same event removes the new value's node.
                        iSnapshot.set(index, argList.get(index));
                        refresh(argList.get(index));
                        break;
                    case ListEvent.INSERT:
                        // Inserting into the snapshot shifts later entries, keeping indices in
                        // step with argList for the following changes in the event.
                        T inserted = argList.get(index);
                        iSnapshot.add(index, inserted);
                        add(inserted);
                        break;
                    }
                }
                // The snapshot is retaken after all changes in the event are handled, so it
                // matches argList for the next event.
                iSnapshot = new ArrayList(argList);
            }
        };        
        argList.addListEventListener(listener);
        // The listener is detached when argRoot is destroyed, so a destroyed root no longer
        // receives list changes.
        argRoot.addDestructor(new Runnable() {
            public void run() {
                argList.removeListEventListener(listener);
            }}
        );                
    }    
    
    /**
     * Calls destroy on every item in the subtree, argRoot included, in the order TreeUtils.visit
     * uses.
     */
    public static void destroySubtree(ExplorerTreeItem argRoot) {
        TreeUtils.visit(toSubtree(argRoot), new Visitor<ExplorerTreeItem>() {
            public void visit(ExplorerTreeItem argItem) {
                argItem.destroy();
            }});
    }
    /**
     * Expands argNode and then each descendant, depth first. A parent is expanded before its
     * children.
     */
    public static void expandAll(ExplorerTree argTree, ExplorerTreeItem argNode) {
        argTree.expandPath(getPath(argNode));
        for (int i = 0; i < argNode.getChildCount(); i++) {
            expandAll(argTree, argNode.getChild(i));
        }
    }
    
    /**
     * Expands argNode and its children only; grandchildren keep their current state.
     */
    public static void expandDirectChildren(ExplorerTree argTree, ExplorerTreeItem argNode) {
        argTree.expandPath(getPath(argNode));
        for (int i = 0; i < argNode.getChildCount(); i++) {
            argTree.expandPath(getPath(argNode.getChild(i)));
        }
    }    
    
    /**
     * Builds FileTreeItems under argParent from argTree: folders first, then files, each group
     * sorted by name ignoring case. Each folder item is built recursively before the next folder.
     * A null argRoot starts from argTree's root.
     */
    public static void create(ExplorerTreeItem argParent, 
                               ExplorerTreeItemManager argManager,
                               Tree<File> argTree,
                               File argRoot) {
        List<File> files = new LinkedList<File>();
        List<File> directories = new LinkedList<File>();
        if (argRoot == null) {
            argRoot = argTree.getRoot();
        }
        for (int i = 0; i < argTree.getChildCount(argRoot); i++) {
            File child = argTree.getChild(argRoot, i);
            // Folders are chosen by File.isDirectory at build time, not by whether argTree gives
            // the node children.
            if (child.isDirectory()) {
                directories.add(child);
            }
            else {
                files.add(child);
            }
        }
        
        Comparator<File> compator = new Comparator<File>() {
            public int compare(File f1, File f2) {
                return f1.getName().compareToIgnoreCase(f2.getName());
            }};
        Collections.sort(directories, compator);
        Collections.sort(files, compator);
        for (File directory : directories) {
            FileTreeItem node = new FileTreeItem(argParent, argManager, directory);
            create(node, argManager, argTree, directory);
        }
        for (File file : files) {
            new FileTreeItem(argParent, argManager, file);
        }        
    }
    
    /**
     * True when getItemByPath finds an item for the semicolon-separated label path.
     */
    public static boolean pathExists(ExplorerTree argTree, String argPath) {
        return getItemByPath(argTree, argPath) != null;
    }
    
    /**
     * Treats argPath as labels separated by semicolons: the first must match the root and each
     * next label picks a direct child. For "Root;Src;Main", the root must be labelled Root, then
     * the child labelled Src, then its child labelled Main. Returns null when the string has no
     * tokens, the model or root is missing, or any level has no match.
     */
    public static ExplorerTreeItem getItemByPath(ExplorerTree argTree, String argPath) {
        TreeModel model = argTree.getModel();
        StringTokenizer tokenizer = new StringTokenizer(argPath, ";");
        if (!tokenizer.hasMoreTokens() || model == null || model.getRoot() == null || 
                !matchesLabel(argTree, model.getRoot(), tokenizer.nextToken())) {
            return null;
        }                
        
        Object parent = model.getRoot();
        while (parent != null && tokenizer.hasMoreTokens()) {
            String path = tokenizer.nextToken();
            parent = findDirectChild(argTree, parent, path);            
        }
        return (ExplorerTreeItem) parent;
    }
        
    /**
     * A null path gives DEFAULT. Otherwise the state combines expanded and selected, plus editing
     * only when the tree is editing exactly this path.
     */
    public static ExplorerTreeItemState getState(final ExplorerTree argTree, final ExplorerTreeItem argItem) {
        javax.swing.tree.TreePath path = getPath(argItem);
        if (path == null) {
            return ExplorerTreeItemState.DEFAULT;
        }
        return ExplorerTreeItemState.getInstance(argTree.isExpanded(path), 
                                                 argTree.isPathSelected(path), 
                                                 argTree.isEditing() && argTree.getEditingPath() != null && argTree.getEditingPath().equals(path));
    }    
    
    /**
     * Returns null, not DEFAULT, when no item matches the label path.
     */
    public static ExplorerTreeItemState getState(final ExplorerTree argTree, final String argPath) {
        ExplorerTreeItem item = getItemByPath(argTree, argPath);
        return item != null ? getState(argTree, item) : null;
    }
    
    /**
     * Asks the item for its appearance in the tree's item context and current state, then copies
     * it, using the tree font when the item gives none.
     */
    public static ExplorerTreeItemAppearance getAppearance(final ExplorerTree argTree, final ExplorerTreeItem argItem) {
        ExplorerTreeItemState state = getState(argTree, argItem);
        ExplorerTreeItemAppearance appearance = argItem.getAppearance(argTree.getItemContext(), state);
        return new ExplorerTreeItemAppearance (
                 appearance.getLabel(), appearance.getToolTip(), 
                 appearance.getFont() != null ? appearance.getFont() : argTree.getFont(), appearance.getIcon());        
    }    
    
    public static ExplorerTreeItemAppearance getAppearance(final ExplorerTree argTree, String argPath) {
        ExplorerTreeItem item = getItemByPath(argTree, argPath);
        return item != null ? getAppearance(argTree, item) : null;
    }
    
    /**
     * Items compare by their displayed label from getAppearance, so a null label never matches;
     * other objects compare by toString.
     */
    public static boolean matchesLabel(ExplorerTree argTree, Object argObject, String argLabel) {
        if (argObject instanceof ExplorerTreeItem) {
            ExplorerTreeItemAppearance appearance = getAppearance(argTree, (ExplorerTreeItem) argObject);
            return appearance.getLabel() != null && appearance.getLabel().equals(argLabel);
        }
        else {
            return argObject.toString().equals(argLabel);
        }
    }
    
    /**
     * Returns the first child of argParent in model order whose label matches, or null if none
     * does.
     */
    public static ExplorerTreeItem findDirectChild(ExplorerTree argTree, Object argParent, String argLabel) {
        TreeModel model = argTree.getModel();
        for (int i = 0; i < model.getChildCount(argParent); i++) {
            Object child = model.getChild(argParent, i);
            if (matchesLabel(argTree, child, argLabel)) {
                return (ExplorerTreeItem) child;
            }
        }
        return null;
    }
    
    /**
     * Adapts ExplorerTreeItem links to a Tree whose root is reported as null and is left to
     * TreeUtils.createWithUnknownRoot. Each method accepts null and then gives 0 children, a null
     * child or a null parent.
     */
    public static Tree<ExplorerTreeItem> toTree(final ExplorerTreeItem argRoot) {
        return TreeUtils.createWithUnknownRoot(argRoot, new Tree<ExplorerTreeItem>() {
            public int getChildCount(ExplorerTreeItem argParent) {
                return argParent != null ? argParent.getChildCount() : 0;
            }

            public ExplorerTreeItem getChild(ExplorerTreeItem argParent, int argIndex) {
                return argParent != null ? argParent.getChild(argIndex) : null;
            }

            public ExplorerTreeItem getParent(ExplorerTreeItem argChild) {
                return argChild != null ? argChild.getParent() : null;
            }

            public ExplorerTreeItem getRoot() {
                return null;
            }});
    }
    
    /**
     * Adapts the items below argRoot to a Tree rooted at argRoot. getParent returns null at
     * argRoot, so upward walks stop there. These methods do not accept null.
     */
    public static Tree<ExplorerTreeItem> toSubtree(final ExplorerTreeItem argRoot) {
        return new Tree<ExplorerTreeItem>() {

            public int getChildCount(ExplorerTreeItem argParent) { return argParent.getChildCount(); }

            public ExplorerTreeItem getChild(ExplorerTreeItem argParent, int argIndex) {
                return argParent.getChild(argIndex);
            }

            public ExplorerTreeItem getParent(ExplorerTreeItem argChild) {
                return argChild == getRoot() ? null : argChild.getParent();
            }

            public ExplorerTreeItem getRoot() { return argRoot; }};
    }    
}
