// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.factory;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import javax.swing.Icon;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.mwswing.binding.KeyBindingManager;

/**
 * The tools of a tool set: names, types, labels, descriptions and the tree of child tools. Read
 * from {@code <toolset id=".."><tool id=".." type="BUTTON" label=".." description=".." icon=".."/>..</toolset>}.
 */
public class TSToolSetContents {
    public enum ToolType { BUTTON, TOGGLE_BUTTON, CHECK_BOX, RADIO_BUTTON, DROP_DOWN, SPLIT_BUTTON, GALLERY, GROUP, SEPARATOR, LABEL, TEXT_FIELD, COMBO_BOX, LIST, PANEL, CUSTOM }
    public enum Position { BEFORE, AFTER, NORTHWEST, NORTHEAST, SOUTHWEST, SOUTHEAST }
    public enum CodeType { MATLAB, SCRIPT, FUNCTION }

    /** One tool of the tool set. */
    public static class Tool {
        private final String fName;
        private ToolType fType = ToolType.BUTTON;
        private String fLabel, fDescription, fActionId, fCode, fContextId, fStyle, fToolSetName;
        private CodeType fCodeType;
        private Object fIcon;
        private boolean fVisible = true, fIsCommon, fButtonOnlyIcon;
        private Tool fParent;
        private final List<Tool> fChildren = new ArrayList<Tool>();
        private Object fExtension;
        // Parents in other tool sets (as a user's category under a gallery): kept, written and read with the tool.
        private final List<Dependency> fOuter = new ArrayList<Dependency>();

        Tool(String name) { fName = name; }

        public String getName() { return Tool.this.fName; }
        public ToolType getType() { return fType; }
        public String getLabel() { return fLabel; }
        public String getDescription() { return fDescription; }
        /** The tool's icon: the one given, or the class-path image its file names (null when absent). */
        public javax.swing.Icon getIcon() {
            if (fIcon instanceof javax.swing.Icon) return (javax.swing.Icon) fIcon;
            if (fIcon instanceof String && !((String) fIcon).isEmpty()) {
                java.net.URL url = TSToolSetContents.class.getClassLoader().getResource(((String) fIcon).replaceFirst("^/", ""));
                // a single picture is still given as a set of sizes (of one)
                return url == null ? null : new com.mathworks.mwswing.IconSet(new javax.swing.Icon[] {new javax.swing.ImageIcon(url)});
            }
            return null;
        }
        public String getActionId() { return fActionId; }
        public String getCode() { return fCode; }
        public CodeType getCodeType() { return fCodeType; }
        public String getContextId() { return fContextId; }
        public String getStyle() { return fStyle; }
        public boolean isCommon() { return fIsCommon; }
        public boolean isButtonOnlyIcon() { return fButtonOnlyIcon; }
        public String getToolSetName() { return Tool.this.fToolSetName; }
        public Tool getParent() { return fParent; }
        public List<Tool> getChildren() { return new ArrayList<Tool>(fChildren); }
        public boolean isVisible() { return fVisible; }
        /** The product's extra data of the tool, as the tool set's extension handler read it; null if none. */
        public Object getExtension() { return fExtension; }
        public void setVisible(boolean visible) { fVisible = visible; }
        public void removeChild(Tool child) { fChildren.remove(child); child.fParent = null; }
        public boolean hasChildren() { return !fChildren.isEmpty(); }

        /** Gives the action the tool's label, description and icon. */
        public void configure(javax.swing.Action action) {
            if (fLabel != null) action.putValue(javax.swing.Action.NAME, fLabel);
            if (fDescription != null) action.putValue(javax.swing.Action.SHORT_DESCRIPTION, fDescription);
            if (fIcon instanceof javax.swing.Icon) action.putValue(javax.swing.Action.SMALL_ICON, fIcon);
        }
        public String toString() { return Tool.this.fName; }
        public void setLabel(String label) { fLabel = label; }
        public void setCode(String code) { fCode = code; }
        public void setDescription(String description) { fDescription = description; }
        public void setIcon(Object icon) { fIcon = icon; }
        /** The label when the tool has one of its own, else null. */
        public String getLabelIfAvailable() { return fLabel; }
        private com.mathworks.toolstrip.components.gallery.GalleryOptions fGalleryOptions;
        /** The options of a gallery tool (made on first use). */
        public synchronized com.mathworks.toolstrip.components.gallery.GalleryOptions getGalleryOptions() {
            if (fGalleryOptions == null) fGalleryOptions = new com.mathworks.toolstrip.components.gallery.GalleryOptions();
            return fGalleryOptions;
        }
        /** Puts the tool among the children at the index; returns the tool. */
        public java.lang.Object addChild(int index, com.mathworks.toolstrip.factory.TSToolSetContents.Tool tool) {
            fChildren.add(Math.max(0, Math.min(index, fChildren.size())), tool);
            tool.fParent = this;
            return tool;
        }
}

    private static int sUnnamed;

    /** What a new tool is. */
    public static class ToolParameters {
        private final Tool fTool;

        public ToolParameters(String name) { fTool = new Tool(name); }
        public ToolParameters() { this("tool" + (sUnnamed++)); }

        public ToolParameters setType(ToolType type) { fTool.fType = type; return this; }
        public ToolParameters setLabel(String label) { fTool.fLabel = label; return this; }
        public ToolParameters setDescription(String d) { fTool.fDescription = d; return this; }
        public ToolParameters setIcon(Object icon) { fTool.fIcon = icon; return this; }
        public ToolParameters setActionId(String id) { fTool.fActionId = id; return this; }
        public ToolParameters setIsCommon(boolean common) { fTool.fIsCommon = common; return this; }
        public ToolParameters setCode(String code, CodeType type) { fTool.fCode = code; fTool.fCodeType = type; return this; }
        public ToolParameters setCode(String code) { fTool.fCode = code; return this; }
        public ToolParameters setCodeType(CodeType type) { fTool.fCodeType = type; return this; }
        public ToolParameters setStyle(String style) { fTool.fStyle = style; return this; }
        public ToolParameters setStyle(Object style) { return setStyle(String.valueOf(style)); }
        public ToolParameters setContextId(String id) { fTool.fContextId = id; return this; }
        public ToolParameters setButtonOnlyIcon(boolean b) { fTool.fButtonOnlyIcon = b; return this; }
        public String getName() { return fTool.fName; }
        public ToolType getType() { return fTool.fType; }
        public String getCode() { return fTool.fCode; }
        public String getLabel() { return fTool.fLabel; }
    }

    /** Where a new tool goes: under a parent tool, before or after a reference tool. */
    public static class Dependency {
        private final String fParentName;
        private final String fToolSetName;
        private String fReferenceToolName;
        private String fReferenceToolSetName;
        private Position fPosition = Position.AFTER;

        public Dependency(String parentName) { this(parentName, null); }
        public Dependency(String parentName, String toolSetName) { fParentName = parentName; fToolSetName = toolSetName; }

        public Dependency setReferenceToolName(String name) { fReferenceToolName = name; return this; }
        public Dependency setReferencePosition(Position p) { fPosition = p; return this; }
        public Dependency setReferenceToolSetName(String name) { fReferenceToolSetName = name; return this; }
        public String getParentName() { return fParentName; }
        public String getToolSetName() { return fToolSetName; }
    }

    private final String fName;
    private final List<Tool> fTools = new ArrayList<Tool>();

    public TSToolSetContents(String name) { fName = name; }

    private java.util.ResourceBundle fBundle;
    private TSToolSetExtensionHandler fExtensionHandler;

    /** An empty tool set whose labels may be keys of the bundle. */
    public TSToolSetContents(String name, java.util.ResourceBundle bundle) { this(name); fBundle = bundle; }

    /** An empty tool set of a folder, whose tools may carry extension data that the handler reads and writes. */
    public TSToolSetContents(String name, java.util.ResourceBundle bundle, String folder, TSToolSetExtensionHandler handler) {
        this(name, bundle);
        fFolder = folder;
        fExtensionHandler = handler;
    }

    /** Reads a tool set file; the folder and bundle give its icons and labels, the handler its extension data. */
    public TSToolSetContents(SimpleElement element, String folder, java.util.ResourceBundle bundle, TSToolSetExtensionHandler handler) throws DataFormatException {
        this(element);
        fFolder = folder;
        fBundle = bundle;
        fExtensionHandler = handler;
        if (handler != null) readExtensions(element, fTools, bundle, false);
    }

    /** Hands each tool element to the extension handler and keeps what it reads with the tool. */
    private void readExtensions(SimpleElement element, List<Tool> tools, java.util.ResourceBundle bundle, boolean ownOnly) {
        SimpleNodeList list = element.getChildElements();
        int index = 0;
        for (int i = 0; i < list.getLength(); i++) {
            SimpleElement e = (SimpleElement) list.item(i);
            String tag = e.getTagName();
            if (!"tool".equals(tag) && !"separator".equals(tag)) continue;
            if (index >= tools.size()) return;
            Tool t = tools.get(index++);
            if ("tool".equals(tag) && (!ownOnly || hasOwnElements(e))) {
                // The handler reads the tool as it is and may give it its icon and description.
                ToolParameters parameters = new ToolParameters(t.fName).setType(t.fType).setLabel(t.fLabel).setCode(t.fCode, t.fCodeType);
                parameters.setIcon(t.fIcon).setDescription(t.fDescription);
                t.fExtension = fExtensionHandler.readExtension(e, bundle, parameters);
                t.fIcon = parameters.fTool.fIcon;
                t.fDescription = parameters.fTool.fDescription;
            }
            readExtensions(e, t.fChildren, bundle, ownOnly);
        }
    }

    /** Whether the tool element holds elements of the product's own (not tools, separators, dependencies or code). */
    private static boolean hasOwnElements(SimpleElement e) {
        SimpleNodeList list = e.getChildElements();
        for (int i = 0; i < list.getLength(); i++) {
            if (!java.util.Arrays.asList("tool", "separator", "dependency", "code").contains(((SimpleElement) list.item(i)).getTagName())) return true;
        }
        return false;
    }

    public int getToolCount() { return fTools.size(); }

    public boolean removeTool(String name, Dependency[] dependencies) {
        return removeTool(name);
    }

    /** The tool set as an element of the document: a "toolset" element with a "tool" element for each tool. */
    public org.w3c.dom.Element toXML(org.w3c.dom.Document document) {
        org.w3c.dom.Element root = document.createElement("toolset");
        root.setAttribute("id", fName);
        for (Tool t : fTools) root.appendChild(toolXML(document, t));
        return root;
    }

    private org.w3c.dom.Element toolXML(org.w3c.dom.Document document, Tool t) {
        org.w3c.dom.Element e = document.createElement("tool");
        e.setAttribute("id", t.fName);
        e.setAttribute("type", t.fType.name());
        if (t.fLabel != null) e.setAttribute("label", t.fLabel);
        if (t.fDescription != null) e.setAttribute("description", t.fDescription);
        if (t.fIcon instanceof String) e.setAttribute("icon", (String) t.fIcon);
        if (t.fCode != null) {
            org.w3c.dom.Element code = document.createElement("code");
            code.setTextContent(t.fCode);
            e.appendChild(code);
        }
        if (fExtensionHandler != null) fExtensionHandler.writeExtension(document, e, t, t.fExtension);
        for (Dependency d : t.fOuter) {
            org.w3c.dom.Element dep = document.createElement("dependency");
            dep.setAttribute("parent", d.fParentName);
            dep.setAttribute("toolset", d.fToolSetName);
            e.appendChild(dep);
        }
        for (Tool c : t.fChildren) e.appendChild(toolXML(document, c));
        return e;
    }

    public TSToolSetContents(SimpleElement element) throws DataFormatException {
        if (element == null || element.getAttribute("id") == null) throw new DataFormatException("tool set without id");
        fName = element.getAttribute("id");
        read(element, null);
    }

    public TSToolSetContents(SimpleElement element, KeyBindingManager unused) throws DataFormatException {
        this(element);
    }

    /** Reads a tool set file of a folder; the icons it names are looked for in the folder. */
    public TSToolSetContents(SimpleElement element, String folder) throws DataFormatException {
        this(element);
        fFolder = folder;
        // a file whose tools carry a product's data (elements of its own) names the class that reads it
        String handler = element.getAttribute("extension_handler");
        if (handler == null || handler.isEmpty()) return;
        try {
            fExtensionHandler = (TSToolSetExtensionHandler) Class.forName(handler).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DataFormatException("no extension handler " + handler);
        }
        readExtensions(element, fTools, null, true);
    }

    private String fFolder;

    public String getFolder() { return fFolder; }

    private void read(SimpleElement element, Tool parent) throws DataFormatException {
        SimpleNodeList list = element.getChildElements();
        for (int i = 0; i < list.getLength(); i++) {
            SimpleElement e = (SimpleElement) list.item(i);
            String tag = e.getTagName();
            if (!"tool".equals(tag) && !"separator".equals(tag)) continue;
            Tool t = new Tool("separator".equals(tag) ? "separator" + i : e.getAttribute("id"));
            if (t.fName == null) throw new DataFormatException("tool without id in " + fName);
            t.fToolSetName = fName;
            if ("separator".equals(tag)) t.fType = ToolType.SEPARATOR;
            else if (e.getAttribute("type") != null) {
                try {
                    t.fType = ToolType.valueOf(e.getAttribute("type"));
                } catch (IllegalArgumentException ex) {
                    throw new DataFormatException("unknown tool type " + e.getAttribute("type"));
                }
            }
            t.fLabel = e.getAttribute("label");
            t.fDescription = e.getAttribute("description");
            t.fIcon = e.getAttribute("icon");
            t.fActionId = e.getAttribute("actionId");
            t.fIsCommon = "true".equals(e.getAttribute("common"));
            SimpleNodeList codes = e.getChildrenByTagName("code");
            if (codes.getLength() > 0) t.fCode = ((SimpleElement) codes.item(0)).getText();
            // a tool's code is engine code unless its type attribute names another kind
            if (codes.getLength() > 0) {
                String codeType = ((SimpleElement) codes.item(0)).getAttribute("type");
                t.fCodeType = codeType == null || codeType.isEmpty() ? CodeType.MATLAB : CodeType.valueOf(codeType.toUpperCase());
            }
            SimpleNodeList deps = e.getChildrenByTagName("dependency");
            for (int k = 0; k < deps.getLength(); k++) {
                SimpleElement d = (SimpleElement) deps.item(k);
                t.fOuter.add(new Dependency(d.getAttribute("parent"), d.getAttribute("toolset")));
            }
            t.fParent = parent;
            if (parent == null) fTools.add(t); else parent.fChildren.add(t);
            read(e, t);
        }
    }

    /** Reads the tool set of a resource file next to a class. */
    public static TSToolSetContents readToolSetContents(Class<?> cls, String resource) {
        URL url = cls.getResource(resource);
        if (url == null) return null;
        try {
            return new TSToolSetContents(SimpleDOMUtils.read(url));
        } catch (IOException | DataFormatException e) {
            return null;
        }
    }

    public String getName() { return fName; }

    public List<Tool> getTools() { return new ArrayList<Tool>(fTools); }

    /** The tool of that name, at any depth. */
    public Tool getTool(String name) { return find(fTools, name); }

    private static Tool find(List<Tool> tools, String name) {
        for (Tool t : tools) {
            if (t.fName.equals(name)) return t;
            Tool c = find(t.fChildren, name);
            if (c != null) return c;
        }
        return null;
    }

    public Tool addTool(ToolParameters params) {
        Tool t = params.fTool;
        t.fToolSetName = fName;
        fTools.add(t);
        return t;
    }

    /** Adds a tool under the parent that each dependency names here (or at the top when it names none here; a parent in another set takes it when the sets are joined). */
    public Tool addTool(ToolParameters params, Dependency... dependencies) {
        Tool t = params.fTool;
        t.fToolSetName = fName;
        boolean placed = false;
        for (Dependency d : dependencies) {
            boolean outer = d.fToolSetName != null && !d.fToolSetName.equals(fName);
            if (outer) t.fOuter.add(d);
            Tool parent = d.fParentName == null || outer ? null : getTool(d.fParentName);
            if (parent == null) continue;
            insert(parent.fChildren, t, d);
            t.fParent = parent;
            placed = true;
        }
        if (!placed) fTools.add(t);
        return t;
    }

    private static void insert(List<Tool> list, Tool t, Dependency d) {
        int at = list.size();
        if (d.fReferenceToolName != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).fName.equals(d.fReferenceToolName)) at = d.fPosition == Position.BEFORE ? i : i + 1;
            }
        }
        list.add(at, t);
    }

    /** Each tool (at any depth) that depends on a tool of another of these sets becomes that tool's child. */
    void joinOuterDependents(Map<String, TSToolSetContents> sets) {
        joinOuterDependents(fTools, sets);
    }

    private static void joinOuterDependents(List<Tool> tools, Map<String, TSToolSetContents> sets) {
        for (Tool t : tools) {
            for (Dependency d : t.fOuter) {
                TSToolSetContents other = sets.get(d.fToolSetName);
                Tool parent = other == null ? null : other.getTool(d.fParentName);
                if (parent != null && !parent.fChildren.contains(t)) parent.fChildren.add(t);
            }
            joinOuterDependents(t.fChildren, sets);
        }
    }

    /** Makes a tool of another tool set a child of this set's tool that the dependency... of the named tool. */
    public void addDependent(TSToolSetContents other, String toolName) {
        Tool t = other.getTool(toolName);
        if (t == null) return;
        for (Tool top : fTools) {
            if (top.fName.equals(other.getName()) || top.fChildren.contains(t)) return;
        }
        Tool parent = t.fParent != null ? getTool(t.fParent.fName) : null;
        if (parent != null) {
            Tool copy = new Tool(t.fName);
            copy.fType = t.fType; copy.fLabel = t.fLabel; copy.fDescription = t.fDescription; copy.fIcon = t.fIcon;
            copy.fToolSetName = other.getName();
            copy.fParent = parent;
            parent.fChildren.add(copy);
        }
    }

    /** Adds a separator under the parent that each dependency names. */
    public Tool addSeparator(Dependency... dependencies) {
        return addTool(new ToolParameters().setType(ToolType.SEPARATOR), dependencies);
    }

    public boolean removeTool(String name) {
        Tool t = getTool(name);
        if (t == null) return false;
        if (t.fParent != null) t.fParent.removeChild(t); else fTools.remove(t);
        return true;
    }

    /** Removes the tool from under the parent that the dependency names. */
    public boolean removeTool(String name, Dependency dependency) {
        Tool parent = dependency.fParentName == null ? null : getTool(dependency.fParentName);
        List<Tool> list = parent == null ? fTools : parent.fChildren;
        for (Tool t : new ArrayList<Tool>(list)) {
            if (t.fName.equals(name)) {
                list.remove(t);
                return true;
            }
        }
        return false;
    }

    public String toString() { return fName; }
}
