/*
 * Builds a Swing panel that shows a publish configuration's options in a JIDE property table, with
 * an HTML pane below it that describes the selected property. setPublishOptions loads the options'
 * bean properties into the model and attaches a listener that repaints the table on every option
 * change. The renderers, editors and style model read the current configuration at paint or edit
 * time, so they follow the capture method, output format and output location it holds.
 * Construction registers custom renderers and editors in JIDE's static managers, and cleanup
 * detaches the listeners and unregisters each of those registrations.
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
import com.jidesoft.grid.PropertyTableCellRenderer;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.grid.StyleModel;
import com.jidesoft.grid.TableUtils;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mlwidgets.configeditor.ConfigurationJideUtils;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.DerivedPublishOptions;
import com.mathworks.mlwidgets.configeditor.data.PublishConfiguration;
import com.mathworks.mlwidgets.configeditor.data.PublishOptions;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.widgets.jidesoft.grid.MWPropertyTable;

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
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Because construction changes process-wide JIDE registrations, each instance should end with a
 * call to cleanup.
 */
public class PublishOptionsPanel {
    private final MJPanel fPanel;
    /**
     * Null until setPublishOptions and again after cleanup; the style model, the image format
     * renderer and editor factory, and the output location editor all dereference it.
     */
    private PublishConfiguration fConfiguration;
    private final PropertyTableModel<Property> fModel;
    private final MWPropertyTable fTable;
    private final MJScrollPane fScrollPane;
    private final MJEditorPane fDescriptionPane;
    private final MJScrollPane fDescriptionScrollPane;
    /**
     * Kept in a field so the same instance can be removed from the previous configuration's
     * options when another configuration is loaded.
     */
    private PropertyChangeListener fPropertyChangeListener;
    private ListSelectionListener fSelectionListener;
    private HyperlinkListener fHyperlinkListener;

    /**
     * fModel must be assigned before createCustomPropertyTable runs, because that method passes
     * fModel to the table's constructor.
     */
    public PublishOptionsPanel() {
        fPanel = new MJPanel();
        fModel = new StylePropertyTableModel();
        fTable = createCustomPropertyTable();
        fScrollPane = new MJScrollPane(fTable, MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        fDescriptionPane = new MJEditorPane();
        fDescriptionScrollPane = new MJScrollPane(fDescriptionPane, MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        init();
    }

    private void init() {
        // The converters are set up before initEditors registers editors built on
        // ConfigurationJideUtils converters.
        ConfigurationJideUtils.initConverters();

        // A single growing column with three rows: the table takes the spare height, a 2dlu gap
        // follows, and the description gets a fixed pixel height from ConfigurationEditor.
        FormLayout layout = new FormLayout("d:grow", "d:grow, 2dlu, " + ConfigurationEditor.getSubPanelHeight() + "px");
        final CellConstraints cc = new CellConstraints();
        PanelBuilder displayPanel = new PanelBuilder(layout, fPanel);
        displayPanel.add(fScrollPane, cc.xywh(1, 1, 1, 1, "fill, fill"));
        displayPanel.add(fDescriptionScrollPane, cc.xywh(1, 3, 1, 1, "fill, fill"));

        fTable.setTableHeader(null);
        fTable.setShowGrid(true);
        fTable.setPaintMarginBackground(false);
        fTable.setSelectionBackground(ListColorUtils.getListBackgroundColor(fTable, 0, true, true));
        fTable.setSelectionForeground(ListColorUtils.getListForegroundColor(fTable, true, true));
        // Giving the viewport the table's background makes the space below the last row match the
        // rows.
        fScrollPane.getViewport().setBackground(fTable.getBackground());

        // The HTML content type lets descriptions contain links, which the hyperlink listener
        // handles.
        fDescriptionPane.setContentType(new HTMLEditorKit().getContentType());
        fDescriptionPane.setOpaque(false);
        fDescriptionPane.setEditable(false);
        Font font = UIManager.getFont("Label.font");
        // This rule makes the HTML body use the label font, so a 12-point label font yields
        // "font-size: 12pt".
        String body = "body { font-family: " + font.getFamily() + "; " + "font-size: " + font.getSize() + "pt; }";
        ((HTMLDocument) fDescriptionPane.getDocument()).getStyleSheet().addRule(body);
        fDescriptionPane.setMargin(new Insets(0, 5, 0, 0));

        fDescriptionScrollPane.setOpaque(false);
        fDescriptionScrollPane.getViewport().setOpaque(false);
        fDescriptionScrollPane.setBorder(null);

        fPropertyChangeListener = createPropertyChangeListener();

        // JIDE's default renderers and editors are initialized before the custom ones are
        // registered on top of them.
        CellRendererManager.initDefaultRenderer();
        CellEditorManager.initDefaultEditor();
        initEditors();
        initRenderers();
        // Rows are at least 19 pixels tall: a default of 16 becomes 19, and 22 stays 22.
        fTable.setRowHeight(Math.max(19, fTable.getRowHeight()));
        // Ends any edit in progress when focus leaves the table, so a value is not left
        // half-edited.
        fTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        // Starts with an empty description until a row is selected.
        updateDescription(null);
        initNames();
        initListeners();
    }

    /**
     * The File renderer is registered only under the output location context, so File properties
     * in other contexts keep the default renderer.
     */
    private void initRenderers() {
        CellRendererManager.registerRenderer(PublishOptions.ImageFormat.class, new ImageFormatRenderer());
        CellRendererManager.registerRenderer(File.class, new OutputLocationRendererAndEditor(),
                new EditorContext(OutputLocationRendererAndEditor.CONTEXT));
    }

    /**
     * Both File editors are registered for the same class and told apart by their editor context,
     * so a property picks folder or file browsing through its context.
     */
    private void initEditors() {
        CellEditorManager.registerEditor(File.class, new CellEditorFactory() {
            public CellEditor create() {
                return new OutputLocationRendererAndEditor();
            }
        }, new EditorContext(OutputLocationRendererAndEditor.CONTEXT));
        CellEditorManager.registerEditor(File.class, new CellEditorFactory() {
            public CellEditor create() {
                return new FileCellRendererAndEditor();
            }
        }, new EditorContext(FileCellRendererAndEditor.CONTEXT));
        CellEditorManager.registerEditor(PublishOptions.FileFormat.class, new CellEditorFactory() {
            public CellEditor create() {
                return new EnumCellEditor(new ConfigurationJideUtils.FileFormatConverter());
            }
        });
        CellEditorManager.registerEditor(PublishOptions.FigureCaptureMethod.class, new CellEditorFactory() {
            public CellEditor create() {
                return new EnumCellEditor(new ConfigurationJideUtils.FigureCaptureMethodConverter());
            }
        });
        // This factory runs each time an editor is created, so the choices reflect the capture
        // method and output format at that moment instead of at registration.
        CellEditorManager.registerEditor(PublishOptions.ImageFormat.class, new CellEditorFactory() {
            public CellEditor create() {
                // The default entry is computed from the current figure capture method and output
                // file format, and the converter pairs it with the supported formats.
                PublishOptions.ImageFormat[] defaultFormats = {ConfigurationUtils.getDefaultImageFormat(
                        fConfiguration.getPublishOptions().getFigureCaptureMethod(),
                        fConfiguration.getPublishOptions().getOutputFileFormat())};
                PublishOptions.ImageFormat[] supportedFormats = fConfiguration.getPublishOptions().getSupportedImageFormats();
                return new EnumCellEditor(new ConfigurationJideUtils.ImageFormatWithDefaultSupportConverter(defaultFormats, supportedFormats));
            }
        });
    }

    private void initListeners() {
        fSelectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // The property is looked up before the adjusting check, but the description
                // changes only once the selection settles.
                Property property = ((PropertyTableModel) fTable.getModel()).getPropertyAt(fTable.getSelectedRow());
                if (!e.getValueIsAdjusting()) {
                    // A row without a property clears the description.
                    updateDescription(property == null ? null : property.getDescription());
                }
            }
        };
        fTable.getSelectionModel().addListSelectionListener(fSelectionListener);
        // Activated links in the description open the MATLAB documentation for their topic
        fHyperlinkListener = new HyperlinkListener() {
            public void hyperlinkUpdate(final HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    final String helpTopicString = e.getDescription();
                    final MatlabMCR matlab = new MatlabMCR();
                    // The link's href text is passed to the MATLAB doc function as the topic;
                    // nothing is returned to Java.
                    matlab.fevalNoOutput("doc", new Object[]{helpTopicString});
                }
            }
        };
        fDescriptionPane.addHyperlinkListener(fHyperlinkListener);
    }

    private void initNames() {
        fTable.setName("PublishOptionsPanel.Table");
        fScrollPane.setName("PublishOptionsPanel.ScrollPane");
    }

    private CustomPropertyTable createCustomPropertyTable() {
        // The prepareEditor override only delegates to the superclass.
        return new CustomPropertyTable(fModel) {

            @Override
            public Component prepareEditor(TableCellEditor editor, int row, int column) {
                return super.prepareEditor(editor, row, column);
            }
        };
    }

    public void cleanup() {
        // The listener must be removed before fConfiguration is cleared, because removal goes
        // through the configuration.
        unregisterPropertyChangeListener();
        fTable.getSelectionModel().removeListSelectionListener(fSelectionListener);
        fDescriptionPane.removeHyperlinkListener(fHyperlinkListener);
        fConfiguration = null;
        // An empty property list empties the table, leaving no rows for the style model to query
        // against the null configuration.
        fModel.setOriginalProperties(new ArrayList<Property>());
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

    public DerivedPublishOptions getPublishOptions() {
        // Null before the first setPublishOptions and after cleanup.
        return fConfiguration == null ? null : fConfiguration.getPublishOptions();
    }

    @SuppressWarnings("unchecked")
    public void setPublishOptions(PublishConfiguration config) {
        unregisterPropertyChangeListener();
        fConfiguration = config;
        // The raw ArrayList copy is the cause of the unchecked suppression above.
        fModel.setOriginalProperties(new ArrayList(fConfiguration.getPublishOptions().getBeanProperties()));
        fConfiguration.getPublishOptions().addPropertyChangeListener(fPropertyChangeListener);
        // The table is expanded and resized after the model is filled, so the column widths fit
        // the new rows.
        fTable.expandFirstLevel();
        resizeColumns();
    }

    private void updateDescription(String descriptionText) {
        fDescriptionPane.setText(descriptionText);
    }

    private void resizeColumns() {
        // autoResizeAllColumns returns the fitted widths, and capping the name column at its
        // fitted width leaves any spare width to the value column.
        int[] widths = TableUtils.autoResizeAllColumns(fTable, false);
        fTable.getColumnModel().getColumn(0).setMaxWidth(widths[0]);
    }

    private void unregisterPropertyChangeListener() {
        // Nothing is registered before the first configuration is set, so the method then does
        // nothing.
        if (fConfiguration != null) {
            fConfiguration.getPublishOptions().removePropertyChangeListener(fPropertyChangeListener);
        }
    }

    private PropertyChangeListener createPropertyChangeListener() {
        return new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // A full repaint refreshes the dirty markers and any values derived from other
                // options, such as the default image format text.
                fTable.repaint();
            }
        };
    }

    private static class CustomPropertyTable extends MWPropertyTable {
        private CustomPropertyTable(TableModel model) {
            super(model);
        }

        @Override
        protected TableCellRenderer createPropertyCellRenderer() {
            return new CustomPropertyTableCellRenderer();
        }
    }

    private static class CustomPropertyTableCellRenderer extends PropertyTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            // Passing false for hasFocus draws the focused cell like an unfocused one.
            return super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
        }
    }

    /**
     * Inner class because it reads fConfiguration and fTable, and it returns one shared CellStyle
     * that each call overwrites.
     */
    private class StylePropertyTableModel extends PropertyTableModel<Property> implements StyleModel {
        private final CellStyle fStyle;
        private final Icon fEmptyIcon;

        private StylePropertyTableModel() {
            fStyle = new CellStyle();
            // An icon with the dirty marker's width and height keeps unmodified property names
            // aligned with modified ones.
            fEmptyIcon = new ImageIcon() {
                @Override
                public int getIconWidth() {
                    return MiscellaneousIcon.DIRTY_MARKER.getIcon().getIconWidth();
                }

                @Override
                public int getIconHeight() {
                    return MiscellaneousIcon.DIRTY_MARKER.getIcon().getIconHeight();
                }
            };
        }

        public CellStyle getCellStyleAt(final int row, final int column) {
            switch (column) {
                case 0:
                    // For a selected modified property the inverted marker is used, for an
                    // unselected one the plain marker, and otherwise the empty placeholder.
                    boolean modified = fConfiguration.getPublishOptions().hasPropertyBeenModified(getPropertyAt(row));
                    Icon icon = fEmptyIcon;
                    if (modified && fTable.isCellSelected(row, column)) {
                        icon = MiscellaneousIcon.DIRTY_MARKER_INVERTED.getIcon();
                    } else if (modified) {
                        icon = MiscellaneousIcon.DIRTY_MARKER.getIcon();
                    }

                    fStyle.setIcon(icon);
                    fStyle.setHorizontalAlignment(JLabel.LEFT);
                    fStyle.setVerticalAlignment(JLabel.CENTER);
                    fStyle.setBorder(null);
                    break;
                case 1:
                    fStyle.setIcon(null);
                    fStyle.setHorizontalAlignment(JLabel.LEFT);
                    fStyle.setVerticalAlignment(JLabel.CENTER);
                    // The empty border indents values 6 pixels from the grid line.
                    fStyle.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
                    break;
            }
            // For columns other than 0 and 1, the shared style keeps whatever the previous call
            // set.
            return fStyle;
        }

        public boolean isCellStyleOn() {
            return true;
        }
    }

    private class ImageFormatRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Object toRender = value;
            // DEFAULT is shown as the display text of the format it resolves to under the current
            // capture method and output format, not as the word for default.
            if (toRender == PublishOptions.ImageFormat.DEFAULT) {
                toRender = PublishOptions.ImageFormat.getDefaultImageDisplayText(
                        ConfigurationUtils.getDefaultImageFormat(
                                fConfiguration.getPublishOptions().getFigureCaptureMethod(),
                                fConfiguration.getPublishOptions().getOutputFileFormat()));
            }
            return super.getTableCellRendererComponent(table, toRender, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Folder browsing for the output location, which the options store as null when the default
     * location applies.
     */
    private class OutputLocationRendererAndEditor extends FileOrFolderCellRendererAndEditor {
        public static final String CONTEXT = "outputLocation";

        private OutputLocationRendererAndEditor() {
            super(FileOrFolderCellRendererAndEditor.Type.FOLDER);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // A null value is shown as the default output location so the user edits a concrete
            // path.
            value = value == null ? ConfigurationUtils.getDefaultPublishOuputLocation(fConfiguration) : value;
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            value = value == null ? ConfigurationUtils.getDefaultPublishOuputLocation(fConfiguration) : value;
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The editor's text field is returned as the renderer component, so the cell looks the
            // same whether or not it is being edited.
            return getTextField();
        }

        @Override
        public Object getCellEditorValue() {
            // If the field is emptied while the base options name a location, that base location
            // is returned. Otherwise an empty value, or one equal to the default location, becomes
            // null, and any other value is returned as typed.
            Object val = super.getCellEditorValue();
            File originalOutputLocation = fConfiguration.getPublishOptions().getBasePublishOptions().getOutputLocation();
            if (!((val == null || val.equals("")) && originalOutputLocation != null)) {
                // Empty values and the default location are stored as null
                if (val == null || val.equals("") || val.equals(ConfigurationUtils.getDefaultPublishOuputLocation(fConfiguration))) {
                    val = null;
                }
            } else {
                val = originalOutputLocation;
            }
            return val;
        }
    }
    
    /**
     * Browses for a file under the "file" context; it is static because it uses no state from the
     * panel.
     */
    private static class FileCellRendererAndEditor extends FileOrFolderCellRendererAndEditor {
        public static final String CONTEXT = "file";

        private FileCellRendererAndEditor() {
            super(FileOrFolderCellRendererAndEditor.Type.FILE);
        }
    }
}
