package com.mathworks.mlwidgets.array.brushing;

import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**The factory that produces the various actions for brushing in LinkedPlots
 *
 */
public class BrushingActionFactory {

  //Compartmented table of brush actions for variables
  private static Hashtable<String, Action[]> sVarActionTable = new Hashtable<String, Action[]>();
  //Compartmented table tracking brush mode status for variables
  private static Hashtable<String, Boolean> sVarBrushStatusTable = new Hashtable<String, Boolean>();

  private BrushingActionFactory() {
  }

  /**Obtain brush mode actions for a particular variable; return cached version if it
   * already exists.
   *
   * @param varName the name of the variable
   * @return the array of actions
   */
  public static Action[] getBrushingActions(final String varName) {
    // Actions are cached per name, so every menu for the same variable shares one set and enabling
    // it updates all of them together.
    if (sVarActionTable.containsKey(varName)) {
      return sVarActionTable.get(varName);
    } else {
      // The order of this array is relied on by index in addBrushingActions; reordering here
      // changes the menu labels.
      final Action[] actions = new Action[] {
          new ReplaceAction(varName),
          new RemoveAction(varName, false),
          new RemoveAction(varName, true),
          new NewVarAction(varName),
          new PasteAction(varName),
          new CopyAction(varName),
          new ClearAction(varName)
      };
      // New actions start in the recorded brush state, false when the variable has never been
      // registered.
      boolean varBrushed = isVarBrushed(varName);
      for(Action action: actions) {
        action.setEnabled(varBrushed);
      }
      sVarActionTable.put(varName, actions);
      return actions;
    }
  }
  
  /**Remove the brush mode actions and brush state of a variable from this factory
   * 
   * @param varName the name of the variable
   */
  public static void removeBrushingActions(final String varName) {
    // Both tables are cleared so a later getBrushingActions rebuilds the actions from scratch.
    if(sVarActionTable.containsKey(varName))
      sVarActionTable.remove(varName);
    if(sVarBrushStatusTable.containsKey(varName))
      sVarBrushStatusTable.remove(varName);
  }

  /**Add the actions specific to linked plotting and brushing to the
   * context menu for a linkable variable.
   *
   * @param m The context menu
   * @param varName The underlying data's variable name
   */
  public static void addBrushingActions(final MJMenu m, final String varName) {
    Action[] actions = getBrushingActions(varName);
    m.add(new JPopupMenu.Separator());
    m.add(actions[0]); //Replace
    m.add(actions[1]); //Remove
    m.add(actions[2]); //Remove/Unbrush
    m.add(new JPopupMenu.Separator()); //Separator
    m.add(actions[3]); //Create Var
    m.add(new JPopupMenu.Separator()); //Separator
    m.add(actions[4]); //Paste
    m.add(actions[5]); //Copy
    m.add(new JPopupMenu.Separator()); //Separator
    m.add(actions[6]); //Clear
  }

  /**Set the brush mode state of the variable in the factory;
   * if the variable is not yet present, create the entry in
   * the brushing table.
   *
   * @param varName the name of the variable
   * @param status  the state to set it to.
   */
  public static void setVarBrushedState(String varName, boolean status) {
    // An existing entry is never overwritten here, so a later call with a different status changes
    // the enabled actions but not what isVarBrushed reports.
    if(!sVarBrushStatusTable.containsKey(varName))
      sVarBrushStatusTable.put(varName, status);
    final Action[] brushActions = getBrushingActions(varName);
    // Enabling is deferred to the event thread, while the table updates above happen on the
    // calling thread.
    MJUtilities.runOnEventDispatchThread(new Runnable() {
      @Override
      public void run() {
        for(Action action: brushActions) {
          action.setEnabled(status);
        }
      }
    });
  }
  /**Enable and disable the correct actions given a bulk array
   * of all brushed variables
   * @param varNameAry array of ALL variables
   * @param varBrushAry boolean array of all brush variables
   */
  public static void setAllVarBrushedState(String[] varNameAry, boolean[] varBrushAry) {
    final Collection<Action[]> disableAry = new ArrayList<Action[]>();
    final Collection<Action[]> enableAry = new ArrayList<Action[]>();
    final Collection<String> brushedVars = new TreeSet<String>();
    if(varNameAry != null) {
      for(int i = 0; i < varNameAry.length; ++i) {
        // varBrushAry is indexed in step with varNameAry, so it must be at least as long; a null
        // varNameAry means no variable is brushed and every tracked one is disabled.
        if(varBrushAry[i]) {
          brushedVars.add(varNameAry[i]);
        }
      }
    }
    // Snapshot the keys first, because the loop below writes back into the same table while
    // walking it; presentVars length matches size() at this point.
    String[] presentVars = new String[sVarBrushStatusTable.size()];
    int currIndex = 0;
    for(Enumeration<String> currKeys = sVarBrushStatusTable.keys(); currKeys.hasMoreElements(); ++currIndex) {
      presentVars[currIndex] = currKeys.nextElement();
    }
    for(String currVar: presentVars) {
      if(brushedVars.contains(currVar)) { //If the variable is currently brushed
        sVarBrushStatusTable.put(currVar, true);
        // This can add null when a status entry exists without cached actions (setVarBrushedState
        // adds status, removeBrushingActions can drop one table but not in step), and the loops
        // below would then fail on it.
        enableAry.add(sVarActionTable.get(currVar));
      } else { //If the variable is currently unbrushed
        sVarBrushStatusTable.put(currVar, false);
        disableAry.add(sVarActionTable.get(currVar));
      }
    }
    //Now add brushed variables that are not yet tracked
    for(String currBrushedVar: brushedVars) {
      if(!sVarBrushStatusTable.containsKey(currBrushedVar)) {
        sVarBrushStatusTable.put(currBrushedVar, true);
        enableAry.add(getBrushingActions(currBrushedVar));
      }
    }
    // Both lists are filled before the switch to the event thread, so the runnable sees a fixed
    // snapshot of which actions to enable and disable.
    MJUtilities.runOnEventDispatchThread(new Runnable() {
      @Override
      public void run() {
        for(Action[] actions: enableAry) {
          for(Action action: actions) {
            action.setEnabled(true);
          }
        }
        for(Action[] actions: disableAry) {
          for(Action action: actions) {
            action.setEnabled(false);
          }
        }
      }
    });
  }

  /**Get whether a variable is in brush mode
   * @param varName The name of the variable to check
   * @return            The value of its brushed state,
   * false if the variable is not recognized
   */
  public static boolean isVarBrushed(String varName) {
    // Unknown names report false rather than failing on a missing entry.
    return sVarBrushStatusTable.containsKey(varName) &&
        sVarBrushStatusTable.get(varName).booleanValue();
  }

  /**Base class for the actions whose actionPerformed method
   * calls the corresponding command in the datamgr.
   */
  private static  abstract class MatlabAction extends MJAbstractAction {
    protected String fVarName;
    MatlabAction(String s, String varName) {
      super(s);
      setComponentName(s);
      fVarName = varName;
    }
  }

  private static class RemoveAction extends MatlabAction {

    /**
     * True selects the remove-unbrushed variant, which passes true as the callback argument.
     */
    private boolean fKeepFlag = false;

    RemoveAction(String varName, boolean keepFlag) {
      super(keepFlag ? ArrayUtils.getResource("brushaction.removeunbrush") :
        ArrayUtils.getResource("brushaction.remove"), varName);
      fKeepFlag = keepFlag;
    }

    public void actionPerformed(ActionEvent e) {
      if (fKeepFlag) {
        // The variable name is pasted into a MATLAB command inside single quotes, so it must be a
        // plain variable name with no quote characters.
        WorkspaceMCRProvider.getMCRForUserActions().evalConsoleOutput("datamanager.dataEditCallback({'"+fVarName+
                "'},'action','remove','arguments',{true},'workspaceevent',true)");
      } else {
        WorkspaceMCRProvider.getMCRForUserActions().evalConsoleOutput("datamanager.dataEditCallback({'"+fVarName+
                "'},'action','remove','arguments',{false},'workspaceevent',true)");
      }
    }
  }

  private static class NewVarAction extends MatlabAction {

    NewVarAction(String varName) {
      super(ArrayUtils.getResource("brushaction.create"), varName);
    }

    public void actionPerformed(ActionEvent e) {
      WorkspaceMCRProvider.getMCRForUserActions().evalConsoleOutput("datamanager.newvarFromVarEditor('"+fVarName+"')");
    }
  }

  private static class CopyAction extends MatlabAction {

    CopyAction(String varName) {
      super(ArrayUtils.getResource("brushaction.copy"), varName);
    }

    public void actionPerformed(ActionEvent e) {
      // The name appears both quoted, as a string, and bare, so MATLAB evaluates the variable's
      // value as the third argument.
      WorkspaceMCRProvider.getMCRForUserActions().evalConsoleOutput("datamanager.copyLinked([],{'"+
              fVarName+ "'},{"+ fVarName +"})");
    }
  }

  private static class PasteAction extends MatlabAction {

    PasteAction(String varName) {
      super(ArrayUtils.getResource("brushaction.paste"), varName);
    }

    public void actionPerformed(ActionEvent e) {
      WorkspaceMCRProvider.getMCRForUserActions().evalConsoleOutput("datamanager.pasteLinked([],{'"+
              fVarName+ "'},{"+ fVarName +"})");
    }

  }

  private static class ClearAction extends MatlabAction {

    ClearAction(String varName) {
      super(ArrayUtils.getResource("brushaction.clear"), varName);
      fVarName = varName;
    }

    public void actionPerformed(ActionEvent e) {
      WorkspaceMCRProvider.getMCRForUserActions().evalConsoleOutput("datamanager.clearLinked([],{'"+
              fVarName+"'})");
    }
  }


  private static  class ReplaceAction extends MatlabAction {

    ReplaceAction(String varName) {
      super(ArrayUtils.getResource("brushaction.replace"), varName);
    }

    public void actionPerformed(ActionEvent e) {
      WorkspaceMCRProvider.getMCRForUserActions().evalConsoleOutput("datamanager.dataEditCallback({'"+fVarName+"'},'action','replace','workspaceevent',true)");
    }
  }
}
