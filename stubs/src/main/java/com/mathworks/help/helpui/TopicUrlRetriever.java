// Stand-in for the platform's com.mathworks.help.helpui class TopicUrlRetriever, written from its callers.
package com.mathworks.help.helpui;

public class TopicUrlRetriever {
    public com.mathworks.html.Url getUrlForTopic(java.lang.String topicId) throws com.mathworks.help.helpui.HelpTopicException { return null; }
}
