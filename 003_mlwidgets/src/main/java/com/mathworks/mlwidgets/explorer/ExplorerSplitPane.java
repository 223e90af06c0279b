package com.mathworks.mlwidgets.explorer;

import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.Semaphore;

import javax.swing.JComponent;

/**
 * Encapsulates the split pane for the Current Folder
 * and displays the detail viewer below the file table.
 */
public final class ExplorerSplitPane {
    private final MJSplitPane fSplitPane;
    private final ExplorerSplitPanePrefs fPrefs;
    private final Semaphore fDetailViewerChangeLock;
    private boolean fDividerSavingEnabled;
    private DetailViewer fDetailViewer;
    
    /**
     * Create a new Explorer split pane that will use the given
     * preference options.
     */
    public ExplorerSplitPane( final ExplorerSplitPanePrefs prefs ) {
        fPrefs = prefs;

        // One permit, taken with tryAcquire, so a divider event raised while another is being
        // handled is skipped rather than queued.
        fDetailViewerChangeLock = new Semaphore( 1 );
        
        fSplitPane = new MJSplitPane( MJSplitPane.VERTICAL_SPLIT, true ) {
            // Keep the default minimum height but allow the width to shrink to a single pixel.
            @Override
            public Dimension getMinimumSize() {
                // Only the width is relaxed to 1 pixel; the height keeps the default minimum.
                return new Dimension( 1, (int)super.getMinimumSize().getHeight() );
            }
        };
        
        fSplitPane.setDividerSize( 2 );
        fSplitPane.setBorder( null );
        // Weight 1.0 gives all extra height to the top component, so the detail viewer keeps its
        // size on resize.
        fSplitPane.setResizeWeight( 1.0 );

        fSplitPane.addPropertyChangeListener( MJSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {

            public void propertyChange( final PropertyChangeEvent event ) {
                // Changes are ignored until initialize has restored the prefs, so layout during
                // startup cannot overwrite the saved size.
                if( !fDividerSavingEnabled ) { return; }
                
                if( fDetailViewer != null && fDetailViewerChangeLock.tryAcquire() ) {
                    try {
                        // A divider at the collapsed location, or a pane shorter than it, is
                        // recorded as collapsed.
                        if( fSplitPane.getDividerLocation() == fDetailViewer.getCollapsedLocation() ||
                            fSplitPane.getHeight() < fDetailViewer.getCollapsedLocation() ) {
                            fPrefs.setCollapsed( true );
                        } else {
                            fPrefs.setCollapsed( false );
                            saveDetailViewerSize();
                        }
                    } finally {
                        fDetailViewerChangeLock.release();
                    }
                }
            }
        } );
    }
    
    public void initialize() {
        // Guarded so repeated calls restore the prefs only once.
        if( !fDividerSavingEnabled ) {
            syncDetailViewerSizeFromPrefs();
            fDividerSavingEnabled = true;
        }
    }
    
    /**
     * Sets the top component in the split pane.
     */
    public void setTop( final JComponent component) {
        fSplitPane.setTopComponent( component );
    }
    
    /**
     * Sets the detail viewer in the split pane.
     */
    public void setDetailViewer( final DetailViewer detailViewer ) {
        // Must be set before initialize for the saved state to be applied; the restore task skips
        // a null viewer.
        fDetailViewer = detailViewer;
        
        fSplitPane.setBottomComponent( detailViewer.getComponent() );
    }
    
    /**
     * Save the current size/ratio of the detail viewer to Matlab
     * preferences.  This is done in the specific preference
     * scope given by ExplorerSplitPanePrefs.
     */
    private void saveDetailViewerSize() {
        // Size is the pixel distance from divider to maximum, e.g. max 400 and divider 300 save
        // 100.
        fPrefs.setSize( fSplitPane.getMaximumDividerLocation() - fSplitPane.getDividerLocation() );
        // Ratio is a percentage of the maximum, e.g. 300 of 400 saves 75.0; a maximum of 0 yields
        // NaN or infinity.
        fPrefs.setRatio( 100.0 * ((double)fSplitPane.getDividerLocation() / (double)fSplitPane.getMaximumDividerLocation()) );
    }

    /**
     * Syncs the size of the current detail viewer's extended
     * state with the preferences.  This is used on startup to
     * restore the detail viewer state from the most recent use.
     */
    private void syncDetailViewerSizeFromPrefs() {
        // Restoration runs on the event dispatch thread because it changes Swing components.
        MJUtilities.runOnEventDispatchThread( new Runnable() {
            
            public void run() {
                if( fDetailViewer != null ) {
                    if (fPrefs.isCollapsed()) {
                        fDetailViewer.collapse();
                    } else {
                        // false is passed to expand; its meaning is defined by DetailViewer.
                        fDetailViewer.expand( false );
                    }
                }
            }
        } );
    }
    
    /**
     * Get the actual component.
     */
    public MJSplitPane getComponent() {
        return fSplitPane;
    }
}
