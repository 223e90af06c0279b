// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.storm;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Runs scripts against a viewport with Rhino. The page's DOM is not scripted; the script sees
 * window.location.href, document.location.href and document.title of the viewport.
 */
public class Scripter {

    Scripter() {
    }

    public Object evalCodeLocation(Viewport viewport, String script) {
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            Scriptable location = cx.newObject(scope);
            ScriptableObject.putProperty(location, "href", viewport == null ? "" : String.valueOf(viewport.getLocation()));
            Scriptable window = cx.newObject(scope);
            Scriptable document = cx.newObject(scope);
            ScriptableObject.putProperty(window, "location", location);
            ScriptableObject.putProperty(document, "location", location);
            ScriptableObject.putProperty(document, "title", viewport == null ? "" : viewport.getBrowser().getTitle());
            ScriptableObject.putProperty(scope, "window", window);
            ScriptableObject.putProperty(scope, "document", document);
            return cx.evaluateString(scope, script, "viewport", 1, null);
        } catch (RhinoException e) {
            return e;
        } finally {
            Context.exit();
        }
    }
}
