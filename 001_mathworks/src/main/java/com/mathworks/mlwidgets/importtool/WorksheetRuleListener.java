package com.mathworks.mlwidgets.importtool;

import java.util.List;

/**
 * This class is listening for events associated with
 * broadcasting the rule information on the spreadsheet
 */
public interface WorksheetRuleListener {
    /**
     * Receives the full current rule list on each change, not just the rule that changed.
     */
    public void ruleChanged(List<WorksheetRule> rules);
}
