package com.mathworks.mlwidgets.prefs;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.mwswing.checkboxtree.CheckBoxTreeUtils;
import com.mathworks.mwswing.checkboxtree.DefaultCheckBoxNode;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLint.Category;
import com.mathworks.widgets.text.mcode.MLint.MessageDefinition;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;
import com.mathworks.widgets.text.mcode.MLintUtils;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * MLint Preferences Helper. This class helps get the preference pane items to
 * behave in a sane manner.
 */
public class MLintPrefsHelper
{
  static final ResourceBundle BUNDLE = ResourceBundle.getBundle( "com.mathworks.mlwidgets.prefs.resources.RES_Prefs" );
  private static final String PREFIX = "mlint.";
  private static final String ENABLED = intlString( "tree.enabled" );
  private static final String DISABLED = intlString( "tree.disabled" );
  private static final Collator COLLATOR = Collator.getInstance();

  /**
   * @param key shared resource bundle key
   * @return string for specified shared resource bundle key
   */
  static String intlString( String key )
  {
    return BUNDLE.getString( PREFIX + key );
  }

  /**
   * An object that sorts message definitions for the MLint preferences pane.
   */
  public static interface MessageSorter
  {
    /**
     * @return true if categories appear as checkbox nodes; false if categories appear as regular tree nodes
     */
    boolean shouldCategoriesBeCheckboxes();

    /**
     * Get the collective list of parent nodes for this sorter.  The parent of a message definition
     * will be determined by this algorithm:
     * <ol>
     * <li>For each item in this list, construct a tree node; then,</li>
     * <li>for each message definition returned by {@linkplain #getChildren getChildren()} for a particular parent,
     *     construct a tree node and add it as a child of the parent.</li>
     * </ol>
     * @param definitions collection of message definitions
     * @return collection of parent nodes
     */
    List getParentNodes( MLintMessageDefinitions definitions );

    /**
     * Get the message definitions from the given collection that belong under the specified {@code parent}.
     * @param sourceofTruth where facts are gotten from
     * @param parent parent of child nodes to return
     * @param definitions message definitions to choose from
     * @return child nodes of the specified parent
     */
    List<MessageDefinition> getChildren( MLintConfiguration sourceofTruth, Object parent, List<MessageDefinition> definitions );

    /**
     * @return display string for this MessageSorter
     */
    String toString();
  }

  /**
   * This interface is for use when you want to construct a collection
   * of message definitions artificially.
   */
  public static interface MLintMessageDefinitions
  {
    List<Category> getCategories();
    List<MessageDefinition> getMessageDefinitions();
  }

  /**
   * This is the implementation of the MLintMessageDefinitions that
   * hobnobs with the MLint class.
   */
  private static class RealMLintMessageDefinitions implements MLintMessageDefinitions
  {
    @Override
    public List<Category> getCategories()
    {
      return MLint.getCategories();
    }

    @Override
    public List<MessageDefinition> getMessageDefinitions()
    {
      return MLint.getMessageDefinitions();
    }
  }

  /**
   * This {@link MessageSorter} organizes message definitions by {@link Category}.
   */
  public static final MessageSorter BY_MLINT_CATEGORY = new MessageSorter()
        {
          @Override
          public boolean shouldCategoriesBeCheckboxes()
          {
            return true;
          }

          @Override
          public List getParentNodes( MLintMessageDefinitions definitions )
          {
            // The categories are copied before sorting so that the list from the definitions
            // source is left unchanged.
            final List result = new ArrayList<Category>( definitions.getCategories() );
            Collections.sort( result, CATEGORY_COMPARATOR );
            return result;
          }

          @Override
          public List<MessageDefinition> getChildren( MLintConfiguration sourceofTruth, Object parent, List<MessageDefinition> definitions )
          {
            final List result = new ArrayList<MessageDefinition>();
            final Category category = (Category)parent;
            for ( MessageDefinition mseDefn : definitions ) {
              if ( mseDefn.getCategoryTag().equals( category.getTag() ) ) {
                result.add( mseDefn );
              }
            }
            return result;
          }

          @Override
          public String toString()
          {
            return intlString( "groupBy.category" );
          }
        };

  /**
   * This {@link MessageSorter} organizes message definitions by whether they are <em>enabled</em> or not.
   */
  public static final MessageSorter BY_ENABLED_STATE = new MessageSorter()
        {
          @Override
          public boolean shouldCategoriesBeCheckboxes()
          {
            return false;
          }

          @Override
          public List getParentNodes( MLintMessageDefinitions definitions )
          {
            return Arrays.asList( DISABLED, ENABLED );
          }

          @Override
          public List<MessageDefinition> getChildren( MLintConfiguration sourceofTruth, Object parent, List<MessageDefinition> definitions )
          {
            final List result = new ArrayList<MessageDefinition>();
            // Parent nodes are the two bundle strings returned by getParentNodes, so reference
            // identity is enough here; any other parent object counts as the disabled group.
            final boolean wantEnabled = parent == ENABLED;
            for ( MessageDefinition mseDefn : definitions ) {
              if ( sourceofTruth.isEnabled( mseDefn.getTag(), MLintUtils.defaultSelectionValue( mseDefn ) ) == wantEnabled ) {
                result.add( mseDefn );
              }
            }
            return result;
          }

          @Override
          public String toString()
          {
            return intlString( "groupBy.enabled" );
          }
        };

  private static final Comparator<MessageDefinition> MESSAGE_DEFINITION_COMPARATOR = new Comparator<MessageDefinition>()
        {
          @Override
          public int compare( MessageDefinition o1, MessageDefinition o2 )
          {
            return COLLATOR.compare( o1.getMessage(), o2.getMessage() );
          }
        };

  private static final Comparator<Category> CATEGORY_COMPARATOR = new Comparator<Category>()
        {
          @Override
          public int compare( Category o1, Category o2 )
          {
            return COLLATOR.compare( o1.getName(), o2.getName() );
          }
        };

  // Stays null until populateCompilerLicense() has run; until then no compiler license is assumed.
  private static Boolean sHasCompiler;

  static boolean hasCompilerLicense()
  {
    // Reads without locking; a null value, meaning the license check has not run yet, counts as no
    // license.
    return sHasCompiler != null && sHasCompiler;
  }

  static synchronized void populateCompilerLicense()
  {
    // Checking the license may call into MATLAB, so it must not block the event dispatch thread.
    assert !EventQueue.isDispatchThread() : "populateCompilerLicense should be called from the MATLAB thread only";
    // The license is checked at most once per session; later calls keep the first answer,
    // including false when MATLAB was not available.
    if ( sHasCompiler == null ) {
      sHasCompiler = Matlab.isMatlabAvailable() && MLLicenseChecker.hasLicense( "compiler" );
    }
  }

  private final MLintMessageDefinitions fDefinitions;

  private final DefaultTreeModel fTreeModel;
  private MLintConfiguration fConfig;
  private String fOriginalConfigString;
  private File fOriginalConfigFile;

  private MessageSorter fSortBy;
  private boolean fDefaultsModified;

  /**
   * @return array of possible "group by" options (for the MLint preferences pane)
   */
  public static MessageSorter[] getSortByList()
  {
    return new MessageSorter[] {
          BY_MLINT_CATEGORY,
          BY_ENABLED_STATE
    };
  }

  public MLintPrefsHelper()
  {
    this( new RealMLintMessageDefinitions() );
  }

  public MLintPrefsHelper( MLintMessageDefinitions definitions )
  {
    if ( definitions == null ) {
      throw new IllegalArgumentException( "'definitions' cannot be null" );
    }
    fDefinitions = definitions;
    fSortBy = BY_MLINT_CATEGORY;
    // A copy of the active configuration is edited, so changes stay local until they are
    // committed.
    fConfig = MLintPrefsUtils.getActiveConfiguration().copy();
    fTreeModel = new DefaultTreeModel( null );
    // The tree is built before the snapshot is taken; both read fConfig, so their order does not
    // affect the result.
    rebuildTreeModel();
    resetConfigurationString();
  }

  public boolean isDeploymentCategoryEnabled()
  {
    return fConfig.isCategoryEnabled( "MCC", false );
  }

  public void setDeploymentCategoryEnabled( boolean flag )
  {
    fConfig.setCategoryEnabled( "MCC", flag, false );
  }

  public void restoreDefaults()
  {
    fConfig = MLintConfiguration.createEmpty( MLintPrefsUtils.DEFAULT_SETTINGS_FILE );
    // The flag is cleared because the defaults are now empty; it is computed again from disk on
    // the next commit or setConfiguration.
    fDefaultsModified = false;
    rebuildTreeModel();
  }

  public boolean areDefaultsChanged()
  {
    // Defaults count as changed if the stored default file is non-empty, or if the config being
    // edited is the default file and it is non-empty.
    return fDefaultsModified || ( MLintPrefsUtils.DEFAULT_SETTINGS_FILE.equals( fConfig.getFile() ) && !fConfig.isEmpty() );
  }

  public void commitDefault() throws IOException
  {
    commitFile( MLintPrefsUtils.DEFAULT_SETTINGS_FILE );
  }

  public void commitFile( File newCurrent ) throws IOException
  {
    assert newCurrent != null;
    // The file is written when the messages differ from the last committed snapshot or when
    // newCurrent is not the file the snapshot was taken of; the configuration is switched either way.
    if ( isModified() || !newCurrent.equals( fOriginalConfigFile ) ) {
      doSaveAs( newCurrent );
    }
    MLintPrefsUtils.useConfiguration( newCurrent );
    // The snapshot is taken after the switch, so isModified is false until the next edit.
    resetConfigurationString();
  }

  public boolean isModified()
  {
    // Modification is judged by comparing the serialized message settings, not the object, so a
    // change that is undone counts as unmodified.
    return !fConfig.getMessagesAsString().equals( fOriginalConfigString );
  }

  public MLintConfiguration getConfiguration()
  {
    return fConfig;
  }

  public void setConfiguration( MLintConfiguration config )
  {
    if ( config == null ) {
      throw new IllegalArgumentException( "'config' cannot be null" );
    }
    // The given configuration is used as is, not copied, so later changes made through this helper
    // also change the caller's object.
    fConfig = config;
    rebuildTreeModel();
    resetConfigurationString();
  }

  public MessageSorter getSortBy()
  {
    return fSortBy;
  }

  public void setSortBy( MessageSorter sortBy )
  {
    assert sortBy != null;
    // The tree is rebuilt only when the sorter actually changes, which avoids rebuilding for the
    // same choice.
    if( !fSortBy.equals( sortBy ) ) {
      fSortBy = sortBy;
      rebuildTreeModel();
    }
  }

  public TreeModel getMessageTreeModel()
  {
    return fTreeModel;
  }

  void rebuildTreeModel()
  {
    final DefaultMutableTreeNode root = new DefaultMutableTreeNode( "root" );
    final List<MessageDefinition> definitions = fDefinitions.getMessageDefinitions();
    for ( Object parentObj : fSortBy.getParentNodes( fDefinitions ) ) {
      // Only sorters whose parents are categories get checkbox parents, so a parent's checkbox
      // state can be derived from its message children.
      final DefaultMutableTreeNode parentTreeNode = fSortBy.shouldCategoriesBeCheckboxes() ? new DefaultCheckBoxNode( parentObj ) : new DefaultMutableTreeNode( parentObj );
      final List children = fSortBy.getChildren( fConfig, parentObj, definitions );
      // The children list is sorted in place, so getChildren must return a modifiable list; both
      // sorters here return a new ArrayList.
      Collections.sort( children, MESSAGE_DEFINITION_COMPARATOR );
      for ( MessageDefinition mseDefn : (List<MessageDefinition>)children ) {
        // Messages in the "MCC" category are left out of the tree unless a compiler license was
        // found; before populateCompilerLicense has run they are always left out.
        if ( mseDefn.getCategoryTag().equals( "MCC" ) &&
             !hasCompilerLicense() ) {
          continue;
        }
        final boolean isSelected = fConfig.isEnabled( mseDefn.getTag(), MLintUtils.defaultSelectionValue( mseDefn ) );
        parentTreeNode.add( new DefaultCheckBoxNode( mseDefn, isSelected ) );
      }
      // A parent with no visible children is dropped, so a category holding only "MCC" messages
      // vanishes without a compiler license.
      if ( parentTreeNode.getChildCount() > 0 ) {
        root.add( parentTreeNode );
      }
    }
    // The same model instance is reused and only its root is replaced, so views holding this model
    // see the rebuilt tree.
    fTreeModel.setRoot( root );
    // Parent checkbox states must be synchronized after the root is set, because they depend on
    // the children that were just added.
    CheckBoxTreeUtils.synchronizeNodes( fTreeModel );
  }

  public void doSave() throws IOException
  {
    doSaveAs( fConfig.getFile() );
  }

  public void doSaveAs( File file ) throws IOException
  {
    if ( file == null ) {
      throw new IllegalArgumentException( "'file' cannot be null" );
    }
    fConfig.saveTo( file );
  }

  public TreePath getPathTo( String category )
  {
    TreePath treePath = null;
    // Only the top-level nodes are searched, and only category nodes can match; under
    // BY_ENABLED_STATE this always returns null.
    for ( int i = 0; i < fTreeModel.getChildCount( fTreeModel.getRoot() ); ++i ) {
      final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)fTreeModel.getChild( fTreeModel.getRoot(), i );
      if ( treeNode.getUserObject() instanceof Category && ( (Category)treeNode.getUserObject() ).getTag().equals( category ) ) {
        treePath = new TreePath( fTreeModel.getPathToRoot( treeNode ) );
        break;
      }
    }
    return treePath;
  }

  private void resetConfigurationString()
  {
    fOriginalConfigString = fConfig.getMessagesAsString();
    fOriginalConfigFile = fConfig.getFile();
    computeDefaultSettingsModifiedFlag();
  }

  private void computeDefaultSettingsModifiedFlag()
  {
    try {
      // The defaults file is created first so that read does not fail because it is missing.
      MLintPrefsUtils.ensureDefaultSettingsFileExists();
      fDefaultsModified = !MLintConfiguration.read( MLintPrefsUtils.DEFAULT_SETTINGS_FILE, true ).isEmpty();
    }
    catch ( IOException ioe ) {
      Log.logException( ioe );
    }
    catch ( MLintConfiguration.FormatException fe ) {
      Log.logException( fe );
    }
  }
}
