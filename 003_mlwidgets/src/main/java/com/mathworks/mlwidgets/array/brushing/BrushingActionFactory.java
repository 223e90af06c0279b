package com.mathworks.mlwidgets.array.brushing;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JPopupMenu;

public class BrushingActionFactory
{
    // Map variable names to a static array of brushing actions, and to
    // whether the variable is currently brushed.
    private static Hashtable<String,Action[]> sVarActionTable =
        new Hashtable<String,Action[]>();
    private static Hashtable<String,Boolean> sVarBrushStatusTable =
        new Hashtable<String,Boolean>();

    /**
     * Return a set of brushing actions for a variable
     *
     * @param varName the variable name
     * @return an array of brushing actions for the provided variable
     */
    public static Action[] getBrushingActions( String varName )
    {
        // Each name gets one action array, built once and reused, so every menu built for a name
        // shares the same instances and later enable changes reach them all. A cached array keeps
        // its current enabled state and is not re-checked here.
        if( sVarActionTable.containsKey( varName ) ){
            return sVarActionTable.get( varName );
        }

        // The order is fixed: addBrushingActions picks the actions by index 0 to 6, so reordering
        // here changes which item shows up under each separator.
        Action[] actions = 
            new Action[]{ new ReplaceAction( varName ),
                          new RemoveAction( varName, false ),
                          new RemoveAction( varName, true ),
                          new NewVarAction( varName ),
                          new PasteAction( varName ),
                          new CopyAction( varName ),
                          new ClearAction( varName ) };

        // See if this var is brushed, if not, disable the menu
        boolean varBrushed = isVarBrushed( varName );
        // A name not yet in the status table counts as not brushed, so its new actions start
        // disabled.
        for( Action action : actions ){
            action.setEnabled( varBrushed );
        }

        // Store these actions in the static table of variables to actions
        sVarActionTable.put( varName, actions );

        return actions;
    }

    /**
     * Add all the brushing actions to the given menu.  
     *
     * @param menu the menu to add actions to
     * @param varName the variable to add actions for
     */
    public static void addBrushingActions( MJMenu menu, String varName )
    {
        Action[] brushingActions = getBrushingActions( varName );

        menu.add( new JPopupMenu.Separator() );
        menu.add( brushingActions[0] );        // replace
        menu.add( brushingActions[1] );        // remove
        menu.add( brushingActions[2] );        // remove and unbrush
        menu.add( new JPopupMenu.Separator() );
        menu.add( brushingActions[3] );        // create variable
        menu.add( new JPopupMenu.Separator() );
        menu.add( brushingActions[4] );        // paste brush data
        menu.add( brushingActions[5] );        // copy brush data
        menu.add( new JPopupMenu.Separator() );
        menu.add( brushingActions[6] );        // clear brushed data
    }

    /**
     * Set the enable/disble state of a variables brushing menu.
     *
     * @param varName name of the variable to update the brush menu for
     * @param status true/false for if the brushing actions are enabled
     */
    public static void setVarBrushedState( String varName, boolean status ){
        // Only a name that is not yet in the table gets its status stored here; an entry that
        // already exists keeps its stored value, while the actions below still take the new
        // status.
        if (!sVarBrushStatusTable.containsKey( varName )){
            sVarBrushStatusTable.put( varName, status );
        }

        // If no actions exist for the name yet, they are created here and cached.
        final Action[] brushActions = getBrushingActions( varName );
        // The captured array is the cached one, so this changes the enabled state of every menu
        // item built for the variable.
        MJUtilities.runOnEventDispatchThread( new Runnable() {
                public void run(){
                    for( Action action : brushActions ){
                        action.setEnabled( status );
                    }
                }
            });
    }
            
    /**
     * Set the brush state of all variables by comparing against
     * what is currently brushed.
     *
     * @param varNames variable names
     * @param states brushed state of the variable at the same index
     */
    public static void setAllVarBrushedState( String[] varNames,
                                              boolean[] states )
    {     
        // Actions are only collected here and are enabled or disabled later in a single runnable
        // on the event dispatch thread.
        final Vector<Action[]> disabledActions = new Vector<Action[]>();
        final Vector<Action[]> enabledActions = new Vector<Action[]>();
        final Vector<String> brushedNames = new Vector<String>();

        // Determine which variables are brushed
        if( varNames != null ){
            // states is read at the same index as varNames, so it must be at least as long. If
            // varNames is null, nothing counts as brushed and every known name is disabled.
            for( int i = 0; i < varNames.length; ++i ){
                if( states[i] ){
                    brushedNames.add( varNames[i] );
                }
            }
            // Sorting fixes the order in which brushed names that are new to the tables get their
            // actions created below.
            Collections.sort( brushedNames );
        }

        // Get the keys of the brush status table
        String[] tableNames = new String[ sVarBrushStatusTable.size() ];
        // The key snapshot is taken before any writes, so the loop below sees only names that were
        // known on entry.
        int i=0;
        for( Enumeration e = sVarBrushStatusTable.keys();
             e.hasMoreElements(); ++i ){
            tableNames[i] = (String)e.nextElement();
        }
    
        // Enable the brushed variables and disable the non-brushed
        for( String varName : tableNames ){
            if( brushedNames.contains( varName ) ){
                sVarBrushStatusTable.put( varName, true );
                // Every name in the status table also has cached actions, because both places that
                // add a name call getBrushingActions right after it.
                enabledActions.add( sVarActionTable.get( varName ) );
            } else {
                sVarBrushStatusTable.put( varName, false );
                disabledActions.add( sVarActionTable.get( varName ) );
            }
        }

        // Now that we've iterated through all the keys in the brush
        // status table, add any brushed variables not yet in it
        for( String varName : brushedNames ){
            if(( !sVarBrushStatusTable.containsKey( varName ))){
                // The status is stored before getBrushingActions runs, so the new actions are
                // created already enabled.
                sVarBrushStatusTable.put( varName, true );
                enabledActions.add( getBrushingActions(varName ) );
            }
        }

        // Must be done on the EventDispatchThread since it will affect UI
        // elements
        MJUtilities.runOnEventDispatchThread( new Runnable() {
                // The enabled and disabled lists come from disjoint names, so the order of the two
                // loops does not matter.
                public void run(){
                    for( Action[] actions : enabledActions){
                        for (Action action : actions ){
                            action.setEnabled( true );
                        }
                    }
                    for( Action[] actions : disabledActions){
                        for(Action action : actions ){
                            action.setEnabled( false );
                        }
                    }
                }
            });
    }
    
    /**
     * Method to check if a variable is brushed
     * 
     * @return true if var is brushed
     */
    private static boolean isVarBrushed( String varName ){
        // The containsKey check makes unknown names count as false instead of unboxing a missing
        // entry.
        return sVarBrushStatusTable.containsKey( varName ) &&
            sVarBrushStatusTable.get( varName );
    }

    // Base class for actions that evaluate a MATLAB statement for a variable
    private static abstract class MatlabAction extends MJAbstractAction
    {
        /**
         * This name is spliced straight into the MATLAB statements that the subclasses evaluate.
         */
        protected String fVarName;

        public MatlabAction( String name, String varName )
        {
            super( name );
            fVarName = varName;
        }
    }

    // Class for handling removal of brushed data
    private static class RemoveAction extends MatlabAction
    {
        private boolean fKeepFlag = false;
        public RemoveAction( String varName, boolean keepFlag ){
            super( keepFlag ? 
                   ArrayUtils.getResource("brushaction.removeunbrush") :
                   ArrayUtils.getResource("brushaction.remove"), varName );
            fKeepFlag = keepFlag;
        }
        public void actionPerformed( ActionEvent event ){
            if( fKeepFlag ){
                // The last argument of dataEditCallback is true for "remove and unbrush" and false
                // for plain "remove".
                new Matlab().evalConsoleOutput(
                    "datamanager.dataEditCallback({'"+fVarName+"'},"+
                    "'remove',true)");
            } else {
                new Matlab().evalConsoleOutput(
                    "datamanager.dataEditCallback({'"+fVarName+"'},"+
                    "'remove',false)");
            }
        }
    }

    // Class for handling the creation of a new variable
    private static class NewVarAction extends MatlabAction
    {
        public NewVarAction( String varName ){
            super( ArrayUtils.getResource("brushaction.create"), varName );
        }
        public void actionPerformed( ActionEvent event ){
            new Matlab().evalConsoleOutput( "datamanager.newvarFromVarEditor('" +
                                            fVarName + "')" );
        }
    }

    // Class for replacing brushed data
    private static class ReplaceAction extends MatlabAction
    {
        public ReplaceAction( String varName ){
            super( ArrayUtils.getResource("brushaction.replace"), varName );
        }
        public void actionPerformed( ActionEvent event ){
            new Matlab().evalConsoleOutput( "datamanager.dataEditCallback(" +
                                            "{'" + fVarName + "'},'replace')" );
        }
    }

    // Class to handle pasting of brush data
    private static class PasteAction extends MatlabAction
    {
        public PasteAction( String varName ){
            super( ArrayUtils.getResource("brushaction.paste"), varName );
        }
        public void actionPerformed( ActionEvent event ){
            // The name appears twice: once quoted as the variable's name, and once bare so MATLAB
            // passes the variable's value.
            new Matlab().evalConsoleOutput(
                "datamanager.pasteLinked([],{'" + fVarName +
                "'},{" + fVarName + "})");
        }
    }
    
    // Class to handle copying of brush data
    private static class CopyAction extends MatlabAction
    {
        public CopyAction( String varName ){
            super( ArrayUtils.getResource("brushaction.copy"), varName );
        }
        public void actionPerformed( ActionEvent event ){
            new Matlab().evalConsoleOutput( "datamanager.copyLinked([],{'" +
                                            fVarName + "'},{" + fVarName +
                                            "})");
        }
    }

    // Class for handling clearing of brushed data
    private static class ClearAction extends MatlabAction
    {
        public ClearAction( String fVarName ){
            super( ArrayUtils.getResource("brushaction.clear"), fVarName );
            this.fVarName = fVarName;
        }
        public void actionPerformed( ActionEvent event ){
            new Matlab().evalConsoleOutput(
                "datamanager.clearLinked([],{'" + fVarName + "'})");
        }
    }
}
