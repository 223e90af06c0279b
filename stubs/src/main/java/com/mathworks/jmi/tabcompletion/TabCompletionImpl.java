// Stand-in for the host engine's tab completion (com.mathworks.jmi.tabcompletion): Octave's completion_matches on the word before the caret.
package com.mathworks.jmi.tabcompletion;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.OctaveEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class TabCompletionImpl implements TabCompletion {
    private volatile int fMax = Integer.MAX_VALUE;

    @Override
    public void setMaxResultsBeforeWarning(int max) {
        fMax = max <= 0 ? Integer.MAX_VALUE : max;
    }

    @Override
    public Future<TabCompletionResults> getCompletions(String matchString, int offset) {
        String text = matchString.substring(0, Math.max(0, Math.min(offset, matchString.length())));
        int start = text.length();
        while (start > 0 && (Character.isLetterOrDigit(text.charAt(start - 1)) || "_.".indexOf(text.charAt(start - 1)) >= 0)) {
            start--;
        }
        String word = text.substring(start);
        FutureTask<TabCompletionResults> task = new FutureTask<>(() -> {
            if (word.isEmpty()) return new TabCompletionResults(TabCompletionResults.Status.NO_MATCHES, Collections.emptyList());
            Object v = Matlab.mtFeval("completion_matches", new Object[] {word}, 1);
            List<String> l = new ArrayList<>();
            if (v instanceof String[]) {
                for (String s : (String[]) v) l.add(s.trim());
            } else if (v instanceof String && !((String) v).trim().isEmpty()) {
                l.addAll(Arrays.asList(((String) v).trim().split("\n")));
            }
            TabCompletionResults.Status status = l.isEmpty() ? TabCompletionResults.Status.NO_MATCHES
                    : l.size() > fMax ? TabCompletionResults.Status.TOO_MANY_MATCHES
                    : TabCompletionResults.Status.SOME_MATCHES;
            return new TabCompletionResults(status, l);
        });
        OctaveEngine.post(task);
        return task;
    }
}
