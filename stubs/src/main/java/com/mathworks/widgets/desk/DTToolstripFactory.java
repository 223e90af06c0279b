// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.util.EnumMap;
import java.util.Map;
import javax.swing.Action;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

/** Makes the toolstrip of each frame. */
public class DTToolstripFactory {
    protected final Desktop fDesktop;

    /** How documents of a group are arranged. */
    public enum DocumentArrangement { MAXIMIZED, TILED, FLOATING }

    /** Marks a tab that every frame's toolstrip shows (Home, Plots, Apps). */
    public static final com.mathworks.desktop.attr.Attribute<Boolean> IS_GLOBAL_TAB = new com.mathworks.desktop.attr.Attribute<Boolean>("IsGlobalTab", Boolean.class);

    public DTToolstripFactory(Desktop desktop) { fDesktop = desktop; }

    public Toolstrip createToolstrip(DTFrame frame) { return new DefaultToolstrip(); }

    /** A tool set of the view actions of a group (arrangement of its documents). */
    public TSToolSet createToolSet(String groupName) {
        TSToolSet toolSet = new TSToolSet(new TSToolSetContents("view_" + groupName));
        for (Map.Entry<DocumentArrangement, Action> e : getDocumentArrangementActions(fDesktop, groupName).entrySet()) {
            toolSet.configureAndAdd(e.getKey().name().toLowerCase(), e.getValue());
        }
        return toolSet;
    }

    public static Map<DocumentArrangement, Action> getDocumentArrangementActions(final Desktop desktop, final String groupName) {
        Map<DocumentArrangement, Action> map = new EnumMap<DocumentArrangement, Action>(DocumentArrangement.class);
        for (final DocumentArrangement a : DocumentArrangement.values()) {
            map.put(a, new MJAbstractAction(a.name().charAt(0) + a.name().substring(1).toLowerCase()) {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    DTGroup g = desktop.getGroup(groupName);
                    if (g != null) g.setProperty("DocumentArrangement", a);
                }
            });
        }
        return map;
    }
    public javax.swing.Action getFullScreenAction(java.lang.Object client) { return null; }
}
