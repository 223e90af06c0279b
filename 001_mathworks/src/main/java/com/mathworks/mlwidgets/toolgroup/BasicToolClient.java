/*
 * Defines the single desktop client named DataBrowserContainer that a tool group hosts beside its
 * documents, holding one caller-supplied panel at a time. The constructor makes it a one-instance
 * session guest that the user can neither undock nor close. It has no menu bar and a 240 by 240
 * preferred size that is kept while docked.
 */
package com.mathworks.mlwidgets.toolgroup;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTGroupPropertyProvider;
import com.mathworks.widgets.desk.DTProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JPanel;

public class BasicToolClient extends DTClientBase
{

    private static final long serialVersionUID = 1L;
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.shared.controllib.resources.RES_Desktop");
    public static final String NAME = "DataBrowserContainer";
    public static final String TITLE = sRes.getString("databrowser.title");

    public BasicToolClient(DTGroupPropertyProvider group)
    {
        super();

        setName(NAME);
        setClientName(NAME);
        setTitle(TITLE);

        setGroup(group);

        setIsSessionGuest(true);
        setMultipleInstances(false);
        setPermitUserUndock(false);
        setPermitUserClose(false);

        setMenuBar(null);
        setDontMergeMenu(true);
        setDontReopen(true);

        setLayout(new BorderLayout());
        setHonorPreferredSizeWhenDocked(true);
        setPreferredSize(new Dimension(240, 240));
    }
    
    public String getClientName()
    {
        return ((String) getClientProperty(DTProperty.NAME));
    }

    public String getTitle()
    {
        return ((String) getClientProperty(DTProperty.TITLE));
    }

    public void setTitle(String title)
    {
        super.setTitle(title);
    }

    public void setMinimized(boolean minimize)
    {
        // Goes through the shared MATLAB desktop, so it only takes effect once this client has
        // been added to the desktop.
        MatlabDesktopServices.getDesktop().setClientMinimized(this, minimize);
    }

    public void setPanel(JPanel myPanel)
    {
        // Clearing first keeps exactly one child in the center slot; revalidate and repaint make
        // the swap visible when the client is already showing.
        this.removeAll();
        this.add(myPanel, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }
}
