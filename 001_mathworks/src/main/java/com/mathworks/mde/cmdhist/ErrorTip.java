/*
 * A tooltip that shows its text as HTML in a read-only editor pane filling the tip, and runs any
 * link whose description starts with "matlab:" as a command. setTipText turns line breaks into
 * HTML markup, getPreferredSize sizes the tip around the pane, and hyperlinkUpdate evaluates the
 * clicked link's text and then resets recall.
 */
package com.mathworks.mde.cmdhist;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mwswing.MJEditorPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class ErrorTip extends JToolTip implements HyperlinkListener
{
    private MJEditorPane fHTMLPane;
    
    ErrorTip()
    {
        setLayout(new BorderLayout());
 
        // Set up the MJEditorPane that shows the message text
        fHTMLPane = new MJEditorPane("text/html", "");
        fHTMLPane.setEditable(false);
        fHTMLPane.setBackground(UIManager.getColor("ToolTip.background"));
        fHTMLPane.setForeground(UIManager.getColor("ToolTip.foreground"));
        fHTMLPane.setFont(UIManager.getFont("TextPane.font"));
        fHTMLPane.addHyperlinkListener(this);

        add(fHTMLPane, BorderLayout.CENTER);
    }
 
    @Override
    public void setTipText(String pMessageText)
    {
        StringBuilder textHTML = new StringBuilder();
        // A null message leaves the builder empty, so the pane is cleared to an empty string.
        if(pMessageText != null) {
            textHTML.append("<html><body>");
            // Double newlines must be replaced first, or each would become two breaks; "a\n\nb\nc"
            // becomes "a<p>b<br>c".
            textHTML.append(pMessageText.replaceAll("\n\n", "<p>").replaceAll("\n", "<br>"));
            textHTML.append("</body></html>");
        }
 
        fHTMLPane.setText(textHTML.toString());
    }
     
    @Override
    public Dimension getPreferredSize()
    {
        Insets insets = getInsets();
        // The pane fills the center, so the tip is the pane's preferred size plus the tooltip's
        // own insets.
        Dimension d = fHTMLPane.getPreferredSize();
        d.width += insets.left + insets.right;
        d.height += insets.top + insets.bottom;
        return d;
    }
    
    @Override
    public void hyperlinkUpdate(HyperlinkEvent pHyperlinkEvent)
    {
        // Only clicks act; hover enter and exit events are ignored.
        if( pHyperlinkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED ) {
            String sURLText = pHyperlinkEvent.getDescription();
            // The command run is the description with every "matlab:" occurrence removed.
            if( sURLText.startsWith("matlab:") ) {
                (new MatlabMCR()).evalConsoleOutput(sURLText.replace("matlab:", ""));
                
                // reset recall since we're coming back to the prompt
                AltHistory.resetRecall();
            }
        }
    }

}
