/*
 * Holds browser actions until a panel is supplied, then replays them in order on the event thread,
 * one per turn. With a panel and an empty queue, handleAction runs the action at once on the
 * calling thread; otherwise the action is appended.
 */
package com.mathworks.mde.webbrowser;

import com.mathworks.mlwidgets.html.LightweightBrowserPanel;

import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

public class WebBrowserActionQueue{

    private final List<WebBrowserAction> fQueue = new LinkedList<>();
    private LightweightBrowserPanel fBrowserPanel;

    public synchronized void handleAction(WebBrowserAction action){
        if(fBrowserPanel != null && fQueue.isEmpty()){
            action.whenReady(fBrowserPanel);
        }
        else{
            fQueue.add(action);
        }
    }

    public synchronized void setBrowserPanel(LightweightBrowserPanel browserPanel){
        fBrowserPanel = browserPanel;
        if(!fQueue.isEmpty()){
            doNextAction(browserPanel);
        }
    }

    private void doNextAction(LightweightBrowserPanel panel){
        final LightweightBrowserPanel copy = panel;
        SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    fQueue.get(0).whenReady(copy);
                    afterExecution();
                }});
    }

    /**
     * The head is removed only after it has run, so the queue stays non-empty meanwhile and new
     * actions line up behind it.
     */
    private synchronized void afterExecution(){
        fQueue.remove(0);
        if(!fQueue.isEmpty()){
            doNextAction(fBrowserPanel);
        }
    }
}
