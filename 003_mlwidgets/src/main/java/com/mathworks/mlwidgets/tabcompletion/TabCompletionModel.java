/*
 * Holds the tab-completion results shown in a Swing list. Two result lists are merged, entries
 * with the same string are dropped, and the rest are sorted without regard to case. The list-model
 * methods show either those results or a cached message list when the shared MatlabTabContext
 * status or the result count signals no matches or too many. The prefix, unique-match and
 * completeString queries always use the real results, so indexes passed to completeString must
 * come from them and not from a message row.
 */
package com.mathworks.mlwidgets.tabcompletion;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.UniqueList;

import com.mathworks.jmi.CompletionObserver;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractListModel;

public class TabCompletionModel extends AbstractListModel
{
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.tabcompletion.resources.RES_TabComp"); //NON-NLS
    /**
     * Uniquing compares strings exactly, so "Plot" and "plot" both survive and are then ordered
     * together by the case-insensitive sorter.
     */
    private static final UniqueResultComparator RESULT_UNIQUER = new UniqueResultComparator();
    private static final SortResultComparator RESULT_SORTER = new SortResultComparator();

    /**
     * Filled once in the constructor; no method here changes it afterwards, so every query sees
     * the same set.
     */
    private final List<TabCompletionResult> fAllData;

    private static List<MessageCompletionResult> sTooManyResultsMessage;
    private static List<MessageCompletionResult> sNoCompletionMessage;

    public TabCompletionModel()
    {
        this(Collections.<TabCompletionResult>emptyList(),
             Collections.<TabCompletionResult>emptyList());
    }

    public TabCompletionModel(List<? extends TabCompletionResult> firstResultList,
                              List<? extends TabCompletionResult> secondResultList)
    {
        // Both inputs go into one event list so that the uniquing and sorting layers stacked on it
        // see them together.
        final BasicEventList<TabCompletionResult> allResults = new BasicEventList<TabCompletionResult>();
        allResults.addAll(firstResultList);
        allResults.addAll(secondResultList);

        //Prune out any duplicate results, and sort the list.
        fAllData = new SortedList<TabCompletionResult>(new UniqueList<TabCompletionResult>(allResults, RESULT_UNIQUER), RESULT_SORTER);
    }

    public int getSize()
    {
        // While a message is showing, size and elements come from the message list: one row for no
        // completions, or one row per line of the too-many text.
        return showingErrorMessage() ? getErrorMessage().size() : fAllData.size();
    }

    public TabCompletionResult getElementAt(int index)
    {
        return showingErrorMessage() ? getErrorMessage().get(index) : fAllData.get(index);
    }

    public boolean showingErrorMessage()
    {
        return hasNoMatches() || tooManyMatches();
    }

    public boolean hasMoreThanOneMatch()
    {
        return getTotalNumberOfMatches() > 1;
    }

    private int getTotalNumberOfMatches()
    {
        return fAllData.size();
    }

    public boolean hasNoMatches()
    {
        // Needs both a NONE status and an empty result set; with a NONE status and results
        // present, the results are still shown.
        return MatlabTabContext.getStatus() == MatlabTabContext.MatchStatus.NONE
               && fAllData.isEmpty();
    }

    private boolean tooManyMatches()
    {
        // Either condition is enough: a TOO_MANY status, or more merged results than the
        // preference threshold.
        return (MatlabTabContext.getStatus() == MatlabTabContext.MatchStatus.TOO_MANY)
               || fAllData.size() > TabCompletionPrefs.getTooManyTabResultsWarning();
    }

    private List<MessageCompletionResult> getErrorMessage()
    {
        List<MessageCompletionResult> errorMessage = Collections.emptyList();
        // No-match is checked first, so its message wins when both conditions hold.
        if (hasNoMatches())
        {
            errorMessage = getNoCompletionMessage();
        }
        else if (tooManyMatches())
        {
            errorMessage = getTooManyMessage();
        }

        assert !errorMessage.isEmpty() : "getErrorMessage should only be called when there is an error message."; //NON-NLS

        return errorMessage;
    }

    private synchronized static List<MessageCompletionResult> getNoCompletionMessage()
    {
        if (sNoCompletionMessage == null)
        {
            sNoCompletionMessage = Collections.singletonList(new MessageCompletionResult(BUNDLE.getString("cwtc.nocompletes"))); //NON-NLS
        }
        return sNoCompletionMessage;

    }

    private synchronized static List<MessageCompletionResult> getTooManyMessage()
    {
        if (sTooManyResultsMessage == null)
        {
            // Built on first use and then reused; the formatted text is split on newlines so that
            // each line becomes its own list row.
            sTooManyResultsMessage = new Vector<MessageCompletionResult>();

            final String tooManyMessage = MessageFormat.format(BUNDLE.getString("cwtc.toomany"), TabCompletionPrefs.getTooManyTabResultsWarning()); //NON-NLS

            for (String message : Arrays.asList(tooManyMessage.split("\n"))) //NON-NLS
            {
                sTooManyResultsMessage.add(new MessageCompletionResult(message));
            }
        }
        return sTooManyResultsMessage;
    }

    public boolean allMatchesHaveCommonPrefix()
    {
        // True only when the results share a non-empty common rest-of-word.
        return (!fAllData.isEmpty() && getCommonPrefix().length() != 0);
    }

    public boolean hasUniqueMatch()
    {
        return fAllData.size() == 1;
    }

    /**
     * Narrows the prefix across each result's rest-of-word in sorted order and skips nulls; e.g.
     * "plotyy" and "plot3" give "plot". With no non-null entries the result is "", and the loop
     * stops early once the prefix is empty.
     */
    public String getCommonPrefix()
    {
        String prefix = null;
        final Iterator<TabCompletionResult> it = fAllData.iterator();
        while (it.hasNext())
        {
            String next = it.next().getRestOfWord();
            if (next == null)
            {
                continue;
            }

            if (prefix == null)
            {
                prefix = next;
            }
            else
            {
                prefix = overlap(next, prefix);
                if (prefix.length() == 0)
                {
                    break;
                }
            }
        }

        return prefix == null ? "" : prefix;
    }

    public void completeString(CompletionObserver completionObserver, int index)
    {
        // Indexes the real results rather than the message rows, so this must not be used while a
        // message is showing.
        final TabCompletionResult result = fAllData.get(index);
        result.complete(completionObserver);
    }

    /**
     * Determines what portion of two strings is the same.
     */
    private static String overlap(String s1, String s2)
    {
        // Returns the longest shared leading run, cut from s1; e.g. "abc" and "abd" give numChars
        // 3, lastChar ends at 2, and the result is "ab".
        final int numChars = Math.min(s1.length(), s2.length());
        int lastChar = 0;
        for (int i = 0; i < numChars; ++i)
        {
            if (s1.charAt(i) != s2.charAt(i))
            {
                break;
            }
            lastChar = i + 1;
        }
        return s1.substring(0, lastChar);
    }

    public String getUpperCaseString(int index)
    {
        // Goes through getElementAt, so while a message is showing this upper-cases a message
        // line.
        return getElementAt(index).getString().toUpperCase(Locale.US);
    }

    private static class UniqueResultComparator implements Comparator<TabCompletionResult>
    {
        public int compare(TabCompletionResult tabCompletionResult,
                           TabCompletionResult tabCompletionResult1)
        {
            return tabCompletionResult.getString().compareTo(tabCompletionResult1.getString());
        }
    }

    private static class SortResultComparator implements Comparator<TabCompletionResult>
    {
        public int compare(TabCompletionResult tabCompletionResult,
                           TabCompletionResult tabCompletionResult1)
        {
            return tabCompletionResult.getString().toUpperCase(Locale.US).compareTo(tabCompletionResult1.getString().toUpperCase(Locale.US));
        }
    }

    /**
     * Display-only row for the no-match and too-many messages; it is never completed and gives an
     * empty rest-of-word.
     */
    private static class MessageCompletionResult extends TabCompletionResult
    {
        private MessageCompletionResult(String string)
        {
            super(string);
        }

        public void complete(CompletionObserver completionObserver)
        {
            assert false : "Should not try to complete an error message."; //NON-NLS
        }

        public String getRestOfWord()
        {
            return ""; //NON-NLS
        }
    }

}
