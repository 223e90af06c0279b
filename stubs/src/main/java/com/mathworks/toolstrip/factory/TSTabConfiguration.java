// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.factory;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

/**
 * Which tools a tab shows, by section. Read from
 * {@code <tab id=".." title=".." mnemonic=".."><section id=".." title=".."><tool id=".." toolset=".."/></section></tab>}.
 */
public class TSTabConfiguration {
    public enum SectionLayoutType { FLOW, FIXED }

    /** A tool that a section shows, from a named tool set. */
    public static class Tool {
        private final String fName, fToolSetName;
        private final boolean fLabelVisible;

        public Tool(String name, String toolSetName) { this(name, toolSetName, true); }
        public Tool(String name, String toolSetName, boolean labelVisible) { fName = name; fToolSetName = toolSetName; fLabelVisible = labelVisible; }

        public String getName() { return this.fName; }
        public String getToolSetName() { return fToolSetName; }
        public boolean isLabelVisible() { return fLabelVisible; }
    }

    /** A tool to add to a section: its name and the tool set it comes from. */
    public static class ToolParameters {
        private final String fName, fToolSetName;

        public ToolParameters(String name, String toolSetName) { fName = name; fToolSetName = toolSetName; }
        /** A tool of the tab's own tool set. */
        public ToolParameters(String name) { this(name, null); }
        public String getName() { return fName; }
        public String getToolSetName() { return fToolSetName; }
    }

    /** A section of the tab. */
    public static class Section {
        private final String fName;
        private String fTitle;
        private SectionLayoutType fLayout = SectionLayoutType.FLOW;
        private final List<Tool> fTools = new ArrayList<Tool>();

        public Section(String name, String title) { fName = name; fTitle = title; }

        public String getName() { return Section.this.fName; }
        public String getTitle() { return Section.this.fTitle; }
        public void setTitle(String title) { fTitle = title; }
        public SectionLayoutType getLayoutType() { return fLayout; }
        public void setLayoutType(SectionLayoutType t) { fLayout = t; }
        public List<Tool> getTools() { return new ArrayList<Tool>(fTools); }
        public void addTool(Tool tool) { fTools.add(tool); }
        public void addTool(String name, String toolSetName) { fTools.add(new Tool(name, toolSetName)); }
        public void addSeparator() { fTools.add(new Tool("separator" + fTools.size(), null)); }
        public boolean removeTool(String name, String toolSetName) {
            for (Tool t : fTools) {
                if (t.fName.equals(name) && (toolSetName == null || toolSetName.equals(t.fToolSetName))) return fTools.remove(t);
            }
            return false;
        }
        public Tool findTool(String name) {
            for (Tool t : fTools) if (t.fName.equals(name)) return t;
            return null;
        }
        private boolean fVisible = true;
        /** Whether the section shows in its tab. */
        public void setVisible(boolean visible) { fVisible = visible; }
        public boolean isVisible() { return fVisible; }
        public boolean isEmpty() { return fTools.isEmpty(); }
}

    private final String fName;
    private String fTitle;
    private String fMnemonic;
    private String fContributeToName;
    private final List<Section> fSections = new ArrayList<Section>();

    public TSTabConfiguration(String name) { this(name, name); }
    public TSTabConfiguration(String name, String title) { fName = name; fTitle = title; }

    public TSTabConfiguration(SimpleElement element) throws DataFormatException {
        if (element == null || element.getAttribute("id") == null) throw new DataFormatException("tab without id");
        fName = element.getAttribute("id");
        fTitle = element.getAttribute("title") != null ? element.getAttribute("title") : fName;
        fMnemonic = element.getAttribute("mnemonic");
        SimpleNodeList sections = element.getChildrenByTagName("section");
        for (int i = 0; i < sections.getLength(); i++) {
            SimpleElement s = (SimpleElement) sections.item(i);
            Section section = new Section(s.getAttribute("id"), s.getAttribute("title"));
            if ("FIXED".equals(s.getAttribute("layout"))) section.setLayoutType(SectionLayoutType.FIXED);
            SimpleNodeList tools = s.getChildElements();
            for (int j = 0; j < tools.getLength(); j++) {
                SimpleElement t = (SimpleElement) tools.item(j);
                if ("tool".equals(t.getTagName())) {
                    section.addTool(new Tool(t.getAttribute("id"), t.getAttribute("toolset"), !"false".equals(t.getAttribute("label"))));
                } else if ("separator".equals(t.getTagName())) {
                    section.addSeparator();
                }
            }
            fSections.add(section);
        }
    }

    public String getName() { return fName; }
    public String getTitle() { return fTitle; }
    public String getMnemonic() { return fMnemonic; }
    public String getContributeToName() { return fContributeToName; }
    public void setContributeToName(String name) { fContributeToName = name; }
    public List<Section> getSections() { return new ArrayList<Section>(fSections); }

    public Section getSection(String name) {
        for (Section s : fSections) if (s.fName.equals(name)) return s;
        return null;
    }

    public Section addSection(String name, String title) {
        Section s = new Section(name, title);
        fSections.add(s);
        return s;
    }

    public void addSection(Section section) { fSections.add(section); }

    public boolean removeSection(String name) {
        Section s = getSection(name);
        return s != null && fSections.remove(s);
    }

    public boolean removeTool(String sectionName, String toolName, String toolSetName) {
        Section s = getSection(sectionName);
        return s != null && s.removeTool(toolName, toolSetName);
    }

    public void addTool(String sectionName, String toolName, String toolSetName) {
        Section s = getSection(sectionName);
        if (s == null) s = addSection(sectionName, sectionName);
        s.addTool(toolName, toolSetName);
    }

    public void addTool(String sectionName, ToolParameters tool) {
        addTool(sectionName, tool.getName(), tool.getToolSetName() != null ? tool.getToolSetName() : fDefaultToolSetName);
    }

    private String fDefaultToolSetName;

    /** A tab whose title is the bundle's text for its name, and whose tools come from the tool set unless they say otherwise. */
    public TSTabConfiguration(String name, java.util.ResourceBundle bundle, String toolSetName) {
        this(name, bundle != null && bundle.containsKey(name) ? bundle.getString(name) : name);
        fDefaultToolSetName = toolSetName;
    }

    /** Adds a section with the title (its name when null) and layout. */
    public Section addSection(String name, String title, SectionLayoutType layout) {
        Section s = addSection(name, title != null ? title : name);
        s.setLayoutType(layout);
        return s;
    }

    public void addSeparator(String sectionName) {
        Section s = getSection(sectionName);
        if (s != null) s.addSeparator();
    }

    /** The tool of that name and tool set in the section, or null. */
    public Tool findTool(String sectionName, String toolName, String toolSetName) {
        Section s = getSection(sectionName);
        Tool t = s == null ? null : s.findTool(toolName);
        return t != null && (toolSetName == null || toolSetName.equals(t.getToolSetName())) ? t : null;
    }

    /** The section and tool of that name, or null. */
    public Tool findTool(String toolName) {
        for (Section s : fSections) {
            Tool t = s.findTool(toolName);
            if (t != null) return t;
        }
        return null;
    }
}
