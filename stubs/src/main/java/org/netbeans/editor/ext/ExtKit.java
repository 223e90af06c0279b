// Stand-in for the NetBeans editor library's extended kit (org.netbeans.editor.ext.ExtKit), whose code-folding switch the Maven Central release lacks.
package org.netbeans.editor.ext;

public class ExtKit extends org.netbeans.editor.BaseKit {
    public static final java.lang.String buildPopupMenuAction = "build-popup-menu";
    public static final java.lang.String showPopupMenuAction = "show-popup-menu";
    public static final java.lang.String buildToolTipAction = "build-tool-tip";
    public static final java.lang.String findAction = "find";
    public static final java.lang.String replaceAction = "replace";
    public static final java.lang.String gotoAction = "goto";
    public static final java.lang.String gotoDeclarationAction = "goto-declaration";
    public static final java.lang.String gotoSourceAction = "goto-source";
    public static final java.lang.String gotoSuperImplementationAction = "goto-super-implementation";
    public static final java.lang.String gotoHelpAction = "goto-help";
    public static final java.lang.String matchBraceAction = "match-brace";
    public static final java.lang.String selectionMatchBraceAction = "selection-match-brace";
    public static final java.lang.String toggleCaseIdentifierBeginAction = "toggle-case-identifier-begin";
    public static final java.lang.String codeSelectAction = "code-select";
    public static final java.lang.String escapeAction = "escape";
    public static final java.lang.String completionShowAction = "completion-show";
    public static final java.lang.String allCompletionShowAction = "all-completion-show";
    public static final java.lang.String documentationShowAction = "documentation-show";
    public static final java.lang.String completionTooltipShowAction = "tooltip-show";
    public static final java.lang.String commentAction = "comment";
    public static final java.lang.String uncommentAction = "uncomment";
    public static final java.lang.String toggleCommentAction = "toggle-comment";
    public static final java.lang.String toggleToolbarAction = "toggle-toolbar";
    public static final java.lang.String TRIMMED_TEXT = "trimmed-text";

    private static boolean sCodeFoldingEnabled = true;

    public ExtKit() {
    }

    /** Whether code folding is on for the editors of this kit. */
    public boolean isCodeFoldingEnabled() {
        return sCodeFoldingEnabled;
    }

    public static void setCodeFoldingEnabled(boolean enabled) {
        sCodeFoldingEnabled = enabled;
    }

    /** Builds the tool tip over the text under the mouse. */
    public static class BuildToolTipAction extends org.netbeans.editor.BaseAction {
        public BuildToolTipAction() {
            super(buildToolTipAction);
        }

        public BuildToolTipAction(java.util.Map attrs) {
            this();
        }

        /**
         * The body is empty in this stub, so the action builds and shows no tool tip, unlike the
         * NetBeans action, which sets the text of the component's tool tip support.
         */
        public void actionPerformed(java.awt.event.ActionEvent evt, javax.swing.text.JTextComponent target) {
        }
    }
}
