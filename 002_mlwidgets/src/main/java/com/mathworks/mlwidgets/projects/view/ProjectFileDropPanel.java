/*
 * Offers a choice for files dropped onto a project: copy them into the project folder, or add
 * their folders. The constructor picks the option wording; for a single file it names that file,
 * the project folder and the file's own folder. The two radio buttons share a ButtonGroup, and
 * Copy starts selected. getOption reports whichever is selected. A message label, the two buttons
 * and a spacer are stacked vertically.
 */
package com.mathworks.mlwidgets.projects.view;

import com.jidesoft.swing.MultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;

public class ProjectFileDropPanel extends MJPanel
{
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.projects.view.resources.RES_Project");
    private final MJRadioButton fCopyButton;
    private final MJRadioButton fAddButton;
    private final MultilineLabel fMessageLabel;

    public enum Option
    {
        COPY, ADD
    }

    /**
     * Falls back to the whole path when the name is empty, as File.getName returns "" for a
     * filesystem root such as "/".
     */
    private static String getShortName(File file)
    {
        if (file.getName().length() == 0) return file.toString();
        else return file.getName();
    }

    public ProjectFileDropPanel(File projectFolder, File[] files)
    {
        setName("ProjectFileDropPanel");

        // Option titles used when several files are dropped.
        String copyOptionTitle = MessageFormat.format(sRes.getString("filedrop.copyfiles"), projectFolder);
        String addOptionTitle = sRes.getString("filedrop.addfolders");

        // Special treatment of a single file drop.
        if (files.length == 1)
        {
            // only one file being dropped
            copyOptionTitle = MessageFormat.format(sRes.getString("filedrop.copyfile"),
                                                   getShortName(files[0]), getShortName(projectFolder));
            // The add option names the folder that contains the dropped file.
            addOptionTitle = MessageFormat.format(sRes.getString("filedrop.addfolder"),
                                                  getShortName(files[0].getParentFile()));
        }

        // Create radio buttons.
        fCopyButton = new MJRadioButton(copyOptionTitle);
        fCopyButton.setName("CopyButton");
        fAddButton = new MJRadioButton(addOptionTitle);
        fAddButton.setName("AddButton");
        fMessageLabel = new MultilineLabel(sRes.getString("filedrop.copyOrAdd"));

        // Create a ButtonGroup.
        ButtonGroup copyOrAddOptionButtonGroup = new ButtonGroup();
        copyOrAddOptionButtonGroup.add(fCopyButton);
        copyOrAddOptionButtonGroup.add(fAddButton);

        // Lay out the components.
        GridBagLayout gridbag = new GridBagLayout();
        setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 100.0;
        c.weighty = 0.0;
        gridbag.setConstraints(fMessageLabel, c);
        add(fMessageLabel);

        // Each clone keeps the insets, horizontal fill and weight; only the row changes.
        GridBagConstraints messageConstraints = (GridBagConstraints) c.clone();
        messageConstraints.gridy = 1;
        gridbag.setConstraints(fCopyButton, messageConstraints);
        add(fCopyButton);

        GridBagConstraints copyButtonConstraints = (GridBagConstraints) messageConstraints.clone();
        copyButtonConstraints.gridy = 2;
        gridbag.setConstraints(fAddButton, copyButtonConstraints);
        add(fAddButton);

        MJPanel spacerPanel = new MJPanel();

        // The spacer in row 3 takes all extra height and width, which keeps the message and
        // buttons packed at the top.
        GridBagConstraints spacerPanelConstraints = (GridBagConstraints) copyButtonConstraints.clone();
        spacerPanelConstraints.gridy = 3;
        spacerPanelConstraints.weightx = 100.0;
        spacerPanelConstraints.weighty = 100.0;
        spacerPanelConstraints.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(spacerPanel, spacerPanelConstraints);
        add(spacerPanel);

        // Copy starts selected, so getOption returns COPY unless the user picks the add button.
        fCopyButton.setSelected(true);
    }

    public Option getOption()
    {
        // ADD is returned whenever the copy button is not selected.
        return fCopyButton.isSelected() ? Option.COPY : Option.ADD;
    }
}
