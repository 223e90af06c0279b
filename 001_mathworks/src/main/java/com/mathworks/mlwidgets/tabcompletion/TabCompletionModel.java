/*
 * Serves completion results to a Swing list, but shows message rows instead when the shared status
 * in MatlabTabContext reports no matches with an empty list, or too many matches by status or by
 * exceeding the preference threshold. getSize and getElementAt choose between the copied results
 * and the message rows through the same test, so they stay consistent. hasUniqueMatch,
 * hasMoreThanOneMatch and completeString use the real results. The message lists are built lazily
 * from a resource bundle and cached in static fields shared by all models.
 */
package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.tabcompletion.TabCompletionResults;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * Model for completion data.
 */
public class TabCompletionModel extends AbstractListModel {
    /*@NotNull*/ private final List<TabCompletionResult> fAllData;

    /**
     * Construct a list model with the specified data.
     * @param strings Completion results to use in list model
     */

    public TabCompletionModel(/*@NotNull*/ List<? extends TabCompletionResult> strings) {
        // The results are copied, so later changes to the caller's list do not affect the model.
        fAllData = new ArrayList<TabCompletionResult>(strings);
    }


    public int getSize() {
        return showingErrorMessage() ? getErrorMessage().size() : fAllData.size();
    }

    public TabCompletionResult getElementAt(int index) {
        return showingErrorMessage() ? getErrorMessage().get(index) : fAllData.get(index);
    }

    public boolean showingErrorMessage() {
        return hasNoMatches() || tooManyMatches();
    }

    public boolean hasMoreThanOneMatch() {
        return getTotalNumberOfMatches() > 1;
    }

    private int getTotalNumberOfMatches() {
        return fAllData.size();
    }

    public boolean hasNoMatches() {
        // Both conditions are needed: under a NO_MATCHES status, results that are still present
        // are shown.
        return MatlabTabContext.getStatus() == TabCompletionResults.Status.NO_MATCHES && fAllData.isEmpty();
    }

    private boolean tooManyMatches() {
        // Either check triggers the message: with the default threshold of 10000, a list of 10001
        // results counts as too many even under a SOME_MATCHES status.
        return MatlabTabContext.getStatus() == TabCompletionResults.Status.TOO_MANY_MATCHES ||
                fAllData.size() > TabCompletionPrefs.getTooManyTabResultsWarning();
    }

    /*@NotNull*/ private List<MessageCompletionResult> getErrorMessage() {
        List<MessageCompletionResult> errorMessage = Collections.emptyList();
        if (hasNoMatches()) {
            errorMessage = getNoCompletionMessage();
        } else if (tooManyMatches()) {
            errorMessage = getTooManyMessage();
        }
        // Callers reach this only after showingErrorMessage is true, so one of the two branches
        // has filled the list.
        assert !errorMessage.isEmpty() : "getErrorMessage should only be called when there is an error message.";
        return errorMessage;
    }

    private static final /*@NotNull*/ ResourceBundle BUNDLE =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.tabcompletion.resources.RES_TabComp");

    /*@NotNull*/ private static List<MessageCompletionResult> sNoCompletionMessage = null;
    /*@NotNull*/ private static synchronized List<MessageCompletionResult> getNoCompletionMessage() {
        if (sNoCompletionMessage == null) {
            sNoCompletionMessage = Collections.singletonList(
                    new MessageCompletionResult(BUNDLE.getString("cwtc.nocompletes")));
        }
        return sNoCompletionMessage;
    }

    /*@NotNull*/ private static List<MessageCompletionResult> sTooManyResultsMessage = null;
    /*@NotNull*/ private static synchronized List<MessageCompletionResult> getTooManyMessage() {
        if (sTooManyResultsMessage == null) {
            sTooManyResultsMessage = new Vector<MessageCompletionResult>();
            // The threshold is read on the first call only and kept in the cached rows; the
            // message is split on newlines into one row per line.
            final String message = MessageFormat.format(BUNDLE.getString("cwtc.toomany"), TabCompletionPrefs.getTooManyTabResultsWarning());
            for (String messageLine : Arrays.asList(message.split("\n"))) {
                sTooManyResultsMessage.add(new MessageCompletionResult(messageLine));
            }
        }
        return sTooManyResultsMessage;
    }

    public boolean hasUniqueMatch() {
        return fAllData.size() == 1;
    }

    public void completeString(/*@NotNull*/ CompletionObserver completionObserver, int selectedIndex) {
        // The index refers to the real results, not to the message rows shown in the error state.
        fAllData.get(selectedIndex).complete(completionObserver);
    }

    /*@NotNull*/ public String getUpperCaseString(int index) {
        // Locale.US gives the same upper-casing whatever the default locale is.
        return getElementAt(index).getString().toUpperCase(Locale.US);
    }

    private static class MessageCompletionResult extends TabCompletionResult {
        private MessageCompletionResult(String message) {
            super(message);
        }

        public void complete(/*@NotNull*/ CompletionObserver completionObserver) {
            assert false : "Should not try to complete an error message.";
        }

        /*@NotNull*/ public String getRestOfWord() {
            // Because the rest of the word is empty, a message row adds no text.
            return "";
        }
    }
}
