package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceChange;
import com.mathworks.mlwidgets.workspace.WorkspaceObserver;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.plaf.ToolstripIcons;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * MultiTool button for selecting the format of a datetime variable.
 */
public class DatetimeFormatToolsetSupplier extends AbstractFormatToolsetSupplier
                                           implements TSToolSet.ToolSupplier, PopupListener, ListActionListener {

    private VariableFormatSpecifier fActionProvider = null;
    /**
     * Painted on the button and marked with a check in the popup; replaced by the variable's own
     * format once MATLAB returns one.
     */
    private String fCurrentFormat = "MM/dd/yyyy HH:mm:ss";    // Initialise as default
    /**
     * Holds the formats in the same order as the popup items, so a list index from the popup is
     * also an index into this list.
     */
    private final List<String> fIDs = new Vector<String>();
    private static String sDefaultFormat = null;
    private static String sDefaultDateFormat = null;
    
    // Formats offered in the popup; MATLAB's default formats are appended when the tool is created
    private String[] fDatetimeFormats = {
        "MM/dd/yyyy HH:mm:ss",
        "dd-MMM-yyyy HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss",
        "MM/dd/yyyy",
        "dd-MMM-yyyy",
        "yyyy-MM-dd",
        "HH:mm:ss"
    };

    private String fTempDisplayFormat = null; // The format being temporarily displayed (ie. the format being hovered)
    private String fVariableName = null;
    private String fVariableClass = null; // The class of the variable to detect if a var with the same name was changed to a non supported type 
    /**
     * Static and shared by all instances; each constructor overwrites it.
     */
    private static String[] sMonthsForSample = null;
    private static GregorianCalendar sCurrentDay = null;
    private DatetimeFormatDropDownButton fDropDown = null;
    private PopupList fPopupList = null;
    private static long sLastUpdateTime = 0;
    
    public DatetimeFormatToolsetSupplier(VariableFormatSpecifier formatProvider, String varName) {
        super();
        fActionProvider = formatProvider;
        fVariableName = varName;
        // English locales use short month names for MMM samples ("Mar"), other locales use full
        // names.
        if (Locale.getDefault().toLanguageTag().startsWith("en")) {
            sMonthsForSample = new DateFormatSymbols().getShortMonths();
        } else {
            sMonthsForSample = new DateFormatSymbols().getMonths();
        }
    }

    public JComponent createTool(TSToolSet.ToolLocation toolLocation) {
        String name = ArrayUtils.getResource("datetimeFormat.tooltip");
        final DatetimeFormatDropDownButton dropDown = new DatetimeFormatDropDownButton(name);
        // The tooltip drops every '&' found in the resource text.
        dropDown.setToolTipText(name.replaceAll("&", ""));
        dropDown.setPopupListener(this);

        dropDown.setPreferredSize(fPreferredSize);
        dropDown.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        dropDown.setEnabled(true);

        // In the worker, fetch the current format and the MATLAB default formats
        if (Matlab.isMatlabAvailable()) {
            // The format lookup and mtEval run on the MATLAB thread; the enable result is applied
            // to the button on the event dispatch thread.
            MatlabWorker<Boolean> worker = new MatlabWorker<Boolean>() {
                public Boolean runOnMatlabThread() {
                    boolean enableButton = true;
                    try {
                        // Enable the button (default true)
                        // Disable it when the FormatSpecifier returns no format for the variable
                        String format = fActionProvider.getFormat(fVariableName);
                        if (format != null && !format.isEmpty()) {
                            fCurrentFormat = format;
                        } else {
                            // A null or empty format leaves the button disabled.
                            enableButton = false;
                        }
                        
                        // Cache default format
                        Object tmp = Matlab.mtEval("{datetime('now').Format, datetime('today').Format}", 1);
                        String[] defFormats = (String[])tmp;
                        sDefaultFormat = defFormats[0];
                        sDefaultDateFormat = defFormats[1];
                        
                        // Adding default formats
                        int sz = fDatetimeFormats.length;
                        // The array grows by two each time this runs: MATLAB's default
                        // date-and-time format, then its default date-only format.
                        fDatetimeFormats = Arrays.copyOf(fDatetimeFormats, sz+2);
                        fDatetimeFormats[sz] = sDefaultFormat;
                        fDatetimeFormats[sz+1] = sDefaultDateFormat; // Adding Date default in the end of the list
                    } catch (Exception x) {
                        // Keep the button state determined so far
                    }
                    return enableButton;
                }

                public void runOnAWTEventDispatchThread(Boolean enableButton) {
                    dropDown.setEnabled(enableButton);
                }
            };
            worker.start();
        }
        fDropDown = dropDown;
        return dropDown;
    }

    void showMousedOverFormat(MouseEvent e) {
        // Positions below the last item give an index at or past fIDs.size(), which reverts the
        // preview.
        int index = ((PopupList)e.getSource()).locationToIndex(e.getPoint());
        // If mouse is over a list item, transiently apply the corresponding format to the display.
        // If mouse is not over a list item, revert to the current format.
        if (index < fIDs.size()) {
            // Reapplies only when the hovered format changes, so mouse motion within one item does
            // not call setFormat again.
            if (!fTempDisplayFormat.equals(fIDs.get(index))) {
                fTempDisplayFormat = fIDs.get(index);
                applyDatetimeFormat(fTempDisplayFormat);
            }
        } else {
            revertToCurrentFormat();
        }
    }

    private void applyDatetimeFormat(String formatSpec) {
        fActionProvider.setFormat(FormatToolsetSupplierFactory.FormatSupported.DATETIME, formatSpec);
    }
    
    void revertToCurrentFormat() {
        applyDatetimeFormat(fCurrentFormat);
        // With the temporary format equal to the current one, hovering the current item does not
        // reapply it.
        fTempDisplayFormat = fCurrentFormat;
    }
    
    void handleKeyPress(boolean isUp, KeyEvent e) {
        int currentIndex = 0;
        if (e.getSource() instanceof PopupList) {
            currentIndex = ((PopupList)e.getSource()).getSelectedIndex();
        }
        // isUp moves to the next higher index and wraps from the last item to 0. Otherwise the
        // index decreases and wraps from 0 to the last item. With 9 items, index 8 goes to 0 when
        // isUp.
        int direction = (isUp) ? 1 : -1;
        // With no selection (-1), moving down starts from 0, so it wraps to the last item; moving
        // up lands on 0.
        if ((currentIndex == -1) && !isUp) {
            currentIndex = 0;
        }
        int nextIndex = currentIndex + direction;
        if (isUp && nextIndex == fIDs.size()) {
            nextIndex = 0;
        } else if (!isUp && nextIndex < 0) {
            nextIndex = fIDs.size()-1;
        }
        fTempDisplayFormat = fIDs.get(nextIndex);
        applyDatetimeFormat(fTempDisplayFormat);
    }
    
    private class DatetimeFormatDropDownButton extends FormatDropDownButton implements Disposable, WorkspaceObserver {
        DatetimeFormatDropDownButton(String displayName) {
            super(displayName);
            if (Matlab.isMatlabAvailable()) {
                // Registered only when MATLAB is available; dispose removes it under the same
                // condition.
                MatlabWorkspaceListener.addWorkspaceChangeObserver(this);
            }
        }

        /**
         * Override paint method to print current format (set in the class)
         */
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D)g;
            // The text offsets are scaled so the format stays inside the button on high-resolution
            // screens.
            g2.drawString(fCurrentFormat, ResolutionUtils.scaleSize(5), ResolutionUtils.scaleSize(15));
        }

        @Override
        public void dispose() {
            if (Matlab.isMatlabAvailable()) {
                MatlabWorkspaceListener.removeWorkspaceChangeObserver(this);
            }
        }

        /**
         * WorkspaceObserver interface implementation
         */
        public void workspaceUpdate(WorkspaceChange workspaceChange, WhosInformation whosInformation) {
            
            // The first time the variable is seen, its class is recorded. Later, if the class
            // differs, this returns before any update. A name not in the list still triggers an
            // update, which then checks that the variable exists.
            if (whosInformation != null) {
                List vars = whosInformation.getNames();
                // Checking for class changes ie. cat to datetime change under the same variable name
                for (int i = 0; i < vars.size(); i ++){
                    if (((String) vars.get(i)).equals(fVariableName)){
                        if (fVariableClass == null) {
                            fVariableClass = whosInformation.getClass(i);
                        } else {
                            if (!fVariableClass.equals(whosInformation.getClass(i))) {
                                // The variable now has another class, leave the button as it is
                                return;
                            }
                        }
                    }
                }
            }
            
            // checkAndPerformUpdate reads the popup's state, so it always runs on the event
            // dispatch thread.
            if (SwingUtilities.isEventDispatchThread()) {
                checkAndPerformUpdate();
            } else {
                SwingUtilities.invokeLater(new Runnable(){
                    @Override public void run() {
                        checkAndPerformUpdate();
                    }
                });
            }
        }
        
        private void checkAndPerformUpdate() {
            // If the popup is opened, delaying the update
            if ((fPopupList == null) || !fPopupList.isShowing()) {
                performUpdate();
            }
        }
    }        
    
    /**
     * Button state update
     */
    protected void performUpdate() {
        // The button stays disabled unless the variable exists and reports a non-empty format;
        // exceptions are printed and leave it disabled.
        MatlabWorker<Boolean> updateWorker = new MatlabWorker<Boolean>() {
            public Boolean runOnMatlabThread() {
                
                boolean enableButton = false;
                try {
                    // Preliminary check to see if the selected supported variable still exists
                    if (checkVarExists()) {
                        // Fetching current format from MATLAB
                        enableButton = initFormatAndCheckIsEnabled();
                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
                return enableButton;
            }

            public void runOnAWTEventDispatchThread(Boolean enableButton) {
                fDropDown.setEnabled(enableButton);
                fDropDown.repaint();
                sLastUpdateTime = System.currentTimeMillis();
            }
        };
        updateWorker.start();
    }

    private boolean checkVarExists() {
        boolean varExists = false;
        StringBuilder varExistsCmd = new StringBuilder();
        varExistsCmd.append("builtin('exist','");
        // Quotes are doubled so the name stays inside the MATLAB string literal
        varExistsCmd.append(String.valueOf(fVariableName).replace("'", "''"));
        varExistsCmd.append("','var')");
        
        try {
            Object tempObj = Matlab.mtEval(varExistsCmd.toString(), 1);
            // exist returns a scalar double, and 1 means a variable. The range test accepts 1
            // without comparing doubles for exact equality.
            if ((tempObj instanceof double[]) && 
                (((double[])tempObj).length == 1) && 
                (((double[])tempObj)[0] > 0.9) && 
                (((double[])tempObj)[0] < 1.1)) {
                varExists = true;
            }
        } catch (Exception x) {
            // Cannot get variable
        }

        return varExists;
    }
    
    private boolean initFormatAndCheckIsEnabled() {
        boolean isEnabled = false;
        
        String currentFormat = fActionProvider.getFormat(fVariableName);
        if (currentFormat != null && !currentFormat.isEmpty()) {
            fCurrentFormat = currentFormat;
            isEnabled = true;
        }
        return isEnabled;
    }
    
    /**
     * Display the popup list on a button press.
     */
    public void onPopupEvent(JComponent component, PopupCallback popupCallback) {
        PopupList popuplist = createList();
        popupCallback.show(popuplist);
    }

    private PopupList createList() {
        // Need to regenerate current date samples in this method for the Format List
        sCurrentDay = new GregorianCalendar();
        
        // Create initial ListItems Collection
        List<ListItem> listOfFormats = new ArrayList<ListItem>();
        // Rebuilt by addFormatItemToList in step with the items, keeping indexes aligned.
        fIDs.clear();
        // Need to negotiate with MATLAB to get the current format to draw the icon against
        String currentFormat = synchronousMatlabEval(fActionProvider, fVariableName);
        if (currentFormat != null) {
            fCurrentFormat = currentFormat;
        }
        fTempDisplayFormat = fCurrentFormat;
        boolean isFormatDefault = false;
        // MATLAB's default formats are labelled with a resource string instead of a sample date.
        for (String format: fDatetimeFormats) {
            // Special treatment needed for default display before processing all supported formats
            if ((sDefaultFormat != null) && (format.equals(sDefaultFormat))) {
                addFormatItemToList(listOfFormats, sDefaultFormat, ArrayUtils.getResource("datetimeFormat.defaultFormat"));
            } else if ((sDefaultDateFormat != null) && (format.equals(sDefaultDateFormat))){
                // If default is a date (ie. no time), stating so by adding the tag
                addFormatItemToList(listOfFormats, sDefaultDateFormat, ArrayUtils.getResource("datetimeFormat.defaultDateFormat"));
            } else {
                // Add all supported formats with a sample date as their description
                addFormatItemToList(listOfFormats, format, getSampleForFormat(format));
            }
            // Remember whether the current format is one of the listed formats
            if (format.equals(fCurrentFormat)) {
                isFormatDefault = true;
            }
        }
        
        // If the current format is set by the user to a custom value, add that to the end of the list
        if (!isFormatDefault) {
            // A format not among the listed ones is appended last, so the current format always
            // has a checked item.
            addFormatItemToList(listOfFormats, fCurrentFormat, ArrayUtils.getResource("datetimeFormat.customFormat"));
        }

        // Now create popup with list of items
        fPopupList = new PopupList(listOfFormats.toArray(new ListItem[listOfFormats.size()]));
        fPopupList.setName("datetimeFormat");
        fPopupList.setListStyle(ListStyle.SINGLE_LINE_DESCRIPTION);
        fPopupList.addListActionListener(this);
        // Hover and arrow keys preview formats through showMousedOverFormat and handleKeyPress.
        fPopupList.addMouseListener(this);
        fPopupList.addMouseMotionListener(this);
        fPopupList.addKeyListener(this);
        sLastUpdateTime = System.currentTimeMillis();
        return fPopupList;
    }
    
    private void addFormatItemToList(Collection<ListItem> listOfFormats, String format, String suffixName) {
        // Only the current format gets the check icon; the others get the spacer icon so their
        // text lines up.
        ListItem newFormatItem = ListItem.newItem(format, suffixName, format, (format.equals(fCurrentFormat)? ToolstripIcons.CHECKBOX_CHECKED_POPUPLIST.getIcon() : fSpacerIcon));
        listOfFormats.add(newFormatItem);
        fIDs.add(format);
    }
    
    /**
     * Called when the user makes a selection from the popup.
     */
    public void listItemSelected(ListActionEvent listActionEvent) {
        String selection = listActionEvent.getListItem().getName();
        // setFormat is called only when the selection is in fIDs, and every item added by
        // addFormatItemToList is.
        fCurrentFormat = selection;  // In case it's not one of the supported formats
        int counter = 0;
        for (String id: fIDs) {
            if (id.equals(selection)) {
                fCurrentFormat = fIDs.get(counter);
                applyDatetimeFormat(fCurrentFormat);
                break;
            }
            counter ++;
        }
    }
    
    private static String getSampleFromDateFormat(Calendar date, String df) {
        String sample = df.replace("MMM", sMonthsForSample[date.get(Calendar.MONTH)]);
        // Calendar.MONTH is zero-based, hence the +1: index 2 gives "03". MMM is replaced before
        // MM, otherwise "MMM" would become two digits followed by "M".
        sample = sample.replace("MM", String.format("%1$02d", date.get(Calendar.MONTH)+1));
        sample = sample.replace("dd", String.format("%1$02d", date.get(Calendar.DAY_OF_MONTH)));
        sample = sample.replace("yyyy", Integer.toString(date.get(Calendar.YEAR)));
        sample = sample.replace("HH", String.format("%1$02d", date.get(Calendar.HOUR_OF_DAY)));
        sample = sample.replace("mm", String.format("%1$02d", date.get(Calendar.MINUTE)));
        sample = sample.replace("ss", String.format("%1$02d", date.get(Calendar.SECOND)));
        return sample;
    }
    
    private static String getSampleForFormat(String format) {
        return getSampleFromDateFormat(sCurrentDay, format);
    }
    
    /**
     * Returns null when MATLAB is unavailable, when getFormat throws, or when no result arrives
     * within 5000 ms.
     */
    private static String synchronousMatlabEval(final VariableFormatSpecifier actionProvider, final String varName) {
        String currentFormat = null;
        // Blocks for up to five seconds waiting for MATLAB
        if (Matlab.isMatlabAvailable()) {
            Future<String> result = MatlabEventQueue.invoke(new MatlabCallable<String>() {
                public String call() {
                    String actionProp = null;
                    try {
                        actionProp = actionProvider.getFormat(varName);
                    } catch (Exception x) {
                        // Do nothing - default to null
                    }
                    return actionProp;
                }
                
                @Override
                public void callOnEdt(String s, boolean stateHasChanged) {
                    // do nothing
                }
            });
            try {
                currentFormat = result.get(5000, TimeUnit.MILLISECONDS);
            } catch (Exception x) {
                // Do nothing - default to null
            }
            
        }
        return currentFormat;
    }
    
}
