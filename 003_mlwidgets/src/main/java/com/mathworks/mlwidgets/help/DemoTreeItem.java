package com.mathworks.mlwidgets.help;

import com.mathworks.util.LanguageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

/**
 * Single item in the demo tree.
 */
public class DemoTreeItem implements HelpTreeItem, DemoInfoItem, TreeNode {
    /** indicating the level of a demo (which type of demo item) */
    enum DemoLevel {
        /** toplevel, root of all demos */
        ROOT,
        /** intro page */
        INTRO_PAGE,
        /** toplevel above a section toplevel for a product */
        TOP_LEVEL,
        /** toplevel for a section of a product demos */
        SECTION,
        /** toplevel for a product */
        PRODUCT,
        /** used for actual demo titles */
        DEMO,
        /** used to store a dummy node */
        DUMMY;
    }

    private DemoLevel fLevel;
    private String fType;
    private String fRelativeFilename;
    private String fFilename;
    private String fXmlFilename;
    private String fSource;
    private String fCallback;
    private String fTextDescription;
    private String fLabel;
    private String fProduct;
    private Icon fIcon;
    private TreeNode fParent;
    private String fProductType;
    private Collection<DemoTreeItem> fChildren;

    DemoTreeItem(final DemoLevel inLevel) {
        fLevel = inLevel;
    }

    DemoTreeItem() {
        this(DemoLevel.DEMO);
    }

    public TreeNode getTreeNode() {
        return this;
    }

    public void accept(final HelpTreeItemVisitor inVisitor) {
        inVisitor.visit(this);
    }

    void setType(String inType) {
        fType = inType;
    }

    DemoLevel getLevel() {
        return fLevel;
    }

    public String getType() {
        return fType;
    }

    void setProductType(final String inProductType) {
        fProductType = inProductType;
    }

    /*
     * The product type is inherited from the nearest ancestor that has one set,
     * so this goes up the tree until a non-blank product type is found.
     */
    public String getProductType() {
        // Walks up through parents and stops at the first non-DemoTreeItem parent, so a foreign
        // TreeNode ends the inheritance chain and yields "".
        TreeNode loopItem = this;
        while (loopItem != null && loopItem instanceof DemoTreeItem) { // With valid items
            String itemProductType = ((DemoTreeItem)loopItem).getItemProductType();
            // A blank or whitespace-only product type counts as unset, so an item set to "  "
            // still inherits from its ancestor.
            if (itemProductType != null && itemProductType.trim().length() > 0) {
                return itemProductType;
            }
            loopItem = loopItem.getParent();
        }
        return "";
    }

    public void addChild(final TreeNode inNode) {
        // Children are created lazily, so a leaf never allocates a list and getChildren() can
        // return null.
        if (fChildren == null) {
            fChildren = new ArrayList<DemoTreeItem>();
        }
        // Nodes that are not DemoTreeItem are dropped silently, so getChildCount() may be lower
        // than the number of addChild calls.
        if (inNode instanceof DemoTreeItem) {
            fChildren.add((DemoTreeItem)inNode);
        }
    }

    private String getItemProductType() {
        return fProductType;
    }

    public void setRelativeFilename(String inFilename) {
        fRelativeFilename = inFilename;
    }

    public String getRelativeFilename() {
        return fRelativeFilename;
    }

    public final String getFilename() {
        return getFilename(LanguageUtils.getHelpLanguage());
    }

    public final String getFilename(String inLocale) {
        // A null or empty relative name is returned unchanged and nothing is cached.
        if (getRelativeFilename() == null || getRelativeFilename().length() == 0) {
            return getRelativeFilename();
        }

        // The resolved path is cached on the first call, so a later call with a different locale
        // still gets the first locale's path. Changing the relative or XML filename afterwards
        // does not clear the cache either.
        if (fFilename == null) {
            fFilename = DemoInfoUtils.getAbsolutePath(getXmlFilename(), getRelativeFilename(), inLocale);
        }
        return fFilename;
    }

    void setXmlFilename(String inFilename) {
        fXmlFilename = inFilename;
    }

    public String getXmlFilename() {
        return fXmlFilename;
    }

    void setSource(String inSource) {
        fSource = inSource;
    }

    public String getSource() {
        return fSource;
    }

    void setCallback(String inCallback) {
        fCallback = inCallback;
    }

    public String getCallback() {
        return fCallback;
    }

    void setTextDescription(String inTextDescription) {
        fTextDescription = inTextDescription;
    }

    /**
     * @return Text description.
     */
    public String getTextDescription() {
        return fTextDescription;
    }

    public void setLabel(String inTitle) {
        fLabel = inTitle;
    }

    public String getLabel() {
        return fLabel;
    }

    public String getShortLabel() {
        return this.getLabel();
    }

    public void setProduct(String inProduct) {
        fProduct = inProduct;
    }

    /*
     * The product is inherited from the nearest ancestor that has one set,
     * so this goes up the tree until a non-null product is found.
     */
    public String getProduct() {
        TreeNode loopItem = this;
        // Unlike getProductType, an empty string counts as set here; only null makes the search go
        // on to the parent.
        while (loopItem != null && loopItem instanceof DemoTreeItem) { // With valid items
            String itemProduct = ((DemoTreeItem)loopItem).getItemProduct();
            if (itemProduct != null) {
                return itemProduct;
            }
            loopItem = loopItem.getParent();
        }
        return null;
    }

    private String getItemProduct() {
        return fProduct;
    }

    public void setIcon(Icon inIcon) {
        fIcon = inIcon;
    }

    void setIconName(final String inIconName) {
        setIcon(new ImageIcon(inIconName));
    }

    public Icon getIcon() {
        return fIcon;
    }

    public void setParent(final TreeNode inParent) {
        fParent = inParent;
    }

    public TreeNode getParent() {
        return fParent;
    }

    /**
     * Get the collection of child items.
     * @return Unmodifiable collection of items, or null if there are no children.
     */
    public Collection<DemoTreeItem> getChildren() {
        if (fChildren != null) {
            return Collections.unmodifiableCollection(fChildren);
        } else {
            return null;
        }
    }

    /**
     * Get the list of child items (because list is useful for indexing which is used extensively).
     * @return List of items.
     */
    private List<DemoTreeItem> getChildList() {
        // Returns the backing list itself when it is one, so callers must not change it. Otherwise
        // a fresh copy is made on every call.
        if (fChildren instanceof List<?>) {
            return (List<DemoTreeItem>)fChildren;
        } else {
            List<DemoTreeItem> list = new ArrayList<DemoTreeItem>();
            // Only reached when fChildren is non-null and not a List; callers check for null
            // first, since addAll would throw on null.
            list.addAll(fChildren);
            return list;
        }
    }

    /**
     * ToString -- returns the label.
     * @return label
     */
    @Override
    public String toString() {
        return getLabel();
    }

    void clear() {
        // Drops all children but leaves each child's parent link unchanged.
        fChildren = null;
    }

    public DemoTreeItem getChildAt(final int index) {

        // A negative index passes this check and makes get() throw; only indexes at or past the
        // size return null.
        if (fChildren != null && index < fChildren.size()) {
            return getChildList().get(index);
        }
        return null;
    }

    public int getChildCount() {
        return fChildren == null ? 0 : fChildren.size();
    }

    public int getIndex(final TreeNode inNode) {
        if (fChildren != null && inNode instanceof DemoTreeItem) {
            DemoTreeItem dti = (DemoTreeItem)inNode;
            // indexOf uses equals, which is identity here, so only this exact child instance is
            // found.
            return getChildList().indexOf(dti);
        }
        return -1;
    }

    /**
     * Returns whether this item may have children.
     * @return True unless this item is a leaf.
     */
    public boolean getAllowsChildren() {
        return !isLeaf();
    }


    /**
     * Returns whether this item is a leaf.
     * @return True for demo, intro page and dummy items.
     */
    public boolean isLeaf() {
        // Leaf status depends only on the level, so a leaf level reports no children allowed even
        // if children were added.
        return fLevel == DemoLevel.DEMO || fLevel == DemoLevel.INTRO_PAGE || fLevel == DemoLevel.DUMMY;
    }

    /**
     * Get an enumeration over children. Note that the enumeration 'children' can only be restarted by generating
     * a new enumeration.
     * @return Enumeration
     */
    public Enumeration<DemoTreeItem> children() {
        return new DemosEnumeration();
    }

    private class DemosEnumeration implements Enumeration<DemoTreeItem> {
        private Iterator<DemoTreeItem> iIterator;

        private DemosEnumeration() {
            // With no children the iterator stays null; hasMoreElements() is then false and
            // nextElement() throws NullPointerException.
            if (fChildren != null) {
                // The iterator is over the live collection, so adding a child during enumeration
                // makes the next call fail with ConcurrentModificationException.
                iIterator = fChildren.iterator();
            } else {
                iIterator = null;
            }
        }

        public boolean hasMoreElements() {
            return iIterator != null && iIterator.hasNext();
        }

        public DemoTreeItem nextElement() {
            return iIterator.next();
        }
    }

}
