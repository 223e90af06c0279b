/*
 * Lets the user turn multithreaded computation on or off and choose an automatic or manual
 * computational thread count, then applies that choice to the native thread count and to a stored
 * integer preference. The constructor builds the widgets and calls populate, which reads the live
 * native count into the widgets and into fInitState. It then lays the widgets out, while
 * updateEnabled keeps their enabled state in step with the checkbox and radio buttons. The static
 * factory keeps the newest instance in sPanel, and commitPrefsChanges later commits that instance,
 * so createPrefsPanel must run before any commit with ok set.
 */
package com.mathworks.mlwidgets.prefs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.Prefs;
import com.mathworks.util.NativeUtil;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MulticorePrefsPanel extends MJPanel
{
    /**
     * Static state.
     */
    private static MulticorePrefsPanel sPanel;
    
    /**
     * Constants.
     */
    public static final String MULTICORE_THREADS_PREF = "GeneralNumComputationalThreads";
    /**
     * Sentinel stored in the preference instead of a count; being negative, it cannot collide with
     * a spinner value, whose minimum is 1.
     */
    private static final int PREF_VALUE_AUTOMATIC = -1;
    /**
     * Second sentinel, meaning multithreading is off; commit pairs it with a native thread count
     * of 1.
     */
    private static final int PREF_VALUE_DISABLED = -2;

    /**
     * Bundle.
     */
    private static final ResourceBundle BUNDLE = 
            ResourceBundle.getBundle("com/mathworks/mlwidgets/prefs/resources/RES_Prefs");

    /**
     * UI.
     */
    private final MJCheckBox fEnabled;
    private final MJLabel fLabel;
    private final MJSpinner fSpinner;
    private final MJRadioButton fAutomatic;
    private final MJRadioButton fManual;
    private final MJLabel fManualLabel;

    /**
     * State.
     */
    private int fInitState;

    /**
     * Factory method.
     */
    public static synchronized MJPanel createPrefsPanel()
    {
        // Each call replaces the previous instance, so only the most recently created panel is
        // committed.
        sPanel = new MulticorePrefsPanel();
        return sPanel;
    }

    /**
     * HelpID support.
     */
    public static String[] getHelpInfo()
    {
        // Returns the help map file and the topic id as a two-element array, map file first.
        String mapFile = MLHelpServices.getMapfileName("matlab", "matlab_prog");
        String id = "matlab_prog_multithreading_prefs";
        return new String[]{mapFile, id};
    }

    /**
     * Always valid.
     */
    public static boolean validatePrefsPanel()
    {
        return true;
    }

    /**
     * Synchronized at the class level.
     */
    public static synchronized void commitPrefsChanges(boolean ok)
    {
        // A false flag leaves both the native thread count and the stored preference untouched.
        if (ok) {
            sPanel.commit();
        }
    }

    /**
     * Ctor.
     */
    private MulticorePrefsPanel()
    {
        setName("MulticorePrefsPanel");

        // UI: Enable checkbox.
        fEnabled = new MJCheckBox(BUNDLE.getString("multicore.checkbox.enable"));
        fEnabled.setName("EnabledCheckBox");
        // The listener only recomputes enabled states, which gives the same result when repeated,
        // so extra change events from the checkbox do no harm.
        fEnabled.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                updateEnabled();
            }
        });

        // UI: Threads label.
        fLabel = new MJLabel(BUNDLE.getString("multicore.radio.title"));

        // UI: Automatic radio button.
        fAutomatic = new MJRadioButton(MessageFormat.format(BUNDLE.getString("multicore.radio.automatic"),
                                                            NativeUtil.getNumberOfProcessors()));
        fAutomatic.setName("AutomaticRadioButton");

        // UI: Manual radio button.
        fManual = new MJRadioButton(BUNDLE.getString("multicore.radio.manual.part1"));
        fManual.setName("ManualRadioButton");
        // Only the manual button has a listener because selecting Automatic makes the button group
        // deselect Manual, which fires this item event too, so either switch updates the spinner.
        fManual.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                updateEnabled();
            }
        });

        // UI: Manual label.
        fManualLabel = new MJLabel(BUNDLE.getString("multicore.radio.manual.part2"));

        // UI: Spinner.
        fSpinner = new MJSpinner(new SpinnerNumberModel(1, 1, 
                                                        NativeUtil.getMaximumComputationalThreadCount(), 1));
        fSpinner.getAccessibleContext().setAccessibleName(BUNDLE.getString("multicore.spinner.acc"));
        fSpinner.setName("ManualSpinner");

        // Button group.
        final ButtonGroup group = new ButtonGroup();
        // Grouping makes the two radio buttons mutually exclusive, which computeState and commit
        // rely on when they test only fAutomatic.
        group.add(fAutomatic);
        group.add(fManual);

        // Initialize state.
        populate();
        // populate runs only after every widget exists because its setSelected calls can fire the
        // listeners, and updateEnabled touches all widgets; this explicit call also covers the
        // case where no event fired.
        updateEnabled();

        // Build panel.
        setLayout(new BorderLayout());
        add(buildPanel());
    }

    /**
     * Updates the enable status of the labels, the radio buttons and the spinner.
     */
    private void updateEnabled()
    {
        final boolean enabled = fEnabled.isSelected();
        fLabel.setEnabled(enabled);
        fAutomatic.setEnabled(enabled);
        fManual.setEnabled(enabled);
        fManualLabel.setEnabled(enabled);
        // The spinner needs both conditions, so with multithreading on but Automatic chosen it
        // stays greyed while still showing a value.
        fSpinner.setEnabled(enabled && fManual.isSelected());
    }

    /**
     * Sets widget state based on current state of MATLAB.
     */
    private void populate()
    {
        // Use the actual native thread count here.
        fInitState = computeState(false);

        // Compute widget state.
        fEnabled.setSelected(fInitState != PREF_VALUE_DISABLED);
        // Both the disabled and the automatic state select the Automatic button, so ticking the
        // checkbox again defaults to automatic.
        if (fInitState == PREF_VALUE_DISABLED || fInitState == PREF_VALUE_AUTOMATIC) {
            fAutomatic.setSelected(true);
            // Seeding the spinner with the live native count means switching to Manual starts from
            // the count now in use rather than the model's initial 1.
            fSpinner.setValue(NativeUtil.getComputationalThreadCount());
        } else {
            fManual.setSelected(true);
            fSpinner.setValue(fInitState);
        }
    }

    /**
     * Computes state from the UI or from the native thread count.
     */
    private int computeState(boolean checkUi)
    {
        final int state;

        // The UI path encodes the widgets as a single int in the same form as fInitState, so
        // commit can compare the two directly.
        if (checkUi) {
            if (fEnabled.isSelected()) {
                if (fAutomatic.isSelected()) {
                    state = PREF_VALUE_AUTOMATIC;
                } else {
                    state = ((Integer)fSpinner.getValue()).intValue();
                }
            } else {
                state = PREF_VALUE_DISABLED;
            }
        } else {
            // Maps the native count onto the same encoding: with 8 processors, a count of 1 gives
            // DISABLED, 8 gives AUTOMATIC and 3 stays 3; on a single-processor machine a count of
            // 1 reads as DISABLED because that test comes first.
            final int actual = NativeUtil.getComputationalThreadCount();
            if (actual == 1) {
                state = PREF_VALUE_DISABLED;
            } else if (actual == NativeUtil.getNumberOfProcessors()) {
                state = PREF_VALUE_AUTOMATIC;
            } else {
                state = actual;
            }
        }

        return state;
    }

    /**
     * Writes preference and updates native code.
     */
    private void commit()
    {
        // Check for change.
        if (computeState(true) == fInitState) {
            // Example: starting at automatic (-1), the user picks Manual and then Automatic again,
            // so the UI encodes -1, matches fInitState, and nothing is written.
            return;
        }

        // State has changed.
        if (fEnabled.isSelected()) {
            if (fAutomatic.isSelected()) {
                // Automatic applies the processor count read at commit time but stores the
                // AUTOMATIC sentinel rather than that number.
                final int nproc = NativeUtil.getNumberOfProcessors();
                NativeUtil.setComputationalThreadCount(nproc);
                Prefs.setIntegerPref(MULTICORE_THREADS_PREF, PREF_VALUE_AUTOMATIC);
            } else {
                // Manual applies the chosen count and also stores that same number, e.g. 4 in both
                // places.
                final int nproc = ((Integer)fSpinner.getValue()).intValue();
                NativeUtil.setComputationalThreadCount(nproc);
                Prefs.setIntegerPref(MULTICORE_THREADS_PREF, nproc);
            }
        } else {
            // Turning multithreading off means one computational thread, recorded with the
            // DISABLED sentinel.
            NativeUtil.setComputationalThreadCount(1);
            Prefs.setIntegerPref(MULTICORE_THREADS_PREF, PREF_VALUE_DISABLED);
        }
    }

    /**
     * Builds main content panel.
     */
    private JPanel buildPanel() {
        // Column 1 is a fixed pixel indent equal to the checkbox indent, so widgets in column 2
        // line up under the checkbox text.
        final int indent = MJUtilities.getCheckBoxIndent();
        final FormLayout  layout = new FormLayout(
                indent + "px p", 
                "p 4dlu p 4dlu p p");
        final PanelBuilder builder = new PanelBuilder(layout);
        final CellConstraints cc = new CellConstraints();
        // Only the checkbox spans both columns; every other widget sits in the indented column.
        builder.add(fEnabled, cc.xywh(1,1,2,1));
        builder.add(fLabel, cc.xy(2, 3));
        builder.add(fAutomatic, cc.xy(2,5));
        // Row 6 has no gap row before it, so the manual line sits directly under the Automatic
        // button.
        builder.add(buildManualPanel(), cc.xy(2,6));
        return builder.getPanel();
    }

    /**
     * Builds manual panel.
     */
    private JPanel buildManualPanel()
    {
        // Radio button, spinner and trailing label share one row with small gaps, so the two text
        // parts and the spinner read as one line.
        JPanel panel = new JPanel(new FormLayout("p 2dlu p 4dlu p", "p"));
        CellConstraints cc = new CellConstraints();
        panel.add(fManual, cc.xy(1, 1));
        panel.add(fSpinner, cc.xy(3, 1));
        panel.add(fManualLabel, cc.xy(5, 1));
        return panel;
    }
}
