/*
 * Toolbar with a label and a combo box of visited pages, shown either as editable URLs or as
 * non-editable titles. Callers record pages through addUrlToCombobox, which moves the entry to the
 * top and selects it while the combo's action listener is detached. When the user picks an entry,
 * or presses Enter in title mode, processComboboxActionEvent sends the chosen URL as the action
 * command of a new ActionEvent to the listener given to the constructor. Public mutators run at
 * once on the event dispatch thread and are queued with invokeLater from any other thread. The
 * fShowingTitles flag is also read by AddressObject.toString, so switching modes changes how every
 * entry is displayed and compared.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class HTMLBrowserAddressBox extends MJToolBar
{
    private MJComboBox fAddressBox;
    private DefaultComboBoxModel fComboModel;
    private AddressActionListener fAddressActionListener;
    private AddressKeyListener fAddressKeyListener;
    /**
     * Title mode flag; besides the label and editability, it decides what AddressObject.toString
     * and equals use.
     */
    private boolean fShowingTitles = false;
    private MJLabel fAddressLabel;
    /**
     * Receives each chosen address; the URL is the event's action command.
     */
    private ActionListener fAddressBoxListener;

    public HTMLBrowserAddressBox(ActionListener l)
    {
        this(false, l);
    }

    public HTMLBrowserAddressBox(boolean showTitles,
                                 ActionListener addressBoxListener)
    {
        setFloatable(false);
        fAddressBoxListener = addressBoxListener;
        fShowingTitles = showTitles;
        // create address box, setting it to be non-editable if we're showing titles
        fAddressBox = new MJComboBox(new Vector());
        // Editable only in URL mode; text typed there reaches processComboboxActionEvent as a
        // plain String.
        fAddressBox.setEditable(!fShowingTitles);

        fAddressActionListener = new AddressActionListener();
        fAddressBox.addActionListener(fAddressActionListener);
        addOrRemoveAddressBoxKeyListener();
        fAddressBox.setName("Title ComboBox");
        fComboModel = new DefaultComboBoxModel();
        fAddressBox.setModel(fComboModel);

        // create label
        fAddressLabel = new MJLabel();
        setAddressLabelText();
        fAddressLabel.setBorder(new EmptyBorder(0, 3, 0, 3));
        add(fAddressLabel);

        add(fAddressBox);

    }

    /**
     * Runs directly on the event dispatch thread; from any other thread the change is queued to
     * run there later.
     */
    public void setShowTitlesInAddressBox(boolean showTitles)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            setShowTitlesInAddressBoxMethod(showTitles);
        } else {
            SwingUtilities.invokeLater(new SetShowTitlesInAddressBoxThread(showTitles));
        }
    }

    private class SetShowTitlesInAddressBoxThread implements Runnable
    {
        private boolean fShowTitles;
        
        public SetShowTitlesInAddressBoxThread(boolean showTitles)
        {
            fShowTitles = showTitles;
        }

        public void run()
        {
            setShowTitlesInAddressBoxMethod(fShowTitles);
        }
    }
    
    public void removeAllItems()
    {
        fAddressBox.removeAllItems();        
    }

    private void setShowTitlesInAddressBoxMethod(boolean showTitles)
    {
        fShowingTitles = showTitles;

        // enable/disable editing of the address box, based on whether
        // we're showing titles
        fAddressBox.setEditable(!showTitles);

        // set label text
        setAddressLabelText();

        // if the current item is an AddressObject, show it in the editor
        if (fAddressBox.getSelectedItem() instanceof AddressObject) {
            // Re-setting the editor item makes the selected entry show its title or URL according
            // to the new mode.
            AddressObject address =
                (AddressObject)fAddressBox.getSelectedItem();
            if (address != null) {
                fAddressBox.getEditor().setItem(address);
            }
        }

        // add/remove key listener, depending on whether we're showing titles
        addOrRemoveAddressBoxKeyListener();

    }

    private void addOrRemoveAddressBoxKeyListener()
    {
        // add/remove key listener, depending on whether we're showing titles
        if (fShowingTitles) {
            if (fAddressKeyListener == null) {
                fAddressKeyListener = new AddressKeyListener();
            }
            // Removing before adding keeps the listener registered at most once, even when this
            // runs repeatedly in title mode.
            fAddressBox.removeKeyListener(fAddressKeyListener);
            fAddressBox.addKeyListener(fAddressKeyListener);
        } else {
            if (fAddressKeyListener != null) {
                fAddressBox.removeKeyListener(fAddressKeyListener);
            }
        }
    }

    private void setAddressLabelText()
    {
        String labelText;
        String acc;
        // The visible label and the combo's accessible name both come from resources chosen by
        // mode.
        if (fShowingTitles) {
            labelText =
                    HTMLUtils.sRes.getString("icecontainer.address_label_title");
            acc =
                    HTMLUtils.sRes.getString("icecontainer.acc.address_label_title");
        } else {
            labelText =
                    HTMLUtils.sRes.getString("icecontainer.address_label_location");
            acc =
                    HTMLUtils.sRes.getString("icecontainer.acc.address_label_location");
        }
        fAddressLabel.setText(labelText);
        fAddressBox.getAccessibleContext().setAccessibleName(acc);
    }

    private class AddressActionListener implements ActionListener
    {

        public void actionPerformed(ActionEvent evt)
        {
            // Only selection changes are handled; Swing's other combo command, "comboBoxEdited",
            // is ignored. Handling is deferred so the popup's visibility is checked after the
            // current event finishes.
            if (evt.getActionCommand().equals("comboBoxChanged")) {
                SwingUtilities.invokeLater(new ComboboxActionPerformedThread());
            }
        }

    }

    /**
     * key listener for the address box
     */
    private class AddressKeyListener extends KeyAdapter
    {
        public void keyPressed(KeyEvent evt)
        {
            if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                processComboboxActionEvent();
            }
        }
    }

    private class ComboboxActionPerformedThread implements Runnable
    {
        public void run()
        {
            // While the popup list is open, moving through entries does not navigate; the
            // selection is acted on once the popup has closed.
            if (!fAddressBox.isPopupVisible()) {
                processComboboxActionEvent();
            }
        }
    }

    private void processComboboxActionEvent()
    {
        String address = null;
        // The selection is an AddressObject for entries added through addUrlToCombobox, or a
        // String typed into the editable box.
        Object selItem = fAddressBox.getSelectedItem();
        if (selItem instanceof AddressObject) {
            AddressObject selAddress = (AddressObject)selItem;
            address = selAddress.getUrl();
            // Re-adding the chosen entry moves it to the top of the list.
            addUrlToCombobox(selAddress.getTitle(), address);
        } else {
            address = (String)selItem;
        }
        // With nothing selected, no event is sent.
        if (address == null) {
            return;
        }
        fAddressBoxListener.actionPerformed(new
                                            ActionEvent(this, 0,
                                                        address));
    }

    public void addUrlToCombobox(String title, String url)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            addUrlToComboboxMethod(title, url);
        } else {
            SwingUtilities.invokeLater(new AddUrlToComboboxThread(title, url));
        }
    }

    private class AddUrlToComboboxThread implements Runnable
    {
        private String fTitle;
        private String fUrl;
        
        public AddUrlToComboboxThread(String title, String URL)
        {
            fTitle = title;
            fUrl = URL;
        }

        public void run()
        {
            addUrlToComboboxMethod(fTitle, fUrl);
        }
    }

    private void addUrlToComboboxMethod(String title, String url)
    {
        AddressObject address = new AddressObject(title, url);
        if (fAddressActionListener != null) {
            // Detaching the listener keeps the model edits and setSelectedItem below from firing
            // comboBoxChanged and sending this address back out as a navigation request.
            fAddressBox.removeActionListener(fAddressActionListener);
        }
        // removeElement relies on AddressObject.equals, which compares display text. In title
        // mode, adding ("Home", "b.html") therefore removes an existing ("Home", "a.html"); in URL
        // mode, only an entry with the same URL is removed.
        fComboModel.removeElement(address);
        // The newest page always sits at index 0.
        fComboModel.insertElementAt(address, 0);
        fAddressBox.getEditor().setItem(address);
        fAddressBox.setSelectedItem(address);
        if (fAddressActionListener != null) {
            fAddressBox.addActionListener(fAddressActionListener);
        }
    }

    @Override
    public Dimension getMaximumSize()
    {
        Dimension d = super.getMaximumSize();
        // The height is held at the preferred height so a layout can stretch the bar sideways but
        // not vertically.
        d.height = getPreferredSize().height;
        return d;
    }

   
    private class AddressObject
    {
        private String fTitle;
        private String fUrl;
        
        public AddressObject(String title, String url)
        {
            if (url.equals(title)) {
                if (title.startsWith("text://")) {
                    title = HTMLUtils.sRes.getString("icecontainer.address_box_untitled");
                }
            }
            fTitle = title;
            fUrl = url;
        }

        public String getTitle()
        {
            return fTitle;
        }

        public String getUrl()
        {
            return fUrl;
        }
        
        public String toString()
        {
            if (fShowingTitles || fUrl.startsWith("text://")) {
                return fTitle;
            } else {
                return fUrl;
            }
        }
        
        public boolean equals(Object o)
        {
            if (!(o instanceof AddressObject)) {
                return false;
            }
            // Two entries are equal when they display the same text in the current mode.
            return (o.toString().equals(toString()));
        }
    }

}
