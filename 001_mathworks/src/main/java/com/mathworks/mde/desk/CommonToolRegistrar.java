/*
 * Registers the desktop's common toolstrip tab and toolset. It first lays out one section that
 * lists the shared tool names, then reads the toolset definition from a bundled XML resource, and
 * finally binds live actions to the switch-windows and help tools. The tab layout is registered
 * even if the XML cannot be read. In that case the failure is logged, no toolset is added and the
 * static toolset name stays null.
 */
package com.mathworks.mde.desk;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.DTWindowPopupAction;
import com.mathworks.widgets.desk.ToolstripInfoRegistrar;

import java.io.IOException;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Defines MATLAB desktop tools common to all toolstrip tabs.
 */
class CommonToolRegistrar implements ToolstripInfoRegistrar
{
    private final MLDesktop fDesktop;
    /**
     * Set to the name read from the XML during registration; it stays null before that, or if
     * reading or parsing fails.
     */
    static String sCommonToolSetName = null;
    static final String COMMON_TAB_NAME = "common_tab";
    static final String COMMON_SECTION_NAME = "common_section";
    static final String COMMON_TOOLS = "common_tools";

    // These must match tool names in CommonToolset
    static final String CUT_NAME = "cut";
    static final String COPY_NAME = "copy";
    static final String PASTE_NAME = "paste";
    static final String UNDO_NAME = "undo";
    static final String REDO_NAME = "redo";
    static final String SAVE_NAME = "save";
    static final String PRINT_NAME = "print";
    static final String FIND_NAME = "find";
    static final String WINDOW_NAME = "switch_windows";
    static final String HELP_NAME = "help";


    /**
     * The desktop supplies the window-switching popup and the product help action that are bound
     * to tools below.
     */
    CommonToolRegistrar(MLDesktop desktop)
    {
        fDesktop = desktop;
    }

    /**
     * Fills the given registry in one pass: the layout first, then the parsed contents, then the
     * toolset with its bound actions.
     */
    public void registerToolstripInfo(TSRegistry registry)
    {
        // This is the "tab"; sections are added further down by calling TSTabConfiguration.addSection()
        TSTabConfiguration tabConfig = new TSTabConfiguration(COMMON_TAB_NAME, "");

        // This is the "section"; tools are added further down by calling TSTabConfiguration.addTool()
        tabConfig.addSection(COMMON_SECTION_NAME, "");

        // Maps each tool name of the common toolset to its location in the common section
        tabConfig.addTool(COMMON_SECTION_NAME, new TSTabConfiguration.ToolParameters(SAVE_NAME, COMMON_TOOLS));
        tabConfig.addTool(COMMON_SECTION_NAME, new TSTabConfiguration.ToolParameters(CUT_NAME, COMMON_TOOLS));
        tabConfig.addTool(COMMON_SECTION_NAME, new TSTabConfiguration.ToolParameters(COPY_NAME, COMMON_TOOLS));
        tabConfig.addTool(COMMON_SECTION_NAME, new TSTabConfiguration.ToolParameters(PASTE_NAME, COMMON_TOOLS));
        tabConfig.addTool(COMMON_SECTION_NAME, new TSTabConfiguration.ToolParameters(UNDO_NAME, COMMON_TOOLS));
        tabConfig.addTool(COMMON_SECTION_NAME, new TSTabConfiguration.ToolParameters(REDO_NAME, COMMON_TOOLS));
        tabConfig.addTool(COMMON_SECTION_NAME, new TSTabConfiguration.ToolParameters(PRINT_NAME, COMMON_TOOLS));
        tabConfig.addTool(COMMON_SECTION_NAME, new TSTabConfiguration.ToolParameters(FIND_NAME, COMMON_TOOLS));
        tabConfig.addTool(COMMON_SECTION_NAME, new TSTabConfiguration.ToolParameters(WINDOW_NAME, COMMON_TOOLS));
        tabConfig.addTool(COMMON_SECTION_NAME, new TSTabConfiguration.ToolParameters(HELP_NAME, COMMON_TOOLS));

        registry.addTabConfiguration(tabConfig);

        TSToolSetContents contents = null;
        try
        {
            SimpleElement toolset = SimpleDOMUtils.read(MLDesktop.class.getResource("resources/CommonToolset.xml"));
            contents = new TSToolSetContents(toolset,  MatlabKeyBindings.getManager());
            sCommonToolSetName = contents.getName();
            // The contents are registered here, before the toolset object built from them further
            // down is added.
            registry.addToolSetContents(contents);
        }
        catch(IOException iox)
        {
            Log.logException(iox);
        }
        catch(DataFormatException dfx)
        {
            Log.logException(dfx);
        }

        // Null only when reading or parsing failed; then no action is bound to any common tool.
        if(contents != null)
        {
            TSToolSet toolset = new TSToolSet(contents);
            Action switchWindowsAction = new DTWindowPopupAction(fDesktop);
            // Created disabled; nothing in this class enables it again.
            switchWindowsAction.setEnabled(false);
            toolset.configureAndAdd(WINDOW_NAME, switchWindowsAction);

            // The cast requires the switch-windows tool to be built as a TSDropDownButton; any
            // other component type would throw ClassCastException when it is decorated.
            toolset.addDecorator(WINDOW_NAME, new TSToolSet.ToolDecorator()
            {
                public void decorateTool(JComponent aJComponent, TSToolSet.ToolLocation aTextLocation)
                {
                    ((TSDropDownButton)aJComponent).setHideArrow(true);
                }
            });

            // The help tool gets a ChildAction wrapped around the desktop's product help action,
            // not that action itself.
            toolset.configureAndAdd(HELP_NAME, new ChildAction(fDesktop.getProductHelpAction()));
            registry.addToolSet(toolset);
        }
    }
}
