/*
 * Computes editor datatips by evaluating datatipinfo for a variable in MATLAB on a background
 * daemon thread, then passes the cleaned output to a callback on the event dispatch thread. Static
 * fields shared by all instances hold the pending evaluation and the id of the newest request. A
 * new request cancels any pending evaluation, and only the newest request's output is shown.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.matlab.api.editor.actions.EditorToolTipDelegate;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureEvalResult;
import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.util.ParameterRunnable;

import java.io.StringWriter;
import java.util.UUID;

import javax.swing.SwingUtilities;

public class MatlabToolTipDelegate implements EditorToolTipDelegate {

    private static boolean requestInProgress = false;
    private static FutureEvalResult result = null;
    private static String latestRequestUUID = null;

    public int getPriority() {
        return 0;
    }

    public boolean isApplicable() {
        return true;
    } 

    public void computeTooltip(final String variableName, final ParameterRunnable<String> parameterRunnable) {
        // A daemon thread per request does not keep the JVM alive.
        Thread thread = new Thread("M editor datatip thread") {
            public void run() {
                handleNewRequest(variableName, parameterRunnable);
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public void handleNewRequest(final String variableName, final ParameterRunnable<String> parameterRunnable) {

        final String thisRequestUUID = UUID.randomUUID().toString();
        // Any later request overwrites this id, which blocks this request from showing its output.
        latestRequestUUID = thisRequestUUID;
        if (requestInProgress) {
            // Cancels the earlier evaluation, which is still held in result.
            cancelResult();
        }
        requestInProgress = true;

        // The output accumulates in the writer; error output goes to a separate writer that is
        // discarded.
        StringWriter writer = getDataTipContent(variableName);
        
        try {
            waitForResult();
            String dataTipText = prettyText(writer.toString());

            // Only show the datatip if no newer request has come in
            if (thisRequestUUID.equals(latestRequestUUID)) {
                showTooltipOnEDT(parameterRunnable, dataTipText);
                // The flag is cleared only by the newest request.
                requestInProgress = false;
            }
        } catch (InterruptedException e) {
            // Providing empty datatip text in case of an interrupted exception
            showTooltipOnEDT(parameterRunnable, "");
        }
        catch (Exception e) {
            showTooltipOnEDT(parameterRunnable, "");
            requestInProgress = false;
        }

    }

    private static void showTooltipOnEDT(final ParameterRunnable<String> parameterRunnable, final String data) {
        try {
            // Blocks this background thread until the callback has run; any exception is
            // swallowed.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    parameterRunnable.run(data);
                }
            });
        } catch (Exception e) {
        }
    }

    private StringWriter getDataTipContent(String variableName) {
        // The name sits inside two levels of quoted MATLAB strings, so each quote is doubled twice
        String escapedName = variableName == null ? null : variableName.replace("'", "''''");
        // For name x this evaluates builtin('eval', 'datatipinfo(''x'')'), whose inner string is
        // datatipinfo('x'); builtin bypasses any overloaded eval.
        String evalStr = "builtin('eval', 'datatipinfo(''" + escapedName + "'')');";
        StringWriter writer = new StringWriter();
        MatlabEvalRequest request = new MatlabEvalRequest(evalStr, writer, new StringWriter());
        // Kept in a static field so that a newer request can cancel it.
        result = MvmContext.get().getExecutor().submit(request);
        return writer;
    }

    private void cancelResult() {
        if (result != null) {
            result.cancel(true);
        }
    }

    private void waitForResult() throws InterruptedException {
        // result was set by getDataTipContent just before this call.
        result.waitForCompletion();
    }

    private static String prettyText(String text) {
        if (text == null) {
            return null;
        }

        int length = text.length();
        char[] chars = text.toCharArray();
        for (int i=0;i<length;i++) {
            // A CRLF pair becomes " \n" and a lone CR becomes "\n", so the length is kept; e.g.
            // "a\r\nb\r" turns into "a \nb\n".
            if(text.charAt(i)=='\r') {
                if (i < length-1 && text.charAt(i+1)=='\n') {
                    chars[i] = ' ';
                    chars[i+1]   = '\n';
                } else {
                    chars[i] = '\n';
                }
            }
        }
        String pretty = String.valueOf(chars);
         
        // Strips all trailing newlines, so the example above ends as "a \nb".
        while (pretty.endsWith("\n")) {
            pretty = pretty.substring(0,pretty.length()-1);
        }
        return pretty;
    }    
}
