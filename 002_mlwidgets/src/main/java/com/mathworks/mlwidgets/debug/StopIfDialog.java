/*
 * Builds and runs a tabbed dialog where the user chooses when MATLAB stops in the debugger: on
 * errors, caught errors, warnings, and NaN or Inf values. showDialog wraps a StopIfPanel in an
 * option pane. When the panel is constructed, it reads the current stop-if states and identifier
 * lists from MatlabDebugServices, then wires up each tab's radio buttons, list and Add, Remove and
 * Edit buttons. Add and Edit open a StopIfEntryDialog, which accepts text only when MLexer judges
 * it a valid message identifier. After OK, showDialog collects each tab's state code and
 * identifier array from the panel and sends them through a MatlabStopIf object. Each list carries
 * a client property saying whether it holds real identifiers or only a placeholder entry, and the
 * button handlers keep that flag and the list contents in step.
 */
package com.mathworks.mlwidgets.debug;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.mcode.MLexer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
   The Matlab Stop If Error Dialog
*/

class StopIfDialog
{
   /**
    * Message bundle for every title, label and error text used by the dialog and its nested
    * classes, loaded once when the class initialises.
    */
   private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.mlwidgets.debug.resources.RES_debug");

    /**
     * Owner of the option-pane dialog that showDialog creates.
     */
    MJFrame
        fParentFrame;

    /**
     * A null parent is replaced by the desktop's main frame, so the option pane is owned by the
     * desktop window.
     */
    StopIfDialog(
        MJFrame parent)
    {
        if (parent == null)
            parent = (MJFrame) MatlabDesktopServices.getDesktop().getMainFrame();
        fParentFrame = parent;
    }

    public void showDialog()
    {
        MJButton helpjButton;
        // The Help button is passed to the option pane as a component rather than a string, so
        // pressing it runs its own listener to open help instead of becoming the pane's value and
        // closing the dialog.
        helpjButton = new MJButton(MJUtilities.intlString("labelHelp"));
        // OK and Cancel are plain strings; the one pressed becomes the pane's value, which is
        // compared with the OK label after the dialog closes, and options[0] makes OK the initial
        // value.
        Object[] options = {MJUtilities.intlString("labelOK"),
                            MJUtilities.intlString("labelCancel"),
                            helpjButton};
        StopIfPanel panel = new StopIfPanel();
        final MJOptionPane optionPane = new MJOptionPane(panel.getComponent(),
                MJOptionPane.PLAIN_MESSAGE,
                MJOptionPane.DEFAULT_OPTION,
                null,
                options,
                options[0]);

        final JDialog dialog = optionPane.createDialog(fParentFrame, StopIfDialog.BUNDLE.getString("sidialog.title"));
        // The panel keeps the dialog as the parent for its Add and Edit entry dialogs; this has to
        // happen before setVisible, since the user can press those buttons only once the dialog is
        // shown.
        panel.setDialog(dialog);  // give StopIfPanel object access to dialog object
        // Pins the minimum size to the packed size so the tabs and the button column cannot be
        // squeezed when the user resizes.
        dialog.setMinimumSize(dialog.getPreferredSize());

        helpjButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    MLHelpServices.cshDisplayTopic(dialog,
                        MLHelpServices.getMapfileName(
                        "matlab", "matlab_env"),
                        "matlab_env_error_breakpoints");
                }
            });

        // Gives initial focus to the initial value, the OK option, before the dialog appears.
        optionPane.selectInitialValue();
        // The code reads the pane's value right after setVisible returns and disposes the dialog
        // first, which relies on setVisible returning only once the dialog has closed.
        dialog.setVisible(true);
        dialog.dispose();
        Object res = optionPane.getValue();

        // Closing the window without a button can leave res null, so the null test comes before
        // equals; anything other than the OK label, such as Cancel, sends nothing.
        if (res != null && res.equals(MJUtilities.intlString("labelOK")))
        {
            // The state codes are indexed with the panel's ERROR, CAUGHT, WARNING and NANINF
            // constants; each identifier array is null when that tab's Selected option is not
            // chosen.
            int[] stopIfInfo = panel.getStopIfInfo();
            String[] errorIds = panel.getErrorIds();
            String[] caughtIds = panel.getCaughtIds();
            String[] warningIds = panel.getWarningIds();
            // MatlabStopIf is an inner class, so an enclosing MatlabDebugServices instance is
            // created to instantiate it; the four setters fill it and sendToMATLAB runs last.
            MatlabDebugServices.MatlabStopIf stopIf = new MatlabDebugServices(null).new MatlabStopIf();
            stopIf.setStopIfError(stopIfInfo[StopIfPanel.ERROR], errorIds);
            stopIf.setStopIfCaughtError(stopIfInfo[StopIfPanel.CAUGHT], caughtIds);
            stopIf.setStopIfWarning(stopIfInfo[StopIfPanel.WARNING], warningIds);
            stopIf.setStopIfNanInf(stopIfInfo[StopIfPanel.NANINF]);
            stopIf.sendToMATLAB();
        }
        return;
    }

    //There is a one-to-one correpsondence between
    //any field referenced by the index into an array, ie ERROR == index into some array
    //This constitutes part of the formal contract in the usage of StopIfPanel
    //Stop-if states: 0 == never, 1 == always, 2 == only for the listed identifiers
    private static class StopIfPanel
    {
        /**
         * Tab indices into every per-tab array; NANINF is last, so arrays sized TOTAL - 1 cover
         * exactly the three tabs that take identifiers.
         */
        static final int ERROR = 0;
        static final int WARNING = 1;
        static final int CAUGHT = 2;
        static final int NANINF = 3;
        private static final int TOTAL = NANINF + 1;

        /**
         * Always and Never buttons exist for all four tabs, while the Selected buttons, lists and
         * Add, Remove and Edit buttons exist only for ERROR, WARNING and CAUGHT.
         */
        private MJRadioButton fAlways[];
        private MJRadioButton fNever[];
        private MJRadioButton fSelected[];
        private MJButton fAddButton[];
        private MJButton fRemoveButton[];
        private MJButton fEditButton[];
        private MJList fListBox[];
        /**
         * Placeholder shown as the only list entry when a tab has no identifiers; whether it is
         * showing is tracked by the selectionsExists client property, not by comparing strings.
         */
        private static final String fNoSelections = StopIfDialog.BUNDLE.getString("sidialog.noSelections");
        /**
         * Parent for the entry dialogs opened by Add and Edit; null until setDialog is called.
         */
        private Dialog fDialog;
        private MJTabbedPane fTabbedPane = new MJTabbedPane();
        private MJPanel fPanel = new MJPanel(new BorderLayout());

        /**
         * Builds the four tabs, then loads each tab's current state and identifiers from
         * MatlabDebugServices and sets the buttons to match.
         */
        StopIfPanel()
        {
            fPanel.add(fTabbedPane, BorderLayout.CENTER);
            fTabbedPane.setName("stopifTab1");
            // The arrays must exist before createPanel runs, because createPanel stores the
            // buttons and lists it creates into them by index.
            fAlways = new MJRadioButton[TOTAL];
            fNever = new MJRadioButton[TOTAL];
            fSelected = new MJRadioButton[TOTAL - 1];  //NANINF not applicable
            fListBox = new MJList[TOTAL - 1];
            fAddButton = new MJButton[TOTAL - 1];
            fRemoveButton = new MJButton[TOTAL - 1];
            fEditButton = new MJButton[TOTAL - 1];
            MJPanel errorPanel = createPanel(ERROR, "stopifErrorPanel", "sidialog.tabErrors");
            MJPanel warningPanel = createPanel(WARNING, "stopifWarningPanel", "sidialog.tabWarnings");
            MJPanel caughtErrorPanel = createPanel(CAUGHT, "stopifCaughtErrorPanel", "sidialog.tabCaughtErrors");
            MJPanel nanInfPanel = createPanel(NANINF, "stopifNanInfPanel", "sidialog.tabNanInf");
            // Tabs are added as Errors, Caught Errors, Warnings, NaN/Inf, which differs from the
            // index order ERROR, WARNING, CAUGHT, NANINF; the rest of the code addresses tabs by
            // index, not by tab position.
            fTabbedPane.add(BUNDLE.getString("sidialog.tabErrors"), errorPanel);
            fTabbedPane.add(BUNDLE.getString("sidialog.tabCaughtErrors"), caughtErrorPanel);
            fTabbedPane.add(BUNDLE.getString("sidialog.tabWarnings"), warningPanel);
            fTabbedPane.add(BUNDLE.getString("sidialog.tabNanInf"), nanInfPanel);

            int[] state = new int[TOTAL]; //ERROR == 0; WARNING == 1; CAUGHT == 2; NANINF == 3;

            // If the services throw IllegalStateException, every tab falls back to state 0, so the
            // dialog opens with Never chosen on each tab and no identifiers loaded.
            try
            {
                state[ERROR] = MatlabDebugServices.getStopIfErrorState();
                state[WARNING] = MatlabDebugServices.getStopIfWarningState();
                state[CAUGHT] = MatlabDebugServices.getStopIfCaughtErrorState();
                state[NANINF] = MatlabDebugServices.getStopIfNanInfState();
            }
            catch (IllegalStateException e)
            {
                state[ERROR] = 0;
                state[WARNING] = 0;
                state[CAUGHT] = 0;
                state[NANINF] = 0;
            }

            // Only the three identifier-taking tabs are handled in this loop; NaN/Inf is set up
            // after it because it has no list and no handlers for Add, Remove or Edit.
            for (int i = 0; i < TOTAL - 1; i++)
            {    //ERROR == 0; WARNING == 1; CAUGHT == 2;

                // For state 2 the flag is set to true before the list is filled, and the first row
                // is selected so Remove and Edit have a target; for example, a warning state of 2
                // with two stored identifiers shows both with the first highlighted.
                if (state[i] == 2)
                {
                    setSelectionsExist(i, true);
                    populateListbox(i, fListBox[i]);
                    fListBox[i].setSelectedIndex(0);
                    fAddButton[i].setEnabled(true);
                    fRemoveButton[i].setEnabled(true);
                    fEditButton[i].setEnabled(true);
                }
                else
                {
                    // For states 0 and 1 the list shows only the placeholder and is disabled, and
                    // Add stays off until the Selected option is chosen.
                    setSelectionsExist(i, false);
                    setupForNoSelections(i);
                    fAddButton[i].setEnabled(false);
                    fEditButton[i].setEnabled(false);
                    fRemoveButton[i].setEnabled(false);
                }

                // Only the Selected button's listener passes true, so choosing it enables Add and,
                // when identifiers exist, Remove, Edit and the list; choosing Always or Never
                // disables them.
                fAlways[i].addActionListener(new RadioButtonListener(i, false));
                fNever[i].addActionListener(new RadioButtonListener(i, false));
                fSelected[i].addActionListener(new RadioButtonListener(i, true));

                // setSelected fires no action event, so choosing the initial radio button here
                // does not run the listeners just added, and the enabled states set above stay as
                // they are.
                if (state[i] == 0)
                {
                    fNever[i].setSelected(true);
                }
                else if (state[i] == 1)
                {
                    fAlways[i].setSelected(true);
                }
                else
                {
                    fSelected[i].setSelected(true);
                }
                // Each handler gets the tab index plus direct references to that tab's list and
                // its Remove and Edit buttons, so it acts on one tab only.
                fAddButton[i].addActionListener(new Add(i, fListBox[i], fRemoveButton[i], fEditButton[i]));
                fRemoveButton[i].addActionListener(new Remove(i, fListBox[i], fRemoveButton[i], fEditButton[i]));
                fEditButton[i].addActionListener(new Edit(i, fListBox[i], fRemoveButton[i], fEditButton[i]));
                // Keeps Edit in step with whether exactly one row is selected.
                fListBox[i].addListSelectionListener(new IdentifierListboxListener(i));
            }

            // State codes 0 and 1 choose the NaN/Inf tab's Never and Always buttons, the only two
            // that tab has.
            if (state[NANINF] == 0)
            {
                fNever[NANINF].setSelected(true);
            }
            else if (state[NANINF] == 1)
            {
                fAlways[NANINF].setSelected(true);
            }
            else
            {
                fSelected[NANINF].setSelected(true);
            }

            fTabbedPane.getAccessibleContext()
                       .setAccessibleName(BUNDLE.getString("sidialog.tab.acc"));
        }

        /**
         * Returns the outer BorderLayout panel holding the tabbed pane, which showDialog places
         * inside the option pane.
         */
        public Component getComponent()
        {
            return fPanel;
        }

        /**
         * Appends the stored identifiers for the given tab to the list's model, treating any type
         * other than ERROR or WARNING as CAUGHT. The parameter shadows the field of the same name,
         * so it acts on whichever list the caller passes, and an IllegalStateException from the
         * services leaves the list unchanged.
         */
        private void populateListbox(int type, MJList fListBox)
        {
            String[] identifiers = {};
            try
            {
                if (type == ERROR)
                {
                    identifiers = MatlabDebugServices.getStopIfErrorIdentifiers();
                }
                else if (type == WARNING)
                {
                    identifiers = MatlabDebugServices.getStopIfWarningIdentifiers();
                }
                else
                { //CAUGHT
                    identifiers = MatlabDebugServices.getStopIfCaughtErrorIdentifiers();
                }
            }
            catch (IllegalStateException e)
            {
                return;
            }
            // The cast holds because createPanel builds every list on a DefaultListModel.
            DefaultListModel model = (DefaultListModel) fListBox.getModel();
            for (int i = 0; i < identifiers.length; i++)
            {
                model.addElement(identifiers[i]);
            }
            return;
        }

        /**
         * Turns the radio buttons into one state code per tab. When Selected is chosen but the
         * list holds only the placeholder, the code becomes 1 rather than 2; for example, choosing
         * Selected on the Errors tab without adding an identifier makes ERROR stop always.
         */
        private int[] getStopIfInfo()
        {
            int[] stopInfo = new int[TOTAL];
            for (int i = 0; i < TOTAL; i++)
            {
                if (fAlways[i].isSelected())
                {
                    stopInfo[i] = 1;
                }
                else if (fNever[i].isSelected())
                {
                    stopInfo[i] = 0;
                }
                else if (getSelectionsExist(i))
                {
                    //error selected and there are list entries
                    stopInfo[i] = 2;
                }
                else
                {
                    stopInfo[i] = 1;
                }
            }
            return stopInfo;
        }

        private String[] getErrorIds()
        {
            return getIds(ERROR);
        }

        private String[] getCaughtIds()
        {
            return getIds(CAUGHT);
        }

        private String[] getWarningIds()
        {
            return getIds(WARNING);
        }

        /**
         * Copies a tab's list entries in display order when its Selected option is chosen;
         * otherwise it returns null, which showDialog passes along for the Never and Always cases.
         */
        private String[] getIds(int type)
        {
            if (fSelected[type].isSelected())
            {
                int size = fListBox[type].getModel().getSize();
                String[] ids = new String[size];
                for (int i = 0; i < size; i++)
                {
                    ids[i] = (String) fListBox[type].getModel().getElementAt(i);
                }
                return ids;
            }
            else
            {
                return null; //nothing or all
            }
        }

        /**
         * Builds one tab's panel with Never and Always for every type, and adds Selected, an
         * identifier list and Add, Remove and Edit buttons for every type except NANINF. All radio
         * buttons of a tab share one ButtonGroup, so choosing one clears the others.
         */
        private MJPanel createPanel(int type, String name, String key)
        {
            //type: -- ERROR == 0; WARNING == 1; CAUGHT_ERROR == 2; NANINF == 3
            MJPanel upperPanel = new MJPanel(new GridBagLayout());
            upperPanel.setName(name);
            upperPanel.getAccessibleContext()
                      .setAccessibleName(BUNDLE.getString(key));

            String neverString = getRadioButtonLabel(type, false);
            fNever[type] = new MJRadioButton(neverString);
            String alwaysString = getRadioButtonLabel(type, true);
            fAlways[type] = new MJRadioButton(alwaysString, false);

            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(fNever[type]);
            buttonGroup.add(fAlways[type]);

            // The columns are a fixed indent equal to the radio-button indent, a growing column
            // for the list, a 1dlu gap and the button column. Rows alternate between content and
            // 1dlu gaps, so content sits in odd rows 1 to 13 and the last row grows with the
            // dialog.
            FormLayout layout = new FormLayout("" + MJUtilities.getRadioButtonIndent() + "px p:grow 1dlu p",
                                               "p 1dlu p 1dlu p 1dlu p 1dlu p 1dlu p 1dlu p:grow");
            CellConstraints cc = new CellConstraints();
            PanelBuilder builder = new PanelBuilder(layout, upperPanel);
            builder.setDefaultDialogBorder();
            //column, row, width, height

            //xywh stands for x/col, y/row, width, height
            builder.add(fNever[type], cc.xywh(1, 1, 4, 1, "left, center"));
            builder.add(fAlways[type], cc.xywh(1, 3, 4, 1, "left, center"));

            // NANINF does not take identifiers
            if (type != NANINF)
            {
                String idString = getRadioButtonLabelForId(type);
                fSelected[type] = new MJRadioButton(idString);
                buttonGroup.add(fSelected[type]);

                DefaultListModel model = new DefaultListModel();
                fListBox[type] = new MJList(model);
                fListBox[type].getAccessibleContext()
                              .setAccessibleName(BUNDLE.getString("sidialog.list.acc"));
                MJScrollPane listScrollPane = new MJScrollPane(fListBox[type]);
                fAddButton[type] = new MJButton(BUNDLE.getString("sidialog.buttonAdd"));
                fRemoveButton[type] = new MJButton(BUNDLE.getString("sidialog.buttonRemove"));
                fEditButton[type] = new MJButton(BUNDLE.getString("sidialog.buttonEdit"));
                builder.add(fSelected[type], cc.xywh(1, 5, 4, 1, "left, center"));
                // The list's scroll pane sits in column 2, past the indent, and spans rows 7 to
                // 13, so it grows with the last row while the buttons stay at the top of rows 7, 9
                // and 11.
                builder.add(listScrollPane, cc.xywh(2, 7, 1, 7, "fill, fill"));
                builder.add(fAddButton[type], cc.xywh(4, 7, 1, 1, "fill, top"));
                builder.add(fRemoveButton[type], cc.xywh(4, 9, 1, 1, "fill, top"));
                builder.add(fEditButton[type], cc.xywh(4, 11, 1, 1, "fill, top"));
            }
            return upperPanel;
        }

        /**
         * Picks the Never or Always label key by type; ERROR uses the Error keys, and any type
         * other than ERROR, WARNING or CAUGHT uses the NanInf keys, so NANINF with always false
         * gives radiobuttonNeverNanInf.
         */
        private String getRadioButtonLabel(int type, boolean always)
        {
            if ((type == WARNING) || (type == CAUGHT))
            {
                if (always)
                    return (type == CAUGHT) ?
                            BUNDLE.getString("sidialog.radiobuttonAlwaysCaughtError") :
                            BUNDLE.getString("sidialog.radiobuttonAlwaysWarning");
                else
                    return (type == CAUGHT) ?
                            BUNDLE.getString("sidialog.radiobuttonNeverCaughtError") :
                            BUNDLE.getString("sidialog.radiobuttonNeverWarning");
            }
            if (always)
                return (type == ERROR) ?
                        BUNDLE.getString("sidialog.radiobuttonAlwaysError") :
                        BUNDLE.getString("sidialog.radiobuttonAlwaysNanInf");
            else
                return (type == ERROR) ?
                        BUNDLE.getString("sidialog.radiobuttonNeverError") :
                        BUNDLE.getString("sidialog.radiobuttonNeverNanInf");
        }

        /**
         * Builds the Selected label by appending a type-specific suffix to a shared prefix: ERROR
         * uses id1, CAUGHT uses id2, and WARNING, like any other type, uses id3.
         */
        private String getRadioButtonLabelForId(int type)
        {
            String id = (type == ERROR) ? BUNDLE.getString("sidialog.id1") :
                        (type == CAUGHT) ? BUNDLE.getString("sidialog.id2") :
                        BUNDLE.getString("sidialog.id3");

            return BUNDLE.getString("sidialog.radiobuttonId") + id;
        }

        /**
         * Shows the placeholder and disables Remove, Edit and the list; it appends rather than
         * clears, so the model is expected to be empty when it runs.
         */
        private void setupForNoSelections(int type)
        {
            ((DefaultListModel) fListBox[type].getModel()).addElement(fNoSelections);
            setRemoveAndEditButtons(type, false);
            fListBox[type].setEnabled(false);
        }

        /**
         * Enables Remove, Edit and the list and selects the first row only when asked to and the
         * list holds real identifiers; otherwise it disables all three and clears the selection.
         * For example, choosing Selected on a tab showing the placeholder enables Add through the
         * radio listener but leaves these three disabled.
         */
        private void setRemoveAndEditButtons(int type, boolean enabled)
        {
            if (enabled && getSelectionsExist(type))
            {
                fListBox[type].setSelectedIndex(0);
                fRemoveButton[type].setEnabled(true);
                fEditButton[type].setEnabled(true);
                fListBox[type].setEnabled(true);
            }
            else
            {
                fRemoveButton[type].setEnabled(false);
                fEditButton[type].setEnabled(false);
                fListBox[type].setEnabled(false);
                fListBox[type].clearSelection();
            }
            return;
        }

        // getSelectionsExist is used to determine if there are selections in the list
        // that refer to identifiers (as opposed to the "No selections" entry)
        private boolean getSelectionsExist(int type)
        {
            // The property is read as an Integer and unboxed, so setSelectionsExist must have run
            // for this type first; the constructor does this for each of the three list-bearing
            // tabs.
            return (((Integer) fListBox[type].getClientProperty("selectionsExists")).intValue() == 1);
        }

        // setSelectionsExist records, as a client property of the list, whether
        // the list holds identifiers (1) or only the "No selections" entry (0)
        private void setSelectionsExist(int type, boolean selectionsExist)
        {
            int i = selectionsExist ? 1 : 0;
            // The int is autoboxed to an Integer, which matches the cast in getSelectionsExist.
            fListBox[type].putClientProperty("selectionsExists", i);
            return;
        }

        /**
         * One instance per radio button; the stored flag is the enable state applied to Add and
         * passed on to setRemoveAndEditButtons.
         */
        private class RadioButtonListener implements ActionListener
        {
            int fType;             //ERROR == 0; WARNING == 1; CAUGHT_ERROR == 2; NANINF == 3
            boolean fEnableOption;   //true for the "selected" option, false for "Never" and Always"
            RadioButtonListener(int type, boolean enableOption)
            {
                fType = type;
                fEnableOption = enableOption;
            }

            public void actionPerformed(ActionEvent evt)
            {
                fAddButton[fType].setEnabled(fEnableOption);
                setRemoveAndEditButtons(fType, fEnableOption);
            }
        }

        private class IdentifierListboxListener implements ListSelectionListener
        {
            int fType;
            IdentifierListboxListener(int type)
            {
                fType = type;
            }


            //Enable the "Edit" button only if one identifier is selected.
            public void valueChanged(ListSelectionEvent event)
            {
                javax.swing.JList jlist = (javax.swing.JList) event.getSource();
                // With no row or several rows selected, Edit is disabled while Remove keeps its
                // state; for example, selecting two rows leaves Remove usable but not Edit, since
                // Edit replaces a single entry.
                if (jlist.getSelectedIndices().length != 1)
                {
                    fEditButton[fType].setEnabled(false);
                }
                else
                {
                    fEditButton[fType].setEnabled(true);
                }
            }
        }

        private void setDialog(Dialog dialog)
        {
            fDialog = dialog;              //give object access to StopIfDialog's dialog object
        }

        /**
         * Opens an entry dialog with no initial text and appends the accepted identifier to this
         * tab's list.
         */
        private class Add implements ActionListener
        {
            int fType;           //ERROR == 0; WARNING == 1; CAUGHT_ERROR == 2; NANINF == 3
            JList fList;
            JButton fRemove;
            JButton fEdit;
            Add(int type, JList list, JButton remove, JButton edit)
            {
                fType = type;
                fList = list;
                fRemove = remove;
                fEdit = edit;
            }

            public void actionPerformed(ActionEvent evt)
            {
                String title = BUNDLE.getString("sidialog.titleAddEntry");
                StopIfEntryDialog addEntryDialog = new StopIfEntryDialog(
                        fDialog, title, null, PlatformInfo.isMacintosh());
                addEntryDialog.show();
                // The result is read once show returns; it is null when the user cancelled or
                // closed the dialog, and an empty string is ignored as well.
                String newEntry = addEntryDialog.getNewEntry();
                if (newEntry != null && newEntry.length() > 0)
                {
                    DefaultListModel model = (DefaultListModel) fList.getModel();
                    // The first real entry replaces the placeholder at index 0 and sets the flag,
                    // so the list then holds only identifiers; for example, adding one identifier
                    // to a placeholder list leaves a one-row model with that row selected.
                    // Duplicates are not checked and are appended as they are.
                    if (!getSelectionsExist(fType))
                    {
                        model.remove(0);
                        setSelectionsExist(fType, true);
                        fList.setEnabled(true);
                    }
                    model.addElement(newEntry);
                    // Selects and scrolls to the new last row, which also gives Remove and Edit a
                    // target.
                    fList.setSelectedIndex(model.size() - 1);
                    fList.ensureIndexIsVisible(model.size() - 1);
                    fRemove.setEnabled(true);
                    fEdit.setEnabled(true);
                }
                return;
            }
        }

        /**
         * Removes every selected row and moves the selection to a nearby row, or restores the
         * placeholder when the list becomes empty.
         */
        private class Remove implements ActionListener
        {
            int fType;           //ERROR == 0; WARNING == 1; CAUGHT_ERROR == 2; NANINF == 3
            JList fList;
            JButton fRemove;
            JButton fEdit;
            Remove(int type, JList list, JButton remove, JButton edit)
            {
                fType = type;
                fList = list;
                fRemove = remove;
                fEdit = edit;
            }

            public void actionPerformed(ActionEvent evt)
            {
                int[] selectedIndices = fList.getSelectedIndices();
                DefaultListModel model = (DefaultListModel) fList.getModel();
                if (selectedIndices != null && selectedIndices.length != 0)
                {
                    // Rows are removed from the highest index down so the lower indices still
                    // point at the same rows; for example, with rows 1 and 3 of five selected, row
                    // 3 goes first, then row 1.
                    for (int i = selectedIndices.length - 1; i >= 0; i--)
                    {
                        model.remove(selectedIndices[i]);
                    }
                    if (fList.getModel().getSize() == 0)
                    {
                        setSelectionsExist(fType, false);
                    }
                    else
                    {
                        // Keeps the selection at the first removed position, clamped to the new
                        // last row: removing rows 3 and 4 of five leaves three rows, so index 3 is
                        // clamped to 2, while removing rows 1 and 3 leaves index 1.
                        int newIndex = (selectedIndices[0] <= (fList.getModel().getSize() - 1))
                                       ? selectedIndices[0] : (fList.getModel().getSize() - 1);
                        fList.setSelectedIndex(newIndex);
                    }
                }
                else // there were no selections
                {
                    // Pressing Remove with nothing selected removes nothing; the tab switches to
                    // the placeholder only when the model holds no identifiers.
                    if (model.getSize() == 0)
                        setSelectionsExist(fType, false);
                }
                // Whenever the flag ends up false, the placeholder is shown again and Remove, Edit
                // and the list are disabled, while Add keeps its current state.
                if (!getSelectionsExist(fType))
                {
                    setupForNoSelections(fType);
                }
                return;
            }
        }

        /**
         * Opens an entry dialog prefilled with the selected identifier and writes an accepted
         * replacement back at the same index.
         */
        private class Edit implements ActionListener
        {
            int fType;           //ERROR == 0; WARNING == 1; CAUGHT_ERROR == 2;
            JList fList;
            JButton fRemove;
            JButton fEdit;
            Edit(int type, JList list, JButton remove, JButton edit)
            {
                fType = type;
                fList = list;
                fRemove = remove;
                fEdit = edit;
            }

            public void actionPerformed(ActionEvent evt)
            {
                DefaultListModel model = (DefaultListModel) fList.getModel();
                // Edit is enabled only with exactly one row selected, so the selected value and
                // index refer to that row.
                String oldValue = (String) fList.getSelectedValue();
                String title = BUNDLE.getString("sidialog.titleEditEntry");
                StopIfEntryDialog addEntryDialog = new StopIfEntryDialog(fDialog,
                        title, oldValue, PlatformInfo.isMacintosh());
                addEntryDialog.show();
                String newEntry = addEntryDialog.getNewEntry();
                // A cancelled or empty entry leaves the row unchanged.
                if (newEntry != null && newEntry.length() > 0)
                {
                    model.set(fList.getSelectedIndex(), newEntry);
                }
                return;
            }
        }
    }

    /**
    This inner class is the dialog that is shown when a user enters a new
    entry or edits an existing one.
     */

    private static class StopIfEntryDialog extends MJDialog implements ActionListener
    {
        /**
         * Identifier accepted by OK or Enter; it stays null when the dialog is cancelled, closed,
         * or last saw invalid text, and callers treat null as no change.
         */
        private String fNewEntry;
        private JTextField fText;

        /**
         * Lays out the identifier label and field in row 0, the example text in row 1 under the
         * field and the buttons in row 2, then centres the dialog on its parent. When editing, the
         * field is prefilled and fully selected so typing replaces the old value.
         */
        public StopIfEntryDialog(Dialog parent, String title, String oldValue, boolean isMacintoshPlatform)
        {
            super(parent, true);
            setTitle(title);
            int gridy = 0;

            JPanel panel = new JPanel();
            panel.setOpaque(false);
            Border border = BorderFactory.createEmptyBorder(7, 3, 3, 3);
            panel.setBorder(border);

            panel.setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridwidth = 1;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(2, 5, 3, 5);
            MJLabel label = new MJLabel(BUNDLE.getString("sidialog.labelIdentifier"));
            constraints.gridx = 0;
            constraints.gridy = gridy;
            panel.add(label, constraints);

            fText = new JTextField();
            if (oldValue != null && oldValue.length() > 0)
            {
                fText.setText(oldValue);
                fText.selectAll();
            }
            // Pressing Enter in the field fires an action event that actionPerformed handles like
            // OK.
            fText.addActionListener(this);

            //set the minimum size of text field to that of the example
            //so the dialog's size is not too cramped
            if (getFontMetrics(getFont()) != null)
            {
                // Widens the field's minimum to the pixel width of a sample identifier in the
                // dialog font.
                Dimension dim = fText.getMinimumSize();
                int width = getFontMetrics(getFont()).stringWidth(
                    "exampleError:thisisjustforsize");
                dim.width = width;
                fText.setMinimumSize(dim);
            }

            // REMAINDER makes the field the last cell of row 0, and gridx stays 1 afterwards, so
            // the example label added next lands under the field.
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.gridx = 1;
            constraints.gridy = gridy;
            constraints.anchor = java.awt.GridBagConstraints.WEST;
            panel.add(fText, constraints);

            MJButton okButton = new MJButton(MJUtilities.intlString("labelOK"));
            okButton.addActionListener(this);

            MJButton jButtonCancel = new MJButton(MJUtilities.intlString("labelCancel"));
            jButtonCancel.addActionListener(this);

            Font font;
            // Uses the option-pane button font when the look and feel defines one, so these
            // buttons match the main dialog's buttons.
            font = UIManager.getFont("OptionPane.buttonFont");

            MJButton helpButton = new MJButton(MJUtilities.intlString("labelHelp"));
            helpButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                    MLHelpServices.cshDisplayTopic(StopIfEntryDialog.this,
                        MLHelpServices.getMapfileName(
                        "matlab", "matlab_env"), "matlab_env_message_identifiers");
                }
            });

            if (font != null)
            {
                okButton.setFont(font);
                jButtonCancel.setFont(font);
                helpButton.setFont(font);
            }

            constraints.insets = new Insets(2, 5, 10, 5);
            constraints.gridy = gridy = 1;
            MJLabel example = new MJLabel(BUNDLE.getString("sidialog.example"));
            panel.add(example, constraints);

            constraints.insets = new Insets(2, 3, 3, 3);
            constraints.gridy = gridy = 2;
            constraints.gridwidth = 1;
            constraints.fill = java.awt.GridBagConstraints.NONE;
            // Button order follows the platform, with Help, Cancel, OK on Macintosh and OK,
            // Cancel, Help elsewhere, placed in columns 2 to 4 to the right of the label and
            // field.
            if (isMacintoshPlatform)
            {
                constraints.gridx = 2;
                panel.add(helpButton, constraints);
                constraints.gridx = 3;
                panel.add(jButtonCancel, constraints);
                constraints.gridx = 4;
                panel.add(okButton, constraints);
            }
            else
            {
                constraints.gridx = 2;
                panel.add(okButton, constraints);
                constraints.gridx = 3;
                panel.add(jButtonCancel, constraints);
                constraints.gridx = 4;
                panel.add(helpButton, constraints);
            }

            setFocusTarget(fText);
            JRootPane rootPane = getRootPane();
            // OK is the root pane's default button, and focus starts in the text field.
            rootPane.setDefaultButton(okButton);
            getContentPane().setLayout(new java.awt.BorderLayout());
            getContentPane().add(panel, BorderLayout.CENTER);
            pack();
            addWindowListener(new StopIfWindowEventHandler());
            // The position is computed after pack so the size is final; with the parent at x 100
            // and 600 wide and this dialog 300 wide, x is 100 + 300 - 150 = 250.
            Rectangle parentBounds = parent.getBounds();
            int xPos = parentBounds.x + (parentBounds.width / 2) - (getSize().width / 2);
            int yPos = parentBounds.y + (parentBounds.height / 2) - (getSize().height / 2);
            setLocation(xPos, yPos);
            setResizable(false);
        }

        /**
         * Closing by the window frame only disposes, so fNewEntry keeps its value; that value is
         * null, because a valid entry closes the dialog at once.
         */
        private class StopIfWindowEventHandler extends WindowAdapter
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                closeWindow();
            }
        }

        private void closeWindow()
        {
            dispose();
        }

        /**
         * Handles Enter in the field and the OK and Cancel buttons; the buttons are told apart by
         * action command, here their label text, while Help has its own listener. Invalid text
         * shows an error and keeps the dialog open with the text selected for retyping.
         */
        public void actionPerformed(ActionEvent evt)
        {
            String text;
            if (evt.getSource() instanceof JTextField)
            {
                text = fText.getText();
                if (isValidIdentifier(text))
                {
                    fNewEntry = text;
                    closeWindow();
                }
                else
                {
                    MJOptionPane.showMessageDialog(this,
                            BUNDLE.getString("sidialog.msgInvalidID"),
                            BUNDLE.getString("sidialog.titleEntryError"), MJOptionPane.ERROR_MESSAGE);
                    fNewEntry = null;
                    fText.selectAll();
                }
            }
            else
            {   // If the ok button was pushed
                String cmd = evt.getActionCommand();
                if (cmd.equals(MJUtilities.intlString("labelOK")))
                {
                    text = fText.getText();
                    if (isValidIdentifier(text))
                    {
                        fNewEntry = text;
                        closeWindow();
                    }
                    else
                    {
                        MJOptionPane.showMessageDialog(this,
                                BUNDLE.getString("sidialog.msgInvalidID"),
                                BUNDLE.getString("sidialog.titleEntryError"), MJOptionPane.ERROR_MESSAGE);
                        fNewEntry = null;
                        fText.requestFocus();
                        fText.selectAll();
                    }
                }
                else if (cmd.equals(MJUtilities.intlString("labelCancel")))
                {
                    fNewEntry = null;
                    closeWindow();
                }
            }
        }

        /**
         * Delegates the identifier syntax check to MLexer.isValidMessageIdentifier, so the rules
         * for a valid message identifier live there.
         */
        private boolean isValidIdentifier(String identifier)
        {
            return MLexer.isValidMessageIdentifier(identifier);
        }

        /**
         * Read by Add and Edit after the dialog has closed.
         */
        String getNewEntry()
        {
            return fNewEntry;
        }
    }
}
