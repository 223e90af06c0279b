/*
 * Supports the key-binding preference panels with resource-string lookup, table and scroll-pane
 * setup, conflict detection and reporting, and a tab-separated text export of bindings. Every
 * conflict query follows one path: a public method creates empty error and warning lists, a
 * collector fills them through addWarningsAndErrors, and the lists are reduced to a ConflictType
 * or to HTML text. addWarningsAndErrors takes the conflicts that getConflictsIfBindingIsActive
 * reports and sorts each one into errors, when it is in a protected context, or warnings, when it
 * uses the same binding elsewhere. An error displaces any warning for the same action and binding.
 * ConflictRenderer lets a table show the resulting icon per row, and the only static state is the
 * resource bundle and two constants.
 */
package com.mathworks.mlwidgets.prefs.binding;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.binding.ActionData;
import com.mathworks.mwswing.binding.Context;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingManager.Conflict;
import com.mathworks.mwswing.binding.KeyBindingSet;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.mwswing.binding.MetaBindingUtils;
import com.mathworks.mwswing.binding.NavigationalBindingUtils;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.WidgetUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Provides utility methods shared by multiple GUI components
 * 
 */
public class KeyBindingPanelUtils {
    /**
     * Loaded during class initialization, so a missing bundle makes the class itself fail to
     * initialize; every lookup reads from this single instance.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.binding.resources.RES_BindingPrefs");

    /**
     * Not instantiable; all members are static.
     */
    private KeyBindingPanelUtils() { }
    /**
     * ResourceBundle.getString throws MissingResourceException for an unknown key, so every key
     * used in this class must exist in the bundle.
     */
    public static String lookup(final String key) {
        return sRes.getString(key);
    }

    
    /**
     * Appends each name followed by ", " and then strips the trailing separator. For example,
     * contexts A and B give "A, B, " and then "A, B". An empty list leaves "" and falls back to
     * the noContexts text.
     */
    static String makeContextList(final List<Context> contexts) {
        String contextList = "";
        final String separator = ", ";
        for (Context context : contexts) {
            contextList += context.getName()+separator;
        }
        if (contextList.endsWith(separator)) {
            contextList = contextList.substring(0, contextList.length()-separator.length());
        }
        // The fallback also applies when every context name is empty, because the result is then
        // still empty after stripping.
        return (contextList.length() > 0 ? contextList : lookup("contextList.noContexts"));
    }
    
    /**
     * True only on Mac OS; it is not read anywhere in this class.
     */
    static final boolean SPACING_IS_TIGHT = PlatformInfo.isMacintosh();
    
    /**
     * Two columns: the label and the scroll pane span both, while belowTable sits only in the
     * preferred-width first column. The second column grows to absorb spare width. Row 3 grows so
     * the table takes the spare height, and rows 2 and 4 are 1dlu gaps.
     */
    static JPanel layoutTablePanel(MJLabel tableLabel, final MJTable table, final JComponent belowTable, final boolean isList) {
        MJScrollPane scrollPane = setupTable(table, isList);
        final PanelBuilder table_builder = new PanelBuilder(new FormLayout("p, 0dlu:grow", "p, 1dlu, fill:p:grow, 1dlu, p"));
        CellConstraints cc = new CellConstraints();
        table_builder.add(tableLabel, cc.xyw(1, 1, 2));
        table_builder.add(scrollPane, cc.xyw(1, 3, 2));
        table_builder.add(belowTable, cc.xy(1, 5));
        return table_builder.getPanel();
    }
    
    static MJScrollPane setupTable(final MJTable table, final boolean isList) {
        // When focus arrives in a non-empty table with no selection, row 0 is selected so keyboard
        // navigation has a current row. The row-count check keeps an empty table from selecting a
        // row that does not exist.
        table.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (table.getRowCount() > 0 && table.getSelectedRowCount() == 0) {
                    table.getSelectionModel().setSelectionInterval(0, 0);
                }
            }
        });
        // Only one row can be selected, which the focus handler and single-row conflict lookups
        // rely on.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellViewerEnabled(true);
        // List tables get list colors and the list renderer. Other tables drop the grid and
        // intercell spacing so adjacent cells touch.
        if (isList) {
            ListColorUtils.setupForList(table);
            ListColorUtils.installListRenderer(table);
        } else {
            table.setShowGrid(false);
            table.setIntercellSpacing(new Dimension(0, 0));
        }
        MJScrollPane scrollPane = new MJScrollPane(table);
        // Matching the viewport to the table keeps the area below the last row the same color as
        // the rows.
        scrollPane.getViewport().setBackground(table.getBackground());
        // The horizontal bar is never shown, so the columns must fit within the viewport width.
        scrollPane.setHorizontalScrollBarPolicy(MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        return scrollPane;
    }
    
    
    
    static String getActionDescription(final ActionData action) {
        return action.getDescription();
    }
    
    /**
     * Substitutes the label as argument {0} of the shortcutSet.Modified pattern; MessageFormat
     * rules apply, so single quotes in the pattern are treated as quoting.
     */
    static String markAsModified(final String label) {
        return MessageFormat.format(lookup("shortcutSet.Modified"),label);
    }
    
    /**
     * Works on a copy, so the caller's list is untouched. It returns an unmodifiable list, so
     * callers that need to change the result must copy it again.
     */
    public static List<KeyStrokeList> removeHiddenEntries(final List<KeyStrokeList> bindings) {
        // Filter out keypad navigational bindings (e.g. "ctrl-alt-0 ctrl-alt-keypad 0"), which are created
        // behind the scenes in addition to the main keypad ones, as well as bindings using meta.
        final List<KeyStrokeList> result = new ArrayList<KeyStrokeList>(bindings);
        // Removal goes through the iterator so the list can be changed while it is being
        // traversed.
        for (final Iterator<KeyStrokeList> i = result.iterator(); i.hasNext();) {
            final KeyStrokeList binding = i.next();
            if (NavigationalBindingUtils.hasKeypadNavigationalStrokes(binding) || MetaBindingUtils.hasMeta(binding)) {
                i.remove();
            }
        }
        return Collections.unmodifiableList(result);
    }
    
    /**
     * Checks every current binding of the action, both global and per-context; ERROR wins even
     * when warnings also exist.
     */
    public static ConflictType getConflictType(final KeyBindingManager km, final KeyBindingSet kbs, final ActionData action) {
        List<ConflictData> errors = new ArrayList<ConflictData>();
        List<ConflictData> warnings = new ArrayList<ConflictData>();
        getConflictsForAction(km, kbs, action, errors, warnings);
        return getConflictResults(errors, warnings);
    }
    
    /**
     * Checks a single candidate binding, treating each listed context as protected, so another
     * action using it there is an error.
     */
    public static ConflictType getConflictType(final KeyBindingManager km, final KeyBindingSet kbs, final ActionData action, final KeyStrokeList binding, final List<Context> contexts) {
        List<ConflictData> errors = new ArrayList<ConflictData>();
        List<ConflictData> warnings = new ArrayList<ConflictData>();
        getConflictsForActionAndBinding(km, kbs, action, binding, contexts, errors, warnings);
        return getConflictResults(errors, warnings);
    }
    
    /**
     * Same collection as the action-wide getConflictType, but returns HTML text listing each
     * conflict, or null when there are none.
     */
    public static String getConflictDescription(final KeyBindingManager km, final KeyBindingSet kbs, final ActionData action) {
        List<ConflictData> errors = new ArrayList<ConflictData>();
        List<ConflictData> warnings = new ArrayList<ConflictData>();
        getConflictsForAction(km, kbs, action, errors, warnings);
        return formatConflicts(errors, warnings);
    }
    
    /**
     * Candidate-binding form of the description; the contexts list is handled the same way as in
     * the matching getConflictType.
     */
    public static String getConflictDescription(final KeyBindingManager km, final KeyBindingSet kbs, final ActionData action, final KeyStrokeList binding, final List<Context> contexts) {
        List<ConflictData> errors = new ArrayList<ConflictData>();
        List<ConflictData> warnings = new ArrayList<ConflictData>();
        getConflictsForActionAndBinding(km, kbs, action, binding, contexts, errors, warnings);
        return formatConflicts(errors, warnings);
    }
    
    /**
     * Precedence in getConflictResults is ERROR over WARNING over NONE.
     */
    public enum ConflictType {
        ERROR,
        WARNING,
        NONE
    }
    
    /**
     * Subclasses map a table row to a ConflictType; the cell shows only a centered icon on
     * list-style colors.
     */
    public static abstract class ConflictRenderer extends DefaultTableCellRenderer {
        public ConflictRenderer() {
            setOpaque(true);
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The superclass call performs the standard setup first, and the later setters
            // override it; setText("") discards the value text so only the icon remains.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setIcon(getIconForConflictType(getConflictType(row)));
            // Alternating list backgrounds keep this column consistent with list-styled rows,
            // including focused and unfocused selection colors.
            setBackground(getTableBackgroundColor(table, row, isSelected));
            setForeground(getTableForegroundColor(table, isSelected));
            setText("");
            setHorizontalAlignment(SwingConstants.CENTER);
            setBorder(BorderFactory.createEmptyBorder());
            return this;
        }
        
        /** Needs to return a ConflictType for the given row. */
        public abstract ConflictType getConflictType(int row);
    }
    
    // TODO - may need to adapt for focus issues
    static Color getTableBackgroundColor(final JTable table, int row, final boolean isSelected) {
        // Focus is passed through so a selected row uses the focused or unfocused selection color.
        final boolean hasFocus = table.hasFocus();
        return ListColorUtils.getListAlternatingBackgroundColor(table, row, isSelected, hasFocus);
    }
    
    // TODO - may need to adapt for focus issues
    static Color getTableForegroundColor(final JTable table, final boolean isSelected) {
        final boolean hasFocus = table.hasFocus();
        return ListColorUtils.getListForegroundColor(table, isSelected, hasFocus);
    }
    
    /**
     * NONE, and anything else, yields null, so the renderer shows no icon. Warnings use the info
     * icon and errors the error icon.
     */
    private static Icon getIconForConflictType(final ConflictType type) {
        if (type == ConflictType.WARNING) {
            return CommonIcon.INFO_12.getIcon();
        } else if (type == ConflictType.ERROR) {
            return DialogIcon.ERROR_12x12.getIcon();
        }
        return null;
    }
    
    /**
     * Width is the error icon's width plus one em of padding; for example, a 12-pixel icon with an
     * 8-pixel em gives a 20-pixel column.
     */
    static int getConflictColumnWidth() {
        final int emSize = WidgetUtils.getEmSize().width;
        return getIconForConflictType(ConflictType.ERROR).getIconWidth()+emSize;
    }
    
    /**
     * Any error makes the result ERROR; warnings count only when the error list is empty.
     */
    private static ConflictType getConflictResults(final List<ConflictData> errors, final List<ConflictData> warnings) {
        return (!errors.isEmpty()) ? ConflictType.ERROR : ((!warnings.isEmpty()) ? ConflictType.WARNING : ConflictType.NONE);
    }
    
    /**
     * Null means no conflicts. Otherwise errors come before warnings, each ending in <br> inside
     * <html> so Swing renders the text as HTML; one error E and one warning W give
     * "<html>E<br>W<br></html>".
     */
    private static String formatConflicts(final List<ConflictData> errors, final List<ConflictData> warnings) {
        if (errors.isEmpty() && warnings.isEmpty())
            return null;
        String result = "<html>";
        for (ConflictData cd : errors) {
            result += cd.getErrorString()+"<br>";
        }
        for (ConflictData cd : warnings) {
            result += cd.getWarningString()+"<br>";
        }
        result += "</html>";
        return result;
    }
    
    /**
     * Global bindings protect only the contexts where this action already has the same binding.
     */
    private static void getConflictsForAction(final KeyBindingManager km, final KeyBindingSet kbs, final ActionData action, final List<ConflictData> errors, final List<ConflictData> warnings) {
        // bindings that are added on a global-level only have to check for potential conflicts in all other
        // contexts
        final List<KeyStrokeList> bindings = removeHiddenEntries(kbs.getActionGlobalKeyBindings(action));
        for (Iterator<KeyStrokeList> iter = bindings.iterator(); iter.hasNext();) {
            KeyStrokeList binding = iter.next();
            getConflictsForActionBindingAllContexts(km, kbs, action, binding, errors, warnings);
        }
        // non-global bindings have to check for conflicts in the particular context they've been assigned to
        for (Context defaultContext : km.getContextsWithAction(action)) {
            for (Iterator<KeyStrokeList> iter = removeHiddenEntries(kbs.getNonGlobalKeyBindings(defaultContext, action)).iterator(); iter.hasNext();) {
                KeyStrokeList keyBinding = iter.next();
                getConflictsForActionBindingAndContext(km, kbs, action, keyBinding, defaultContext, errors, warnings);
            }        
        }
    }
    
    /**
     * Each context is checked separately; the contains checks in the add methods prevent duplicate
     * entries when several contexts report the same conflict.
     */
    private static void getConflictsForActionAndBinding(final KeyBindingManager km, final KeyBindingSet kbs, final ActionData action, final KeyStrokeList binding, final List<Context> contexts, final List<ConflictData> errors, final List<ConflictData> warnings) {
        for (Iterator<Context> iter = contexts.iterator(); iter.hasNext();) {
            final Context context = iter.next();
            getConflictsForActionBindingAndContext(km, kbs, action, binding, context, errors, warnings);
        }
    }
        
    /**
     * Wraps the single context in a list so it matches the protected-context parameter of
     * addWarningsAndErrors.
     */
    private static void getConflictsForActionBindingAndContext(final KeyBindingManager km, final KeyBindingSet kbs, final ActionData action, final KeyStrokeList binding, final Context context, final List<ConflictData> errors, final List<ConflictData> warnings) {
        addWarningsAndErrors(km, kbs, Arrays.asList(context), action, binding, errors, warnings);
    }
    
    private static void getConflictsForActionBindingAllContexts(final KeyBindingManager km, final KeyBindingSet kbs, final ActionData action, final KeyStrokeList binding, final List<ConflictData> errors, final List<ConflictData> warnings) {
        // The protected set is narrowed to the action's contexts that already hold this binding.
        addWarningsAndErrors(km, kbs, getContextsWithBindingForAction(km.getContextsWithAction(action), kbs, action, binding), action, binding, errors, warnings);
    }

    /**
     * Copies the input so the caller's collection is not changed. For example, initial contexts
     * {A, B} with the binding present only in A yield {A}.
     */
    static Collection<Context> getContextsWithBindingForAction(final Collection<Context> initialContexts, final KeyBindingSet kbs, final ActionData action, final KeyStrokeList binding) {
        Collection<Context> contexts = new ArrayList<Context>(initialContexts);
        for (Iterator<Context> i = contexts.iterator(); i.hasNext();) {
            final Context context = i.next();
            // remove any context that doesn't already contain the binding
            if (!kbs.getKeyBindings(context, action).contains(binding)) {
                i.remove();
            }
        }
        return contexts;
    }
    
    /**
     * Conflicts that belong to this same action are ignored. A conflict in a protected context is
     * an error. Outside those contexts, it is a warning only when its binding equals this binding
     * exactly; any other conflict is dropped.
     */
    private static void addWarningsAndErrors(final KeyBindingManager km, final KeyBindingSet kbs, final Collection<Context> protectedContexts, 
                                             final ActionData action, final KeyStrokeList binding, final List<ConflictData> errors, 
                                             final List<ConflictData> warnings) {
        final List<Conflict> contextsWithConflicts = getConflictsIfBindingIsActive(kbs, km, binding, action);
        for (Conflict conflict : contextsWithConflicts) {
            // filter out 'conflicts' with the same binding
            if (!conflict.getAction().equals(action)) {
                // check for existence of another action currently using this binding in a context 
                // possibly conflicting with our action
                if (protectedContexts.contains(conflict.getContext())) {
                    addErrorConflictIfNecessary(conflict, errors, warnings);
                } else if (binding.equals(conflict.getBinding())) {
                    addWarningConflictIfNecessary(conflict, errors, warnings);
                }
            }
        }
    }
    
    /**
     * Errors keep their context, so the same action and binding in two contexts give two errors.
     * Any warning for that action and binding is then removed, because the error supersedes it.
     */
    private static void addErrorConflictIfNecessary(final Conflict conflict, final List<ConflictData> errors, final List<ConflictData> warnings) {
        ConflictData errorCandidate = createConflictDataForError(conflict.getAction(), conflict.getBinding(), conflict.getContext());
        if (!errors.contains(errorCandidate)) {
            errors.add(errorCandidate);
        }
        // may have to remove entry from warnings too
        for (Iterator<ConflictData> iter = warnings.iterator(); iter.hasNext();) {
            ConflictData warningData = iter.next();
            if (warningData.getAction().equals(conflict.getAction()) && warningData.getBinding().equals(conflict.getBinding())) {
                iter.remove();
            }
        }
    }
    
    /**
     * Warnings carry no context, so several contexts collapse into one warning. The warning is
     * skipped if an error already exists for the same action and binding, so the outcome is the
     * same whichever of the two is recorded first.
     */
    private static void addWarningConflictIfNecessary(final Conflict conflict, final List<ConflictData> errors, final List<ConflictData> warnings) {
        ConflictData warningCandidate = createConflictDataForWarning(conflict.getAction(), conflict.getBinding());
        // TODO - do we need to check for another binding of this action being present?
        if (!warnings.contains(warningCandidate)) {
            // also check if this warning is appropriate
            boolean isNewToErrorSet = true;
            for (Iterator<ConflictData> iter = errors.iterator(); iter.hasNext();) {
                ConflictData errorData = iter.next();
                if (errorData.getAction().equals(conflict.getAction()) && errorData.getBinding().equals(conflict.getBinding())) {
                    isNewToErrorSet = false;
                    break;
                }
            }
            if (isNewToErrorSet) {
                warnings.add(warningCandidate);
            }
        }
    }
    
    /**
     * A null context list marks a warning; equals and getWarningString depend on this.
     */
    private static ConflictData createConflictDataForWarning(final ActionData action, final KeyStrokeList binding) {
        return new ConflictData(action, binding, null);
    }
    
    /**
     * An error holds a one-element context list, which getErrorString requires.
     */
    private static ConflictData createConflictDataForError(final ActionData action, final KeyStrokeList binding, final Context context) {
        return new ConflictData(action, binding, Arrays.asList(context));
    }
    
    /**
     * Value object whose equality covers action, binding and contexts; a null context list equals
     * only another null list.
     */
    static class ConflictData {
        private final ActionData fAction;
        private final KeyStrokeList fBinding;
        private final List<Context> fContexts;
        
        protected ConflictData(final ActionData action, final KeyStrokeList binding, final List<Context> contexts) {
            // Asserts run only when assertions are enabled, so null arguments are otherwise not
            // rejected here.
            assert action != null : " supplied action cannot be null";
            assert binding != null : " supplied binding cannot be null";
            this.fAction = action;
            this.fBinding = binding;
            // unmodifiableList is a read-only view, not a copy, so later changes to the passed
            // list would show through.
            this.fContexts = (contexts != null ? Collections.unmodifiableList(contexts) : null);
        }
        
        public boolean equals(Object o) {
            boolean result = false;
            if (o instanceof ConflictData) {
                ConflictData other = (ConflictData)o;
                result = (other.fAction.equals(fAction)) && (other.fBinding.equals(fBinding)) && ((other.fContexts == null && fContexts == null) || ((other.fContexts != null) && (fContexts != null) && other.fContexts.equals(fContexts)));
            }
            return result;
        }
        
        /**
         * Hashes the same three fields that equals compares, with 0 standing in for null contexts,
         * so equal objects hash alike.
         */
        public int hashCode() {
            int result = 7;
            result = 31*result + fAction.hashCode();
            result = 31*result + fBinding.hashCode();
            result = 31*result + (null == fContexts ? 0 : fContexts.hashCode());
            return result;
        }
        
        /**
         * Valid only for error entries, which hold exactly one context.
         */
        private String getErrorString() {
            assert (fContexts != null) : "No context information was stored, so it is not valid to ask for an error description.";
            assert (fContexts.size() == 1) : "This method should only be called when there is a single error conflict";
            return getErrorText(fAction, fBinding, fContexts.get(0));
        }
        
        /**
         * Valid only for warning entries, which hold no contexts.
         */
        private String getWarningString() {
            assert (fContexts == null) : "The warning message should only be asked for if no contexts are present";
            return getWarningText(fAction, fBinding);
        }
        
        /**
         * @return the contained List of Contexts where some action conflicts with this action, or null.  The
         * list is immutable, so any manipulations are required on a copied list.
         */
        List<Context> getContexts() {
            return fContexts;
        }
        
        KeyStrokeList getBinding() {
            return fBinding;
        }
        
        ActionData getAction() {
            return fAction;
        }
    }
    
    /**
     * Pattern arguments: {0} is the action's panel label and {1} is the translated keystrokes.
     */
    public static String getWarningText(final ActionData action, final KeyStrokeList binding) {
        return MessageFormat.format(lookup("conflictMessage.warning"), 
                                    action.getPreferencePanelLabel(), 
                                    KeyStrokeUtils.translateKeyStrokes(binding));        
    }
    
    /**
     * Pattern arguments: {0} is the action's panel label, {1} is the context name and {2} is the
     * translated keystrokes.
     */
    public static String getErrorText(final ActionData action, final KeyStrokeList binding, final Context context) {
        return MessageFormat.format(lookup("conflictMessage.error"),
                                    action.getPreferencePanelLabel(),
                                    context.getName(),
                                    KeyStrokeUtils.translateKeyStrokes(binding));
    }
    
    /**
     * The binding counts as enabled only if, in some context of the action, it is present and the
     * action does not follow the component context there. If it is not enabled, no conflicts are
     * reported.
     */
    static List<Conflict> getConflictsIfBindingIsActive(final KeyBindingSet testKeyBindingSet, final KeyBindingManager keyBindingManager, final KeyStrokeList keyBinding, final ActionData action) {
        // Is this key binding even enabled in any context?
        boolean isEnabled = false;
        for (Context context : keyBindingManager.getContextsWithAction(action)) {
            // if key is bound to the "default" key, DON'T look for conflicts because those are OVERRIDDEN 
            // by the component map anyway
            if (testKeyBindingSet.getKeyBindings(context, action).contains(keyBinding) && (!testKeyBindingSet.getFollowsComponentContext(context, action))) {
                isEnabled = true;
                break;
            }
        }
        if (!isEnabled) {
            // A fresh mutable list is returned, so callers can iterate over it like the manager's
            // result.
            return new ArrayList<Conflict>();
        }
       
        // The manager's list is filtered in place through its iterator, so it must support
        // removal.
        List<Conflict> conflicts = keyBindingManager.getAllKeyBindingConflicts(testKeyBindingSet, keyBinding);
        
        // If the only "conflicts" are actions that are also set to use the
        // default key binding set, then they also can rightfully use this
        // binding (because we see it in our action too, currently skipping 
        // our own action).
        for (final Iterator<Conflict> i = conflicts.iterator(); i.hasNext();) {
            final Conflict conflict = i.next();
            // Drops conflicts whose action follows the component context in that conflict's
            // context.
            if (testKeyBindingSet.getFollowsComponentContext(conflict.getContext(), conflict.getAction())) {
                i.remove();
            }
        }
                
        return conflicts;
    }
    
    /**
     * Returns a String containing the key bindings of interest for the given set of actions.
     * 
     * @param keyBindingManager the KeyBindingManager
     * @param keyBindingSet the KeyBindingSet
     * @param version String label shown in the "shortcut set" column header
     * @param actions the actions to include in the String representation
     * @return a String suitable for inclusion in a file
     */
    public static String getStringRepresentation(KeyBindingManager keyBindingManager, 
                                                 KeyBindingSet keyBindingSet, 
                                                 String version,
                                                 ActionData... actions)
    {
        // The header row holds four tab-separated column titles, with the version inserted into
        // the shortcut-set title.
        final StringBuffer result = new StringBuffer();
        result.append(lookup("conflictPanel.table.actionHeader") + TAB + 
                      lookup("conflictPanel.table.componentsHeaderSingular") + TAB + 
                      MessageFormat.format(lookup("conflictPanel.table.shortcutSetName"), version) + TAB + 
                      lookup("conflictPanel.table.description") +"\n");

        // A blank line follows the header and each action's block, which separates the groups in
        // the output.
        insertBlankLine(result);

        for (ActionData actionData : actions) {
            // Rows are gathered per action and sorted as whole strings. Every row in a block
            // starts with the same label, so the order is effectively by context name and then by
            // binding text.
            List<String> rows = new ArrayList<String>();

            for (Context context : keyBindingManager.getContextsWithAction(actionData)) {
                List<KeyStrokeList> bindings = keyBindingSet.getKeyBindings(context, actionData);
                writeLineForEachBinding(rows, actionData, context, bindings);
            }

            Collections.sort(rows);

            for (String row : rows) {
                result.append(row);
            }

            insertBlankLine(result);            
        }
        return result.toString();
    }
    
    private static void insertBlankLine(final StringBuffer result) {
        result.append("\n");
    }

    /**
     * Field separator for every exported row.
     */
    private static final String TAB = "\t";

    private static void writeLineForEachBinding(List<String> rows, 
                                                ActionData actionData, 
                                                Context context,
                                                List<KeyStrokeList> bindings) {
        // Hidden entries are removed first. If nothing remains, one row with an empty binding
        // field is written so unbound actions still appear.
        bindings = removeHiddenEntries(bindings);
        if (bindings.isEmpty()) {
            // put a row even if the action is not bound
            writeLine(rows, actionData, context, null);
        } else {
            for (final KeyStrokeList binding : bindings) {
                writeLine(rows, actionData, context, binding);
            }
        }
    }

    private static void writeLine(List<String> rows,
                                  ActionData actionData,
                                  Context context,
                                  KeyStrokeList binding) {
        // Null gives an empty field. On Mac OS the keystrokes are rendered as ASCII text;
        // elsewhere the standard translation is used.
        String bindingString = (binding == null) ?
                "" :
                (PlatformInfo.isMacintosh() ?
                     KeyStrokeUtils.translateKeyStrokesToAscii(binding) :
                     KeyStrokeUtils.translateKeyStrokes(binding));
        // Four tab-separated fields (label, context, binding, description), each row ending in a
        // newline.
        rows.add(actionData.getPreferencePanelLabel() + TAB +
                context.getName() + TAB +
                bindingString + TAB +
                actionData.getDescription() +"\n");
    }
}
