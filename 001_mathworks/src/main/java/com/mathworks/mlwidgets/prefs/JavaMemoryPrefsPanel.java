/*
 * Builds a preference panel where the user picks a maximum Java heap size in MB with a slider and
 * a spinner that keep each other in step. An info panel shows when the choice differs from the
 * running heap, and a warning panel shows when it falls outside a recommended range. On commit the
 * slider value goes to JavaMemPrefs.setHeapMax. The top of that range is a quarter of physical
 * memory. It is detected per platform and cached in a static field, so later panels reuse it. On
 * Windows the detection finishes asynchronously and then rebuilds the range. commitPrefsChanges
 * saves only after createPrefsPanel has made a panel.
 */
package com.mathworks.mlwidgets.prefs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSlider;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JavaMemoryPrefsPanel extends MJPanel {
    private static final int MB_IN_GB = 1024;
    private static final int KB_IN_MB = 1024;
    /**
     * Bytes per MB (1048576), used to turn byte counts from the OS bean and the Windows query into
     * MB.
     */
    private static final long MB = 1024 * KB_IN_MB;
    private static final Object[] EMPTY = new Object[0];
    private static final int HEAP_MIN_ALLOWED = JavaMemPrefs.getHeapMin();	//absolute lower bound
    /**
     * Replaced by initSliderSpinner; the 1024 only shows in the warning text set before that first
     * call.
     */
    private int fHeapMaxAllowed = MB_IN_GB;						//forced upper bound, 1 GB initially

    /**
     * Zero means physical memory is not known yet; the constructor detects it only while it is
     * still zero, and every later panel reuses the value.
     */
    private static int sMemMaxMB = 0; /* total memory available on the machine */

    private static final int INCR_MB = 16;

    /**
     * The most recently created panel; commitPrefsChanges saves from it.
     */
    private static JavaMemoryPrefsPanel sPrefsPanel = null;  /* the preferences panel being shown */
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    private MJSlider fHeapSlider;
    private MJSpinner fHeapSpinner;

    /**
     * The saved maximum (or its default) read at construction; it is the starting position of both
     * controls.
     */
    private final int fInitHeapMax = JavaMemPrefs.getHeapMax();
    private static final int HEAP_MAX_CUR = JavaMemPrefs.getHeapMaxCur();
    private JLabel fWarnMsg;


    /**
     * Sets the recommended upper bound, the control ranges, ticks and labels, and returns true
     * when the starting value lies outside the recommended range. It runs once from the
     * constructor and again from the Windows worker once memory is known.
     */
    private boolean initSliderSpinner(int sMemMaxMB) {

        // With 8192 MB detected the bound is 2048; with memory unknown and a running heap of 384
        // it is max(768, 250) = 768.
        fHeapMaxAllowed = (sMemMaxMB==0) ? Math.max(2*JavaMemPrefs.getHeapMaxCur(), 250) : sMemMaxMB/4;
        setWarnMsg();

        //slider extremes
        final int heapMin = Math.min(HEAP_MIN_ALLOWED, Math.min(HEAP_MAX_CUR, fInitHeapMax));
        final int heapMax = Math.max(fHeapMaxAllowed, Math.max(HEAP_MIN_ALLOWED, fInitHeapMax));

        //  Set extremes for JSlider
        fHeapSlider.setMinimum(heapMin);
        fHeapSlider.setMaximum(heapMax);

        final Dictionary labels = new Hashtable();

        // If the slider minimum is more than 30 MB below HEAP_MIN_ALLOWED, the spacing equals that
        // gap so a tick lands on HEAP_MIN_ALLOWED. Otherwise it is half the recommended span, so a
        // tick meets the midpoint label. Example: bounds 64 to 2048 give ticks every 992.
        final int minorTicks = (HEAP_MIN_ALLOWED-heapMin>30) ? (HEAP_MIN_ALLOWED-heapMin) :( ((fHeapMaxAllowed-HEAP_MIN_ALLOWED)) / 2);
        fHeapSlider.setMinorTickSpacing(minorTicks);

        labels.put(HEAP_MIN_ALLOWED, new MJLabel(Integer.toString(HEAP_MIN_ALLOWED)));
        // Midpoint uses integer division, e.g. (2048 + 64) / 2 = 1056.
        labels.put((fHeapMaxAllowed+HEAP_MIN_ALLOWED)/2, new MJLabel(Integer.toString((fHeapMaxAllowed+HEAP_MIN_ALLOWED)/2)));
        labels.put(fHeapMaxAllowed, new MJLabel(Integer.toString(fHeapMaxAllowed)));
        // Outer end labels are added only when they sit at least 100 MB beyond the recommended
        // ends, keeping labels apart.
        if (heapMax >= fHeapMaxAllowed + 100) labels.put(heapMax, new MJLabel(Integer.toString(heapMax)));
        if (heapMin <= HEAP_MIN_ALLOWED - 100) labels.put(heapMin, new MJLabel(Integer.toString(heapMin)));

        fHeapSlider.setLabelTable(labels);
        fHeapSlider.setValue(fInitHeapMax);

        //  Set initial range for JSpinner
        final SpinnerNumberModel spinnerModel = new SpinnerNumberModel(fInitHeapMax, heapMin,
                heapMax, INCR_MB) {
            public Object getNextValue() {
                final Object nextVal = super.getNextValue();
                // At the top, super returns null and the arrow would do nothing, so the value
                // snaps to the maximum. Example: at 1020 with maximum 1024 and step 16, the next
                // value is 1024.
                return nextVal == null ? getMaximum() : nextVal;
            }
            public Object getPreviousValue() {
                final Object prevVal = super.getPreviousValue();
                // Same clamping at the bottom: a step below the minimum returns the minimum.
                return prevVal == null ? getMinimum() : prevVal;
            }
        };
        fHeapSpinner.setModel(spinnerModel);

        return (fInitHeapMax < HEAP_MIN_ALLOWED || fInitHeapMax > fHeapMaxAllowed) ;

    }

    private JavaMemoryPrefsPanel() {
        //  Initialize layout
        FormLayout layout = new FormLayout("pref,35dlu,175dlu:grow,5dlu,center:pref,15dlu",
                "pref,5dlu,center:pref,5dlu,pref");

        CellConstraints constraints = new CellConstraints();

        //  Initialize main panel
        MJPanel mainPanel1 = new MJPanel(layout);
        mainPanel1.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("jmpp.heapsize.groupbox")));
        mainPanel1.setName("HeapMemPanel");
        mainPanel1.getAccessibleContext().setAccessibleName(RESOURCE.getString("jmpp.heapsize.groupbox"));

        //  Create descriptive text area
        MJTextArea descArea = new MJTextArea();
        descArea.setLineWrap(true);
        descArea.setWrapStyleWord(true);
        descArea.setText(RESOURCE.getString("jmpp.heapsize.verbose"));
        descArea.setEditable(false);
        // Matches the panel background so the read-only text area looks like a label.
        descArea.setBackground(this.getBackground());
        mainPanel1.add(descArea,constraints.xyw(1,1,5));

        //  Initialize slider component
        fHeapSlider = new MJSlider();
        fHeapSlider.setName("CurrentHeapValueSlider");
        fHeapSlider.setPaintLabels(true);
        fHeapSlider.setPaintTicks(true);	

        mainPanel1.add(fHeapSlider,constraints.xyw(1,3,3));

        //  Initialize spinner component
        fHeapSpinner = new MJSpinner();
        fHeapSpinner.setName("CurrentHeapValueSpinner");
        mainPanel1.add(fHeapSpinner,constraints.xy(5,3));

        MJLabel mbLabel = new MJLabel(RESOURCE.getString("jmpp.mb.label"));
        mainPanel1.add(mbLabel, constraints.xy(6,3));

        // Shows the running heap size and the default maximum as reference values.
        MJLabel descLabel = new MJLabel(MessageFormat.format(RESOURCE.getString("jmpp.recommended.label"), HEAP_MAX_CUR, JavaMemPrefs.getHeapMaxDefault()));
        descLabel.setName("HeapDefaultMessageLabel");
        mainPanel1.add(descLabel, constraints.xy(3,5));

        //  Initialize informational text panel
        FormLayout layout2 = new FormLayout("pref, pref","pref");
        final MJPanel infoPanel = new MJPanel(layout2);
        final CellConstraints constraints1 = new CellConstraints();

        MJLabel infoLabel = new MJLabel(RESOURCE.getString("jmpp.info.label"),DialogIcon.INFO_32x32.getIcon(),JLabel.CENTER);
        infoPanel.add(infoLabel,constraints1.xy(1,1));


        //  Initialize warning text panel
        FormLayout layout3 = new FormLayout("pref, pref","pref");
        final MJPanel warnPanel = new MJPanel(layout3);
        CellConstraints constraints2 = new CellConstraints();

        fWarnMsg = new MJLabel(DialogIcon.WARNING_32x32.getIcon(), JLabel.CENTER);
        // Needs fWarnMsg to exist; the text uses the initial 1024 bound until initSliderSpinner
        // resets it.
        setWarnMsg();	
        warnPanel.add(fWarnMsg,constraints2.xy(1,1));


        if (sMemMaxMB == 0) {
            //  Initialize max memory
            try {
                if (PlatformInfo.isLinux()||PlatformInfo.isLinux64()) {
                    final BufferedReader BR = new BufferedReader (new FileReader("/proc/meminfo"));

                    try{
                        boolean memFoundLine = false;
                        // Scans lines until MemTotal. For "MemTotal: 16384000 kB" the number after
                        // the colon gives 16384000 / 1024 = 16000 MB. Any read or parse exception
                        // reaches the catch below.
                        while (! memFoundLine) {

                            final String nextLine = BR.readLine();

                            if(nextLine.contains("MemTotal")){
                                sMemMaxMB = Integer.parseInt(nextLine.substring(nextLine.indexOf(':')+1).replace("kB", "").trim())/KB_IN_MB;
                                memFoundLine = true;
                            }
                        } 

                    } finally {

                        // Closing in finally releases the file even when parsing throws.
                        if(BR != null) {
                            BR.close();
                        }
                    } 

                } else if (PlatformInfo.isMacintosh()) {
                    final OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();

                    if (operatingSystemMXBean instanceof com.sun.management.OperatingSystemMXBean) {
                        // Total physical bytes over MB, but never below 1024; a bean without that
                        // method gives 1024.
                        sMemMaxMB = Math.max ( (int)(((com.sun.management.OperatingSystemMXBean) operatingSystemMXBean).getTotalPhysicalMemorySize() / MB), MB_IN_GB );
                    } else {
                        sMemMaxMB =  MB_IN_GB;
                    }
                } else if (PlatformInfo.isWindows()) {

                    (new MatlabWorker<Double>() {
                        @Override
                        public Double runOnMatlabThread() throws Exception {
                            // Follows a fixed path through nested Object arrays in the feval
                            // result; returns 0.0 when the final slot is not a double[].
                            final Object[] memResult = (Object[])
                                    ((Object[])((Object[])((Object[])((Object[])((Object[])((Object[])feval("memory",EMPTY,2))[1])[1])[0])[2])[1])[0];

                            if(memResult[1] instanceof double[]) {
                                return ((double[])memResult[1])[0];
                            } else {
                                return 0.0;
                            }

                        }

                        @Override
                        public void runOnAWTEventDispatchThread(Double currentMemMax) {

                            // A zero result leaves sMemMaxMB at zero, so the current range stays
                            // and the next panel tries again.
                            if(currentMemMax == 0.0) {
                                return;
                            }
                            // Bytes to MB, e.g. 17179869184 / 1048576 = 16384. The range is then
                            // rebuilt and the warning shown or hidden.
                            sMemMaxMB = (int) (((long)currentMemMax.doubleValue()) / MB);
                            boolean warnPanelVisible = initSliderSpinner(sMemMaxMB);
                            warnPanel.setVisible(warnPanelVisible);
                        }
                    }).start();

                }

            } catch(Exception e) {
                // Any failure above falls back to 1024 MB, giving a recommended maximum of 256.
                sMemMaxMB = MB_IN_GB;	  //default fall back 
            }	

        }

        //add spinner modification listener
        fHeapSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                final JSpinner spinner = (JSpinner)changeEvent.getSource();
                final int spinnerValue = (Integer)spinner.getValue();

                // Visibility follows each spinner change.
                infoPanel.setVisible(spinnerValue != HEAP_MAX_CUR);
                warnPanel.setVisible(spinnerValue < HEAP_MIN_ALLOWED || spinnerValue> fHeapMaxAllowed);


                // The slider is updated only when it differs. The slider listener sets the spinner
                // back, and this check ends that loop.
                if (fHeapSlider.getValue() != spinnerValue) {
                    fHeapSlider.setValue(spinnerValue);
                }
            }
        });

        //add slider moved listener
        fHeapSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                final MJSlider currentJSlider = (MJSlider) e.getSource();
                final int sliderValue = currentJSlider.getValue();
                // This pushes the value into the spinner, whose listener then finds the two equal
                // and stops.
                fHeapSpinner.setValue(sliderValue);

            }
        });

        // Listeners are attached before this call, so the setValue calls inside it already keep
        // the two controls in step.
        final boolean warnPanelVisible = initSliderSpinner(sMemMaxMB);

        infoPanel.setVisible(fInitHeapMax != HEAP_MAX_CUR);
        warnPanel.setVisible(warnPanelVisible);

        //  Initialize main panel
        setLayout(new MGridLayout(3,1,4,4,131072));
        add(mainPanel1);
        add(infoPanel);
        add(warnPanel);				
    }
    private void setWarnMsg() {
        fWarnMsg.setText(MessageFormat.format(RESOURCE.getString("jmpp.warn.label"), HEAP_MIN_ALLOWED, fHeapMaxAllowed));
    }

    public static JavaMemoryPrefsPanel getPrefsPanel() {
        return (sPrefsPanel != null) ? sPrefsPanel : null;
    }

    public static MJPanel createPrefsPanel() {
        // Any earlier panel is dropped; only the new one will be saved.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }

        // Create/return panel
        sPrefsPanel = new JavaMemoryPrefsPanel();
        sPrefsPanel.setFocusable(true);

        return sPrefsPanel;
    }

    public static void commitPrefsChanges(boolean realCommit) {
        // Nothing is written when realCommit is false or no panel was created.
        if (realCommit && sPrefsPanel != null) {
            sPrefsPanel.savePrefs();
        }
    }

    private void savePrefs() {
        // Saves the slider, which the listeners keep equal to the spinner; a value equal to the
        // default removes the stored preference.
        JavaMemPrefs.setHeapMax(fHeapSlider.getValue());
    }

    public static String[] getHelpInfo() {
        return new String[] { MLHelpServices.getMapfileName("matlab", "helptargets"),"java_heap_prefs" };
    }
}
