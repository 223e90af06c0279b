// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** A request handler for file: locations; the subclass says whether it took the file. */
public abstract class FileRequestHandler implements RequestHandler {

    /** The files this handler takes; null takes every file. */
    private final java.io.FileFilter fFilter;

    protected FileRequestHandler() {
        this(null);
    }

    protected FileRequestHandler(java.io.FileFilter filter) {
        fFilter = filter;
    }

    public boolean handleRequest(BrowserRequest request) {
        Url url = request.getUrl();
        return url instanceof FileUrl && (fFilter == null || fFilter.accept(((FileUrl) url).getFile()))
                && handleMatchedFile(request, (FileUrl) url);
    }

    protected abstract boolean handleMatchedFile(BrowserRequest request, FileUrl url);
}
