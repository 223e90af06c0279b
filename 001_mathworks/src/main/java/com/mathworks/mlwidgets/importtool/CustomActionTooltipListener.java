package com.mathworks.mlwidgets.importtool;

import com.mathworks.mlwidgets.actionbrowser.ActionToolTip;
import com.mathworks.mlwidgets.actionbrowser.HelpOnSelectionProvider;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

/**
 * Shows the function help tooltip of a component (e.g. the custom date format item of the data
 * type drop-down) when the mouse enters one of the watched components, and hides it on request.
 */
public class CustomActionTooltipListener extends MouseAdapter {

    /**
     * Only the width is public.
     */
    public static final int ACTION_TOOLTIP_WIDTH = 350;
    private static final int ACTION_TOOLTIP_HEIGHT = 200;

    private final ICustomActionTooltipComponent fOwner;
    private final JComponent[] fComponents; // the components whose mouse events this listener gets
    private JComponent fAdditionalComp;
    private JTableHeader fTableHeader;
    private ActionToolTip fActionToolTip;

    public CustomActionTooltipListener(ICustomActionTooltipComponent owner, JComponent[] components) {
        fOwner = owner;
        fComponents = components;
    }

    /**
     * A further component that shows while the tooltip shows; the tooltip opens beside it.
     */
    public void setAdditionalCompDisplayed(JComponent comp) {
        fAdditionalComp = comp;
    }

    public void setTableHeader(JTableHeader header) {
        fTableHeader = header;
    }

    public void mouseEntered(MouseEvent e) {
        // While a tooltip shows, entering another watched component opens no second one.
        if (fActionToolTip != null && fActionToolTip.isShowing()) {
            return;
        }
        // The additional component, when showing, is the anchor instead of the component the mouse
        // entered.
        JComponent anchor = fAdditionalComp != null && fAdditionalComp.isShowing()
                ? fAdditionalComp : (JComponent) e.getComponent();
        // getLocationOnScreen requires a showing component, so nothing opens otherwise.
        if (anchor == null || !anchor.isShowing()) {
            return;
        }
        // The frame comes from the table header when one is set, otherwise from the anchor. It is
        // null when neither has a Frame ancestor.
        Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
                fTableHeader != null ? fTableHeader : anchor);
        Point location = anchor.getLocationOnScreen();
        // Opens to the right of the anchor with the top edges aligned. An anchor at (100, 50) that
        // is 120 wide gives (220, 50, 350, 200).
        Rectangle bounds = new Rectangle(location.x + anchor.getWidth(), location.y,
                ACTION_TOOLTIP_WIDTH, ACTION_TOOLTIP_HEIGHT);
        // Either kind of help request only hides the owner's other components; the topic, URL and
        // selection are not used.
        fActionToolTip = ActionToolTip.createActionToolTip(frame, bounds, new HelpOnSelectionProvider() {
            public void showHelpOnSelection(String topicId, Rectangle selection) {
                fOwner.hideOtherComponents();
            }

            public void showHelpOnSelection(URL url, Rectangle selection) {
                fOwner.hideOtherComponents();
            }
        });
        fOwner.setTooltipComponent(fActionToolTip);
        fActionToolTip.openTooltip(fOwner.getFunctionName(), fOwner.getFunctionName(), true);
    }

    public void hideActionToolTip() {
        if (fActionToolTip != null) {
            fActionToolTip.hide();
            // Cleared so the next mouseEntered can open a new tooltip.
            fActionToolTip = null;
        }
    }

}
