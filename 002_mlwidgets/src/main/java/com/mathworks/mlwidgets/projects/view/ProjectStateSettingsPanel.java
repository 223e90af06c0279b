package com.mathworks.mlwidgets.projects.view;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mlwidgets.projects.ProjectStateContext;
import com.mathworks.mlwidgets.projects.ProjectUtils;
import com.mathworks.mlwidgets.util.productinfo.ProjectStateItem;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * Panel that displays and controls the available project state contexts
 */
public class ProjectStateSettingsPanel extends MJPanel implements PrefsEditorPanelV1
{	
	/**
	 * Every context shown by the panel, keyed by its state item. This is a private copy, so
	 * callers' maps are never changed through it.
	 */
	private final Map<ProjectStateItem,ProjectStateContext> fContexts;
	/**
	 * The selection that counts as unchanged. It is replaced by resetWithChanges, and user edits
	 * are measured against it.
	 */
	private Map<ProjectStateItem,ProjectStateContext> fOriginalEnabledContexts;
	/**
	 * Holds only the checkboxes the user has toggled since the last reset. A context that is
	 * absent here keeps its original state.
	 */
	private final Map<ProjectStateContext,Boolean> fNewEnabledStates;
	private final Map<String,List<ProjectStateItem>> fItems;
	private final Map<ProjectStateItem,MJDialog> fOptionsDialogs;
	/**
	 * True when any context has a detail panel. In that case createLayout adds an extra column for
	 * the "..." buttons, and item labels move from column 4 to column 6.
	 */
	private boolean fHasOptionButtons;
	
    private static ResourceBundle sRes = ResourceBundle.getBundle(
		"com.mathworks.mlwidgets.projects.view.resources.RES_Project");
    private static PrefsHelp sHelp = new PrefsHelp(
    	MLHelpServices.getDocRoot() + "/techdoc/env_csh/env_csh.map", "desktop_project_state");
	
    /**
     * Returns a instance of this prefs panel that pulls from all project state
     * items and allows selection of any items that are available for the current
     * license. Some items may be selected by default, as indicated by their
     * descriptor.
     */
    public static ProjectStateSettingsPanel createForAvailableLicenses()
    {
		Map<String,List<ProjectStateItem>> items = ProjectController.getAllAvailableStateItems();
		Map<ProjectStateItem,ProjectStateContext> contexts = 
			ProjectUtils.createStateContextsFromEnabledLicenses(null, items);
		Map<ProjectStateItem,ProjectStateContext> enabledContexts = new HashMap<ProjectStateItem,ProjectStateContext>(contexts);
		// The iterator is raw, so entries are removed through it. Calling enabledContexts.remove
		// inside the loop would throw ConcurrentModificationException.
		Iterator i = enabledContexts.entrySet().iterator();
		while(i.hasNext())
		{
			Map.Entry<ProjectStateItem,ProjectStateContext> e = (Map.Entry<ProjectStateItem,ProjectStateContext>)i.next();
			if(!ProjectUtils.isEnabledByDefault(e.getKey()))
				i.remove();
		}
		return new ProjectStateSettingsPanel(items, contexts, enabledContexts);
    }
    
    /**
     * Gets all the contexts in the panel (some may not be active)
     */
    public Map<ProjectStateItem,ProjectStateContext> getContexts()
    {
    	// Returns a copy, so callers cannot add or drop contexts from the panel.
    	return new HashMap<ProjectStateItem, ProjectStateContext>(fContexts);
    }
	
	/**
	 * Construct a new configuration panel.
	 * 
	 * @param argItems A Map that maps category names to
	 * the list of state items in each category.
	 * 
	 * @param argContexts A Map that contains all state instances
	 *
	 * @param argEnabledContexts A Map that contains all state instances
	 * that are enabled by default (i.e. a selection of argContexts). Note this
	 * is a <b>copy</b> of the map passed in that will be modified for keeping track
	 * of new selections.
	 */
	public ProjectStateSettingsPanel(
		Map<String, List<ProjectStateItem>> argItems,
		Map<ProjectStateItem, ProjectStateContext> argContexts, 		
		Map<ProjectStateItem, ProjectStateContext> argEnabledContexts)
	{
		fContexts = new HashMap<ProjectStateItem,ProjectStateContext>(argContexts);
		fOriginalEnabledContexts = new HashMap<ProjectStateItem,ProjectStateContext>(argEnabledContexts);
		fItems = argItems;
		fNewEnabledStates = new HashMap<ProjectStateContext,Boolean>();
		fOptionsDialogs = new HashMap<ProjectStateItem, MJDialog>();
		// reset builds the whole UI and clears fNewEnabledStates, so every field must already be
		// set before this call.
		reset();
	}
	
	/**
	 * Gets all the contexts in the panel that are selected
	 */
	public Map<ProjectStateItem,ProjectStateContext> getSelectedContexts()
	{
		Map<ProjectStateItem,ProjectStateContext> selected = new HashMap<ProjectStateItem, ProjectStateContext>();
		for(ProjectStateItem item : fContexts.keySet())
		{
			ProjectStateContext context = fContexts.get(item);
			// Item is either selected by default and the user didn't touch it,
			// or the user has now selected it
			if( (fOriginalEnabledContexts.containsKey(item) && !fNewEnabledStates.containsKey(context)) ||
				(fNewEnabledStates.containsKey(context) && fNewEnabledStates.get(context)))
				selected.put(item, context);
		}
		return selected;
	}
	
	/**
	 * Gets the list of newly disabled state contexts.
	 */
	public Map<ProjectStateItem,ProjectStateContext> getNewlyDisabledContexts()
	{
		Map<ProjectStateItem,ProjectStateContext> disabled = new HashMap<ProjectStateItem, ProjectStateContext>();
		for(ProjectStateContext context : fOriginalEnabledContexts.values())
		{
			// Only contexts that were enabled at the last reset and were then unticked are
			// reported. Toggling a box off and back on leaves the stored value true, so the
			// context is not reported.
			if(fNewEnabledStates.containsKey(context) && !fNewEnabledStates.get(context))
			{
				disabled.put(context.getStateItem(), context);
			}
		}
		return disabled;
	
	}
	
	/**
	 * Gets the list of newly enabled state contexts.
	 */
	public Map<ProjectStateItem,ProjectStateContext> getNewlyEnabledContexts()
	{
		Map<ProjectStateItem,ProjectStateContext> enabled = new HashMap<ProjectStateItem, ProjectStateContext>();
		for(ProjectStateContext context : fContexts.values())
		{
			// The match is on the context value, not the item key, so a context that was already
			// enabled is never reported as new.
			if(!fOriginalEnabledContexts.containsValue(context) &&
				fNewEnabledStates.containsKey(context) && 
				fNewEnabledStates.get(context))
			{
				enabled.put(context.getStateItem(), context);
			}
		}
		return enabled;
	}
	
	/**
	 * Creates the layout based on the number of categories and items
	 */
	private FormLayout createLayout()
	{
		StringBuffer rowSpec = new StringBuffer();
		StringBuffer columnSpec = new StringBuffer();
        // The columns are indent, checkbox, then an optional gap plus button column, then a gap,
        // the growing label column and a right margin. For example, with buttons the spec is
        // "30dlu p 3dlu p 3dlu p:grow 4dlu", which is 7 columns, and the label goes in column 6.
        columnSpec.append("30dlu p ");//$NON-NLS-1$
		if(fHasOptionButtons)
			columnSpec.append("3dlu p ");//$NON-NLS-1$
        columnSpec.append("3dlu p:grow 4dlu");//$NON-NLS-1$
		rowSpec.append("3dlu ");//$NON-NLS-1$
		for(String category : fItems.keySet())
		{
			// Each header and each item gets a "p" row followed by a 3dlu gap. With 2 categories
			// of 3 items each, the spec has 1 + 2*(1+3)*2 = 17 rows. Rows are also reserved for
			// invisible items, which reset skips, so their rows stay empty.
			rowSpec.append("p 3dlu ");//$NON-NLS-1$
			List<ProjectStateItem> items = fItems.get(category);
			for(ProjectStateItem item : items)
				rowSpec.append("p 3dlu ");//$NON-NLS-1$
		}
		return new FormLayout(columnSpec.toString().trim().replace(' ', ','), rowSpec.toString().trim().replace(' ', ','));
	}
	
	/**
	 * Makes the current selection the new original selection and rebuilds
	 * the UI from it.
	 */
	public void resetWithChanges()
	{
		// This must run before fNewEnabledStates is cleared, because getSelectedContexts reads the
		// pending toggles.
		fOriginalEnabledContexts = getSelectedContexts();
		fNewEnabledStates.clear();
		reset();
	}
	
	/**
	 * Resets the UI state
	 */
	public void reset()
	{
		// This must be computed before createLayout, which reads the flag to decide the column
		// count.
		fHasOptionButtons = anyDetailPanels(fContexts.values());
		removeAll();
		revalidate();
		repaint();
		fNewEnabledStates.clear();
		CellConstraints cc = new CellConstraints();
		FormLayout layout = createLayout();
        setLayout(layout);
		// Row 1 is the top 3dlu margin, and content rows are the even rows 2, 4, 6 and so on. That
		// is why the counter steps by 2.
		int row = 2;
		for(String category : fItems.keySet())
		{
			MJLabel categoryLabel = new MJLabel(category);
			categoryLabel.setName("CategoryLabel_"+category.replace(' ', '_'));//$NON-NLS-1$
			categoryLabel.setOpaque(true);
			categoryLabel.setForeground(ColorUtils.getDarkenedHeadingForeground(categoryLabel));
			categoryLabel.setBackground(ColorUtils.getDarkenedHeadingBackground(categoryLabel));
			categoryLabel.setFont(categoryLabel.getFont().deriveFont(Font.BOLD));
			// The header spans every column, whatever the count from fHasOptionButtons.
			add(categoryLabel, cc.xyw(1, row, layout.getColumnCount()));
			row += 2;
			List<ProjectStateItem> items = fItems.get(category);
			for(ProjectStateItem item : items)
			{
				if(!item.isVisible())
					continue;
				final ProjectStateContext context = fContexts.get(item);
				JCheckBox itemCheck = new JCheckBox();
				// The initial state comes from the original selection, not from pending edits. Any
				// toggles were cleared just above, so the two agree.
				itemCheck.setSelected(fOriginalEnabledContexts.containsKey(item));
				// Always-on items are shown but cannot be toggled, so they are never added to
				// fNewEnabledStates.
				itemCheck.setEnabled(!item.isAlwaysOn());
				itemCheck.addItemListener(new ItemListener(){
					public void itemStateChanged(ItemEvent e)
					{
						// This listener is added after setSelected, so the initial state is not
						// recorded as a user change.
						fNewEnabledStates.put(context, e.getStateChange() == ItemEvent.SELECTED);
					}
				});
				add(itemCheck, cc.xy(2, row));
				itemCheck.setBorder(new LineBorder(Color.RED));
				itemCheck.setName("ItemCheck_"+item.getKey());//$NON-NLS-1$
				if(context.hasDetailPanel())
				{
					// The preferred, minimum and maximum sizes are all the same, so the layout
					// cannot stretch or shrink the button.
					JButton moreButton = new JButton("...")//$NON-NLS-1$
					{
						@Override
						public Dimension getPreferredSize()
						{
							Dimension superPref = super.getPreferredSize();
							// This returns the default size until the button has a Graphics
							// object, which is before it is displayed.
							return getEllipsisSize(this, superPref);
						}
						
						@Override
						public Dimension getMinimumSize() 
						{
							return getPreferredSize();
						}
						
						@Override
						public Dimension getMaximumSize() 
						{
							return getPreferredSize();
						}
					};
					moreButton.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e)
						{
							showOptionsDialog(context);
						}
					});
					add(moreButton,cc.xy(4,row));
					moreButton.setName("MoreOptionsButton_"+item.getName());//$NON-NLS-1$
				}
				MJLabel itemLabel = new MJLabel(item.getName());
				// This must match the column layout from createLayout: column 6 when the button
				// column exists, otherwise column 4.
				add(itemLabel, cc.xy(fHasOptionButtons ? 6 : 4, row));
				itemLabel.setName("ItemLabel_" + item.getName());//$NON-NLS-1$
				row += 2;
			}
		}
	}
	
	private static Dimension getEllipsisSize(JComponent argComponent, Dimension argSuperPref)
	{
		// getGraphics returns null while the component is not displayable. In that case the
		// default size is used.
		Graphics2D g2d = (Graphics2D)argComponent.getGraphics();
		if(g2d == null) return argSuperPref;
		Rectangle2D rect = argComponent.getFont().getStringBounds("...", g2d.getFontRenderContext());//$NON-NLS-1$
		// Use twice the width of the "..." text, keeping the default height
		return new Dimension((int)(rect.getWidth()*2), (int)argSuperPref.getHeight());
	}
	
	/**
	 * Show the "More... " button dialog
	 */
	private void showOptionsDialog(final ProjectStateContext argContext)
	{
		final MJDialog dialog = getOptionsDialog(argContext);
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				// The detail panel is reset before each showing, so changes left from a cancelled
				// earlier session are discarded. The dialog is modal, so show blocks on the EDT
				// until it is closed.
				argContext.getDetailPanel().reset();
				dialog.show();
			}});
	}
	
	/**
	 * Creates the options dialog for the given state, if necessary
	 */
	private MJDialog getOptionsDialog(final ProjectStateContext argContext)
	{
		// Reuse older dialogs
		MJDialog dialog = fOptionsDialogs.get(argContext.getStateItem());
		if(dialog != null)
			return dialog;
		
		// Otherwise create a new modal one, parented to the enclosing frame or dialog
		Frame parentFrame = TreeUtils.findAncestorComponent(this, Frame.class);
		if (parentFrame != null)
		{
			dialog = new MJDialog(parentFrame, sRes.getString("stateoptions.title"), true);//$NON-NLS-1$
		}
		else
		{
			// If there is no Frame ancestor, the dialog is parented to the enclosing Dialog.
			// Parenting to a Frame is tried first.
			Dialog parentDialog = TreeUtils.findAncestorComponent(this, Dialog.class);
			dialog = new MJDialog(parentDialog, sRes.getString("stateoptions.title"), true);//$NON-NLS-1$
		}
		dialog.setLocationRelativeTo(ProjectStateSettingsPanel.this);
		dialog.setName("MoreOptionsDialog_" + argContext.getStateItem().getName());//$NON-NLS-1$
		JButton okButton = new MJButton(sRes.getString("button.ok"));//$NON-NLS-1$
		okButton.setName("OkButton");//$NON-NLS-1$
		final MJDialog fDialog = dialog;
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The dialog stays open when applyChanges returns false, so the user can correct
				// the input.
				if(argContext.getDetailPanel().applyChanges())
					fDialog.setVisible(false);
			}
		});
		JButton cancelButton = new MJButton(sRes.getString("button.cancel"));//$NON-NLS-1$
		cancelButton.setName("CancelButton");//$NON-NLS-1$
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fDialog.setVisible(false);
			}
		});
		JPanel bar = ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);
		MJPanel p = new MJPanel();
		p.setLayout(new FormLayout("4dlu, 225dlu:grow, 4dlu", "4dlu, p, 4dlu:grow, p, 4dlu"));
		CellConstraints cc = new CellConstraints();
		p.add(argContext.getDetailPanel().getComponent(), cc.xy(2, 2));
		p.add(bar, cc.xy(2, 4));
		dialog.setContentPane(p);
		dialog.pack();
		// The result is as follows. After pack, if the height is less than three quarters of the
		// width, the height becomes three quarters of the width. For example, a packed 400x200
		// dialog becomes 400x300.
		if(dialog.getHeight() < dialog.getWidth()*0.75)
			dialog.setSize(dialog.getWidth(), (int)((dialog.getWidth())*0.75));
		fOptionsDialogs.put(argContext.getStateItem(), dialog);
		return dialog;
	}
	
	private boolean anyDetailPanels(Collection<ProjectStateContext> argContexts)
	{
		for(ProjectStateContext c : argContexts)
		{
			if(c.hasDetailPanel())
				return true;
		}
		return false;
	}
	
	/**
	 * Changes are applied against the current project, which is assumed to be non-null here. The
	 * original selection is not updated, so repeating the commit without resetWithChanges applies
	 * the same activations again.
	 */
	public void commitChanges(PrefsNode argNode)
	{
		// Activate newly enabled contexts and deactivate newly disabled ones
		for(ProjectStateContext context : getNewlyEnabledContexts().values())
		{
			ProjectController.getCurrentProject().activateState(context);
		}
		for(ProjectStateContext context : getNewlyDisabledContexts().values())
		{
			ProjectController.getCurrentProject().deactivateState(context);
		}
	}
	
	public boolean validateChanges(PrefsNode argNode)
	{
		return true;
	}
	
	/**
	 * This discards pending toggles by rebuilding from the original selection.
	 */
	public void cancelChanges(PrefsNode argNode)
	{
		reset();
	}
	
	public boolean canDetectPendingEdits(PrefsNode argNode)
	{
		return false;
	}
	
	public boolean hasPendingEdits(PrefsNode argNode)
	{
		return false;
	}
	
	public JComponent getComponent(PrefsNode argNode)
	{
		return this;
	}
	
	public PrefsHelp getHelp()
	{
		return sHelp;
	}
	
	public void doHelp()
	{
		PrefsHelp helpData = getHelp();
		MLHelpServices.displayTopic(helpData.getHelpMapPath(), helpData.getHelpTopicKey());
	}
}
