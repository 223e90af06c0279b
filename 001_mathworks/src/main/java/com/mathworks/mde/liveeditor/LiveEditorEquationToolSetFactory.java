package com.mathworks.mde.liveeditor;

import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * Makes the Equation tab of the Live Editor toolstrip: its tab configuration and tool set, read
 * from the resources beside this class. The tab starts hidden; it shows while an equation is being
 * edited.
 */
public class LiveEditorEquationToolSetFactory extends AbstractLiveEditorToolSet {
    /**
     * The name under which the toolstrip manager shows and hides this tab.
     */
    private static final String TAB_NAME = "equationtab";

    private final ToolstripManager fToolstripManager;

    public LiveEditorEquationToolSetFactory(ActionManager manager, ToolstripManager toolstripManager) {
        fToolstripManager = toolstripManager;
        // The tool set is read once here, and getToolSets always hands out this same one.
        fToolSet = new TSToolSet(TSToolSetContents.readToolSetContents(LiveEditorEquationToolSetFactory.class, "resources/EquationToolset.xml"));
        // The tab stays hidden until an equation is being edited.
        fToolstripManager.setVisible(TAB_NAME, false);
    }

    /** The tab configuration of the Equation tab. */
    public TSTabConfiguration getTabConfig() {
        try {
            // The tab configuration is read and parsed again on every call.
            return new TSTabConfiguration(SimpleDOMUtils.read(LiveEditorEquationToolSetFactory.class.getResource("resources/EquationTab.xml")));
        } catch (DataFormatException | IOException e) {
            // This method declares no checked exception, so a resource that cannot be read or
            // parsed is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /** The tool sets of the Equation tab. */
    public TSToolSet[] getToolSets() {
        return new TSToolSet[]{fToolSet};
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
