// Stand-in for the platform's com.mathworks.help.helpui class HelpTopicUrlRetrieverFactory, written from its callers.
package com.mathworks.help.helpui;

public class HelpTopicUrlRetrieverFactory {
    public HelpTopicUrlRetrieverFactory() {}
    public HelpTopicUrlRetrieverFactory(com.mathworks.help.helpui.DocConfig docConfig, com.mathworks.help.helpui.DocUrlNavigationRule[] rules) {}
    protected com.mathworks.help.helpui.TopicUrlRetriever buildMapFileRetriever(java.lang.String mapFileName) throws com.mathworks.help.helpui.HelpTopicException { return null; }
}
