/*
 * Counts command history usage actions in one lazily created shared instance and sends each
 * non-zero count once as a ddux record. The recall methods store state about what is being
 * recalled at the prompt (partial entry, index and count, favorite); executedFromPrompt turns that
 * state into counts and clears it, as do executedFromHistory and clearedPrompt. The other package
 * methods bump a single counter directly. sendTelemetry runs only on its first call, so counts
 * recorded afterwards are not sent.
 */
package com.mathworks.mde.cmdhist;

import com.mathworks.ddux.DduxData;
import com.mathworks.ddux.DduxRequest;
import com.mathworks.ddux.ddux;

public class HistoryTelemetryCollector {
    private static final String PRODUCT = "ML";
    private static final String APP_COMPONENT = "ML_COMMAND_HISTORY";
    private static final String ACTIONS_KEY = APP_COMPONENT + "_ACTIONS";
    
    /**
     * MAX_ACTION_TYPE must stay last: its ordinal sizes the counter array and the send loop stops
     * at it.
     */
    enum ActionType {
        EXECUTED_PREVIOUS_COMMAND("executed-previous"),
        EXECUTED_2_TO_5_BACK("executed-2-5_back"),
        EXECUTED_MORE_THAN_5_BACK("executed-more-than-5-back"),
        EXECUTED_MULTIPLE("executed-multiple"),
        EXECUTED_FAVORITE("executed-favorite"),
        EXECUTED_FROM_PROMPT("executed-from-prompt"),
        EXECUTED_FROM_HISTORY("executed-from-history"),
        RECALLED_FROM_PARTIAL("recalled-from-partial"),
        RECALLED_USING_SHIFT("recalled-using-shift"),
        RECALLED_USING_CONTROL("recalled-using-control"),
        ADDED_FAVORITE("added-favorite"),
        REMOVED_FAVORITE("removed-favorite"),
        TORE_OFF_POPUP("tore-off-popup"),
        MAX_ACTION_TYPE("max"); // Must be last - not really an action type, just a convenience to get count of real actions...
        
        private final String fName;
        
        private ActionType(String pName) {
            fName = pName;
        }
        
        String getName() {
            return fName;
        }
    }

    /**
     * One counter per real action, indexed by ordinal; MAX_ACTION_TYPE has no slot and must never
     * be recorded.
     */
    private int[] fActionCounts = new int[ActionType.MAX_ACTION_TYPE.ordinal()];
    /**
     * -1 means nothing has been recalled since the last reset.
     */
    private int fRecalledIndex = -1;
    private int fRecalledCount = 0;
    private boolean fEnteredPartial;
    private boolean fRecalledFavorite;
    private boolean fSentTelemetry;
    
    private static HistoryTelemetryCollector sInstance;
    
    private HistoryTelemetryCollector() { /* Use getInstance() */ }
    
    /**
     * Created on the first call and reused by every later call.
     */
    public static HistoryTelemetryCollector getInstance() {
        if( sInstance == null ) {
            sInstance = new HistoryTelemetryCollector();
        }
        return sInstance;
    }
    
    void recallInitiated(boolean pEnteredPartial) {
        fEnteredPartial = pEnteredPartial;
    }
    
    void recalledPrevious(int pItem, int pCount) {
        fRecalledIndex = pItem;
        fRecalledCount = pCount;
    }
    
    void recalledFavorite() {
        fRecalledFavorite = true;
    }
    
    void recalledUsingShift() {
        recordAction(ActionType.RECALLED_USING_SHIFT);
    }
    
    void recalledUsingControl() {
        recordAction(ActionType.RECALLED_USING_CONTROL);
    }
    
    void addedFavorite() {
        recordAction(ActionType.ADDED_FAVORITE);
    }
    
    void removedFavorite() {
        recordAction(ActionType.REMOVED_FAVORITE);
    }
    
    /**
     * A recalled favorite takes precedence over index counts. Otherwise, with index 3, count 2 and
     * a partial entry, this records EXECUTED_2_TO_5_BACK, RECALLED_FROM_PARTIAL and
     * EXECUTED_MULTIPLE; index 0 gives EXECUTED_PREVIOUS_COMMAND and index 5 or more gives
     * EXECUTED_MORE_THAN_5_BACK.
     */
    public void executedFromPrompt() {
        if(fRecalledFavorite) {
            recordAction(ActionType.EXECUTED_FAVORITE);
        }
        else if(fRecalledCount > 0) {
            if(fRecalledIndex == 0) {
                recordAction(ActionType.EXECUTED_PREVIOUS_COMMAND);
            }
            else if(fRecalledIndex < 5) {
                recordAction(ActionType.EXECUTED_2_TO_5_BACK);
            }
            else {
                recordAction(ActionType.EXECUTED_MORE_THAN_5_BACK);
            }
            if(fEnteredPartial) {
                recordAction(ActionType.RECALLED_FROM_PARTIAL);
            }
            if(fRecalledCount > 1) {
                recordAction(ActionType.EXECUTED_MULTIPLE);
            }
        }
        // Counted on every prompt execution, whether or not anything was recalled.
        recordAction(ActionType.EXECUTED_FROM_PROMPT);
        resetRecall();
    }
    
    /**
     * Running two or more commands at once also counts as EXECUTED_MULTIPLE; recall state is
     * cleared since the prompt's recall no longer applies.
     */
    public void executedFromHistory(int pCommandCount) {
        recordAction(ActionType.EXECUTED_FROM_HISTORY);
        if(pCommandCount > 1) {
            recordAction(ActionType.EXECUTED_MULTIPLE);
        }
        resetRecall();
    }
    
    public void clearedPrompt() {
        resetRecall();
    }
    
    private void resetRecall() {
        fRecalledIndex = -1;
        fRecalledCount = 0;
        fEnteredPartial = false;
        fRecalledFavorite = false;
    }
    
    void tornOff() {
        recordAction(ActionType.TORE_OFF_POPUP);
    }
    
    private void recordAction(ActionType pAction) {
        ++fActionCounts[pAction.ordinal()];
    }
    
    // Sends the collected counts only once; later calls do nothing.
    public void sendTelemetry() {
        // The flag is set before any logging, so a second call does nothing even if the first one
        // failed partway.
        if(fSentTelemetry) return;
        fSentTelemetry = true;
        
        DduxRequest request = new DduxRequest(ACTIONS_KEY, PRODUCT, APP_COMPONENT);
        for(ActionType action : ActionType.values()) {
            if(action == ActionType.MAX_ACTION_TYPE) {
                break;
            }
            int count = fActionCounts[action.ordinal()];
            // Zero counts are skipped; each remaining action becomes its own record with its name
            // and its count as text.
            if(count > 0) {
                DduxData data = new DduxData();
                data.setKeyValue("actionType", action.getName());
                data.setKeyValue("count", Integer.toString(count));
                ddux.logDduxData(request, data, null);
            }
        }
    }
}
