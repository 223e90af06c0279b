/*
 * Builds the Live Editor's Go To toolstrip dropdown and its previous/next section buttons.
 * populate fetches the go-to-line and section navigation actions from the ActionManager and
 * registers them with the tool set, along with a dropdown trigger that carries the inherited popup
 * listener. Each call to createPopupContent rebuilds the functions and sections list models from
 * the client's current data. That rebuild also sets hasSections and hasFunctions, which decide
 * whether the functions/sections list appears and which one shows. Every entry is a
 * LiveEditorPopupAction whose PopupCallback focuses the client and moves to the stored line and
 * column. populate must run before the popup is built, because the go-to-line model reads the
 * actions it stores.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mde.editor.gotomenu.AbstractGoToMenu;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * LiveEditorGoToMenu implements the Go To menu for the Live Editor.
 */

public class LiveEditorGoToMenu extends AbstractGoToMenu {
    private static final String LABEL = "label";
    private static final String LINE = "line";
    private static final String COLUMN = "column";
    private static final String SECTION = "section";
    private static final String FUNCTION = "function";
    private static final String SHOW_FUNCTIONS_PREF = "LiveEditor.GoToMenu.ShowFunctions";

    /**
     * The bundle name is the package name plus a resources suffix; if the bundle or any key below
     * is missing, class initialization fails.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(LiveEditorGoToMenu.class.getPackage().getName() + ".resources.RES_LiveEditor_Toolstrip");

    private static final String BOOKMARKS_LABEL = BUNDLE.getString("Tool.bookmarks_group.Label");
    private static final String LINE_LABEL = BUNDLE.getString("Tool.goto_line_group.Label");
    private static final String LINE_DESCRIPTION = BUNDLE.getString("Tool.goto_line.Description");
    private static final String SECTIONS_LABEL = BUNDLE.getString("Tool.goto_sections_group.Label");
    private static final String EMPTY_SECTION_LABEL_PREFIX = BUNDLE.getString("Tool.goto_empty_section.Label");
    private static final String SHOW_SECTIONS_LABEL = BUNDLE.getString("Tool.goto_show_sections.Label");
    private static final String FUNCTIONS_LABEL = BUNDLE.getString("Tool.goto_functions_group.Label");
    private static final String SHOW_FUNCTIONS_LABEL = BUNDLE.getString("Tool.goto_show_function.Label");
    private static final String PREVIOUS_SECTION_DESCRIPTION = BUNDLE.getString("Tool.previous_section.Description");
    private static final String NEXT_SECTION_DESCRIPTION = BUNDLE.getString("Tool.next_section.Description");

    private static final String GOTO_DROPDOWN_TOOL = "goto";
    private static final String GOTO_LINE_TOOL = "goto_line";

    private static final String EDITOR_TOOLSET_PREFIX = "liveeditor_toolset";

    private final TSToolSet fToolSet;
    private final ActionManager fActionManager;

    private MJAbstractAction fNextSectionAction;
    private MJAbstractAction fPreviousSectionAction;
    private MJAbstractAction fGoToAction;
    /**
     * Both flags are assigned only when getLiveEditorClient returns non-null, so with no client
     * they keep the value from the previous popup build.
     */
    private boolean hasSections;
    private boolean hasFunctions;

    /**
     * Throws NullPointerException with a message naming the argument if either argument is null.
     */
    public LiveEditorGoToMenu(TSToolSet toolSet, ActionManager actionManager) throws NullPointerException {
        fToolSet = Objects.requireNonNull(toolSet, "'toolSet' cannot be null");
        fActionManager = Objects.requireNonNull(actionManager, "'actionManager' cannot be null");
        hasSections = false;
        hasFunctions = false;
    }

    public void populate() {
        fGoToAction = fActionManager.getAction("rtc_goTo_dialog");

        // The trigger does nothing when performed; its only role is to carry the PopupListener
        // property, so that activating the dropdown builds the popup.
        MJAbstractAction gotoMenuTriggerAction = new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
        };

        gotoMenuTriggerAction.putValue("PopupListener", createPopupListener());

        fToolSet.configureAndAdd(GOTO_DROPDOWN_TOOL, gotoMenuTriggerAction);
        fToolSet.configureAndAdd(GOTO_LINE_TOOL, fGoToAction);

        fPreviousSectionAction = fActionManager.getAction("rtc_navigate_previous_section");
        fToolSet.configureAndAdd("previous_section", fPreviousSectionAction);

        fNextSectionAction = fActionManager.getAction("rtc_navigate_next_section");
        fToolSet.configureAndAdd("next_section", fNextSectionAction);
    }

    @Override
    public MJPanel createPopupContent() {
        fPanel = createDropdownPanel();

        // Must run before eitherModelNotEmpty, because building the models is what sets
        // hasSections and hasFunctions.
        initializeModels();
        if (eitherModelNotEmpty()) {
            final Component title = createFunctionsAndSectionsHeader(SHOW_FUNCTIONS_PREF, FUNCTIONS_LABEL, SECTIONS_LABEL, SHOW_FUNCTIONS_LABEL, SHOW_SECTIONS_LABEL);
            final Component listHeader = createFunctionsAndSectionsPopupList(EDITOR_TOOLSET_PREFIX, FUNCTIONS_LABEL, SECTIONS_LABEL, SHOW_FUNCTIONS_LABEL, SHOW_SECTIONS_LABEL);

            fPanel.add(title, BorderLayout.NORTH);
            fPanel.add(listHeader, BorderLayout.CENTER);

            // Focus goes to the functions/sections list when it is shown; otherwise
            // getFocusedComponent stays null and the go-to-line list below takes focus.
            setFocus(fFunctionsSectionsPopupList);
        }

        final PopupList gotoLinePopupList = createGotoLinePopup();
        if (getFocusedComponent() == null) {
            setFocus(gotoLinePopupList);
        }
        fPanel.add(gotoLinePopupList, BorderLayout.SOUTH);

        return fPanel;
    }

    private PopupList createGotoLinePopup() {
        final PopupList popupList = new PopupList(createGoToLineModel());
        popupList.setName(EDITOR_TOOLSET_PREFIX + ":gotoLinePopupList");
        popupList.addListActionListener(createListActionListener());
        return popupList;
    }

    /**
     * Rows are ordered as a header, the go-to-line entry, a separator, then previous and next
     * section. The section actions are null until populate has run.
     */
    private ListModel createGoToLineModel() {
        final DefaultListModel gotoLineModel = new DefaultListModel<>();

        gotoLineModel.addElement(ListItem.newHeader(LINE_LABEL));
        addToModel(gotoLineModel, LINE_DESCRIPTION, fGoToAction);

        gotoLineModel.addElement(ListItem.newSeparator());

        addToModel(gotoLineModel, PREVIOUS_SECTION_DESCRIPTION, fPreviousSectionAction);
        addToModel(gotoLineModel, NEXT_SECTION_DESCRIPTION, fNextSectionAction);

        return gotoLineModel;
    }

    private boolean eitherModelNotEmpty() {
        return hasSections || hasFunctions;
    }

    private void initializeModels() {
        fFunctionsModel = createFunctionsModel();
        fSectionsModel = createSectionsModel();

        // If only sections exist, sections show; if only functions exist, functions show. If both
        // exist or neither does, the stored preference decides, defaulting to functions.
        if (hasSections && !hasFunctions) {
            fShowingFunctions = false;
        } else if (!hasSections && hasFunctions) {
            fShowingFunctions = true;
        } else {
            fShowingFunctions = Prefs.getBooleanPref(SHOW_FUNCTIONS_PREF, true);
        }
    }

    private ListModel createSectionsModel() {
        final DefaultListModel sectionsListModel = new DefaultListModel<>();
        final LiveEditorClient liveEditorClient = fActionManager.getLiveEditorClient();
        if (liveEditorClient != null) {
            Map<String, Object>[] sections = liveEditorClient.getSectionsInfo().getSections();
            hasSections = sections != null && sections.length > 0;
            if (hasSections) {
                for (Action sectionAction : getGotoSectionActions(sections)) {
                    final ListItem listItem = TSFactory.createListItemFromAction(sectionAction, ListStyle.TEXT_ONLY);
                    sectionsListModel.addElement(listItem);
                }
            }
        }
        return sectionsListModel;
    }

    /**
     * Builds one action per section, in array order, each bound to the section's line and column.
     */
    private List<Action> getGotoSectionActions(final Map<String, Object>[] sections) throws NullPointerException {
        Objects.requireNonNull(sections, "'sections' can not be null");

        final PopupCallback popupCallback = new PopupCallback(fActionManager.getLiveEditorClient());
        final List<Action> actions = new ArrayList<>();

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            final Map<String, Object> sectionInfo = sections[sectionIndex];

            final String sectionLabel = (String) sectionInfo.get(LABEL);
            // Blank or whitespace-only labels get the prefix plus the 1-based index, so an empty
            // third section (sectionIndex 2) is shown as the prefix followed by " 3".
            final String displayLabel = sectionLabel.trim().isEmpty() ? EMPTY_SECTION_LABEL_PREFIX + " " + (sectionIndex + 1) : sectionLabel;
            // Line and column arrive as Double and are truncated with intValue. A missing key
            // causes a NullPointerException on unboxing, and a non-Double value causes a
            // ClassCastException.
            final int sectionLine = ((Double) sectionInfo.get(LINE)).intValue();
            final int sectionColumn = ((Double) sectionInfo.get(COLUMN)).intValue();
            final String actionName = SECTION + ":" + sectionLine + ":" + sectionColumn + ":" + displayLabel;

            actions.add(new LiveEditorPopupAction(popupCallback, displayLabel, actionName, sectionLine, sectionColumn));
        }

        return actions;
    }

    /**
     * Holds the client that was current when the action list was built, not whichever client is
     * current when an entry is chosen.
     */
    private static class PopupCallback implements LiveEditorPopupAction.Callback {
        private final LiveEditorClient fLiveEditorClinet;

        private PopupCallback(LiveEditorClient liveEditorClient) {
            fLiveEditorClinet = liveEditorClient;
        }

        @Override
        public void gotoLineColumn(int line, int column) {
            // Focus is requested before moving, so the rich text component is active when it
            // receives the navigation.
            fLiveEditorClinet.requestFocus();
            fLiveEditorClinet.getRichTextComponent().goToDocumentLineColumn(line, column);
        }
    }

    /**
     * Unlike sections, function labels are used as given, with no replacement when blank. Names
     * follow the same pattern with a "function" prefix, for example "function:40:1:helper".
     */
    private List<Action> getGotoFunctionActions(final Map<String, Object>[] functions) throws NullPointerException {
        Objects.requireNonNull(functions, "'functions' can not be null");

        final PopupCallback popupCallback = new PopupCallback(fActionManager.getLiveEditorClient());
        final List<Action> actions = new ArrayList<>();

        for (Map<String, Object> functionInfo : functions) {
            final String name = (String) functionInfo.get(LABEL);
            final int line = ((Double) functionInfo.get(LINE)).intValue();
            final int column = ((Double) functionInfo.get(COLUMN)).intValue();
            final String actionName = FUNCTION + ":" + line + ":" + column + ":" + name;

            actions.add(new LiveEditorPopupAction(popupCallback, name, actionName, line, column));
        }

        return actions;
    }

    private ListModel createFunctionsModel() {
        final DefaultListModel functionsListModel = new DefaultListModel<>();
        final LiveEditorClient liveEditorClient = fActionManager.getLiveEditorClient();
        if (liveEditorClient != null) {
            Map<String, Object>[] functions = liveEditorClient.getFunctionsInfo().getFunctions();
            // The functions array comes from the same client whose flag is set here, so an empty
            // or null array leaves the model empty and hasFunctions false.
            hasFunctions = functions != null && functions.length > 0;
            if (hasFunctions) {
                for (Action functionAction : getGotoFunctionActions(functions)) {
                    final ListItem listItem = TSFactory.createListItemFromAction(functionAction, ListStyle.TEXT_ONLY);
                    functionsListModel.addElement(listItem);
                }
            }
        }
        return functionsListModel;
    }
}
