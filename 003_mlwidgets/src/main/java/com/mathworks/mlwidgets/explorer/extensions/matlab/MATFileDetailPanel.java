/*
 * Shows the variables stored in a MAT-file as a sortable, groupable table that fills in while the
 * file is still being read. The constructor starts loading through MATFileDetailPanelData and then
 * builds the table, so the table first copies the variables already loaded and then adds each
 * later one through a change listener. A double click or the "open-selection" key binding passes
 * the names of the selected rows to MATFileUtils.load. A nested handler lets rows be dragged out
 * as copies, and lets a dropped list of workspace variables be saved into the file.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.DetailPanel;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.Converter;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.datatransfer.MATFileVariableReference;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableModel;
import com.mathworks.widgets.grouptable.GroupingTableTransaction;
import com.mathworks.widgets.grouptable.GroupingTableUtils;
import com.mathworks.widgets.grouptable.RightClickSelectionHandler;
import com.mathworks.widgets.grouptable.transfer.ReceiveHandler;
import com.mathworks.widgets.grouptable.transfer.SendHandler;
import com.mathworks.widgets.grouptable.transfer.Transfer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides a detail panel UI for viewing the contents of a MAT-file.
 */
public final class MATFileDetailPanel implements DetailPanel
{
    /**
     * Scaled for the display resolution; the width is set equal to the height, so the header icon
     * is square.
     */
    public static final int HEADER_ICON_HEIGHT = ResolutionUtils.scaleSize(16);
    public static final int HEADER_ICON_WIDTH = HEADER_ICON_HEIGHT;

    private final FileSystemEntry fFile;
    /**
     * Owns the asynchronous read of the file; the table built here only observes it through
     * getVariables and its change listener.
     */
    private final MATFileDetailPanelData fData;
    /**
     * Comes from the startLoading call in the constructor and is handed unchanged to the host
     * through getLoadStatus.
     */
    private final Status fStatus;
    private JComponent fContent;

    public MATFileDetailPanel(final FileSystemEntry file)
    {
        fFile = file;
        fData = new MATFileDetailPanelData(fFile);
        // Loading starts before the table exists, so createTablePanel must take the variables read
        // so far as well as listen for later ones.
        fStatus = fData.startLoading();
        fContent = createTablePanel();
    }

    private JComponent createTablePanel()
    {
        // The name and value columns each convert a Variable row to one string: the name, or the
        // short value text from getSimpleValue.
        final GroupingTableColumn nameCol = new GroupingTableColumn("name",
                                                                    ExplorerResources.getString("matprovider.variable.name"),
                                                                    true, new Converter<Variable, String>()
                                                                {
                                                                    @Override
                                                                    public String convert(Variable var)
                                                                    {
                                                                        return var.getName();
                                                                    }
                                                                });
        final GroupingTableColumn valueCol = new GroupingTableColumn("value",
                                                                     ExplorerResources.getString("matprovider.variable.value"),
                                                                     true, new Converter<Variable, String>()
                                                                 {
                                                                     @Override
                                                                     public String convert(Variable var)
                                                                     {
                                                                         return var.getSimpleValue();
                                                                     }
                                                                 });
        // Groups rows by their type string; its key "icon" is the same key as the type column, and
        // the mode is offered only on that column.
        final GroupingMode typeGrouping = new GroupingMode<Variable>()
        {

            @Override
            public String getKey()
            {
                return "icon";
            }

            public String getName()
            {
                return ExplorerResources.getString("matprovider.variable.type");
            }

            public List<Group<Variable>> getGroups(final List<Variable> items)
            {
                return GroupingTableUtils.generateDirectGrouping(items, new Converter<Variable, String>()
                {
                    @Override
                    public String convert(Variable var)
                    {
                        return var.getType();
                    }
                });
            }
        };
        // Cells show the per-type workspace icon, the header shows the gray grid icon, and sorting
        // compares the type strings, so rows of one type stay together.
        final GroupingTableColumn typeCol = new GroupingTableColumn("icon",
                                                                    ExplorerResources.getString("matprovider.variable.icon"),
                                                                    true, Icon.class, createGrayWorkspaceIcon(),
                                                                    new Converter<Variable, Icon>()
                                                                {
                                                                    @Override
                                                                    public Icon convert(Variable var)
                                                                    {
                                                                        return WorkspaceIcon.getIcon(var.getType());
                                                                    }
                                                                }, null, new Comparator<Variable>()
                                                                {
                                                                    @Override
                                                                    public int compare(Variable o1, Variable o2)
                                                                    {
                                                                        return o1.getType().compareTo(o2.getType());
                                                                    }
                                                                }, new GroupingMode[]{typeGrouping});
        List<GroupingTableColumn> columns = Arrays.asList(typeCol, nameCol, valueCol);
        Vector<GroupingTableColumn> initialColumnOrder = new Vector<GroupingTableColumn>();
        GroupingTableConfiguration tableConfig = new GroupingTableConfiguration(columns, initialColumnOrder);
        // The type column holds only a 16-pixel icon, so it is fixed at a scaled width of 22 and
        // is not sized like the text columns.
        tableConfig.setFixedColumnSize(typeCol, ResolutionUtils.scaleSize(22));

        final GroupingTableModel model = new GroupingTableModel(tableConfig, null);
        final GroupingTable<Variable> fTable = new GroupingTable<Variable>(model);

        // The transfer handler uses the entry's own location, whereas the load action resolves a
        // MATLAB-accessible entry each time it runs.
        File matlabFile = new File(fFile.getLocation().toString());
        // One object serves as both send and receive handler, so drag-out and drop-in share the
        // same target file.
        MATFileTransferHandler handler = new MATFileTransferHandler(matlabFile, fTable);
        fTable.setIndent(0);
        fTable.addSendHandler(handler);
        fTable.addReceiveHandler(handler);

        // Created only for its effect on fTable; no reference to it is kept.
        new RightClickSelectionHandler<Variable>(fTable);

        // Each variable read later arrives as the source of its own ChangeEvent and is added to
        // the model as a single-row ADD transaction.
        fData.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                Variable addedVar = (Variable) e.getSource();
                final GroupingTableTransaction<Variable> trans = new GroupingTableTransaction<Variable>();
                trans.add(GroupingTableTransaction.Type.ADD, addedVar);
                model.change(trans);
            }
        });

        // The variables read before the listener was registered are added in one batch
        // transaction; getVariables asserts the event dispatch thread, so this part must run
        // there.
        final GroupingTableTransaction<Variable> trans = new GroupingTableTransaction<Variable>();
        for (Variable var : fData.getVariables())
        {
            trans.add(GroupingTableTransaction.Type.ADD, var);
        }
        model.change(trans);

        fTable.setShowGrid(false);
        fTable.setAddedToClient();

        // Resolves the MATLAB-accessible entry on every run and loads only the names of the
        // currently selected rows; an IOException is swallowed, so a failed load shows no message.
        final MJAbstractAction loadAction = new MJAbstractAction(
                ExplorerResources.getString("matmenu.load.simple"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    FileSystemEntry fileEntry = MLFileSystemUtils.getMatlabAccessibleEntry(fFile);
                    File matlabFile = new File(fileEntry.getLocation().toString());
                    MATFileUtils.load(matlabFile, MATFileUtils.getNames(fTable.getSelectedItems()));
                }
                catch (IOException e1)
                {
                    // Do nothing.
                }
            }
        };

        fTable.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (MouseUtils.isDoubleClickEvent(e))
                {
                    // The action does not read its event, so passing null is enough here.
                    loadAction.actionPerformed(null);
                }
            }
        });

        //Keep the component level bindings by inheriting from the component input map,
        //and bind the open-selection key to the load action on top of them.
        final InputMap component_level_input_map = fTable.getInputMap(JComponent.WHEN_FOCUSED);
        // Because the new map's parent is the table's focused map, every existing component
        // binding still works, and the bindings added below sit on top of them.
        final MInputMap input_map = new MInputMap();
        input_map.setParent(component_level_input_map);
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("Explorer", "open-selection",
                                                                  loadAction);
        ActionMap actionMap = fTable.getActionMap();
        // The action map key must match the binding name "open-selection"; otherwise the key
        // stroke would find no action.
        actionMap.put("open-selection", loadAction);
        MatlabKeyBindings.getManager().addKeyBindings("Explorer", "open-selection", input_map);
        fTable.setInputMap(JComponent.WHEN_FOCUSED, input_map);

        // Done after the load binding is installed; it works on the parent of the table's action
        // map, so cut, copy and paste keys no longer reach those inherited actions, while dragging
        // still goes through the transfer handler.
        removeCutCopyPasteActions(actionMap);

        return fTable;
    }

    private void removeCutCopyPasteActions(ActionMap actionMap)
    {
        ActionMap actionMapParent = actionMap.getParent();
        actionMapParent.remove("cut");
        actionMapParent.remove("copy");
        actionMapParent.remove("paste");
    }

    @Override
    public JComponent getComponent()
    {
        // Returns the table built once in the constructor; a new one is never created.
        return fContent;
    }

    @Override
    public Status getLoadStatus()
    {
        return fStatus;
    }

    @Override
    public boolean isScrollBarNeeded()
    {
        // Always true; the table is meant to scroll inside its host rather than grow to full
        // height.
        return true;
    }

    /**
     * Draws a square outline with a cross through its middle, giving a 2 by 2 grid; with a height
     * of 16, the outline runs from 0 to 15 and both lines sit at coordinate 8.
     */
    private static Icon createGrayWorkspaceIcon()
    {
        BufferedImage img = new BufferedImage(HEADER_ICON_WIDTH, HEADER_ICON_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) img.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(100, 100, 102));
        g.draw(new Rectangle2D.Double(0, 0, HEADER_ICON_WIDTH - 1, HEADER_ICON_HEIGHT - 1));
        int midYCoord = HEADER_ICON_HEIGHT / 2;
        int midXCoord = HEADER_ICON_WIDTH / 2;
        g.draw(new Line2D.Double(midXCoord, 0, midXCoord, HEADER_ICON_HEIGHT - 1));
        g.draw(new Line2D.Double(0, midYCoord, HEADER_ICON_WIDTH - 1, midYCoord));
        return new ImageIcon(img);
    }

    /**
     * Sends rows only as copies, and accepts a drop only on empty space when it carries a simple
     * variable list, which it saves into fFile.
     */
    private static class MATFileTransferHandler implements SendHandler<Variable>, ReceiveHandler<Variable>
    {
        private final File fFile;
        private final Component fParent;

        MATFileTransferHandler(File file, Component parent)
        {
            fFile = file;
            fParent = parent;
        }

        @Override
        public boolean accept(final List<Variable> variables)
        {
            // Every selection of variables may be dragged out, whatever its size or content.
            return true;
        }

        @Override
        public boolean moveByDefault()
        {
            // Together with supportsMove and supportsCopy, this makes copy the only kind of
            // drag-out; the rows are never removed from the file.
            return false;
        }

        @Override
        public boolean supportsMove()
        {
            return false;
        }

        @Override
        public boolean supportsCopy()
        {
            return true;
        }

        /**
         * Builds two forms of the same selection: plain text of the names joined by ", " (rows a
         * and b give "a, b"), and a list of MAT-file references that pair fFile with each name;
         * isCut is ignored.
         */
        @Override
        public Transferable wrap(GroupingTable<Variable> table, List<Variable> items, boolean isCut)
        {
            final List<MATFileVariableReference> variableReferences = new Vector<MATFileVariableReference>();
            for (Variable variable : items)
            {
                variableReferences.add(
                        new MATFileVariableReference(fFile, variable.getName()));
            }

            StringBuilder names = new StringBuilder();
            Iterator<Variable> iter = items.iterator();
            while (iter.hasNext())
            {
                names.append(iter.next().getName());
                if (iter.hasNext())
                {
                    names.append(", ");
                }
            }
            return MJTransferable.getCombinedTransferable(new StringSelection(names.toString()),
                                                          MLDataFlavor.encodeMatReferenceListFlavor(
                                                                  variableReferences.toArray(
                                                                          new MATFileVariableReference[variableReferences.size()])));
        }

        @Override
        public boolean accept(Variable item, Transfer trans, boolean isCut)
        {
            // Only a drop on no row (item is null) that offers the simple variable list flavor is
            // accepted; a drop onto a row is refused.
            return item == null && trans.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor);
        }

        @Override
        public boolean shouldForceCopy(final Transfer transfer)
        {
            return false;
        }

        @Override
        public Status transfer(GroupingTable<Variable> table, Variable item, Transfer trans, boolean isCut, boolean isUndo, boolean isRedo)
        {
            // Relies on accept having refused any drop onto a row.
            assert item == null;
            if (trans.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor))
            {
                final List<com.mathworks.widgets.datatransfer.SimpleVariableDefinition> transferList = trans.getTransferList(MLDataFlavor.simpleVariableListFlavor);
                // The save runs only when MATFileUtils.confirmOverwriteFileIfNecessary returns
                // true; in both cases, and when the flavor is absent, the method reports
                // COMPLETED.
                if (MATFileUtils.confirmOverwriteFileIfNecessary(fParent, transferList, fFile))
                    MATFileUtils.save(fParent, fFile, MATFileUtils.getVariableNames(transferList), false);
            }
            return Status.COMPLETED;
        }
    }

}
