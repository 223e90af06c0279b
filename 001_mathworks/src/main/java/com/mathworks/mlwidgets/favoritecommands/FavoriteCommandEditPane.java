/*
 * Builds the Swing form used to view or edit one favorite command: a label field, an M-code
 * editor, an editable category combo box, an icon combo box with a browse button and, when
 * editable, two toolbar check boxes. The constructor fills the combo boxes from the categories of
 * FavoriteCommands and from the factory and custom icons of FavoriteCommandIcons.
 * setFavoriteCommandProperties copies a properties object into the widgets and keeps a reference
 * to it. getFavoriteCommandProperties later writes the widget values back into that same object,
 * so it depends on setFavoriteCommandProperties having been called first. The browse action loads
 * a chosen image file and adds it to the icon combo box.
 */
package com.mathworks.mlwidgets.favoritecommands;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.PromptingTextField;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Exposes the finished form to callers through getComponent as a single panel.
 */
class FavoriteCommandEditPane implements ComponentBuilder
{
    /**
     * Every widget is added to this panel, which getComponent returns.
     */
    private JComponent                  fComponent            = new MJPanel();
    private PromptingTextField          fLabelField;
    private SyntaxTextPane              fCodeTextPane;
    private MJComboBox                  fCategoryComboBox;
    private MJComboBox                  fIconComboBox;
    private MJButton                    fIconBrowseButton;
    /**
     * Both toolbar check boxes stay null in read-only mode, because the constructor only creates
     * them when the pane is editable.
     */
    private MJCheckBox                  fQuickAccessCheckBox;
    private MJCheckBox                  fShowLabelCheckBox;
    /**
     * Null until setFavoriteCommandProperties runs. getFavoriteCommandProperties then updates this
     * same instance and returns it.
     */
    private FavoriteCommandProperties   fCommandProperties;

    /**
     * Extensions accepted by the file filter in IconBrowseAction.
     */
    private static final String[]       ICON_EXTENSIONS = {"jpg", "png", "gif"};        

    /**
     * isReadOnly switches off editing, focus and enabling across the widgets, and it also decides
     * whether the check boxes exist at all.
     */
    FavoriteCommandEditPane(boolean isReadOnly)
    {
        // Layout
        GridBagLayout layout = new GridBagLayout();
        fComponent.setLayout(layout);
        // A single constraints object is reused for every component, so any field set here stays
        // in force until it is assigned again; the order of assignments below therefore decides
        // each component's placement.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(3, 3, 3, 3);
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.gridwidth = 1;

        // Labels
        MJLabel labelLabel = new MJLabel(FavoriteCommandResources.getString("label.Label"));
        labelLabel.setOpaque(false);        
        MJLabel codeLabel = new MJLabel(FavoriteCommandResources.getString("label.Code"));
        codeLabel.setOpaque(false);        
        MJLabel categoryLabel = new MJLabel(FavoriteCommandResources.getString("label.Category"));
        categoryLabel.setOpaque(false);                
        MJLabel iconLabel = new MJLabel(FavoriteCommandResources.getString("label.Icon"));
        iconLabel.setOpaque(false);        

        // Rows: label at 0, code at 1 and 2 (it spans two rows), category at 3, icon at 4, and the
        // check boxes at 5 and 6; the captions sit in column 0.
        constraints.gridx = 0;
        constraints.gridy = 0;
        layout.setConstraints(labelLabel, constraints);
        fComponent.add(labelLabel);

        constraints.gridx = 0;
        constraints.gridy = 1;
        layout.setConstraints(codeLabel, constraints);
        fComponent.add(codeLabel);

        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 1;
        layout.setConstraints(categoryLabel, constraints);
        fComponent.add(categoryLabel);

        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.gridwidth = 1;
        layout.setConstraints(iconLabel, constraints);
        fComponent.add(iconLabel);

        // The gridy and gridwidth values set here are replaced before the next component is added;
        // fill, insets and anchor carry over to the field column.
        constraints.gridx = 0;
        constraints.gridy = 6;
        constraints.gridwidth = 3;        
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(3, 3, 3, 3);
        constraints.anchor = GridBagConstraints.WEST;

        // Label
        fLabelField = new PromptingTextField(FavoriteCommandResources.getString("prompt.ForLabel")){
            // Keeps Tab focus from stopping on the label field when the pane is read-only.
            public boolean isFocusTraversable(){
                return !isReadOnly;
            }
        };  
        // Keeps the prompt text on screen when the field takes focus, instead of clearing it at
        // that moment.
        fLabelField.setClearPromptUponFocus(false);
        fLabelField.setEditable(!isReadOnly);
        fLabelField.setSize(200, 5);
        
        fLabelField.setName("LabelTextField");
        fLabelField.getAccessibleContext().setAccessibleName(FavoriteCommandResources.getString("accessible.Label"));        
                
        // Code
        fCodeTextPane = new SyntaxTextPane();
        // The M kit must be registered for the mime type before setContentType below, so that the
        // content type picks up this kit.
        fCodeTextPane.registerEditorKit(MLanguage.INSTANCE.getMimeType(), new SyntaxKitClass());
        
        fCodeTextPane.setContentType(MLanguage.INSTANCE.getMimeType());
        fCodeTextPane.setShowLineNumbers(false, false);
        fCodeTextPane.setContextMenuEnabled(true, false);
        fCodeTextPane.setSyntaxHighlightingEnabled(MLanguage.INSTANCE, true);
        fCodeTextPane.setPreferredSize(new Dimension(100,100));
        fCodeTextPane.setShowRightMargin(false, false);        
        fCodeTextPane.setEditable(!isReadOnly);
        fCodeTextPane.setFocusable(!isReadOnly);
        fCodeTextPane.setName("CallbackTextField");
        fCodeTextPane.getAccessibleContext().setAccessibleName(FavoriteCommandResources.getString("accessible.Callback"));
        // Drops the edits made while configuring the pane, so the user's first undo cannot reach
        // them.
        fCodeTextPane.discardAllUndoEdits();
        
        // Load up available categories
        List listOfCats = new ArrayList();
        // Adds one CategoryItem per category tool, in the order getCategories returns them.
        for (TSToolSetContents.Tool tool: FavoriteCommands.getInstance().getCategories())
        {
            listOfCats.add(new CategoryItem(tool));
        }
        
        // Being editable lets the user type a new category name, so the selected item can be a
        // plain String rather than a CategoryItem; getFavoriteCommandProperties handles both
        // cases.
        fCategoryComboBox = new MJComboBox(listOfCats);
        fCategoryComboBox.setEditable(!isReadOnly);
        fCategoryComboBox.setEnabled(!isReadOnly);
        
        if (PlatformInfo.isMacintosh()) {
            // Keep the category combo box small on Mac
            fCategoryComboBox.setPreferredSize(new Dimension(200, 15));
        }

        fCategoryComboBox.getAccessibleContext().setAccessibleName(FavoriteCommandResources.getString("accessible.Category"));
        fCategoryComboBox.getEditor().getEditorComponent().getAccessibleContext().setAccessibleName(FavoriteCommandResources.getString("accessible.Category"));
        fCategoryComboBox.setName("CategoryTextField");            
        
        // Intercept enter key on editing category to select the category
        fCategoryComboBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            // Pressing Enter commits the typed text as the selection, which also fires the
            // Help-category item listener added later.
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    fCategoryComboBox.setSelectedItem(fCategoryComboBox.getEditor().getItem());
                }
            }
        });

        // Factory icons go into the list first and custom icons after them, so factory icons
        // appear at the top of the combo box.
        List listOfCons = new ArrayList();

        // Load up standard icons first
        Iterator it = FavoriteCommandIcons.getFactoryNames().iterator();
        while (it.hasNext())
        {
            listOfCons.add(new IconItem(FavoriteCommandIcons.getFactoryIcon((String) it.next())));
        }                

        // Load up custom icons
        FavoriteIconContainer iconContainer;
        for (Iterator currIcon = FavoriteCommandIcons.getCustomIcons().iterator();
             currIcon.hasNext();)
        {
            iconContainer = (FavoriteIconContainer) currIcon.next();

            listOfCons.add(new IconItem(iconContainer));
        }
    
        fIconComboBox = new MJComboBox(listOfCons);
        fIconComboBox.setName("IconTextField");            
        fIconComboBox.getAccessibleContext().setAccessibleName(FavoriteCommandResources.getString("accessible.Icon"));
        fIconComboBox.setEnabled(!isReadOnly);

        fIconComboBox.setRenderer(new IconRenderer());        

        // Off the Mac, the icon combo box copies the category combo box's preferred size; on the
        // Mac that size is the fixed 200 by 15 set above.
        if (!PlatformInfo.isMacintosh()) {
            // Give the icon combo box the same size as the category combo box
            fIconComboBox.setPreferredSize(fCategoryComboBox.getPreferredSize());
        }

        // Assign default icon
        fIconComboBox.setSelectedItem("favorite_command");

        // Place in proper position
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // With weightx at 1, the field column takes any extra horizontal space, while the caption
        // column keeps weight 0.
        constraints.weightx = 1.0;
        
        constraints.gridx = 1;
        constraints.gridy = 0;
        layout.setConstraints(fLabelField, constraints);
        fComponent.add(fLabelField);
        
        constraints.gridx = 1;
        constraints.gridy = 1;
        // The code editor spans rows 1 and 2 and fills both directions, and weighty 1.0 gives it
        // all the extra vertical space when the dialog grows.
        constraints.gridheight = 2;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1.0;

        final MJScrollPane codeScroll = new MJScrollPane(fCodeTextPane);

        // On X Windows, add an etched border around the code field
        if (PlatformInfo.isXWindows()) {
            // The compound border keeps the scroll pane's existing border on the outside and adds
            // the etched border inside it.
            codeScroll.setBorder(BorderFactory.createCompoundBorder(codeScroll.getBorder(),
                                                                    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)));
        }
        
        layout.setConstraints(codeScroll, constraints);
        fComponent.add(codeScroll);
        
        constraints.gridx = 1;
        constraints.gridy = 3;
        // gridheight and weighty are reset here; otherwise the category combo box would inherit
        // the code editor's two-row span and its vertical stretch.
        constraints.gridheight = 1;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        if (PlatformInfo.isMacintosh()) {
            // ipady is never reset afterwards, so on the Mac this extra height also applies to the
            // icon combo box, the browse button and the check boxes.
            constraints.ipady = 6;
        }

        layout.setConstraints(fCategoryComboBox, constraints);
        fComponent.add(fCategoryComboBox);
        
        // IconBrowseButton sets its preferred height to the icon combo box's height, so the two
        // line up in row 4.
        fIconBrowseButton = new IconBrowseButton(new IconBrowseAction());
        fIconBrowseButton.setName("...");
        fIconBrowseButton.getAccessibleContext().setAccessibleName(FavoriteCommandResources.getString("tip.BrowseforIcon"));
        // The browse button can never become the root pane's default button, so pressing Enter
        // does not open the file chooser.
        fIconBrowseButton.setDefaultCapable(false);
        fIconBrowseButton.setEnabled(!isReadOnly);
        
        constraints.gridx = 1;
        constraints.gridy = 4;
        constraints.weightx = 1.0;
        // RELATIVE makes the icon combo box the next-to-last cell in its row, leaving column 2 for
        // the button, which then ends the row with REMAINDER.
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        layout.setConstraints(fIconComboBox, constraints);
        fComponent.add(fIconComboBox);        
        
        constraints.gridx = 2;
        constraints.gridy = 4;
        // A zero left inset places the button right against the icon combo box.
        constraints.insets = new Insets(3, 0, 3, 3);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 0.0;
        layout.setConstraints(fIconBrowseButton, constraints);
        fComponent.add(fIconBrowseButton);

        // If 'read-only' view, no check box to be enabled
        if (!isReadOnly)
        {
            // Check box to have button on quick access toolbar
            fQuickAccessCheckBox = new MJCheckBox(FavoriteCommandResources.getString("label.AddToQuickAccess"));
            
            constraints.gridx = 1;
            constraints.gridy = 5;
            constraints.gridheight = 1;
            constraints.weighty = 0.0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            // Zero bottom inset here and zero top inset on the next check box keep the two boxes
            // close together as a pair.
            constraints.insets = new Insets(3, 0, 0, 3);
            layout.setConstraints(fQuickAccessCheckBox, constraints);
            fComponent.add(fQuickAccessCheckBox);

            // Check box to have label shown on toolbar
            fShowLabelCheckBox = new MJCheckBox(FavoriteCommandResources.getString("label.ShowLabel"));
            // The quick-access box starts unselected, so show-label starts disabled; the listener
            // below keeps it enabled only while quick access is checked.
            fShowLabelCheckBox.setEnabled(fQuickAccessCheckBox.isSelected());
            fQuickAccessCheckBox.addChangeListener(new ChangeListener(){
                public void stateChanged(ChangeEvent e)
                {
                    fShowLabelCheckBox.setEnabled(fQuickAccessCheckBox.isSelected());
                }
            });            
            
            constraints.gridx = 1;
            constraints.gridy = 6;
            constraints.gridheight = 1;
            constraints.weighty = 0.0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(0, 0, 3, 3);
            layout.setConstraints(fShowLabelCheckBox, constraints);
            fComponent.add(fShowLabelCheckBox);
            
            // Both toolbar check boxes are disabled for the Help category
            fCategoryComboBox.addItemListener(new ItemListener() {
                // Fires for both deselection and selection events; a category's internal name, or
                // a typed string itself, is compared, so a typed string named "help_category" also
                // disables the boxes.
                public void itemStateChanged(ItemEvent evt) {
                    final Object item = evt.getItem();
                    final boolean isHelp = 
                        "help_category".equals(item instanceof CategoryItem ? ((CategoryItem) item).fName : item.toString());
                    // Disabling quick access leaves its checked state as it was. For example, on
                    // moving from Help to another category, show-label becomes enabled again only
                    // if quick access is still checked.
                    fQuickAccessCheckBox.setEnabled(!isHelp);
                    fShowLabelCheckBox.setEnabled(isHelp ? false : fQuickAccessCheckBox.isSelected());
                }
            });
        }
    }

    public JComponent getComponent()
    {
        return fComponent;
    }

    /**
     * Loads a command into the widgets. A category is selected only when both its name and its
     * tool-set name match; otherwise the current selection stays. The first icon accepted by
     * iconsMatch is selected.
     */
    void setFavoriteCommandProperties(FavoriteCommandProperties command)
    {
        fLabelField.setText(command.getLabel());
        fCodeTextPane.setText(command.getCode());

        // Match combo box to category if available
        int size = fCategoryComboBox.getItemCount();
        for (int i = 0; i < size; i++)
        {
            // Every item was built as a CategoryItem in the constructor, and typing into the
            // editor does not add items, so this cast holds.
            CategoryItem item = (CategoryItem) fCategoryComboBox.getItemAt(i);
            if ((item.fName.equals(command.getCategoryName())) &&
                (item.fToolSetName.equals(command.getCategoryToolSetName())))
            {
                fCategoryComboBox.setSelectedIndex(i);
                break;
            }
        }

        // Find matching icon in combo box.
        size = fIconComboBox.getItemCount();
        for (int i = 0; i < size; i++)
        {
            IconItem item = (IconItem) fIconComboBox.getItemAt(i);
            
            if (FavoriteCommandUtilities.iconsMatch(item.getName(),
                                                    item.getPath(),
                                                    command.getIconName(),
                                                    command.getIconPath()))
            {
                fIconComboBox.setSelectedIndex(i);
                break;
            }
        }
        
        // These null checks cover read-only mode, where the check boxes were never created.
        if(fQuickAccessCheckBox != null)
            fQuickAccessCheckBox.setSelected(command.getIsOnQuickAccessToolBar());
        
        if(fShowLabelCheckBox != null)
            fShowLabelCheckBox.setSelected(command.getIsShowingLabelOnToolBar());
        
        fCommandProperties = command;        
    }

    /**
     * Writes the current widget values into the object passed to setFavoriteCommandProperties and
     * returns that same instance rather than a new one.
     */
    FavoriteCommandProperties getFavoriteCommandProperties()
    {
        // The label is trimmed, but the code text is stored exactly as typed.
        fCommandProperties.setLabel(fLabelField.getText().trim());

        fCommandProperties.setCode(fCodeTextPane.getText());

        // A CategoryItem means an existing category was chosen; anything else means free text was
        // typed into the editor.
        Object selObj = fCategoryComboBox.getSelectedItem();
        if (selObj instanceof CategoryItem) {
            CategoryItem catItem = (CategoryItem) selObj;
            fCommandProperties.setCategoryLabel(catItem.fLabel);
            fCommandProperties.setCategoryName(catItem.fName);
            fCommandProperties.setCategoryToolSetName(catItem.fToolSetName);
        } else {
            // User-entered category name:
            String catName = ((JTextComponent)fCategoryComboBox.getEditor().getEditorComponent()).getText();
            if (!catName.isEmpty()) {
                // Name was entered ...
                fCommandProperties.setCategoryLabel(catName);
                fCommandProperties.setCategoryName(null);
                fCommandProperties.setCategoryToolSetName(null);
                // Check whether it matches an existing group ...
                for (int i = 0; i < fCategoryComboBox.getItemCount(); i++) {
                    CategoryItem iCatItem = (CategoryItem) fCategoryComboBox.getItemAt(i);
                    if (catName.equals(iCatItem.fLabel)) {
                        fCommandProperties.setCategoryName(iCatItem.fName);
                        fCommandProperties.setCategoryToolSetName(iCatItem.fToolSetName);
                        break;
                    }
                }
            } else {
                // No category name:
                fCommandProperties.setCategoryName("default_category");
                fCommandProperties.setCategoryToolSetName("favorite_commands_toolset");
            }
        }
        
        // The icon combo box is not editable, so its selection is always one of the IconItem
        // entries it was given.
        IconItem iconItem = (IconItem)fIconComboBox.getSelectedItem();
        fCommandProperties.setIconName(iconItem.getName());
        fCommandProperties.setIconPath(iconItem.getPath());

        fCommandProperties.setIsOnQuickToolBar(fQuickAccessCheckBox.isSelected());
        fCommandProperties.setIsShowingLabelOnToolBar(fShowLabelCheckBox.isSelected());

        return fCommandProperties;
    }

    /**
     * Returns the raw editor text with no trimming, unlike the label.
     */
    String getCode()
    {
        return fCodeTextPane.getText();
    }

    /**
     * Each call registers a further listener. The listener reports valid as soon as the document
     * holds at least one character, so deleting the last character sends false, and whitespace
     * alone still counts as valid.
     */
    void setValidityListener(final ValidityListener validityListener)
    {
        fCodeTextPane.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                updateValidity();
            }

            public void removeUpdate(DocumentEvent e)
            {
                updateValidity();
            }

            public void changedUpdate(DocumentEvent e)
            {
                updateValidity();
            }

            private void updateValidity()
            {
                validityListener.validityUpdate((fCodeTextPane.getDocument().getLength() > 0));
            }
        });
    }


// Inner Classes

    private static class CategoryItem
    {
        /**
         * fLabel is the text shown to the user, while fName and fToolSetName identify the category
         * when a command is matched or saved.
         */
        private String  fLabel;
        private String  fName;
        private String  fToolSetName;

        private CategoryItem(TSToolSetContents.Tool category)
        {
            fLabel = category.getLabel();
            fName = category.getName();
            fToolSetName = category.getToolSetName();
        }

        /**
         * The combo box and its editor display the label, which is also what typed text is
         * compared against in getFavoriteCommandProperties.
         */
        public String toString()
        {
            return fLabel;
        }
    }

    private static class IconItem
    {
        /**
         * addIconToComboBox compares this container by reference to detect icons that are already
         * listed.
         */
        private FavoriteIconContainer fIcon;

        public IconItem(FavoriteIconContainer icon)
        {
            fIcon = icon;
        }

        public Icon getIcon()
        {
            return fIcon.getIcon();
        }

        public String getDescription()
        {
            return fIcon.getLabel();
        }

        public String getName()
        {
            return fIcon.getName();
        }

        public String getPath()
        {
            return fIcon.getPath();
        }    

        public FavoriteIconContainer getFavoriteCommandIcon()
        {
            return fIcon;
        }
    }

    /**
     * A single label instance is reused to paint every cell; each call recolors it from the list's
     * selection colors.
     */
    private static class IconRenderer extends MJLabel implements ListCellRenderer
    {
        private IconRenderer()
        {
            setOpaque(true);
            setVerticalAlignment(CENTER);
            setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            if (isSelected)
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            IconItem iconItem = (IconItem) value;
            
            if (iconItem.getDescription() != null)
            {
                setText(iconItem.getDescription());
            }
            
            setIcon(iconItem.getIcon());

            return this;
        }
    }

    /**
     * Reports the M mime type, matching the key this kit is registered under in the constructor.
     */
    private static class SyntaxKitClass extends MKit {
        public String getContentType() {
            return MLanguage.INSTANCE.getMimeType();
        }
    }

    /**
     * Serves both as the browse button's action and as the listener passed to showOpenDialog,
     * which receives the chooser's outcome in stateChanged.
     */
    private class IconBrowseAction extends MJAbstractAction implements ChangeListener
    {
        MJFileChooserPerPlatform  iChooser;
        
        private IconBrowseAction()
        {
            super("...");
            setTip(FavoriteCommandResources.getString("tip.BrowseforIcon"));
        }

        public void actionPerformed(ActionEvent e)
        {
            // Each click creates a new chooser; stateChanged reads the one stored here, so it
            // always sees the latest dialog.
            iChooser = new MJFileChooserPerPlatform();
            iChooser.addChoosableFileFilter(new FileExtensionFilter(
                    FavoriteCommandResources.getString("FilterDescription"),
                    ICON_EXTENSIONS,
                    true));
            iChooser.showOpenDialog(fIconBrowseButton, this);
        }

        public void stateChanged(ChangeEvent ce){
            // Only an approved choice is acted on; any other chooser state does nothing.
            if(iChooser.getState() == JFileChooser.APPROVE_OPTION)
            {
                final ImageIcon loadedIcon = new ImageIcon(iChooser.getSelectedFile().getAbsolutePath());

                // Must wait for icon to load
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        // On a load error, the user sees a message and the chooser opens again
                        // with this same listener, so the cycle repeats until an image loads or
                        // the user cancels.
                        if(loadedIcon.getImageLoadStatus() == MediaTracker.ERRORED)
                        {
                            MJOptionPane.showMessageDialog(null, FavoriteCommandResources.getString("message.UnableToLoadIcon"),
                                           FavoriteCommandResources.getString("title.UnableToLoadIcon"),
                                           MJOptionPane.ERROR_MESSAGE);
                            iChooser.showOpenDialog(fIconBrowseButton, IconBrowseAction.this);
                        }
                        else{
                            // The absolute path is passed to getCustomIcon to get the container
                            // that is added or reselected in the combo box.
                            addIconToComboBox(FavoriteCommandIcons.getCustomIcon(iChooser.getSelectedFile().getAbsolutePath()));
                        }
                    }
                });
            }
        }
    }

    private class IconBrowseButton extends MJButton
    {
        private IconBrowseButton(Action action)
        {
            super(action);
        }

        /**
         * Height follows the icon combo box, and width is the pixel width of " ...  " in the
         * button's current font, which keeps the button narrow.
         */
        public Dimension getPreferredSize()
        {
            Dimension minSize = getMinimumSize();
            minSize.height = fIconComboBox.getPreferredSize().height;
            minSize.width = getFontMetrics(getFont()).stringWidth(" ...  ");
            
            return minSize;
        }
    }

    /**
     * Informs the owner whether the code field currently holds any text.
     */
    interface ValidityListener
    {
        void validityUpdate(boolean valid);
    }

    /**
     * Compares by reference, so only the identical container counts as already listed; a match is
     * selected instead of being added a second time.
     */
    private void addIconToComboBox(FavoriteIconContainer customIcon)
    {
        // Determine if icon was duplicated before bothering to add
        for (int i = 0; i < fIconComboBox.getItemCount(); i++)
        {
            if (((IconItem) fIconComboBox.getItemAt(i)).getFavoriteCommandIcon() == customIcon)
            {
                // Already loaded
                fIconComboBox.setSelectedIndex(i);
                return;
            }
        }
        
        IconItem iconItem = new IconItem(customIcon);

        // Add to list and set as current
        fIconComboBox.addItem(iconItem);
        fIconComboBox.setSelectedItem(iconItem);
    }
}
