package com.mathworks.mde.desk;

import com.mathworks.ddux.DDUXLog;
import com.mathworks.ddux.UIEventLog;
import com.mathworks.ddux.ddux;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.mde.liveeditor.LiveEditorGroup;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.widgets.desk.DTClient;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.DTGroup;
import com.mathworks.widgets.desk.DTOccupant;
import com.mathworks.widgets.desk.DTProperty;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.codec.digest.DigestUtils;

//
// Bridge between the UI event logger and the DDUX log.
// This class controls how user gesture events are translated into DDUX log
// records.  Such translation includes:
// 1) collecting or inferring the product (like MATLAB) and scope
//    (like "desktop" or "desktop:toolstrip")
// 2) providing information about user-selected targets, like open documents
// 3) anonymizing user-defined content in identifiers by replacing it
//    with a tag and recording a message digest of it
//
public class DDUXLoggerBridge implements UIEventLogger.Implementation
{
    // Mock hook for the DDUX log
    public interface Mock extends UIEventLog {}
    
    /**
     * Maps "product:scope" keys to the prefixes whose following text is replaced by a tag; an
     * empty array means "looked up, nothing to filter".
     */
    private Map<String, String[]> fIdFilteringPrefixes = new HashMap<String, String[]>();
    /**
     * Keyed by id, so repeated location changes for the same id within the quiet period keep only
     * the latest state.
     */
    private Map<String, LocationState> fPendingLocations = new HashMap<String, LocationState>();
    /**
     * Created on the first pending location change and restarted by later ones; only meaningful
     * while fPendingLocations is non-empty.
     */
    private Timer fLocationTimer;
    private static DDUXLoggerBridge sInstance = null;
    
    // Activates logging of UI state-types events
    private static final boolean STATE_LOGGING_ENABLED = true;
    
    // Predefined product strings
    private static final String MATLAB_PRODUCT = "MATLAB";
    // Predefined scope strings
    private static final String DESKTOP_SCOPE = "desktop";
    
    // Prefixes of the various user-defined content that needs digesting
    // or redacting when found; these particular prefixes are appropriate
    // for MATLAB in particular
    //
    private static final String[] MATLAB_DESKTOP_PREFIXES = {
        "matlab_shortcut_toolset", // User defined MATLAB shortcuts
        "user_favorite_commands_toolset", // User defined favorites
        "set_layout", // User defined layouts
        "recent_files", // User selected recent documents
        "user_apps_toolset", // User selected apps in the toolstrip
        // Pane names and user selected file names
        "Editor", "Array Editor", "Figures", "SpreadsheetImportTool", "select_document", "open_variable",
        // Function and section navigation in the editor
        "goto_function", "goto_section",
        // Publishing of documents
        "Publish",
        // Simulink shortcuts
        "simulink_project_shortcuts_toolset",
        // Suggestions
        "PageSuggestion", "WordSuggestion",
        // Doc-center
        "Doc Center",
        // Web Browser
        "Web Browser",
        // File Comparisons
        "File Comparisons",
    };
    
    // Private; use getInstance()
    private DDUXLoggerBridge()
    {
        // Register standard MATLAB product and scopes and their patterns
        setUserContentPrefixes(MATLAB_PRODUCT, DESKTOP_SCOPE, MATLAB_DESKTOP_PREFIXES);
    }
    
    // Retrieve the singleton instance, if one hasn't been created yet, one
    // will be created in the process
    public static DDUXLoggerBridge getInstance()
    {
        // Not synchronized; concurrent first calls could both see null, so callers are expected to
        // come from one thread.
        if (sInstance == null) {
            DDUXLoggerBridge.create();
        }
        return sInstance;
    }
    
    // Setup our singleton instance as the static implementation of
    // the UIEventLogger; this method can be safely called multiple
    // times and only creates the instance once
    static void create()
    {
        if (sInstance == null) {
            sInstance = new DDUXLoggerBridge();
            // Registration happens only together with creation, so the logger implementation is
            // set exactly once.
            UIEventLogger.setImplementation(sInstance);
        }
    }
    
    @Override
    public void logUserGesture(String id, Component component, String sourceString, String targetString, Map<String, String> data)
    {
        // Determine the window and desktop
        Window window = getWindow(component);
        Desktop desktop = getDesktop(component, window);
        
        // Resolve the occupant the component belongs to
        DTOccupant occupant = getOccupant(component, window, desktop);
        
        // Figure out the product and scope, check validity
        String[] productAndScope = getProductAndScope(occupant, desktop);
        if (productAndScope != null) {
            String product = productAndScope[0];
            String scope = productAndScope[1];
            // Filter user info first based on stored filter patterns for the product/scope
            // pair; this filtered version of the id will be used for logging
            String filteredId = filterUserInfo(product, scope, id, data);
            
            // Modify the scope in case of a component coming from the toolstrip
            if (TSUtil.isPartOfToolstrip(component)) {
                // Appended after filtering, so prefix lookup always uses the base scope, e.g.
                // "desktop", never "desktop:toolstrip".
                scope = scope + ":toolstrip";
            }
            
            // If we have an entity selected that we can detect, log it
            // along with the event
            String selectedEntity = getSelection(occupant);
            if (selectedEntity != null) {
                // Writes into the caller's map; data must be non-null and mutable, and an existing
                // "selection" entry is overwritten.
                data.put("selection", selectedEntity);
            }
            
            // Log the event from the filtered id and optional selection
            ddux.ElementType elementType = DDUXLog.elementTypeStringToEnum(targetString);
            ddux.EventType eventType = DDUXLog.eventTypeStringToEnum(sourceString);
            // Unknown source or target strings map to null enums, and such events are dropped
            // silently.
            if (eventType != null && elementType != null) {
                DDUXLog.getInstance().logUIEvent(product, scope, filteredId, elementType, eventType, data);
            }
        }
    }
    
    // Logs a state change; location changes are collected and logged
    // together once no further location change arrives within 250ms
    //
    public void logStateChange(String id, Object source, String eventType, String targetString, String stateString)
    {
        if (STATE_LOGGING_ENABLED) {
            if ("LOCATION_CHANGE".equals(eventType)) {
                // An empty map means no timer is running, so this change starts a new 250ms quiet
                // window.
                if (fPendingLocations.isEmpty()) {
                    // Record the location change as pending
                    fPendingLocations.put(id, new LocationState(id, source, targetString, stateString));
                    
                    // Log the pending location changes after 250ms
                    fLocationTimer = new Timer(250, new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent theEvent)
                        {
                            // Log every location change that went pending
                            for (LocationState pendingLocation : fPendingLocations.values()) {
                                // All pending entries go out in one batch once 250ms pass without
                                // any further location change.
                                _logStateChange(pendingLocation.id, pendingLocation.source, 
                                        "LOCATION_CHANGE", pendingLocation.targetString, pendingLocation.stateString);
                            }
                            
                            // Discard the logged pending states
                            fPendingLocations.clear();
                        }
                    });
                    // One-shot; without this the timer would keep firing every 250ms and re-log
                    // nothing or stale states.
                    fLocationTimer.setRepeats(false);
                    fLocationTimer.start();
                }
                else {
                    // The timer has not expired yet, so make note of the pending location change;
                    // a later change for the same id replaces the earlier one
                    fPendingLocations.put(id, new LocationState(id, source, targetString, stateString));
                    
                    // Restart the timer and wait another 250ms to see if we get more location
                    // changes
                    fLocationTimer.restart();
                }
            }
            else {
                // For all other events, just log as normal
                _logStateChange(id, source, eventType, targetString, stateString);
            }
        }
    }
    
    // Log the state change immediately
    private void _logStateChange(String id, Object source, String sourceString, String targetString, String data)
    {
        // Determine the window and desktop
        Window window = getWindow(source);
        Desktop desktop = getDesktop(source, window);
        DTOccupant occupant = getOccupant(source, window, desktop);
        
        // Figure out the product and scope for the occupant
        String[] productAndScope = getProductAndScope(occupant, desktop);
        if (productAndScope != null) {
            String product = productAndScope[0];
            String scope = productAndScope[1];
            
            // Put the payload string into the state of the data map
            Map<String, String> data_map = new HashMap<String, String>();
            // The state is placed before filtering so the hash from filterUserInfo lands in the
            // same map.
            data_map.put("state", data);
            
            // Filter user content out of the id; the data map receives
            // the hash of that content
            String filteredId = filterUserInfo(product, scope, id, data_map);
            
            // Special case handling for LiveEditor
            filteredId = updateIdIfLiveEditor(filteredId, occupant);
            
            // Log the state change event from the filtered id
            ddux.ElementType elementType = DDUXLog.elementTypeStringToEnum(targetString);
            ddux.EventType eventType = DDUXLog.eventTypeStringToEnum(sourceString);
            if (eventType != null && elementType != null) {
                // For boolean states, remap a "false" state to the
                // opposite event type
                switch (eventType) {
                    case OPENED:
                        if ("false".equals(data)) {
                            eventType = ddux.EventType.CLOSED;
                        }
                        // Boolean states carry their meaning in the event type, so the "state"
                        // payload and any userDefinedHash are dropped.
                        data_map.clear();
                        break;
                    case SELECTED:
                        if ("false".equals(data)) {
                            eventType = ddux.EventType.DESELECTED;
                        }
                        data_map.clear();
                        break;
                    case DOCKED:
                        if ("false".equals(data)) {
                            eventType = ddux.EventType.UNDOCKED;
                        }
                        data_map.clear();
                        break;
                    // Both MINIMIZE and MAXIMIZE turning false are reported as RESTORE.
                    case MINIMIZE:
                        if ("false".equals(data)) {
                            eventType = ddux.EventType.RESTORE;
                        }
                        data_map.clear();
                        break;
                    case MAXIMIZE:
                        if ("false".equals(data)) {
                            eventType = ddux.EventType.RESTORE;
                        }
                        data_map.clear();
                        break;
                    default:
                        break;
                }
                
                // Events not in the switch keep the full map, including the raw "state" string.
                DDUXLog.getInstance().logUIEvent(product, scope, filteredId, elementType, eventType, data_map);
            }
        }
    }
    
    // Set the user content prefixes for a product and scope, for example, if the
    // identifiers for the UI components needing filtering look like "foo.bar",
    // then "foo" could be one such prefix
    public void setUserContentPrefixes(String product, String scope, String[] prefixes)
    {
        fIdFilteringPrefixes.put(productAndScopeKey(product, scope), prefixes);
    }
    
    // Returns the user content prefixes set for the product and scope pair
    public String[] getUserContentPrefixes(String product, String scope)
    {
        return fIdFilteringPrefixes.get(productAndScopeKey(product, scope));
    }
    
    // Product and scope are the key of the user content prefixes map
    private static String productAndScopeKey(String product, String scope)
    {
        // Example: product "MATLAB" and scope "desktop" give the key "MATLAB:desktop".
        return product + ":" + scope;
    }
    
    // Figure out the window from the specified component or desktop occupant
    private Window getWindow(Object source)
    {
        Window window = null;
        
        if (source instanceof Component) {
            window = WindowUtils.getTopmostWindow((Component)source);
        }
        else if (source instanceof DTClient) {
            DTClient client = (DTClient)source;
            window = client.getDesktop().getContainingFrame(client.getComponent());
        }
        else if (source instanceof DTGroup) {
            DTGroup group = (DTGroup)source;
            window = group.getDesktop().getFrameContainingGroup(group.getName());
            // A group not held in any frame falls back to the desktop's main frame.
            if (window == null) {
                window = group.getDesktop().getMainFrame();
            }
        }
        
        return window;
    }
    
    // Attempt to resolve the desktop represented by the source object and/or an
    // associated window; prefer the window before the occupant
    private Desktop getDesktop(Object source, Window window)
    {
        Desktop desktop = null;
        
        // The window's desktop wins over the occupant's own desktop when both are available.
        if (window instanceof DTFrame) {
            desktop = ((DTFrame)window).getDesktop();
        }
        else if (source instanceof DTOccupant) {
            desktop = ((DTOccupant)source).getDesktop();
        }
        
        return desktop;
    }
    
    // Retrieve the occupant represented by the source object or window
    private DTOccupant getOccupant(Object source, Window window, Desktop desktop) 
    {
        DTOccupant occupant = null;
        if (source instanceof DTOccupant) {
            occupant = (DTOccupant)source;
        }
        else if (desktop != null){
            // Try the selected client in the desktop, but make sure it has the
            // same window as the source
            DTClient client = desktop.getSelectedClient();
            if (client != null && client.getComponent() != null) {
                // Ignores the selected client if it sits in a different window, so a gesture is
                // not attributed to an unrelated document.
                if (window == SwingUtilities.windowForComponent(client.getComponent())) {
                    occupant = client;
                }
            }
        }
        
        return occupant;
    }
    
    // Figure out the product and scope for the occupant if the desktop has
    // usage data collection enabled; returns null unless both product and
    // scope are known
    private String[] getProductAndScope(DTOccupant occupant, Desktop desktop)
    {
        // Only log UI events when the desktop has usage data collection enabled
        if (desktop == null || !desktop.isUsageDataCollectionEnabled()) {
            // Returning null here suppresses all logging for this event, including filtering and
            // selection lookup.
            return null;
        }
        
        String product = null;
        String scope = null;
        DTGroup groupForClient = null;
        DTOccupant groupOrOccupant = occupant;
        
        // Figure out if the occupant is a client, and if so, if it
        // also has a group and then use that if it exists
        if (groupOrOccupant instanceof DTClient) {
            DTClient client = (DTClient)groupOrOccupant;
            
            // Dockable singleton clients belong to the MATLAB desktop
            if (client.isSingleton() && client.isDockable()) {
                product = MATLAB_PRODUCT;
                scope = DESKTOP_SCOPE;
            }
            else {
                // Otherwise, get the group either through the client or
                // the desktop
                groupForClient = client.getGroup();
                if (groupForClient == null && client.getGroupName() != null) {
                    groupForClient = desktop.getGroup(client.getGroupName());
                }
                
                // There's a group, so use it as the current occupant
                if (groupForClient != null) {
                    groupOrOccupant = groupForClient;
                }
            }
        }
        
        // Dockable groups belong to the MATLAB desktop, except for these tool groups
        if (groupOrOccupant instanceof DTGroup && ((DTGroup)groupOrOccupant).isDockable()) {
            // These dockable groups fall through to their own usage properties instead of the
            // MATLAB desktop scope.
            if (!"Curve Fitting Tool".equals(groupOrOccupant.getName()) && 
                    !"Scopes".equals(groupOrOccupant.getName()) &&
                    !"Mechanics Explorers".equals(groupOrOccupant.getName())) {
                product = MATLAB_PRODUCT;
                scope = DESKTOP_SCOPE;
            }
        }
        
        // Lastly, if product and scope are not set at this point, try and get
        // them from the occupant's properties
        if (product == null && scope == null && groupOrOccupant != null) {
            product = (String)groupOrOccupant.getProperty(DTProperty.USAGE_DATA_PRODUCT);
            scope = (String)groupOrOccupant.getProperty(DTProperty.USAGE_DATA_SCOPE);
            
            if (product != null && scope != null) {
                // Fetch and set the user content prefixes, if not previously cached
                String key = productAndScopeKey(product, scope);
                if (getUserContentPrefixes(product, scope) == null) {
                    // Fetch and set the list, or if no prefixes, use an empty reference rather
                    // than `null` in order to bypass this conditional in the future as well
                    String[] filters = (String[])groupOrOccupant.getProperty(DTProperty.USER_CONTENT_ID_PREFIXES);
                    // Caching an empty array stops the property from being fetched again for this
                    // key.
                    fIdFilteringPrefixes.put(key, (filters == null) ? (new String[0]) : (filters));
                }
            }
        }
        
        // Only return the product and scope if they have values
        if (product != null && scope != null) {
            return new String[]{product, scope};
        }
        
        return null;
    }
    
    // Currently only works for clients with names
    private String getSelection(DTOccupant occupant)
    {
        String selection = null;
        if (occupant instanceof DTClient) {
            DTClient client = (DTClient)occupant;
            if (client.isSingleton()) {
                selection = client.getName();
            }
            else if (client.getGroup() != null) {
                selection = client.getGroupName();
                if ("Editor".equals(selection)) {
                    // The Live Editor shares the "Editor" group name, so
                    // distinguish it by the group's title
					//
                    if (client.getGroup().getTitle().equals(LiveEditorGroup.getGroupTitle())) {
                        // Relies on getTitle() returning non-null for a grouped client.
                        selection = "LiveEditor";
                    }
                }
                // Example: a client in group "Editor" yields "Editor-document", or
                // "LiveEditor-document" for the live editor group.
                selection += ("-document");
            }
        }
        else if (occupant instanceof DTGroup) {
            selection = occupant.getName();
        }
        
        // Names are reduced to the text after the last backslash before being logged.
        return selection == null ? null : filterPathInfo(selection);
    }
    
    // Differentiate the Editor from the Live Editor by rewriting the id prefix
    // according to the occupant
    private String updateIdIfLiveEditor(String id, DTOccupant occupant)
    {
        boolean startsWithLE = id.startsWith("LiveEditor");
        boolean startsWithED = id.startsWith("Editor");
        if (startsWithLE || startsWithED) {
            String oldPrefix = (startsWithLE) ? ("LiveEditor") : ("Editor");
            if (occupant instanceof DTGroup) {
                String newPrefix = ((DTGroup)occupant).getTitle().equals(LiveEditorGroup.getGroupTitle()) ?
                        "LiveEditor" : "Editor";
                // replace() rewrites every occurrence of the old prefix in the id, not just the
                // leading one.
                return id.replace(oldPrefix, newPrefix);
            }
            else if (occupant instanceof DTClient) {
                Component component = ((DTClient)occupant).getComponent();
                // Clients other than LiveEditorClient keep their id unchanged.
                if (component instanceof LiveEditorClient) {
                    String newPrefix = ((LiveEditorClient)component).getLiveEditor().supportsLiveCodeFile() ?
                        "LiveEditor" : "Editor";
                    return id.replace(oldPrefix, newPrefix);
                }
            }
        }
        
        return id;
    }
    
    // These may include paths that are sensitive and should be filtered out;
    // keeps only the part after the last backslash
    // eg, C:\work\myfile.m -> myfile.m
    private String filterPathInfo(String info)
    {
        String filteredString = info;
        int prefixEndIndex = info.lastIndexOf('\\');
        // Requires text both before and after the backslash; "\file" or "dir\" are returned
        // unchanged.
        if (prefixEndIndex > 0 && prefixEndIndex < info.length()  - 1) {
            filteredString = info.substring(prefixEndIndex + 1);
        }
        return filteredString;
    }
    
    // Qualifies the identifier according to the registered prefixes in order
    // to digest any content deemed "user-defined"
    //
    private String filterUserInfo(String product, String scope, String id, Map<String, String> data)
    {
        // Possibly altered and returned by the method
        String filteredId = id;
        
        // Without registered prefixes, return the existing id
        String[] removablePrefixes = getUserContentPrefixes(product, scope);
        // Null only for pairs never registered or looked up; an empty array passes through the
        // loop unchanged.
        if (removablePrefixes == null) {
            return filteredId;
        }
        
        // We're looking for the following general patterns:
        // removablePrefix.userDefinedId -or- removablePrefix:userDefinedId
        // The match nearest the start of the id wins, so a prefix word inside user content is
        // digested with the rest of it.
        int filteredIndex = id.length();
        for (String removablePrefix : removablePrefixes) {
            int prefixLength = removablePrefix.length();
            // Matches anywhere in the id, not just at the start, and only at the first occurrence.
            int prefixIndex = id.indexOf(removablePrefix);
            if (prefixIndex >= 0 && prefixIndex < filteredIndex && id.length() > prefixIndex + prefixLength) {
                char delim = id.charAt(prefixIndex + prefixLength); 
                // Example: "recent_files:C:\a.m" has delimiter ':' after "recent_files", giving
                // user id "C:\a.m".
                if (delim == ':' || delim == '.') 
                {
                    String userDefinedId = id.substring(prefixIndex + prefixLength + 1);
                    
                    if (isUserContent(removablePrefix, userDefinedId)) 
                    {
                        // Preserve the prefix, then stub out the user defined
                        // id with a constant tag
                        filteredId = id.substring(0, prefixIndex + prefixLength) + ":user_defined";
                        
                        // Record a message digest of the user content
                        data.put("userDefinedHash", DigestUtils.md5Hex(userDefinedId));
                        filteredIndex = prefixIndex;
                    }
                }
            }
        }
        
        // Return the unaltered id or the filtered one
        return filteredId;
    }
    
    // Determines whether the content following a prefix is user data;
    // the built-in entries of the MATLAB shortcut toolset are not
    // 
    public static boolean isUserContent(String removablePrefix, String userDefinedId)
    {
        // These three shortcut entries are built-in commands and are kept readable in the logs.
        if ("matlab_shortcut_toolset".equals(removablePrefix) && ("new_shortcut".equals(userDefinedId) ||
                "organize_shortcuts".equals(userDefinedId) || "quick_access".equals(userDefinedId))) 
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Holds the arguments of a deferred location change until the timer logs it.
     */
    private static class LocationState
    {
        String id;
        Object source;
        String targetString;
        String stateString;
        
        LocationState(String id, Object source, String targetString, String stateString)
        {
            this.id = id;
            this.source = source;
            this.targetString = targetString;
            this.stateString = stateString;
        }
    }
    
    public static void setMock(Mock theMock)
    {
        // Routes DDUX records to the given mock instead of the real log.
        DDUXLog.getInstance().setMock(theMock);
    }
}
