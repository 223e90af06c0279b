/*
 * Builds the detail-panel table that lists a MAT-file's variables. getComponent sets up icon, name
 * and value columns with a grouping by type. It fills the model from the MATFileExtraInfo's
 * current variables and subscribes to its change events, so variables read later are added as they
 * arrive. Double-click and the Explorer open-selection key binding both load the selected
 * variables into the workspace. The nested transfer handler lets rows be copied out as MAT-file
 * variable references and saves dropped workspace variables into the file.
 */
package com.mathworks.mlwidgets.explorer.providers;

import com.mathworks.matlab.api.explorer.DetailPanel;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MATFileUtils;
import com.mathworks.mlwidgets.explorer.Variable;
import com.mathworks.mlwidgets.explorer.control.DocumentActionManager;
import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.Converter;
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
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class MATFileDetailPanel implements DetailPanel<MATFileExtraInfo> {
    @Override
    public JComponent getComponent(final File argFile, final MATFileExtraInfo info) throws IOException {
        // Each column gets its cell value from a Variable through a Converter; here the value is
        // the variable name.
        final GroupingTableColumn nameColumn = new GroupingTableColumn("name",
                                                                       ExplorerResources.getString("matprovider.variable.name"),
                                                                       true,
                                                                       new Converter<Variable, String>() {
                                                                           public String convert(final Variable element) {
                                                                               return element.getName();
                                                                           }
                                                                       });
        // Shows each variable's short value text from getSimpleValue.
        final GroupingTableColumn valueColumn = new GroupingTableColumn("value",
                                                                        ExplorerResources.getString("matprovider.variable.value"),
                                                                        true,
                                                                        new Converter<Variable, String>() {
                                                                            public String convert(final Variable element) {
                                                                                return element.getSimpleValue();
                                                                            }
                                                                        });
        // Grouping mode that groups the variables by type.
        final GroupingMode groupingMode = new GroupingMode<Variable>() {
            // Uses the same key string as the icon column, which is the only column this grouping
            // mode is attached to.
            public String getKey() {
                return "icon";
            }

            public String getName() {
                return ExplorerResources.getString("matprovider.variable.type");
            }

            // Builds the groups from each variable's type string.
            public List<Group<Variable>> getGroups(final List<Variable> list) {
                return GroupingTableUtils.generateDirectGrouping(list, new Converter<Variable, String>() {
                    public String convert(final Variable element) {
                        return element.getType();
                    }
                });
            }
        };
        // The icon column passes the gray grid icon alongside Icon.class, shows the workspace icon
        // for each variable's type, and sorts rows by type string. Its only grouping mode is the
        // grouping by type.
        final GroupingTableColumn iconColumn = new GroupingTableColumn("icon",
                ExplorerResources.getString("matprovider.variable.icon"), true, Icon.class, createGrayWorkspaceIcon(), new Converter<Variable, Icon>() {
            @Override
            public Icon convert(final Variable element) {
                return WorkspaceIcon.getIcon(element.getType());
            }
        }, null, new Comparator<Variable>() {
            @Override
            public int compare(final Variable first, final Variable second) {
                // compareTo is case-sensitive, so "cell" sorts before "double", and any type
                // starting with an uppercase letter sorts before both.
                return first.getType().compareTo(second.getType());
            }
        }, new GroupingMode[]{groupingMode});
        // The columns are listed in the order icon, name, value.
        final List columns = Arrays.asList(new GroupingTableColumn[]{iconColumn, nameColumn, valueColumn});

        // Passes an empty conditions vector to the configuration.
        final Vector conditions = new Vector();

        final GroupingTableConfiguration configuration = new GroupingTableConfiguration(columns, conditions);
        // Gives the icon column a fixed size of 22.
        configuration.setFixedColumnSize(iconColumn, 22);
        final GroupingTableModel model = new GroupingTableModel(configuration, null);

        final GroupingTable table = new GroupingTable(model);
        // One handler object serves as both the send and the receive handler. It is bound to this
        // file and uses the table as its parent component.
        final MATFileTransferHandler handler = new MATFileTransferHandler(argFile, table);
        table.setIndent(0);
        table.addSendHandler(handler);
        table.addReceiveHandler(handler);
        // The handler is built only for its effect on the table, since the instance itself is not
        // kept.
        new RightClickSelectionHandler(table);

        // MATFileExtraInfo notifies on the event thread, so this listener adds each newly read
        // variable to the model there as a single ADD transaction.
        info.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent event) {
                // The event source is the Variable itself, as set by MATFileExtraInfo.
                final Variable variable = (Variable)event.getSource();
                final GroupingTableTransaction t = new GroupingTableTransaction();
                t.add(GroupingTableTransaction.Type.ADD, variable);
                model.change(t);
            }
        });

        // Populate the initial set of variables:
        final GroupingTableTransaction t = new GroupingTableTransaction();
        // Takes a copy of the variables read so far. getVariables asserts that it runs on the
        // event thread, so getComponent is expected to run there too.
        for (final Variable v : info.getVariables()) {
            // add variable to the grid
            t.add(GroupingTableTransaction.Type.ADD, v);
        }
        // Adds all initial variables in one transaction, so the model changes once rather than
        // once per variable.
        model.change(t);

        table.setShowGrid(false);

        // Load selected variable(s) into the workspace.
        final MJAbstractAction loadAction = new MJAbstractAction(ExplorerResources.getString("matmenu.load.simple")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Loads only the names of the selected rows from this file.
                MATFileUtils.load(argFile, MATFileUtils.getNames(table.getSelectedItems()));
            }
        };

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                if (MouseUtils.isDoubleClickEvent(event)) {
                    // A double-click reuses the load action, and passing a null event is harmless
                    // because actionPerformed never reads it.
                    loadAction.actionPerformed(null);
                }
            }
        });

        final InputMap originalInputMap = table.getInputMap(JComponent.WHEN_FOCUSED);

        final MInputMap newInputMap = new MInputMap();
        // The new input map chains to the table's original one, so existing key bindings keep
        // working while the Explorer keys are added on top.
        newInputMap.setParent(originalInputMap);

        // Registers the action under the name "open-selection" in the Explorer context. The same
        // name is then mapped in the table's action map, so keys bound in the new input map
        // resolve to the load action.
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("Explorer", "open-selection", loadAction);
        table.getActionMap().put("open-selection", loadAction);
        MatlabKeyBindings.getManager().addKeyBindings("Explorer", "open-selection", newInputMap);
        table.setInputMap(JComponent.WHEN_FOCUSED, newInputMap);

        return table;
    }

    /**
     * Draws a 16x16 gray square outline, split into quarters by a vertical and a horizontal line.
     * The rectangle spans 0 to 15 so its stroke stays inside the image, and each center line sits
     * at (15 + 1) / 2.0 = 8.0.
     */
    private static Icon createGrayWorkspaceIcon() {
        final BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = (Graphics2D)image.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(100, 100, 102));
        final int x = 0;
        final int y = x;
        final int width = 15;
        final int height = width;
        g.draw(new Rectangle2D.Double(x, y, width, height));
        final double centerX = (width + 1) / 2.0;
        final double centerY = (height + 1) / 2.0;
        g.draw(new Line2D.Double(centerX, 0, centerX, height));
        g.draw(new Line2D.Double(0, centerY, width, centerY));
        return new ImageIcon(image);
    }

    /**
     * Handles copying rows out of the table and dropping data onto it. Only copy is offered, since
     * supportsMove returns false.
     */
    private static class MATFileTransferHandler implements SendHandler<Variable>, ReceiveHandler<Variable> {
        private final File fFile;
        private final Component fParent;

        MATFileTransferHandler(final File file, final Component parent) {
            fFile = file;
            fParent = parent;
        }

        @Override
        public boolean accept(final List<Variable> selectedItems) {
            return true;
        }

        @Override
        public boolean moveByDefault() {
            return false;
        }

        @Override
        public boolean supportsMove() {
            return false;
        }

        @Override
        public boolean supportsCopy() {
            return true;
        }

        /**
         * Wraps each item as a MATFileVariableReference made from this file and the variable name.
         * forCut is ignored.
         */
        @Override
        public Transferable wrap(final GroupingTable<Variable> source,
                                 final List<Variable> items,
                                 final boolean forCut) {
            final List<MATFileVariableReference> refs = new Vector<MATFileVariableReference>();
            for (final Variable v : items) {
                refs.add(new MATFileVariableReference(fFile, v.getName()));
            }
            return MLDataFlavor.encodeMatReferenceListFlavor(refs.toArray(new MATFileVariableReference[refs.size()]));
        }

        @Override
        public boolean accept(final Variable position,
                              final Transfer transfer, final boolean areMoving) {
            // Accepts a drop only when the file is writable, the drop targets no particular row
            // (position is null), and the data offers the simple variable list flavor.
            return DocumentActionManager.checkWritePermission(fFile) && position == null &&
                   transfer.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor);
        }

        @Override
        public boolean shouldForceCopy(final Transfer transfer) {
            return false;
        }

        @Override
        public Status transfer(final GroupingTable<Variable> groupingTable,
                                 final Variable position,
                                 final Transfer transfer,
                                 final boolean isDrop,
                                 final boolean areMoving) {
            // The assert matches accept, which allows only a null position.
            assert position == null;
            if (transfer.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor)) {
                final List simpleVars =
                        transfer.getTransferList(MLDataFlavor.simpleVariableListFlavor);
                // Saves only when confirmOverwriteIfNecessary returns true; otherwise nothing is
                // written to the file.
                if (MATFileUtils.confirmOverwriteIfNecessary(fParent, simpleVars, fFile)) {
                     MATFileUtils.save(fParent, fFile,
                                      MATFileUtils.getVariableNames(simpleVars),
                                      false);
                }
            }
            // Returns COMPLETED whether or not anything was saved, including when the flavor is
            // missing or the save is declined.
            return Status.COMPLETED;
        }
    }
}
