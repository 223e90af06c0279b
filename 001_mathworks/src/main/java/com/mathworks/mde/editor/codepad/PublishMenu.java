/*
 * Adds a publish tool to an editor's toolstrip, with a dropdown list of publish configurations
 * under it; callers construct a PublishMenu and then call populate. The mode depends on whether an
 * ActionManager was given. Without one, the tool uses the MATLAB publish action and the list is
 * read from the ConfigurationManager for the editor's backing file. With one, the tool wraps the
 * live editor's most-recent-publish action, and the list is requested over the message service on
 * channels keyed by the editor's unique key, with the caller blocking until the reply arrives. In
 * both modes the list is rebuilt on each opening and ends with an entry that opens publish
 * options.
 */
package com.mathworks.mde.editor.codepad;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.EditorAction;
import com.mathworks.mde.editor.plugins.matlab.EditorSaveRunAndPublishUtils;
import com.mathworks.mde.editor.plugins.matlab.MatlabMenuContributor;
import com.mathworks.mde.editor.plugins.matlab.MatlabPluginUtils;
import com.mathworks.mde.liveeditor.ActionManager;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.PublishConfiguration;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.ToolTipProvider;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.datamodel.StorageLocationUtils;
import com.mathworks.widgets.debug.DebuggerManager;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.ToolTipManager;

import org.apache.commons.lang.Validate;
import org.jetbrains.annotations.NotNull;

public class PublishMenu
{
    /**
     * Menu item labels come from the configuration editor's resource bundle. Only the tooltip for
     * an editor without a backing file uses the codepad bundle.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ConfigurationUtils.class.getPackage().getName() + ".resources.RES_Config_Editor");
    private static final ResourceBundle CODEPAD_BUNDLE = ResourceBundle.getBundle(PublishMenu.class.getPackage().getName() + ".resources.RES_Codepad_Toolstrip");
    /**
     * Set as the component name of every popup list built by createPopup.
     */
    public static final String PUBLISH_MENU_POPUP = "PublishMenuPopup";

    private final TSToolSet fToolSet;
    private final Editor fEditor;
    /**
     * Null when the two-argument constructor is used. That selects the file-configuration mode in
     * populate and createPopup.
     */
    private ActionManager fActionManager;

    /**
     * Set only by the three-argument constructor. It is appended to each message channel below, so
     * requests and replies belong to this editor.
     */
    private String fEditorID;

    private static final String PUBLISH_SERVICE_RESPONSE = "/PublishService/response/";
    private static final String PUBLISH_SERVICE_CONFIGURATIONS_REQUEST = "/PublishServiceConfigurations/request/";
    private static final String PUBLISH_SERVICE_RUN_PUBLISH_REQUEST = "/PublishServiceRunPublish/request/";

    public PublishMenu(@NotNull Editor editor, @NotNull TSToolSet toolSet)
    {
        Validate.notNull(editor, "'editor' cannot be null");
        Validate.notNull(toolSet, "'toolSet' cannot be null");
        fEditor = editor;
        fToolSet = toolSet;
    }

    public PublishMenu(@NotNull Editor editor, @NotNull TSToolSet toolSet, ActionManager actionManager)
    {
        Validate.notNull(editor, "'editor' cannot be null");
        Validate.notNull(toolSet, "'toolSet' cannot be null");
        fEditor = editor;
        fToolSet = toolSet;
        fEditorID = editor.getUniqueKey();
        fActionManager = actionManager;
    }

    public void populate()
    {
        if (fActionManager == null)
        {
            EditorAction.ObservableAction action = MatlabMenuContributor.PUBLISH.getAction();
            action.setObserver(new Observer()
            {
                @Override
                public void update(Observable o, Object arg)
                {
                    MatlabPluginUtils.executeDefaultConfiguration(fEditor, PublishConfiguration.TYPE, null);
                }
            });

            // The enabled state is read once, from the debugger state at the moment populate runs.
            action.setEnabled(!DebuggerManager.isDebugging());

            // These two keyed values supply the dropdown and the dynamic tooltip. The unified path
            // below sets the same pair on its own action.
            action.putValue("PopupListener", createPopupListener());
            action.putValue("toolTipProvider", createToolTipProvider());

            fToolSet.configureAndAdd("publish", action);
        }
        else
        {
            // In unified editor mode the tool runs the manager's "rtc_publish_most_recent" action.
            ChildAction action = new ChildAction(fActionManager.getAction("rtc_publish_most_recent"));

            action.putValue("PopupListener", createPopupListener());
            action.putValue("toolTipProvider", createToolTipProvider());

            fToolSet.configureAndAdd("publish", action);
        }

        // Registers each publish component with the shared ToolTipManager so its tooltip provider
        // is queried. It also stores, under the "disposable" client property, a Disposable that
        // unregisters the component again.
        fToolSet.addDecorator("publish", new TSToolSet.ToolDecorator()
        {
            @Override
            public void decorateTool(final JComponent component, final TSToolSet.ToolLocation location)
            {
                ToolTipManager.sharedInstance().registerComponent(component);
                component.putClientProperty("disposable", new Disposable()
                {
                    @Override
                    public void dispose()
                    {
                        ToolTipManager.sharedInstance().unregisterComponent(component);
                    }
                });
            }
        });
    }


    private PopupListener createPopupListener()
    {
        return new PopupListener()
        {
            public void onPopupEvent(JComponent jComponent, PopupListener.PopupCallback popupCallback)
            {
                // A new popup is built on each event, so the list shows the configurations as they
                // are at that moment.
                popupCallback.show(createPopup());
            }
        };
    }

    private ToolTipProvider createToolTipProvider()
    {
        return new ToolTipProvider()
                {
                    public String getToolTipText()
                    {
                        // For a file-backed editor, the tooltip names the file's most recently
                        // actioned publish configuration, or the default one. Otherwise it shows a
                        // fixed description from the codepad bundle.
                        if (StorageLocationUtils.isBackedByFile(fEditor.getStorageLocation()))
                        {
                            File file = MatlabPluginUtils.getBackingFile(fEditor);
                            return createLabel(ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(file, PublishConfiguration.TYPE));
                        }
                        else
                        {
                            return CODEPAD_BUNDLE.getString("Tool.publish.Description");
                        }
                    }

                    public String getToolTipText(MouseEvent event)
                    {
                        // The mouse event is ignored, so the text is the same as without an event.
                        return getToolTipText();
                    }
                };
    }

    private PopupList createPopup()
    {
        ListModel model;

        if (fActionManager != null)
        {
            model = createModelForUnifiedEditor();
        }
        else
        {
            model = createModel();
        }

        PopupList popup = new PopupList(model);
        popup.addListActionListener(new TSFactory.ListListenerBridge());
        popup.setName(PUBLISH_MENU_POPUP);
        return popup;
    }

    private ListModel createModelForUnifiedEditor()
    {
        // The latch has a count of one: the caller waits below until the reply handler has filled
        // the model.
        final CountDownLatch latch = new CountDownLatch(1);

        final DefaultListModel model = new DefaultListModel();

        MessageServiceFactory.getMessageService().subscribe(PUBLISH_SERVICE_RESPONSE + fEditorID, new Subscriber()
        {
            @Override
            public void handle(Message message)
            {
                // Unsubscribes on the first reply, so this subscriber handles one response only
                // and the latch counts down once.
                MessageServiceFactory.getMessageService().unsubscribe(PUBLISH_SERVICE_RESPONSE + fEditorID, this);

                // Each map is read for "Name" and "MostRecentlyActioned". An empty array leaves
                // only the options entry, which is added later.
                Map[] responses = (Map[]) message.getData();

                String popupName = BUNDLE.getString("edit.configurations.menuItem.publish");

                for (Map configuration : responses)
                {
                    String name = (String) configuration.get("Name");

                    ListItem listItem = TSFactory.createListItemFromAction(new MJAbstractAction(MessageFormat.format(popupName, name))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Casts the event to ListActionEvent and sends the clicked list item's
                            // name as the run request.
                            ListActionEvent listActionEvent = (ListActionEvent) e;
                            ListItem listItem = listActionEvent.getListItem();
                            String name = listItem.getName();

                            MessageServiceFactory.getMessageService().publish(PUBLISH_SERVICE_RUN_PUBLISH_REQUEST + fEditorID, name);
                        }
                    }, ListStyle.TEXT_ONLY);

                    // The most recently actioned configuration goes to the top. For example,
                    // replies A, B (most recent), C give B, A, C. If several are marked, the last
                    // one processed ends up first.
                    if ((Boolean)configuration.get("MostRecentlyActioned"))
                    {
                        model.add(0, listItem);
                    }
                    else
                    {
                        model.addElement(listItem);
                    }
                }

                // Counting down latch here since we only want to proceed forward once the model is built
                latch.countDown();
            }
        });

        // The request is sent only after subscribing, so the reply can't arrive before its handler
        // exists.
        MessageServiceFactory.getMessageService().publish(PUBLISH_SERVICE_CONFIGURATIONS_REQUEST + fEditorID, "configurations");

        try
        {
            // Blocks the calling thread with no timeout. On interrupt, the stack trace is printed
            // and the model is used as it stands.
            latch.await();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        // Adds a separator under the last configuration (C in B, A, C) so the options entry stands
        // apart. This is skipped when no configuration was listed.
        if (!model.isEmpty())
        {
            ((ListItem) model.get(model.size() - 1)).setAttribute(ListItem.HAS_SEPARATOR, true);
        }

        String publishActionPopupName = BUNDLE.getString("edit.configurations.menuItem.publishOptions");

        ListItem item = TSFactory.createListItemFromAction(new MJAbstractAction(publishActionPopupName)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Opens the live editor's publish dialog through its "rtc_publish_dialog" action.
                ChildAction publishAction = new ChildAction(fActionManager.getAction("rtc_publish_dialog"));
                publishAction.actionPerformed(e);
            }
        }, ListStyle.TEXT_ONLY);
        model.addElement(item);

        return model;
    }

    private ListModel createModel()
    {
        DefaultListModel model = new DefaultListModel();

        // An editor without a backing file gets only the options entry.
        if (StorageLocationUtils.isBackedByFile(fEditor.getStorageLocation()))
        {
            File file = MatlabPluginUtils.getBackingFile(fEditor);
            final AbstractFileConfiguration mostRecent =
                    ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(file, PublishConfiguration.TYPE);
            addConfigToModel(model, mostRecent);

            // Lists the file's other configurations, skipping any equal to mostRecent so that it
            // appears once, at the top.
            for (Iterator iterator = ConfigurationManager.getInstance().getConfigurationsForFile(file, PublishConfiguration.TYPE).iterator(); iterator.hasNext();)
            {
                PublishConfiguration configuration = (PublishConfiguration) iterator.next();
                if (!configuration.equals(mostRecent))
                {
                    addConfigToModel(model, configuration);
                }
            }
        }
        if (!model.isEmpty())
        {
            ((ListItem) model.get(model.size() - 1)).setAttribute(ListItem.HAS_SEPARATOR, true);
        }

        String publishActionPopupName = BUNDLE.getString("edit.configurations.menuItem.publishOptions");
        ListItem item = TSFactory.createListItemFromAction(new MJAbstractAction(publishActionPopupName)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Opens the configuration editor on this editor's publish configurations.
                EditorSaveRunAndPublishUtils.showConfigurationEditor(fEditor, PublishConfiguration.TYPE);
            }
        }, ListStyle.TEXT_ONLY);
        model.addElement(item);
        return model;
    }


    private void addConfigToModel(DefaultListModel model, final AbstractFileConfiguration config)
    {
        // Choosing the item saves the file and then runs this configuration as a publish.
        Action action = new MJAbstractAction(createLabel(config))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                EditorSaveRunAndPublishUtils.saveFileAndDoConfigurationAction(fEditor, config, PublishConfiguration.TYPE, null);
            }
        };
        // The item is disabled while debugging. The check runs when the item is built, which
        // happens on each popup opening.
        action.setEnabled(!DebuggerManager.isDebugging());
        model.addElement(TSFactory.createListItemFromAction(action, ListStyle.TEXT_ONLY));
    }

    /**
     * Substitutes the configuration's name into the localized publish item pattern. The result
     * labels both list items and the tooltip.
     */
    private static String createLabel(AbstractFileConfiguration configuration)
    {
        return MessageFormat.format(BUNDLE.getString("edit.configurations.menuItem.publish"),
                configuration.getName());
    }
}
