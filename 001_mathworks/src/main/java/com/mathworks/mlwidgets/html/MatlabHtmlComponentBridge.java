package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlDataListener;

import java.util.EventListener;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;

/**
 * Bridge class for use by MATLAB to interact with a given HTML component.
 */
public class MatlabHtmlComponentBridge
{
    /**
     * HtmlComponent underlying this bridge.
     */
    private final HtmlComponent fComponent;

    /**
     * Listeners who wish to receive HTML data.
     */
    private final List<HtmlDataReceivedListener> fListeners = new LinkedList<HtmlDataReceivedListener>();

    /**
     * Constructs a new MatlabHtmlComponentBridge with the given HtmlComponent.
     *
     * @param component
     */
    public MatlabHtmlComponentBridge(HtmlComponent component)
    {
        fComponent = component;
    }

    /**
     * MATLAB version of {@link HtmlComponent#setCurrentLocation(String)}
     * @param urlText url address
     */
    public void setCurrentLocation(String urlText)
    {
        fComponent.setCurrentLocation(urlText);
    }

    /**
     * MATLAB version of {@link HtmlComponent#getCurrentLocation()}
     * @return url address
     */
    public String getCurrentLocation()
    {
        return fComponent.getCurrentLocation();
    }

    /**
     * MATLAB version of {@link HtmlComponent#setHtmlText(String)}
     * @param htmlText content
     */
    public void setHtmlText(String htmlText)
    {
        fComponent.setHtmlText(htmlText);
    }

    /** MATLAB version of {@link HtmlComponent#getHtmlText()}
     * @return html text
     */
    public String getHtmlText()
    {
        return fComponent.getHtmlText();
    }

    /**
     * MATLAB version of {@link HtmlComponent#executeScript(String,HtmlDataListener)}
     * @param script raw script to execute
     */
    public void executeScript(String script)
    {
        // Each call creates its own adapter. The result goes to whichever listeners are registered
        // when it arrives, not when the script was sent.
        fComponent.executeScript(script, new ScriptListenerAdapter());
    }

    /**
     * Add an HtmlDataReceivedListener.
     *
     * @param listener HtmlDataReceivedListener to add.
     */
    public void addHtmlDataReceivedListener(HtmlDataReceivedListener listener)
    {
        // Duplicates are allowed: a listener added twice receives each event twice, and one remove
        // call drops only one copy.
        fListeners.add(listener);
    }

    /**
     * Remove an HtmlDataReceivedListener.
     *
     * @param listener HtmlDataReceivedListener to remove.
     */
    public void removeHtmlDataReceivedListener(HtmlDataReceivedListener listener)
    {
        fListeners.remove(listener);
    }

    /**
     * Private class for converting HtmlDataListener<String> callback to a MATLAB-friendly HtmlDataReceivedListener event.
     */
    private class ScriptListenerAdapter implements HtmlDataListener<String>
    {
        /**
         * HtmlDataListener.dataRetrieved convert Java string data payload for executeScript to a HtmlDataEvent.
         *
         * @param stringPayload java string data payload
         */
        public void dataRetrieved(String stringPayload)
        {
            // The event source is the HtmlComponent, not this bridge.
            HtmlDataEvent event = new HtmlDataEvent(fComponent, stringPayload);

            // Pass event to all registered listeners.
            for (HtmlDataReceivedListener listener : fListeners) {
                listener.htmlDataReceived(event);
            }
        }
    }

    /**
     * Listener interface for receiving html event data broadcasts.
     */
    public interface HtmlDataReceivedListener extends EventListener
    {
        /**
         * Notify event listener of received data
         * @param event
         */
        public void htmlDataReceived(HtmlDataEvent event);
    }

    /**
     * HtmlEvent with data payload.
     */
    public static class HtmlDataEvent extends EventObject
    {
        private final String fData;

        /**
         * Constructor
         * @param source
         * @param data
         */
        public HtmlDataEvent(HtmlComponent source, String data)
        {
            // EventObject rejects a null source with IllegalArgumentException, so a null component
            // fails here when data arrives.
            super(source);
            fData = data;
        }

        /**
         * Returns the script result exactly as delivered by the component.
         */
        public String getData()
        {
            return fData;
        }
    }
}
