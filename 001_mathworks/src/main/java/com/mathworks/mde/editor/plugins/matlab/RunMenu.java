/*
 * Builds and drives the drop-down panel of a toolstrip Run split button for one editor's file.
 * Each rebuild lists the file's run configurations as clickable labels or as editable text fields,
 * and ends with a "type code to run" field. Text in the one pending editable field is saved into
 * the shared ConfigurationManager before a run, a rebuild or a delete, and the editor is asked to
 * save first. Execution errors sent to the handler from getMatlabExecutionErrorHandler can reopen
 * the menu with the most recent configuration editable and a callout explaining the error; errors
 * that arrive while no toolstrip is found are kept in the shared RunMenuUnhandledException and
 * replayed later. The class also tracks whether the Run button should show its augmented icon, and
 * it keeps configurations in step with file renames.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.ProvisionalIcon;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationNameUtils;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mvm.exec.MvmCompileException;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmRuntimeException;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.accessories.CalloutToolTip;
import com.mathworks.toolstrip.accessories.TSRobot;
import com.mathworks.toolstrip.accessories.TSUtilities;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.plaf.TSListCellRenderer;
import com.mathworks.toolstrip.plaf.ToolstripTheme;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.text.mcode.MTree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.Validate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RunMenu
{
    // Preference key that turns the Run menu's error handling on or off.
    public static final String RUN_MENU_ERROR_HANDLING_PREF = "RunMenuErrorHandlingOn"; //NON-NLS

    /**
     * Component names set on the panel and its items so they can be looked up by name; the label
     * prefix gets a 1-based counter appended, giving RunMenuLabel1, RunMenuLabel2 and so on.
     */
    public static final String PANEL_NAME = "RunMenuPanel";
    public static final String RUN_MENU_LABEL_PREFIX = "RunMenuLabel";
    public static final String EDITABLE_RUN_MENU_PANEL_NAME = "EditableRunMenuPanel";
    public static final String EDITABLE_RUN_MENU_TEXTFIELD_NAME = "EditableRunMenuTextField";
    public static final String TYPE_CODE_TO_RUN_PANEL_NAME = "TypeCodeToRunPanel";
    public static final String TYPE_CODE_TO_RUN_TEXTFIELD_NAME = "TypeCodeToRunTextField";

    // Hides the tooltip, if it is displayed, when the panel's displayability changes.
    protected final HierarchyListener fHierarchyListener = createHideTooltipHierarchyListener();

    /**
     * Split button whose drop-down shows this panel. It is set through setRunButton, and error
     * handling needs it to anchor the callout and to click the drop-down; handleException does
     * nothing while it is null.
     */
    private TSSplitButton fRunButton;
    /**
     * Callout for the last handled error; it is replaced each time showTooltipIfError shows one,
     * and it is hidden on focus loss, displayability change and dispose.
     */
    private CalloutToolTip fRunButtonBalloonTip;

    protected final Editor fEditor;
    /**
     * Set on the event thread when an error is handled in an active window. While it is true,
     * show() opens the most recent configuration as editable and createComponents asks
     * RunMenuUtils for the error-mode configuration list; showTooltipIfError clears it.
     */
    protected boolean fErrorHasOccurred;

    /* Resource key of the tooltip message for the last handled error. */
    private String fTooltipString;

    /* Panel to hold all the items of the Run menu. */
    protected final MJPanel fRunConfigPanel;

    /* The instance of the shared RunMenuUnhandledException */
    private RunMenuUnhandledException fUnhandledException;

    /* The PropertyChange listener to cleanup after handling the exception, if necessary. */
    private PropertyChangeListener fRunEnablementChangeListener;

    // The editable text field whose expression is committed before the next run or menu rebuild.
    protected MenuItemTextField fTextFieldToCommit;

    /**
     * MATLAB error identifiers that shouldHandleError matches against MvmException.getID() to
     * recognise a "not enough input arguments" failure.
     */
    private final static List<String> ERROR_IDS_NOT_ENOUGH_INPUT_ARGS =
        Arrays.asList("MATLAB:minrhs","MATLAB:nargchk:notEnoughInputs","MATLAB:narginchk:notEnoughInputs");
    /**
     * Identifiers recognised as a "too many input arguments" failure, matched the same way as the
     * list above.
     */
    private final static List<String> ERROR_IDS_TOO_MANY_INPUT_ARGS =
        Arrays.asList("MATLAB:TooManyInputs","MATLAB:nargchk:tooManyInputs","MATLAB:narginchk:tooManyInputs");

    // The string resource bundle used to retrieve internationalized strings.
    protected final static ResourceBundle BUNDLE =
        ResourceBundle.getBundle(RunMenu.class.getPackage().getName() + ".resources.RES_matlab"); //NON-NLS

    /* The current state of the run button (e.g., whether it is augmented or not) */
    private boolean fAugmentedRun;

    /* Provides notifications when the Run button state changes. */
    private RunButtonStateChangeListener fRunButtonStateListener;

    /**
     * Extra width added to the callout's label size so the arrow fits beside the text.
     */
    private static final int TOOLTIP_ARROW_SIZE = 11;
    /**
     * Backing file as of the last rename handling; its base name is the identifier replaced in
     * expressions on the next rename. It stays null until the editor has file-based storage.
     */
    private File fOriginalFile;

    /**
     * Tracks which item is highlighted for keyboard and mouse; position -1 means no item.
     */
    protected RunMenuItemSelectionManager fSelectionManager;
    /**
     * Registered on the editor in the constructor and removed in dispose.
     */
    private final EditorEventListener fCommitConfigurationsEditorEventListener;

    /**
     * Pre-condition: RunMenuUnhandledException and RunButtonStateChangeListener are expected to be non-null
     * */
    public RunMenu(@NotNull Editor editor, @NotNull RunButtonStateChangeListener runButtonStateListener, @NotNull RunMenuUnhandledException unhandledException)
    {
        // Validate throws IllegalArgumentException with the given message when either argument is
        // null.
        Validate.notNull(editor, "The given Editor cannot be null.");
        Validate.notNull(runButtonStateListener, "The given RunButtonStateChangeListener cannot be null.");
        fEditor = editor;
        fRunConfigPanel = new MJPanel();
        fUnhandledException = unhandledException;
        fRunConfigPanel.addHierarchyListener(fHierarchyListener);
        // getBackingFile is only called when the storage is file-based; otherwise the field starts
        // as null and is filled on the first rename event.
        fOriginalFile = fEditor.getStorageLocation() instanceof FileStorageLocation ? MatlabPluginUtils.getBackingFile(fEditor) : null; // This can be null for new files
        fSelectionManager = new RunMenuItemSelectionManager(fRunConfigPanel);
        fRunConfigPanel.setName(PANEL_NAME);

        fRunConfigPanel.setBorder(BorderFactory.createEmptyBorder());

        // Persist the configurations when the file is closed, and update them when the file is renamed.
        fCommitConfigurationsEditorEventListener = new EditorEventListener()
        {
            public void eventOccurred(EditorEvent ee)
            {
                if (ee == EditorEvent.CLOSED)
                {
                    ConfigurationManager.getInstance().persist(false);
                }

                if (ee == EditorEvent.RENAMED)
                {
                    renameMatlabExpressionsOfAllRunConfigurations();
                }
            }
        };

        // The editor holds this listener until dispose removes it.
        fEditor.addEventListener(fCommitConfigurationsEditorEventListener);
        fRunButtonStateListener = runButtonStateListener;
        // The initial state is computed here so that updateRunButtonState only notifies the
        // listener on a real change.
        fAugmentedRun = shouldRunButtonBeAugmented(editor);
        // Replays an exception kept from an earlier error. The work is queued with invokeLater and
        // only acts once fRunButton has been set, so setRunButton must run before the queued task
        // does.
        handleException(fUnhandledException);
    }

    /**
     * Create hierarchy listener for tooltips to hide themselves.
     */
    private HierarchyListener createHideTooltipHierarchyListener()
    {
        return new HierarchyListener()
        {   public void hierarchyChanged(HierarchyEvent e)
            {
                // The whole flag set is compared with ==, so an event that carries other change
                // bits together with DISPLAYABILITY_CHANGED does not hide the tooltip.
                if (e.getChangeFlags() == HierarchyEvent.DISPLAYABILITY_CHANGED)
                {
                    hideTooltipIfNecessary();
                }
            }
        };
    }

    public void renameMatlabExpressionsOfAllRunConfigurations()
    {
        if (!(fEditor.getStorageLocation() instanceof FileStorageLocation)) return;

        // A buffer that has just become file-based, for example an untitled file saved for the
        // first time, has no earlier file to migrate from, so only the file is recorded.
        if (fOriginalFile == null && fEditor.getStorageLocation() instanceof FileStorageLocation)
        {
            fOriginalFile = MatlabPluginUtils.getBackingFile(fEditor);
            return;
        }

        // The lookup uses the old file, so it must happen before fOriginalFile is replaced at the
        // end of the method.
        List<RunConfiguration> configurations = RunMenuUtils.getConfigurationsForFile(fOriginalFile);
        File newFile = MatlabPluginUtils.getBackingFile(fEditor);
        // Base name without extension; bar.m gives bar.
        String replacementText = FilenameUtils.removeExtension(newFile.getName());

        for (RunConfiguration config : configurations)
        {
            doStringReplaceInMatlabExpression(replacementText, config);
            ConfigurationNameUtils.renameAutoGeneratedConfiguration(config, replacementText);
            config.setAssociatedFile(newFile);
        }

        // Recorded so that a later rename replaces the current name instead of the first one.
        fOriginalFile = newFile;
    }

    /**
     * Copies the text between matches and appends the new name at each match; currentPosition only
     * moves forward, so the ID nodes must come in text order. Example with old name foo: in
     * "foo(x)+foo(y)" the nodes foo at 1 and foo at 8 become index 0 and 7. The loop builds "bar"
     * then "bar(x)+bar" with currentPosition 10, and the tail "(y)" gives "bar(x)+bar(y)".
     */
    private void doStringReplaceInMatlabExpression(String replacementText, RunConfiguration config)
    {
        String filename = FilenameUtils.removeExtension(fOriginalFile.getName());
        String originalExpression = config.getMatlabExpressionToRun();

        // Replace every identifier that matches the old file name with the new name.
        MTree matlabTree = MTree.parse(originalExpression);
        List<MTree.Node> filenames = matlabTree.findAsList(MTree.NodeType.ID);

        String newExpression = "";
        int currentPosition = 0;

        for (MTree.Node file : filenames)
        {
            if (filename.equals(file.getText()))
            {
                // Mtree node start text at 1, but string.substring() starts at 0.
                int nodePosition = file.getPosition() - 1;
                // Only whole identifier nodes are matched, so text such as "foo2" or a string
                // literal holding foo is left alone.
                newExpression += originalExpression.substring(currentPosition, nodePosition) + replacementText;
                currentPosition = nodePosition + file.getText().length();
            }
        }

        // When no identifier matched, newExpression is still empty and the configuration is not
        // modified.
        if (!newExpression.isEmpty())
        {
            newExpression += originalExpression.substring(currentPosition, originalExpression.length());
            config.setMatlabExpression(newExpression);
        }
    }

    /**
     * Needed before errors can be handled: the handler asserts this button is set and uses it to
     * find the toolstrip and the window.
     */
    public void setRunButton(TSSplitButton runButton)
    {
        fRunButton = runButton;
    }

    public void show(PopupListener.PopupCallback popupCallback)
    {
        // Clearing the pending field here means only a field created by this build can be
        // committed later.
        fTextFieldToCommit = null;
        // Only make the most recently run configuration editable if an error has occurred.
        buildMenu(false, fErrorHasOccurred ? RunMenuUtils.getMostRecentlyActionedConfiguration(fEditor) : null);
        // Tooltip display is queued after the popup is shown, so the panel and the editable field
        // have screen positions when it runs.
        popupCallback.show(fRunConfigPanel);
        showTooltipIfError(fRunConfigPanel);
    }

    /**
     * Rebuilds the menu from the configurations of the file. The configuration equal to
     * <code>byDefaultConfig</code> is shown as an editable item. If <code>addNewExpression</code> is true, an
     * editable item holding the function header is added before the "type code to run" item.
     * */
    private void buildMenu(boolean addNewExpression, @Nullable RunConfiguration byDefaultConfig)
    {
        // Every item is rebuilt from scratch; createComponents may set fTextFieldToCommit again
        // while it creates editable fields.
        fRunConfigPanel.removeAll();
        // Clear the selection before rebuilding the items.
        fSelectionManager.setSelectedPosition(-1);
        List<JComponent> components = createComponents(byDefaultConfig, addNewExpression);
        // The layout has one row per component; FormLayout rows are 1-based, hence position + 1
        // below.
        fRunConfigPanel.setLayout(RunMenuUtils.getMenuLayout(components.size()));
        fRunConfigPanel.setBackground(ToolstripTheme.getInstance().getPopupNonSelectedBackgroundColor());
        CellConstraints cc = new CellConstraints();
        for (int position = 0; position < components.size(); position++)
        {
            JComponent run = components.get(position);
            assert run instanceof RunMenuItemSelectionManager.SelectableMenuItem : "All RunMenu items must be a RunMenuItemSelectionManager.SelectableMenuItem";
            fRunConfigPanel.add(run, cc.xy(1, position + 1));
        }
        fRunConfigPanel.revalidate();
        fRunConfigPanel.repaint();
        // Repacks the overlay so the popup resizes to the new item count; the manager is null when
        // the panel is not hosted in an overlay.
        OverlayManager manager = OverlayManagers.get(fRunConfigPanel);
        if (manager != null)
        {
            manager.packOverlay(fRunConfigPanel);
        }
    }

    /** Creates the components shown in the menu, in order. */
    protected List<JComponent> createComponents(RunConfiguration byDefaultConfig, boolean addNewExpression)
    {
        int index = 0;
        int count = 0;
        List<JComponent> components = new ArrayList<JComponent>();
        List<RunConfiguration> configs = RunMenuUtils.getConfigurations(fEditor, fErrorHasOccurred);
        for (RunConfiguration config : configs)
        {
            // Each editable item created replaces fTextFieldToCommit, so when several editable
            // items are built only the last one is committed.
            if (RunMenuUtils.areConfigurationsEqual(byDefaultConfig, config))
            {
                components.add(createEditableExpressionMenuItem(config.getMatlabExpressionToRun(), config));
            }
            else if (RunMenuUtils.isAutoGeneratedConfiguration(byDefaultConfig, configs, fEditor))
            {
                // This item shows the function header text but stays tied to the configuration
                // from the loop.
                components.add(createEditableExpressionMenuItem(RunMenuUtils.getFunctionHeader(fEditor), config));
            }
            else
            {
                final MJLabel label = createNonEditableMenuItem(config, index);
                // count is incremented before use, so label names start at RunMenuLabel1.
                label.setName(RUN_MENU_LABEL_PREFIX + (++count));
                components.add(label);
            }

            index++;
        }

        if (addNewExpression)
        {
            components.add(createEditableExpressionMenuItem(RunMenuUtils.getFunctionHeader(fEditor), null));
        }

        // The "type code to run" item is always last. It is built through
        // createTypeCodeToRunTextField, which does not touch fTextFieldToCommit, so it is never
        // committed itself.
        components.add(createTypeCodeToRunMenuItem(index));
        return components;
    }

    /**
     * Hides the callout, drops any pending enablement listener on the Run action and detaches the
     * editor and hierarchy listeners; fRunButtonStateListener is kept.
     */
    public void dispose()
    {
        hideTooltipIfNecessary();
        cleanUpRunEnablementChangeListener();
        fEditor.removeEventListener(fCommitConfigurationsEditorEventListener);
        fRunConfigPanel.removeHierarchyListener(fHierarchyListener);
    }

    public void buildRunAndTimePanel(MJAbstractAction action)
    {
    }

    /**
     * A label that runs its configuration on a left click or Enter and offers Edit and Delete on a
     * popup trigger; position is its row for selection highlighting.
     */
    private MJLabel createNonEditableMenuItem(@NotNull final RunConfiguration config, final int position)
    {
        String matlabExpressionToRun = config.getMatlabExpressionToRun();
        final MJLabel runLabel = new NonEditableRunMenuItem(matlabExpressionToRun);
        final MJPopupMenu contextMenu = new MJPopupMenu();
        contextMenu.add(createEditContextMenuItem(config));
        contextMenu.add(createDeleteContextMenuItem(config));
        // This listener only opens the context menu. The listener added below handles running and
        // hover, and both receive every release.
        runLabel.addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent event)
            {
                if (isPopupTrigger(event))
                {
                    TSUtilities.showPopupMenu(event, runLabel, contextMenu);
                }
            }
        });

        runLabel.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent event)
            {
                // KeyEvent.VK_ENTER equals '\n', so comparing the key character matches the Enter
                // key.
                if (event.getKeyChar() == KeyEvent.VK_ENTER)
                {
                    RunMenuUtils.dismissMenuAndRunConfiguration(config, fRunConfigPanel, fEditor, getMatlabExecutionErrorHandler());
                }
            }
        });

        runLabel.addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent event)
            {
                // The callout is hidden here only on Linux; on other platforms it is hidden
                // through focus and hierarchy events.
                hideTooltipIfLinux();
                if (SwingUtilities.isLeftMouseButton(event))
                {
                    // Pending text in an editable field is saved first so it is not lost when the
                    // menu closes.
                    commitOutstandingConfigurations();
                    RunMenuUtils.dismissMenuAndRunConfiguration(config, fRunConfigPanel, fEditor, getMatlabExecutionErrorHandler());
                    // Running changes the most recent configuration, so the augmented state is
                    // evaluated again.
                    updateRunButtonState(fEditor);
                }
            }

            public void mouseEntered(MouseEvent event)
            {
                // Hovering moves the keyboard selection to this row so mouse and keys highlight
                // the same item.
                fSelectionManager.setSelectedPosition(position);
                RunMenuUtils.adjustPaintedSelection(fRunConfigPanel, position);
            }

            public void mouseExited(MouseEvent event)
            {
                fSelectionManager.setSelectedPosition(-1);
                RunMenuUtils.adjustPaintedSelection(fRunConfigPanel, -1);
            }
        });
        return runLabel;
    }

    /**
     * On macOS the trigger test is left to MJUtilities.isMacintoshPopupTrigger; elsewhere the
     * event's own isPopupTrigger decides.
     */
    private static boolean isPopupTrigger(MouseEvent event)
    {
        return (!PlatformInfo.isMacintosh() && event.isPopupTrigger()) ||
                MJUtilities.isMacintoshPopupTrigger(event);
    }

    /**
     * Deletes the configuration, commits pending text, rebuilds with no editable item, updates the
     * button state and, on macOS, returns focus to the panel.
     */
    private MJAbstractAction createDeleteContextMenuItem(final RunConfiguration config)
    {
        return new MJAbstractAction(BUNDLE.getString("runmenu.contextmenu.delete"))
        {
            public void actionPerformed(ActionEvent event)
            {
                // Removing first means the commit's lookup of a matching expression no longer
                // finds the deleted configuration.
                ConfigurationManager.getInstance().removeConfiguration(config);
                commitOutstandingConfigurations();
                buildMenu(false, null);
                updateRunButtonState(fEditor);
                if (PlatformInfo.isMacintosh())
                {
                    fRunConfigPanel.requestFocus();
                }
            }
        };
    }

    /**
     * Commits pending text before the rebuild discards its field, then rebuilds with the chosen
     * configuration shown as an editable field.
     */
    private MJAbstractAction createEditContextMenuItem(final RunConfiguration configNotToShow)
    {
        return new MJAbstractAction(BUNDLE.getString("runmenu.contextmenu.edit"))
        {
            public void actionPerformed(ActionEvent event)
            {
                commitOutstandingConfigurations();
                // Rebuild the menu with this configuration shown as editable
                buildMenu(false, configNotToShow);
                if (PlatformInfo.isMacintosh())
                {
                    fRunConfigPanel.requestFocus();
                }
            }
        };
    }

    private MJPanel createEditableMenuItem(@NotNull MenuItemTextField textField)
    {
        MJPanel menuItem = new EditableItemPanel(textField);

        // Name the components so they can be identified:
        if (textField.getText() != null && textField.getText().equals(BUNDLE.getString("runmenu.typeCodeToRun")))
        {
            menuItem.setName(TYPE_CODE_TO_RUN_PANEL_NAME);
            textField.setName(TYPE_CODE_TO_RUN_TEXTFIELD_NAME);
        }
        else
        {
            menuItem.setName(EDITABLE_RUN_MENU_PANEL_NAME);
            textField.setName(EDITABLE_RUN_MENU_TEXTFIELD_NAME);
        }

        // Setup the Panel which will hold the run: prefix and the TextField next to each other.
        menuItem.setLayout(new FormLayout("pref,pref:grow", "pref"));
        CellConstraints cc = new CellConstraints();
        menuItem.add(RunMenuUtils.createNonEditableMenuItemLabel(BUNDLE.getString("runmenu.run") + ": "), cc.xy(1, 1));

        textField.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent event)
            {
                // Expression fields override getBackground to return this colour anyway; for the
                // type-code field this changes its colour once it gains focus.
                textField.setBackground(ToolstripTheme.getInstance().getPopupItemHoverFocusColor());
            }

            public void focusLost(FocusEvent event)
            {
                hideTooltipIfNecessary();
            }
        });
        menuItem.add(textField, cc.xy(2, 1));
        // Styling is applied after both children are added.
        RunMenuUtils.applyTSStyle(menuItem);
        return menuItem;
    }

    private void hideTooltipIfLinux()
    {
        if (PlatformInfo.isLinux())
        {
            hideTooltipIfNecessary();
        }
    }

    /**
     * Safe to call at any time: it does nothing before the first callout or when the callout is
     * already hidden.
     */
    private void hideTooltipIfNecessary()
    {
        if (fRunButtonBalloonTip != null && fRunButtonBalloonTip.isShowing())
        {
            fRunButtonBalloonTip.hide();
        }
    }

    /**
     * Lets the selection manager focus the text field inside the panel instead of the panel
     * itself.
     */
    private static class EditableItemPanel extends MJPanel implements RunMenuItemSelectionManager.SelectableMenuItem
    {
        private final JTextField fTextField;

        EditableItemPanel(JTextField textField)
        {
            fTextField = textField;
        }

        public JComponent getFocusableComponent()
        {
            return fTextField;
        }
    }

    /**
     * The returned field becomes fTextFieldToCommit. Enter commits and runs it, and its background
     * always reports the hover/focus colour.
     */
    private MenuItemTextField createEditableExpressionTextField(String text, final RunConfiguration config)
    {
        final MenuItemTextField matlabExpressionTextField = new MenuItemTextField(text, config)
        {
            public Color getBackground()
            {
                return ToolstripTheme.getInstance().getPopupItemHoverFocusColor();
            }
        };

        fTextFieldToCommit = matlabExpressionTextField;

        // On Enter, commit the outstanding configurations and run the resulting configuration.
        matlabExpressionTextField.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent event)
            {
                // KeyEvent.VK_ESCAPE equals the escape character. Escape only hides the callout on
                // Linux; this listener does not close the menu.
                if (event.getKeyChar() == KeyEvent.VK_ESCAPE)
                {
                    hideTooltipIfLinux();
                }

                if (event.getKeyChar() == KeyEvent.VK_ENTER)
                {
                    hideTooltipIfLinux();

                    // Null when nothing was pending, the save was declined or the file cannot be
                    // run; in that case nothing runs, but the menu still closes.
                    RunConfiguration config = commitOutstandingConfigurations();

                    if (config != null)
                    {
                        // The error handler is passed along so that a failing run can reopen this
                        // menu with an explanation.
                        EditorSaveRunAndPublishUtils.saveFileAndDoConfigurationAction(fEditor, config, RunConfiguration.TYPE, getMatlabExecutionErrorHandler());
                    }

                    RunMenuUtils.closeRunMenu(fRunConfigPanel);
                    updateRunButtonState(fEditor);
                }
            }
        });

        // Adjust the selection and take the focus once the field has been laid out.
        matlabExpressionTextField.addComponentListener(new ComponentAdapter()
        {   public void componentResized(ComponentEvent event)
            {
                // The field only gets its size after layout, so the selection and focus are set on
                // resize; each later resize sets them again.
                RunMenuUtils.setSelectionInExpression(matlabExpressionTextField);
                matlabExpressionTextField.requestFocusInWindow();
            }
        });

        // Leave a gap to the right of the text.
        matlabExpressionTextField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, TSListCellRenderer.RIGHT_TEXT_GAP));
        return matlabExpressionTextField;
    }

    /**
     * The field has no configuration. Enter or a mouse release commits other pending text and
     * rebuilds the menu with a new editable item holding the function header.
     */
    private MenuItemTextField createTypeCodeToRunTextField(String text, final int position)
    {
        MenuItemTextField textFieldComponent = new TypeCodeToRunMenuItemTextField(text);
        textFieldComponent.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent event)
            {
                if (event.getKeyChar() == KeyEvent.VK_ENTER)
                {
                    typeCodeToRunCommitAndRebuildMenu();
                }
            }
        });
        textFieldComponent.addMouseListener(new MouseAdapter()
        {
            // Any mouse button's release triggers the rebuild, not only the left one.
            public void mouseReleased(MouseEvent event)
            {
                typeCodeToRunCommitAndRebuildMenu();
            }

            public void mouseEntered(MouseEvent event)
            {
                fSelectionManager.setSelectedPosition(position);
                RunMenuUtils.adjustPaintedSelection(fRunConfigPanel, position);
            }

            public void mouseExited(MouseEvent event)
            {
                fSelectionManager.setSelectedPosition(-1);
                RunMenuUtils.adjustPaintedSelection(fRunConfigPanel, -1);
            }
        });
        return textFieldComponent;
    }

    private void typeCodeToRunCommitAndRebuildMenu()
    {
        commitOutstandingConfigurations();
        // With addNewExpression true, the rebuild adds an editable header field, which becomes the
        // new fTextFieldToCommit.
        buildMenu(true, null);
        updateRunButtonState(fEditor);
    }

    // Returns null if there is nothing to commit, or if the file could not be saved or is not runnable.
    protected RunConfiguration commitOutstandingConfigurations()
    {
        RunConfiguration config = null;

        if (fTextFieldToCommit != null)
        {
            // negotiateSave must succeed and showErrorIfFileIsNotActionable must report no error;
            // otherwise config stays null.
            if (fEditor.negotiateSave() && !EditorSaveRunAndPublishUtils.showErrorIfFileIsNotActionable(fEditor, RunConfiguration.TYPE))
            {
                RunConfiguration commitConfig = RunMenuUtils.getConfigurationWithSameExpression(fTextFieldToCommit.getText(), fEditor);
                if (fTextFieldToCommit.hasRunConfiguration() && !RunMenuUtils.isAutoGeneratedConfiguration(fTextFieldToCommit.getConfiguration(),
                        RunMenuUtils.getConfigurations(fEditor, fErrorHasOccurred), fEditor))
                {
                    if (commitConfig == null)
                    {
                        fTextFieldToCommit.updateMatlabExpression();
                        config = fTextFieldToCommit.getConfiguration();
                    }
                    else
                    {
                        // The committed text matches an existing configuration, so that one is used and the
                        // edited configuration is removed.
                        if (!commitConfig.equals(fTextFieldToCommit.getConfiguration()))
                        {
                            ConfigurationManager.getInstance().removeConfiguration(fTextFieldToCommit.getConfiguration());
                        }
                        config = commitConfig;
                    }
                }
                else
                {
                    if (commitConfig == null)
                    {
                        config = RunMenuUtils.createConfiguration(fTextFieldToCommit.getText(), fEditor);
                        commitConfiguration(config);
                    }
                    else
                    {
                        config = commitConfig;
                    }
                }
            }

            // Cleared even when the save was declined, so that pending text is discarded and
            // cannot be committed twice.
            fTextFieldToCommit = null;
        }

        return config;
    }

    private void commitConfiguration(RunConfiguration config)
    {
        ConfigurationManager configManager = ConfigurationManager.getInstance();
        // Adds the configuration to the process-wide ConfigurationManager, where later lookups by
        // expression find it.
        configManager.addConfiguration(config);
    }

    public MatlabExecutionErrorHandler getMatlabExecutionErrorHandler()
    {
        // Each call returns a new handler, but all of them share this menu's fields, such as
        // fTooltipString and fErrorHasOccurred.
        return new MatlabExecutionErrorHandler()
        {
            private boolean shouldHandleError(MvmException mvmException)
            {
                // With the preference off, no error is handled and the menu stays closed.
                if (!Prefs.getBooleanPref(RUN_MENU_ERROR_HANDLING_PREF, true))
                {
                    return false;
                }

                // The cast relies on file-based storage; with assertions disabled, any other
                // location throws ClassCastException at the cast.
                assert fEditor.getStorageLocation() instanceof FileStorageLocation : "Storage location is expected to be file-based.";
                FileStorageLocation currentLocation = (FileStorageLocation) fEditor.getStorageLocation();
                File file = currentLocation.getFile();
                boolean isCompileError = (mvmException instanceof MvmCompileException);
                boolean notEnoughInputs = ERROR_IDS_NOT_ENOUGH_INPUT_ARGS.contains(mvmException.getID());
                boolean tooManyInputs = ERROR_IDS_TOO_MANY_INPUT_ARGS.contains(mvmException.getID());

                // The tooltip key is set before the origin check, so it can change even for an
                // error that is then not handled.
                if (isCompileError)
                {
                    fTooltipString = "runmenu.compileErrorTooltipMessage";
                }
                else if (notEnoughInputs)
                {
                    fTooltipString = "runmenu.notEnoughInputArgsTooltipMessage";
                }
                else if (tooManyInputs)
                {
                    fTooltipString = "runmenu.tooManyInputArgsTooltipMessage";
                }

                // Compile errors are handled wherever they come from; input-argument errors only
                // when they are traced to this file.
                return isCompileError || inputArgumentErrorOriginatesInFile(mvmException, file, notEnoughInputs, tooManyInputs);
            }

            public void handleError(final MvmException mvmException)
            {
                if (!shouldHandleError(mvmException)) return;

                assert fRunButton != null : "The Run button is expected to be not null.";
                // Toolstrip and window work is deferred to the event dispatch thread.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        Toolstrip toolstrip = TSRobot.getToolstripFor(fRunButton);
                        if (toolstrip != null)
                        {
                            // A collapsed toolstrip is shown as a popup so that the Run button can
                            // be made visible and clicked.
                            if (Toolstrip.State.COLLAPSED == toolstrip.getAttribute(Toolstrip.STATE))
                            {
                                toolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.EXPANDED_AS_POPUP);
                            }

                            // Selects the path of named toolstrip parts leading to the Run button
                            // so it is on screen.
                            new TSRobot(toolstrip).ensureVisible(new String[] {"editor", "run"});    //NON-NLS
                            Window window = WindowUtils.getTopmostWindow(fRunButton);

                            // In an inactive window nothing is done, and the exception is not kept
                            // for later either.
                            if (window != null && window.isActive())
                            {
                                // Keep a reminder that an error occurred -- this is important for using show() properly.
                                fErrorHasOccurred = true;

                                // Handle the case where the run button is not enabled by using the PropertyChangeListener
                                // until it is enabled.
                                if (!fRunButton.getAction().isEnabled())
                                {
                                    fRunEnablementChangeListener = new PropertyChangeListener()
                                    {
                                        public void propertyChange(PropertyChangeEvent evt)
                                        {
                                            // The listener removes itself before handling again,
                                            // so it acts once on the first "enabled" change to
                                            // true.
                                            if (evt.getPropertyName().equals("enabled") &&  (Boolean) evt.getNewValue()) //NON-NLS
                                            {
                                                cleanUpRunEnablementChangeListener();
                                                handleError(mvmException);
                                            }
                                        }
                                    };
                                    fRunButton.getAction().addPropertyChangeListener(fRunEnablementChangeListener);
                                    // Returning here leaves fErrorHasOccurred set and the kept
                                    // exception uncleared until the action becomes enabled.
                                    return;
                                }

                                // Opens the drop-down; clearing the kept exception keeps it from
                                // being replayed by a later RunMenu.
                                fRunButton.doDropDownClick();
                                fUnhandledException.clear();
                            }
                        }
                        else if(fEditor.isOpen())
                        {
                            // Keep the exception so it can be handled later.
                            fUnhandledException.set(mvmException);
                        }
                    }
                });
            }
        };
    }

    private void cleanUpRunEnablementChangeListener()
    {
        // Removal needs the listener, the button and its action to be present; otherwise the
        // reference is left as it was.
        if (fRunEnablementChangeListener != null && fRunButton != null && fRunButton.getAction() != null)
        {
            fRunButton.getAction().removePropertyChangeListener(fRunEnablementChangeListener);
            fRunEnablementChangeListener = null;
        }
    }

    /**
     * Pre-condition: RunMenuUnhandledException is expected to be non-null
     * */
    private void handleException(@NotNull final RunMenuUnhandledException unhandledException)
    {
        // Deferred so that setRunButton can run first; the replay goes through a fresh handler,
        // which applies the preference and origin checks again.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (fRunButton != null && unhandledException.get() != null && unhandledException.get() instanceof MvmException)
                {
                    getMatlabExecutionErrorHandler().handleError((MvmException) unhandledException.get());
                }
            }
        });
    }

    /**
     * Returns false unless one of the flags is set. Recursion in the file gives false; a runtime
     * error that names a function is compared with the file's base name; otherwise the stack trace
     * decides. Example: myfun.m and a runtime error in function "myfun" without recursion gives
     * true.
     */
    public static boolean inputArgumentErrorOriginatesInFile(MvmException mvmException, File file, boolean notEnoughInputs, boolean tooManyInputs)
    {
        boolean inputArgumentErrorOriginateInFile = false;
        StackTraceElement[] stackElements = mvmException.getStackTrace();
        if (notEnoughInputs || tooManyInputs)
        {
            if (recursionIsDetected(notEnoughInputs, tooManyInputs, mvmException, stackElements, file))
            {
                inputArgumentErrorOriginateInFile = false;
            }
            else if (mvmException instanceof MvmRuntimeException && !mvmException.getFunctionName().isEmpty())
            {
                inputArgumentErrorOriginateInFile = mvmException.getFunctionName().equals(FilenameUtils.removeExtension(file.getName()));
            }
            else
            {
                inputArgumentErrorOriginateInFile = inputArgumentErrorBasedOnStackTrace(stackElements, file, tooManyInputs);
            }
        }
        return inputArgumentErrorOriginateInFile;
    }

    /**
     * For not-enough-inputs, "recursion" means the base name appears at least twice among the
     * stack method names. For too-many-inputs, a runtime error naming this file is flagged as soon
     * as the file also appears in the stack, so such an error is only accepted when the file is
     * absent from the stack.
     */
    private static boolean recursionIsDetected(boolean notEnoughInputs, boolean tooManyInputs, MvmException mvmException, StackTraceElement[] stackElements, File file)
    {
        boolean recursionDetected = false;
        if (notEnoughInputs)
        {
            // we have a case of recursion if we find this file's name at least twice in the stackTrace
            int count = 0;
            for (StackTraceElement element : stackElements) {
                if (element.getMethodName().equals(FilenameUtils.removeExtension(file.getName()))) {
                    count++;
                }
            }

            if (count > 1)
            {
                recursionDetected = true;
            }
        }
        else if (tooManyInputs)
        {
            // for too many inputs, the error must come from the run file and one of the trace elements must be the run file
            if (mvmException instanceof MvmRuntimeException && !mvmException.getFunctionName().isEmpty()) {
                if  (mvmException.getFunctionName().equals(FilenameUtils.removeExtension(file.getName())))
                {
                    for (StackTraceElement element : stackElements)
                    {
                        if (element.getMethodName().equals(FilenameUtils.removeExtension(file.getName())))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return recursionDetected;
    }

    private static boolean inputArgumentErrorBasedOnStackTrace(StackTraceElement[] stackElements, File file, boolean tooManyInputs)
    {
        // Example for too-many-inputs with file myfun.m: an empty trace or a single element named
        // myfun gives true, and two elements give false.
        if (tooManyInputs)
        {
            // for too many inputs, we accept either an empty stack trace (it's a script) or one element whose name is the run file
            return (stackElements.length == 0 || (stackElements.length == 1 && stackElements[0].getMethodName() != null && stackElements[0].getMethodName().equals(FilenameUtils.removeExtension(file.getName()))));
        }
        else
        {
            // for not enough inputs, the stack trace should contain the run file name at the top
            return (stackElements.length > 0 && stackElements[0].getMethodName() != null && stackElements[0].getMethodName().equals(FilenameUtils.removeExtension(file.getName())));
        }
    }

    /**
     * Queued so that the popup has been laid out. It only acts after a handled error and clears
     * the flag whether or not the panel was showing.
     */
    protected void showTooltipIfError(final MJPanel panel)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (!fErrorHasOccurred) return;
                assert fTextFieldToCommit != null : "We expect fTextFieldToCommit to not be null on error.";

                if (panel.isShowing())
                {
                    String functionHeader = RunMenuUtils.getFunctionHeader(fEditor);
                    // The message pattern receives the function name as {0} and the function
                    // header as {1}.
                    MJLabel label = new MJLabel(MessageFormat.format(BUNDLE.getString(fTooltipString), RunMenuUtils.getFunctionName(fEditor), functionHeader));

                    int leftGap = TSListCellRenderer.LEFT_TEXT_GAP;
                    int topGap = TSListCellRenderer.VERTICAL_TEXT_GAP;
                    label.setBorder(BorderFactory.createEmptyBorder(topGap, leftGap, topGap, leftGap));
                    hideTooltipIfNecessary();
                    // The target rectangle takes its x and width from the panel and its y and
                    // height from the editable field, so the callout points at the editable row.
                    fRunButtonBalloonTip = new CalloutToolTip(fRunButton,
                            new Rectangle( (int) panel.getLocationOnScreen().getX(), (int) (fTextFieldToCommit.getLocationOnScreen().getY()),
                                    panel.getWidth(), fTextFieldToCommit.getHeight()),
                            label, new Dimension(label.getPreferredSize().width + TOOLTIP_ARROW_SIZE, label.getPreferredSize().height),
                            CalloutToolTip.EAST_WEST_PLACEMENT);
                    fRunButtonBalloonTip.show();
                }
                fErrorHasOccurred = false;
            }
        });

    }

    /**
     * A label reading "Run: " followed by the expression; its preferred size is measured from that
     * text.
     */
    private static class NonEditableRunMenuItem extends MJLabel implements RunMenuItemSelectionManager.SelectableMenuItem
    {
        private final String fExpression;

        NonEditableRunMenuItem(final String matlabExpressionToRun)
        {
            super(BUNDLE.getString("runmenu.run") + ": " + matlabExpressionToRun); // NON-NLS
            RunMenuUtils.applyTSStyle(this);

            // Left and right gaps keep the text away from the edges of the item.
            int leftGap = TSListCellRenderer.LEFT_TEXT_GAP;
            int rightGap = TSListCellRenderer.RIGHT_TEXT_GAP;

            setBorder(BorderFactory.createEmptyBorder(0, leftGap, 0, rightGap));
            setOpaque(true);
            fExpression = matlabExpressionToRun;
        }

        @Override
        public Dimension getPreferredSize()
        {
            return RunMenuUtils.getTSLabelDimension(this.getText());
        }

        public String getMatlabExpression()
        {
            return fExpression;
        }

        public JComponent getFocusableComponent()
        {
            return this;
        }
    }

    /**
     * A field that may carry a configuration; updateMatlabExpression writes the current text into
     * that configuration, so it may only be called when hasRunConfiguration() is true.
     */
    private static class MenuItemTextField extends JTextField
    {
        private RunConfiguration fConfiguration; // null when the field has no existing configuration, e.g. "type code to run"

        MenuItemTextField(String text, RunConfiguration config)
        {
            super(text);
            fConfiguration = config;
            RunMenuUtils.applyTSStyle(this);
        }

        boolean hasRunConfiguration()
        {
            return fConfiguration != null;
        }

        RunConfiguration getConfiguration()
        {
            return fConfiguration;
        }

        void updateMatlabExpression()
        {
            fConfiguration.setMatlabExpression(getText());
        }

        @Override
        public Dimension getPreferredSize()
        {
            // Measured from the current text on each layout, so the field's width follows what is
            // typed.
            return RunMenuUtils.getTSLabelDimension(this.getText());
        }
    }

    /**
     * The field has no configuration and uses the description font, in italics unless the language
     * is CJK.
     */
    private static class TypeCodeToRunMenuItemTextField extends MenuItemTextField
    {
        TypeCodeToRunMenuItemTextField(String text)
        {
            super(text, null);
            setFont(ToolstripTheme.getInstance().getPopupDescriptionFont());
            if (!LanguageUtils.isCJK())
            {
                setFont(getFont().deriveFont(Font.ITALIC));
            }
            setBorder(BorderFactory.createEmptyBorder());
        }
    }

    private MJPanel createTypeCodeToRunMenuItem(final int position)
    {
        // The position lets hover over this field move the highlight to its row.
        return createEditableMenuItem(createTypeCodeToRunTextField(BUNDLE.getString("runmenu.typeCodeToRun"), position));
    }

    private MJPanel createEditableExpressionMenuItem(String matlabExpressionToRun, @Nullable final RunConfiguration incomingConfig)
    {
        // A null configuration is allowed; committing such a field creates a new configuration or
        // reuses one with the same expression.
        return createEditableMenuItem(createEditableExpressionTextField(matlabExpressionToRun, incomingConfig));
    }

    /** Update the "augmentation" state of the Run button. If it has changed, notify interested parties. */
    void updateRunButtonState(Editor editor)
    {
        boolean oldLookAndFeel = fAugmentedRun;
        boolean newLookAndFeel = shouldRunButtonBeAugmented(editor);
        if (oldLookAndFeel != newLookAndFeel)
        {
            fAugmentedRun = newLookAndFeel;
            fireRunButtonStateChanged();
        }
    }

    /**
     * Non-file storage is never augmented. Otherwise the button is augmented when the most recent
     * expression differs from the plain function name; for example "myfun(3)" against "myfun"
     * gives true.
     */
    private static boolean shouldRunButtonBeAugmented(Editor editor)
    {
        if (!(editor.getStorageLocation() instanceof FileStorageLocation)) return false;

        RunConfiguration recent = RunMenuUtils.getMostRecentlyActionedConfiguration(editor);
        return !recent.getMatlabExpressionToRun().equals(RunMenuUtils.getFunctionName(editor));
    }

    public boolean isRunButtonAugmented()
    {
        return fAugmentedRun;
    }

    void fireRunButtonStateChanged()
    {
        fRunButtonStateListener.runButtonStateChanged();
    }

    /**
     * A new pair of IconSets, at 16 and 24 pixels, is built on each call, and the set is chosen
     * from the current augmented state.
     */
    public Icon getRunIcon()
    {
        IconSet runIcons = new IconSet(Arrays.asList(ProvisionalIcon.RUN_16.getIcon(), ProvisionalIcon.RUN_24.getIcon()));
        IconSet augmentedRunIcons = new IconSet(Arrays.asList(ProvisionalIcon.RUN_AUGMENTED_16.getIcon(), ProvisionalIcon.RUN_AUGMENTED_24.getIcon()));
        return isRunButtonAugmented() ? augmentedRunIcons : runIcons;
    }

    /**
     * Provide a means of updating the application when the run button changes.
     */
    public interface RunButtonStateChangeListener
    {
        /** Respond to a change in the run button state. */
        void runButtonStateChanged();
    }
}
