package com.mathworks.mde.editor;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.codepad.Codepad;
import com.mathworks.mde.editor.gotomenu.AbstractGoToMenu;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.apache.commons.lang.Validate;

public class GoToMenu extends AbstractGoToMenu
{
    /**
     * Preference key that remembers whether the functions list or the sections list is shown; read
     * only when both lists have entries or both are empty.
     */
    private static final String SHOW_FUNCTIONS_PREF = "Editor.GoToMenu.ShowFunctions";

    /**
     * Loaded once when the class initialises; a missing bundle or key fails class loading rather
     * than a later call.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(GoToMenu.class.getPackage().getName()
                                                                          + ".resources.RES_Editor_Toolstrip");
    private static final String LINE_LABEL = BUNDLE.getString("Tool.goto_line_group.Label");
    private static final String BOOKMARKS_LABEL = BUNDLE.getString("Tool.bookmarks_group.Label");
    private static final String FUNCTIONS_LABEL = BUNDLE.getString("Tool.functions_group.Label");
    private static final String SECTIONS_LABEL = BUNDLE.getString("Tool.sections_group.Label");

    private static final String LINE_DESCRIPTION = BUNDLE.getString("Tool.goto_line.Description");
    private static final String TOGGLE_BOOKMARK_DESCRIPTION =  BUNDLE.getString("Tool.toggle_bookmark.Description");
    private static final String PREVIOUS_BOOKMARK_DESCRIPTION =  BUNDLE.getString("Tool.previous_bookmark.Description");
    private static final String NEXT_BOOKMARK_DESCRIPTION = BUNDLE.getString("Tool.next_bookmark.Description");

    private static final String SHOW_SECTIONS_LABEL = BUNDLE.getString("showSections");
    private static final String SHOW_FUNCTIONS_LABEL = BUNDLE.getString("showFunctions");

    private static final String EDITOR_TOOLSET_PREFIX = "editor_toolset";

    private final Editor fEditor;
    private final TSToolSet fToolSet;
    private final ActionManager fActionManager;

    /**
     * These stay null until populate() runs, and the popup model reads them, so populate() has to
     * come before createPopupContent().
     */
    private MJAbstractAction fToggleBookmarkAction;
    private MJAbstractAction fNextBookmarkAction;
    private MJAbstractAction fPreviousBookmarkAction;
    private MJAbstractAction fGoToAction;

    /**
     * Constructor.
     *
     * @param editor
     *        The editor.
     */
    public GoToMenu(final Editor editor, final TSToolSet toolSet, final ActionManager actionManager)
    {
        // All three collaborators are required; a null one throws IllegalArgumentException here
        // instead of failing later in populate().
        Validate.notNull(editor, "'editor' cannot be null");
        Validate.notNull(toolSet, "'toolSet' cannot be null");
        Validate.notNull(actionManager, "'actionManager' cannot be null");

        fEditor = editor;
        fToolSet = toolSet;
        fActionManager = actionManager;
    }

    public void populate()
    {
        // Add the Go To button to the toolset; its content is supplied through the popup listener.
        final MJAbstractAction goToAction = new MJAbstractAction(){
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                // No op.
            }
        };

        // Must be set before configureAndAdd so the toolset sees the listener when it configures
        // the button.
        goToAction.putValue("PopupListener", createPopupListener());
        fToolSet.configureAndAdd("goto", goToAction);

        // Add the go to line and bookmark buttons, each backed by a ChildAction of the editor's action.
        fGoToAction = getAction(EditorAction.GOTO);
        fToolSet.configureAndAdd("goto_line", fGoToAction);

        fToggleBookmarkAction = getAction(EditorAction.TOGGLE_BOOKMARK);
        fToolSet.configureAndAdd("toggle_bookmark", fToggleBookmarkAction);

        fPreviousBookmarkAction = getAction(EditorAction.PREVIOUS_BOOKMARK);
        fToolSet.configureAndAdd("previous_bookmark", fPreviousBookmarkAction);

        fNextBookmarkAction = getAction(EditorAction.NEXT_BOOKMARK);
        fToolSet.configureAndAdd("next_bookmark", fNextBookmarkAction);
    }

    /**
     * Wraps the shared editor action in a ChildAction, so each toolstrip button and list item gets
     * its own ChildAction over the same underlying action.
     */
    private ChildAction getAction(final EditorAction key)
    {
        return new ChildAction(fActionManager.getAction(key));
    }

    @Override
    public MJPanel createPopupContent()
    {
        // A fresh panel is built on every popup, so the function and section lists reflect the
        // editor's current contents.
        fPanel = createDropdownPanel();

        // If it is mcode and there is something to display in the functions and sections popup list...
        if (fEditor.isMCode())
        {
            // Initialize the functions and sections models and determine which will be newly shown.
            // One of these models could be empty and still be showing initially.
            initializeModels();

            // If either model is not empty, put together the complete functions and sections popup.
            if (eitherModelNotEmpty())
            {
                // Add the button that allows switching between functions and sections.
                fPanel.add(createFunctionsAndSectionsHeader(SHOW_FUNCTIONS_PREF, FUNCTIONS_LABEL,
                                                            SECTIONS_LABEL, SHOW_FUNCTIONS_LABEL,
                                                            SHOW_SECTIONS_LABEL),
                                                            BorderLayout.NORTH);

                // Add the popup list to display either the functions or the sections.
                fPanel.add(createFunctionsAndSectionsPopupList(EDITOR_TOOLSET_PREFIX, FUNCTIONS_LABEL,
                                                               SECTIONS_LABEL, SHOW_FUNCTIONS_LABEL,
                                                               SHOW_SECTIONS_LABEL), BorderLayout.CENTER);

                // Set functions and sections popup list as the component that has the focus when the popup displays.
                setFocus(fFunctionsSectionsPopupList);
            }
        }

        // Create the GoTo and Bookmarks popup list.
        final PopupList popupList = createGoToAndBookmarksPopup();

        // If the focus has not been set, the goto and bookmarks list gets focus.
        if (getFocusedComponent() == null)
        {
            setFocus(popupList);
        }

        // Add the goto and bookmarks popup list to the bottom of the panel.
        fPanel.add(popupList, BorderLayout.SOUTH);

        return fPanel;
    }

    private PopupList createGoToAndBookmarksPopup()
    {
        // Create the go to and bookmarks popup list.
        final PopupList popupList = new PopupList(createGoToLineAndBookmarksModel());
        popupList.setName(EDITOR_TOOLSET_PREFIX + ":gotoPopupList");
        popupList.addListActionListener(createListActionListener());

        return popupList;
    }

    /**
     * Order is fixed: line header, go to line, bookmarks header, then toggle, previous, next
     * bookmark.
     */
    private ListModel createGoToLineAndBookmarksModel()
    {
        final DefaultListModel model = new DefaultListModel();
        model.addElement(ListItem.newHeader(LINE_LABEL));
        addToModel(model, LINE_DESCRIPTION, fGoToAction);
        model.addElement(ListItem.newHeader(BOOKMARKS_LABEL));
        addToModel(model, TOGGLE_BOOKMARK_DESCRIPTION, fToggleBookmarkAction);
        addToModel(model, PREVIOUS_BOOKMARK_DESCRIPTION, fPreviousBookmarkAction);
        addToModel(model, NEXT_BOOKMARK_DESCRIPTION, fNextBookmarkAction);
        return model;
    }

    // Predicate, returns true if either the functions or the sections popup list model is not empty.
    private boolean eitherModelNotEmpty()
    {
        return (fFunctionsModel.getSize() > 0 || fSectionsModel.getSize() > 0);
    }

    // Initialize the functions and sections models and determine which will be showing initially.
    private void initializeModels()
    {
        fFunctionsModel = createFunctionsModel();
        fSectionsModel = createSectionsModel();

        // If there are functions but no sections, show functions
        if (fFunctionsModel.getSize() > 0 && fSectionsModel.getSize() == 0)
        {
            fShowingFunctions = true;
        }
        // If there are sections but no functions, show sections.
        else if (fFunctionsModel.getSize() == 0 && fSectionsModel.getSize() > 0)
        {
            fShowingFunctions = false;
        }
        // Otherwise, get from the preference (default: functions)
        else
        {
            // Reached when both lists have entries or both are empty.
            fShowingFunctions = Prefs.getBooleanPref(SHOW_FUNCTIONS_PREF, /* default= */ true);
        }
    }

    // Create and initialize the functions model.
    private ListModel createFunctionsModel()
    {
        final DefaultListModel model = new DefaultListModel();
        final PopupAction[] functionActions = EditorViewUtils.createFunctionPopupActions(fEditor, /* icons= */ false);
        for (final PopupAction action : functionActions)
        {
            model.addElement(TSFactory.createListItemFromAction(action, ListStyle.TEXT_ONLY));
        }

        return model;
    }

    // Create and initialize the sections model.
    private ListModel createSectionsModel()
    {
        final DefaultListModel model = new DefaultListModel();
        // With no "Codepad" property the sections model stays empty rather than failing.
        final Codepad codePad = (Codepad)fEditor.getProperty("Codepad");
        if (codePad != null)
        {
            final Action[] sectionsActions = codePad.getGoToCellActions().toArray(new Action[0]);
            for (final Action action : sectionsActions)
            {
                model.addElement(TSFactory.createListItemFromAction(action, ListStyle.TEXT_ONLY));
            }
        }

        return model;
    }
}
