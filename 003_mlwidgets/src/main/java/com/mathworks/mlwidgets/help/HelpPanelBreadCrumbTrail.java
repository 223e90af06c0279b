/*
 * Toolbar holding an address bar built on a document context that wraps a Swing tree model, and
 * keeping that context and the help panel's page in step. Pages reported through
 * addUrlToAddressNavigation become the context's location unless the title and URL are unchanged.
 * A listener on the same context turns location changes into help panel navigation, skipping URLs
 * equal to the old location's or to the help service's current page, so neither direction echoes
 * the other. Both directions run on the Swing event thread.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.explorer.address.AddressBar;
import com.mathworks.mlwidgets.explorer.model.DocumentContext;
import com.mathworks.mlwidgets.explorer.model.DocumentNavigationListener;
import com.mathworks.mlwidgets.explorer.model.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.SearchCriteria;
import com.mathworks.mlwidgets.explorer.tree.TreeModelAdapter;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJTree;
import com.mathworks.util.Converter;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class HelpPanelBreadCrumbTrail extends MJToolBar implements HelpPanelAddressNavigation {
    private DocumentContext fDocumentContext;
    private TreeModelAdapter fTreeModelAdapter;
    private HelpPanel fHelpPanel;

    /**
     * The tree gets single selection and a hidden root before its model is wrapped. The adapter's
     * document context is then shared by the navigation listener and the address bar, so locations
     * set on it reach the listener.
     */
    public HelpPanelBreadCrumbTrail(HelpPanel helpPanel, MJTree tree) {
        this.setName("Help Panel Bread Crumb Trail");
        this.getAccessibleContext().setAccessibleName("Help Panel Bread Crumb Trail");

        tree.setName("Bread Crumb Trail Tree");
        tree.getAccessibleContext().setAccessibleName("Bread Crumb Trail Tree");
        tree.setRootVisible(false);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        TreeModel treeModel = tree.getModel();

        this.setFloatable(false);

        fHelpPanel = helpPanel;

        TreePathToIconConverter iconConverter = new TreePathToIconConverter();

        fTreeModelAdapter = new TreeModelAdapter(treeModel, tree, iconConverter);

        fDocumentContext = fTreeModelAdapter.getDocumentContext();

        fDocumentContext.addNavigationListener(new BreadCrumbNavigationListener());

        AddressBar addressBar = new AddressBar(fDocumentContext, 20);

        // Entries stay in the order the context supplies instead of being sorted alphabetically.
        addressBar.setSortedAlphabetically(false);

        addressBar.getComponent().setName("Location AddressBar");
        addressBar.getComponent().getAccessibleContext().setAccessibleName(HTMLUtils.sRes.getString("icecontainer.acc.address_label_location"));

        addressBar.getComponent().setBorder(new EmptyBorder(0, 3, 0, 3));

        add(addressBar.getComponent());
    }

    public DocumentContext getDocumentContext() {
        return fDocumentContext;
    }

    public TreeModelAdapter getTreeModelAdapter() {
        return fTreeModelAdapter;
    }

    public void setHelpSynchronizer(HelpSynchronizer helpSynchronizer) {
    }

    public MJToolBar getToolBar() {
        return this;
    }

    /**
     * Caps height at the preferred height so a layout that stretches toolbars widens this one
     * without making it taller.
     */
    public Dimension getMaximumSize() {
        Dimension d = super.getMaximumSize();
        d.height = getPreferredSize().height;
        return d;
    }

    /**
     * On the event thread the page is shown at once; elsewhere it is queued with invokeLater and
     * shown after this returns.
     */
    private void showUrlInBrowser(String url) {
        if (SwingUtilities.isEventDispatchThread())
            showUrlInBrowserMethod(url);
        else
            SwingUtilities.invokeLater(new ShowUrlInBrowserThread(url));
    }

    private class ShowUrlInBrowserThread implements Runnable {
        private String fUrl;

        ShowUrlInBrowserThread(String url) {
            fUrl = url;
        }

        public void run() {
            showUrlInBrowserMethod(fUrl);
        }
    }

    /**
     * A URL starting with "linkerr:" has those 8 characters removed and the rest shown as a link
     * error page, so "linkerr:foo" shows "foo". Any other URL becomes the panel's current
     * location.
     */
    private void showUrlInBrowserMethod(String url) {
        if (url.startsWith("linkerr:"))
            fHelpPanel.getHTMLRenderer().showLinkErrPage(url.substring(8));
        else
            fHelpPanel.setCurrentLocation(url);
    }

    /**
     * Callable from any thread, but off the event thread the trail may change only after this
     * returns.
     */
    public void addUrlToAddressNavigation(String name, String url) {
        if (SwingUtilities.isEventDispatchThread())
            addUrlToBreadCrumbMethod(name, url);
        else
            SwingUtilities.invokeLater(new AddUrlToBreadCrumbThread(name, url));
    }

    private class AddUrlToBreadCrumbThread implements Runnable {
        private String fTitle;
        private String fUrl;

        AddUrlToBreadCrumbThread(String title, String url) {
            fTitle = title;
            fUrl = url;
        }

        public void run() {
            addUrlToBreadCrumbMethod(fTitle, fUrl);
        }
    }

    /**
     * Returns early when the current location already has this title and URL, ignoring case, so
     * repeated reports of one page add nothing.
     */
    private void addUrlToBreadCrumbMethod(String title, String url) {
        BreadCrumbAddressObject newObject = new BreadCrumbAddressObject(title, url);

        DocumentLocation oldLocation = fDocumentContext.getLocation();

        if (oldLocation != null && oldLocation instanceof BreadCrumbAddressObject) {
            BreadCrumbAddressObject oldObject = (BreadCrumbAddressObject) oldLocation;
            if (oldObject.getTitle().equalsIgnoreCase(title) && oldObject.getUrl().equalsIgnoreCase(url))
                return;
        }
        try {
            fDocumentContext.setLocation(newObject);
        }
        catch (InvalidLocationException e) {
            // A rejected location is rethrown unchecked, on the event thread when the call was
            // queued.
            throw new IllegalStateException(e);
        }
    }

    private class BreadCrumbNavigationListener implements DocumentNavigationListener {
        /**
         * Only breadcrumb locations with a non-null URL are shown. The case-insensitive checks
         * against the old location and the service's current page stop a location set for the page
         * already displayed from loading it again.
         */
        public void navigationChange(DocumentLocation oldLocation, DocumentLocation newLocation) {
            if (newLocation == null || !(newLocation instanceof BreadCrumbAddressObject))
                return;

            String newUrl = ((BreadCrumbAddressObject) newLocation).getUrl();

            if (newUrl == null)
                return;

            if (oldLocation != null && oldLocation instanceof BreadCrumbAddressObject &&
                    newUrl.equalsIgnoreCase(((BreadCrumbAddressObject) oldLocation).getUrl()))
                return;

            String currentUrl = MLHelpServices.getCurrentLocation();

            if (currentUrl != null && newUrl.equalsIgnoreCase(currentUrl))
                return;

            showUrlInBrowser(newUrl);
        }

        public void searchStarted(SearchCriteria criteria) {
        }

        public void searchEnded() {
        }
    }

    /**
     * Flat location with no icon and no parent, whose name and path are both its title.
     */
    private static class BreadCrumbAddressObject extends HelpPanelAddressObject implements DocumentLocation {
        BreadCrumbAddressObject(String title, String uri) {
            super(title, uri);
        }

        public Icon getIcon() {
            return null;
        }

        public String getName() {
            return getTitle();
        }

        public DocumentLocation getParent() {
            return null;
        }

        public String getPath() {
            return getName();
        }

        /**
         * Equal when both titles and both URLs are null, or when title and URL each match ignoring
         * case, so ("Plot", "a.html") equals ("PLOT", "A.HTML"). Anything else falls back to the
         * superclass.
         */
        public boolean equals(Object obj) {
            if (obj instanceof BreadCrumbAddressObject) {
                BreadCrumbAddressObject that = (BreadCrumbAddressObject) obj;

                if ((that.getTitle() == null) && (this.getTitle() == null) &&
                        (that.getUrl() == null) && (this.getUrl() == null))
                    return true;

                if ((that.getTitle() != null) && (this.getTitle() != null) &&
                        that.getTitle().equalsIgnoreCase(this.getTitle()) &&
                        (that.getUrl() != null) && (this.getUrl() != null) &&
                        that.getUrl().equalsIgnoreCase(this.getUrl()))
                    return true;
            }
            return super.equals(obj);
        }

        /**
         * Adds the title and URL string hashes, counting a null one as 0.
         */
        public int hashCode() {
            int c = 0;

            if ((getTitle() == null) && (getUrl() == null))
                return c;

            if (getTitle() != null)
                c = getTitle().hashCode();

            if (getUrl() != null)
                c += getUrl().hashCode();

            return c;
        }
    }

    private static class TreePathToIconConverter implements Converter<TreePath, Icon> {

        /**
         * Begins at the path's last component; yields null if that is not a TreeNode or no node up
         * to the root maps to a help tree item with an icon.
         */
        public Icon convert(TreePath treePath) {
            Icon icon = null;

            Object o = treePath.getLastPathComponent();

            if (o instanceof TreeNode) {
                TreeNode treeNode = (TreeNode) o;

                // Walk up the tree until a node with an icon is found
                while (treeNode != null) {
                    HelpTreeItem helpTreeItem = HelpTreeUtils.getItemForTreeNode(treeNode);
                    if (helpTreeItem != null) {
                        icon = helpTreeItem.getIcon();
                        if (icon != null)
                            return icon;
                    }
                    treeNode = treeNode.getParent();
                }
            }

            return icon;

        }
    }

}
