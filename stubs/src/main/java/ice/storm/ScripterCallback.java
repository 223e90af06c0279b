// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.storm;

/** What scripts may ask of the user. */
public interface ScripterCallback {
    void scriptAlert(Viewport viewport, String message);

    boolean scriptConfirm(Viewport viewport, String message);

    String scriptPrompt(Viewport viewport, String message, String defaultReturn);

    boolean interruptLongRunningScript(Viewport viewport, long timeElapsed);

    void reportScriptError(Viewport viewport, boolean warning, String message, String sourceName, int line, String lineSource, int lineOffset);

    void scriptPrint(Viewport viewport);

    boolean allowScriptClose(Viewport viewport, boolean forClose);
}
