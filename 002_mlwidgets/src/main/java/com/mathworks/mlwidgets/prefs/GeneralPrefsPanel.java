/*
 * Builds the general preferences page for the toolbox path cache, for figure print colors on
 * Windows, and for whether deleted functions are recycled, and applies the choices to preferences
 * and to the running engine through sMatlab. On Windows, a static initializer pushes the stored
 * print-color choice to the engine when the class loads. After that, sUseDefault and
 * sUseBlackAndWhite hold the last applied values, so savePrefs can skip the engine call when
 * nothing changed. createPrefsPanel builds a new panel and stores it in sPrefsPanel, which both
 * commitPrefsChanges and setToolboxCache act on. The inner GPListener ties the cache checkbox, the
 * update button and the rehash completion back to the panel.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;

public class GeneralPrefsPanel extends MJPanel {
    private MJCheckBox fUsePathCache;
    private MJCheckBox fUsePathCacheDiag;
    private MJButton fUpdatePathCache;
    private static final boolean DEFAULT_TOOLBOX_CACHE = true;
    private static final boolean DEFAULT_TOOLBOX_CACHE_DIAG = false;
    private MJRadioButton fUseDefaultCheckbox;
    private MJRadioButton fUseBlackAndWhiteCheckbox;
    private MJRadioButton fUseColorCheckbox;
    /**
     * Static print-color state shared by every panel: true means the default color handling is
     * used, and sUseBlackAndWhite matters only when this is false. Both start true and are read
     * from preferences only on Windows.
     */
    private static boolean sUseDefault = true;
    private static boolean sUseBlackAndWhite = true;
    private MJRadioButton fRecycle;
    private MJRadioButton fPermanent;
    private static final boolean DEFAULT_RECYCLE = false;
    private static final String RECYCLE_KEY = "DeleteFunctionRecycles";
    private static Matlab sMatlab = new Matlab();
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    /**
     * Panel last built by createPrefsPanel. While it is null, commitPrefsChanges does nothing and
     * setToolboxCache only writes the preference.
     */
    private static GeneralPrefsPanel sPrefsPanel = null;
    private GPListener fGPListener;

    static {
        if (PlatformInfo.isWindows())
        {
            sUseDefault = Prefs.getBooleanPref("GeneralUseDefaultColors", true);
            sUseBlackAndWhite = Prefs.getBooleanPref("GeneralUseBlackAndWhite", true);
            setPrintColorChoice();
        }
    }

    private static void setPrintColorChoice()
    {
        if ((PlatformInfo.isWindows()) && (Matlab.isMatlabAvailable()))
        {
            // Maps the two flags to the engine argument: -1 for defaults, 0 for always black and
            // white, 1 for always color. For example, sUseDefault false and sUseBlackAndWhite
            // false give pref 1 and evaluate system_dependent('setprintcolorchoice', 1).
            int pref = -1;
            if (!sUseDefault)
            {
                if (sUseBlackAndWhite)
                    pref = 0;
                else {
                    pref = 1;
                }
            }
            sMatlab.evalNoOutput("system_dependent('setprintcolorchoice', " + pref + ")");
        }
    }

    /**
     * Folds the two cache preferences into a level: 0 when the cache is off, 1 when it is on
     * without diagnostics, and 2 when both are on. The diagnostic flag is ignored while the cache
     * is off, so cache false with diag true still returns 0.
     */
    public static int getToolboxCacheLevel() {
        if (Prefs.getBooleanPref("GeneralUseToolboxCache", true)) {
            if (Prefs.getBooleanPref("GeneralUseToolboxCacheDiag", false)) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Writes the preference at once instead of waiting for commit. It then mirrors the value onto
     * an open panel and refreshes the dependent controls, so that panel does not later save a
     * stale checkbox value back.
     */
    public static void setToolboxCache(boolean turnOn)
    {
        Prefs.setBooleanPref("GeneralUseToolboxCache", turnOn);
        if (sPrefsPanel != null) {
            sPrefsPanel.fUsePathCache.setSelected(turnOn);
            sPrefsPanel.enablePathCacheItems();
        }
    }

    private GeneralPrefsPanel()
    {
        setName("GeneralPrefsPanel");
        this.fUsePathCache = new MJCheckBox(sRes.getString("gtlp.usetoolboxcache"));
        this.fUsePathCache.setName("gtlp.usetoolboxcache");

        this.fUsePathCacheDiag = new MJCheckBox(sRes.getString("gtlp.usetoolboxcachediag"));
        this.fUsePathCacheDiag.setName("gtlp.usetoolboxcachediag");

        this.fUpdatePathCache = new MJButton(sRes.getString("gtlp.updatetoolboxcache"));
        this.fUpdatePathCache.setName("gtlp.updatetoolboxcache");
        this.fUpdatePathCache.setActionCommand("UpdateCache");

        this.fGPListener = new GPListener();
        this.fUpdatePathCache.addActionListener(this.fGPListener);

        this.fUsePathCache.setSelected(Prefs.getBooleanPref("GeneralUseToolboxCache", true));
        this.fUsePathCacheDiag.setSelected(Prefs.getBooleanPref("GeneralUseToolboxCacheDiag", false));

        // Runs before the item listener is attached, so the diagnostic box and update button start
        // enabled only when the stored cache preference is on. From then on, GPListener keeps them
        // in step.
        enablePathCacheItems();
        this.fUsePathCache.addItemListener(this.fGPListener);

        MJPanel toolboxPanel = new MJPanel();
        toolboxPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("gtlp.toolboxcachepanel")));

        MJPanel buttonPanel = new MJPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 18, 0, 0));
        MJPanel updatePanel = new MJPanel(new BorderLayout());
        updatePanel.add(this.fUpdatePathCache, "West");

        toolboxPanel.setLayout(new MGridLayout(0, 1, 4, 2, 196608));
        buttonPanel.setLayout(new MGridLayout(0, 1, 4, 2, 196608));

        toolboxPanel.add(this.fUsePathCache);
        buttonPanel.add(this.fUsePathCacheDiag);
        buttonPanel.add(updatePanel);

        toolboxPanel.add(buttonPanel);

        MJPanel printPanel = new MJPanel();

        printPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("gtlp.figwinprinting")));

        // The print-color radio fields are created only on Windows and stay null elsewhere, which
        // is why savePrefs reads them only under the same check.
        if (PlatformInfo.isWindows())
        {
            ButtonGroup colorPrints = new ButtonGroup();
            this.fUseDefaultCheckbox = new MJRadioButton(sRes.getString("gtlp.usedefaults"), sUseDefault);
            this.fUseDefaultCheckbox.setName("gtlp.usedefaults");

            // Exactly one of the three starts selected: default when sUseDefault is true,
            // otherwise black and white or color according to sUseBlackAndWhite.
            this.fUseBlackAndWhiteCheckbox = new MJRadioButton(sRes.getString("gtlp.alwaysbw"), (!sUseDefault) && (sUseBlackAndWhite));

            this.fUseBlackAndWhiteCheckbox.setName("gtlp.alwaysbw");
            this.fUseColorCheckbox = new MJRadioButton(sRes.getString("gtlp.alwayscolor"), (!sUseDefault) && (!sUseBlackAndWhite));
            this.fUseColorCheckbox.setName("gtlp.alwayscolor");

            colorPrints.add(this.fUseDefaultCheckbox);
            colorPrints.add(this.fUseBlackAndWhiteCheckbox);
            colorPrints.add(this.fUseColorCheckbox);

            printPanel.setLayout(new MGridLayout(0, 1, 4, 2, 196608));

            printPanel.add(new MJLabel(sRes.getString("gtlp.bworcolor")));
            printPanel.add(this.fUseDefaultCheckbox);
            printPanel.add(this.fUseBlackAndWhiteCheckbox);
            printPanel.add(this.fUseColorCheckbox);
        }

        MJPanel mf = new MJPanel(new BorderLayout());
        mf.setLayout(new MGridLayout(0, 1, 4, 2, 196608));
        mf.setBorder(BorderFactory.createTitledBorder(sRes.getString("gtlp.deletepanel")));

        String platformRecycle = "";
        // The recycle label depends on the platform, with the Unix wording used for anything that
        // is neither Windows nor Macintosh.
        if (PlatformInfo.isWindows())
            platformRecycle = sRes.getString("gtlp.recycle.windows");
        else if (PlatformInfo.isMacintosh())
            platformRecycle = sRes.getString("gtlp.recycle.macintosh");
        else {
            platformRecycle = sRes.getString("gtlp.recycle.unix");
        }

        this.fRecycle = new MJRadioButton(platformRecycle);
        this.fRecycle.setName("gtlp.recycle.platform");
        this.fPermanent = new MJRadioButton(sRes.getString("gtlp.recycle.permanent"));
        this.fPermanent.setName("gtlp.recycle.permanent");

        mf.add(this.fRecycle);
        mf.add(this.fPermanent);

        ButtonGroup group = new ButtonGroup();
        group.add(this.fRecycle);
        group.add(this.fPermanent);

        // An absent preference falls back to false, so permanent deletion is preselected.
        if (Prefs.getBooleanPref("GeneralDeleteFunctionRecycles", false))
            this.fRecycle.setSelected(true);
        else {
            this.fPermanent.setSelected(true);
        }
        setLayout(new MGridLayout(0, 1, 4, 4, 131072));
        add(toolboxPanel);
        // printPanel is built on every platform but added only on Windows, the only platform where
        // it gets content.
        if (PlatformInfo.isWindows())
            add(printPanel);
        add(mf);
    }

    public static MJPanel createPrefsPanel()
    {
        if (sPrefsPanel != null)
            sPrefsPanel = null;
        sPrefsPanel = new GeneralPrefsPanel();
        return sPrefsPanel;
    }

    public static void commitPrefsChanges(boolean worked)
    {
        // Saves only when the caller reports success and a panel has been created; otherwise the
        // edits made in the panel are dropped.
        if ((worked) && (sPrefsPanel != null))
            sPrefsPanel.savePrefs();
    }

    private void savePrefs()
    {
        // The cache settings are written unconditionally; only the engine-facing settings below
        // depend on whether something changed.
        Prefs.setBooleanPref("GeneralUseToolboxCache", this.fUsePathCache.isSelected());
        Prefs.setBooleanPref("GeneralUseToolboxCacheDiag", this.fUsePathCacheDiag.isSelected());
        if (PlatformInfo.isWindows()) {
            boolean newUseDefault = this.fUseDefaultCheckbox.isSelected();
            boolean newUseBlackAndWhite = this.fUseBlackAndWhiteCheckbox.isSelected();
            Prefs.setBooleanPref("GeneralUseDefaultColors", newUseDefault);
            Prefs.setBooleanPref("GeneralUseBlackAndWhite", newUseBlackAndWhite);

            // The static flags are updated before setPrintColorChoice because it reads them. The
            // engine is contacted only when either flag differs from the last applied value.
            if ((newUseDefault != sUseDefault) || (newUseBlackAndWhite != sUseBlackAndWhite))
            {
                sUseDefault = newUseDefault;
                sUseBlackAndWhite = newUseBlackAndWhite;
                setPrintColorChoice();
            }
        }

        // Compares the stored preference with the current selection, so the engine's recycle state
        // changes, and the preference is rewritten, only when the user switched options.
        if (Prefs.getBooleanPref("GeneralDeleteFunctionRecycles", false) != this.fRecycle.isSelected())
        {
            if (this.fRecycle.isSelected())
                sMatlab.evalNoOutput("recycle on");
            else {
                sMatlab.evalNoOutput("recycle off");
            }
            Prefs.setBooleanPref("GeneralDeleteFunctionRecycles", this.fRecycle.isSelected());
        }
    }

    private void rehashToolboxCache() {
        // Cursor type 3 is the wait cursor. GPListener.completed resets it to the default cursor
        // once the rehash reports back, whatever the outcome.
        setCursor(Cursor.getPredefinedCursor(3));
        sMatlab.eval("rehash toolboxcache;", this.fGPListener);
    }

    private void enablePathCacheItems() {
        // Both dependent controls follow the cache checkbox, so unchecking it disables the
        // diagnostic option and the update button.
        this.fUsePathCacheDiag.setEnabled(this.fUsePathCache.isSelected());
        this.fUpdatePathCache.setEnabled(this.fUsePathCache.isSelected());
    }

    /**
     * One listener object serves three roles: item events from the cache checkbox, the update
     * button's action, and completion of the rehash evaluation.
     */
    private class GPListener implements ItemListener, CompletionObserver, ActionListener {
        public void itemStateChanged(ItemEvent e) {
            GeneralPrefsPanel.this.enablePathCacheItems();
        }

        public void completed(int retVal, Object userData) {
            GeneralPrefsPanel.this.setCursor(Cursor.getPredefinedCursor(0));
            // A nonzero execution status means the rehash failed, and a message dialog anchored on
            // the cache checkbox reports it. The cursor has already been restored in either case.
            if (Matlab.getExecutionStatus(retVal) != 0)
            {
                MJOptionPane.showMessageDialog(GeneralPrefsPanel.this.fUsePathCache, GeneralPrefsPanel.sRes.getString("gtlpcd.createfailed"), GeneralPrefsPanel.sRes.getString("gtlpcd.title"), 2);
            }
        }

        public void actionPerformed(ActionEvent event)
        {
            // Only the UpdateCache command, set on the update button in the constructor, starts a
            // rehash; any other command is ignored.
            if (event.getActionCommand().equals("UpdateCache"))
                GeneralPrefsPanel.this.rehashToolboxCache();
        }
    }

    public static String[] getHelpInfo()
    {
        // Returns the help map file name first and this page's topic id second.
        return new String[] { MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_general_prefs" };
    }
}
