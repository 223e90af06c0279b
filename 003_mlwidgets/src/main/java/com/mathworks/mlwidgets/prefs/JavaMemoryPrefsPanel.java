/*
 * Builds the Java heap-size preference page, with a slider and a spinner for the maximum heap
 * whose upper bound is a quarter of physical memory. A static initializer runs first. It records
 * physical memory in MB in MemoryConstants.HEAP_MAX: from /proc/meminfo on Linux, a fixed 1024 on
 * Solaris and Mac, and an asynchronous MATLAB "memory" call on Windows. It then loads the stored
 * heap max. createPrefsPanel builds the tracked instance, and commitPrefsChanges(true) later saves
 * its slider value through JavaMemPrefs, which writes the preference key the initializer reads.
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
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.SpinnerNumberModel;

/**
 * User Preferences for Java memory size
 */
public class JavaMemoryPrefsPanel extends MJPanel {

    /**
     * The panel that commitPrefsChanges saves; each createPrefsPanel call replaces it.
     */
    private static JavaMemoryPrefsPanel sPrefsPanel = null;
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs"); //$NON-NLS-$

    private MJSpinner fmaxHeapSpinner;
    private MJSlider fHeapSlider;
    private MJLabel fwarningIcon;
    private MJTextArea fheapMemVerbose;
    private MJLabel frecommended;

    /**
     * Heap max in MB as last loaded or saved, shared by all instances; it seeds the slider and the
     * spinner, and savePrefs updates it.
     */
    private static int sHeapUserMaxSize;
    private static final String sjavaMemKey = "JavaMem";
    private static final String sjavaHeapKey = "Heap";
    private static final String sjavaMaxKey = "Max";

    static {
        // Only the catch block sets this, so the stored preference is read only when detection
        // raised no exception.
        boolean failedSystemCheck = false;
        try {
            // Check if we're in Linux
            if (PlatformInfo.isLinux() || PlatformInfo.isLinux64()){
                String line;
                boolean headfound = false;
                BufferedReader memFile = new BufferedReader(new FileReader("/proc/meminfo"));

                // Reads lines until one contains MemTotal; if the file ends first, readLine
                // returns null and the contains call throws, landing in the catch fallback.
                while (headfound == false) {
                    line = memFile.readLine();
                    if (line.contains("MemTotal")) {
                        String temp = line.substring(line.indexOf(":") + 1);
                        temp = temp.replace("kB", "");
                        temp = temp.trim();
                        // MemTotal is given in kB, so dividing by 1024 gives MB: "MemTotal:
                        // 8167848 kB" becomes "8167848" and then 7976.
                        MemoryConstants.HEAP_MAX = new Integer(temp).intValue() / 1024;
                        headfound = true; // only read the first one
                    }
                }
            } else if (PlatformInfo.isSolaris()|| PlatformInfo.isSolaris64()) {
                // We default to 1GB in Solaris
                MemoryConstants.HEAP_MAX = new Integer(1024);
            } else if (PlatformInfo.isMacintosh()) {
                // We default to 1GB in Mac
                MemoryConstants.HEAP_MAX = new Integer(1024);
            } else { // Only windows left
                if (PlatformInfo.isWindows() || PlatformInfo.isWindowsXP() || PlatformInfo.isWindowsVista()) {
                    // The Windows value arrives later: the worker runs the MATLAB call and then
                    // sets HEAP_MAX on the event thread, so a panel built before it finishes still
                    // sees HEAP_MAX as 0.
                    new MatlabWorker() {
                        public Object runOnMatlabThread() throws Exception {
                            Object[] returnData;
                            // Requests two outputs of the MATLAB memory function and follows a
                            // fixed chain of nested Object arrays from the second one; the element
                            // at the end is passed to runOnAWTEventDispatchThread.
                            returnData = feval("memory",new Object[0],2);
                            returnData = (Object[]) returnData[1];
                            returnData = (Object[]) returnData[1];
                            returnData = (Object[]) returnData[0];
                            returnData = (Object[]) returnData[2];
                            returnData = (Object[]) returnData[1];
                            returnData = (Object[]) returnData[0];
                            return returnData[1];
                        }
                        public void runOnAWTEventDispatchThread(Object staticWS) {
                            // A result of any other type leaves HEAP_MAX unchanged.
                            if (staticWS instanceof double[]) {
                                double[] MWSize = (double[]) staticWS;
                                Long heapMax = new Long(new Double(MWSize[0]).longValue());
                                if (PlatformInfo.isLinux() || PlatformInfo.isLinux64()) {
                                    heapMax = new Long(heapMax.longValue() / 1024);
                                } else {
                                    // Treats the value as a byte count and divides by 1048576
                                    // (1024 × 1024) to get whole MB; 4294967296 becomes 4096.
                                    heapMax = new Long(heapMax.longValue() / 1048576);
                                }
                                MemoryConstants.HEAP_MAX = heapMax.intValue();
                            }
                        }
                    }.start();
                }
            }
        } catch (Exception e) {
            // Fallback when detection throws: the stored heap max is overwritten with 128, and
            // physical memory is taken as 1024 MB.
            sHeapUserMaxSize = 128;
            Prefs.setIntegerPref(sjavaMemKey+sjavaHeapKey+sjavaMaxKey, sHeapUserMaxSize);
            MemoryConstants.HEAP_MAX = new Integer(1024);
            failedSystemCheck = true;
        }
        // If no exceptions were thrown, use the stored setting (default 128MB)
        if (failedSystemCheck == false) {
            // Reads the key "JavaMemHeapMax", which JavaMemPrefs.setHeapMaxSize also writes; the
            // result is 128 if nothing was stored.
            sHeapUserMaxSize = Prefs.getIntegerPref(sjavaMemKey+sjavaHeapKey+sjavaMaxKey, 128);
        }
    }

    /**
     * Constructor for creating a JavaMemoryPrefsPanel
     */
    private JavaMemoryPrefsPanel() {
        int maxHeapSize = 0;

        String mbLabel = sRes.getString("jmpp.mb.label"); //$NON-NLS-$

        FormLayout layout;
        CellConstraints cc = new CellConstraints();
        // Six columns and five rows, where rows 2 and 4 are 5dlu spacers; the spinner sits in
        // column 5 with its MB label in column 6.
        layout = new FormLayout("pref,35dlu,175dlu,5dlu,center:pref,15dlu", //$NON-NLS-$
                "pref,5dlu,center:pref,5dlu,pref"); //$NON-NLS-$

        MJPanel heapMemPanel = new MJPanel(layout);
        heapMemPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("jmpp.heapsize.groupbox"))); //$NON-NLS-$
        heapMemPanel.setName("HeapMemPanel"); 
        heapMemPanel.getAccessibleContext().setAccessibleName(sRes.getString("jmpp.heapsize.groupbox")); //$NON-NLS-$

        // Verbose section
        fheapMemVerbose = new MJTextArea();
        fheapMemVerbose.setLineWrap(true);
        fheapMemVerbose.setWrapStyleWord(true);
        fheapMemVerbose.setText(sRes.getString("jmpp.heapsize.verbose"));
        fheapMemVerbose.setEditable(false);
        fheapMemVerbose.setBackground(this.getBackground());
        heapMemPanel.add(fheapMemVerbose, cc.xyw(1,1,5));

        // Heap Control section
        maxHeapSize = Math.max(MemoryConstants.HEAP_MAX / 4, MemoryConstants.HEAP_MIN);
        fHeapSlider = new MJSlider(MemoryConstants.HEAP_MIN,maxHeapSize);

        // Add labels to the slider - this will be a table of minimum,half of max, and max
        Hashtable labelTable = new Hashtable();
        labelTable.put(new Integer(MemoryConstants.HEAP_MIN), new MJLabel(new Integer(MemoryConstants.HEAP_MIN).toString()));
        // The labels sit at the minimum, the midpoint and the maximum; for the range 128..2048 the
        // middle label is (2048 + 128) / 2 = 1088.
        labelTable.put(new Integer((maxHeapSize + MemoryConstants.HEAP_MIN) / 2), new MJLabel(new Integer((maxHeapSize + MemoryConstants.HEAP_MIN) / 2).toString()));
        labelTable.put(new Integer(maxHeapSize), new MJLabel(new Integer(maxHeapSize).toString()));
        fHeapSlider.setLabelTable(labelTable);
        // Spacing is half the span, so ticks fall on the same three points; 128..2048 gives a
        // spacing of 960.
        fHeapSlider.setMinorTickSpacing(new Integer((maxHeapSize - MemoryConstants.HEAP_MIN)/2));
        fHeapSlider.setPaintLabels(true);
        fHeapSlider.setPaintTicks(true);
        // The slider's bounded range model clamps a stored value that lies outside
        // HEAP_MIN..maxHeapSize into that range.
        fHeapSlider.setValue(sHeapUserMaxSize);
        heapMemPanel.add(fHeapSlider, cc.xyw(1, 3,3));

        // Clamp the stored setting to the spinner's range
        int initialVal = sHeapUserMaxSize;
        // Needed because SpinnerNumberModel's constructor throws IllegalArgumentException when the
        // initial value lies outside its bounds; for example, a stored 4096 with a max of 2048
        // starts at 2048.
        if (sHeapUserMaxSize < MemoryConstants.HEAP_MIN) {
            initialVal = MemoryConstants.HEAP_MIN;
        }
        else if (sHeapUserMaxSize > maxHeapSize) { 
            initialVal = maxHeapSize;
        }

        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(initialVal,
                MemoryConstants.HEAP_MIN, maxHeapSize, MemoryConstants.INCR) {
            // Reason for overloading next/prevValue: Will not wrap and will not
            // go over limits
            public Object getNextValue() {
                // Past a bound the base model returns null; returning the bound instead lets the
                // arrows stop there. At 2040 with step 16 and max 2048, next gives 2048.
                Object ret = super.getNextValue();
                return (ret == null) ? getMaximum() : ret;
            }
            public Object getPreviousValue() {
                Object ret = super.getPreviousValue();
                return (ret == null) ? getMinimum() : ret;
            } };

            fmaxHeapSpinner = new MJSpinner(spinnerModel);
            heapMemPanel.add(fmaxHeapSpinner, cc.xy(5, 3));
            heapMemPanel.add(new MJLabel(mbLabel), cc.xy(6, 3));

            // Sets up the information for the "Recommended" label:
            frecommended = new MJLabel(sRes.getString("jmpp.recommended.label") + ": " + MemoryConstants.HEAP_MIN + " " + sRes.getString("jmpp.mb.label"));
            // The recommended value shown is HEAP_MIN in MB.
            heapMemPanel.add(frecommended, cc.xy(3, 5));

            // Setup warning panel and icon

            FormLayout layout1;
            layout1 = new FormLayout("pref pref","pref"); //$NON-NLS-$
            MJPanel warningPanel = new MJPanel(layout1);
            CellConstraints cc1 = new CellConstraints();
            fwarningIcon = new MJLabel(sRes.getString("jmpp.warning.label"),
                    DialogIcon.INFO_32x32.getIcon(), MJLabel.CENTER);
                            
            warningPanel.add(fwarningIcon,cc1.xy(1, 1));
            // The warning panel starts hidden; both listeners below receive it.
            warningPanel.setVisible(false);

            // Listeners - by doing this, it synchronizes the spinner with the slider and vice versa
            fmaxHeapSpinner.addChangeListener(new maxHeapSpinnerListener(fHeapSlider, warningPanel));
            fHeapSlider.addChangeListener(new HeapSliderListener(fmaxHeapSpinner, warningPanel));

            // add main panel and warning panel
            this.setLayout(new MGridLayout(2,1,4,4,131072));
            new CellConstraints();
            // Heap controls go in the first row of the two-row grid and the warning panel in the
            // second.
            this.add(heapMemPanel);
            this.add(warningPanel);

            this.setSize(600,400);
            this.setVisible(true);
    }

    //-----------------------------------------------------------------
    // Static method
    //-----------------------------------------------------------------

    public static JavaMemoryPrefsPanel getPrefsPanel() {
        // Returns the panel from the latest createPrefsPanel call, or null if none has been made.
        if (sPrefsPanel != null) {
            return sPrefsPanel;
        } else {
            return null;
        }
    }
    public static MJPanel createPrefsPanel() {
        // If someone else is holding a valid reference to the old panel it will be left
        // dangling but it is assumed that they are not still using the old panel.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        // A fresh panel is built each time, so it reads sHeapUserMaxSize and HEAP_MAX as they are
        // at that moment.
        sPrefsPanel = new JavaMemoryPrefsPanel();
        sPrefsPanel.setFocusable( true );
        return sPrefsPanel;
    }

    /**
     * Commits saved changes to preferences
     * to the preferences file.
     */
    public static void commitPrefsChanges( boolean immediately ) {
        // If immediately is false, or no panel has been built, nothing is saved.
        if (immediately && (sPrefsPanel != null)) {
            sPrefsPanel.savePrefs();
        }
    }

    //-----------------------------------------------------------------
    // Support routines for JavaMemoryPrefsPanel
    //-----------------------------------------------------------------

    /**
     * Save the desired change to the preferences file
     * and enforces the rule Hmax >= Hinit
     */
    private void savePrefs() {
        // JavaMemPrefs may store more than the slider value. With a heap initial size of 256 and
        // the slider at 128, the preference becomes 256 while sHeapUserMaxSize below keeps 128,
        // and the next panel opens at 128.
        JavaMemPrefs.setHeapMaxSize(fHeapSlider.getValue());
        sHeapUserMaxSize = fHeapSlider.getValue();
    }

    //-----------------------------------------------------------------
    // Helper methods
    //-----------------------------------------------------------------

    /**
     * Get keys of the Help Table file within a list of strings
     */
    public static String[] getHelpInfo() {
        final String[] helpInfo = new String[2];
        // Returns the help map file name together with this page's topic key.
        helpInfo[0] = MLHelpServices.getMapfileName("matlab","matlab_env");
        helpInfo[1] = "java_heap_prefs";
        return helpInfo;
    }
}
