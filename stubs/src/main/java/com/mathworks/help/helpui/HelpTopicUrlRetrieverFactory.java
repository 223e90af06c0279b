// Stand-in for the platform's com.mathworks.help.helpui class HelpTopicUrlRetrieverFactory, written from its callers.
package com.mathworks.help.helpui;

public class HelpTopicUrlRetrieverFactory {
    public HelpTopicUrlRetrieverFactory() {}
    public HelpTopicUrlRetrieverFactory(com.mathworks.help.helpui.DocConfig a0, com.mathworks.help.helpui.DocUrlNavigationRule[] a1) {}
    protected com.mathworks.help.helpui.TopicUrlRetriever buildMapFileRetriever(java.lang.String a0) throws com.mathworks.help.helpui.HelpTopicException { return null; }
}
