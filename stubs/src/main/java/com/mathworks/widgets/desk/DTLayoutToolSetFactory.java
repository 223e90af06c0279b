// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.awt.event.ActionEvent;
import javax.swing.border.TitledBorder;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

/**
 * The Layout tool of a frame: a drop-down with the desktop's factory layouts, and a "show" group
 * whose check boxes show or hide parts of the frame (the toolstrip's titles here).
 */
public class DTLayoutToolSetFactory {
    public static final String TOOL_SET_NAME = "desktop_layout_toolset";

    public static TSToolSet createToolSet(final Desktop desktop, final DTMultipleClientFrame frame, final Toolstrip toolstrip) {
        TSToolSetContents contents = new TSToolSetContents(TOOL_SET_NAME);
        contents.addTool(new TSToolSetContents.ToolParameters("layout").setType(TSToolSetContents.ToolType.DROP_DOWN)
                .setLabel("Layout").setDescription("Choose a desktop layout"));
        TSToolSet toolSet = new TSToolSet(contents);
        DTLayoutLibrary library = desktop.getLayoutLibrary();
        for (final String name : library.getFactoryLayoutNames()) {
            String tool = "layout_" + name.toLowerCase().replace(' ', '_');
            contents.addTool(new TSToolSetContents.ToolParameters(tool).setLabel(name), new TSToolSetContents.Dependency("layout"));
            toolSet.configureAndAdd(tool, new MJAbstractAction(name) {
                public void actionPerformed(ActionEvent e) {
                    desktop.getLayoutLibrary().restoreFactoryLayout(name);
                }
            });
        }
        // the show group comes under the layouts
        contents.addTool(new TSToolSetContents.ToolParameters("show").setType(TSToolSetContents.ToolType.GROUP).setLabel("Show"),
                new TSToolSetContents.Dependency("layout"));
        contents.addTool(new TSToolSetContents.ToolParameters("toggle_titles").setType(TSToolSetContents.ToolType.CHECK_BOX)
                .setLabel("Titles").setDescription("Show the titles of the sections"), new TSToolSetContents.Dependency("show"));
        MJAbstractAction titles = new MJAbstractAction("Titles") {
            public void actionPerformed(ActionEvent e) {
                // the check box item has changed the selected state already
                for (ToolstripTab tab : frame.getToolstrip().getModel()) {
                    for (ToolstripSection section : tab.getModel()) {
                        ((TitledBorder) section.getComponent().getBorder()).setTitle(isSelected() ? section.getAttribute(ToolstripSection.TITLE) : null);
                        section.getComponent().revalidate();
                    }
                }
                frame.getToolstrip().getComponent().repaint();
            }
        };
        titles.setSelected(true);
        toolSet.configureAndAdd("toggle_titles", titles);
        return toolSet;
    }
}
