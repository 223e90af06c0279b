/*
 * Lets MATLAB create, show and close a desktop tool group with a side client holding one panel,
 * edit the group's toolstrip tabs, and follow what happens to it. The constructor only builds the
 * group and the client. open() registers both with the desktop shared by all instances, attaches
 * listeners and applies the stored location. groupClosed removes them again, so the next open()
 * starts over. Client, group and selected-tab events each go out on their own Callback, and a
 * close can be held until MATLAB calls vetoGroupClose or approveGroupClose.
 */
package com.mathworks.mlwidgets.toolgroup;

import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.jmi.Callback;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.util.Predicate;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.DTGroupAdapter;
import com.mathworks.widgets.desk.DTGroupBase;
import com.mathworks.widgets.desk.DTGroupEvent;
import com.mathworks.widgets.desk.DTGroupProperty;
import com.mathworks.widgets.desk.DTLocation;
import com.mathworks.widgets.desk.DTProperty;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

/*
 * This class is responsible for wrapping a ToolGroupContainer. As might be
 * expected, this is used from within Java by MATLAB.
 */

public class ToolGroupWrapper
{
    // --- Internal Fields ---
    private DefaultToolGroup fToolGroup;
    /**
     * Side client that open() adds to the group unless disableDataBrowser has cleared fHasBrowser.
     */
    private BasicToolClient fToolClient;

    // --- Constants ---
    // The default location of the tool.
    private static final DTLocation DEFAULT_LOCATION = DTLocation
            .createExternal(100, 100, 960, 710);
    // Last selected tab
    private String SELECTED_TAB = "";

    // --- Published Fields ---
    /**
     * Event data of a deferred close, kept so that the close can later be
     * vetoed or approved.
     */
    private Object fClosingEventData = null;

    /**
     * MATLAB sets this if it wants to be notiifed of closing events.
     */
    private boolean fClosingApprovalNeeded = false;

    /**
     * This listener is used to pass on events from the client to the Callback
     */
    private ToolClientListener fClientListener;

    /**
     * Data from events is sent out on this Callback to be handled by MATLAB.
     */
    private final Callback fClientCallback = new Callback();

    /**
     * This listener is used to pass on events from the group to the Callback
     */
    private ToolGroupListener fGroupListener;

    /**
     * Data from events is sent out on this Callback to be handled by MATLAB.
     */
    private final Callback fGroupCallback = new Callback();

    /**
     * Toolstrip proxy
     */
    private Toolstrip fToolstripProxy;
    /**
     * Set while the group is open; a non-null value stops addToolstripAttributeChangeListener from
     * registering a second listener.
     */
    private AttributeChangeListener fAttributeChangeListener = null;

    /**
     * Data from toolstrip selected tab is sent out on this Callback to be
     * handled by MATLAB.
     */
    private final Callback fAttributeCallback = new Callback();

    // Desktop proxy
    private static Desktop sDesktop = MatlabDesktopServices.getDesktop();

    // Location
    private DTLocation fGroupLoc = ToolGroupWrapper.DEFAULT_LOCATION;

    // Control use of data browser
    private boolean fHasBrowser = true;

    /**
     * Only builds objects; nothing touches the desktop until open(), so position, title, panel and
     * tabs can be set first.
     */
    public ToolGroupWrapper(String name, String title)
    {
        // Create a toolgroup
        fToolGroup = new DefaultToolGroup(name, title);

        // Create dependent data browser
        fToolClient = new BasicToolClient(fToolGroup);
    }

    public DefaultToolGroup getWrappedComponent()
    {
        return fToolGroup;
    }

    /**
     * Set the location of the figure to the default position.
     * 
     * @see #setPosition
     */
    public void setDefaultPosition()
    {
        // The location is stored for open() and applied immediately only when the group is already
        // on the desktop; setPosition follows the same rule.
        fGroupLoc = DEFAULT_LOCATION;
        String name = fToolGroup.getGroupName();
        if (sDesktop.hasGroup(name))
        {
            // Set the group location
            sDesktop.setGroupLocation(name, fGroupLoc);
        }
    }

    public void setPosition(final DTLocation location)
    {
        fGroupLoc = location;
        String name = fToolGroup.getGroupName();
        if (sDesktop.hasGroup(name))
        {
            // Set the group location
            sDesktop.setGroupLocation(name, fGroupLoc);
        }
    }

    /**
     * Callback for toolstrip attribute events.
     */
    public Callback getAttributeCallback()
    {
        return fAttributeCallback;
    }
    
    /**
     * Callback for client events.
     */
    public Callback getClientCallback()
    {
        return fClientCallback;
    }

    /**
     * Callback for group events.
     */
    public Callback getGroupCallback()
    {
        return fGroupCallback;
    }

    
    // ----------------------------------------------------------------------
    public void notifyAttributeAction(AttributeChangeEvent e)
    {
        // Each notify method posts its event as the single callback argument.
        fAttributeCallback.postCallback(new Object[] { e });
    }

    public void notifyClientAction(DTClientEvent e)
    {
        fClientCallback.postCallback(new Object[] { e });
    }

    public void notifyGroupAction(DTGroupEvent e)
    {
        fGroupCallback.postCallback(new Object[] { e });
    }

    
    public void setPanel(JPanel panel)
    {
        // Replaces whatever panel the side client held before.
        fToolClient.setPanel(panel);
    }

    public void disableDataBrowser()
    {
        // Clearing the flag keeps open() and cleanup() from adding or removing the client; if the
        // group is already open, the client is taken off now.
        fHasBrowser = false;
        String name = fToolGroup.getGroupName();
        if (sDesktop.hasGroup(name))
        {
            sDesktop.removeClient(fToolClient.getClientName(), name);
        }
    }
    
    public String getName()
    {
        return fToolGroup.getGroupName();
    }
    
    public String getTitle()
    {
        return fToolGroup.getGroupTitle();
    }
    
    public void setTitle(String title)
    {
        fToolGroup.setGroupTitle(title);
    }
    
    public boolean isEnabled()
    {
        DTFrame frame = sDesktop.getFrameContainingGroup(fToolGroup.getGroupName());
        // When no frame holds the group, it reports enabled.
        return (frame != null) ? frame.isEnabled() : true;
    }
    
    public void setEnabled(boolean value)
    {
        DTFrame frame = sDesktop.getFrameContainingGroup(fToolGroup.getGroupName());
        // Only the frame of an undocked group is changed; otherwise the call does nothing.
        if ((frame != null) && (!sDesktop.isGroupDocked(fToolGroup.getGroupName())))
        {
            frame.setEnabled(value);
        }        
    }
    
    public String getCurrentTab()
    {
        return SELECTED_TAB;
    }

    public void setCurrentTab(String title)
    {
        // The title is remembered even without a toolstrip, and open() reapplies it after the
        // group is shown.
        SELECTED_TAB = title;
        Toolstrip ts = fToolGroup.getToolstrip();
        if (ts != null)
        {
            ts.setCurrentTab(SELECTED_TAB);
        }
    }
    
    public boolean isCollapsable()
    {
        boolean retVal = false;
        Toolstrip ts = fToolGroup.getToolstrip();
        if (ts != null)
        {
            // Without a toolstrip the answer is false.
            retVal = ts.getAttribute(Toolstrip.COLLAPSABLE).booleanValue();
        }        
        return retVal;
    }
    
    public void setCollapsable(boolean value)
    {
        Toolstrip ts = fToolGroup.getToolstrip();
        if (ts != null)
        {
            ts.setAttribute(Toolstrip.COLLAPSABLE, value);
        }        
    }
    
    public int indexOf(ToolstripTab tab)
    {
        // getTabList returns a fresh copy, so index lookups reflect the tabs as currently stored
        // in the group property.
        return fToolGroup.getTabList().indexOf(tab);
    }

    public ToolstripTab get(int i)
    {
        return fToolGroup.getTabList().get(i);
    }
    
    public boolean add(ToolstripTab tab)
    {
        // Each edit reads a copy of the tab list, changes it and writes it back with setTabList;
        // changing the copy alone would leave the group's tabs untouched.
        List<ToolstripTab> tabs = fToolGroup.getTabList();
        boolean retVal = tabs.add(tab);
        fToolGroup.setTabList(tabs);
        return retVal;
    }
    
    public boolean add(ToolstripTab tab, int index)
    {
        boolean retVal = true;
        List<ToolstripTab> tabs = fToolGroup.getTabList();
        // The result is always true; an index outside 0 to the list size throws from the list.
        tabs.add(index, tab);
        fToolGroup.setTabList(tabs);
        return retVal;
    }

    public boolean remove(ToolstripTab tab)
    {
        List<ToolstripTab> tabs = fToolGroup.getTabList();
        boolean retVal = tabs.remove(tab);
        fToolGroup.setTabList(tabs);
        return retVal;
    }

    public boolean addTabs(ToolstripTab[] tabs)
    {
        boolean retVal = true;
        List<ToolstripTab> groupTabs = fToolGroup.getTabList();
        for (int i = 0; i < tabs.length; i++)
        {
            // The returned flag is that of the last tab only, and it is true for an empty array.
            retVal = groupTabs.add(tabs[i]);
        }
        fToolGroup.setTabList(groupTabs);
        return retVal;
    }
    
    public boolean removeTabs(ToolstripTab[] tabs)
    {
        boolean retVal = true;
        List<ToolstripTab> groupTabs = fToolGroup.getTabList();
        for (int i = 0; i < tabs.length; i++)
        {
            // As in addTabs, the returned flag reflects only the last removal, and it is true for
            // an empty array.
            retVal = groupTabs.remove(tabs[i]);
        }
        fToolGroup.setTabList(groupTabs);
        return retVal;
    }
 
    public boolean move(int from, int to)
    {
        boolean retVal = true;
        List<ToolstripTab> groupTabs = fToolGroup.getTabList();
        // The target index counts positions after the removal: with tabs A, B, C, move(0, 2)
        // removes A to leave B, C, then inserts it at 2, giving B, C, A.
        ToolstripTab tab = groupTabs.remove(from);
        fToolGroup.setTabList(groupTabs);
        groupTabs.add(to, tab);
        fToolGroup.setTabList(groupTabs);
        return retVal;
    }

    public boolean isClosingApprovalNeeded()
    {
        return fClosingApprovalNeeded;
    }

    /**
     * Read by groupClosing, so it must be set before a close begins for that close to be deferred.
     */
    public void setClosingApprovalNeeded(boolean fNeedsClosingApprove)
    {
        this.fClosingApprovalNeeded = fNeedsClosingApprove;
    }

    public void deferGroupClose(Object eventData)
    {
        // Stored so that vetoGroupClose or approveGroupClose can later hand the same data back to
        // the group.
        this.fClosingEventData = eventData;
        fToolGroup.deferGroupClose();
    }

    public void vetoGroupClose() 
    {
        // Acts only on a pending deferred close and then clears it, so a repeated or unmatched
        // call does nothing.
        if (fClosingEventData != null)
        {
            fToolGroup.vetoGroupClose(fClosingEventData);
            fClosingEventData = null;
        }
    }
    
    public void approveGroupClose()
    {
        // Same guard as vetoGroupClose: a stored close is completed only once.
        if (fClosingEventData != null)
        {
            fToolGroup.approveGroupClose(fClosingEventData);
            fClosingEventData = null;
        }
    }

    public void open()
    {
        String name = fToolGroup.getGroupName();
        // Registration runs on the first call, or again after groupClosed has removed the group;
        // otherwise the call only shows the group.
        if (!sDesktop.hasGroup(name))
        {
            // Listeners are attached inside this block, before showGroup runs below, so events
            // from showing the group reach the Callbacks.
            sDesktop.addGroup(fToolGroup);
            
            if (fHasBrowser)
            {
                sDesktop.addClient(fToolClient, fToolClient.getClientName(),
                    false, DTLocation.create("W"), false);
            }

            // Add the group/client listeners here
            attachListeners();
            
            // Set undocked
            sDesktop.setGroupDocked(name, false);            
            
            // Add the document bar
            sDesktop.setDocumentBarPosition(name, 1);

            // Set the group location
            sDesktop.setGroupLocation(name, fGroupLoc);
        }
       
        // The remembered tab is captured before showing, because the toolstrip listener rewrites
        // SELECTED_TAB on each tab change; setCurrentTab then restores it once a toolstrip exists.
        String tab = SELECTED_TAB;
        sDesktop.showGroup(name, true);
        if (fHasBrowser)
        {
            sDesktop.showClient(fToolClient.getClientName(), name);
        }

        setCurrentTab(tab);
    }
    
    private void cleanup()
    {
        // Runs from groupClosed and undoes what open() registered, so a later open() finds no
        // group and registers everything afresh.
        detachListeners();
        String name = fToolGroup.getGroupName();
        if (fHasBrowser)
        {
            sDesktop.removeClient(fToolClient.getClientName(), name);            
        }
        sDesktop.removeGroup(name);
    }
    
    private void attachListeners()
    {
        // New listener instances on each open; detachListeners needs these same references to
        // unregister them.
        fClientListener = new ToolClientListener();
        fGroupListener = new ToolGroupListener();
        sDesktop.addClientListener(fToolGroup.getGroupName(), fClientListener);
        sDesktop.addGroupListener(fToolGroup.getGroupName(), fGroupListener);
    }
    
    private void detachListeners()
    {
        sDesktop.removeClientListener(fToolGroup.getGroupName(), fClientListener);
        sDesktop.removeGroupListener(fToolGroup.getGroupName(), fGroupListener);
        fClientListener = null;
        fGroupListener = null;
    }
    
    /**
     * Desktop group set up as a non-dockable, user-floatable heavyweight session guest that
     * ignores drops and supplies its own toolstrip tabs; the other members are thin readers and
     * writers of its properties.
     */
    private class DefaultToolGroup extends DTGroupBase
    {
        public DefaultToolGroup(String name, String title)
        {
            super();       
            setGroupName(name);
            setTitle(title);
            setDontMergeMenu(true);
            setShowSingleEntryDocumentBar(true);
            setDockable(false);
            setDropListener(DTGroupProperty.IGNORE_ALL_DROPS);
            setIsSessionGuest(true);
            setHeavyweight(true);
            setCloseUponeEmpty(false);
            setPermitUserFloat(true);
            setWillSupplyToolstripTabs(true);
        }
        
        
        /**
         * Add a filter to the quick access bar tools so that save, cut, copy,
         * paste, undo and redo do not show up.
         */
        public void addQuickAccessBarFilter()
        {
            setQuickAccessToolBarFilter(new Predicate<TSToolPath>() {       
                public boolean accept(TSToolPath value) {
                    // The predicate keeps a tool unless its name exactly matches one of the six
                    // entries, so a tool named copy is rejected and one named print is kept.
                    List<String> removeList = Arrays.asList("save", "cut", "copy", "paste", "undo", "redo");
                    return !removeList.contains(value.getToolName());                    
                }            
            });
        }
        
        /**
         * Toolstrip of the frame containing this group, or null if there is none.
         */
        public Toolstrip getToolstrip()
        {
            Toolstrip retVal = null;
            // Looks up the frame on every call, so the result is null whenever no frame holds the
            // group.
            DTFrame frame = sDesktop.getFrameContainingGroup(getGroupName());
            if (frame != null)
            {
                retVal = frame.getToolstrip();
            }
            return retVal;
        }
        
        /**
         * Get the tab list from this toolgroup.
         */
        public List<ToolstripTab> getTabList()
        {
            // Returns a new list on every call, empty when the tab property is unset; edits reach
            // the group only through setTabList.
            List<ToolstripTab> retVal = new ArrayList<ToolstripTab>();
            ToolstripTab[] tabs = (ToolstripTab[]) 
                getGroupProperty(DTProperty.TOOLSTRIP_TABS);
            if (tabs != null)
            {
                retVal.addAll(Arrays.asList(tabs));
            }            
            return retVal;
        }
        
        public void setTabList(List<ToolstripTab> tools)
        {
            // toArray fills the presized array, which becomes the group's new tab property.
            ToolstripTab[] tab = new ToolstripTab[tools.size()];
            setToolstripTabs(tools.toArray(tab));
        }
        
        /*
         * Shadow methods for shorter (and more appropriate) names.
         */
        public String getGroupName()
        {
            return (String) getGroupProperty (DTProperty.NAME);
        }

        public String getGroupTitle()
        {
            return (String) getGroupProperty (DTProperty.TITLE);
        }

        public void setGroupTitle(String title)
        {
            setTitle (title);
        }

        public void deferGroupClose()
        {
            deferClose();
        }

        public void vetoGroupClose(Object closingEventData)
        {
            vetoClose(closingEventData); 
        }

        public void approveGroupClose(Object closingEventData)
        {
            approveClose(closingEventData); 
        }
    }
    
    /*
     * Used to pick up client events and pass through to a callback
     */
    class ToolClientListener extends DTClientAdapter
    {
        public void clientActivated(DTClientEvent event)
        {
            notifyClientAction(event);
        }

        public void clientDeactivated(DTClientEvent event)
        {
            notifyClientAction(event);
        }

        public void clientOpened(DTClientEvent event)
        {
            // Any client that opens in this group, not only the side client, is made
            // non-undockable before MATLAB is told.
            Component client = event.getClient();
            if (client instanceof DTClientBase)
            {
                ((DTClientBase) client).putClientProperty(DTProperty.PERMIT_USER_UNDOCK, false);
            }
            notifyClientAction(event);
        }

        public void clientClosing(DTClientEvent event)
        {
            notifyClientAction(event);
        }

        public void clientClosed(DTClientEvent event)
        {
            notifyClientAction(event);
        }
    }
    
    /*
     * Used to pick up group events and pass through to a callback
     */
    class ToolGroupListener extends DTGroupAdapter
    {
        @Override
        public void groupActivated(DTGroupEvent event)
        {
            notifyGroupAction(event);
        }

        @Override
        public void groupDeactivated(DTGroupEvent event)
        {
            notifyGroupAction(event);
        }

        @Override
        public void groupOpened(DTGroupEvent event)
        {
            // The toolstrip listener is attached when the group opens, because the toolstrip comes
            // from the frame that holds the group.
            addToolstripAttributeChangeListener();
            notifyGroupAction(event);
        }

        @Override
        public void groupClosing(DTGroupEvent event)
        {
            // Deferring before the notification lets the MATLAB handler answer with vetoGroupClose
            // or approveGroupClose while the close waits.
            if (isClosingApprovalNeeded())
            {
                deferGroupClose(event.getData());
            }
            notifyGroupAction(event);
        }

        @Override
        public void groupClosed(DTGroupEvent event)
        {
            // Desktop registration is removed first, then the toolstrip listener, and MATLAB is
            // told last, so a handler that calls open() starts from an empty state.
            cleanup();
            removeToolstripAttributeChangeListener();
            notifyGroupAction(event);
        }
    }
    
    /*
     * Used to pick up events from the ToolGroupContainer's Toolstrip.
     */
    private void addToolstripAttributeChangeListener() {
        // Returns early so that a repeated groupOpened does not register a second listener.
        if (fAttributeChangeListener != null)
        {
            return;
        }

        fAttributeChangeListener = new AttributeChangeListener() {
            public void attributeChange(AttributeChangeEvent e) {
                // Only the selected-tab attribute is tracked; it updates SELECTED_TAB and is
                // forwarded on the attribute Callback, and other attributes are ignored.
                if (e.getAttribute() == Toolstrip.SELECTED_TAB) {
                    SELECTED_TAB = (String) e.getNewValue();
                    notifyAttributeAction(e);
                }
            }
        };
        // The toolstrip is kept so that removal uses the same toolstrip the listener was added to.
        fToolstripProxy = fToolGroup.getToolstrip();
        fToolstripProxy.addAttributeChangeListener(fAttributeChangeListener);
   }

    private void removeToolstripAttributeChangeListener() {
        // A null proxy means no listener was added; the listener field is cleared either way, so
        // the next groupOpened can attach again.
        if (fToolstripProxy != null)
        {
            fToolstripProxy.removeAttributeChangeListener(fAttributeChangeListener);
            fToolstripProxy = null;
        }
        fAttributeChangeListener  = null;
    }




} //Tool Group Container Wrapper
