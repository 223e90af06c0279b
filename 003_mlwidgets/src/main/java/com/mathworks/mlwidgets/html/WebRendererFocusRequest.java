/*
 * Moves keyboard focus into a WebRenderer's browser canvas once the renderer can take it.
 * doFocusRequest registers this object as the renderer's active request, then schedules
 * finishFocusRequest either as a post-setup task or on the Swing event thread. Only the request
 * that is still registered as active does any work, so a newer request replaces an older pending
 * one. On Windows, the browser grabs focus again in a later event and marks the renderer as
 * already focused. It then watches focus-owner changes to clear that flag.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.util.PlatformInfo;

import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

class WebRendererFocusRequest
{
    private final WebRenderer fWebRenderer;
    private static final String FOCUS_OWNER_PROP = "focusOwner";

    WebRendererFocusRequest(final WebRenderer webRenderer)
    {
        fWebRenderer = webRenderer;
    }

    void doFocusRequest()
    {
        fWebRenderer.setActiveFocusRequest(this);
        final Runnable finishRequest = new Runnable() {
            public void run()
            {
                finishFocusRequest();
            }
        };
        // Runs on the event thread only when the renderer does not accept the post-setup task and
        // a browser exists; when there is no browser, nothing is scheduled.
        if (!fWebRenderer.addPostSetupThread(finishRequest) && (fWebRenderer.getBrowser() != null)) {
            SwingUtilities.invokeLater(finishRequest);
        }
    }

    private void finishFocusRequest()
    {
        // avoid multiple invocations of this method
        if (isActiveRequest()) {
            fWebRenderer.doComponentFocusRequest();
            fWebRenderer.getBrowser().getCanvas().requestFocus();
            // On Windows, grab the focus again later on.
            if (PlatformInfo.isWindows()) {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        if (isActiveRequest()) {
                            fWebRenderer.getBrowser().grabFocus();
                            fWebRenderer.setAlreadyFocused(true);
                            // set up a listener that will detect if focus is lost.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    setUpFocusListener();
                                }
                            });
                            // Cleared only inside the deferred block, so the check at 530 still
                            // finds this request active.
                            fWebRenderer.setActiveFocusRequest(null);
                        }
                    }
                });
            } else {
                fWebRenderer.setActiveFocusRequest(null);
            }
        }
    }

    private boolean isActiveRequest()
    {
        // Object.equals is not overridden in this class, so this is an identity check against the
        // renderer's current request.
        return this.equals(fWebRenderer.getActiveFocusRequest());
    }

    private void setUpFocusListener()
    {
        final KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // If some component already owns focus, the flag is cleared at once; otherwise a listener
        // waits for focus to arrive.
        if (focusManager.getFocusOwner() == null) {
            focusManager.addPropertyChangeListener(FOCUS_OWNER_PROP, new FocusLostListener());
        } else {
            fWebRenderer.setAlreadyFocused(false);
        }
    }

    private class FocusLostListener implements PropertyChangeListener
    {
        public void propertyChange(final PropertyChangeEvent evt)
        {
            if (evt.getPropertyName().equals(FOCUS_OWNER_PROP)) {
                // The flag is cleared on the first change from no focus owner to some owner, and
                // the listener then removes itself so it fires only once.
                if ((evt.getOldValue() == null) && (evt.getNewValue() != null)) {
                    fWebRenderer.setAlreadyFocused(false);
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(FOCUS_OWNER_PROP, this);
                }
            }
        }
    }
}
