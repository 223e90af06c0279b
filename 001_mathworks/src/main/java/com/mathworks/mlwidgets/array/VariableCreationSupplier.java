/*
 * createTool looks at the provider it was given and builds one of three controls: a plain button,
 * a split button, or a disabled button. While doing so it fills fCreationActions and
 * fDefaultExtractAction, which the later callbacks read, so createTool must run before any click
 * or popup. A press on the main button runs the default action. Opening the popup lists the
 * actions that fit the current selection. Picking an item runs the action stored on that item.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.array.ArrayUtils.CreateVariableActionProvider;
import com.mathworks.mlwidgets.array.INewVariableProvider.CreationParams;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.PopupListener.PopupCallback;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSToolSet.ToolLocation;
import com.mathworks.toolstrip.factory.TSToolSet.ToolSupplier;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableIdentifierProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.Nullable;

/**
 * Toolset supplier that creates a toolset button/dropdown button for creating variables based on it's action context. We support
 * multiple ways to interact with creating variables from a selection:<br>
 * <ul>
 * <li>INewVariableProvider - One or more creation actions could be present for a selection of variables</li>
 * <li>VariableIdentifierProvider - A single toolstrip button that manages extract</li>
 * <li>ActionProvider - An action provider that does not advertise a creation provider or identifier. The class will create a
 * disabled default extract button</li>
 * </ul>
 *
 */
public class VariableCreationSupplier implements ToolSupplier, ActionListener, PopupListener, ListActionListener
{
    /**
     * In most cases this is a {@link VariableIdentifierProvider} or a {@link INewVariableProvider}, but we allow an ActionProvider
     * to take in case the class advertising the new variable button does not support one of the above interfaces
     */
    private Object fActionProvider = null;

    /**
     * A default extract action for the button, but might be anything if we have multiple actions
     */
    private MJAbstractAction fDefaultExtractAction = null;

    /**
     * If we have multiple actions, store them
     */
    private Map<CreationParams, MJAbstractAction> fCreationActions;

    /**
     * Icon size in pixels, built into the icon file name when the tool sits on the quick access
     * bar.
     */
    private static final int QUICK_ACCESS_BAR_SIZE = 16;

    /**
     * Icon size in pixels for every other location, including a null location.
     */
    private static final int TOOLSTRIP_SIZE = 24;

    /**
     * Only stores the provider; the type check and the building of actions wait until createTool.
     */
    public VariableCreationSupplier( Object actionProvider )
    {
        fActionProvider = actionProvider;
    }

    @Override
    public JComponent createTool( final @Nullable ToolLocation location )
    {

        final JComponent result;
        if( fActionProvider instanceof INewVariableProvider ) {
            final INewVariableProvider provider = (INewVariableProvider) fActionProvider;
            // Each call fetches the action map again, replacing any map stored by an earlier call.
            fCreationActions = provider.getCreationActions();
            final String buttonLabel = provider.getCreationLabel();
            // The default is whichever key the map's key set yields first. The provider must
            // return at least one action, or this lookup throws before the size check below.
            fDefaultExtractAction = getDefaultExtractAction();
            if( fCreationActions.size() == 1 ) {
                // If only one creation operation is possible, create a button
                result = createButton( buttonLabel, location );
            }
            else {
                // The split button's main part runs the default action, and its arrow calls
                // onPopupEvent. The popup listener is attached only in this branch, which is why
                // onPopupEvent can cast the provider.
                final TSDropDownButton button = createDropdownButton( buttonLabel, location );
                button.setPopupListener( this );
                result = button;
            }
        }
        else if( fActionProvider instanceof VariableIdentifierProvider ) {
            // This wrapper keeps its own enabled state in step with the identifier's selection.
            // The split button below gets the default label and no popup listener.
            fDefaultExtractAction = new DefaultExtractVariableAction( (VariableIdentifierProvider) fActionProvider );
            result = createDropdownButton( location );
        }
        else { // If for some reason it is neither, display a disabled button
            // fDefaultExtractAction stays unset here, so the button is disabled and no action runs
            // from it.
            result = createButton( ArrayUtils.getResource( "variable.new.label" ), location );
            result.setEnabled( false );
        }

        // The same tooltip is set on the control from every branch.
        result.setToolTipText( ArrayUtils.getResource( "Action.create-variable-from-selection.Tooltip" ) );

        return result;
    }

    private MJAbstractAction getDefaultExtractAction()
    {
        final Set<CreationParams> creationParams = fCreationActions.keySet();
        final CreationParams defaultParam = creationParams.iterator().next();

        return fCreationActions.get( defaultParam );
    }

    private TSDropDownButton createDropdownButton( final ToolLocation location )
    {
        return createDropdownButton( null, location );
    }

    private TSDropDownButton createDropdownButton( final @Nullable String newLabel, final ToolLocation location )
    {
        final TSDropDownButton dropdownButton;
        // A null label falls back to the resource text "variable.new.label".
        if( newLabel == null ) {
            dropdownButton = new TSSplitButton( ArrayUtils.getResource( "variable.new.label" ) );
        }
        else {
            dropdownButton = new TSSplitButton( newLabel );
        }
        dropdownButton.setIcon( getIcon( location ) );

        dropdownButton.addActionListener( this );
        return dropdownButton;
    }

    private ImageIcon getIcon( final ToolLocation location )
    {
        final StringBuilder iconPath = new StringBuilder( "/com/mathworks/common/icons/resources/new_ts_" );
        // A QUICK_ACCESS_BAR location gives ".../new_ts_16.png". Any other location, or null,
        // gives ".../new_ts_24.png".
        iconPath.append( ( location == ToolLocation.QUICK_ACCESS_BAR ) ? QUICK_ACCESS_BAR_SIZE : TOOLSTRIP_SIZE );
        iconPath.append( ".png" );
        // The leading '/' makes the path absolute on the classpath, not relative to this class's
        // package.
        return new ImageIcon( getClass().getResource( iconPath.toString() ) );
    }

    private TSButton createButton( final String newLabel, final ToolLocation location )
    {
        final String label = ( newLabel == null ) ? ArrayUtils.getResource( "variable.new.label" ) : newLabel;
        final TSButton button = new TSButton( label );
        button.setIcon( getIcon( location ) );
        button.addActionListener( this );
        return button;
    }

    @Override
    public void actionPerformed( final @Nullable ActionEvent e )
    {
        // Every press of either button type goes to the default action with the same event.
        fDefaultExtractAction.actionPerformed( e );
    }

    @Override
    public void onPopupEvent( final @Nullable JComponent invoker, final PopupCallback callback )
    {
        List<CreationParams> availParams = ( (INewVariableProvider) fActionProvider ).getCreationParamsForSelection();

        // fallback to all options.
        if( availParams.isEmpty() ) {
            // If the selection reports no suitable kinds, every CreationParams value is offered.
            // The lookup below still drops any value that has no action.
            availParams = Arrays.asList( INewVariableProvider.CreationParams.values() );
        }

        final List<ListItem> creationItems = new Vector<ListItem>();
        for( final INewVariableProvider.CreationParams creationParam : availParams ) {
            // Kinds with no stored action are skipped. The popup therefore lists only the actions
            // the provider supplied, in the order of availParams.
            final MJAbstractAction actionForCreateParam = fCreationActions.get( creationParam );
            if( actionForCreateParam != null ) {
                final ListItem item = ListItem.newItem( actionForCreateParam.getName(), actionForCreateParam.getName() );
                // The action rides on the item as an attribute, so listItemSelected can get it
                // back without a second map lookup.
                item.setAttribute( TSFactory.ACTION_ATTRIBUTE, actionForCreateParam );
                creationItems.add( item );
            }
        }

        final PopupList popup = new PopupList( creationItems );
        popup.setListStyle( ListStyle.TEXT_ONLY );
        popup.addListActionListener( this );
        popup.setName( "array_editor_toolset:newFromPopupList" );
        callback.show( popup );
    }

    @Override
    public void listItemSelected( final ListActionEvent e )
    {
        // Reads back the action attached in onPopupEvent. An item without one is ignored instead
        // of failing.
        final Action selectedAction = (Action) e.getListItem().getAttributes().
                getAttribute( TSFactory.ACTION_ATTRIBUTE );

        if( selectedAction != null ) {
            selectedAction.actionPerformed( e );
        }
    }

    /**
     * An extract action that follows the provider's current identifier and enables itself only
     * while the selection names something.
     */
    private class DefaultExtractVariableAction extends ArrayUtils.ExtractAction
    {
        DefaultExtractVariableAction( final VariableIdentifierProvider identifierProvider )
        {
            super( new CreateVariableActionProvider()
            {

                @Override
                public VariableIdentifier getVariableIdentifier()
                {
                    // The identifier is looked up on each call, so the action uses whatever is
                    // selected when it fires, not at construction.
                    return identifierProvider.getVariableIdentifier();
                }

                // Left empty, so this action adds no key bindings.
                @Override
                public void registerWithInputAndActionMaps( MJAbstractAction action )
                {}
            } );

            identifierProvider.addVariableIdentifierListener( new ListSelectionListener()
            {

                @Override
                public void valueChanged( ListSelectionEvent e )
                {
                    // Events fired while the selection is still changing are skipped; only the
                    // settled selection updates the state.
                    if( !e.getValueIsAdjusting() ) {
                        updateEnabled( identifierProvider );
                    }
                }

            } );

            // Sets the starting state, because the listener fires only on later changes.
            updateEnabled( identifierProvider );
        }

        private void updateEnabled( VariableIdentifierProvider identifierProvider )
        {
            VariableIdentifier identifier = identifierProvider.getVariableIdentifier();
            // The action is enabled if either the variable name or, failing that, the expression
            // is non-null. When both are null it is disabled.
            String target = identifier.getVariable();
            if( target == null ) {
                target = identifier.getExpression();
            }
            DefaultExtractVariableAction.this.setEnabled( target != null );
        }
    }
}
