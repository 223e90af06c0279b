// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** A transformer that gives a location of the same type back. */
public abstract class UrlReplacer extends UrlTransformer<Url> {

    @Override
    protected abstract FileUrl transformFileUrl(FileUrl url);

    @Override
    protected abstract WebUrl transformWebUrl(WebUrl url);

    @Override
    protected abstract CustomProtocolUrl transformCustomProtocolUrl(CustomProtocolUrl url);
}
