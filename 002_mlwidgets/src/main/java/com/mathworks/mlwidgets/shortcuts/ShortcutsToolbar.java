/*
 * Builds a Swing toolbar for one shortcut category, with one button per shortcut that, when MATLAB
 * is available, passes that shortcut's stored callback string to MATLAB for evaluation. The
 * constructor reads the show-labels preference, fills the bar through createButtons and registers
 * a favorites listener whose every event clears the bar and builds it again. A popup menu, when
 * requested, is rebuilt by contributeToMenu at each trigger, offering edit and delete for a
 * clicked shortcut button plus toggles and tools for the whole bar. Text dropped on the bar opens
 * the shortcut editor for this toolbar's category.
 */
package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTMenuContributor;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * This class provides a toolbar of development environment shortcuts.
 * Shortcuts can be aggregated and grouped by specifying a "category".
 */
public class ShortcutsToolbar extends MJToolBar implements DTMenuContributor
{
    /**
     * Every user-visible string comes from this bundle; getBundle throws MissingResourceException
     * during class initialisation if the bundle cannot be found.
     */
    private static final java.util.ResourceBundle sRes =
    ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");

    private static final String SHORTCUT_TOOLBAR = "ShortcutToolbar"; //$NON-NLS-1$
    private static final String SHOW_LABELS = "ShowLabels"; //$NON-NLS-1$
    /**
     * Always refers to this toolbar; inner classes use it to reach the outer instance.
     */
    private MJToolBar fToolbar;
    /**
     * Stays null when MATLAB is not available, in which case clicking a shortcut does nothing.
     */
    private Matlab fMatlab;
    /**
     * When true, each shortcut gets a button showing both text and icon; when false, it gets an
     * icon-only button created from its action.
     */
    private boolean fShowFullLabel = true;
    private MJLabel fToolbarLabel;
    private String fCategory;
    /**
     * fPop and fMouseList stay null unless the two-argument constructor was called with
     * createPopupMenu true.
     */
    private MJPopupMenu fPop;
    private PopupMouseListener fMouseList;
    private DropTargetListener fDropTargetListener = null;

    public ShortcutsToolbar(String category)
    {
        // Delegates with no popup menu, so right-clicks on this toolbar show nothing.
        this(category, false);
    }

    public ShortcutsToolbar(String category, boolean createPopupMenu)
    {
        super(sRes.getString("shortcut.WindowTitle")); //$NON-NLS-1$

        fToolbar = this;

        if (createPopupMenu)
        {
            fPop = new MJPopupMenu();
            fMouseList = new PopupMouseListener();
            addMouseListener(fMouseList);
        }
        
        // Shortcuts are only evaluated when a Matlab instance could be created here.
        if (Matlab.isMatlabAvailable()) { 
            fMatlab = new Matlab();
        }
        fCategory = category;
        setFloatable(false);
        // Must use the same key as savePrefs so the toggle survives restarts; defaults to showing
        // labels.
        fShowFullLabel = Prefs.getBooleanPref("ShortcutToolbarShowLabels", true);

        // Runs only after fCategory and fShowFullLabel are set, because createButtons reads both.
        createButtons();

        // Any favorites change triggers shortcutsChanged, which rebuilds every button from
        // ShortcutUtils.
        ShortcutUtils.addFavoritesListener(new ShortcutsListener());
        
        // The toolbar always accepts dropped text to create a new shortcut.
        fDropTargetListener = new DragListener();
        // The DropTarget attaches itself to this component, so no reference to it needs to be
        // kept.
        new DropTarget(this, fDropTargetListener);
    }

    private class PopupMouseListener extends MouseAdapter
    {
        /**
         * Both press and release are checked because platforms differ in which of the two reports
         * isPopupTrigger.
         */
        public void mouseReleased(MouseEvent e)
        {
            showPopup(e);
        }

        public void mousePressed(MouseEvent e)
        {
            showPopup(e);
        }

        void showPopup(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                Object source = e.getSource();
                if (source instanceof Component)
                {
                    if (fPop != null)
                    {
                        // Clearing first keeps items from piling up across shows, since
                        // contributeToMenu inserts from index 0 each time.
                        fPop.removeAll();
                        // create the menu on the fly
                        contributeToMenu(fPop, e);
                        // Coordinates are relative to the source, which may be a shortcut button
                        // rather than the toolbar itself.
                        fPop.show((Component) source, e.getX(), e.getY());
                    }
                }
            }
        }
    }

    private void shortcutsChanged()
    {
        // removeAll also drops the title label, which createButtons adds again; revalidate and
        // repaint are needed because the children change after the bar is displayed.
        fToolbar.removeAll();
        createButtons();
        fToolbar.revalidate();
        fToolbar.repaint();
    }

    private void savePrefs(boolean show)
    {
        Prefs.setBooleanPref("ShortcutToolbarShowLabels", show);
    }

    private void createButtons()
    {
        // The title label is always the first child, even when the category has no shortcuts.
        fToolbarLabel = new MJLabel(sRes.getString("shortcut.ToolbarTitle")); //$NON-NLS-1$
        fToolbarLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        fToolbar.add(fToolbarLabel);

        Vector bar = ShortcutUtils.getShortcutsByCategory(fCategory);
        // no shortcuts for this category
        if (bar == null)
        {
            return;
        }
        Enumeration e = bar.elements();
        while (e.hasMoreElements())
        {
            // Buttons are added in the order of the vector returned for this category.
            Shortcut item = (Shortcut) e.nextElement();

            if (fShowFullLabel)
            {
            	    // The action holds the callback and icon path for later edit or delete; the
            	    // text and icon are then set on the button directly so the label shows beside
            	    // the icon.
            	    MJButton theButton = new MJButton(new ToolbarAction(item.getLabel(),
                                          item.getCallback(),
                                          item.getIcon(),
                                          item.getIconPath(),
                                          true));
            	    theButton.setText(item.getLabel());
            	    theButton.setIcon(item.getIcon());
            	    theButton.setBorderPainted(false);
            	    theButton.setMargin(new Insets(1, 1, 1, 1));
            	    // The tooltip is cleared because the full label is already visible as text.
            	    theButton.setToolTipText(null);
            	    // A button with mouse listeners receives right-clicks itself, so the popup
            	    // listener is added here or the menu would not appear over buttons.
            	    if (fPop != null) theButton.addMouseListener(fMouseList);
            	    theButton.setFocusTraversable(false);
            	    // Outside macOS the button uses the fly-over look; on macOS the border stays
            	    // hidden and a pressed-state icon is derived from the button's icon.
            	    if (!PlatformInfo.isMacintosh()){
	                theButton.setFlyOverAppearance(true);
	                if (PlatformInfo.isWindows()
                            && !PlatformInfo.useWindowsXPAppearance()) {
                            theButton.setBorder(MJToolBar.getFlyOverBorder());
                        }
	            }else {
	                     theButton.setBorderPainted(false);
	                     theButton.setPressedIcon(createMacPressedIcon(theButton.getIcon()));
	                }    
	            theButton.setRolloverEnabled(true);
	          	    fToolbar.add(theButton);
            }
            else
            {
                // Icon-only case: MJToolBar.add(Action) builds the button from the action.
                // fMouseList may be null here, and addMouseListener ignores a null listener.
                fToolbar.add(new ToolbarAction(item.getLabel(),
                    item.getCallback(),
                    item.getIcon(),
                    item.getIconPath(),
                    true)).addMouseListener(fMouseList);
            }
        }
    }

    /**
     * Also called by a desktop host with its own popup; i places every item at the top in order.
     * For example, over a shortcut button edit, delete and a separator take 0 to 2 and the label
     * toggle lands at 3; elsewhere the toggle starts at 0.
     */
    public void contributeToMenu(JPopupMenu popup, MouseEvent evt)
    {
        int i = 0;
        Component comp = evt.getComponent();
        if (comp instanceof JButton)
        {
            Action action = ((JButton) comp).getAction();
            if (action instanceof ToolbarAction)
            {
                popup.add(new MJMenuItem(new EditShortcutAction((ToolbarAction) action)), i++);
                popup.add(new MJMenuItem(new DeleteShortcutAction((ToolbarAction) action)), i++);
                popup.add(new JSeparator(), i++);
            }
        }
        ShowLabelAction showAction = new ShowLabelAction();
        MJCheckBoxMenuItem label = new MJCheckBoxMenuItem(showAction);
        // The check mark mirrors the current mode; selecting it runs ShowLabelAction, which flips
        // the mode.
        label.setSelected(fShowFullLabel);
        popup.add(label, i++);
        CreateShortcutAction createAction = new CreateShortcutAction();
        popup.add(new MJMenuItem(createAction), i++);
        OrganizeAction organizeAction = new OrganizeAction();
        popup.add(new MJMenuItem(organizeAction), i++);
        HelpAction helpAction = new HelpAction();
        popup.add(new MJMenuItem(helpAction), i++);
        // Only a host's popup gets a trailing separator, dividing these items from the host's own
        // entries.
        if (fPop == null)
            popup.add(new JSeparator(), i++);
    }

    /**
     * Keeps the shortcut's label, callback text and icon path so edit and delete can identify the
     * shortcut; fIcon is the path string, not the Icon.
     */
    public class ToolbarAction extends MJAbstractAction
    {
        private String fCallback;
        private String fName;
        private String fIcon;
        public ToolbarAction(String name,
            String callback,
            Icon icon,
            String iconPath,
            boolean buttonIcon)
        {
            fCallback = callback;
            fName = name;
            fIcon = iconPath;
            if (buttonIcon)
            {
                // With buttonIcon true, buttons built from this action show the icon only, as in
                // the icon-only branch of createButtons.
                setButtonOnlyIcon(icon);
            }
            setTip(name);
            setName(name);
        }

        public void actionPerformed(ActionEvent evt)
        {
            // Passes the stored callback string to MATLAB; nothing happens when MATLAB was
            // unavailable at construction.
            if (fMatlab != null) fMatlab.evalConsoleOutput(fCallback);
        }

        public String getCallback()
        {
            return fCallback;
        }

        public String getLabel()
        {
            return fName;
        }

        public String getIcon()
        {
            return fIcon;
        }
    }

    public class ShortcutsListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            shortcutsChanged();
        }
    }

    public class ShowLabelAction extends MJAbstractAction
    {
        public ShowLabelAction()
        {
            super(sRes.getString("shortcut.ToggleLabels"));
        }

        public void actionPerformed(ActionEvent evt)
        {
            // Flip, persist and rebuild in that order so the rebuilt buttons use the new mode.
            fShowFullLabel = !fShowFullLabel;
            savePrefs(fShowFullLabel);
            shortcutsChanged();
        }
    }

    class HelpAction extends MJAbstractAction
    {
        public HelpAction()
        {
            super(sRes.getString("shortcut.Help")); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent evt)
        {
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_shortcuts"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    class EditShortcutAction extends MJAbstractAction
    {
        ToolbarAction fAction;
        public EditShortcutAction(ToolbarAction action)
        {
            super(sRes.getString("shortcut.EditShortcut")); //$NON-NLS-1$
            fAction = action;
        }

        public void actionPerformed(ActionEvent evt)
        {
            // Invoke the editor
            String label = fAction.getLabel();
            String icon = fAction.getIcon();
            String callback = fAction.getCallback();
            // A wait cursor is shown while the editor opens and is reset once invoke returns.
            fToolbar.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Opens the editor with the clicked shortcut's label, callback, icon path and this
            // toolbar's category.
            ShortcutEditor.invoke(label, callback, icon, fCategory, false);
            fToolbar.setCursor(Cursor.getDefaultCursor());
        }
    }

    class DeleteShortcutAction extends MJAbstractAction
    {
        ToolbarAction fAction;
        public DeleteShortcutAction(ToolbarAction action)
        {
            super(sRes.getString("shortcut.DeleteShortcut")); //$NON-NLS-1$
            fAction = action;
        }

        public void actionPerformed(ActionEvent evt)
        {
            String label = fAction.getLabel();
            Object[] args = { label };
            // The shortcut label is substituted into the localized confirmation pattern.
            String msg = MessageFormat.format(sRes.getString("shortcut.ConfirmDelete"), args); //$NON-NLS-1$
            int selection = JOptionPane.showConfirmDialog(fToolbar,
                msg,
                sRes.getString("shortcut.ConfirmDeleteTitle"), //$NON-NLS-1$
                JOptionPane.OK_CANCEL_OPTION);
            // Only OK removes the shortcut; Cancel or closing the dialog leaves it in place.
            if (selection == JOptionPane.OK_OPTION)
            {
                ShortcutUtils.removeShortcut(fCategory, label);
            }
        }
    }

    class CreateShortcutAction extends MJAbstractAction
    {
        public CreateShortcutAction()
        {
            super(sRes.getString("shortcut.NewShortcut")); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent evt)
        {
            // Opens the editor for a new shortcut in this category with no label, an empty
            // callback and no icon.
            ShortcutEditor.invoke(null,
                "", //$NON-NLS-1$
                null,
                fCategory,
                true);
        }
    }

    class OrganizeAction extends MJAbstractAction
    {
        public OrganizeAction()
        {
            super(sRes.getString("shortcut.OrganizeShortcuts")); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent evt)
        {
            // Organizes shortcuts relative to the window holding this toolbar.
            Frame mainFrame = (Frame) SwingUtilities.windowForComponent(fToolbar);
            ShortcutsOrganizer.invoke(mainFrame);
        }
    }

    class DragListener implements DropTargetListener
    {
        public void dragEnter(DropTargetDragEvent evt)
        {
            // A drag is accepted as a copy when either text flavor is offered; anything else is
            // refused while hovering.
            if (evt.isDataFlavorSupported(DataFlavor.stringFlavor)
             || evt.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
              evt.acceptDrag(DnDConstants.ACTION_COPY);
            } else {
              evt.rejectDrag();
            }
        }

        public void dragExit(DropTargetEvent dte)
        {
        }

        public void dragOver(DropTargetDragEvent evt)
        {
            if (evt.isDataFlavorSupported(DataFlavor.stringFlavor)
             || evt.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
              evt.acceptDrag(DnDConstants.ACTION_COPY);
            } else {
              evt.rejectDrag();
            }
        }

        public void dropActionChanged(DropTargetDragEvent dtde)
        {
        }

        public void drop(DropTargetDropEvent evt)
        {
            // Only stringFlavor is read at drop time, so a drag accepted only for plainTextFlavor
            // is rejected here.
            if (evt.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                int dropAction = DnDConstants.ACTION_COPY_OR_MOVE;
                evt.acceptDrop(dropAction);
                // The returned list is not used; the string is read through the Transferable
                // below.
                evt.getCurrentDataFlavors();
                Transferable t = evt.getTransferable();
                // If reading the transfer data fails, data stays null and the editor is still
                // opened with it.
                String data = null;
                try
                {
                  data = (String) t.getTransferData(DataFlavor.stringFlavor);
                }
                catch (UnsupportedFlavorException ufe)
                {
                   ufe.printStackTrace();
                }
                catch (IOException ioe)
                {
                   ioe.printStackTrace();
                } 
                fToolbar.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));                
                // Uses the editor's other invoke form, titled from the bundle, with the dropped
                // text and this toolbar's category.
                ShortcutEditor.invoke(sRes.getString("shortcut.AddTitle"), null, data, null, fCategory);
                fToolbar.setCursor(Cursor.getDefaultCursor());    
            } else {
                evt.rejectDrop();  
            }
        }
    }

    /** main() is here for testing purpose. */
      public static void main(String[] args)
      {
          // Builds the test frame on the event dispatch thread, as Swing requires.
          javax.swing.SwingUtilities.invokeLater(new Runnable()
          {
              public void run()
              {
                  MJFrame frame = new MJFrame("Test Toolbar Frame");
                  frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
                  MJTextArea txt = new MJTextArea(5, 30);
                  txt.setEditable(false);
                  MJScrollPane src = new MJScrollPane(txt);
                  frame.setSize(new Dimension(450, 130));
                  frame.setLocation(200, 200);

                  String bar = "Test Toolbar Shortcuts";
                  Vector theBar = ShortcutUtils.getShortcutsByCategory(bar);
                  // Seeds the test category with two shortcuts only when it is missing or empty,
                  // so repeated runs do not add duplicates.
                  if ((theBar == null) || (theBar.size() == 0))
                  {
                      ShortcutUtils.addNewCategory(bar);
                      ShortcutUtils.addShortcutToBottom("foo", "xyz", null, bar, "true");
                      ShortcutUtils.addShortcutToBottom("foobar", "xyz", null, bar, "true");
                  }

                  // The popup menu is enabled so the right-click actions can be tried.
                  ShortcutsToolbar toolbar = new ShortcutsToolbar(bar, true );
                  
                  DTClientBase dtClient = new DTClientBase();
                  dtClient.setLayout(new BorderLayout());
                  dtClient.add(toolbar, BorderLayout.PAGE_START);
                  dtClient.add(src, BorderLayout.CENTER);
                  dtClient.setOpaque(true);

                  frame.setContentPane(dtClient);
                  frame.pack();
                  frame.setVisible(true);
              }
          });
      }
}
