// Stand-in for the platform's com.mathworks.help.helpui class AbstractDocConfig, written from its callers.
package com.mathworks.help.helpui;

public abstract class AbstractDocConfig<T extends com.mathworks.html.Url, B extends com.mathworks.help.helpui.DocConfigBase> extends com.mathworks.help.helpui.DocConfig<T> {
    public B getDocConfigBase() { return fBase; }
    public com.mathworks.help.helpui.DocRoot<T> getDocRoot() { return fDocRoot; }
    public AbstractDocConfig(com.mathworks.help.helpui.DocRoot<T> docRoot, B base) { fDocRoot = docRoot; fBase = base; }
    private final com.mathworks.help.helpui.DocRoot<T> fDocRoot;
    private final B fBase;
    private com.mathworks.help.helpui.DocUrlParser fDocUrlParser;
    /** The parser of the config's doc URLs, built once (by buildDocUrlParser) when first asked for. */
    @Override
    public synchronized com.mathworks.help.helpui.DocUrlParser getDocUrlParser() {
        if (fDocUrlParser == null) fDocUrlParser = buildDocUrlParser();
        return fDocUrlParser;
    }
    /** The search configuration of the config's base. */
    @Override
    public com.mathworks.help.helpui.InProductSearchConfig getSearchConfig() { return fBase == null ? null : fBase.getSearchConfig(); }
    /** A config that knows no resolvers of its own has a parser with none. */
    protected com.mathworks.help.helpui.DocUrlParser buildDocUrlParser() { return new com.mathworks.help.helpui.DocUrlParser(); }
}
