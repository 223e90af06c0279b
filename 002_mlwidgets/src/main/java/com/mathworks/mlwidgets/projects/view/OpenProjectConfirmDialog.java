/*
 * Asks, before a project opens, whether to save (Save, Don't Save or Cancel), where to save the
 * project file, and which state items to save. The constructor fills the path field with an unused
 * "Untitled" location and wires each button to set fOption. showDialog, called off the event
 * dispatch thread, shows the window and polls fOption until it is set; the caller then reads
 * getSelectedFile and getContexts. The save list is built from active-license state items. Once
 * More Options has been used, the lazily created fSettingsPanel filters both that list and the
 * returned contexts.
 */
package com.mathworks.mlwidgets.projects.view;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mlwidgets.projects.ProjectStateContext;
import com.mathworks.mlwidgets.projects.ProjectUtils;
import com.mathworks.mlwidgets.util.productinfo.ProjectStateItem;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.FileUtils;
import com.mathworks.util.tree.TreeUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * A confirmation dialog displayed before opening a project.
 * Confirmations include asking what the user wants to do if there are unsaved changes, and which
 * state items to save.
 */
public class OpenProjectConfirmDialog extends MJDialog
{

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.projects.view.resources.RES_Project");
    private final JTextField fFileNameField;
    private final JTextArea fSaveList;
    /**
     * Null until the first More Options click, when createMoreOptionsDialog builds it on a
     * background thread; every later click reuses it.
     */
    private MJDialog fMoreOptionsDialog;
    /**
     * Stays null until one of the three buttons is pressed or the window is closed; showDialog
     * polls on this and only returns once it is set.
     */
    private Option fOption;
    /**
     * While this is null, getContexts and getSaveListItems fall back to all active-license state
     * items; after it exists, they follow its selections.
     */
    private ProjectStateSettingsPanel fSettingsPanel;

    /**
     * The user's answer, returned by showDialog and getOption.
     */
    public enum Option
    {
        SAVE, DONT_SAVE, CANCEL
    }

    public OpenProjectConfirmDialog(final Component parent)
    {
        // The owner is the nearest enclosing Frame of parent.
        super(TreeUtils.findAncestorComponent(parent, Frame.class), sRes.getString("openconfirm.title"));

        setName("OpenConfirmDialog");

        // find an unused default project file name
        File defaultProjectFolder = ProjectUtils.getDefaultProjectDirectory();
        File projectDir = FileUtils.getNextNamedFile(defaultProjectFolder, "Untitled", "", new FileFilter[0]);
        // The project file sits inside the new folder and takes that folder's name; a folder named
        // Untitled2 would give .../Untitled2/Untitled2.mlprj.
        final String fileName = (new File(projectDir, projectDir.getName() + ".mlprj")).getAbsolutePath();
        fFileNameField = new JTextField(10);
        fFileNameField.setText(fileName);
        fSaveList = new JTextArea();
        fSaveList.setEditable(false);

        // Create the layout
        getContentPane().setLayout(new FormLayout("4dlu, p:grow, 4dlu", "7dlu, p, 14dlu:grow, p, 4dlu"));
        JComponent inputPanel = createInputPanel();
        CellConstraints cc = new CellConstraints();
        // Column 2 holds the content and columns 1 and 3 are margins; row 2 takes the input panel
        // and row 4 the button bar, while growing row 3 absorbs extra height.
        getContentPane().add(inputPanel, cc.xy(2, 2));

        // Create the buttons
        JButton cancelButton = new JButton(sRes.getString("openconfirm.cancel"));
        cancelButton.setName("CancelButton");

        JButton dontSaveButton = new JButton(sRes.getString("openconfirm.dontSave"));
        dontSaveButton.setName("DontSaveButton");

        JButton saveButton = new JButton(sRes.getString("openconfirm.save"));
        saveButton.setName("SaveButton");

        // Add button actions
        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Save is accepted only when validateFileNameField passes; otherwise an error box
                // is shown, the dialog stays open and fOption stays null, so showDialog keeps
                // waiting.
                if (validateFileNameField())
                {
                    fOption = Option.SAVE;
                    setVisible(false);
                }
                else
                {
                    MJOptionPane.showMessageDialog(OpenProjectConfirmDialog.this,
                                                   sRes.getString("openconfirm.mustChooseFileMessage"),
                                                   sRes.getString("openconfirm.mustChooseFileTitle"),
                                                   JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fOption = Option.CANCEL;
                setVisible(false);
            }
        });
        dontSaveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fOption = Option.DONT_SAVE;
                setVisible(false);
            }
        });
        // Closing the window answers as the Cancel button does
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // This only records the answer; showDialog hides the window once its poll sees the
                // value.
                fOption = Option.CANCEL;
            }
        });

        // Lay out the buttons
        JPanel buttonPanel = ButtonBarFactory.buildRightAlignedBar(cancelButton, dontSaveButton, saveButton);
        getContentPane().add(buttonPanel, cc.xy(2, 4));
        pack();

        // Place the dialog
        Dimension dialogSize = getSize();
        Rectangle bounds = MJUtilities.getScreenBounds();
        // The dialog is centred horizontally and placed one third of the way down the leftover
        // height: a 1000-pixel-high screen and a 400-pixel dialog give y = 200. Math.max keeps the
        // position at 0 when the dialog is larger than the screen.
        bounds.x = Math.max(0, (bounds.width - dialogSize.width) / 2);
        bounds.y = Math.max(0, (bounds.height - dialogSize.height) / 3); // bias towards top
        setLocation(new Point(bounds.x, bounds.y));

        // Place the caret just before the extension
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                // The collapsed selection sits 6 characters before the end, just ahead of
                // ".mlprj", so typing changes the name but keeps the extension.
                int selectionEnd = fileName.length() - ".mlprj".length();
                fFileNameField.setSelectionStart(selectionEnd);
                fFileNameField.setSelectionEnd(selectionEnd);
            }
        });
    }

    /**
     * When the More Options panel exists, this returns its selected contexts; otherwise it derives
     * contexts from all active-license state items.
     */
    public Map<ProjectStateItem, ProjectStateContext> getContexts()
    {
        if (fSettingsPanel != null)
        {
            return fSettingsPanel.getSelectedContexts();
        }
        else
        {
            return ProjectUtils.createStateContextsFromEnabledLicenses(null, ProjectController.getActiveLicenseStateItems());
        }
    }

    /**
     * Blocks the calling thread until a button or closing the window sets fOption, polling every
     * 50 ms. It must not be called on the event dispatch thread, or show() never runs and this
     * loops forever. Interrupts are swallowed, so the wait cannot be cancelled.
     */
    public Option showDialog()
    {
        // show() is queued on the event dispatch thread so that this thread is free to poll.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                show();
            }
        });

        while (fOption == null)
        {
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                // Ignore
            }
        }

        // The window is hidden again because closing the window only sets fOption; after the
        // buttons have already hidden it, this does nothing.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                setVisible(false);
            }
        });

        return fOption;
    }

    public File getSelectedFile()
    {
        // The trimmed text is returned without checks; it is only known to pass validation when
        // showDialog returned SAVE.
        return new File(fFileNameField.getText().trim());
    }

    public Option getOption()
    {
        // Null until a button is pressed or the window is closed.
        return fOption;
    }

    /**
     * Walks up from the typed path and succeeds as soon as the file or any ancestor exists. For
     * /a/b/c.mlprj where only /a exists, it checks c.mlprj, then /a/b, then /a, and returns true.
     * It returns false for blank text, or when the chain of parents reaches null with nothing
     * found.
     */
    private boolean validateFileNameField()
    {
        String fileName = fFileNameField.getText().trim();
        if (fileName.length() == 0)
        {
            return false;
        }

        File file = new File(fileName);
        while (file != null)
        {
            if (file.exists())
            {
                return true;
            }
            file = file.getParentFile();
        }

        return false;
    }

    /**
     * Uses a GridBag grid. Row 0 holds the label, a stretching path field and the browse button.
     * Row 1 holds the "what to save" label across all three columns. Row 2 holds an empty spacer
     * in column 0 and a nested panel spanning columns 1 and 2. Each constraint is cloned from the
     * one before, so it inherits the 3-pixel insets and any value it does not set.
     */
    private JComponent createInputPanel()
    {
        // Create background panel for the dialog.
        JPanel panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        panel.setLayout(layout);

        // Create labels.
        JLabel nameLabel = new JLabel(sRes.getString("openconfirm.saveAs"));
        nameLabel.setName("SaveAsLabel");

        JLabel saveListLabel = new JLabel(sRes.getString("openconfirm.whatToSave"));
        saveListLabel.setName("WhatToSaveLabel");

        JButton moreOptionsButton = new JButton(sRes.getString("openconfirm.moreOptions"));
        moreOptionsButton.setName("MoreOptionsButton");

        final JPanel fileChooserSpacerPanel = new JPanel();
        // The read-only text area takes the label's colours, so it reads as text rather than as an
        // input.
        fSaveList.setBackground(nameLabel.getBackground());
        fSaveList.setForeground(nameLabel.getForeground());
        fSaveList.setBorder(new CompoundBorder(fSaveList.getBorder(), new EmptyBorder(3, 3, 3, 3)));
        fSaveList.setName("SaveList");
        // fSettingsPanel is still null here, so the list starts with every active-license item
        // that is not disabled by default.
        setSaveListItems(getSaveListItems());
        JButton browseButton = new JButton("...")
        {
            // The preferred width is twice the rendered width of "...". Before the button has a
            // Graphics, the default size is used. The minimum and maximum return the same size, so
            // the layout keeps the button narrow.
            public Dimension getPreferredSize()
            {
                // Use the string width to determine the preferred width
                Graphics2D g2d = (Graphics2D) getGraphics();
                if (g2d == null) return super.getPreferredSize();
                Rectangle2D bounds = getFont().getStringBounds(getText(), g2d.getFontRenderContext());
                return new Dimension((int) (2 * bounds.getWidth()), (int) super.getPreferredSize().getHeight());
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
        browseButton.setName("BrowseButton");

        // Add button actions
        browseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                MJFileChooser fc = new MJFileChooser();
                fc.setFileFilter(new javax.swing.filechooser.FileFilter()
                {
                    public boolean accept(File file)
                    {
                        return file.toString().endsWith(".mlprj");
                    }

                    public String getDescription()
                    {
                        return "Project Files (*.mlprj)";
                    }
                });

                // The chooser starts from the current path only if it passes validation. If the
                // file's folder is missing, it falls back one level: for /a/b/c.mlprj with no
                // /a/b, it opens in /a.
                if (validateFileNameField())
                {
                    File file = new File(fFileNameField.getText());
                    File directory = file.getParentFile();
                    if (directory != null && !directory.exists()) directory = directory.getParentFile();
                    if (directory != null) fc.setCurrentDirectory(directory);
                    fc.setSelectedFile(file);
                }

                int returnVal = fc.showSaveDialog(OpenProjectConfirmDialog.this);
                // Any result other than cancel replaces the field with the chosen file's absolute
                // path. The filter only limits what is listed, and no extension is added to the
                // chosen name.
                if (returnVal != JFileChooser.CANCEL_OPTION)
                {
                    fFileNameField.setText(fc.getSelectedFile().getAbsolutePath());
                }
            }
        });
        moreOptionsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showMoreOptionsDialog();
            }
        });

        // Add name labels to panel.
        c.insets = new Insets(3, 3, 3, 3);
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        layout.setConstraints(nameLabel, c);
        panel.add(nameLabel);

        GridBagConstraints nameFieldConstraints = (GridBagConstraints) c.clone();
        nameFieldConstraints.weightx = 1.0;
        nameFieldConstraints.gridx = 1;
        nameFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(fFileNameField, nameFieldConstraints);
        panel.add(fFileNameField);

        GridBagConstraints browseButtonConstraints = (GridBagConstraints) nameFieldConstraints.clone();
        browseButtonConstraints.weightx = 0.0;
        browseButtonConstraints.gridx = 2;
        browseButtonConstraints.fill = GridBagConstraints.NONE;
        layout.setConstraints(browseButton, browseButtonConstraints);
        panel.add(browseButton);

        GridBagConstraints whatToSaveLabelConstraints = (GridBagConstraints) browseButtonConstraints.clone();
        whatToSaveLabelConstraints.gridy = 1;
        whatToSaveLabelConstraints.weightx = 1.0;
        whatToSaveLabelConstraints.gridx = 0;
        whatToSaveLabelConstraints.gridwidth = 3;
        whatToSaveLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(saveListLabel, whatToSaveLabelConstraints);
        panel.add(saveListLabel);

        // The empty spacer fills column 0 of row 2, so the list panel lines up under the path
        // field rather than under the label.
        GridBagConstraints spacerPanelConstraints = (GridBagConstraints) whatToSaveLabelConstraints.clone();
        spacerPanelConstraints.gridy = 2;
        spacerPanelConstraints.gridwidth = 1;
        spacerPanelConstraints.fill = GridBagConstraints.NONE;
        spacerPanelConstraints.weightx = 0.0;
        layout.setConstraints(fileChooserSpacerPanel, spacerPanelConstraints);
        panel.add(fileChooserSpacerPanel);

        JPanel listPanel = new JPanel();
        GridBagLayout listLayout = new GridBagLayout();
        listPanel.setLayout(listLayout);

        // The nested panel has its own GridBag. The scroll pane fills the panel and takes all its
        // extra space, and the More Options button sits to its right, pinned to the top.
        GridBagConstraints listConstraints = (GridBagConstraints) spacerPanelConstraints.clone();
        listConstraints.gridx = 0;
        listConstraints.gridy = 1;
        listConstraints.weightx = 1.0;
        listConstraints.weighty = 1.0;
        listConstraints.fill = GridBagConstraints.BOTH;
        JScrollPane listScrollPane = new JScrollPane(fSaveList);
        listLayout.setConstraints(listScrollPane, listConstraints);
        listPanel.add(listScrollPane);

        GridBagConstraints moreOptionsConstraints = (GridBagConstraints) listConstraints.clone();
        moreOptionsConstraints.gridx = 1;
        moreOptionsConstraints.weightx = 0.0;
        moreOptionsConstraints.weighty = 0.0;
        moreOptionsConstraints.fill = GridBagConstraints.NONE;
        moreOptionsConstraints.anchor = GridBagConstraints.NORTH;
        listLayout.setConstraints(moreOptionsButton, moreOptionsConstraints);
        listPanel.add(moreOptionsButton);

        GridBagConstraints listPanelConstraints = (GridBagConstraints) moreOptionsConstraints.clone();
        listPanelConstraints.gridy = 2;
        listPanelConstraints.gridx = 1;
        listPanelConstraints.gridwidth = 2;
        listPanelConstraints.weightx = 1.0;
        listPanelConstraints.weighty = 1.0;
        listPanelConstraints.fill = GridBagConstraints.BOTH;
        layout.setConstraints(listPanel, listPanelConstraints);
        panel.add(listPanel);

        return panel;
    }

    /**
     * Sorts the given array in place, ignoring case, and joins it with newlines and no trailing
     * one: {"b", "A"} becomes "A\nb", and an empty array clears the text.
     */
    private void setSaveListItems(String[] items)
    {
        Arrays.sort(items, new Comparator<String>()
        {
            public int compare(String string1, String string2)
            {
                return string1.compareToIgnoreCase(string2);
            }
        });
        String newText = "";
        for(String item : items)
        {
            newText += item + "\n";
        }
        if (newText.length() > 0)
        {
            // Chop off last new line character
            newText = newText.substring(0, newText.length() - 1);
        }
        fSaveList.setText(newText);
    }

    /**
     * Once the settings panel exists, items missing from its selected contexts are removed from
     * the lists returned by the controller. The names of remaining items are then collected in map
     * order. An item that is disabled by default is left out even when it is selected, and names
     * that appear under several keys are kept more than once.
     */
    private String[] getSaveListItems()
    {
        Map<String, List<ProjectStateItem>> stateItems = ProjectController.getActiveLicenseStateItems();
        if (fSettingsPanel != null)
        {
            Map<ProjectStateItem, ProjectStateContext> selectedContexts = fSettingsPanel.getSelectedContexts();
            for (List<ProjectStateItem> items : stateItems.values())
            {
                Iterator<ProjectStateItem> iterator = items.iterator();
                while (iterator.hasNext())
                {
                    ProjectStateItem item = iterator.next();
                    if (!selectedContexts.containsKey(item))
                    {
                        iterator.remove();
                    }
                }
            }
        }
        List<String> itemList = new LinkedList<String>();
        for (String key : stateItems.keySet())
        {
            for (ProjectStateItem item : stateItems.get(key))
            {
                if (!item.isDisabledByDefault())
                {
                    itemList.add(item.getName());
                }
            }
        }
        return itemList.toArray(new String[itemList.size()]);
    }

    /**
     * Called from showMoreOptionsDialog's background thread. Cancel resets the settings panel and
     * hides the dialog. OK recomputes the save list on a new thread and then, on the event
     * dispatch thread, applies it and hides the dialog.
     */
    private void createMoreOptionsDialog()
    {
        fSettingsPanel = ProjectStateSettingsPanel.createForAvailableLicenses();
        fMoreOptionsDialog = new MJDialog(OpenProjectConfirmDialog.this,
                                                 sRes.getString("openconfirm.moreoptions.title"));
        fMoreOptionsDialog.setLocationRelativeTo(OpenProjectConfirmDialog.this);

        // Create the buttons
        MJButton cancelButton = new MJButton(sRes.getString("openconfirm.moreoptions.cancel"));
        MJButton okButton = new MJButton(sRes.getString("openconfirm.moreoptions.ok"));

        // Lay out the buttons
        final JPanel buttonPanel = ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);
        fMoreOptionsDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Add button actions
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fSettingsPanel.reset();
                fMoreOptionsDialog.setVisible(false);
            }
        });
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // getSaveListItems runs off the event dispatch thread, and only its result is
                // handed back to Swing.
                new Thread()
                {
                    public void run()
                    {
                        final String[] items = getSaveListItems();
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                // The list is rebuilt from the selections read before
                                // resetWithChanges is called on the panel.
                                setSaveListItems(items);
                                fSettingsPanel.resetWithChanges();
                                fMoreOptionsDialog.setVisible(false);
                            }
                        });
                    }
                }.start();
            }
        });

        // Create a background panel for the dialog.
        MJPanel panel = new MJPanel(new FormLayout("4dlu, 225dlu:grow, 4dlu", "4dlu, p, 4dlu:grow, p, 4dlu"));
        CellConstraints cc = new CellConstraints();
        panel.add(fSettingsPanel, cc.xy(2, 2));
        panel.add(buttonPanel, cc.xy(2, 4));

        fMoreOptionsDialog.setContentPane(panel);
        fMoreOptionsDialog.pack();
    }

    /**
     * The dialog is built on a background thread only if it does not exist yet, and then shown on
     * the event dispatch thread. Because the dialog and panel are reused, selections carry over
     * from one opening to the next.
     */
    private void showMoreOptionsDialog()
    {
        new Thread()
        {
            public void run()
            {
                if (fMoreOptionsDialog == null)
                {
                    createMoreOptionsDialog();
                }

                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        fMoreOptionsDialog.show();
                    }
                });
            }
        }.start();
    }

}
