/*
 * Builds the preference panel for choosing whether documentation comes from the web or from an
 * installed copy. When the OptionalDocInstall setting is on, it adds an install section that is
 * shown only for the installed choice. Radio clicks record the choice and report it to
 * DocCenterSettingChangedEventDispatcher. A single listener, registered by the newest panel, keeps
 * the buttons and the install section in step with LOCATION_WEB and LOCATION_INSTALLED events.
 * Whether documentation is installed is probed asynchronously on the MATLAB thread and stored in a
 * static state shared by all panels, which decides whether the not-installed message appears.
 */
package com.mathworks.mde.help;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.help.helpui.DocLocation;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * Panel for specify location of documentation.
 */
class DocCenterLocationPanel implements ComponentBuilder {

    /**
     * UNKNOWN covers both the time before the probe finishes and a probe that returned no root;
     * only DOC_NOT_INSTALLED shows the not-installed message.
     */
    private enum DocInstalledState {
        DOC_INSTALLED,
        DOC_NOT_INSTALLED,
        UNKNOWN
    }

    /**
     * Shared by all panels and, after initialization, written only from the probe's event-thread
     * callback, so a panel built before the probe completes reads the earlier value.
     */
    private static DocInstalledState sDocInstalled = DocInstalledState.UNKNOWN;

    /**
     * Only the listener of the most recently constructed panel is kept; building a new panel
     * removes the previous panel's listener.
     */
    private static DocCenterSettingListener sDocCenterSettingListener;

    private final MJPanel fPanel;
    private final MJRadioButton fWebButton;
    private final MJRadioButton fInstalledButton;
    /**
     * Fixed at construction. When false, fInstallDocPanel and fMessageLabel are never created, and
     * every later use of them is guarded by this flag.
     */
    private final boolean fIsOptionalDocInstall;

    private MJPanel fInstallDocPanel;
    private MJLabel fMessageLabel;
    /**
     * Starts as the constructor argument, is updated by radio clicks and is returned by
     * getSelectedLocation.
     */
    private DocLocation fSelectedLocation;

    /**
     * Reads the OptionalDocInstall setting, which falls back to false when the setting is missing
     * or unreadable.
     */
    DocCenterLocationPanel(final DocLocation docLocation) {
        this(docLocation, isOptionalDocInstall());
    }

    /**
     * Constructor.
     *
     * @param docLocation the initial doc location.
     */
    private DocCenterLocationPanel(final DocLocation docLocation, final Boolean isOptionalDocInstall) {
        // Starts an asynchronous probe; its result is not yet available when the message label
        // below reads the shared state.
        updateDocInstalled();
        fSelectedLocation = docLocation;
        fIsOptionalDocInstall = isOptionalDocInstall;

        fPanel = new MJPanel();
        fPanel.putClientProperty("mwjavaguitest.instance", this); //$NON-NLS-1$
        fPanel.setName("DocCenterLocationPanel");
        fPanel.setLayout(new BorderLayout());

        // Any location other than WEB selects the installed button.
        final boolean web = fSelectedLocation == DocLocation.WEB;

        final ButtonGroup group = new ButtonGroup();

        fInstalledButton = new MJRadioButton(HelpUtils.getLocalizedString("prefs.doc_location.installed"));
        fInstalledButton.setName("DocCenterLocationInstalledButton");
        fInstalledButton.setSelected(!web);
        fInstalledButton.addActionListener(new ButtonActionListener(DocLocation.INSTALLED));
        group.add(fInstalledButton);

        fWebButton = new MJRadioButton(HelpUtils.getLocalizedString("prefs.doc_location.web"));
        fWebButton.setName("DocCenterLocationWebButton");
        fWebButton.setSelected(web);
        fWebButton.addActionListener(new ButtonActionListener(DocLocation.WEB));
        group.add(fWebButton);

        // The narrow 2dlu leading column indents the buttons; web sits above installed, and the
        // optional install section takes a third row that is appended later.
        final FormLayout layout = new FormLayout("2dlu, pref", "pref, pref");
        final PanelBuilder builder = new PanelBuilder(layout);
        final CellConstraints cc = new CellConstraints();

        // Add web and installed button
        builder.add(fWebButton, cc.xy(2, 1));
        builder.add(fInstalledButton, cc.xy(2, 2));

        // Add optional doc install panel
        if (fIsOptionalDocInstall) {
            // The install section stacks, in an 11dlu-indented column, the not-installed message,
            // the install button beside an internet-required note, and an informational line about
            // what follows installation.
            fInstallDocPanel = new MJPanel();
            fInstallDocPanel.setLayout(new BorderLayout());
            final MJButton documentationButton = new MJButton(HelpUtils.getLocalizedString("prefs.doc_location.install_doc"));
            documentationButton.setOpaque(true);
            documentationButton.setContentAreaFilled(true);
            documentationButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(final ActionEvent actionEvent) {
                        // installDocumentation queues its work until MATLAB is ready, so the click
                        // returns at once.
                        installDocumentation();
                    }
                }
            );
            final MJLabel onlineRequiredLabel = new MJLabel(HelpUtils.getLocalizedString("prefs.doc_location.internet_connection_required"));

            final FormLayout docInstallPanelLayout1 = new FormLayout("pref, 8dlu, pref", "pref");
            final PanelBuilder docInstallPanelBuilder1 = new PanelBuilder(docInstallPanelLayout1);
            final CellConstraints cc1 = new CellConstraints();
            docInstallPanelBuilder1.add(documentationButton, cc1.xy(1, 1));
            docInstallPanelBuilder1.add(onlineRequiredLabel, cc1.xy(3, 1));

            final MJPanel stubPanel = new MJPanel();
            stubPanel.setLayout(new BorderLayout());
            stubPanel.add(docInstallPanelBuilder1.getPanel());

            fMessageLabel = new MJLabel(HelpUtils.getLocalizedString("prefs.doc_location.doc_not_installed"));
            fMessageLabel.setVisible(isDocNotInstalled());
            final MJLabel afterDocInstallLabel = new MJLabel(HelpUtils.getLocalizedString("prefs.doc_location.after_doc_install"));
            afterDocInstallLabel.setIcon(DialogIcon.INFO.getIcon());

            final FormLayout docInstallPanelLayout2 = new FormLayout("11dlu, pref", "pref, pref, pref");
            final PanelBuilder docInstallPanelBuilder2 = new PanelBuilder(docInstallPanelLayout2);
            final CellConstraints cc2 = new CellConstraints();

            docInstallPanelBuilder2.add(fMessageLabel, cc2.xy(2, 1));
            docInstallPanelBuilder2.add(stubPanel, cc2.xy(2, 2));
            docInstallPanelBuilder2.add(afterDocInstallLabel, cc2.xy(2, 3));
            fInstallDocPanel.add(docInstallPanelBuilder2.getPanel());

            layout.appendRow(RowSpec.decode("pref"));
            builder.add(fInstallDocPanel, cc.xy(2, 3));
            // The install section is visible only while the installed location is selected.
            fInstallDocPanel.setVisible(!web);
        }

        builder.getPanel().getAccessibleContext().setAccessibleName(HelpUtils.getLocalizedString("prefs.doc_location.title"));
        builder.setBorder(BorderFactory.createTitledBorder(HelpUtils.getLocalizedString("prefs.doc_location.title")));
        fPanel.add(builder.getPanel());

        // Add feed back listener.
        if (sDocCenterSettingListener != null) {
            removeListeners();
        }
        sDocCenterSettingListener = new DocCenterSettingListener() {
            // Keeps the radio pair consistent with the broadcast location and shows or hides the
            // install section, revalidating so the layout resizes. On LOCATION_INSTALLED, the
            // not-installed message is re-read from the shared state, which may hold the probe's
            // result by then. Any other event value passes through the switch untouched.
            public void docCenterSettingChanged(final DocCenterSettingChangedEventDispatcher.DocCenterSettingChangedEvent e) {
                switch (e) {
                    case LOCATION_WEB:
                        if (!fWebButton.isSelected()) {
                            fWebButton.setSelected(true);
                        }
                        if (fInstalledButton.isSelected()) {
                            fInstalledButton.setSelected(false);
                        }
                        if (fIsOptionalDocInstall) {
                            fInstallDocPanel.setVisible(false);
                            fPanel.revalidate();
                            fPanel.repaint();
                        }
                        break;

                    case LOCATION_INSTALLED:
                        if (fWebButton.isSelected()) {
                            fWebButton.setSelected(false);
                        }
                        if (!fInstalledButton.isSelected()) {
                            fInstalledButton.setSelected(true);
                        }
                        if (fIsOptionalDocInstall) {
                            fMessageLabel.setVisible(isDocNotInstalled());
                            fInstallDocPanel.setVisible(true);
                            fPanel.revalidate();
                            fPanel.repaint();
                        }
                        break;
                }
            }
        };
        DocCenterSettingChangedEventDispatcher.getInstance().addDocCenterSettingListener(sDocCenterSettingListener);
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    DocLocation getSelectedLocation() {
        return fSelectedLocation;
    }

    /**
     * Only stores the chosen location and broadcasts it; the install section changes visibility
     * only when the setting listener receives the matching event.
     */
    private class ButtonActionListener implements ActionListener {
        final DocLocation iDocLocation;

        ButtonActionListener(final DocLocation docLocation) {
            iDocLocation = docLocation;
        }

        @Override
        public void actionPerformed(final ActionEvent actionEvent) {
            fSelectedLocation = iDocLocation;
            DocCenterSettingChangedEventDispatcher.getInstance().docCenterLocationChanged(fSelectedLocation);
        }
    }

    /**
     * Static, so callers can detach without a panel instance; the field stays set afterwards, so
     * the next panel built calls remove again on that same listener before registering its own.
     */
    static void removeListeners() {
        DocCenterSettingChangedEventDispatcher.getInstance().removeDocCenterSettingListener(sDocCenterSettingListener);
    }

    /**
     * A missing setting and a SettingException on read both yield FALSE.
     */
    private static Boolean isOptionalDocInstall() {
        final Setting<Boolean> optionalDocInstall = getOptionalDocInstallSetting();

        if (optionalDocInstall != null) {
            try {
                return optionalDocInstall.get();
            }
            catch (SettingException e) {
                // No-op
            }
        }

        return Boolean.FALSE;
    }

    private static Setting<Boolean> getOptionalDocInstallSetting() {
        try {
            // Addresses the OptionalDocInstall key under the matlab/help node; a SettingException
            // while creating it yields null.
            final SettingPath settingPath = new SettingPath(new SettingPath(), new String[]{"matlab", "help"});
            return new Setting<Boolean>(settingPath, Boolean.class, "OptionalDocInstall");
        }
        catch (SettingException se) {
            return null;
        }
    }

    private static void installDocumentation() {
        // Waits until MATLAB is ready, then calls the MATLAB installDocumentation service with no
        // arguments, with output going to the console.
        Matlab.whenMatlabReady(new Runnable() {
            @Override
            public void run() {
                final Matlab matlab = new Matlab();
                matlab.fevalConsoleOutput("matlab.internal.doc.services.installDocumentation", null);
            }
        });
    }

    /**
     * UNKNOWN counts as not missing here, so the message stays hidden until the probe finds that
     * documentation is absent.
     */
    private static boolean isDocNotInstalled() {
        return sDocInstalled.equals(DocInstalledState.DOC_NOT_INSTALLED);
    }

    private static void setDocInstalled(final DocInstalledState docInstalled) {
        sDocInstalled = docInstalled;
    }

    /**
     * Exceptions from scheduling are swallowed, which leaves the shared state unchanged.
     */
    private static void updateDocInstalled() {
        try {
            Matlab.whenMatlabReady(new Runnable() {
                @Override
                public void run() {
                    findInstalledDoc();
                }
            });
        }
        catch (Exception e) {
            // No-op
        }
    }

    /**
     * Fetches the support package root on the MATLAB thread, then classifies it on the event
     * thread.
     */
    private static void findInstalledDoc() {
        final MatlabWorker<String> findInstalledDocWorker = new MatlabWorker<String>() {
            @Override
            public String runOnMatlabThread() {
                String root;

                try {
                    // Any failure becomes null, which the event-thread side treats as a reason to
                    // leave the state alone.
                    root = (String)Matlab.mtFeval("matlabshared.supportpkg.getSupportPackageRoot", new Object[]{}, 1);
                }
                catch (Exception e) {
                    root = null;
                }

                return root;
            }

            @Override
            public void runOnAWTEventDispatchThread(final String root) {
                if (root == null) {
                    return;
                }

                // An empty root means no support package folder, so documentation counts as not
                // installed.
                if (root.isEmpty()) {
                    setDocInstalled(DocInstalledState.DOC_NOT_INSTALLED);
                    return;
                }

                final File helpDir = new File(root, "help");

                if (!helpDir.exists()) {
                    setDocInstalled(DocInstalledState.DOC_NOT_INSTALLED);
                }
                else {
                    final File docCenterIdx1 = new File(helpDir, "index.html");
                    final File docCenterIdx2 = new File(helpDir, "documentation-center.html");

                    if (!docCenterIdx1.exists() && !docCenterIdx2.exists()) {
                        setDocInstalled(DocInstalledState.DOC_NOT_INSTALLED);
                    }
                    else {
                        setDocInstalled(DocInstalledState.DOC_INSTALLED);
                    }
                }
            }
        };

        // Returns immediately; the state changes only when the event-thread callback runs.
        findInstalledDocWorker.start();
    }
}
