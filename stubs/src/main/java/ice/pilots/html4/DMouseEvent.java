// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.pilots.html4;

import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;
import org.w3c.dom.views.AbstractView;

/** A DOM mouse event (e.g. "click") that the engine sends to the page's listeners. */
public class DMouseEvent implements MouseEvent {

    private final String fType;
    private final EventTarget fTarget;
    private final java.awt.event.MouseEvent fAwt;
    private boolean fDefaultPrevented;

    public DMouseEvent(String type, EventTarget target, java.awt.event.MouseEvent awtEvent) {
        fType = type;
        fTarget = target;
        fAwt = awtEvent;
    }

    public String getType() {
        return fType;
    }

    public EventTarget getTarget() {
        return fTarget;
    }

    public EventTarget getCurrentTarget() {
        return fTarget;
    }

    public short getEventPhase() {
        return AT_TARGET;
    }

    public boolean getBubbles() {
        return true;
    }

    public boolean getCancelable() {
        return true;
    }

    public long getTimeStamp() {
        return fAwt == null ? System.currentTimeMillis() : fAwt.getWhen();
    }

    /**
     * stopPropagation does nothing in this stub, while the DOM Events standard has it keep the
     * event from reaching listeners on further nodes.
     */
    public void stopPropagation() {
    }

    public void preventDefault() {
        fDefaultPrevented = true;
    }

    public boolean isDefaultPrevented() {
        return fDefaultPrevented;
    }

    /**
     * initEvent, initUIEvent and initMouseEvent ignore their arguments in this stub; under the DOM
     * Events standard they set the event's type, flags and fields.
     */
    public void initEvent(String eventTypeArg, boolean canBubbleArg, boolean cancelableArg) {
    }

    public AbstractView getView() {
        return null;
    }

    public int getDetail() {
        return fAwt == null ? 1 : fAwt.getClickCount();
    }

    public void initUIEvent(String typeArg, boolean canBubbleArg, boolean cancelableArg, AbstractView viewArg, int detailArg) {
    }

    public int getScreenX() {
        return fAwt == null ? 0 : fAwt.getXOnScreen();
    }

    public int getScreenY() {
        return fAwt == null ? 0 : fAwt.getYOnScreen();
    }

    public int getClientX() {
        return fAwt == null ? 0 : fAwt.getX();
    }

    public int getClientY() {
        return fAwt == null ? 0 : fAwt.getY();
    }

    public boolean getCtrlKey() {
        return fAwt != null && fAwt.isControlDown();
    }

    public boolean getShiftKey() {
        return fAwt != null && fAwt.isShiftDown();
    }

    public boolean getAltKey() {
        return fAwt != null && fAwt.isAltDown();
    }

    public boolean getMetaKey() {
        return fAwt != null && fAwt.isMetaDown();
    }

    /** DOM numbering: 0 primary, 1 middle, 2 secondary. */
    public short getButton() {
        return (short) (fAwt == null ? 0 : Math.max(0, fAwt.getButton() - 1));
    }

    public EventTarget getRelatedTarget() {
        return null;
    }

    public void initMouseEvent(String typeArg, boolean canBubbleArg, boolean cancelableArg, AbstractView viewArg,
                               int detailArg, int screenXArg, int screenYArg, int clientXArg, int clientYArg,
                               boolean ctrlKeyArg, boolean altKeyArg, boolean shiftKeyArg, boolean metaKeyArg,
                               short buttonArg, EventTarget relatedTargetArg) {
    }
}
