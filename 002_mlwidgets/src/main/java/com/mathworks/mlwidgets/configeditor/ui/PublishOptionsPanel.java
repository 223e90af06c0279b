/*
 * Builds the Swing panel that edits a PublishConfiguration's publish options. The options appear
 * as a JIDE property table, with an HTML description pane below it. init lays out and styles the
 * components, registers custom renderers and editors in JIDE's shared managers by value type and
 * editor context, and wires the selection and hyperlink listeners. setPublishOptions loads the
 * options' bean properties into the model and attaches a listener that repaints the table on every
 * change. The editor factory, renderers and style model read fConfiguration when they run, so
 * options must be set before rows exist. cleanup detaches the listeners and removes every shared
 * registration made in init.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.EnumCellEditor;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableCellRenderer;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.grid.StyleModel;
import com.jidesoft.grid.TableUtils;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.configeditor.ConfigurationJideUtils;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.DerivedPublishOptions;
import com.mathworks.mlwidgets.configeditor.data.PublishConfiguration;
import com.mathworks.mlwidgets.configeditor.data.PublishOptions;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.table.ListColorUtils;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Holds the panel rather than extending it; callers embed the result of getComponent.
 */
public class PublishOptionsPanel {
    private final MJPanel fPanel = new MJPanel();

    /**
     * Null until setPublishOptions and again after cleanup; the inner renderers, editors and style
     * model read it each time they run.
     */
    private PublishConfiguration fConfiguration;
    // Properties table.
    private final PropertyTableModel fModel = new StylePropertyTableModel();
    /**
     * Built on the styled model so getCellStyleAt is consulted, and uses the subclass that swaps
     * in the custom cell renderer.
     */
    private final PropertyTable fTable = new CustomPropertyTable(fModel);
    private final MJScrollPane fScrollPane = new MJScrollPane(fTable, MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // Property description pane.
    private final MJEditorPane fDescriptionPane = new MJEditorPane();
    /**
     * Horizontal scrolling is off so the HTML description wraps to the pane width.
     */
    private final MJScrollPane fDescriptionScrollPane = new MJScrollPane(fDescriptionPane, MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    /**
     * The listeners are kept in fields so cleanup and unregisterPropertyChangeListener remove the
     * same instances that were added.
     */
    private PropertyChangeListener fPropertyChangeListener;
    private ListSelectionListener fSelectionListener;
    private HyperlinkListener fHyperlinkListener;

    public PublishOptionsPanel() {
        init();
    }

    private void init() {
        ConfigurationJideUtils.initConverters();

        // One growing column; rows are the table (grows), a 2dlu gap, and a fixed-pixel
        // description area whose height comes from ConfigurationEditor.
        FormLayout layout = new FormLayout("d:grow", "d:grow 2dlu " + ConfigurationEditor.getSubPanelHeight() + "px");
        CellConstraints cellConstraints = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout, fPanel);
        builder.add(fScrollPane, cellConstraints.xywh(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        // Row 3 rather than 2, because row 2 is the gap.
        builder.add(fDescriptionScrollPane, cellConstraints.xywh(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

        // Removing the header leaves the rows as a plain list of name/value pairs.
        fTable.setTableHeader(null);
        fTable.setShowGrid(true);
        fTable.setPaintMarginBackground(false);
        // Selection colors come from the focused, selected list colors, so selected rows look like
        // a selected list row.
        fTable.setSelectionBackground(ListColorUtils.getListBackgroundColor(fTable, 0, true, true));
        fTable.setSelectionForeground(ListColorUtils.getListForegroundColor(fTable, true, true));
        // Matching the viewport background keeps the empty area below the last row the same color
        // as the table.
        fScrollPane.getViewport().setBackground(fTable.getBackground());

        fDescriptionPane.setContentType((new HTMLEditorKit()).getContentType());
        fDescriptionPane.setOpaque(false);
        fDescriptionPane.setEditable(false);
        Font descriptionFont = UIManager.getFont("Label.font");
        // An HTML pane does not take the label font by itself; this rule sets the body to the
        // label font's family and point size.
        String bodyRule = "body { font-family: " + descriptionFont.getFamily() + "; "
                + "font-size: " + descriptionFont.getSize() + "pt; }";
        ((HTMLDocument) fDescriptionPane.getDocument()).getStyleSheet().addRule(bodyRule);
        fDescriptionPane.setMargin(new Insets(0, 5, 0, 0));
        // The pane, its scroll pane and the viewport are all non-opaque, so the panel background
        // shows behind the description.
        fDescriptionScrollPane.setOpaque(false);
        fDescriptionScrollPane.getViewport().setOpaque(false);
        fDescriptionScrollPane.setBorder(null);

        // Created once so that the add in setPublishOptions and the remove in
        // unregisterPropertyChangeListener act on one object.
        fPropertyChangeListener = createPropertyChangeListener();

        // JIDE's default renderers and editors are set up before the custom registrations below
        // are added.
        CellRendererManager.initDefaultRenderer();
        CellEditorManager.initDefaultEditor();

        initEditors();
        initRenderers();

        // Sets a minimum row height of 19 px, e.g. a default height of 16 becomes 19 and a height
        // of 22 stays 22.
        fTable.setRowHeight(Math.max(19, fTable.getRowHeight()));
        // Swing client property that ends an active cell edit when the table loses focus.
        fTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        // Starts with an empty description because no row is selected yet.
        updateDescription(null);
        initNames();
        initListeners();
    }

    /**
     * Registrations go into JIDE's shared CellRendererManager. The File renderer applies only to
     * properties whose editor context is the output-location context; other File properties keep
     * the default renderer.
     */
    private void initRenderers() {
        CellRendererManager.registerRenderer(
                PublishOptions.ImageFormat.class,
                new ImageFormatRenderer());
        CellRendererManager.registerRenderer(
                File.class,
                new OutputLocationRendererAndEditor(),
                new EditorContext(OutputLocationRendererAndEditor.CONTEXT));
    }

    /**
     * File values get two editors by context: a folder editor for the output location and a file
     * editor for the "file" context. Each factory builds a new editor every time a cell is edited.
     */
    private void initEditors() {
        CellEditorManager.registerEditor(
                File.class,
                new CellEditorFactory() {
                    public CellEditor create() {
                        return new OutputLocationRendererAndEditor();
                    }
                },
                new EditorContext(OutputLocationRendererAndEditor.CONTEXT));
        CellEditorManager.registerEditor(
                File.class,
                new CellEditorFactory() {
                    public CellEditor create() {
                        return new FileCellRendererAndEditor();
                    }
                },
                new EditorContext(FileCellRendererAndEditor.CONTEXT));
        CellEditorManager.registerEditor(
                PublishOptions.FileFormat.class,
                new CellEditorFactory() {
                    public CellEditor create() {
                        return new EnumCellEditor(new ConfigurationJideUtils.FileFormatConverter());
                    }
                });
        CellEditorManager.registerEditor(
                PublishOptions.FigureCaptureMethod.class,
                new CellEditorFactory() {
                    public CellEditor create() {
                        return new EnumCellEditor(new ConfigurationJideUtils.FigureCaptureMethodConverter());
                    }
                });
        CellEditorManager.registerEditor(
                PublishOptions.ImageFormat.class,
                new CellEditorFactory() {
                    public CellEditor create() {
                        // Computed when the editor is created, so the choices reflect the capture
                        // method and output format current at that moment. It dereferences
                        // fConfiguration, so options must already be set.
                        PublishOptions.ImageFormat defaultImageFormat =
                                ConfigurationUtils.getDefaultImageFormat(
                                        fConfiguration.getPublishOptions().getFigureCaptureMethod(),
                                        fConfiguration.getPublishOptions().getOutputFileFormat());

                        PublishOptions.ImageFormat[] supportedImageTypes =
                                fConfiguration.getPublishOptions().getFigureCaptureMethod().getSupportedImageTypes();
                        return new EnumCellEditor(new ConfigurationJideUtils.ImageFormatWithDefaultSupportConverter(defaultImageFormat, supportedImageTypes));
                    }
                });
    }

    private void initListeners() {
        fSelectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // The property is looked up from the current selected row on every event; a null
                // property clears the description.
                Property selectedProperty = ((PropertyTableModel) fTable.getModel()).getPropertyAt(fTable.getSelectedRow());
                // Only the final event of a selection gesture updates the description, not each
                // intermediate step.
                if (!e.getValueIsAdjusting()) {
                    updateDescription(selectedProperty == null ? null : selectedProperty.getDescription());
                }
            }
        };
        fTable.getSelectionModel().addListSelectionListener(fSelectionListener);

        fHyperlinkListener = new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only activation opens a page; entering or leaving a link does nothing. The
                // link's description text is passed as the reference topic.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    MLHelpServices.showReferencePage(e.getDescription());
                }
            }
        };
        fDescriptionPane.addHyperlinkListener(fHyperlinkListener);
    }

    /**
     * Gives the table and scroll pane stable component names so they can be found by name.
     */
    private void initNames() {
        fTable.setName("PublishOptionsPanel.Table");
        fScrollPane.setName("PublishOptionsPanel.ScrollPane");
    }


    /**
     * The property listener is removed before fConfiguration is set to null, because
     * unregisterPropertyChangeListener reads it. The shared registrations outlive this panel, so
     * each one made in init is undone here by the same type and context name.
     */
    public void cleanup() {
        this.unregisterPropertyChangeListener();
        fTable.getSelectionModel().removeListSelectionListener(fSelectionListener);
        fDescriptionPane.removeHyperlinkListener(fHyperlinkListener);

        // Release references so they can be garbage collected
        this.fConfiguration = null;
        // An empty list rather than null leaves the model usable while dropping its properties.
        this.fModel.setOriginalProperties(new ArrayList<Property>());

        // Unregister the renderers and editors registered in init.
        CellRendererManager.unregisterRenderer(PublishOptions.ImageFormat.class);
        CellRendererManager.unregisterRenderer(File.class, new EditorContext(OutputLocationRendererAndEditor.CONTEXT));
        CellEditorManager.unregisterEditor(File.class, new EditorContext(OutputLocationRendererAndEditor.CONTEXT));
        CellEditorManager.unregisterEditor(File.class, new EditorContext(FileCellRendererAndEditor.CONTEXT));
        CellEditorManager.unregisterEditor(PublishOptions.FileFormat.class);
        CellEditorManager.unregisterEditor(PublishOptions.FigureCaptureMethod.class);
        CellEditorManager.unregisterEditor(PublishOptions.ImageFormat.class);
    }

    public Component getComponent() {
        return fPanel;
    }

    /**
     * Returns null before the first setPublishOptions and after cleanup.
     */
    public DerivedPublishOptions getPublishOptions() {
        return this.fConfiguration == null ? null : this.fConfiguration.getPublishOptions();
    }

    /**
     * The configuration must not be null, since its options are dereferenced at once. The steps
     * run in order: detach from the old options, load the new properties, attach the listener,
     * then expand and size the table.
     */
    public void setPublishOptions(PublishConfiguration configuration) {
        this.unregisterPropertyChangeListener();
        this.fConfiguration = configuration;
        // Copies the bean properties into a new list instead of handing the model the options' own
        // collection.
        this.fModel.setOriginalProperties(new ArrayList<Property>(this.fConfiguration.getPublishOptions().getBeanProperties()));
        this.fConfiguration.getPublishOptions().addPropertyChangeListener(this.fPropertyChangeListener);
        // Expands the top-level categories so their properties are visible without clicking.
        this.fTable.expandFirstLevel();
        resizeColumns();
    }

    private void updateDescription(String description) {
        // A null argument clears the pane, per JEditorPane.setText.
        fDescriptionPane.setText(description);
    }

    private void resizeColumns() {
        // Fits every column to its content, then caps the name column at its fitted width so extra
        // width goes to the value column.
        int[] columnWidths = TableUtils.autoResizeAllColumns(fTable, false);
        fTable.getColumnModel().getColumn(0).setMaxWidth(columnWidths[0]);
    }

    private void unregisterPropertyChangeListener() {
        // Nothing is attached before the first configuration or after cleanup, hence the null
        // guard.
        if (this.fConfiguration != null) {
            this.fConfiguration.getPublishOptions().removePropertyChangeListener(this.fPropertyChangeListener);
        }
    }

    private PropertyChangeListener createPropertyChangeListener() {
        return new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Any option change repaints, so both values and modified markers refresh.
                fTable.repaint();
            }
        };
    }

    private static class CustomPropertyTable extends PropertyTable {
        public CustomPropertyTable(TableModel model) {
            super(model);
        }

        protected TableCellRenderer createPropertyCellRenderer() {
            return new CustomPropertyTableCellRenderer();
        }
    }

    private static class CustomPropertyTableCellRenderer extends PropertyTableCellRenderer {
        public CustomPropertyTableCellRenderer() {
            super();
        }

        /**
         * Always passes hasFocus as false, so no cell is drawn with a focus border.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            return super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
        }
    }

    /**
     * Also supplies per-cell styles; isCellStyleOn returning true tells JIDE to apply them.
     */
    private class StylePropertyTableModel extends PropertyTableModel implements StyleModel {
        /**
         * A single CellStyle is mutated and returned on every call, so each result is valid only
         * until the next call.
         */
        private final CellStyle fStyle = new CellStyle();
        /**
         * Blank icon the size of the dirty marker, so names of unmodified properties line up with
         * modified ones.
         */
        private final Icon fEmptyIcon = new ImageIcon() {
            public int getIconWidth() {
                return MiscellaneousIcon.DIRTY_MARKER.getIcon().getIconWidth();
            }

            public int getIconHeight() {
                return MiscellaneousIcon.DIRTY_MARKER.getIcon().getIconHeight();
            }
        };

        public StylePropertyTableModel() {
            super();
        }

        /**
         * Column 0 shows the name with a marker icon; column 1 shows the value with 6 px of left
         * padding. Any other column gets back whatever settings the shared style last held.
         */
        public CellStyle getCellStyleAt(int row, int column) {
            boolean hasPropertyBeenModified;
            Icon icon;

            switch (column) {
                case 0:
                    hasPropertyBeenModified = fConfiguration.getPublishOptions().hasPropertyBeenModified(getPropertyAt(row));
                    icon = fEmptyIcon;
                    // Modified and selected gives the inverted marker, modified alone gives the
                    // standard marker, and unmodified keeps the blank icon.
                    if (hasPropertyBeenModified && fTable.isCellSelected(row, column)) {
                        // Inverted marker showing that a selected item is changed
                        icon = MiscellaneousIcon.DIRTY_MARKER_INVERTED.getIcon();
                    } else if (hasPropertyBeenModified) {
                        // Standard marker showing that an item is changed
                        icon = MiscellaneousIcon.DIRTY_MARKER.getIcon();
                    }
                    fStyle.setIcon(icon);
                    fStyle.setHorizontalAlignment(SwingConstants.LEFT);
                    fStyle.setVerticalAlignment(SwingConstants.CENTER);
                    fStyle.setBorder(null);
                    break;
                case 1:
                    fStyle.setIcon(null);
                    fStyle.setHorizontalAlignment(SwingConstants.LEFT);
                    fStyle.setVerticalAlignment(SwingConstants.CENTER);
                    fStyle.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
                    break;
            }

            return fStyle;
        }

        public boolean isCellStyleOn() {
            return true;
        }
    }

    private class ImageFormatRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The DEFAULT entry is shown with the actual format appended, derived from the current
            // capture method and output format.
            if(value == PublishOptions.ImageFormat.DEFAULT){
                value = PublishOptions.ImageFormat.appendActualImageFormatToDefault(
                        ConfigurationUtils.getDefaultImageFormat(fConfiguration.getPublishOptions().getFigureCaptureMethod(),
                        fConfiguration.getPublishOptions().getOutputFileFormat()));
            }

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Folder editor and renderer for the output location; a null value is shown and edited as the
     * configuration's default output location.
     */
    private class OutputLocationRendererAndEditor extends FileOrFolderCellRendererAndEditor {
        public static final String CONTEXT = "outputLocation";

        public OutputLocationRendererAndEditor() {
            super(FileOrFolderCellRendererAndEditor.Type.FOLDER);
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            value = value == null ? ConfigurationUtils.getDefaultPublishOuputLocation(fConfiguration) : value;
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            value = value == null ? ConfigurationUtils.getDefaultPublishOuputLocation(fConfiguration) : value;
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Returns the base class's text field as the renderer component rather than the
            // component from super.
            return getTextField();
        }

        /**
         * Example: text left empty with a base location set returns that base location. Empty text
         * with no base location returns null, as does text equal to the default location. Any
         * other value is returned unchanged.
         */
        public Object getCellEditorValue() {
            Object tableCellEditorValue = super.getCellEditorValue();
            File filePublishOutputLocation = fConfiguration.getPublishOptions().getBasePublishOptions().getOutputLocation();

            // An empty value falls back to the base output location if there is one; otherwise an
            // empty value or one equal to the default location is stored as null.
            if ((tableCellEditorValue == null || tableCellEditorValue.equals("")) && filePublishOutputLocation != null) {
                tableCellEditorValue = filePublishOutputLocation;
            } else if (tableCellEditorValue == null || tableCellEditorValue.equals("") ||
                    tableCellEditorValue.equals(ConfigurationUtils.getDefaultPublishOuputLocation(fConfiguration))) {
                tableCellEditorValue = null;
            }
            return tableCellEditorValue;
        }
    }

    /**
     * Static because, unlike the output-location editor, it never reads fConfiguration.
     */
    private static class FileCellRendererAndEditor extends FileOrFolderCellRendererAndEditor {
        public static final String CONTEXT = "file";

        public FileCellRendererAndEditor() {
            super(FileOrFolderCellRendererAndEditor.Type.FILE);
        }
    }
}
