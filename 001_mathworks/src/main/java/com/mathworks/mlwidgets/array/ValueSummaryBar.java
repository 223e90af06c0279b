/*
 * Shows a one-line summary of a single workspace variable (icon, size and class) whose class name
 * is a documentation link. A call to update starts a MatlabWorker that reads the variable's
 * summary and full class name on the MATLAB thread. It then hands them back on the Swing event
 * thread to the private update, which builds HTML label text. The link handler reads the class
 * names stored by that step, and the cleanup flag stops late worker results from touching the
 * released label.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.spreadsheet.data.ValueSummary;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

public class ValueSummaryBar extends SummaryBar {
    private WorkspaceVariable fWorkspaceVariable;
    private HyperlinkTextLabel fLabel;
    /**
     * Summary text after the size token, with its leading whitespace kept. It is null when the
     * variable is missing, which makes the link handler do nothing.
     */
    private String fClassName = null;
    /**
     * Class name from the separate full-class-name query. It is used as the target of the doc
     * command and to tell tall arrays apart.
     */
    private String fFullClassName = null;
    /**
     * Set by cleanup and checked by the worker before it applies a result.
     */
    private boolean fCleanedUp = false;

    /**
     * Used as the href of a tall array's status link so the handler can tell it apart from class
     * links.
     */
    private static final String TALL_LINK_ID = "$tall_no_preview";
    private static final String TALL_UNEVALUATED_LINK = "tall_no_preview";

    ValueSummaryBar(final WorkspaceVariable aWorkspaceVariable) {
        super("", null);
        fWorkspaceVariable = aWorkspaceVariable;

        final HyperlinkTextLabel.HyperlinkHandler handler = new MyHyperlinkHandler();

        fLabel = new HyperlinkTextLabel("", handler, false, "summaryLabel_0", "");
    }

    void setWorkspaceVariable(final WorkspaceVariable aWorkspaceVariable) {
        fWorkspaceVariable = aWorkspaceVariable;
    }

    /**
     * A new worker is built on each call but started only when MATLAB is available; otherwise the
     * label keeps its previous content. The label is updated later, asynchronously, from the
     * worker's event-thread callback.
     */
    void update() {
        VariableSummaryWorker variableSummaryWorker = new VariableSummaryWorker(this);

        if (Matlab.isMatlabAvailable()) {
            variableSummaryWorker.start();
        }
    }

    /**
     * Runs on the event thread. A null summary means the variable was not found or the query
     * failed: it shows the nonexistent icon and the variable name followed by the not-found
     * resource text, and clears fClassName.
     */
    private void update(final ValueSummary aSummary, String fullClassName) {
        ImageIcon labelIcon;
        String labelText;
        String labelAccessibleDescription;

        if (aSummary == null) {
            labelIcon = WorkspaceIcon.getNonexistentIcon();
            final String doesNotExist = ArrayUtils.getResource("valueSummary.doesNotExist");
            fClassName = null;
            labelText = fWorkspaceVariable.getVariableName() + ' ' + doesNotExist;
            labelAccessibleDescription = "";
        } else {
            labelIcon = WorkspaceIcon.getIcon(aSummary.getMatlabClass());

            // For "3x3 double" the tokens are "3x3", " double" and "", so fClassName keeps a
            // leading space and the third token is always empty here.
            final String[] matlabSummaryTokens = splitSummary(aSummary.toString(false));
            fClassName = matlabSummaryTokens[1];
            StringBuilder labelBuf = new StringBuilder();

            // Builtin numeric types that are not tall get plain text with no link, for example "
            // 3x3 double".
            if(WorkspaceCommands.isBuiltinNumericType(fClassName.trim()) && !fullClassName.equals("tall")) {
                final String space = " ";
                labelBuf.append(space).append(matlabSummaryTokens[0]).append(fClassName).append(matlabSummaryTokens[2]);
            } else {
                String className = aSummary.getSecondaryClassName();
                // Values with fields get a linked class name plus a field count. The text is
                // singular for one field; for example, 2 fields picks the withFields resource.
                if(aSummary.getNumFields() > 0) {
                    String resourceBundleID = aSummary.getNumFields() > 1 ?
                        "valueSummary.withFields" : "valueSummary.withField";
                    String fieldsDesc = ArrayUtils.getResource(resourceBundleID, Integer.toString(aSummary.getNumFields()));
                    labelBuf.append(' ').append(matlabSummaryTokens[0].trim()).append(" <a href=")
                        .append(fClassName).append(">").append(fClassName.trim()).append("</a>").append(" ")
                        .append(fieldsDesc).append(matlabSummaryTokens[2]);
                } else if (aSummary.isTall() || aSummary.hasSecondaryClassName()){
                    // The size prefix is the secondary size when present, else the first summary
                    // token; a tall array without a secondary size gets no size at all.
                    if (aSummary.hasSecondarySize()) {
                        labelBuf.append(aSummary.getSecondarySize());
                        labelBuf.append(" ");
                    } else if(!aSummary.isTall()) {
                        labelBuf.append(matlabSummaryTokens[0]);
                        labelBuf.append(" ");
                    }

                    // The href carries the MATLAB class, but the handler only compares hrefs
                    // against the tall id.
                    labelBuf.append("<a href=").append(aSummary.getMatlabClass())
                        .append(">").append(aSummary.getMatlabClass().trim()).append("</a>");
                    if(aSummary.hasSecondaryClassName()) {
                        labelBuf.append(" ");
                        labelBuf.append(className);
                    }

                    if(aSummary.hasSecondaryStatus()) {
                        labelBuf.append(" (");
                        // A tall array's status becomes a link to the tall-array help page instead
                        // of plain text.
                        if(aSummary.isTall()) {
                            labelBuf.append("<a href=").append(TALL_LINK_ID).append(">").append(aSummary.getSecondaryStatus().trim()).append("</a>");
                        } else {
                            labelBuf.append(aSummary.getSecondaryStatus());
                        }
                        labelBuf.append(")");
                    }
                } else {
                    // All other classes show the size and then the linked class name.
                    labelBuf.append(' ').append(matlabSummaryTokens[0].trim()).append(" <a href=")
                        .append(fClassName).append(">").append(fClassName.trim()).append("</a>")
                        .append(matlabSummaryTokens[2]);
                }
            }

            labelText = labelBuf.toString();
            labelAccessibleDescription = "Documentation";

            // Package-qualified class names, those containing a dot, get the full class name as a
            // tooltip.
            if (aSummary.getMatlabClass().contains(".")) {
                fLabel.getHTMLPane().setToolTipText(aSummary.getMatlabClass());
            }
        }
        fFullClassName = fullClassName;
        fLabel.setText(labelText);
        fLabel.setAccessibleName(labelAccessibleDescription);
        // Invalidating the label and validating its parent makes the layout pick up the new text
        // width; the parent check skips this before the label is placed.
        fLabel.getComponent().invalidate();
        if (fLabel.getComponent().getParent()!=null) {
            fLabel.getComponent().getParent().validate();
        }
        setMessageComponentAndIcon(fLabel.getComponent(), labelIcon);
    }

    private class MyHyperlinkHandler implements HyperlinkTextLabel.HyperlinkHandler {
        /**
         * The clicked href matters only when it equals TALL_LINK_ID. Any other link runs "doc" on
         * fFullClassName, provided fClassName is set, through the MCR used for user actions.
         */
        public void processHyperlink(String link){
            String evalStr=null;
            if(link.equals(TALL_LINK_ID))
                evalStr=  String.format("helpview(fullfile(docroot,'matlab','helptargets.map'),'"+TALL_UNEVALUATED_LINK+"')");
            else if(fClassName!=null)
                evalStr="doc " +  fFullClassName;
            if (evalStr != null) {
                WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(evalStr);
            }
        }
    }

    boolean cleanedUp()
    {
        return fCleanedUp;
    }

    /**
     * The flag is set first, so a worker result that arrives afterwards sees cleanedUp and skips
     * update, which would otherwise use the nulled label. Repeat calls skip the label part.
     */
    void cleanup() {
        fCleanedUp = true;

        if (fLabel != null) {
            fLabel.cleanup();
            fLabel = null;
        }
    }

    /**
     * Collects the variable data on the MATLAB thread and applies it to the bar on the Swing event
     * thread.
     */
    private class VariableSummaryWorker extends MatlabWorker<List<Map<String, Object>>> {
        /**
         * The bar is read through this reference and skipped if the reference has been cleared.
         */
        private WeakReference<ValueSummaryBar> fValueSummaryBarWeakReference;

        private VariableSummaryWorker(final ValueSummaryBar aValueSummaryBar) {
            fValueSummaryBarWeakReference = new WeakReference<>(aValueSummaryBar);
        }

        public List<Map<String, Object>> runOnMatlabThread() {
            try {
                List<Map<String, Object>> result = new ArrayList<>();

                Object[] s;
                String[] fullClassNames;
                // The default workspace is queried by variable name; other workspaces pass the
                // variable object itself.
                if (fWorkspaceVariable.isDefaultWorkspace()) {
                    s = WorkspaceCommands.getVariableAbstractSummaries(new String[]{fWorkspaceVariable.getVariableName()});
                    fullClassNames = WorkspaceCommands.getVariableFullClassNames(new String[]{fWorkspaceVariable.getVariableName()});
                } else {
                    s = WorkspaceCommands.getVariableAbstractSummaries(fWorkspaceVariable);
                    fullClassNames = WorkspaceCommands.getVariableFullClassNames(fWorkspaceVariable);
                }

                // Each entry pairs a summary with the full class name at the same index.
                for (int i = 0; i < s.length; i++) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("Summary", s[i]);
                    resultMap.put("FullClassName", fullClassNames[i]);
                    result.add(resultMap);
                }

                return result;
            } catch (Exception e) {
                return null;
            }
        }


        @Override
        @SuppressWarnings("unchecked")
        public void runOnAWTEventDispatchThread(final List<Map<String, Object>> aResult) {

            ValueSummary summary = null;
            String fullClassName = null;
            // Only a single entry holding a ValueSummary counts. An empty result, several entries
            // or any other object leave summary null, giving the not-found display.
            if (aResult != null && aResult.size() == 1 && aResult.get(0).get("Summary") instanceof ValueSummary) {
                summary = (ValueSummary)aResult.get(0).get("Summary");
                fullClassName = (String)aResult.get(0).get("FullClassName");
            }

            ValueSummaryBar valueSummaryBar = fValueSummaryBarWeakReference.get();
            if (valueSummaryBar != null && !valueSummaryBar.cleanedUp()) {
                valueSummaryBar.update(summary, fullClassName);
            }
        }
    }

    /**
     * Returns the first whitespace-delimited token, the rest of the original string starting right
     * after that token with its separating whitespace kept, and an empty third element. Null,
     * empty or whitespace-led input gives three empty strings; for example "1x1 struct" gives
     * "1x1", " struct", "".
     */
    public static String[] splitSummary(String s){
        if(s==null || s.isEmpty()){
            return new String[]{"","",""};
        }
        String[] result = s.split("\\s+");
        String firstToken=result[0];
        if(firstToken.length()<=0){
            return new String[]{"","",""};
        }
        return new String[]{result[0],s.substring(firstToken.length(),s.length()),""};
    }
}
