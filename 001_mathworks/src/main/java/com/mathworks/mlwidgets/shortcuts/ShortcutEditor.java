package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.favoritecommands.FavoriteCommandProperties;
import com.mathworks.mlwidgets.favoritecommands.FavoriteCommands;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ShortcutEditor provides a GUI for creating and editing shortcuts.
 *
 * You can send in various parameters to specify the strings for the field entries, as well as the category location of
 * where to place the shortcut. Null values can be sent for most of the parameters, so invoke() will bring
 * up a blank shortcut edit dialog. This can also be used to edit shortcuts that already exist.
 *
 * Icons can be chosen through a combo box, or added with a file chooser by pressing the '...' button.
 */
public class ShortcutEditor extends MJFrame
{
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");

    private static final String sTitle = sRes.getString("fav.FavoritesGUI");

    private static final String SHORTCUTPREF = "ShortcutEditor";
    private static final String WIDTHKEY = "Width";
    private static final String HEIGHTKEY = "Height";

    //ShortcutEditor private data members
    private static final String[] ICON_EXTENSIONS = {"jpg", "png", "gif",};

    private static final String FAVORITE_COMMANDS_CATEGORY = sRes.getString("favoriteCommands");

    private static String sLastLabel;
    private static ShortcutEditor sAddDialog;
    private static Component sInvoker;
    private static Vector sItems = new Vector();

    private MJCheckBox fQuickAccessCheckBox;
    private MJCheckBox fShowLabelCheckBox;
    private String fOldLabel;
    private String fOldCategory;
    private String fOldIcon;
    private String fOldCallback;
    private MJButton fDotButton;
    private static Point sLocation;
    private static boolean sAdding;

    private MJComboBox fIconBox ;
    private MJComboBox fCatBox;
    private MJTextField fLabelBox;
    private SyntaxTextPane fCallbackBox;

    class Item {
        private ImageIcon fImageIcon; private String fDesc;
        /**
         * entry[0] is the description and entry[1] is the icon.
         */
        public Item(Object[] entry) {fImageIcon = (ImageIcon) entry[1]; fDesc = (String) entry[0];}
        public ImageIcon getIcon() {return fImageIcon;}
        public String getDescription() {return fDesc;}
        public String toString() {return getDescription();}
    }

    /**
     * Shows each icon entry with its image and, when it has one, its description.
     */
    class ComboBoxRenderer extends MJLabel implements ListCellRenderer {

        public ComboBoxRenderer() {
            setOpaque(true);
            setVerticalAlignment(CENTER);
        }

        /*
         * This method finds the image and text corresponding
         * to the selected value and returns the label, set up
         * to display the text and image.
         */
        public Component getListCellRendererComponent(
                                           JList list,
                                           Object value,
                                           int index,
                                           boolean isSelected,
                                           boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            //Set the icon and text.
            Item item = (Item) value;
            // A null description leaves the previous text on the reused label.
            if (item.getDescription() != null) {
                setText(item.getDescription());
            }
            setIcon(item.getIcon());
            return this;
        }
    }

    class AddAction extends AbstractAction
      {
        //Public Constructor
        public AddAction()
          {
            super(sRes.getString("button.Save"));
            return;
          }

        public void actionPerformed(ActionEvent e)
          {
            //Save dialog.
            saveDialog();
          }

      }

    class CancelAction extends AbstractAction
      {
        //Public Constructor
        public CancelAction()
          {
            super(sRes.getString("action.Cancel"));
            return;
          }

        public void actionPerformed(ActionEvent e)
          {
            //Cancel current dialog.

            //Clean up all res.
            closeWindow();
          }


      }

    class HelpAction extends MJAbstractAction
  { // HelpAction

    //Public Constructor
    public HelpAction()
    { // constructor
      super(sRes.getString("button.Help"));
      return;
    } // constructor

    public void actionPerformed(ActionEvent e)
    { // actionPerformed
      String help = "shortcuts_creating";
      String map = HelpUtils.getMapfileName("matlab", "env_csh");
      MLHelpServices.cshDisplayTopic(map, help);
    } // actionPerformed

  } // HelpAction

    class IconBrowseAction extends MJAbstractAction implements ChangeListener {

        MJFileChooserPerPlatform iChooser;

        public IconBrowseAction() {
            super("...");

            setTip(sRes.getString("BrowseforIcon"));
        }

        public void actionPerformed(ActionEvent ae) {

            iChooser = new MJFileChooserPerPlatform();

            iChooser.addChoosableFileFilter(new FileExtensionFilter(sRes.getString("FilterDescription"), ICON_EXTENSIONS, true));

            iChooser.showOpenDialog(fDotButton, this);
        }

        public void stateChanged(ChangeEvent arg0) {

            // Runs on the chooser's state change; only an approved choice adds an icon.
            if (iChooser.getState() == JFileChooser.APPROVE_OPTION) {

                final ImageIcon icon = new ImageIcon(iChooser.getSelectedFile().getAbsolutePath());

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        int status = icon.getImageLoadStatus();
                        // An image that fails to load shows an error and opens the chooser again
                        // so the user can pick another file.
                        if (status == MediaTracker.ERRORED) {
                            MJOptionPane.showMessageDialog(null,
                                                           sRes.getString("alert.InvalidIconType"),
                                                           sRes.getString("alert.InvalidIconTitle"),
                                                           JOptionPane.ERROR_MESSAGE);
                            iChooser.showOpenDialog(fDotButton, IconBrowseAction.this);
                        } else {
                            addIconInCombobox(icon, iChooser.getSelectedFile().getAbsolutePath());
                        }
                    }
                });
            }
        }
    }

    /**
     * Constructor ShortcutEditor();
     */
    private ShortcutEditor(String title , String label, String callback, String icon, String category, boolean isAdding, boolean selectQAChecked)
    { // constructor ShortcutEditor()
        boolean useToolStrip = MatlabDesktopServices.getDesktop().useToolstrip();

        //Grab parameters.
        fOldLabel = label;
        fOldCategory = category;
        fOldIcon = icon;
        fOldCallback = callback;
        // sAdding is static, so the most recently built editor decides whether saveDialog adds or
        // edits.
        sAdding = isAdding;
        setCloseOnEscapeEnabled(true);

        //Query items.
        String[] strings = ShortcutIconUtils.getStandardIconNames();

        int index =-1;
        Object [] items = new Object[strings.length];

        for(int i = 0; i <strings.length; i++)
        { // for strings lenght
            Object [] entry = {strings[i], ShortcutIconUtils.getStandardIcon(strings[i]) };
            items[i] = new Item(entry);
            // Remembers which standard icon matches the stored icon name so it can be selected
            // later; stays -1 when none matches.
            if(strings[i].equals(fOldIcon))
            { // search for icon
                index = i;
            }  // search for icon
        } // for strings lenght

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        // Set before the layout code below because the static members and saveDialog reach this
        // editor through sAddDialog.
        sAddDialog = this;

        if (title == null) {
            sAddDialog.setTitle(sTitle);
        }
        else {
            sAddDialog.setTitle(title);
        }
        sAddDialog.setName("ShortcutEditorDialog");
        sAddDialog.getAccessibleContext().setAccessibleName("Shortcut Dialog");

        sAddDialog.getContentPane().setLayout(gridbag);

        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3,3,3,3);
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        MJLabel label1 = new MJLabel(sRes.getString("gui.Label"));
        label1.setOpaque(false);
        MJLabel calBack = new MJLabel(sRes.getString("gui.Callback"));
        calBack.setOpaque(false);
        MJLabel category1 = new MJLabel(sRes.getString("gui.Category"));
        category1.setOpaque(false);
        MJLabel icon1 = new MJLabel(sRes.getString("gui.Icon"));
        icon1.setOpaque(false);

        c.gridx = 0;
        c.gridy = 0;
        gridbag.setConstraints(label1, c);
        sAddDialog.getContentPane().add(label1);
        c.gridx = 0;
        c.gridy = 1;
        gridbag.setConstraints(calBack, c);
        sAddDialog.getContentPane().add(calBack);
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 1;
        gridbag.setConstraints(category1, c);
        sAddDialog.getContentPane().add(category1);
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 1;
        gridbag.setConstraints(icon1, c);
        sAddDialog.getContentPane().add(icon1);

        //Add multiline label.
        c.gridx = 0;
        // With the toolstrip the Quick Access check boxes fill rows 5 and 6, so the buttons move
        // down one row and the help text is left out.
        c.gridy = useToolStrip ? 6 : 5; // place under calBack and category
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(3,15,3,15);
        if (!useToolStrip) {
            MJMultilineLabel helpfulText = new MJMultilineLabel(sRes.getString("gui.HelpfulText"), true);
            helpfulText.setName("HelpfulLabel");
            gridbag.setConstraints(helpfulText,c);
            sAddDialog.getContentPane().add(helpfulText);
        }
        c.insets = new Insets(3,3,3,3);

        //Add buttons and uses stored values.
        AddAction action = new AddAction();

        MJButton save = new MJButton(action);
        save.setName("saveButton");
        save.getAccessibleContext().setAccessibleName(sRes.getString("acc.Save"));

        MJButton cancel = new MJButton(new CancelAction());
        cancel.setName("CancelButton");
        cancel.getAccessibleContext().setAccessibleName(sRes.getString("action.Cancel"));

        MJButton jButtonHelp = new MJButton(new HelpAction());
        jButtonHelp.setName("helpButton");
        jButtonHelp.getAccessibleContext().setAccessibleName(sRes.getString("acc.Help"));
        jButtonHelp.setToolTipText(null);

        //Manually give the save button the width of the cancel button.
        save.setSize(cancel.getWidth(), save.getHeight());

        MJPanel buttonPanel = new MJPanel(new FlowLayout());
        buttonPanel.add(save);
        buttonPanel.add(cancel);
        buttonPanel.add(jButtonHelp);

        c.gridx = 0;
        c.gridy = useToolStrip ? 7 : 6;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(buttonPanel, c);
        sAddDialog.getContentPane().add(buttonPanel);

        c.anchor = GridBagConstraints.WEST;

        //Add label field
        fLabelBox = new MJTextField();
        if(fOldLabel != null)
        { // place entry
            fLabelBox.setText(fOldLabel);
        } // place entry
        fLabelBox.setEditable(true);
        fLabelBox.setSize(200,5);
        fLabelBox.setName("LabelTextField");
        fLabelBox.getAccessibleContext().setAccessibleName(sRes.getString("acc.Label"));

        //Pressing Enter in the label text field is the same as clicking Save
        fLabelBox.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
        // Enter in the label field runs the same AddAction as the Save button.
        fLabelBox.getActionMap().put("enter", action);

        //Callback text field
        fCallbackBox = new SyntaxTextPane();
        fCallbackBox.registerEditorKit(MLanguage.INSTANCE.getMimeType(), new SyntaxKitClass());
        fCallbackBox.setContentType(MLanguage.INSTANCE.getMimeType());
        fCallbackBox.setShowLineNumbers(false, false);
        fCallbackBox.setContextMenuEnabled(true, false);
        fCallbackBox.setSyntaxHighlightingEnabled(MLanguage.INSTANCE, true);
        fCallbackBox.setPreferredSize(new Dimension(100, 100));
        fCallbackBox.setShowRightMargin(false, false);

        if(fOldCallback != null)
        { // place callback
            fCallbackBox.setText(fOldCallback);
        } // place callback

        fCallbackBox.setEditable(true);
        fCallbackBox.setName("CallbackTextField");
        fCallbackBox.getAccessibleContext().setAccessibleName(sRes.getString("acc.Callback"));
        // Clears undo history so the prefilled callback text cannot be undone back to an empty
        // pane.
        fCallbackBox.discardAllUndoEdits();

        //Add category field
        String[] categoryList;
        if (FavoriteCommands.isEnabled()) {
            // In favorite-command mode only new shortcuts may go to the favorite commands
            // category; edits stay in the help category.
            if (isAdding) {
                categoryList = new String[] {ShortcutUtils.getDefaultHelpCategoryName(), FAVORITE_COMMANDS_CATEGORY};
            } else {
                categoryList = new String[] {ShortcutUtils.getDefaultHelpCategoryName()};
            }
        } else {
            categoryList = ShortcutUtils.getShortcutCategories();
        }

        fCatBox = new MJComboBox(categoryList);
        boolean exist = false;
        for(String c1 : categoryList) {
            if(c1.equals(fOldCategory)) {
                exist = true;
                break;
            }
        }

        // A category that is not in the list is appended so it can still be selected; null or
        // empty names are not added.
        if(!exist && ((fOldCategory != null) && fOldCategory.length() > 0) ) {
            fCatBox.addItem(fOldCategory);
        }

        if(fOldCategory != null)
          { //Set the box
            fCatBox.setSelectedItem(fOldCategory);
          } //Set the box
        else{
            fCatBox.setSelectedItem(sRes.getString("node.category.None"));
        }

        // The category box is editable only when favorite commands are disabled, so new categories
        // can be typed in.
        fCatBox.setEditable(!FavoriteCommands.isEnabled());
        if (PlatformInfo.isMacintosh()) {
            //On Mac, set dimensions through setPreferredSize()
            fCatBox.setPreferredSize(new Dimension(200, 15));
        } else {
            fCatBox.setSize(200,5);
        }
        fCatBox.getAccessibleContext().setAccessibleName(sRes.getString("acc.Category"));
        fCatBox.getEditor().getEditorComponent().getAccessibleContext().setAccessibleName(sRes.getString("acc.Category"));
        fCatBox.setName("CategoryTextField");

        //Handle enter and return pressed for category box.
        ((JTextField) (fCatBox.getEditor().getEditorComponent())).addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    fCatBox.setSelectedItem(fCatBox.getEditor().getItem());
                }
            }
        });

        ComboBoxRenderer pbr = new ComboBoxRenderer();
        fIconBox = new MJComboBox(items);
        fIconBox.setName("IconTextField");
        fIconBox.getAccessibleContext().setAccessibleName(sRes.getString("acc.Icon"));

        //Set Icon ComboBox dimension so that the height matched that of the Category ComboBox
        if(!PlatformInfo.isMacintosh()) {
            // Gives the icon box the category box's preferred height; on Mac the category box
            // height is set separately above.
            fIconBox.setPreferredSize(fCatBox.getPreferredSize());
        }

        // Icons added by browsing are kept in the static sItems, so they show up again in later
        // editors.
        for (Enumeration e = sItems.elements() ; e.hasMoreElements() ;) {
            Item i = (Item) e.nextElement();
            fIconBox.addItem(i);
            if (i.getDescription().equals(fOldIcon)) {
                index = fIconBox.getItemCount() - 1;
            }
        }
        // An icon name that matches no entry is loaded from that path and added to the list.
        if(index == -1 && fOldIcon != null) {
            addIconInCombobox(fOldIcon);
        }
        else if(fOldIcon != null) {
            fIconBox.setSelectedIndex(index);
        }

        fIconBox.setRenderer(pbr);
        // This selection runs after the icon matching above, so it overrides any icon chosen from
        // fOldIcon; for an icon that matches no entry the combo box keeps its current selection.
        fIconBox.setSelectedItem(ShortcutIconUtils.GENERAL_ICON_NAME);
        fIconBox.setSize(200,5);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.gridx = 1;
        c.gridy =0;
        gridbag.setConstraints(fLabelBox, c);
        sAddDialog.getContentPane().add(fLabelBox);
        c.gridx = 1;
        c.gridy = 1;
        c.gridheight = 2;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1.0;
        final JComponent cbComp = SyntaxTextPane.getDisplayComponent(fCallbackBox);
        if (PlatformInfo.isXWindows()) {
            Border oldBorder = cbComp.getBorder();
            Border etched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
            cbComp.setBorder(BorderFactory.createCompoundBorder(oldBorder, etched));
        }
        gridbag.setConstraints(cbComp, c);
        sAddDialog.getContentPane().add(cbComp);
        if (PlatformInfo.isMacintosh()) {
            c.ipady = 6; // add some padding up and down
        }
        c.gridx = 1;
        c.gridy = 3;
        c.gridheight = 1;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(fCatBox, c);
        sAddDialog.getContentPane().add(fCatBox);

        fDotButton = new MyDirBrowseButton(new IconBrowseAction());
        fDotButton.setName("...");
        fDotButton.getAccessibleContext().setAccessibleName(sRes.getString("BrowseforIcon"));
        fDotButton.setDefaultCapable(false);

        c.gridx = 1;
        c.gridy = 4;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.RELATIVE ;
        gridbag.setConstraints(fIconBox, c);
        sAddDialog.getContentPane().add(fIconBox);
        c.gridx = 2;
        c.gridy = 4;
        c.insets = new Insets(3,0,3,3);
        c.gridwidth = GridBagConstraints.REMAINDER ;
        c.weightx = 0.0;
        gridbag.setConstraints(fDotButton, c);
        sAddDialog.getContentPane().add(fDotButton);

        // Quick Access options appear only with the toolstrip and a Quick Access toolbar, and
        // never for the default help category.
        if (displayQuickAccessOptions(fOldCategory)) {
            fQuickAccessCheckBox =  new MJCheckBox(sRes.getString("gui.AddToQuickAccess"),
                ((sAdding && selectQAChecked)) ||
                ShortcutsToolstripTabFactory.isOnQuickAccessToolBar(fOldLabel, fOldCategory));

            c.gridx = 1;
            c.gridy = 5;
            c.gridheight = 1;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(3,0, 0,3);
            gridbag.setConstraints(fQuickAccessCheckBox, c);
            sAddDialog.getContentPane().add(fQuickAccessCheckBox);
            fShowLabelCheckBox = new MJCheckBox(sRes.getString("gui.ShowLabel"),
                    ShortcutsToolstripTabFactory.isLabelVisible(fOldLabel, fOldCategory));
            fShowLabelCheckBox.setEnabled(fQuickAccessCheckBox.isSelected());
            fQuickAccessCheckBox.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent changeEvent) {
                    fShowLabelCheckBox.setEnabled(fQuickAccessCheckBox.isSelected());
                }
            });
            c.gridx = 1;
            c.gridy = 6;
            c.gridheight = 1;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(0,0, 3,3);
            gridbag.setConstraints(fShowLabelCheckBox, c);
            sAddDialog.getContentPane().add(fShowLabelCheckBox);

            fCatBox.addItemListener(new ItemListener() {
               public void itemStateChanged(ItemEvent itemEvent) {
                   Object item = itemEvent.getItem();
                   String shortItem = item.toString();
                   // Picking the default help category turns off both check boxes; other
                   // categories turn on Show Label only while Quick Access is checked.
                   if (ShortcutUtils.getDefaultHelpCategoryName().equals(shortItem)) {
                       fQuickAccessCheckBox.setEnabled(false);
                       fShowLabelCheckBox.setEnabled(false);
                   } else {
                       fQuickAccessCheckBox.setEnabled(true);
                       fShowLabelCheckBox.setEnabled(fQuickAccessCheckBox.isSelected());
                   }
               }
            }
            );
        }

        //Handle close events.
        sAddDialog.addWindowListener(new WindowEventHandler());

        // Window size is stored unscaled and scaled on read, so the saved size keeps its meaning
        // across display scaling; defaults are 600 by 240.
        int width = ResolutionUtils.scaleSize(Prefs.getIntegerPref(SHORTCUTPREF + WIDTHKEY, 600));
        int height = ResolutionUtils.scaleSize(Prefs.getIntegerPref(SHORTCUTPREF + HEIGHTKEY, 240));

        sAddDialog.setSize(width, height);

        Dimension ss = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle as = sAddDialog.getBounds();

        //Position the window in the middle of the screen.
        sLocation = new java.awt.Point((ss.width-as.width)/2, (ss.height-as.height)/2);
        sAddDialog.setLocation(sLocation);
        sAddDialog.setVisible(true);
    } // constructor ShortcutEditor()

    /**
     * Decides whether the Quick Access check boxes are built for the given category.
     */
    private static boolean displayQuickAccessOptions(String category) {
        return MatlabDesktopServices.getDesktop().useToolstrip() &&
               ShortcutsToolstripTabFactory.isQuickAccessToolBarPresent() &&
               !ShortcutUtils.getDefaultHelpCategoryName().equals(category);
    }

    //If another dialog is open for a different label, prompt the user to save it, discard it or keep it.
    //Returns true if the user chose to keep the open dialog.
    private static boolean checkForOpenDialog(String label)
    {

        //If a dialog is already available and this label isn't associated with that dialog.
        if( (sAddDialog != null) && ( (sLastLabel == null) || (!sLastLabel.equals(label))) )
        {

            boolean retVal = false;
            //Prompt user
            if( (sAddDialog != null) && (sAddDialog.isVisible()) )
            {

                int result = MJOptionPane.showConfirmDialog(sAddDialog, sRes.getString("alert.closeDialog"));

                if(result == JOptionPane.YES_OPTION)
                {

                    saveDialog();
                }
                else if (result == JOptionPane.CANCEL_OPTION)
                {

                    // Cancel means keep the open editor, and the caller returns without opening a
                    // new one.
                    retVal = true;
                }
                else
                {

                    // Any answer other than Yes or Cancel, including closing the prompt, drops the
                    // open editor's edits without saving.
                    sAddDialog.dispose();
                }
            }

            return retVal;
          }
        else return false;
    }

    /**
     * Invoke method with no parameters - empty shortcut.
     * Example Usage: ShortcutEditor.invoke();
    */
    public static void invoke(){
          invoke(null, null, null, null, sRes.getString("node.category.None"), true, false);
    }

    /**
     * Invoke method with a label.
     * @param label - Label of shortcut.
     * @param cbComplete - Callback code of shortcut.
     */
    public static void invoke(String label, String cbComplete)
    {
        invoke(label, cbComplete, null, ShortcutUtils.getTopLevelNodeName(), true);
    }

    /**
     * Invoke method with a label and category.
     * @param label - Label of shortcut.
     * @param cbComplete - Callback code of shortcut.
     * @param category - Category in which to place the shortcut.
     */
    public static void invoke(String label, String cbComplete, String category)
    {
        invoke(label, cbComplete, null, category, true);
    }

    /**
     * Invoke method with a label, callback, icon and category; the first argument is ignored.
     * @param label - Label of shortcut.
     * @param cbComplete - Callback code of shortcut.
     * @param icon - The icon used when displaying.
     * @param category - Category in which to place the shortcut.
     */
    public static void invoke(String ignored, String label, String cbComplete, String icon, String category)
    {
        invoke(label, cbComplete, icon, category, true);
    }

    /**
     * Invoke method with a label, category, and icon.
     * @param label - Label of shortcut.
     * @param category - Category in which to place the shortcut.
     * @param icon - The icon used when displaying.
     */
    public static void invoke(String label, String cbComplete, String icon, String category, boolean isAdding)
    {

        invoke(null, label, cbComplete, icon, category, isAdding);
    }
    /**
         * Invoke method with a label, category, and icon.
         * @param label - Label of shortcut.
       * @param category - Category in which to place the shortcut.
         * @param icon - The icon used when displaying.
         */
        public static void invoke(String title, String label, String cbComplete, String icon, String category, boolean isAdding)
        {

            invoke(title, label, cbComplete, icon, category, isAdding, false);
        }

        /**
         * Invoke method with a label, category, and icon.
         * @param title - Title of the dialog
         * @param label - Label of shortcut.
       * @param category - Category in which to place the shortcut.
         * @param icon - The icon used when displaying.
         */
    public static void invoke(final String title, final String label, final String cbComplete, final String icon, final String category, final boolean isAdding, final boolean checkAQA)
    {
        final String cbReally;
        //If adding a new shortcut, and no callback code was specified, provide a default template.
        if(isAdding && (cbComplete == null || cbComplete.length() == 0)){

            // New shortcuts with no callback get a comment line, so the editor never opens empty
            // when adding.
            cbReally = "% " + sRes.getString("callback.default");
        } else {
            cbReally = cbComplete;
        }

        //If the user chose to keep another open dialog, return.
          if(checkForOpenDialog(label))
        {

              return;
          }
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {

            public void run()
            {

                // A new editor is built only when none exists or the label differs; the same label
                // brings the existing window to the front with its edits kept.
                if(sAddDialog == null || sLastLabel == null || (!sLastLabel.equals(label)))
                {

                    sAddDialog = new ShortcutEditor(title, label, cbReally, icon, category, isAdding, checkAQA);
                    sLastLabel = label;
                }
                else
                {

                    sAddDialog.show();
                }

                return;
            }
        });

        return;
    }

    static void setInvoker(Component invoker)
    {
        sInvoker = invoker;
    }

    // wrapper for getting the invoker from the editor.
    static Component getInvoker()
    {
        return sInvoker;
    }

    private static void saveDialog()
    {
        boolean rc = false;
        //Get entries.
        String label = sAddDialog.fLabelBox.getText();
        String icon = ((Item)sAddDialog.fIconBox.getSelectedItem()).getDescription();
        String cb = sAddDialog.fCallbackBox.getText();
        String category = (String) sAddDialog.fCatBox.getSelectedItem();



        //If an OK is clicked and label is empty, flash an error.
        while((label == null) || (label.equals("")))
        {

            label = MJOptionPane.showInputDialog(null, sRes.getString("alert.NewShortcutMsg"),
                                                    sRes.getString("alert.NewShortcutTitle"),
                                                   JOptionPane.ERROR_MESSAGE);
            if(label == null)
            {
                break;
            }
        }

        // A null or empty label here means the user cancelled the prompt, so rc stays false and
        // the editor stays open.
        if( (label != null) && (!label.equals("")) )
        {
            //Finally, add the shortcut.
            if (sAdding) {
                // Favorite commands are saved with a fixed icon name, so the icon picked in the
                // combo box is not used for this category.
                if (FavoriteCommands.isEnabled() && FAVORITE_COMMANDS_CATEGORY.equals(category)) {
                    FavoriteCommands.getInstance().addCommand(
                            new FavoriteCommandProperties().setLabel(label).setCode(cb).setIconName("help_command"));
                    rc = true;
                } else {
                    int error = ShortcutUtils.addShortcutToBottom(label, cb, icon, category, "true");
                    // A zero return counts as success; any other code leaves rc false and the
                    // window open so the user can retry.
                    rc = (error == 0);
                }
            } else if (label.equals(sAddDialog.fOldLabel) && category.equals(sAddDialog.fOldCategory) && icon.equals(sAddDialog.fOldIcon)
                    && cb.equals(sAddDialog.fOldCallback)) {
                // handle case where no changes were made
                rc = true;
            } else {
                int error = ShortcutUtils.editShortcut(sAddDialog.fOldLabel, sAddDialog.fOldCategory, label, category, cb, icon, "junk");
                rc = (error == 0);
            }
        }

        // Only a successful save updates Quick Access and closes the window; on failure the
        // entered values stay in place.
        if (rc) {
            // fQuickAccessCheckBox is null when Quick Access options were not shown, and
            // fShowLabelCheckBox is made in the same branch, so checking one covers both.
            if (sAddDialog.fQuickAccessCheckBox != null) {
                ShortcutsToolstripTabFactory.updateQuickAccessToolBar(label, category, sAddDialog.fQuickAccessCheckBox.isSelected(),
                        sAddDialog.fShowLabelCheckBox.isSelected());
            }

            //Cleanup resources used and clear flags.
            sAddDialog.closeWindow();
        }
    }

    private void addIconInCombobox(String icon)
    {
        addIconInCombobox(new ImageIcon(icon), icon);
    }

    private void addIconInCombobox(ImageIcon imageIcon, String desc)
    {

        // An icon whose description already exists is only selected, so the same path is never
        // added twice.
        for(int i = 0; i < fIconBox.getItemCount(); i++)
        {

            Item tempItem = (Item) fIconBox.getItemAt(i);
            if(tempItem.getDescription().equals(desc))
            {
                fIconBox.setSelectedIndex(i);
                return;
            }
        }

        Image img = imageIcon.getImage();

        // Scales the image to 16x16 so browsed icons match the size of the list rows.
        img = img.getScaledInstance(16, 16, Image.SCALE_FAST);

        Object [] iconEntry = new Object[] {desc, new ImageIcon(img)};

        Item item = new Item(iconEntry);

        fIconBox.addItem(item);
        fIconBox.setSelectedItem(item);
        // Also recorded in the static list so later editors offer this icon.
        sItems.addElement(item);
    }

    class WindowEventHandler extends WindowAdapter
      {
        public void windowClosing(WindowEvent e)
          {
            //Cancel current dialog.

            //Clean up all res.
            closeWindow();
          }
      }

    public static class SyntaxKitClass extends MKit {
        @Override public String getContentType() {
            return MLanguage.INSTANCE.getMimeType();
        }
    }

    private class MyDirBrowseButton extends MJButton {
        public MyDirBrowseButton(Action action) {
            super(action);
        }
        public Dimension getPreferredSize() {
            //Tie this button's height to the preferred height of fIconBox.
            Dimension d = getMinimumSize();
            // Matches the icon box height so the button lines up with it in the same row.
            d.height = ShortcutEditor.this.fIconBox.getPreferredSize().height;
            FontMetrics fm = this.getFontMetrics(this.getFont());
            // Width follows the text width of " ...  " in the current font rather than the
            // button's default size.
            d.width = fm.stringWidth(" ...  "); //Width comes from the font metrics of the button text.
            return d;
        }
    }

    private void closeWindow() {
        //Clean up all res.

        sLocation = sAddDialog.getLocation();
        Dimension d = sAddDialog.getSize();

        // Sizes are unscaled before storing, the reverse of the scaling done when the window
        // opens.
        Prefs.setIntegerPref(SHORTCUTPREF + WIDTHKEY, ResolutionUtils.unScaleSize(d.width));
        Prefs.setIntegerPref(SHORTCUTPREF + HEIGHTKEY, ResolutionUtils.unScaleSize(d.height));

        fCallbackBox.cleanup();
        sAddDialog.dispose();
        // Clearing the statics lets the next invoke build a new editor instead of showing the
        // disposed one.
        sLastLabel = null;
        sAddDialog = null;
        sInvoker = null;
    }

    public static void main(String[] args)
    {

        invoke();
    }
}
