/*
 * One component serves as both renderer and editor for a JTable cell holding a File: a transparent
 * panel with a hint-completing text field and an embedded ellipsis button. The renderer calls the
 * editor method, so both load the cell value into the same text field and return the same panel.
 * The ellipsis opens a file chooser or a folder chooser, depending on the Type given at
 * construction, starting from the current text. An approved choice writes the path back into the
 * field, and getCellEditorValue turns that text into a File.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.hints.FileIntelliHints;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.ButtonFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * Cell renderer and editor for cells that contain either a file or a folder.
 */
public class FileOrFolderCellRendererAndEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer
{ 
    /**
     * Indicates whether the cell is either a file or a folder
     */
    public static enum Type
    {
        FILE,
        FOLDER
    }
    
    /**
     * Read on each ellipsis click to pick the chooser; setFolderOnly does not change it.
     */
    private Type fType;
    /**
     * Wraps the text field with file-name hints; the panel, the chooser callbacks and
     * getCellEditorValue all read or write this one field.
     */
    private FileIntelliHints fFileTextField;
    /**
     * Created in init rather than the constructor, because it needs the listener that reads fType.
     */
    private Component fEllipsisButton;
    private MJPanel fPanel;
    
    /**
     * The text field and panel must exist before init lays them out.
     */
    public FileOrFolderCellRendererAndEditor(Type type)
    {
        super();
        
        fFileTextField = new FileIntelliHints(new MJTextField());
        fPanel = new MJPanel();
        
        fType = type;
        
        init();
    }
    
    private void init()
    {
        // Non-opaque so the table's own cell background shows behind the field and button.
        fPanel.setOpaque(false); 
 
        // Removes the text field border so the field blends into the table cell.
        fFileTextField.getTextComponent().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        fEllipsisButton = ButtonFactory.createTextFieldEmbeddedEllipsisButton(createEllipsisListener());
        
        // Four columns: a growing text field, a 1dlu gap, the button at its default size and a 1px
        // trailing margin; the single row grows to the cell height.
        FormLayout layout = new FormLayout("d:grow, 1dlu, d, 1px", "d:grow");
        CellConstraints cc = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout, fPanel);
        
        // Columns 1 and 3 are used; column 2 is only the gap.
        builder.add(fFileTextField.getTextComponent(), cc.xy(1, 1, "fill, fill"));
        builder.add(fEllipsisButton, cc.xy(3, 1, "fill, fill")); 
    }
    
    private ActionListener createEllipsisListener()
    {
        return new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The field's current text becomes the chooser's starting point, so a path typed
                // by hand is where browsing begins.
                File startingDirectory = new File(fFileTextField.getTextComponent().getText());
                
                if(fType.equals(Type.FILE))
                    createAndShowFileChooser(startingDirectory);
                else if(fType.equals(Type.FOLDER))
                    createAndShowFolderChooser(startingDirectory);
            }
        };
    }

    /**
     * Only sets the text; editing is not stopped here, so the table sees the new path only when it
     * reads getCellEditorValue.
     */
    private void doFileChanged(String s)
    {
        fFileTextField.getTextComponent().setText(s);
    }

    private void createAndShowFileChooser(File startingDirectory)
    {
        MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
        fileChooser.setSelectedFile(startingDirectory);
        // The result comes back through getChangeListener instead of being read after
        // showOpenDialog returns, unlike the folder branch.
        fileChooser.setFileMustExist(true);
        fileChooser.showOpenDialog(SwingUtilities.getRoot(fEllipsisButton), getChangeListener());
    }
    
    private void createAndShowFolderChooser(File startingDirectory)
    {
        MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform(startingDirectory);
        
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The state is read right after this call returns, so nothing is applied unless it reports
        // APPROVE_OPTION.
        fileChooser.showOpenDialog(SwingUtilities.getRoot(fEllipsisButton));

        if (fileChooser.getState() == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            if (selectedFile != null) {
                // The folder branch stores the absolute path, while the file branch stores getPath
                // as the chooser returns it.
                doFileChanged(selectedFile.getAbsolutePath());
            }
        }
    }
    
    /**
     * Affects only which hints the text field suggests, not which chooser the ellipsis opens.
     */
    public void setFolderOnly(boolean folderOnly)
    {
        fFileTextField.setFolderOnly(folderOnly);
    }
    
    public JTextComponent getTextField()
    {
        return fFileTextField.getTextComponent();
    }

    private ChangeListener getChangeListener()
    {
        return new ChangeListener(){
            @Override
            public void stateChanged(final ChangeEvent event)
            {
                // Assumes the event source is the chooser created in createAndShowFileChooser.
                final MJFileChooserPerPlatform fileChooser = (MJFileChooserPerPlatform) event.getSource();
                if (fileChooser.getState() == JFileChooser.APPROVE_OPTION) {
                    final File selectedFile = fileChooser.getSelectedFile();
                    // The text is set on a later event-dispatch pass, not inside the chooser's
                    // callback.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run() {
                            doFileChanged(selectedFile.getPath());
                        }
                    });
                }
            }
        };
    }

    @Override
    public Object getCellEditorValue()
    {
        // Empty text maps to null; any other text, for example "out/report.txt", becomes new
        // File("out/report.txt") without checking that it exists.
        return fFileTextField.getTextComponent().getText().equals("") ? null : new File(fFileTextField.getTextComponent().getText());
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // A null or non-File value clears the field, so the panel does not keep the path from the
        // last cell that was rendered.
        if(value != null && value instanceof File)
        {
            File file = (File)value;
            
            fFileTextField.getTextComponent().setText(file.getPath());
        }
        else
        {
            fFileTextField.getTextComponent().setText("");
        }
        
        return fPanel;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Rendering reuses the editor path, so rendering any cell rewrites the shared text field
        // and returns the same panel.
        return getTableCellEditorComponent(table, value, isSelected, row, column);
    }

}
