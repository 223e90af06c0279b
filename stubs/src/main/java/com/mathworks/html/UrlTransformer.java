// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Turns a location into a value, by its type. */
public abstract class UrlTransformer<T> {

    public T transformUrl(Url url) {
        if (url instanceof FileUrl) {
            return transformFileUrl((FileUrl) url);
        } else if (url instanceof WebUrl) {
            return transformWebUrl((WebUrl) url);
        } else if (url instanceof CustomProtocolUrl) {
            return transformCustomProtocolUrl((CustomProtocolUrl) url);
        }
        return null;
    }

    protected abstract T transformFileUrl(FileUrl url);

    protected abstract T transformWebUrl(WebUrl url);

    protected abstract T transformCustomProtocolUrl(CustomProtocolUrl url);
}
