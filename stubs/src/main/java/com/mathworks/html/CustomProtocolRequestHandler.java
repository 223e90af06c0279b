// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.util.Arrays;
import java.util.List;

/**
 * A request handler for one custom protocol (e.g. matlab:); optional command names narrow it. A
 * lightweight browser asks it too.
 */
public abstract class CustomProtocolRequestHandler implements RequestHandler, LightweightRequestHandler {

    private final String fProtocol;
    private final List<String> fCommands;

    protected CustomProtocolRequestHandler(String protocol, String[] commands) {
        fProtocol = protocol;
        fCommands = Arrays.asList(commands == null ? new String[0] : commands);
    }

    protected CustomProtocolRequestHandler(String protocol) {
        this(protocol, new String[0]);
    }

    public boolean handleRequest(BrowserRequest request) {
        Url url = request.getUrl();
        if (url instanceof CustomProtocolUrl && url.getProtocol().equalsIgnoreCase(fProtocol)) {
            CustomProtocolUrl cpu = (CustomProtocolUrl) url;
            if (fCommands.isEmpty() || fCommands.contains(cpu.getCommand())) {
                handleMatchedRequest(request, cpu);
                return true;
            }
        }
        return false;
    }

    public boolean handled(Url url) {
        return handleRequest(new BrowserRequest(url, null, BrowserRequest.Origin.USER_INTERACTION));
    }

    protected abstract void handleMatchedRequest(BrowserRequest request, CustomProtocolUrl url);
}
