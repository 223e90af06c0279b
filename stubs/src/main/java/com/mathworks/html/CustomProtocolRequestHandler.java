// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.util.Arrays;
import java.util.List;

/** A request handler for one custom protocol (e.g. matlab:); optional command names narrow it. */
public abstract class CustomProtocolRequestHandler implements RequestHandler {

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

    protected abstract void handleMatchedRequest(BrowserRequest request, CustomProtocolUrl url);
}
