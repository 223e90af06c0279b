package com.mathworks.mlwidgets.dialog;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJTextField;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * A button labeled with "..." that can be used to browse for a filename.
 */
public class BrowseButton extends MJButton
{
    /**
     * Create a button to browse for a filename.  This button will automatically 
     * update the text of {@link argTextField} with a filename.
     * @param argTextField the text field to be updated
     * @param argSaveDialog true if a save dialog should be displayed
     * @param argDefaultFilterIndex index into {@link argFilters} for the default
     * file filter to use.
     * @param argFilters file filters to use
     */
    public static BrowseButton createFileBrowseButton( final MJTextField argTextField,
                                                       final boolean argSaveDialog, 
                                                       final int argDefaultFilterIndex,
                                                       final FileExtensionFilter[] argFilters )
    {
        // The listener builds a fresh chooser on every click, so filters and directory are re-read
        // from the arguments and the field each time.
        return createCustomButton( new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent event)
            {
                final MJFileChooserPerPlatform dialog = new MJFileChooserPerPlatform();
                if( argFilters != null ) {
                    for( final FileExtensionFilter filter : argFilters ) {
                        dialog.addChoosableFileFilter(filter);
                    }
                    // Only applied when filters were given; the index must be a valid position in
                    // argFilters.
                    dialog.setFileFilterIndex(argDefaultFilterIndex);
                }
                
                final File file = new File( argTextField.getText() );
                // If the typed parent folder does not exist, one level higher is tried; deeper
                // missing levels fall through to the chooser's own default.
                File parentFile = file.getParentFile();
                if( parentFile != null && !parentFile.exists() ) {
                    parentFile = parentFile.getParentFile();
                }
                if( parentFile != null ) {
                    dialog.setCurrentDirectory(parentFile);
                }
                // Preselects the current text so an existing name is shown in the dialog; an empty
                // field gives a File with an empty path and no parent.
                dialog.setSelectedFile(file);
                
                final Window window = SwingUtilities.windowForComponent(argTextField);
                if (argSaveDialog) {
                    dialog.showSaveDialog(window);
                } else {
                    dialog.showOpenDialog(window);
                }
                // Any outcome other than cancel overwrites the field with the absolute path of the
                // selected file.
                if( dialog.getState() != JFileChooser.CANCEL_OPTION ) {
                    argTextField.setText(dialog.getSelectedFile().getAbsolutePath());
                }
            }
        } );
    }

    /**
     * Create a button to browse for a filename.  This button will automatically 
     * update the text of {@link argTextField} with a filename.
     * @param argTextField the text field to be updated
     * @param argSaveDialog true if a save dialog should be displayed
     * @param argFilter the filter to use
     */
    public static BrowseButton createFileBrowseButton( final MJTextField argTextField,
                                                       final boolean argSaveDialog, 
                                                       final FileExtensionFilter argFilter )
    {
        // Wraps the single filter in a one-element array so index 0 selects it as the default.
        return createFileBrowseButton( argTextField, argSaveDialog, 0, new FileExtensionFilter[]{argFilter} );
    }
    
    /**
     * Create a button that can be used to display a custom browse dialog.
     * @param argActionListener the listener that will be notified
     * when the button is pressed and will display the browse dialog.
     */
    public static BrowseButton createCustomButton(final ActionListener argActionListener )
    {
        return new BrowseButton(new AbstractAction("...") {
            @Override
            public void actionPerformed(ActionEvent event) 
            {
                // Delegates so callers can show any dialog while keeping the "..." label and the
                // compact sizing.
                argActionListener.actionPerformed(event);
            }
        });
    }

    
    private BrowseButton(final Action action)
    {
        super( action );
        // Text is set again after the action so the label is "..." whatever the action supplies.
        setText("...");
    }
    
    @Override
    public Dimension getPreferredSize()
    {
        // Compact sizing applies only while the label is still "..."; other text keeps normal
        // button sizing.
        if( getText().equals( "..." ) )
            return getEllipsisSize(this, super.getPreferredSize() );

        return super.getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize()
    {
        // Minimum and maximum equal the preferred size so layouts neither stretch nor shrink the
        // ellipsis button.
        if ( getText().equals("...") )
            return getPreferredSize();

        return super.getMinimumSize();
    }

    @Override
    public Dimension getMaximumSize()
    {
        if( getText().equals( "..." ) )
            return getPreferredSize();

        return super.getMaximumSize();
    }

    private static Dimension getEllipsisSize( final JComponent component, final Dimension defaultSize )
    {
        // No graphics context exists before the button is displayable, so the normal size is used
        // until then.
        final Graphics2D graphics = (Graphics2D)component.getGraphics();
        if( graphics == null )
            return defaultSize;

        final Rectangle2D rect = component.getFont().getStringBounds( "...", graphics.getFontRenderContext() );
        // Width is twice the rendered width of "...", e.g. 12.4 pixels of text gives a 24-pixel
        // button; the height stays the default.
        return new Dimension( (int)( rect.getWidth() * 2.0 ), (int)defaultSize.getHeight() );
    }
}
