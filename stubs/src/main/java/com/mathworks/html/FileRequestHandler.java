// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** A request handler for file: locations; the subclass says whether it took the file. */
public abstract class FileRequestHandler implements RequestHandler {

    public boolean handleRequest(BrowserRequest request) {
        Url url = request.getUrl();
        return url instanceof FileUrl && handleMatchedFile(request, (FileUrl) url);
    }

    protected abstract boolean handleMatchedFile(BrowserRequest request, FileUrl url);
}
