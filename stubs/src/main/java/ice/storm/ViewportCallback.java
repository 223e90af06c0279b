// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.storm;

import java.awt.Container;

/** Gives the engine the containers in which its viewports show. */
public interface ViewportCallback {
    void init(StormBase base);

    Container createTopLevelContainer(Viewport viewport);

    void disposeTopLevelContainer(Viewport viewport);

    void processViewportMessage(Viewport viewport, String message, Object first, Object second);
}
