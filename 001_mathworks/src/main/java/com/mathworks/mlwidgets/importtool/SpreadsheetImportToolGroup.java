package com.mathworks.mlwidgets.importtool;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.widgets.desk.DTGroupAdapter;
import com.mathworks.widgets.desk.DTGroupBase;
import com.mathworks.widgets.desk.DTGroupEvent;
import com.mathworks.widgets.desk.DTProperty;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * SpreadsheetImportToolGroup is the group that all open Spreadsheet Import Tool clients will be part of.
 */
public class SpreadsheetImportToolGroup extends DTGroupBase {

    /**
     * One group per name, shared by all callers. Access is guarded by the synchronized getInstance
     * methods.
     */
    private static Hashtable<String, SpreadsheetImportToolGroup> sGroups =
        new Hashtable<String, SpreadsheetImportToolGroup>();
    public static String DEFAULT_GROUP_NAME = "SpreadsheetImportTool"; //$NON-NLS-1$

    protected SpreadsheetImportToolGroup(String name) {
        setGroupName(name);
        setIconAndTitle();
        // The group is registered as a guest.
        setIsGuest(true);
    }

    protected void setIconAndTitle() {
        setTitle(ImportToolUtils.getResourceString("spreadhseetimport.title")); //$NON-NLS-1$
        setSmallIcon(ImportToolUtils.getResourceIcon("import_16.png")); //$NON-NLS-1$
        setIcon(ImportToolUtils.getResourceIcon("importAction.png")); //$NON-NLS-1$
    }

    /**
     * Returns the single instance of the group with the default name. If the instance does not
     * already exist, it is created.
     *
     * @return SpreadsheetImportToolGroup
     */
    public synchronized static SpreadsheetImportToolGroup getInstance() {
        return getInstance(DEFAULT_GROUP_NAME);
    }

    /**
     * Returns the single instance of the group with a particular name. If the instance does not
     * already exist, it is created.
     *
     * @return SpreadsheetImportToolGroup
     */
    public synchronized static SpreadsheetImportToolGroup getInstance(String name) {
        // Created lazily. Because getInstance is synchronized, two threads can't create two groups
        // with the same name.
        if (!sGroups.containsKey(name)) {
            sGroups.put(name, new SpreadsheetImportToolGroup(name));
        }
        return sGroups.get(name);
    }

    @Override
    protected void setParentDesktop(Desktop desktop) {
        super.setParentDesktop(desktop);
        Desktop desk = MatlabDesktopServices.getDesktop();
        // One listener is added every time a parent desktop is set, so setting it more than once
        // adds more listeners.
        String groupName = (String)getGroupProperty(DTProperty.NAME);
        // Listen for the group closing so the open clients can be cleaned up.
        if (desk != null) {
            desk.addGroupListener(groupName, new GroupClosingListener(groupName));
        }
    }

    /**
     * GroupClosingListener closes all SpreadsheetImportClients within the SpreadsheetImportToolGroup
     * being closed once the user confirms the close during an attemptToExit event.
     */
    static class GroupClosingListener extends DTGroupAdapter {

        private String fGroupName;

        GroupClosingListener(String group) {
            fGroupName = group;
        }

        /**
         * This is called when the group is closing
         */
        @Override
        public void groupClosing(DTGroupEvent e) {

            Desktop desk = MatlabDesktopServices.getDesktop();
            if (desk == null) {
                return;
            }
            Component[] members = desk.getGroupMembers(fGroupName);

            List<SpreadsheetImportClient> importTools = new ArrayList<SpreadsheetImportClient>();
            for (Component member : members) {
                if (member instanceof SpreadsheetImportClient) {
                    importTools.add((SpreadsheetImportClient)member);
                }
            }

            // no secondary confirmation needed if no import tools are open
            if (importTools.size() <= 0) {
                return;
            }

            // A confirmation is asked only when the whole desktop is closing. A plain group close
            // goes ahead without a prompt.
            if (desk.isAttemptingClose()) {
                int response = MJOptionPane.showConfirmDialog(desk.getMainFrame(),
                        ImportToolUtils.getResourceString("messages.vetoclose"), //$NON-NLS-1$
                        ImportToolUtils.getResourceString("error.title"),
                        MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.QUESTION_MESSAGE);

                // Zero is the OK choice of OK_CANCEL_OPTION. The listener is removed first so that
                // removing the clients doesn't trigger groupClosing again.
                if (response == 0) {
                    MatlabDesktopServices.getDesktop().removeGroupListener(fGroupName, this);
                    // remove the clients from the desktop and clean them up
                    for (SpreadsheetImportClient importTool : importTools) {
                        desk.removeClient(importTool);
                        // Each client is removed from the desktop before it is cleaned up.
                        importTool.cleanup(true);
                    }
                } else {
                    // veto the original close
                    getInstance(fGroupName).vetoClose();
                }
            }
        }
    }
}
