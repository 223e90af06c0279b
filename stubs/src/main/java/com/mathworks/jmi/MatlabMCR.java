// Stand-in for the host engine's per-client request channel (com.mathworks.jmi.MatlabMCR): runs each request through GNU Octave (octave-cli).
package com.mathworks.jmi;

/** The same requests as jmi.Matlab's, as instance calls; every channel shares the one Octave engine. */
public class MatlabMCR {
    private final String fName;
    private final Matlab fMatlab = new Matlab();
    // The engine keeps the last completions, whichever channel asked for them.
    private static String[] fLastCompletions = new String[0];
    private static String fLastHint = "";

    public MatlabMCR() {
        this("MatlabMCR");
    }

    public MatlabMCR(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }

    public void eval(String command) {
        fMatlab.eval(command);
    }

    public void eval(String command, CompletionObserver observer) {
        fMatlab.eval(command, observer);
    }

    public void eval(String command, MatlabListener listener) {
        fMatlab.eval(command, listener);
    }

    public void evalConsoleOutput(String command) {
        fMatlab.evalConsoleOutput(command);
    }

    public void evalConsoleOutput(String command, CompletionObserver observer) {
        fMatlab.evalConsoleOutput(command, observer);
    }

    public void evalConsoleOutput(String command, MatlabListener listener) {
        fMatlab.evalConsoleOutput(command, listener);
    }

    /** The flags (breakpoint handling) make no difference to Octave. */
    public void evalConsoleOutput(String command, CompletionObserver observer, int flags) {
        fMatlab.evalConsoleOutput(command, observer);
    }

    public void eval(String command, CompletionObserver observer, int flags) {
        fMatlab.eval(command, observer);
    }

    public void evalNoOutput(String command) {
        fMatlab.evalNoOutput(command);
    }

    public void evalNoOutput(String command, int flags) {
        fMatlab.evalNoOutput(command, flags);
    }

    public void evalNoOutput(String command, CompletionObserver observer) {
        fMatlab.evalNoOutput(command, observer);
    }

    public void feval(String function, Object[] args, CompletionObserver observer) {
        fMatlab.feval(function, args, observer);
    }

    public void feval(String function, Object[] args, int nargout, CompletionObserver observer) {
        fMatlab.feval(function, args, nargout, observer);
    }

    public void feval(String function, Object[] args, int nargout, MatlabListener listener) {
        fMatlab.feval(function, args, nargout, listener);
    }

    public void fevalConsoleOutput(String function, Object[] args) {
        fMatlab.fevalConsoleOutput(function, args);
    }

    public void fevalConsoleOutput(String function, Object[] args, int nargout, CompletionObserver observer) {
        fMatlab.fevalConsoleOutput(function, args, nargout, observer);
    }

    public void fevalConsoleOutput(String function, Object[] args, int nargout, MatlabListener listener) {
        fMatlab.fevalConsoleOutput(function, args, nargout, listener);
    }

    public void fevalNoOutput(String function, Object[] args) {
        fMatlab.fevalNoOutput(function, args);
    }

    public static Object mtEval(String command) throws Exception {
        return Matlab.mtEval(command);
    }

    public static Object mtEval(String command, int nargout) throws Exception {
        return Matlab.mtEval(command, nargout);
    }

    public static Object mtFeval(String function, Object[] args, int nargout) throws Exception {
        return Matlab.mtFeval(function, args, nargout);
    }

    public static Object mtFevalConsoleOutput(String function, Object[] args, int nargout) throws Exception {
        return Matlab.mtFevalConsoleOutput(function, args, nargout);
    }

    /** Octave's completions of hint, from index start on (an empty array past the end). */
    public String[] mtFindAllTabCompletions(String hint, int start) throws Exception {
        if (start == 0) {
            fLastHint = hint;
            Object v = Matlab.mtFeval("completion_matches", new Object[] {hint.substring(wordStart(hint))}, 1);
            fLastCompletions = v instanceof String[] ? (String[]) v
                    : v instanceof String && !((String) v).isEmpty() ? new String[] {(String) v} : new String[0];
            for (int i = 0; i < fLastCompletions.length; i++) fLastCompletions[i] = fLastCompletions[i].trim();
            reportToTabContext(hint, fLastCompletions);
        }
        if (start >= fLastCompletions.length) return new String[0];
        String[] rest = new String[fLastCompletions.length - start];
        System.arraycopy(fLastCompletions, start, rest, 0, rest.length);
        return rest;
    }

    /**
     * The completion at index in the last list that mtFindAllTabCompletions found: the whole
     * word, replacing the text from where the completed word starts.
     */
    public com.mathworks.jmi.tabcompletion.CompletionResult mtFormTabCompletion(int index) throws Exception {
        if (index < 0 || index >= fLastCompletions.length) throw new MatlabException("no completion " + index);
        return new com.mathworks.jmi.tabcompletion.CompletionResult(fLastCompletions[index], wordStart(fLastHint));
    }

    /** Where the word being completed starts in the line: after the last character that is not in a name. */
    private static int wordStart(String hint) {
        int start = hint.length();
        while (start > 0 && (Character.isLetterOrDigit(hint.charAt(start - 1)) || "_.".indexOf(hint.charAt(start - 1)) >= 0)) start--;
        return start;
    }

    public Object registerInterest(int category, int events, CompletionObserver observer) {
        return Interests.register(category, events, observer);
    }

    public void unregisterInterest(Object cookie) {
        Interests.unregister(cookie);
    }

    /** Interrupts the command the engine is running. */
    public void interrupt() {
        fMatlab.interrupt();
    }

    public void whenMatlabIdle(Runnable r) {
        Matlab.whenMatlabIdle(r);
    }

    public void whenMatlabReady(Runnable r) {
        Matlab.whenMatlabReady(r);
    }

    /** The message that carries a request to the engine; subclasses check their requests here. */
    protected com.mathworks.services.message.MWMessage makeNewMessage(int requestHandle) {
        return new com.mathworks.services.message.MWMessage();
    }

    /**
     * As the engine does while it completes: tells the desktop's tab context (if loaded) how many
     * matches there are and what all of them add to the word being typed.
     */
    private static void reportToTabContext(String hint, String[] completions) {
        String word = hint.substring(wordStart(hint));
        String common = completions.length == 0 ? "" : completions[0];
        for (String c : completions) {
            int n = 0;
            while (n < common.length() && n < c.length() && common.charAt(n) == c.charAt(n)) n++;
            common = common.substring(0, n);
        }
        String found = common.startsWith(word) ? common.substring(word.length()) : "";
        try {
            Class<?> context = Class.forName("com.mathworks.mlwidgets.tabcompletion.MatlabTabContext");
            context.getMethod("setNumberOfMatches", int.class).invoke(null, completions.length);
            context.getMethod("setFoundCompletion", String.class).invoke(null, found);
        } catch (ReflectiveOperationException | LinkageError e) {
            // no desktop tab completion to tell
        }
    }
}
