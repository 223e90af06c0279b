/*
 * Window for editing or creating a favorite command, holding a FavoriteCommandEditPane above a row
 * of Test, Save and Cancel (or OK when read-only) and Help buttons. invoke() is the entry point:
 * it looks up the static sDialogMap by command name and raises an editor already open for that
 * name instead of creating another. The constructor registers the dialog in that map and dispose()
 * removes it; closing the window also goes through dispose. Save hands the pane's properties to
 * FavoriteCommands, adding a command when the original had no name and updating it otherwise. The
 * window size is stored in preferences when the user closes it.
 */
package com.mathworks.mlwidgets.favoritecommands;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.toolstrip.MatlabToolSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JFrame;

/**
 * Simple dialog for editing favorite commands
 * Keeps track of all open dialogs so that attempts to open a second
 * window for the same command will instead move the existing
 * window to the front
 */
public class FavoriteCommandEditDialog extends MJFrame
{
    private final FavoriteCommandEditPane fEditPane;
    /**
     * Properties the dialog opened with. Their name is the map key removed in dispose(), and when
     * non-null it identifies the entry SaveAction replaces.
     */
    private final FavoriteCommandProperties fOriginalProperties;
    private MJButton fDefaultButton; // either "cancel" or "ok" for read-only
    /**
     * At most one open editor per command name, shared by all dialogs. A HashMap accepts a null
     * key, so all editors for unnamed (new) commands share one slot and only one can be open at a
     * time.
     */
    static Map <String, FavoriteCommandEditDialog> sDialogMap =
            new HashMap<String, FavoriteCommandEditDialog>();

    // Persistent preferences
    private static final String EDITOR_PREF = "FavoriteCommandEditor";
    /**
     * Preference keys are EDITOR_PREF plus these suffixes, e.g. "FavoriteCommandEditorWidth".
     */
    private static final String WIDTH_KEY = "Width";
    private static final String HEIGHT_KEY = "Height";

    FavoriteCommandEditDialog(JFrame parent,
                              FavoriteCommandProperties properties,
                              boolean isReadOnly)
    {
        fOriginalProperties = properties;

        setName("FavoriteCommandEditDialog"); //$NON-NLS-1$
        getRootPane().putClientProperty("keep-popups-open", Boolean.TRUE); //$NON-NLS-1$
        getAccessibleContext().setAccessibleName(FavoriteCommandResources.getString("title.CommandEditDialog"));

        // Closing the window disposes the frame, which runs the overridden dispose() and frees the
        // map entry.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setCloseOnEscapeEnabled(true);

        // Add the main content
        fEditPane = new FavoriteCommandEditPane(isReadOnly);
        // The pane gets a new properties object built from the originals rather than the
        // originals, which stay in fOriginalProperties for dispose() and SaveAction.
        fEditPane.setFavoriteCommandProperties(new FavoriteCommandProperties(properties));
        getContentPane().add(fEditPane.getComponent(), BorderLayout.CENTER);

        // Create the buttons and add to the bottom of the dialog.
        MJPanel buttonPanel = new MJPanel(new FlowLayout());
        final MJButton testButton = new MJButton(new TestAction());
        testButton.setName("testButton"); //$NON-NLS-1$
        testButton.getAccessibleContext().
            setAccessibleName(FavoriteCommandResources.getString("accessible.Test"));
        buttonPanel.add(testButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        // Read-only mode offers only OK, which closes without saving. Edit mode offers Save,
        // enabled only while the pane reports valid input, plus Cancel.
        if (isReadOnly) {
            MJButton okButton = new MJButton(new OkAction());
            okButton.setName("OKButton"); //$NON-NLS-1$
            okButton.getAccessibleContext().
                setAccessibleName(FavoriteCommandResources.getString("accessible.Cancel"));
            buttonPanel.add(okButton);
            fDefaultButton = okButton;
        } else {
            final MJButton saveButton = new MJButton(new SaveAction());
            saveButton.setName("saveButton"); //$NON-NLS-1$
            saveButton.getAccessibleContext().
                setAccessibleName(FavoriteCommandResources.getString("accessible.Save"));


            // The pane drives Save's enabled state through this callback: invalid input greys Save
            // out until the pane reports valid input again.
            fEditPane.setValidityListener(new FavoriteCommandEditPane.ValidityListener() {
                public void validityUpdate(boolean isValid)
                {
                    saveButton.setEnabled(isValid);
                }
            });
            buttonPanel.add(saveButton);
            MJButton cancelButton = new MJButton(new CancelAction());
            cancelButton.setName("CancelButton"); //$NON-NLS-1$
            cancelButton.getAccessibleContext().
                setAccessibleName(FavoriteCommandResources.getString("accessible.Cancel"));
            buttonPanel.add(cancelButton);
            fDefaultButton = cancelButton;
        }

        MJButton helpButton = new MJButton(new HelpAction());
        helpButton.setName("helpButton"); //$NON-NLS-1$
        helpButton.getAccessibleContext().
            setAccessibleName(FavoriteCommandResources.getString("accessible.Help"));
        buttonPanel.add(helpButton);


        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Size is stored only on windowClosing, which AWT sends when the user closes the window.
        // Disposing through Save, Cancel or OK skips it.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                Prefs.setIntegerPref(EDITOR_PREF + WIDTH_KEY, getWidth());
                Prefs.setIntegerPref(EDITOR_PREF + HEIGHT_KEY, getHeight());
            }
        });

        // A stored size wins; otherwise 600x350, scaled for the screen resolution.
        int width = Prefs.getIntegerPref(EDITOR_PREF + WIDTH_KEY,
                ResolutionUtils.scaleSize(600));
        int height = Prefs.getIntegerPref(EDITOR_PREF + HEIGHT_KEY,
                ResolutionUtils.scaleSize(350));
        setSize(width, height);

        if (parent != null) {
            WindowUtils.setChildLocationWithinParent(parent, this);
        } else {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Centers on screen when there is no parent. For example, a 1920x1080 screen and a
            // 600x350 window give location (660, 365).
            setLocation((screenSize.width - width) / 2, (screenSize.height - height) / 2);
        }

        // Registration is the last step of the constructor; invoke() relies on it to find this
        // editor later.
        sDialogMap.put(properties.getName(), this);
    }

    @Override
    public void dispose()
    {
        // Removes by the original name, the key used at registration, so renaming the command in
        // the pane leaves no stale entry.
        sDialogMap.remove(fOriginalProperties.getName());
        super.dispose();
    }

    public static void invoke(Component parent,
                              FavoriteCommandProperties props)
    {
        invoke(parent, props, false);
    }

    public static void invoke(Component parent,
                              FavoriteCommandProperties props,
                              boolean isReadOnly)
    {
        invoke(parent, props, FavoriteCommandResources.getString("title.CommandEditDialog"),
                isReadOnly);
    }

    static void invoke(Component parent,
                       FavoriteCommandProperties props,
                       String dialogTitle,
                       boolean isReadOnly)
    {
        // See if an instance already exists
        FavoriteCommandEditDialog dlg = sDialogMap.get(props.getName());
        // When an editor is already open for this name it is only raised; the new props, title and
        // read-only flag are ignored.
        if (dlg != null) {
            dlg.toFront();
            return;
        }

        JFrame parentWindow = (JFrame)WindowUtils.getTopmostWindow(parent);
        dlg = new FavoriteCommandEditDialog(parentWindow, props, isReadOnly);
        // Enter triggers the default button, Cancel in edit mode or OK in read-only mode, so Enter
        // never saves.
        dlg.getRootPane().setDefaultButton(dlg.fDefaultButton);
        dlg.setTitle(dialogTitle);
        dlg.setVisible(true);
        // Called after setVisible so the button can actually take focus.
        dlg.fDefaultButton.requestFocus();
    }

    private class TestAction extends MJAbstractAction
    {
        private TestAction()
        {
            super(FavoriteCommandResources.getString("label.Test"));
        }

        public void actionPerformed(ActionEvent e)
        {
            // Once the test run of the command finishes, this editor is brought back to the front.
            MatlabToolSet.CommandDoneListener listener = new MatlabToolSet.CommandDoneListener()
            {
                public void commandExecutionDone()
                {
                    FavoriteCommandEditDialog.this.toFront();
                }
            };
            // Runs the pane's current code, edited or not, without saving it.
            new MatlabToolSet.CommandAction(fEditPane.getCode(), listener).actionPerformed(e);
        }
    }

    private class SaveAction extends MJAbstractAction
    {
        private SaveAction()
        {
            super(FavoriteCommandResources.getString("label.Save"));
        }

        public void actionPerformed(ActionEvent e)
        {
            FavoriteCommandProperties props = fEditPane.getFavoriteCommandProperties();
            // A null original name marks a new command, which is added; otherwise the original
            // entry is replaced by the edited properties.
            if (fOriginalProperties.getName() == null) {
                FavoriteCommands.getInstance().addCommand(props);
            } else {
                FavoriteCommands.getInstance().updateCommand(fOriginalProperties, props);
            }
            // Disposing also unregisters the editor from sDialogMap.
            FavoriteCommandEditDialog.this.dispose();
        }
    }

    private class CancelAction extends MJAbstractAction
    {
        private CancelAction()
        {
            super(FavoriteCommandResources.getString("label.Cancel"));
        }

        public void actionPerformed(ActionEvent e)
        {
            FavoriteCommandEditDialog.this.dispose();
        }
    }

    private class OkAction extends MJAbstractAction
    {
        private OkAction()
        {
            super(FavoriteCommandResources.getString("label.OK"));
        }

        public void actionPerformed(ActionEvent e)
        {
            FavoriteCommandEditDialog.this.dispose();
        }
    }
    
    private static class HelpAction extends MJAbstractAction
    {
        private HelpAction()
        {
            super(FavoriteCommandResources.getString("label.Help"));
        }

        public void actionPerformed(ActionEvent e)
        {
            // Opens the favorites topic from the environment help map. It needs no dialog state,
            // so the class is static.
            MLHelpServices.cshDisplayTopic(HelpUtils.getMapfileName("matlab", "matlab_env"),
                    "matlab_favorites"); //$NON-NLS-1$
        }
    }
}
