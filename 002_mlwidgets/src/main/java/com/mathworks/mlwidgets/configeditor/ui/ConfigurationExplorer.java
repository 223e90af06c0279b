/*
 * Shows configurations from the given EventList as a one-column tree table grouped by file, with a
 * search field above it and a button bar below. Data passes through a text filter, a name sort, an
 * importance sort, a Swing-thread proxy and a TreeList, in that order, and the TreeList backs the
 * table model. The selection of record is fUserSelectedConfiguration, not the table's selection
 * model. The table paints and reports selection from that field, and setSelectedConfiguration
 * moves the row and notifies either group or single listeners. The remove, undo and add actions
 * change data through ConfigurationManager and then reselect a row. cleanup detaches listeners and
 * disposes the list chain.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.TreeList;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.matchers.ThreadedMatcherEditor;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.GlazedListsSwing;
import ca.odell.glazedlists.swing.TextComponentMatcherEditor;
import ca.odell.glazedlists.swing.TreeTableSupport;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationNameUtils;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationSelectionListener;
import com.mathworks.mlwidgets.configeditor.plugin.ConfigurationPluginUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SearchTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * User interface for exploring the configurations which are being edited.
 */
public class ConfigurationExplorer extends MJPanel {

	/**
	 * Initialize JIDE common libraries.
	 */
	static {
		// Runs once when the class is loaded, before any instance builds its components.
		MJUtilities.initJIDE();
	}

    /**
     * Used by the renderer only for file rows whose file is invalid and which are not selected.
     */
    private static final Color BAD_FILE_FOREGROUND = Color.RED.darker();

	/**
	 * The underlying data.
	 */
	private EventList<AbstractFileConfiguration> fConfigurations;
	/**
	 * Selection of record; ShortCircuitedSelectionTable paints a row as selected only when it
	 * holds this element, whatever the selection model says.
	 */
	private AbstractFileConfiguration fUserSelectedConfiguration;

    /**
	 * The view of the underlying list as a flattened filtered tree.
	 */
	private FilterList<AbstractFileConfiguration> fFilteredConfigurations;
	/**
	 * Each list wraps the one before it: the name sort wraps the filter, and the importance sort
	 * wraps the name sort.
	 */
	private SortedList<AbstractFileConfiguration> fNameSortedConfigurations;
	private SortedList<AbstractFileConfiguration> fImportanceSortedConfigurations;
	/**
	 * Lets the TreeList and the table model receive list changes on the event dispatch thread.
	 */
	private TransformedList<AbstractFileConfiguration, AbstractFileConfiguration> fSwingProxy;
	private TreeList<AbstractFileConfiguration> fTreeList;

    private final SearchTextField fFilterText = new SearchTextField();
	/**
	 * Matches on the strings from ConfigurationTextFilterator, so typed text can hit either a
	 * configuration name or its file name.
	 */
	private final TextComponentMatcherEditor<AbstractFileConfiguration> fMatcherEditor = fFilterText.createTextComponentMatcherEditor(new ConfigurationTextFilterator());
	private EventTableModel<AbstractFileConfiguration> fModel;
	/**
	 * Declared before fScrollPane, because the scroll pane's initializer wraps this table and
	 * field initializers run in order.
	 */
	private final ShortCircuitedSelectionTable fTable = new ShortCircuitedSelectionTable();
    private TreeTableSupport fTreeTableSupport;
    private final MJScrollPane fScrollPane = new MJScrollPane(fTable);
	private ConfigurationExplorerButtonPanel fButtonBarPanel;


    /**
     * A duplicate add is kept, so that listener would be notified twice.
     */
    private List<ConfigurationSelectionListener> fConfigurationSelectionListeners = new Vector<ConfigurationSelectionListener>();
    private List<ConfigurationGroupSelectionListener> fConfigurationGroupSelectionListeners = new Vector<ConfigurationGroupSelectionListener>();

    /**
     * Supplies the tree format and expansion model that group configurations under one parent row
     * per file.
     */
    private AbstractConfigurationGroup<ConfigurationGroupByFile.FileGroupingConfiguration> fConfigurationGrouping = new ConfigurationGroupByFile();

    /**
     * The file used for new configurations when nothing is selected; set by
     * showConfigurationsForFile.
     */
    private File fCurrentFile;

    private ActionListener fRemoveButtonActionListener;
	private ActionListener fUndoButtonActionListener;

	/**
	 * Construct the UI with the given EventList containing the model.
	 *
	 * @param configurations
	 */
	public ConfigurationExplorer(EventList<AbstractFileConfiguration> configurations) {
		// Must be set before init, because initTreeList builds the filter list on top of it.
		fConfigurations = configurations;
		init();
	}

	/**
	 * Do whatever work is needed to set up the UI.
	 */
    private void init() {
        // Created first because the layout and initListeners both use it.
        fButtonBarPanel = new ConfigurationExplorerButtonPanel(createAddActionListener());
        fScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        fScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        fScrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
        fScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

		// Layout the subcomponents.
		FormLayout layout = new FormLayout("d:grow", "d, 3dlu, d:grow, 2dlu, " + ConfigurationEditor.getSubPanelHeight() + "px"); // Note: the button bar row uses a fixed pixel height
		setLayout(layout);
		CellConstraints cc = new CellConstraints();
		PanelBuilder builder = new PanelBuilder(layout, this);
        builder.add(fFilterText.getComponent(), cc.xy(1, 1, "fill, center"));
		builder.add(fScrollPane, cc.xy(1, 3, "fill, fill"));
        builder.add(fButtonBarPanel.getComponent(), cc.xy(1, 5, "fill, top"));

		initTreeList();
        initNames();
        initToolTips();
        initListeners();

    }


	private void initTreeList() {
        assert SwingUtilities.isEventDispatchThread();

		// Filter the data.
		fFilteredConfigurations = new FilterList<AbstractFileConfiguration>(fConfigurations, new ThreadedMatcherEditor<AbstractFileConfiguration>(fMatcherEditor));
        fNameSortedConfigurations = new SortedList<AbstractFileConfiguration>(fFilteredConfigurations, ConfigurationNameUtils.getConfigurationNameSorter());
		fImportanceSortedConfigurations = new SortedList<AbstractFileConfiguration>(fNameSortedConfigurations, ConfigurationPluginUtils.getConfigurationImportanceComparator());

		// Build the tree.
		final TableFormat<AbstractFileConfiguration> tableFormat= GlazedLists.tableFormat(AbstractFileConfiguration.class, new String [] {"name"}, new String [] {"Name"});
		fSwingProxy = GlazedListsSwing.swingThreadProxyList(fImportanceSortedConfigurations);
        // Only expanded nodes' children are rows, so table row numbers equal TreeList indices of
        // visible elements.
        fTreeList = new TreeList<AbstractFileConfiguration>(
                fSwingProxy,
                fConfigurationGrouping.getTreeFormat(),
                fConfigurationGrouping.getTreeExpansionModel());
		fModel = new EventTableModel<AbstractFileConfiguration>(fTreeList, tableFormat);
		fTable.setModel(fModel);
		fTable.setTableHeader(null);
		fTable.getColumnModel().getColumn(0).setCellRenderer(new ConfigurationTreeTableCellRenderer(fTreeList));
		fTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Adds expand and collapse handling to column 0; it is uninstalled in cleanup.
		fTreeTableSupport = TreeTableSupport.install(fTable, fTreeList, 0);
		repaint();

	}

    private void initNames() {
		setName("ConfigurationExplorer");
        fFilterText.getComponent().setName("ConfigurationExplorer.FilterField");
        fTable.setName("ConfigurationExplorer.Table");
        fScrollPane.setName("ConfigurationExplorer.ScrollPane");
	}

    private void initToolTips() {
        fFilterText.getComponent().setToolTipText(ConfigurationUtils.lookup("filterator.tooltip"));
	}

	private void initListeners() {

		// Records the row of the selection, removes either the whole file group or one
		// configuration, and then selects whatever now sits at that row, or clears the selection
		// if the tree is empty.
		fRemoveButtonActionListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// Get the configuration and its index in tree list
				final AbstractFileConfiguration selectedConfiguration = getSelectedConfiguration();
				// Expands the file's node first, so the selected element is a visible row and
				// indexOf returns its real position.
				ensureNodeIsExpanded(selectedConfiguration.getAssociatedFile());
                int index = fTreeList.indexOf(selectedConfiguration);

				// Remove
                if (isSelectionConfigurationGroup()) {
                    ConfigurationManager.getInstance().removeAllConfigurationsForFile(selectedConfiguration.getAssociatedFile());
                } else {
                    ConfigurationManager.getInstance().removeConfiguration(selectedConfiguration);
                }

				// Select next configuration in the list
				if (fTreeList.isEmpty()) {
					setSelectedConfiguration(null);
				} else {

					// If selection no longer exists in the list, select last item.
                    if (index >= fTreeList.size()) {
                        index = fTreeList.size() - 1;
                    }
					final AbstractFileConfiguration newSelectedConfiguration = fTreeList.get(index);
					setSelectedConfiguration(newSelectedConfiguration, true);
				}

                // Returns focus to the table after the button click.
                fTable.requestFocus();
			}
		};
		fButtonBarPanel.getRemoveButton().addActionListener(fRemoveButtonActionListener);


		fUndoButtonActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Selects the first restored configuration so the undone deletion is brought into
				// view.
				final EventList<AbstractFileConfiguration> restoredConfigurations = ConfigurationManager.getInstance().undoLastDelete();
				setSelectedConfiguration(restoredConfigurations.get(0));
			}
		};
		fButtonBarPanel.getUndoButton().addActionListener(fUndoButtonActionListener);

        // The button panel listens to both kinds of selection to update the remove button and its
        // tooltips.
        addConfigurationSelectionListener(fButtonBarPanel);
        addConfigurationGroupSelectionListener(fButtonBarPanel);

	}

    /**
     * Disposes the list chain from the table model back toward the source list, so each list is
     * detached before the list it wraps.
     */
    void cleanup() {
        fButtonBarPanel.getRemoveButton().removeActionListener(fRemoveButtonActionListener);
        fButtonBarPanel.getUndoButton().removeActionListener(fUndoButtonActionListener);
        fButtonBarPanel.cleanup();
        fTreeTableSupport.uninstall();
        fMatcherEditor.dispose();
        fModel.dispose();
        fConfigurations = null;
        fTreeList.dispose();
        fSwingProxy.dispose();
        fImportanceSortedConfigurations.dispose();
        fNameSortedConfigurations.dispose();
        fFilteredConfigurations.dispose();
        fConfigurationSelectionListeners.clear();
        fConfigurationGroupSelectionListeners.clear();
    }

    /**
     * Adds a configuration of the chosen type to the selected configuration's file, or to
     * fCurrentFile when nothing is selected, then expands that file's node and selects the new
     * row.
     */
    private ConfigurationExplorerButtonPanel.AddActionListener createAddActionListener() {
        return new ConfigurationExplorerButtonPanel.AddActionListener() {
            public void addRequested(AbstractFileConfiguration.Type<?> type) {

                // Get file
                AbstractFileConfiguration selectedConfiguration = getSelectedConfiguration();
                final File file = selectedConfiguration == null ? fCurrentFile : selectedConfiguration.getAssociatedFile();

                // Create new configuration
                final AbstractFileConfiguration newConfiguration = ConfigurationManager.getInstance().createAndAddConfigurationForFile(file, type);

                // Expand node if not already expanded
                ensureNodeIsExpanded(file);

                // Select new configuration
                setSelectedConfiguration(newConfiguration, true);
                fTable.requestFocus();
            }
        };
    }

    /**
     * Maps the table's selected row to its TreeList element; a row of -1 gives null.
     */
    private AbstractFileConfiguration getSelectedConfigurationInTable() {
		final int selectedRow = fTable.getSelectedRow();
		return selectedRow >= 0 ? fTreeList.get(selectedRow) : null;
	}

	public AbstractFileConfiguration getSelectedConfiguration() {
        return fUserSelectedConfiguration;
    }

    /**
     * True only when the selection is a file-group row rather than a single configuration.
     */
    private boolean isSelectionConfigurationGroup() {
        return getSelectedConfiguration() != null && getSelectedConfiguration() instanceof AbstractConfigurationGroup.GroupingConfiguration;
    }

    public void setSelectedConfiguration(AbstractFileConfiguration newConfiguration) {
        setSelectedConfiguration(newConfiguration, true);
	}

    /**
     * Stores the selection before touching the table, so the isRowSelected override already sees
     * the new value when the selection model fires and the table repaints.
     */
    private void setSelectedConfiguration(AbstractFileConfiguration newConfiguration, boolean notify) {
        fUserSelectedConfiguration = newConfiguration;
        final int row = fTreeList.indexOf(newConfiguration);
        // Uses the selection model directly, not changeSelection, so this call does not loop back
        // into setSelectedConfiguration.
        fTable.getSelectionModel().setSelectionInterval(row, row);
        if (notify) {
            // Group rows go only to group listeners; anything else, including null, goes to
            // single-selection listeners, so selecting null disables the remove button.
            if (newConfiguration instanceof AbstractConfigurationGroup.GroupingConfiguration) {
                fireConfigurationGroupSelected((AbstractConfigurationGroup.GroupingConfiguration)newConfiguration);
            } else {
                fireConfigurationSelected(newConfiguration);
            }
        }
        repaint();
        scrollConfigurationToBeVisible(newConfiguration);
	}

	/**
	 * Looks up the row by element and scrolls the table so that cell, with its spacing, is shown.
	 */
	public void scrollConfigurationToBeVisible(AbstractFileConfiguration configuration) {
		final int row = fTreeList.indexOf(configuration);
		final Rectangle rect = fTable.getCellRect(row, 0, true);
		fTable.scrollRectToVisible(rect);
	}


	/**
	 * Set the current file, used for new configurations when nothing is selected, and expand its node.
	 * @param file
	 */
	public void showConfigurationsForFile(File file) {
		fCurrentFile = file;
		ensureNodeIsExpanded(file);
	}

	/**
	 * Searches only the root rows, which are the file groups, and expands the first one whose file
	 * matches; if no group matches, nothing changes.
	 */
	private void ensureNodeIsExpanded(File file) {
		for (TreeList.Node<AbstractFileConfiguration> configurationNode : fTreeList.getRoots()) {
			if (FileUtils.areFilesTheSame(file, configurationNode.getElement().getAssociatedFile())) {
                int i = fTreeList.indexOf(configurationNode.getElement());
                fTreeList.setExpanded(i, true);
				break;
			}
		}
    }

	public void setFilterText(String text) {
        fFilterText.setSearchText(text);
    }

	/**
	 * Return the buttons which this component is using.
	 * @return
	 */
	public ConfigurationExplorerButtonPanel getButtonBarPanel() {
		return fButtonBarPanel;
	}

    /**
     * Add a ConfigurationSelectionListener.
     *
     * @param listener
     */
    public void addConfigurationSelectionListener(ConfigurationSelectionListener listener) {
        fConfigurationSelectionListeners.add(listener);
    }

    /**
     * Remove the given ConfigurationSelectionListener.
     * @param listener
     */
    public void removeConfigurationSelectionListener(ConfigurationSelectionListener listener) {
        fConfigurationSelectionListeners.remove(listener);
    }

    private void fireConfigurationSelected(final AbstractFileConfiguration configuration) {
        for (ConfigurationSelectionListener listener : fConfigurationSelectionListeners) {
            listener.configurationSelected(configuration);
        }
    }

    /**
     * Add a ConfigurationGroupSelectionListener.
     *
     * @param listener
     */
    public void addConfigurationGroupSelectionListener(ConfigurationGroupSelectionListener listener) {
        fConfigurationGroupSelectionListeners.add(listener);
    }

    /**
     * Remove the given ConfigurationGroupSelectionListener.
     * @param listener
     */
    public void removeConfigurationGroupListSelectionListener(ConfigurationGroupSelectionListener listener) {
        fConfigurationGroupSelectionListeners.remove(listener);
    }

    private void fireConfigurationGroupSelected(final AbstractConfigurationGroup.GroupingConfiguration configuration) {
        for (ConfigurationGroupSelectionListener listener : fConfigurationGroupSelectionListeners) {
            listener.configurationGroupSelected(configuration);
        }
    }

    /**
     * Filterator used to compute direct filtering strings from the configurations.
     *
     * @see TextFilterator
     */
	private static class ConfigurationTextFilterator implements TextFilterator<AbstractFileConfiguration> {
		/**
		 * Adds both the name and the file name, so typing a file name matches every configuration
		 * of that file.
		 */
		public void getFilterStrings(List<String> baseList, AbstractFileConfiguration element) {
			baseList.add(element.getName());
			baseList.add(element.getAssociatedFileName());
		}
	}

	/**
	 * Custom table for the ConfigurationExplorer, ensures that the row selection matches the explicitly set selected configuration.
	 */
	private class ShortCircuitedSelectionTable extends MJTable {

		private ShortCircuitedSelectionTable() {
			super();
			setShowGrid(false);
			// Keeps rows at least 19 pixels high, even if the default row height is smaller.
			setRowHeight(Math.max(19,getRowHeight()));
		}

		/**
		 * At most one row ever paints as selected: the row holding fUserSelectedConfiguration, or
		 * none if indexOf gives -1.
		 */
		public boolean isRowSelected(int row) {
			return row == fTreeList.indexOf(fUserSelectedConfiguration);
		}


		public void changeSelection(int row, int column, boolean toggle, boolean extend) {
			// Calls super first so the selection model holds the clicked row before
			// getSelectedConfigurationInTable reads it.
			super.changeSelection(row, column, toggle, extend);
			setSelectedConfiguration(getSelectedConfigurationInTable(), true);
		}

	}

	private static class ConfigurationTreeTableCellRenderer extends DefaultTableCellRenderer {

        /**
         * Kept in its own field because this static nested class cannot reach the explorer's
         * TreeList.
         */
        private TreeList<AbstractFileConfiguration> fTreeList;

        private ConfigurationTreeTableCellRenderer(TreeList<AbstractFileConfiguration> treeList) {
            fTreeList = treeList;
        }

		/**
		 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
            // The table row is used directly as a TreeList index, since the table model is backed
            // by the TreeList.
            final AbstractFileConfiguration configuration = fTreeList.get(row);
            final boolean isParent = fTreeList.hasChildren(row);
            // Calls super first, then overrides its colours and border with the list colours.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			setForeground(ListColorUtils.getListForegroundColor(table, isSelected, hasFocus));
			setBackground(ListColorUtils.getListBackgroundColor(table, row, isSelected, hasFocus));
            if (PlatformInfo.isMacintosh()) {
                setBorder(BorderFactory.createEmptyBorder());
            }

            // Set bad file foreground colour iff it is a parent node
            if (isParent && !configuration.isFileValid() && !isSelected) {
                setForeground(BAD_FILE_FOREGROUND);
            }

            // Change icon, font, text and tooltip
			setText(ConfigurationUiUtils.getDisplayName(configuration));
			setToolTipText(ConfigurationUiUtils.getTooltip(configuration));
            setIcon(ConfigurationUiUtils.getIcon(configuration));
            setFont(ConfigurationUiUtils.getFont(getFont(), configuration));

			return this;
		}


	}
}
