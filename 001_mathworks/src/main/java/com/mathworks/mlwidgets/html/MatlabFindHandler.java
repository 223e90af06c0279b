/*
 * Connects an HTML component to the desktop find dialog. openFindInPage creates one find client
 * per handler on first use, registers it with FindClientRegistry under a window title, fetches the
 * component's selected text asynchronously, and then opens FindDialog with that text on the event
 * dispatch thread. The inner client turns the dialog's option bits into a FindOption set and
 * forwards each search to the component, beeping when nothing matches. Listeners that the dialog
 * adds through the client go into a list owned by the handler; dispose tells them the client is
 * closing and then unregisters it.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.FindInPageHandler;
import com.mathworks.html.FindOption;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindClientRegistry;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

class MatlabFindHandler implements FindInPageHandler
{
    private final HtmlComponent iComponent;
    /**
     * Stays null until the first openFindInPage, then is reused for every later open and for
     * dispose, so the registry always sees one client instance per handler.
     */
    private MatlabHtmlFindClient fFindClient;
    /**
     * Written by the inner client's add and remove methods and read by dispose, so the handler and
     * its client share this list.
     */
    private final List<FindParentListener> fFindParentListeners = new LinkedList<FindParentListener>();


    MatlabFindHandler(HtmlComponent iComponent)
    {
        this.iComponent = iComponent;
    }

    /**
     * @see FindInPageHandler#openFindInPage()
     */
    public void openFindInPage()
    {
        // The check makes repeated opens register and show the same client rather than a new one
        // each time.
        if (fFindClient == null) {
            fFindClient = new MatlabHtmlFindClient(iComponent);
        }
        registerAndInvokeFindDialog(iComponent);
    }

    /**
     * @see FindInPageHandler#closeFindInPage()
     */
    public void closeFindInPage()
    {
    }

    private void registerAndInvokeFindDialog(HtmlComponent component)
    {
        // When the component is not inside a window, nothing is registered and no dialog is shown.
        Window window = SwingUtilities.windowForComponent(component.getComponent());
        if (window != null) {
            // Starts as the empty string, so a window that is neither a Frame nor a Dialog is
            // registered under "".
            String windowTitle = "";
            String title = component.getTitle();
            // For both a Frame and a Dialog, the component's own title wins over the window's
            // title; for example, a component titled "Doc" in a frame titled "Help" gives "Doc".
            if (window instanceof Frame) {
                Frame frame = (Frame)window;
                if (title == null) {
                    windowTitle = frame.getTitle();
                } else {
                    windowTitle = title;
                }
            } else if (window instanceof Dialog) {
                Dialog dialog = (Dialog)window;
                if (title == null) {
                    windowTitle = dialog.getTitle();
                } else {
                    windowTitle = title;
                }
            }

            // This is null only when the component has no title and the Frame or Dialog title is
            // also null; in that case the dialog is not opened.
            if (windowTitle != null) {
                String[] titles = new String[] {windowTitle};
                FindClientRegistry.register(fFindClient, titles, false);
                // The selection arrives through a callback, so the dialog is opened there and not
                // right after registration.
                component.getSelectedText(new HtmlDataListener<String>() {
                    @Override
                    public void dataRetrieved(final String data) {
                        // Posting with invokeLater opens the dialog on the event dispatch thread,
                        // whichever thread delivers the selected text.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run()
                            {
                                FindDialog.invoke(fFindClient, data, 0);
                            }
                        });
                    }
                });
            }
        }
    }

    public void dispose()
    {
        // Iterating over a copy matters because a listener may call removeFindParentListener from
        // closing(), which changes the live list mid-loop.
        Iterator iterator = new LinkedList(fFindParentListeners).iterator();
        while (iterator.hasNext()) {
            ((FindParentListener)iterator.next()).closing(fFindClient);
        }

        // Unregistering comes after the listeners have been told, so they still see the client
        // registered while they handle closing.
        FindClientRegistry.unregister(fFindClient);
    }

    private class MatlabHtmlFindClient implements FindClientInterface
    {
        private final HtmlComponent iHtmlComponent;

        private MatlabHtmlFindClient(HtmlComponent iHtmlComponent)
        {
            this.iHtmlComponent = iHtmlComponent;
        }

        /**
         * @see FindClientInterface#addFindParentListener(FindParentListener)
         */
        public void addFindParentListener(FindParentListener listener)
        {
            fFindParentListeners.add(listener);
        }

        /**
         * @see FindClientInterface#removeFindParentListener(FindParentListener)
         */
        public void removeFindParentListener(FindParentListener listener)
        {
            // Before the listener is dropped, a search is issued with empty text, no options and
            // no result listener.
            iHtmlComponent.findInPage("", EnumSet.noneOf(FindOption.class), null);
            fFindParentListeners.remove(listener);
        }

        /**
         * @see FindClientInterface#findForward(FindEvent)
         */
        public void findForward(FindEvent event)
        {
            final String findString = event.getFindString();
            // Passing false means SEARCH_BACKWARDS is set only when the event's own bits contain
            // 8.
            final Set<FindOption> findOptions = getFindOptionsFromFindEvent(event.getOptions(), false);
            iHtmlComponent.findInPage(findString, findOptions, new HtmlDataListener<Boolean>() {
                public void dataRetrieved(Boolean isMatchFound) {
                    // A failed match is reported only as a system beep; nothing else is shown.
                    if (!isMatchFound) {
                        Toolkit.getDefaultToolkit().beep();
                    }
                }
            });
        }

        /**
         * @see FindClientInterface#findBack(FindEvent)
         */
        public void findBack(FindEvent event)
        {
            final String findString = event.getFindString();
            // Passing true forces SEARCH_BACKWARDS on, whatever the event's bits say.
            final Set<FindOption> findOptions = getFindOptionsFromFindEvent(event.getOptions(), true);
            iHtmlComponent.findInPage(findString, findOptions, new HtmlDataListener<Boolean>() {
                public void dataRetrieved(Boolean isMatchFound) {
                    if (!isMatchFound) {
                        Toolkit.getDefaultToolkit().beep();
                    }
                }
            });
        }

        /**
         * Builds a new map on every call, linking each FindOption to the bit it takes in the
         * event's option int.
         */
        private Map<FindOption, Integer> mapFindOptions()
        {
            // Bit flags of the find event options
            Map<FindOption, Integer> findOptions = new EnumMap<FindOption, Integer>(FindOption.class);
            findOptions.put(FindOption.MATCH_CASE, 1);
            findOptions.put(FindOption.SEARCH_BACKWARDS, 8);
            findOptions.put(FindOption.WHOLE_WORDS, 4);
            findOptions.put(FindOption.WRAP_AROUND, 2);

            return findOptions;
        }

        private Set<FindOption> getFindOptionsFromFindEvent(int allOptions, boolean isSearchBackwards)
        {
            EnumSet<FindOption> selectedOptions = EnumSet.noneOf(FindOption.class);
            // Each mapped bit that is set in allOptions adds its option. For example, 3 gives 3&1
            // and 3&2, so the set is MATCH_CASE and WRAP_AROUND. Bits other than 1, 2, 4 and 8 are
            // ignored.
            for (Map.Entry<FindOption, Integer> entry : mapFindOptions().entrySet()) {
                if ((allOptions & entry.getValue()) != 0) {
                    selectedOptions.add(entry.getKey());
                }
            }
            if (isSearchBackwards) {
                selectedOptions.add(FindOption.SEARCH_BACKWARDS);
            }

            return selectedOptions;
        }

        /**
         * @see FindClientInterface#replace(FindEvent)
         */
        public void replace(FindEvent event)
        {
        }

        /**
         * @see FindClientInterface#replaceAll(FindEvent)
         */
        public void replaceAll(FindEvent event)
        {
        }

        /**
         * @see FindClientInterface#getInvoker()
         */
        public Component getInvoker()
        {
            return iHtmlComponent.getComponent();
        }

        /**
         * @see FindClientInterface#bringForward()
         */
        public void bringForward()
        {
            Component invoker = getInvoker();
            // Raises the enclosing window first. If the component also sits in a desktop client,
            // it then asks that client's desktop to bring the client forward.
            SwingUtilities.windowForComponent(invoker).toFront();

            Component clientAncestor = Desktop.getClientComponentAncestor(invoker);
            if (clientAncestor != null) {
                Desktop containingDesktop = Desktop.getContainingDesktop(clientAncestor);
                if (containingDesktop != null) {
                    containingDesktop.toFront(clientAncestor);
                }
            }
        }
    }
}
