package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.IconContainer;
import com.mathworks.common.icons.ShortcutIcon;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.MKit;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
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
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Single-instance editor window for adding or editing a shortcut. The live window is held in the
 * static sAddDialog, and saveDialog and closeWindow work through it, so at most one editor is
 * meant to be open at a time.
 */
public class ShortcutEditor extends MJFrame
{

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");
    
    private static final String sTitle = sRes.getString("fav.FavoritesGUI");
    private static final String sMatlabIconName = sRes.getString("icon.Matlab");
    private static final String sHelpIconName = sRes.getString("icon.Help");
    private static final String sGeneralIconName = sRes.getString("icon.General");
    private static final String sSimulinkIconName = sRes.getString("icon.Simulink");
    
    private static final String SHORTCUTPREF = "ShortcutEditor";
    private static final String WIDTHKEY = "Width";
    private static final String HEIGHTKEY = "Height";
    
    private static final String[] ICON_EXTENSIONS = {"jpg", "gif"};
    
    private MJComboBox fIconBox;
    private MJComboBox fCatBox;
    private MJTextField fLabelBox;
    private SyntaxTextPane fCallbackBox;
    //
    // Last location of the dialog, recorded when it is closed
    //
    private static Point sLocation;
    //
    // static members because we "share" the dialog with others; we need
    // some memory about whom we're working for
    //
    private static ShortcutEditor sAddDialog;
    private static boolean sAdding; // adding a new item or editing?
    private String fOldLabel; //label in window when it was invoked
    private String fOldCategory; //category in window when it was invoked;
    
    private static Vector sItems = new Vector();
    /** Dot button used to open the file chooser*/
    private MJButton fDotButton;
    
    //These icons are used as default icon options
    private IconContainer fIcons[] = new IconContainer[]{ShortcutIcon.SHORTCUT,
            ApplicationIcon.MATLAB, ApplicationIcon.SIMULINK, ShortcutIcon.HELP};
    
    //use above defaults
    private ShortcutEditor()
    {
    	this(null, null, null, null, sRes.getString("node.category.None"), true);
    }

    /**
     * Create an instance of the shortcut editor.
     * @param title
     * @param label
     * @param callback
     * @param icon
     * @param category
     * @param adding
     */
    private ShortcutEditor(String title, String label, String callback, String icon,
                           String category, boolean adding)
    {
    	fOldLabel = label;
    	fOldCategory = category;
    	sAdding = adding;
    	
    	this.setCloseOnEscapeEnabled(true);
        String[] iconStrs = {sGeneralIconName, sMatlabIconName, sSimulinkIconName, sHelpIconName};
        Object[] objs = new Object[iconStrs.length];
        int selectedIndex = -1;
        for(int i=0;i<iconStrs.length;i++)
        {
            Object[] o = new Object[]{iconStrs[i], fIcons[i].getIcon()};
            objs[i] = new Item(o);
            if(iconStrs[i].equals(icon))
                selectedIndex = i;
        }
        
        GridBagLayout gridBagLayout1 = new GridBagLayout();
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

        // The static reference is assigned during construction, before the window is shown, so the
        // static save and close helpers can reach this instance.
        sAddDialog = this;
        if (title == null)
        	sAddDialog.setTitle(sTitle);
        else
        	sAddDialog.setTitle(title);

        sAddDialog.setName("ShortcutEditorDialog");
        sAddDialog.getAccessibleContext().setAccessibleName("Shortcut Dialog");
        sAddDialog.getContentPane().setLayout(gridBagLayout1);
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints1.weightx = 0.0;
        gridBagConstraints1.weighty = 0.0;
        gridBagConstraints1.gridwidth = 1;
        //translate the labels of the GUI components
        MJLabel labelLabel = new MJLabel(sRes.getString("gui.Label"));
        labelLabel.setOpaque(false);
        MJLabel callbackLabel = new MJLabel(sRes.getString("gui.Callback"));
        callbackLabel.setOpaque(false);
        MJLabel categoryLabel = new MJLabel(sRes.getString("gui.Category"));
        categoryLabel.setOpaque(false);
        MJLabel iconLabel = new MJLabel(sRes.getString("gui.Icon"));
        iconLabel.setOpaque(false);
        //label
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagLayout1.setConstraints(labelLabel, gridBagConstraints1);
        sAddDialog.getContentPane().add(labelLabel);
        //callback
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagLayout1.setConstraints(callbackLabel, gridBagConstraints1);
        sAddDialog.getContentPane().add(callbackLabel);
        //category
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 1;
        gridBagLayout1.setConstraints(categoryLabel, gridBagConstraints1);
        //icon
        sAddDialog.getContentPane().add(categoryLabel);
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = 1;
        gridBagLayout1.setConstraints(iconLabel, gridBagConstraints1);
        sAddDialog.getContentPane().add(iconLabel);
        
        //helpful explanation
        MJMultilineLabel explain = new MJMultilineLabel(sRes.getString("gui.HelpfulText"),true);
        explain.setName("HelpfulLabel");
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.CENTER;
        gridBagConstraints1.insets = new Insets(3, 15, 3, 15);
        gridBagLayout1.setConstraints(explain, gridBagConstraints1);
        sAddDialog.getContentPane().add(explain);
        gridBagConstraints1.insets = new Insets(3,3,3,3);
        
        //buttons panel
        //add, cancel, and help buttons.
        AddAction addAction = new AddAction();
        MJButton addButton = new MJButton(addAction);
        addButton.setName("saveButton");
        addButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Save"));
        MJButton cancelButton = new MJButton(new CancelAction());
        cancelButton.setName("CancelButton");
        cancelButton.getAccessibleContext().setAccessibleName(sRes.getString("action.Cancel"));
        MJButton helpButton = new MJButton(new HelpAction());
        helpButton.setName("helpButton");
        helpButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Help"));
        helpButton.setToolTipText(null);//so that tooltip is not displayed next to the button.
        addButton.setSize(cancelButton.getWidth(), addButton.getHeight());
        MJPanel buttonPanel = new MJPanel(new FlowLayout());
        buttonPanel.add(addButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.anchor = GridBagConstraints.CENTER;
        gridBagLayout1.setConstraints(buttonPanel, gridBagConstraints1);
        sAddDialog.getContentPane().add(buttonPanel);

        //setup the widgets
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        fLabelBox = new MJTextField();
        if(label != null)
        	fLabelBox.setText(label);
        fLabelBox.setEditable(true);
        fLabelBox.setSize(200, 5);
        fLabelBox.setName("LabelTextField");
        fLabelBox.getAccessibleContext().setAccessibleName(sRes.getString("acc.Label"));
        // Pressing Enter in the label field runs the same AddAction as the Save button.
        fLabelBox.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
        fLabelBox.getActionMap().put("enter", addAction);
        
        
        //setup the callback field to have syntax highlighting.
        fCallbackBox = new SyntaxTextPane();
        fCallbackBox.registerEditorKit("text/m-MATLAB",  new SyntaxKitClass());
        fCallbackBox.setContentType("text/m-MATLAB");
        fCallbackBox.setShowLineNumbers(false, false);
        fCallbackBox.setContextMenuEnabled(true, false);
        fCallbackBox.setMSyntaxHighlightingEnabled(true, false);
	    fCallbackBox.setPreferredSize(new Dimension(100,100));
        fCallbackBox.setShowRightMargin(false, false);
        if(callback != null)
			fCallbackBox.setText(callback);
        fCallbackBox.setEditable(true);
        fCallbackBox.setName("CallbackTextField");
        fCallbackBox.getAccessibleContext().setAccessibleName(sRes.getString("acc.Callback"));
		
        String[] categories = ShortcutUtils.getShortcutCategories();
        fCatBox = new MJComboBox(categories);
        //if category is something that doesn't exist yet we have to explicitly add it
        boolean catInList = false;
        for(int i=0;i<categories.length;i++)
        {
			if(categories[i].equals(category))
			{
			    catInList=true;
			    break;
			}
        }
        // An editable category typed or passed in by the caller may not be among the stored ones.
        // It is appended so that the setSelectedItem call below can select it. A null category
        // also reaches this branch, because equals never matches null.
        if(!catInList)
			fCatBox.addItem(category);
        
        if(category != null)
			fCatBox.setSelectedItem(category);
        else
			fCatBox.setSelectedItem(sRes.getString("node.category.None"));
                
        fCatBox.setEditable(true);
        fCatBox.setSize(200,5);
        fCatBox.getAccessibleContext().setAccessibleName(sRes.getString("acc.Category"));
        fCatBox.getEditor().getEditorComponent().getAccessibleContext().setAccessibleName(sRes.getString("acc.Category"));
        fCatBox.setName("CategoryTextField");
        ((JTextField)(fCatBox.getEditor().getEditorComponent()))
        .addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // Enter commits the text typed in the editable category box as the selected item.
                // Without this, saveDialog could read the previous selection instead of the typed
                // category.
                if(e.getKeyCode() == KeyEvent.VK_ENTER)
					fCatBox.setSelectedItem(fCatBox.getEditor().getItem());
            }
        });	
        ComboBoxRenderer renderer = new ComboBoxRenderer();
        fIconBox = new MJComboBox(objs);
        fIconBox.setName("IconTextField");
        fIconBox.getAccessibleContext().setAccessibleName(sRes.getString("acc.Icon"));
        fIconBox.setPreferredSize(fCatBox.getPreferredSize());
        // sItems is static, so icon files browsed in one editor stay in the list of every later
        // editor. They are appended after the four built-in entries, so their combo indices start
        // at 4.
        Enumeration e = sItems.elements();
        
        while(e.hasMoreElements()){
			Item i = (Item)e.nextElement();
			fIconBox.addItem(i);
			if(i.getDescription().equals(icon))
			    selectedIndex = fIconBox.getItemCount()-1;
        }
        // selectedIndex stays -1 when the icon name matches neither a built-in entry nor a
        // remembered file. In that case a non-null name is treated as an image file path and added
        // as a new entry.
        if(selectedIndex == -1 && icon != null)
			addIconInCombobox(icon);
        else if(icon != null)
			fIconBox.setSelectedIndex(selectedIndex);
        
        fIconBox.setRenderer(renderer);
        // This runs after the icon selection above, so the selection the combo box ends up with is
        // decided here, not by the icon argument.
        fIconBox.setSelectedItem(sGeneralIconName);
        fIconBox.setSize(200,5);
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        
        gridBagConstraints1.weightx=1;
        //label
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagLayout1.setConstraints(fLabelBox, gridBagConstraints1);
        sAddDialog.getContentPane().add(fLabelBox);
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridheight = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weighty = 1.0;
        JComponent callbackCompo = fCallbackBox.getDisplayComponent(fCallbackBox);
        if (PlatformInfo.isXWindows()) //on X Windows, wrap the edit area in a lowered etched border
            callbackCompo.setBorder(BorderFactory
                    .createCompoundBorder(callbackCompo.getBorder(), BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)));
        gridBagLayout1.setConstraints(callbackCompo, gridBagConstraints1);
        sAddDialog.getContentPane().add(callbackCompo);

        if (PlatformInfo.isMacintosh())
            gridBagConstraints1.ipady = 6;//extra vertical padding for the combo boxes on Mac

        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridheight = 1;
        gridBagConstraints1.weighty = 0;
        gridBagConstraints1.fill = gridBagConstraints1.HORIZONTAL;
        gridBagLayout1.setConstraints(fCatBox, gridBagConstraints1);
        sAddDialog.getContentPane().add(fCatBox);

        fDotButton = new MyDirBrowseButton(new IconBrowseAction());
        fDotButton.setName("...");
        fDotButton.getAccessibleContext().setAccessibleName(sRes.getString("BrowseforIcon"));
        fDotButton.setDefaultCapable(false);
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.weightx = 1;
        // A gridwidth of -1 is GridBagConstraints.RELATIVE. The icon box therefore fills up to the
        // cell before the browse button, which then takes the REMAINDER.
        gridBagConstraints1.gridwidth = -1;
        gridBagLayout1.setConstraints(fIconBox, gridBagConstraints1);
        sAddDialog.getContentPane().add(fIconBox);
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.insets = new java.awt.Insets(3,0,3,3);
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.weightx = 0;
        gridBagLayout1.setConstraints(fDotButton, gridBagConstraints1);
        sAddDialog.getContentPane().add(fDotButton);
        
        //set up window stuff
        sAddDialog.addWindowListener(new WindowEventHandler());
        // The window size is restored from the size saved by closeWindow. The defaults of 450 by
        // 350 apply only when no size has been saved yet.
        int width = Prefs.getIntegerPref(SHORTCUTPREF + WIDTHKEY,450);
        int height = Prefs.getIntegerPref(SHORTCUTPREF + HEIGHTKEY,350);
        sAddDialog.setSize(width, height);

        //center it
        Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle bounds = sAddDialog.getBounds();
        // Centres on the primary screen. For example, a 1920x1080 screen and a 450x350 window give
        // (735, 365). The location saved at the last close is overwritten here rather than reused.
        sLocation = new Point((screensize.width - bounds.width) / 2, (screensize.height - bounds.height) / 2);
        sAddDialog.setLocation(sLocation);
        sAddDialog.setVisible(true);
    }
    
        
    /**
     * There is only one shortcut editor--check to see if it already exists.  If so, pop up a 
     * dialog asking the user what they want to do (save, cancel, don't save).  If they choose
     * save, we save and dispose.  If they choose to cancel, we return true.  Otherwise we
     * silently dispose.
     */
    private static boolean checkForOpenDialog()
    {
        // Returns true only when an editor is visible and the user picks Cancel, meaning the new
        // request is dropped. Yes saves and closes the open editor, No discards it. When no editor
        // is visible this returns false without prompting.
        boolean existsAndCanceling = false;
        if(sAddDialog != null && sAddDialog.isVisible())
        {
            int chosen = MJOptionPane.showConfirmDialog(sAddDialog, sRes.getString("alert.closeDialog"));
            if (chosen == JOptionPane.YES_OPTION)
                saveDialog();
            else if (chosen == JOptionPane.CANCEL_OPTION)
                existsAndCanceling = true;
            else
                sAddDialog.dispose();
        }
        return existsAndCanceling;
    }
    
    /**
     * Constructs the shortcut editor for adding a new shortcut.
     */
    public static void invoke() {
        // This overload builds the window on the calling thread, unlike the six-argument overload,
        // which reposts itself to the event dispatch thread.
        if (checkForOpenDialog()) return;
        sAddDialog = new ShortcutEditor();
    }

    /**
     * Constructs the shortcut editor for adding a new shortcut,
     * but with pre-filled fields.
     * @param name Label of the shortcut
     * @param callback Callback for the shortcut
     */
    public static void invoke(String name, String callback) {
        // Prefills the category with the top-level node name, and the dialog is in adding mode.
        invoke(name,callback, null, ShortcutUtils.getTopLevelNodeName(),true);
    }
    
    /**
     * Invoke the shortcut editor with a pre-selected category.
     * @param name
     * @param callback
     * @param category
     */
	public static void invoke(String name, String callback, String category){
		invoke(name,callback,null,category,true);
	}

    /**
     * Invoke the shortcut editor with a icon already chosen.
     * The first argument is not used.
     * @param name
     * @param label
     * @param callback
     * @param icon
     * @param category
     */
    public static void invoke(String name, String label, String callback, String icon, String category){
        // The name argument is dropped; label is used as the shortcut's label.
        invoke(label,callback,icon,category,true);
    }
    
    /**
     * Construct the dialog for editing a shortcut
     * @param label
     * @param callback
     * @param icon
     * @param category
     * @param adding
     */
    public static void invoke(String label, String callback, String icon, String category, boolean adding){
        invoke(null,label,callback,icon,category,adding);
    }
    
    
    /**
     * Invoke the shortcut editor with a category value already filled.
     * @param title
     * @param label
     * @param callback
     * @param icon
     * @param category
     * @param adding adding or editing a shortcut
     */
    public static void invoke(String title,String label, String callback, String icon, String category, boolean adding)
    {
        //prompt to close dialog
        if (checkForOpenDialog()) return;
        
        //ensure that the creation of the dialog is executed on the EDT
        if (!SwingUtilities.isEventDispatchThread())
        	SwingUtilities.invokeLater(new OpenShortcutEditor(title, label, callback, icon,category,adding));
        else
        	sAddDialog = new ShortcutEditor(title,label,callback,icon,category,adding);
    }
    
    /**
     * Assuming that the save button was pressed, we should try to save the input given by
     * the user.
     */
    private static void saveDialog()
    {
        String label = sAddDialog.fLabelBox.getText();
        // The icon is stored by its description, which is either a built-in icon name from the
        // resource bundle or the absolute path of a browsed image file.
        String icon = ((Item)sAddDialog.fIconBox.getSelectedItem()).getDescription();
        String callback = sAddDialog.fCallbackBox.getText();
        String category = (String) sAddDialog.fCatBox.getSelectedItem(); // the category box is editable
        if(sAdding)
        {
            // Adding and editing both read the static sAdding, which was set by the most recently
            // constructed editor.
            ShortcutUtils.addShortcutToBottom(label, callback,icon,category, "true");
        }
        else
        {
            // Editing looks up the entry by the label and category it had when the window opened,
            // because the user may have changed both fields.
            ShortcutUtils.editShortcut(sAddDialog.fOldLabel,sAddDialog.fOldCategory,
                                          label, category,callback, icon, "junk");
        }
        // The dialog is closed only after the shortcut has been written.
        sAddDialog.closeWindow();
    }

    /*
     * Class used to invoke the shortcut editor on the EDT
     * */
    public static class OpenShortcutEditor implements Runnable {
    	
    	private String fCallback;
    	private String fLabel;
    	private String fIcon;
    	private String fCat;
    	private boolean fNew;
    	private String fTitle;
    	
    	public OpenShortcutEditor(String title,String label, String callback, String icon, String category,boolean adding){
    		fTitle = title;
    		fCallback = callback;
    		fLabel = label;
    		fIcon = icon;
    		fCat = category;
    		fNew = adding;
    	}
    	
    	public void run() {
    		invoke(fTitle,fLabel,fCallback,fIcon,fCat,fNew);
    	}
    }
    
    private void addIconInCombobox(String fileName){
    	addIconInCombobox(new ImageIcon(fileName),fileName);
    }
    
    /**
     * If an entry with this file name already exists, it is selected and no duplicate is added. A
     * new image is scaled to 16x16 pixels so that it matches the built-in icon size in the list.
     * It is also remembered in sItems so that later editors offer it too.
     */
    private void addIconInCombobox(ImageIcon icon,String fileName){
    	int index = -1;
    	for(int i =  0; i < fIconBox.getItemCount(); i++){
    	    Item o = (Item)fIconBox.getItemAt(i);
    	    //See if icon has already been selected
    	    if(o.getDescription().equals(fileName)){
    	        index = i;
    	        fIconBox.setSelectedIndex(index);
    	        return;
    	    }
    	}
        Image img = icon.getImage().getScaledInstance(16, 16, java.awt.Image.SCALE_DEFAULT);
        Item item = new Item(new Object[]{fileName ,new ImageIcon(img)});
        fIconBox.addItem(item);
        fIconBox.setSelectedItem(item);
        sItems.addElement(item);
    }
    
    
    /**
     * Combo box entry that pairs a description, which is either the icon name or the image file
     * path, with the icon shown beside it. The array is read as {String, ImageIcon}; any other
     * element types fail the casts.
     */
    class Item {
        private String fDesc;
        private ImageIcon fImageIcon;
        public Item(Object[] o)
        {
            fImageIcon = (ImageIcon)o[1];
            fDesc = (String)o[0];
        }
        public ImageIcon getIcon()
        {
            return fImageIcon;
        }
        public String getDescription()
        {
            return fDesc;
        }
        public String toString()
        {
            return getDescription();
        }
    }
    

    /*
     *  Class use to create the renderer that will be used to customize look 
     *  and feel of the combobox 
     *  */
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
                    // Every combo entry is an Item, both built-in and browsed, so this cast holds
                    // for all values the list hands to the renderer.
                    Item item = (Item)value;
                    if(item.getDescription() != null)
                        setText(item.getDescription());
                    setIcon(item.getIcon());
                    return this;
            }
    }
    
    /** 
     * Action class for Addbutton 
     */    
    class AddAction extends AbstractAction{
        public AddAction()   {
            super(sRes.getString("button.Save"));
        }
        
        public void actionPerformed(ActionEvent e) {
            saveDialog();
        }
    }
    // End Action
    
    /** Action class for Cancel Button
     */
    class CancelAction extends AbstractAction{
        public CancelAction()   {
            super(sRes.getString("action.Cancel"));
        }
        
        public void actionPerformed(ActionEvent e) {            
            closeWindow();
        }
    }
    // End Action
    
    /** Action class for Help Button
     */
    class HelpAction extends MJAbstractAction
    {
        public HelpAction()   {
            super(sRes.getString("button.Help"));
        }
        
        public void actionPerformed(ActionEvent e) 
        {
            MLHelpServices.cshDisplayTopic(HelpUtils.getMapfileName("matlab", "env_csh"),"shortcuts_creating");
        }
    }
//  End Action
    
    /** Action that lets the user browse for an icon file
     */
    class IconBrowseAction extends MJAbstractAction implements ChangeListener
    {
        MJFileChooserPerPlatform iChooser;
        
        public IconBrowseAction() 
        {
            super("...");
            setTip(sRes.getString("BrowseforIcon") );
        }        
        
        public void actionPerformed(ActionEvent e)
        {       
            iChooser = new MJFileChooserPerPlatform();
            iChooser.addChoosableFileFilter(new FileExtensionFilter(sRes.getString("FilterDescription"),ICON_EXTENSIONS,true));
            iChooser.showOpenDialog(fDotButton,this);
        }
        
        public void stateChanged(ChangeEvent e)
        {
            // State 0 is the only chooser state acted on; any other state leaves the icon list
            // untouched.
            if(iChooser.getState() == 0){
                
                final ImageIcon icon = new ImageIcon(iChooser.getSelectedFile().getAbsolutePath());
                // Try to display the image.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        if(icon.getImageLoadStatus() == MediaTracker.ERRORED){
                            MJOptionPane.showMessageDialog(null,sRes.getString("alert.InvalidIconType"),
                                    sRes.getString("alert.InvalidIconTitle"),
                                    JOptionPane.ERROR_MESSAGE);
                            iChooser.showOpenDialog(fDotButton,IconBrowseAction.this);
                        }else{
                            addIconInCombobox(icon,iChooser.getSelectedFile().getAbsolutePath()); 
                        }
                    }
                });
                
            }
        }
    } // end inner class

    /*
     * Browse button whose height matches the icon combo box.
     */
    private class MyDirBrowseButton extends MJButton {
        public MyDirBrowseButton(Action action) {
            super(action);
        }

        // Height of the icon combo box, width just wide enough for the "..." text
        public Dimension getPreferredSize() {
            Dimension d = getMinimumSize();
            d.height = fIconBox.getPreferredSize().height;
            d.width =  getFontMetrics(getFont()).stringWidth(" ...  ");
            return d;
        }
    }
    /** Utility function to close this window. Although it might be needed
     * elsewhere.
     */
    private void closeWindow()
    {
        sLocation = sAddDialog.getLocation();
        Dimension d = sAddDialog.getSize();
        Prefs.setIntegerPref(SHORTCUTPREF + WIDTHKEY,d.width);
        Prefs.setIntegerPref(SHORTCUTPREF + HEIGHTKEY,d.height);
        fCallbackBox.cleanup();
        sAddDialog.dispose();
        sAddDialog = null;
    }

    /**
     * 
     * WindowEventHandler
     */
    class WindowEventHandler extends WindowAdapter
    {
        public void windowClosing(WindowEvent event)
        {
            closeWindow();
        }
    }
    public static void main(String[] args)
    {
        ShortcutEditor.invoke();
    }

    
    /**
     * 
     * SyntaxKitClass
     */
    public static class SyntaxKitClass extends MKit
    {
        public String getContentType()
        {
            return "text/m-MATLAB";
        }
    }
    
  
}
