/*
 * Shows page source in a new 800x600 read-only window with XML syntax highlighting, or shows a
 * warning dialog over the stored component when no title is given. Only the title is checked for
 * null, and the source text goes into the pane as given. Closing the window hides it, runs the
 * text pane's cleanup and then disposes the frame.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.ViewSourceHandler;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.xml.XMLKit;
import com.mathworks.widgets.text.xml.XMLLanguage;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * MATLAB implementation of ViewSourceHandler
 */
public class MatlabViewSourceHandler implements ViewSourceHandler {

    /**
     * Parent for the warning dialog that is shown when doViewSource gets a null title.
     */
    private Component fComponent;

    public MatlabViewSourceHandler(Component aComponent) {
        fComponent = aComponent;
    }

    public void doViewSource(String title, String source) {
        if (title != null) {
            final SyntaxTextPane textPane = new SyntaxTextPane();
            // An anonymous kit whose content type is the XML MIME type. Registering it under that
            // type and then setting the pane's content type to the same type makes the pane use
            // this kit.
            XMLKit xmlKit = new XMLKit(){
                @Override
                public String getContentType() {
                    return XMLLanguage.INSTANCE.getMimeType();
                }};
            textPane.registerEditorKit(XMLLanguage.INSTANCE.getMimeType(), xmlKit);
            textPane.setContentType(XMLLanguage.INSTANCE.getMimeType());
            textPane.setEditable(false);
            textPane.setName("HelpPageSourceTextPane");

            // set the text
            textPane.setText(source);
            // Puts the caret at the start of the inserted source, so the view opens at the
            // beginning of the text.
            textPane.setCaretPosition(0);
            textPane.setSyntaxHighlightingEnabled(XMLLanguage.INSTANCE, true);
            MJScrollPane scrollPane= new MJScrollPane(textPane);

            // and a window to go with it
            final MJFrame frame = new MJFrame(title);
            frame.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);
            frame.setName("HelpPageSourceFrame");

            frame.getContentPane().add(scrollPane);
            // The text pane's cleanup is tied to the window closing, so the pane's resources are
            // released along with the frame.
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent evt) {
                    frame.setVisible(false);
                    textPane.cleanup();
                    frame.dispose();
                }
            });

            frame.setSize(800, 600);
            frame.setVisible(true);

        } else {
            MJOptionPane.showMessageDialog(fComponent,
                    HTMLUtils.sRes.getString("alert.unable_to_view_source"),
                    HTMLUtils.sRes.getString("alert.alert_title"),
                    MJOptionPane.WARNING_MESSAGE);
        }
    }
}
