/*
 * Button action that opens a directories-only chooser and makes the chosen folder MATLAB's current
 * folder.
 */
package com.mathworks.mlwidgets.explorer.widgets.buttons;

import com.mathworks.common.icons.FolderIcon;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

public class BrowseAction extends MJAbstractAction {

  public BrowseAction() {
    super("", FolderIcon.BROWSE.getIcon());
    setName("...");
    setTip(ExplorerResources.getString("tooltip.browseforFolder"));
  }

  public void actionPerformed(ActionEvent ev) {
    MJFileChooserPerPlatform fcp = new MJFileChooserPerPlatform();

    fcp.setDialogTitle(ExplorerResources.getString("message.SelectDirectory"));
    fcp.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fcp.showOpenDialog((Component) ev.getSource());
    // Cancelling, or approving without a selection, leaves the current folder unchanged.
    if (fcp.getState() == JFileChooser.APPROVE_OPTION) {
      File selFile = fcp.getSelectedFile();
      if (selFile != null) {
        // The absolute path is passed so the new current folder does not depend on how the chooser
        // reports the file.
        MatlabPath.setCWD(selFile.getAbsolutePath());
      }
    }
  }

}
