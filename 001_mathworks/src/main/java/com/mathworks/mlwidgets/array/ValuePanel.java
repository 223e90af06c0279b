/*
 * Shows one workspace variable as a summary bar in the north and a provider-supplied editor in the
 * center. A ValueMetaInfoRequester answers asynchronously with metadata; UpdateListener asks
 * ValueEditorProviderRegistry for a provider, then either reuses the current AggregatedComponents
 * and refreshes their data, or builds new ones and swaps the center component on the event
 * dispatch thread. Font, colors, format, motion-on-enter, menus and editability are cached in
 * fields, pushed to the current components by the setters and applied to each new set. Effective
 * editability combines the caller's flag with a read-only-parent answer that MATLAB delivers later
 * through ROML.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The panel that handles lifecycle, provider lookup, and provider switching
 * underlying classes handle actual editing of data (in their own panels)
 * and provide the viewing panel of data.
 */
public class ValuePanel extends MJPanel implements FormattableDisplay
{
    /**
     * This aggregated component is handled here in the panel
     */
    private AggregatedComponents fAggregatedComponents;
    /**
     * The provider component last placed in the center; focus requests are forwarded to it, and it
     * takes focus after a swap if focus was inside the old content.
     */
    private JComponent fDesiredFocusOwner;
    /**
     * Base toolset saved on the first build, before VariableToolFactory adds tools; later builds
     * start a new TSToolSet from it.
     */
    private TSToolSet fUnpopulatedToolSet;
    private TSToolSet fToolSet;
    private TSToolSet fViewToolSet;
    private ValueSummaryBar fSummaryBar;
    private boolean fMotionOnEnter;
    private int fMotionOnEnterDirection;
    /**
     * Editability requested by callers; components receive it ANDed with fEditableParents.
     */
    private boolean fEditable;
    /**
     * Starts true, so editing is allowed until MATLAB reports that a parent is read-only.
     */
    private boolean fEditableParents = true;
    private WorkspaceVariable fWorkspaceVariable;
    private boolean fCleanupInitiated = false;
    private ValueMetaInfoRequester fMetaInfoRequester;
    /**
     * Cached settings like this are applied to every new AggregatedComponents in
     * setupAGFromProvider.
     */
    private FormatIdentifier fFormat = FormatIdentifier.SHORT;
    private ToolSetUpdateListener fToolSetUpdateListener;
    private ActionListener fOpenActionListener;
    private boolean fUseMinimalMenus = false;
    /**
     * As the actual counting of stopEditing calls is done on the AggregatedComponents, we need to save
     * this value once they are cleaned up.
     */
    private int fStopEditingCount = 0;

    public ValuePanel(WorkspaceVariable workspaceVariable)
    {
        this(workspaceVariable, true);
    }

    public ValuePanel(WorkspaceVariable workspaceVariable, boolean editable)
    {
        fWorkspaceVariable = workspaceVariable;

        setLayout(new BorderLayout());
        fSummaryBar = new ValueSummaryBar(workspaceVariable);
        
        fSummaryBar.update();
        
        add(fSummaryBar, BorderLayout.NORTH);

        final UpdateListener updateListener = new UpdateListener();
        if (Matlab.isMatlabAvailable())
        {
            fMetaInfoRequester = new ValueMetaInfoRequester(fWorkspaceVariable, updateListener);
        }
        else
        {
            // Without MATLAB no requester exists, so the listener runs at once with non-existent
            // metadata and a provider is chosen synchronously.
            updateListener.actionPerformed(new ActionEvent(ValueMetaInfo.getNonExistentInstance(), 0, "create"));
        }

        // Runs last, so the flag also reaches components already built in the offline branch.
        setEditable(editable);
    }

    /**
     * Indicate whether the current content can support code generation
     * 
     * @return whether code generation on this content is supported
     */
    public boolean supportsCodeGen()
    {
        if (fAggregatedComponents == null)
        {
            return false;
        }
        return fAggregatedComponents.supportsCodeGen();
    }

    /**
     * Get the formats supported by the contained value editor provider
     * 
     * @return The formats supported by the contained value editor provider
     */
    public List<FormatToolsetSupplierFactory.FormatSupported> getSupportedFormats()
    {
        List<FormatToolsetSupplierFactory.FormatSupported> result = null;

        if (fAggregatedComponents != null)
        {
            result = fAggregatedComponents.getSupportedFormats();
        }

        // Return at least NUMERIC
        if (result == null)
        {
            result = new ArrayList<FormatToolsetSupplierFactory.FormatSupported>();
            result.add(FormatToolsetSupplierFactory.FormatSupported.NUMERIC);
        }

        return result;
    }

    /**
     * When the useMinimalMenus flag is set, allows the underlying Value Editor to minimize the menus
     * that it exposes on the menu bar
     *
     * @param useMinimalMenus The value of the flag to set
     */
    public void setUseMinimalMenus(boolean useMinimalMenus)
    {
        fUseMinimalMenus = useMinimalMenus;
        updateUseMinimalMenus();
    }

    private void updateUseMinimalMenus()
    {
        if (fAggregatedComponents != null)
        {
            fAggregatedComponents.getProvider().setUseMinimalMenus(fUseMinimalMenus);
        }
    }

    /**
     * Sets focus on this component first and then within the subcomponent.
     */
    public void requestFocus()
    {
        super.requestFocus();
        // Followed by requestFocusInWindow so focus is passed on to fDesiredFocusOwner.
        requestFocusInWindow();
    }

    public void rename(WorkspaceVariable ws)
    {
        fWorkspaceVariable = ws;
        if (fMetaInfoRequester != null)
        {
            // Cleaning the old requester first drops its handler, so its late replies about the
            // old variable no longer reach this panel.
            fMetaInfoRequester.cleanup();
        }
        final UpdateListener listener = new UpdateListener();
        if (Matlab.isMatlabAvailable())
        {
            fMetaInfoRequester = new ValueMetaInfoRequester(fWorkspaceVariable, listener);
        }
        else
        {
            listener.actionPerformed(new ActionEvent(ValueMetaInfo.getNonExistentInstance(), 0, "rename"));
        }
        fSummaryBar.setWorkspaceVariable(fWorkspaceVariable);
        // Re-keys the current provider in the registry under the variable's new name.
        ValueEditorProviderRegistry.renameValueEditorProvider(fWorkspaceVariable.getWorkspaceVariableNameTemp(), fAggregatedComponents.getProvider());
    }

    public void updateValueInformation()
    {
        if (fMetaInfoRequester != null)
        {
            fMetaInfoRequester.updateValueInformation();
        }
    }
    
    public boolean requestFocusInWindow()
    {
        boolean result = super.requestFocusInWindow();
        // Focus is forwarded only when the panel itself accepted it; the result is then the inner
        // component's answer.
        if (result && fDesiredFocusOwner != null)
        {
            result = fDesiredFocusOwner.requestFocusInWindow();
        }
        return result;
    }

    public void setToolSet(TSToolSet toolSet, TSToolSet viewTools, ToolSetUpdateListener listener)
    {
        fToolSet = toolSet;
        fViewToolSet = viewTools;
        // Only stored here; the tools are filled in on the next provider build in
        // setupAGFromProvider.
        fToolSetUpdateListener = listener;
    }
    
    public TSToolSet getToolSet()
    {
        return fToolSet;
    }

    public TSToolSet getViewToolSet()
    {
        return fViewToolSet;
    }

    public void setOpenActionHandler(ActionListener listener)
    {
        fOpenActionListener = listener;
        // Also called after every provider build, so a handler set before components exist is
        // applied once they do.
        updateOpenActionListener();
    }

    private void updateOpenActionListener()
    {
        if (fAggregatedComponents != null && fAggregatedComponents.getProvider() != null)
        {
            fAggregatedComponents.getProvider().setOpenActionListener(fOpenActionListener);
        }
    }

    /*
     * Get the provider registry to supply the correct value editor provider, 
     * then set up the display components
     */
    private class UpdateListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ev)
        {
            final ValueMetaInfo valueMetaInfo = (ValueMetaInfo) ev.getSource();
            final ValueEditorProvider currentProvider = fAggregatedComponents == null ? null : fAggregatedComponents.getProvider();
            // The registry is given the current provider; when it returns an equal one, the
            // existing components are reused and only their data is refreshed.
            final ValueEditorProvider valueEditorProvider = ValueEditorProviderRegistry.getValueEditorProvider(fWorkspaceVariable, valueMetaInfo, currentProvider);
            useOrRefreshViewer(setupAGFromProvider(valueEditorProvider, currentProvider));
            updateOpenActionListener();
        }
    }

    private void refreshData(AggregatedComponents components)
    {
        if (components != null)
        {
            // Reloads data into the unchanged provider, then asks MATLAB again whether a parent is
            // read-only.
            components.getProvider().updateData();
            updateReadOnlyStatus();
        }
    }
    
    private void updateReadOnlyStatus()
    {
        WorkspaceCommands.isParentIdentifierHierarchyReadOnly(fWorkspaceVariable, WorkspaceCommands.getParentIdentifierHierarchy(fWorkspaceVariable.getVariableName()), new ROML());
    }
    
    private class ROML implements MatlabListener
    {
        public void matlabEvent(MatlabEvent event)
        {
            // A failed MATLAB call, or a result that is not a boolean array, counts as no
            // read-only parent, leaving editability to fEditable alone.
            if (Matlab.getExecutionStatus(event.getStatus()) != 0)
            {
                setHasROParent(false);
            }
            else
            {
                try
                {
                    boolean[] result = (boolean[]) event.getResult();
                    setHasROParent(result[0]);
                }
                catch (Exception e)
                {
                    setHasROParent(false);
                }
            }
        }
    }
    
    private void setHasROParent(boolean hasROParent)
    {
        fEditableParents = !hasROParent;
        
        // Re-applies the caller's flag so the combined value reaches the components: fEditable
        // true with a read-only parent gives false, and a later false answer restores true.
        setEditable(isEditable());
    }
    
    private void setAggregatedComponents(AggregatedComponents components)
    {
        fAggregatedComponents = components;
        // Keeps the minimal-menus flag on whichever provider is now current; with null it does
        // nothing.
        updateUseMinimalMenus();
    }

    private void useOrRefreshViewer(AggregatedComponents components)
    {
        final AggregatedComponents oldComponents = fAggregatedComponents;           
        // Fields switch immediately, even though the component swap may run later on the event
        // dispatch thread.
        setAggregatedComponents(components);
        if (fSummaryBar != null)
        {
            fSummaryBar.update();
        }
        // setupAGFromProvider returns the very same object when the provider is unchanged, so
        // equality here means only a data refresh is needed.
        if (!components.equals(oldComponents))
        {
            Runnable runnable = new ContentsReplacer(components, oldComponents);
            // Swing changes belong on the event dispatch thread, so off that thread the swap is
            // queued with invokeLater.
            if (SwingUtilities.isEventDispatchThread())
            {
                runnable.run();
            }
            else
            {
                SwingUtilities.invokeLater(runnable);
            }
        }
        else
        {
            refreshData(components);
        }
    }

    private class ContentsReplacer implements Runnable
    {
        private AggregatedComponents iOldComponents;
        private AggregatedComponents iComponents;

        ContentsReplacer(AggregatedComponents components, AggregatedComponents oldComponents)
        {
            iComponents = components;
            iOldComponents = oldComponents;
        }

        public void run()
        {
            if (iComponents != null)
            {
                // Checked before removal, because removing the component would lose the focus it
                // held.
                boolean focus = anyChildHasFocus(fDesiredFocusOwner);
                BorderLayout layout = (BorderLayout) getLayout();
                Component comp = layout.getLayoutComponent(BorderLayout.CENTER);
                if (comp != null)
                {
                    remove(comp);
                }

                if (iOldComponents != null)
                {
                    // Old components are cleaned only after their component has left the panel.
                    iOldComponents.cleanup();
                }

                JComponent contents = iComponents.getProvider().getComponent();
                add(contents, BorderLayout.CENTER);

                // Lays out the new center component before focus is requested on it.
                validate();
                setDesiredFocusOwner(contents, focus);
            }
        }
    }

    /*
     * Takes a ValueEditorProvider and returns an AggregatedComponents built with that provider,
     * or the current one if the provider is unchanged.
     */
    private AggregatedComponents setupAGFromProvider(ValueEditorProvider provider, ValueEditorProvider currentProvider)
    {
        // An equal provider keeps the current components, so no new toolset is built and no
        // read-only query is made.
        if (currentProvider != null && currentProvider.equals(provider))
        {
            return fAggregatedComponents;
        }
        AggregatedComponents result = new AggregatedComponents(provider, this, fWorkspaceVariable);
        result.setFont(getFont());
        result.setForeground(getForeground());
        result.setBackground(getBackground());
        result.setMotionOnEnterDirection(getMotionOnEnterDirection());
        result.setMotionOnEnter(isMotionOnEnter());
        // New components start with the combined flag; ROML may change it once MATLAB replies.
        result.setEditable(fEditable && fEditableParents);
        result.setFormat(fFormat);
        if (Matlab.isMatlabAvailable())
        {
            updateReadOnlyStatus();
        }

        if (fToolSet != null)
        {
            // reuse base TS
            if (fUnpopulatedToolSet == null)
            {
                fUnpopulatedToolSet = new TSToolSet(fToolSet);
            }
            else
            {
                fToolSet = new TSToolSet(fUnpopulatedToolSet);
            }
            
            VariableToolFactory.getTools(fWorkspaceVariable.getWorkspaceVariableNameTemp(), provider, fToolSet, fViewToolSet);
            
            if (fToolSetUpdateListener != null)
            {
                // The listener hears of the new components before they are shown; the swap follows
                // in useOrRefreshViewer.
                fToolSetUpdateListener.toolsetUpdated(result);
            }
        }

        return result;
    }


    private void setDesiredFocusOwner(JComponent focusOwner, boolean focus)
    {
        fDesiredFocusOwner = focusOwner;
        // Focus is requested only when it was inside the old content, so a swap does not pull
        // focus from elsewhere.
        if (fDesiredFocusOwner != null && focus)
        {
            fDesiredFocusOwner.requestFocus();
        }

    }

    public void setForeground(Color fg)
    {
        super.setForeground(fg);
        if (fAggregatedComponents != null)
        {
            fAggregatedComponents.setForeground(fg);
        }
    }

    public void setBackground(Color bg)
    {
        super.setBackground(bg);
        if (fAggregatedComponents != null)
        {
            fAggregatedComponents.setBackground(bg);
        }
    }

    private static boolean anyChildHasFocus(Container parent)
    {
        if (parent == null)
            return false;
        // Depth-first search over all descendants that returns at the first focus owner; a null
        // parent or an empty container gives false.
        Component[] comps = parent.getComponents();
        for (Component c : comps)
        {
            if (c.isFocusOwner())
            {
                return true;
            }
            else if (c instanceof Container && anyChildHasFocus((Container)c))
            {
                return true;
            }
        }
        return false;
    }

    public void setFont(Font font)
    {
        super.setFont(font);
        if (fAggregatedComponents != null)
        {
            fAggregatedComponents.setFont(font);
        }
    }

    public void setFormat(FormatIdentifier format)
    {
        fFormat = format;
        if (fAggregatedComponents != null)
        {
            fAggregatedComponents.setFormat(format);
        }
    }

    public FormatIdentifier getFormat()
    {
        return fFormat;
    }

    public int getMotionOnEnterDirection()
    {
        return fMotionOnEnterDirection;
    }

    public void setMotionOnEnterDirection(int motionOnEnterDirection)
    {
        fMotionOnEnterDirection = motionOnEnterDirection;
        if (fAggregatedComponents != null)
        {
            fAggregatedComponents.setMotionOnEnterDirection(motionOnEnterDirection);
        }
    }

    public boolean isMotionOnEnter()
    {
        return fMotionOnEnter;
    }

    public void setMotionOnEnter(boolean motionOnEnter)
    {
        fMotionOnEnter = motionOnEnter;
        if (fAggregatedComponents != null)
        {
            fAggregatedComponents.setMotionOnEnter(motionOnEnter);
        }
    }

    public void setEditable(boolean editable)
    {
        // Stored even without components, so setupAGFromProvider can apply it later.
        fEditable = editable;
        if (fAggregatedComponents != null)
        {
            fAggregatedComponents.setEditable(editable && fEditableParents);
        }
    }

    public boolean isEditable()
    {
        return fEditable;
    }

    public void setSummaryBarGlassPane(JComponent component)
    {
        fSummaryBar.setGlassPane(component);
    }

    /**
     * Only cleanup components c.f. AggregatedComponents -- pass all cleanup responsibility to it.
     */
    public void cleanup()
    {
        // Mark that cleanup has started.
        fCleanupInitiated = true;

        // The requester is cleaned first, so no metadata reply can rebuild components during
        // teardown.
        if (fMetaInfoRequester != null)
        {
            fMetaInfoRequester.cleanup();

        }
        fMetaInfoRequester = null;
        removeAll();


        if (fSummaryBar != null)
        {
            fSummaryBar.cleanup();
            fSummaryBar = null;
        }

        if (fAggregatedComponents != null)
        {
            // Editing is stopped before cleanup so pending edits end and the final count is
            // recorded; fStopEditingCount outlives the components.
            fAggregatedComponents.stopEditing();
            // keep a record of the stopEditing count.
            fStopEditingCount = fAggregatedComponents.getStopEditingCount();
            fAggregatedComponents.cleanup();
        }
        // Goes through setAggregatedComponents; with null, updateUseMinimalMenus does nothing.
        setAggregatedComponents(null);

        // remove any focus listeners.
        FocusListener[] focusListeners = getFocusListeners();
        // Detaches every focus listener on the panel, whoever added it.
        for (FocusListener fl : focusListeners)
        {
            removeFocusListener(fl);
        }
    }

    public void stopEditing()
    {
        if (fAggregatedComponents!= null)
        {
            fAggregatedComponents.stopEditing();
        }

    }

    /**
     * Returns the count saved at cleanup; before cleanup it stays 0.
     */
    protected int getStopEditingCount() {
        return fStopEditingCount;
    }
    
    public boolean isCleanupInitiated()
    {
        return fCleanupInitiated;
    }
    
    /**
     * Called with each new AggregatedComponents built while a toolset is set, after
     * VariableToolFactory has filled the tools.
     */
    public interface ToolSetUpdateListener
    {
        void toolsetUpdated(AggregatedComponents aggregatedComponents);
    }
}
