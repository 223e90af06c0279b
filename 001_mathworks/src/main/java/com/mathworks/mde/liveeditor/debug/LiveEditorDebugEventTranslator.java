/*
 * Redirects MATLAB debugger traffic from a source file to a target file while forwarding is
 * active: translate rewrites the path carried by two debug event ids, translatePath and
 * translateWorkspaceName map paths and names, and the breakpoint methods replay set and clear
 * requests on the target. The instance registers itself as a default debug observer when its first
 * mapping is added and unregisters when the last mapping is removed. Lookups use java.io.File
 * equality, so paths are compared as given, without resolving relative segments.
 */
package com.mathworks.mde.liveeditor.debug;

import com.mathworks.mde.editor.breakpoints.MatlabBreakpoint;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.services.message.MWMessage;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class LiveEditorDebugEventTranslator extends MatlabDebugAdapter implements MatlabDebugServices.DebugEventTranslator {

    /**
     * Maps each source file to its target file; whether this map is empty decides whether the
     * observer is registered.
     */
    private Map<File,File> filesToTranslateEvents = new HashMap<File,File>();
    private Map<File,File> filesToTranslateBreakpoints = new HashMap<File,File>();

    public void beginForwarding(File fileToBeTranslated, File forwardToFile) {
        // Checked before the put so the listener is added only when going from no mappings to one,
        // and a second forwarded file does not register it again.
        if (filesToTranslateEvents.isEmpty()) {
            MatlabDebugServices.addDefaultObserverListener(this);
        }
        filesToTranslateEvents.put(fileToBeTranslated, forwardToFile);
        filesToTranslateBreakpoints.put(fileToBeTranslated, forwardToFile);
    }

    public void endForwarding(File fileToBeTranslated, File currentForwardToFile) {
        filesToTranslateEvents.remove(fileToBeTranslated);
        filesToTranslateBreakpoints.remove(fileToBeTranslated);
        // Unregisters only once this removal leaves no mapping, mirroring the check in
        // beginForwarding.
        if (filesToTranslateEvents.isEmpty()) {
            MatlabDebugServices.removeDefaultObserverListener(this);
        }
    }

    /**
     * Returns the same message object, with its "string" entry replaced in place when it names a
     * forwarded file; a message with no "eventid" entry, or with any other id, passes through
     * untouched.
     */
    public MWMessage translate(MWMessage msg) {
        Integer eventId = (Integer) msg.get("eventid"); // $NON-NLS-1$
        if (eventId == null) {
            return msg;
        }

        // Only these two debugger events carry a file path that needs forwarding
        switch (eventId) {
            case 16777216:
            case 67108864:
                return translatePathInMessage(msg);
            default:
                return msg;
        }
    }

    /**
     * With "/w/a.mlx" mapped to "/w/b.m", the path "/w/a.mlx" yields "/w/b.m"; an unmapped path
     * comes back unchanged.
     */
    public String translatePath(String filePath) {
        if (filesToTranslateEvents.containsKey(new File(filePath))) {
            return filesToTranslateEvents.get(new File(filePath)).getPath();
        }
        return filePath;
    }

    /**
     * Swaps a name only when it equals the source file's base name: with "/w/live1.mlx" mapped to
     * "/w/tmp.m", "live1" becomes "tmp", while any other name, or any name for an unmapped file,
     * is returned as is.
     */
    public String translateWorkspaceName(String fileToBeTranslated, String functionCallingMetadata) {
        File forwardedFile = filesToTranslateEvents.get(new File(fileToBeTranslated));
        if (forwardedFile != null) {
            String originalBaseName = FilenameUtils.getBaseName(new File(fileToBeTranslated).getAbsolutePath());
            String forwardedBaseName = FilenameUtils.getBaseName(forwardedFile.getPath());
            if (originalBaseName.equals(functionCallingMetadata)) {
                return forwardedBaseName;
            }
        }
        return functionCallingMetadata;
    }

    private MWMessage translatePathInMessage(MWMessage message) {
        String path = (String) message.get("string"); // $NON-NLS-1$

        // A missing or empty path cannot name a forwarded file, so the message is returned without
        // building a File.
        if (path == null || path.isEmpty()) {
            return message;
        }

        File file = new File(path);
        if (filesToTranslateEvents.containsKey(file)) {
            message.put("string", filesToTranslateEvents.get(file).getPath()); // $NON-NLS-1$
        }
        return message;
    }

    @SuppressWarnings("WeakerAccess")
    public void doSetBreakpoints(String file, List<MatlabDebugServices.BreakpointInfo> breakpoints) {
        File transFile = new File(file);
        // Breakpoints are forwarded only for files in the breakpoint map, which beginForwarding
        // fills together with the event map.
        if (filesToTranslateBreakpoints.containsKey(transFile)) {
            for (MatlabDebugServices.BreakpointInfo breakpoint : breakpoints) {
                // Negative line numbers are skipped; each other breakpoint is rebuilt against the
                // target file and then set there.
                if (breakpoint.getLineNumber() < 0) {
                    continue;
                }
                MatlabBreakpoint mb = createTranslatedBreakpointFromInfo(breakpoint, transFile);
                mb.set(null);
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void doRemoveBreakpoints(String file, int[] breakpointNums) {
        File transFile = new File(file);
        if (filesToTranslateBreakpoints.containsKey(transFile)) {
            for (int breakpointNum : breakpointNums) {
                // Negative numbers are skipped; each other breakpoint number is cleared on the
                // target file.
                if (breakpointNum < 0) {
                    continue;
                }
                MatlabBreakpoint.create(breakpointNum, filesToTranslateBreakpoints.get(transFile)).clear(null);
            }
        }
    }

    /**
     * A nonzero anonymous index selects the anonymous conditional form so the index carries over;
     * zero selects the plain conditional form, and both keep the line number and condition.
     */
    private MatlabBreakpoint createTranslatedBreakpointFromInfo(MatlabDebugServices.BreakpointInfo breakpoint, File transFile) {
        MatlabBreakpoint mb;
        if (breakpoint.getAnonIndex() != 0) {
            mb = MatlabBreakpoint.createAnonymousConditional(breakpoint.getLineNumber(), breakpoint.getAnonIndex(), breakpoint.getCondition(), filesToTranslateBreakpoints.get(transFile));
        } else {
            mb = MatlabBreakpoint.createConditional(breakpoint.getLineNumber(), breakpoint.getCondition(), filesToTranslateBreakpoints.get(transFile));
        }
        return mb;
    }
}
