// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk): a plain working desktop, written from its callers.
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.toolstrip.accessories.QuickAccessToolBar;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.dnd.DropTarget;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keeps the groups and clients that the layout names, and shows each client in the main frame
 * (docked clients, grouped by their group as tabs) or in a window of its own (undocked clients).
 */
public class Desktop {
    protected String fDTName;
    protected DTMultipleClientFrame fMainFrame;
    protected boolean fAutoShowMain = true;
    protected int fDocumentContainment;
    protected boolean fRestoringLayout;
    protected int fMinorVersionBeingRestored;
    protected DTLayoutLibrary fLayoutLibrary;
    protected final LayoutSaveManager fLayoutSaveManager = new LayoutSaveManager();
    protected final Map<Component, DTClient> fComponentToClientMap = new HashMap<Component, DTClient>();
    protected TSRegistry fToolstripRegistry;

    private final Map<String, DTGroup> fGroups = new LinkedHashMap<String, DTGroup>();
    private final Map<String, DTClient> fClients = new LinkedHashMap<String, DTClient>();
    private final Map<String, List<DTClientListener>> fClientListeners = new HashMap<String, List<DTClientListener>>();
    private final Map<String, List<DTGroupListener>> fGroupListeners = new HashMap<String, List<DTGroupListener>>();
    private final Map<DTClient, DTFrame> fUndockedFrames = new HashMap<DTClient, DTFrame>();
    private final List<Action> fActions = new ArrayList<Action>();
    private DTToolstripFactory fToolstripFactory;
    private RecentFiles fRecentFiles;
    private DTToolBarRegistry fToolBarRegistry;
    private DTClient fSelectedClient;
    private DTClient fPreviousSelectedClient;
    private boolean fAttemptingClose;
    private QuickAccessConfiguration fQuickAccessConfiguration;

    private static final ResourceBundle sRes = loadBundle();

    private static ResourceBundle loadBundle() {
        try {
            return ResourceBundle.getBundle("com.mathworks.widgets.desk.resources.RES_Desktop");
        } catch (java.util.MissingResourceException e) {
            return null;
        }
    }

    public Desktop(String name) {
        this(name, false);
    }

    public Desktop(String name, boolean unused) {
        fDTName = name;
    }

    public String getName() {
        return fDTName;
    }

    public String getString(String key) {
        try {
            return sRes != null ? sRes.getString(key) : key;
        } catch (java.util.MissingResourceException e) {
            return key;
        }
    }

    // ---- layout file --------------------------------------------------------------------

    /** Reads a layout file: a root element whose children are groups and clients. */
    public SimpleElement parseLayout(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            Document doc = f.newDocumentBuilder().parse(in);
            return new SimpleElement(doc.getDocumentElement());
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static List<SimpleElement> children(SimpleElement e, String tag) {
        List<SimpleElement> result = new ArrayList<SimpleElement>();
        if (e == null) return result;
        SimpleNodeList list = e.getChildrenByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) result.add((SimpleElement) list.item(i));
        return result;
    }

    /** Adds each group that the layout names ({@code <Group Name="..." Title="..."/>}). */
    protected void addGroups(SimpleElement layout) {
        for (SimpleElement g : children(layout, "Group")) {
            String name = g.getAttribute("Name");
            if (name == null || fGroups.containsKey(name)) continue;
            DTGroup group = new DTGroup(this, name, g.getAttribute("Title") != null ? g.getAttribute("Title") : name);
            group.setDocked(!"no".equalsIgnoreCase(g.getAttribute("Docked")));
            group.setShowing("yes".equalsIgnoreCase(g.getAttribute("Showing")));
            addGroup(group);
        }
    }

    /** Adds each singleton client that the layout names ({@code <Client Name=".." Class=".."/>}). */
    protected void addSingletons(SimpleElement layout) {
        for (SimpleElement c : children(layout, "Client")) {
            String name = c.getAttribute("Name");
            if (name == null || fClients.containsKey(name)) continue;
            DTClient client = new DTClient(this, name, c.getAttribute("Title") != null ? c.getAttribute("Title") : name);
            client.setComponentClassName(c.getAttribute("Class"));
            client.setGroupName(c.getAttribute("Group"));
            client.setSingleton(true);
            client.setShowing(!"no".equalsIgnoreCase(c.getAttribute("Showing")));
            client.setDocked(!"no".equalsIgnoreCase(c.getAttribute("Docked")));
            client.setColumn(column(c));
            fClients.put(name, client);
        }
    }

    public void restoreLayout(InputStream in) throws IOException {
        try {
            restoreLayout(parseLayout(in));
        } catch (DataFormatException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Applies the showing and docked states that a layout gives to the known clients. */
    protected void restoreLayout(SimpleElement layout) throws DataFormatException {
        if (layout == null) throw new DataFormatException("no layout");
        for (SimpleElement c : children(layout, "Client")) {
            DTClient client = fClients.get(c.getAttribute("Name"));
            if (client == null) {
                restoreClient(c);
                continue;
            }
            boolean showing = !"no".equalsIgnoreCase(c.getAttribute("Showing"));
            client.setDocked(!"no".equalsIgnoreCase(c.getAttribute("Docked")));
            if (column(c) != client.getColumn()) {
                // a shown client moves to the column that the layout gives it
                unplace(client);
                client.setColumn(column(c));
                if (client.isShowing()) place(client);
            }
            setClientShowing(client, showing, null, false);
        }
    }

    /** The column that a layout's client element names ({@code Column="2"}); 0 when it names none. */
    private static int column(SimpleElement c) {
        String column = c.getAttribute("Column");
        return column == null || column.isEmpty() ? 0 : Integer.parseInt(column);
    }

    /** Makes again a client that saved its own state (a document): its class's constructor reads the element. */
    private void restoreClient(SimpleElement c) {
        try {
            Class<?> cls = Class.forName(c.getAttribute("Class"));
            if (!DTRecoverable.class.isAssignableFrom(cls)) return;
            Component component = (Component) cls.getConstructor(SimpleElement.class).newInstance(c);
            addClient(component, c.getAttribute("Title"), false, null, false, null);
            fComponentToClientMap.get(component).setShowing(true); // shown with the layout's other clients
        } catch (Throwable t) {
            System.err.println("Can't restore " + c.getAttribute("Title") + ": " + (t.getCause() != null ? t.getCause() : t));
        }
    }

    /** Reads the layout saved by the last session, if there is one. */
    public boolean restorePreviousLayout() {
        File f = getInitFile(false);
        if (f == null || !f.isFile()) return false;
        try (InputStream in = new java.io.FileInputStream(f)) {
            SimpleElement layout = parseLayout(in);
            String minor = layout.getAttribute("MinorVersion");
            fMinorVersionBeingRestored = minor == null ? 0 : Integer.parseInt(minor);
            restoreLayout(layout);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected void saveLayout(Document doc, Element layoutElement, boolean saveBounds, boolean saveAllGroups,
                              boolean saveOnTopWindows, boolean isNoExistDialog) {
        layoutElement.setAttribute("MinorVersion", Integer.toString(getMinorVersion()));
        for (DTGroup g : fGroups.values()) {
            Element e = doc.createElement("Group");
            e.setAttribute("Name", g.getName());
            e.setAttribute("Title", g.getTitle());
            e.setAttribute("Docked", g.isDocked() ? "yes" : "no");
            layoutElement.appendChild(e);
        }
        for (DTClient c : fClients.values()) {
            // a client that asked not to be reopened (an unsaved buffer) is left out
            boolean recoverable = c.isShowing() && c.getComponent() instanceof DTRecoverable
                    && !(c.getComponent() instanceof JComponent && Boolean.TRUE.equals(((JComponent) c.getComponent()).getClientProperty("DontReopen")));
            if (!c.isSingleton() && !recoverable) continue;
            Element e = doc.createElement("Client");
            e.setAttribute("Name", c.getName());
            e.setAttribute("Title", c.getTitle());
            if (c.getComponentClassName() != null) e.setAttribute("Class", c.getComponentClassName());
            if (c.getGroupName() != null) e.setAttribute("Group", c.getGroupName());
            e.setAttribute("Showing", c.isShowing() ? "yes" : "no");
            e.setAttribute("Docked", c.isDocked() ? "yes" : "no");
            if (c.getColumn() > 0) e.setAttribute("Column", Integer.toString(c.getColumn()));
            if (recoverable) ((DTRecoverable) c.getComponent()).saveState(doc, e);
            layoutElement.appendChild(e);
        }
    }

    /** Writes the current layout to the user's layout file. */
    public void saveLayout() {
        if (!fLayoutSaveManager.isSaveEnabled()) return;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("DesktopLayout");
            doc.appendChild(root);
            saveLayout(doc, root, true, true, true, false);
            File f = getInitFile(true);
            javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(
                    new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(f));
        } catch (Exception e) {
            // a layout that can't be written is not kept
        }
    }

    /** The user's layout file: {@code <prefs dir>/<name>Desktop.xml}. */
    protected File getInitFile(boolean create) {
        File dir = new File(com.mathworks.services.Prefs.getPropertyDirectory());
        if (create) dir.mkdirs();
        return new File(dir, fDTName + "Desktop.xml");
    }

    private static final String[] PRESET_LAYOUTS = {"Default", "Command Window Only", "Command Window and History",
                                                    "All Tabbed", "All but Command Window Minimized"};

    /** Applies one of the preset layouts (0 default, 1 command window only, 2 with history, 3 all tabbed, 4 all but command window minimized). */
    protected void restoreLayout(int preset) {
        DTLayoutLibrary library = getLayoutLibrary();
        java.util.List<String> names = library.getFactoryLayoutNames();
        if (preset >= 0 && preset < PRESET_LAYOUTS.length) {
            for (String n : names) {
                if (n.equalsIgnoreCase(PRESET_LAYOUTS[preset]) && library.restoreFactoryLayout(n)) return;
            }
        }
        if (preset >= 0 && preset < names.size()) library.restoreFactoryLayout(names.get(preset));
    }

    protected DTLayoutLibrary getLayoutLibrary() {
        if (fLayoutLibrary == null) fLayoutLibrary = new DTLayoutLibrary(this);
        return fLayoutLibrary;
    }

    public int getMinorVersion() {
        return 0;
    }

    // ---- groups ---------------------------------------------------------------------------

    protected void addGroup(DTGroup group) {
        fGroups.put(group.getName(), group);
        if (fMainFrame != null) fMainFrame.addGroup(group, null);
    }

    /** Adds a group that a tool supplies. */
    public void addGroup(DTGroupPropertyProvider provider) {
        DTGroup group = provider instanceof DTGroupBase ? ((DTGroupBase) provider).toGroup(this)
                : new DTGroup(this, String.valueOf(provider), String.valueOf(provider));
        addGroup(group);
    }

    public void removeGroup(String name) {
        DTGroup group = fGroups.remove(name);
        if (group != null && fMainFrame != null) fMainFrame.removeGroup(group);
        disposeGroupFrame(name);
    }

    public DTGroup getGroup(String name) {
        return fGroups.get(name);
    }

    public boolean hasGroup(String name) {
        return fGroups.containsKey(name);
    }

    public List<DTGroup> getGroups() {
        return new ArrayList<DTGroup>(fGroups.values());
    }

    public boolean isGroupShowing(String name) {
        DTGroup g = fGroups.get(name);
        return g != null && g.isShowing();
    }

    public void showGroup(String name, boolean show) {
        DTGroup g = fGroups.get(name);
        if (g == null) return;
        g.setShowing(show);
        if (show && !g.isDocked() && fMainFrame != null && !fGroupFrames.containsKey(name)) {
            // An undocked group shows in a window of its own: its documents, and its tabs in the window's toolstrip.
            DTFrame frame = createUndockedFrame(g);
            fGroupFrames.put(name, frame);
            for (DTClient c : groupMembers(name)) if (c.isShowing()) { unplace(c); place(c); }
            if (frame.getToolstrip() != null) {
                showGroupTabs(frame.getToolstrip(), g);
                g.addPropertyChangeListener(e -> {
                    if (DTProperty.TOOLSTRIP_TABS.toString().equals(e.getPropertyName())) runOnEDT(() -> showGroupTabs(frame.getToolstrip(), g));
                });
            }
            frame.setVisible(true);
        } else if (!show) {
            disposeGroupFrame(name);
        }
        fireGroup(name, show ? DTGroupEvent.OPENED : DTGroupEvent.CLOSED, g);
    }

    private final Map<String, DTFrame> fGroupFrames = new HashMap<String, DTFrame>();

    private static void showGroupTabs(com.mathworks.toolstrip.Toolstrip toolstrip, DTGroup group) {
        Object tabs = group.getProperty(DTProperty.TOOLSTRIP_TABS);
        toolstrip.getModel().clear();
        if (tabs instanceof com.mathworks.toolstrip.ToolstripTab[]) toolstrip.getModel().addAll(java.util.Arrays.asList((com.mathworks.toolstrip.ToolstripTab[]) tabs));
    }

    private void disposeGroupFrame(String name) {
        DTFrame frame = fGroupFrames.remove(name);
        if (frame != null) frame.dispose();
    }

    public void closeGroup(String name) {
        DTGroup g = fGroups.get(name);
        if (g == null) return;
        boolean showing = g.isShowing();
        for (DTClient c : groupMembers(name)) closeClient(c);
        if (showing && !g.isShowing()) return; // its last document's close closed it
        g.setShowing(false);
        disposeGroupFrame(name);
        fireGroup(name, DTGroupEvent.CLOSED, g);
    }

    public boolean isGroupDocked(DTGroup group) {
        return group != null && group.isDocked();
    }

    public boolean isGroupDocked(String name) {
        return isGroupDocked(fGroups.get(name));
    }

    public void setGroupDocked(String name, boolean docked) {
        DTGroup g = fGroups.get(name);
        if (g != null) g.setDocked(docked);
    }

    public void setGroupLocation(String name, DTLocation location) {
        DTGroup g = fGroups.get(name);
        if (g != null) g.setLocation(location);
    }

    public void setDocumentBarPosition(String name, int position) {
        DTGroup g = fGroups.get(name);
        if (g != null) g.setProperty(DTGroupProperty.DOCUMENT_BAR_POSITION, position);
    }

    public void setShrinkTabsToFit(String name, boolean shrink) {
        DTGroup g = fGroups.get(name);
        if (g != null) g.setProperty(DTGroupProperty.SHRINK_TABS_TO_FIT, shrink);
    }

    /** The components of the group's clients (what the tools ask for). */
    public Component[] getGroupMembers(String name) {
        List<Component> result = new ArrayList<Component>();
        for (DTClient c : groupMembers(name)) result.add(c.getComponent());
        return result.toArray(new Component[0]);
    }

    List<DTClient> groupMembers(String name) {
        List<DTClient> result = new ArrayList<DTClient>();
        for (DTClient c : fClients.values()) if (name != null && name.equals(c.getGroupName())) result.add(c);
        return result;
    }

    public Component getLastDocumentSelectedInGroup(String name) {
        DTClient last = null;
        for (DTClient c : groupMembers(name)) if (c.isShowing() && (last == null || c.isSelected())) last = c;
        return last == null ? null : last.getComponent();
    }

    public Container getGroupContainer(String name) {
        DTFrame f = getFrameContainingGroup(name);
        return f == null ? null : f.getContentPane();
    }

    public DTFrame getFrameContainingGroup(String name) {
        DTGroup g = fGroups.get(name);
        if (g == null) return null;
        if (fGroupFrames.containsKey(name)) return fGroupFrames.get(name);
        for (DTClient c : groupMembers(name)) {
            DTFrame f = getContainingFrame(c.getComponent());
            if (f != null) return f;
        }
        return g.isDocked() ? fMainFrame : null;
    }

    public boolean willDockNewDocumentInGroup(String name) {
        DTGroup g = fGroups.get(name);
        return g == null || g.isDocked();
    }

    public DropTarget getGroupDropTarget(String name) {
        DTGroup g = fGroups.get(name);
        return g == null ? null : g.getDropTarget();
    }

    protected DTLocation getDefaultGroupDockLocation() {
        return DTLocation.create("E");
    }

    // ---- clients ---------------------------------------------------------------------------

    public DTClient getDTClient(String name) {
        return fClients.get(name);
    }

    public DTClient getClient(Component component) {
        return fComponentToClientMap.get(component);
    }

    /** The component of the named client, or null when it has none yet. */
    public Component getClient(String name) {
        DTClient c = fClients.get(name);
        return c == null ? null : c.getComponent();
    }

    /** The component of the named client of the group, or null when the group has no such client. */
    public Component getClient(String name, String groupName) {
        DTClient c = clientNamed(name, groupName);
        if (c == null) c = fClients.get(name);
        if (c == null || (groupName != null && c.getGroupName() != null && !groupName.equals(c.getGroupName()))) return null;
        return c.getComponent();
    }

    /** Shows the group and brings its frame to the front. */
    public void groupToFront(String name) {
        Container container = getGroupContainer(name);
        if (!isGroupShowing(name)) showGroup(name, true);
        java.awt.Window w = container == null ? null : javax.swing.SwingUtilities.getWindowAncestor(container);
        if (w != null) w.toFront();
    }

    public boolean hasClient(Component component) {
        return fComponentToClientMap.containsKey(component);
    }

    public List<DTClient> getClients() {
        return new ArrayList<DTClient>(fClients.values());
    }

    public void addClient(Component component, String title) {
        addClient(component, title, true, null, true, null);
    }

    public void addClient(Component component, String preferredTitle, boolean visible, DTLocation preferredLocation,
                          boolean showOnTop, DTClientListener listener) {
        DTClient client = fComponentToClientMap.get(component);
        if (client == null) {
            String name = component.getName() != null ? component.getName() : preferredTitle;
            if (component instanceof DTClientBase) {
                DTClientBase base = (DTClientBase) component;
                if (base.getClientName() != null) name = base.getClientName();
            }
            client = fClients.get(name);
            if (client == null || (client.getComponent() != null && client.getComponent() != component)) {
                String unique = name;
                for (int i = 2; fClients.containsKey(unique); i++) unique = name + " " + i;
                client = new DTClient(this, unique, preferredTitle);
                fClients.put(unique, client);
            }
            client.setComponent(component);
            if (component instanceof DTClientBase) {
                ((DTClientBase) component).applyTo(client);
                ((DTClientBase) component).setParentDesktop(this);
            }
            if (preferredTitle != null && client.getTitle() == null) client.setTitle(preferredTitle);
            fComponentToClientMap.put(component, client);
            List<DTClientListener> pending;
            synchronized (fPendingClientListeners) {
                pending = fPendingClientListeners.remove(component);
            }
            if (pending != null) for (DTClientListener l : pending) addClientListener(client.getName(), l);
        }
        if (listener != null) addClientListener(client.getName(), listener);
        if (visible) setClientShowing(client, true, preferredLocation, showOnTop);
    }

    public void addClient(Component component, String title, boolean visible, DTLocation location, boolean showOnTop) {
        addClient(component, title, visible, location, showOnTop, null);
    }

    public void removeClient(String name, String groupName) {
        DTClient c = clientNamed(name, groupName);
        if (c != null) {
            setClientShowing(c, false, null, false);
            fClients.values().remove(c);
            if (c.getComponent() != null) fComponentToClientMap.remove(c.getComponent());
        }
    }

    public void removeClient(Component component) {
        DTClient c = fComponentToClientMap.get(component);
        if (c != null) removeClient(c.getName(), c.getGroupName());
    }

    public void showClient(String name, String groupName) {
        DTClient c = clientNamed(name, groupName);
        if (c != null) setClientShowing(c, true, null, true);
    }

    public void showClient(String name) {
        showClient(name, null);
    }

    public void showClient(Component component, DTLocation location, boolean bringClientToTop) {
        DTClient c = fComponentToClientMap.get(component);
        if (c == null) {
            addClient(component, component.getName(), true, location, bringClientToTop, null);
        } else {
            setClientShowing(c, true, location, bringClientToTop);
        }
    }

    public void showClient(Component component) {
        showClient(component, null, true);
    }

    public void showClientWithoutActivatingFrame(DTClient client) {
        setClientShowing(client, true, null, false);
    }

    /** Shows or hides a client: creates its component when needed and places it in a frame. */
    public void setClientShowing(DTClient client, boolean show, DTLocation location, boolean toFront) {
        if (client == null) return;
        // a client shows, moves and goes on the event thread (a window shown elsewhere holds the tree lock that painting waits for)
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(() -> setClientShowing(client, show, location, toFront));
            return;
        }
        if (show) {
            if (client.getComponent() == null) {
                Component c = createClientComponent(client);
                if (c == null) return;
                client.setComponent(c);
                fComponentToClientMap.put(c, client);
                if (c instanceof DTClientBase) ((DTClientBase) c).setParentDesktop(this);
            }
            if (location != null) client.setDocked(location.isDocked());
            client.setShowing(true);
            place(client);
            if (toFront) setSelected(client);
            // shown on top, its window comes to the front too (showClientWithoutActivatingFrame leaves it behind)
            DTFrame frame = toFront ? getContainingFrame(client.getComponent()) : null;
            if (frame != null) frame.toFront();
            fireClient(client, DTClientEvent.OPENED);
            // a group shows once one of its documents shows
            if (client.getGroupName() != null && !isGroupShowing(client.getGroupName())) showGroup(client.getGroupName(), true);
        } else if (client.isShowing()) {
            unplace(client);
            client.setShowing(false);
            // a closed client is no longer selected (its tabs go): the one selected before it is again
            if (client == fSelectedClient) setSelected(fPreviousSelectedClient != null && fPreviousSelectedClient.isShowing() ? fPreviousSelectedClient : null);
            fireClient(client, DTClientEvent.CLOSED);
            // an undocked group's window goes with its last document
            String group = client.getGroupName();
            if (group != null && fGroupFrames.containsKey(group) && groupMembers(group).stream().noneMatch(DTClient::isShowing)) showGroup(group, false);
        }
    }

    private void place(DTClient client) {
        DTFrame groupFrame = client.getGroupName() == null ? null : fGroupFrames.get(client.getGroupName());
        if (groupFrame != null) {
            groupFrame.addClient(client, null);
        } else if (client.isDocked() && fMainFrame != null) {
            fMainFrame.addClient(client, null);
        } else if (!client.isDocked() && fMainFrame != null) {
            DTFrame f = fUndockedFrames.get(client);
            if (f == null) {
                DTSingleClientFrame frame = createUndockedFrame(client);
                frame.addClient(client, null);
                fUndockedFrames.put(client, frame);
                f = frame;
            }
            f.setVisible(true);
        }
    }

    private void unplace(DTClient client) {
        if (fMainFrame != null) fMainFrame.removeClient(client);
        if (client.getGroupName() != null && fGroupFrames.containsKey(client.getGroupName())) fGroupFrames.get(client.getGroupName()).removeClient(client);
        DTFrame f = fUndockedFrames.remove(client);
        if (f != null) f.dispose();
    }

    /** Creates the component of a client from the class name that the layout gives it. */
    protected Component createClientComponent(DTClient client) {
        String className = client.getComponentClassName();
        if (className == null) return null;
        try {
            Class<?> cls = Class.forName(className);
            try {
                java.lang.reflect.Method m = cls.getMethod("getInstance");
                if (java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                    Object o = m.invoke(null);
                    if (o instanceof Component) return (Component) o;
                }
            } catch (NoSuchMethodException e) {
                // use the constructor
            }
            return (Component) cls.getConstructor().newInstance();
        } catch (Throwable t) {
            System.err.println("Can't create " + client.getName() + " (" + className + "):");
            t.printStackTrace();
            return null;
        }
    }

    public void closeClient(String name) {
        DTClient c = fClients.get(name);
        if (c != null) closeClient(c);
    }

    public void closeClient(Component component) {
        DTClient c = fComponentToClientMap.get(component);
        if (c != null) closeClient(c);
    }

    /** Asks the client's listeners first (CLOSING): one that vetoes (DTClientBase.vetoClose with the event's data) keeps it open. */
    public void closeClient(DTClient client) {
        if (client == null || !client.isShowing()) return;
        // its tab goes on the event thread
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(() -> closeClient(client));
            return;
        }
        if (approvesClosing(client)) setClientShowing(client, false, null, false);
    }

    /** The data of a CLOSING event: a listener's veto is noted on it. */
    static final class CloseRequest {
        boolean fVetoed;
    }

    public boolean isClientShowing(DTClient client) {
        return client != null && client.isShowing();
    }

    public boolean isClientShowing(Component component) {
        return isClientShowing(fComponentToClientMap.get(component));
    }

    public boolean isClientShowing(String name) {
        return isClientShowing(fClients.get(name));
    }

    public boolean isClientDocked(DTClient client) {
        return client != null && client.isDocked();
    }

    public boolean isClientDocked(Component component) {
        return isClientDocked(fComponentToClientMap.get(component));
    }

    public void setClientDocked(DTClient client, boolean docked) {
        if (client == null || client.isDocked() == docked) return;
        boolean showing = client.isShowing();
        if (showing) unplace(client);
        client.setDocked(docked);
        if (showing) place(client);
    }

    public void setClientDocked(Component component, boolean docked) {
        setClientDocked(fComponentToClientMap.get(component), docked);
    }

    public boolean isClientMinimized(DTClient client) {
        return client != null && client.isMinimized();
    }

    public boolean isClientMaximized(DTClient client) {
        return client != null && client.isMaximized();
    }

    public void setClientMinimized(Component component, boolean minimized) {
        DTClient c = fComponentToClientMap.get(component);
        if (c != null) c.setMinimized(minimized);
    }

    public void setClientMaximized(Component component, boolean maximized) {
        DTClient c = fComponentToClientMap.get(component);
        if (c != null) c.setMaximized(maximized);
    }

    private final java.util.Set<Component> fFullScreenClients = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<Component, Boolean>());

    /** Whether the client's component was put in full screen (it is then shown maximized). */
    public boolean isClientFullScreen(Component component) {
        return fFullScreenClients.contains(component);
    }

    public void setClientFullScreen(Component component, Boolean fullScreen) {
        if (Boolean.TRUE.equals(fullScreen)) fFullScreenClients.add(component); else fFullScreenClients.remove(component);
        setClientMaximized(component, Boolean.TRUE.equals(fullScreen));
    }

    public boolean isClientAnchored(DTClient client) {
        return client != null && client.isAnchored();
    }

    public void setClientAnchored(DTClient client, boolean anchored) {
        if (client != null) client.setAnchored(anchored);
    }

    public boolean shouldDock(DTClient client) {
        return client != null && client.isDocked();
    }

    public DTLocation getClientLocation(Component component) {
        DTClient c = fComponentToClientMap.get(component);
        if (c == null) return null;
        return c.isDocked() ? DTLocation.create("C") : DTLocation.createExternal(0, 0, 0, 0);
    }

    public DTFrame getContainingFrame(Component component) {
        if (component == null) return null;
        java.awt.Window w = SwingUtilities.getWindowAncestor(component);
        return w instanceof DTFrame ? (DTFrame) w : null;
    }

    public static Component getClientComponentAncestor(JComponent component) {
        for (Component c = component; c != null; c = c.getParent()) {
            if (c instanceof DTClientBase) return c;
            if (c.getParent() instanceof DTDocumentArea) return c;
        }
        return null;
    }

    // ---- selection -------------------------------------------------------------------------

    private void setSelected(DTClient client) {
        if (client == fSelectedClient) return;
        DTClient old = fSelectedClient;
        fPreviousSelectedClient = old;
        fSelectedClient = client;
        if (old != null) old.setSelected(false);
        if (old != null) old.removePropertyChangeListener(fTabsListener);
        if (client != null) {
            client.setSelected(true);
            client.addPropertyChangeListener(fTabsListener);
            // an undocked group's client is selected in the group's own window
            DTFrame groupFrame = client.getGroupName() == null ? null : fGroupFrames.get(client.getGroupName());
            if (groupFrame != null) groupFrame.selectClient(client);
            else if (fMainFrame != null) fMainFrame.selectClient(client);
        }
        updateContextualTabs(true);
        mergeClientMenuBar();
        if (old != null) fireClient(old, DTClientEvent.DEACTIVATED);
        if (client != null) fireClient(client, DTClientEvent.ACTIVATED);
    }

    // the toolstrip and the menus change on the event thread (a tool may set its tabs from the engine's)
    private final java.beans.PropertyChangeListener fTabsListener = e -> runOnEDT(() -> {
        if (DTProperty.TOOLSTRIP_TABS.toString().equals(e.getPropertyName())) updateContextualTabs(false);
        if (DTProperty.MENU_BAR.toString().equals(e.getPropertyName())) mergeClientMenuBar();
    });
    private final Map<javax.swing.JMenuItem, javax.swing.Action> fMergedMenuItems = new HashMap<javax.swing.JMenuItem, javax.swing.Action>();

    /** The selected client's menu bar merges into the main frame's: a desktop item whose action has a merge tag takes the client's action of that tag from the client's menu of the same tag; the desktop's own come back when another client is selected. */
    void mergeClientMenuBar() {
        for (Map.Entry<javax.swing.JMenuItem, javax.swing.Action> e : fMergedMenuItems.entrySet()) e.getKey().setAction(e.getValue());
        fMergedMenuItems.clear();
        Object bar = fSelectedClient == null ? null : fSelectedClient.getProperty(DTProperty.MENU_BAR);
        DTFrame frame = bar == null ? null : getContainingFrame(fSelectedClient.getComponent());
        javax.swing.JMenuBar main = frame != null ? frame.getJMenuBar() : fMainFrame == null ? null : fMainFrame.getJMenuBar();
        if (!(bar instanceof javax.swing.JMenuBar) || main == null) return;
        for (int i = 0; i < main.getMenuCount(); i++) {
            DTMenuMergeTag menuTag = DTMenuMergeTag.getTag(main.getMenu(i));
            javax.swing.JMenu clientMenu = menuTag == null ? null : DTMenuBar.findMenu((javax.swing.JMenuBar) bar, menuTag);
            if (clientMenu == null) continue;
            if (main.getMenu(i) instanceof DTMenu) ((DTMenu) main.getMenu(i)).populateIfNecessary();
            for (Component item : main.getMenu(i).getMenuComponents()) {
                DTMenuMergeTag tag = item instanceof javax.swing.JMenuItem ? DTMenuMergeTag.getTag(((javax.swing.JMenuItem) item).getAction()) : null;
                for (Component c : tag == null ? new Component[0] : clientMenu.getMenuComponents())
                    if (c instanceof javax.swing.JMenuItem && DTMenuMergeTag.getTag(((javax.swing.JMenuItem) c).getAction()) == tag) {
                        fMergedMenuItems.putIfAbsent((javax.swing.JMenuItem) item, ((javax.swing.JMenuItem) item).getAction());
                        javax.swing.KeyStroke key = ((javax.swing.JMenuItem) item).getAccelerator();
                        ((javax.swing.JMenuItem) item).setAction(((javax.swing.JMenuItem) c).getAction());
                        // the item keeps its key when the client's action has none (Ctrl+O opens from the Editor too)
                        if (((javax.swing.JMenuItem) item).getAccelerator() == null) ((javax.swing.JMenuItem) item).setAccelerator(key);
                    }
            }
        }
    }
    private com.mathworks.toolstrip.ToolstripTab[] fContextualTabs = new com.mathworks.toolstrip.ToolstripTab[0];

    /** Puts the selected client's toolstrip tabs (else its group's) after the main frame's own tabs, in place of the previous client's; a newly selected client's first tab becomes current. */
    private void updateContextualTabs(boolean clientChanged) {
        com.mathworks.toolstrip.Toolstrip strip = fMainFrame == null ? null : fMainFrame.getToolstrip();
        if (strip == null) return;
        Object tabs = fSelectedClient == null ? null : fSelectedClient.getProperty(DTProperty.TOOLSTRIP_TABS);
        // an undocked group's tabs show in its own window
        if (tabs == null && fSelectedClient != null && fSelectedClient.getGroup() != null && !fGroupFrames.containsKey(fSelectedClient.getGroupName())) tabs = fSelectedClient.getGroup().getProperty(DTProperty.TOOLSTRIP_TABS);
        com.mathworks.toolstrip.ToolstripTab[] next = tabs instanceof com.mathworks.toolstrip.ToolstripTab[] ? (com.mathworks.toolstrip.ToolstripTab[]) tabs : new com.mathworks.toolstrip.ToolstripTab[0];
        if (java.util.Arrays.equals(next, fContextualTabs)) return;
        String current = strip.getCurrentTab();
        boolean currentGoes = false;
        for (com.mathworks.toolstrip.ToolstripTab t : fContextualTabs) {
            currentGoes |= t.getName().equals(current);
            strip.getModel().remove(t);
        }
        fContextualTabs = next;
        for (com.mathworks.toolstrip.ToolstripTab t : next) strip.getModel().add(t);
        boolean currentStays = false;
        for (com.mathworks.toolstrip.ToolstripTab t : next) currentStays |= t.getName().equals(current);
        if (next.length > 0 && (clientChanged || currentGoes && !currentStays)) strip.setCurrentTab(next[0].getName());
        else if (currentGoes && !currentStays && strip.getModel().size() > 0) strip.setCurrentTab(strip.getModel().get(0).getName());
    }

    public DTClient getSelectedClient() {
        return fSelectedClient;
    }

    public DTClient getPreviousSelectedClient() {
        return fPreviousSelectedClient;
    }

    /** The name of the group of the selected client, or null. */
    public String getSelectedGroup() {
        return fSelectedClient == null ? null : fSelectedClient.getGroupName();
    }

    /** The selected client's component (what the tools ask for), or null. */
    public Component getSelected() {
        return fSelectedClient == null ? null : fSelectedClient.getComponent();
    }

    DTOccupant getSelectedOccupant() {
        return fSelectedClient;
    }

    public boolean isClientSelected(Component component) {
        DTClient c = fComponentToClientMap.get(component);
        return c != null && c == fSelectedClient;
    }

    /** True when a client of that name is in the named group (any group when the group is null). */
    public boolean hasClient(String name, String group) {
        return clientNamed(name, group) != null;
    }

    /** The client of that name in the named group (any group when null): clients of two groups may share a name, the second kept under a numbered key. */
    private DTClient clientNamed(String name, String group) {
        for (DTClient c : fClients.values())
            if (name != null && (name.equals(c.getName()) || c.getComponent() instanceof DTClientBase && name.equals(((DTClientBase) c.getComponent()).getClientName()))
                    && (group == null || group.equals(c.getGroupName()))) return c;
        return null;
    }

    /** Selects (or deselects) the named client of the group, showing it first. */
    public void setClientSelected(String name, String group, boolean selected) {
        if (!hasClient(name, group)) return;
        DTClient c = clientNamed(name, group);
        if (selected) {
            if (!c.isShowing()) setClientShowing(c, true, null, true);
            setSelected(c);
        } else if (c == fSelectedClient) {
            setSelected(null);
        }
    }

    public void setClientSelected(java.lang.Object component, boolean selected) {
        DTClient c = fComponentToClientMap.get(component);
        if (c == null) return;
        if (selected) setSelected(c);
        else if (c == fSelectedClient) setSelected(null);
        // selected, its window comes to the front too, as a client shown on top does (a help tab behind a dialog)
        DTFrame frame = selected ? getContainingFrame(c.getComponent()) : null;
        if (frame != null) frame.toFront();
    }

    public void toFront(Component component) {
        DTClient c = fComponentToClientMap.get(component);
        if (c == null) return;
        if (!c.isShowing()) setClientShowing(c, true, null, true);
        setSelected(c);
        DTFrame f = getContainingFrame(component);
        if (f != null) f.toFront();
    }

    public void toFrontOfGroup(Component component) {
        DTClient c = fComponentToClientMap.get(component);
        if (c != null && fMainFrame != null) fMainFrame.selectClient(c);
    }

    // ---- listeners -------------------------------------------------------------------------

    public void addClientListener(String name, DTClientListener listener) {
        synchronized (fClientListeners) {
            fClientListeners.computeIfAbsent(name, k -> new ArrayList<DTClientListener>()).add(listener);
        }
    }

    public void addClientListener(Component component, DTClientListener listener) {
        DTClient c = fComponentToClientMap.get(component);
        if (c == null) {
            // Not a client yet: the listener waits for the component to be added as one.
            synchronized (fPendingClientListeners) {
                fPendingClientListeners.computeIfAbsent(component, k -> new ArrayList<DTClientListener>()).add(listener);
            }
            return;
        }
        addClientListener(c.getName(), listener);
    }

    /** Listeners added for components before they became clients. */
    private final Map<Component, List<DTClientListener>> fPendingClientListeners = new java.util.IdentityHashMap<Component, List<DTClientListener>>();

    /** A listener that hears every client. */
    public void addClientListener(DTClientListener listener) {
        addClientListener("*", listener);
    }

    public void removeClientListener(String name, DTClientListener listener) {
        synchronized (fClientListeners) {
            List<DTClientListener> l = fClientListeners.get(name);
            if (l != null) l.remove(listener);
        }
    }

    public void removeClientListener(Component component, DTClientListener listener) {
        DTClient c = fComponentToClientMap.get(component);
        if (c != null) removeClientListener(c.getName(), listener);
    }

    public void removeClientListener(DTClientListener listener) {
        removeClientListener("*", listener);
    }

    public void addGroupListener(String name, DTGroupListener listener) {
        synchronized (fGroupListeners) {
            fGroupListeners.computeIfAbsent(name, k -> new ArrayList<DTGroupListener>()).add(listener);
        }
    }

    public void removeGroupListener(String name, DTGroupListener listener) {
        synchronized (fGroupListeners) {
            List<DTGroupListener> l = fGroupListeners.get(name);
            if (l != null) l.remove(listener);
        }
    }

    private void fireClient(DTClient client, int type) {
        fireClient(client, type, null);
    }

    private void fireClient(DTClient client, int type, Object data) {
        List<DTClientListener> all = new ArrayList<DTClientListener>();
        synchronized (fClientListeners) {
            List<DTClientListener> l = fClientListeners.get(client.getName());
            if (l != null) all.addAll(l);
            // a listener registered under a group's name (that is no client's name) hears the group's clients
            l = client.getGroupName() == null || fClients.containsKey(client.getGroupName()) ? null : fClientListeners.get(client.getGroupName());
            if (l != null) all.addAll(l);
            l = fClientListeners.get("*");
            if (l != null) all.addAll(l);
        }
        DTClientEvent e = new DTClientEvent(client, type, data);
        for (DTClientListener l : all) e.dispatch(l);
    }

    private void fireGroup(String name, int type, DTGroup group) {
        List<DTGroupListener> all;
        synchronized (fGroupListeners) {
            List<DTGroupListener> l = fGroupListeners.get(name);
            all = l == null ? Collections.<DTGroupListener>emptyList() : new ArrayList<DTGroupListener>(l);
        }
        DTGroupEvent e = new DTGroupEvent(group, type);
        for (DTGroupListener l : all) e.dispatch(l);
    }

    // ---- actions ---------------------------------------------------------------------------

    public void addAction(Action action) {
        if (action != null && !fActions.contains(action)) fActions.add(action);
    }

    public void removeAction(Action action) {
        fActions.remove(action);
    }

    public List<Action> getActions() {
        return new ArrayList<Action>(fActions);
    }

    // ---- frames and the toolstrip -----------------------------------------------------------

    /** Builds the main frame with its toolstrip, then places the clients that are showing. */
    public void initMainFrame(boolean splashWindowPresent, boolean restoreLayout, boolean restoreAllClients) {
        if (fMainFrame != null) return;
        if (useToolstrip()) {
            fToolstripRegistry = new TSRegistry();
            ToolstripInfoRegistrar[] registrars = getToolstripRegistrars();
            if (registrars != null) {
                for (ToolstripInfoRegistrar r : registrars) {
                    try {
                        r.registerToolstripInfo(fToolstripRegistry);
                    } catch (Throwable t) {
                        System.err.println("Toolstrip registrar " + r.getClass().getName() + " failed:");
                        t.printStackTrace();
                    }
                }
            }
            fToolstripFactory = createToolstripFactory();
        }
        fMainFrame = createMainFrame();
        // the client that takes the keyboard focus (a click in it) becomes the selected one
        java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", e -> {
            for (Component c = (Component) e.getNewValue(); c != null; c = c.getParent())
                if (fComponentToClientMap.containsKey(c)) { setSelected(fComponentToClientMap.get(c)); return; }
        });
        for (DTGroup g : fGroups.values()) fMainFrame.addGroup(g, null);
        if (restoreLayout) restorePreviousLayout();
        for (DTClient c : new ArrayList<DTClient>(fClients.values())) {
            if (c.isShowing()) {
                c.setShowing(false);
                try {
                    setClientShowing(c, true, null, false);
                } catch (Throwable t) {
                    System.err.println("Can't show " + c.getName() + ": " + t);
                }
            }
        }
        if (fAutoShowMain) showFrames();
    }

    protected void showFrames() {
        if (fMainFrame != null && !java.awt.GraphicsEnvironment.isHeadless()) {
            fMainFrame.setVisible(true);
        }
    }

    protected void abortMainFrameInit() {
    }

    protected boolean mustHaveMainFrame() {
        return true;
    }

    public DTFrame getMainFrame() {
        return fMainFrame;
    }

    public boolean hasMainFrame() {
        return fMainFrame != null;
    }

    protected DTMultipleClientFrame createMainFrame() {
        return new DTMultipleClientFrame(this, fDTName, null, null, true);
    }

    protected DTMultipleClientFrame createUndockedFrame(DTGroup group) {
        return new DTMultipleClientFrame(this, group.getTitle(), group.getIcon(), group, false);
    }

    protected DTSingleClientFrame createUndockedFrame(DTClient client) {
        return new DTSingleClientFrame(this, client.getTitle());
    }

    protected DTOnTopWindow createOnTopWindow(DTClient client, DTLocation location) {
        return new DTOnTopWindow(this, fMainFrame, client, location);
    }

    protected DTMenuBar createMenuBar(DTFrame frame, DTClient client, DTGroup group) {
        return new DTMenuBar(this, frame, client, group);
    }

    protected DTMainToolBarSupplier createMainToolBarSupplier() {
        return null;
    }

    protected ToolstripInfoRegistrar[] getToolstripRegistrars() {
        return new ToolstripInfoRegistrar[0];
    }

    protected QuickAccessToolBar createQuickAccessBar(DTFrame frame) {
        QuickAccessToolBar bar = new QuickAccessToolBar(frame.getTargetingManager());
        if (frame.isMainFrame()) bar.setConfiguration(getQuickAccessConfiguration(), fToolstripRegistry);
        return bar;
    }

    public QuickAccessConfiguration getDefaultQuickAccessConfiguration() {
        return new QuickAccessConfiguration();
    }

    public QuickAccessConfiguration getQuickAccessConfiguration() {
        if (fQuickAccessConfiguration == null) fQuickAccessConfiguration = QuickAccessConfiguration.keptInPreferences(fDTName + "QuickAccessTools", getDefaultQuickAccessConfiguration());
        return fQuickAccessConfiguration;
    }

    protected Predicate<TSToolPath> getQuickAccessConfigurationFilter(DTFrame frame) {
        return null;
    }

    public boolean useToolstrip() {
        return false;
    }

    protected DTToolstripFactory createToolstripFactory() {
        return new DTToolstripFactory(this);
    }

    public DTToolstripFactory getToolstripFactory() {
        return fToolstripFactory;
    }

    public TSRegistry getToolstripRegistry() {
        return fToolstripRegistry;
    }

    public DTToolstripFactory getDefaultViewTabFactory() {
        if (fToolstripFactory == null) fToolstripFactory = createToolstripFactory();
        return fToolstripFactory;
    }

    protected DTMnemonicsProvider createMnemonicsProvider(DTFrame frame) {
        return new DTMnemonicsProvider(frame);
    }

    protected MacScreenMenuProxy createMacScreenMenuProxy(DTFrame frame) {
        return new MacScreenMenuProxy(frame);
    }

    protected RecentFiles createRecentFiles() {
        return new RecentFiles();
    }

    public RecentFiles getRecentFiles() {
        if (fRecentFiles == null) fRecentFiles = createRecentFiles();
        return fRecentFiles;
    }

    public DTToolBarRegistry getToolBarRegistry() {
        if (fToolBarRegistry == null) fToolBarRegistry = new DTToolBarRegistry();
        return fToolBarRegistry;
    }

    public DTWindowRegistry getWindowRegistry() {
        return DTWindowRegistry.getInstance();
    }

    protected boolean ownsWindowRegistry() {
        return false;
    }

    public void showToolBarCustomizationPanel(String panelID) {
    }

    public void setStatusText(String text) {
        if (fMainFrame != null) fMainFrame.setStatusText(text);
    }

    public boolean isDockedMinMaxEnabled() {
        return false;
    }

    public boolean isWindowNavigationMenuEnabled() {
        return false;
    }

    public boolean undockSingletonsOnTop() {
        return false;
    }

    public boolean supplyDefaultViewTabs() {
        return false;
    }

    public boolean isUsageDataCollectionEnabled() {
        return false;
    }

    public boolean accommodateHeavyweightClients() {
        return false;
    }

    // ---- closing ---------------------------------------------------------------------------

    public boolean isAttemptingClose() {
        return fAttemptingClose;
    }

    /** True when every closer agrees and no showing client vetoes its CLOSING event (an Editor with changes asks to save them). */
    public boolean canClose() {
        for (DTWindowCloser closer : DTWindowRegistry.getInstance().getClosers()) if (!closer.canClose()) return false;
        boolean attempting = fAttemptingClose;
        fAttemptingClose = true;
        try {
            for (DTClient c : new ArrayList<DTClient>(fClients.values())) {
                Component comp = c.getComponent();
                if (c.isShowing() && comp instanceof DTWindowCloser && !((DTWindowCloser) comp).canClose()) return false;
                if (c.isShowing() && !approvesClosing(c)) return false;
            }
        } finally {
            fAttemptingClose = attempting;
        }
        return true;
    }

    /** Sends the client its CLOSING event on the event thread (a listener may ask the user): false when a listener vetoes. */
    private boolean approvesClosing(DTClient client) {
        CloseRequest request = new CloseRequest();
        Runnable r = () -> fireClient(client, DTClientEvent.CLOSING, request);
        if (EventQueue.isDispatchThread()) {
            r.run();
        } else {
            try {
                EventQueue.invokeAndWait(r);
            } catch (InterruptedException | java.lang.reflect.InvocationTargetException e) {
                return false;
            }
        }
        return !request.fVetoed;
    }

    public void attemptClose() {
        attemptMainFrameClose();
    }

    public void attemptMainFrameClose() {
        fAttemptingClose = true;
        try {
            if (canClose()) closeMainFrame(false);
        } finally {
            fAttemptingClose = false;
        }
    }

    public void closeMainFrame(boolean shuttingDown) {
        saveLayout();
        for (DTFrame f : new ArrayList<DTFrame>(fUndockedFrames.values())) f.dispose();
        fUndockedFrames.clear();
        if (fMainFrame != null) {
            fMainFrame.dispose();
            fMainFrame = null;
        }
    }

    public void close() {
        if (fMainFrame != null) closeMainFrame(true);
        for (DTWindowCloser closer : DTWindowRegistry.getInstance().getClosers()) closer.close();
    }

    /** Keeps layout saving off while a layout is half built. */
    public static class LayoutSaveManager {
        private boolean fSaveEnabled = true;

        public void setSaveEnabled(boolean enabled) {
            fSaveEnabled = enabled;
        }

        public boolean isSaveEnabled() {
            return fSaveEnabled;
        }
    }

    static void runOnEDT(Runnable r) {
        if (EventQueue.isDispatchThread()) r.run();
        else EventQueue.invokeLater(r);
    }

    /** The client of that name is docked. */
    public boolean isClientDocked(String name) {
        return isClientDocked(getDTClient(name));
    }

    public boolean isClientAnchored(Component component) {
        return isClientAnchored(fComponentToClientMap.get(component));
    }

    /** Hides a client that is anchored (shown as a popup) without closing it. */
    public void hideAnchoredClient(Component component) {
        component.setVisible(false);
    }

    public boolean isAnchoredClientShowing(Component component) {
        return isClientAnchored(component) && component.isShowing();
    }

    /** True while the desktop closes (after a close was attempted and approved). */
    public boolean isClosing() {
        return isAttemptingClose();
    }

    /** The client component that contains the component. */
    public static Component getClientComponentAncestor(Component component) {
        return component instanceof JComponent ? getClientComponentAncestor((JComponent) component) : null;
    }

    /** The desktop whose frame holds the component, or null. */
    public static Desktop getContainingDesktop(Component component) {
        java.awt.Window w = component == null ? null : javax.swing.SwingUtilities.getWindowAncestor(component);
        if (component instanceof DTFrame) {
            w = (DTFrame) component;
        }
        return w instanceof DTFrame ? ((DTFrame) w).getDesktop() : null;
    }

    /** Shows the text in the status bar; the flag tells whether it is a passing message (shown the same way here). */
    public void setStatusText(String text, boolean transientMessage) {
        setStatusText(text);
    }

    /** The title of the client whose component it is, or null. */
    public String getTitle(Component component) {
        DTClient c = fComponentToClientMap.get(component);
        return c == null ? null : c.getTitle();
    }
}
