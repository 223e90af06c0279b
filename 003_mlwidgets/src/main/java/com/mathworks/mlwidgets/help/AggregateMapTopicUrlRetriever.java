package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.HelpTopicException;
import com.mathworks.help.helpui.TopicUrlRetriever;
import com.mathworks.html.Url;

import java.text.MessageFormat;

/**
 * Looks up a topic in the installed map file first and falls back to the search database
 * retriever.
 */
public class AggregateMapTopicUrlRetriever
        extends TopicUrlRetriever
{
    private final MapTopicUrlRetriever fInstalledMapFileRetriever;
    private final TopicUrlRetriever fSearchDbMapFileRetriever;
    private final String fMapFileName;

    AggregateMapTopicUrlRetriever(TopicUrlRetriever searchDbMapFileRetriever, String mapFileName)
    {
        fMapFileName = mapFileName;
        fInstalledMapFileRetriever = new MapTopicUrlRetriever(fMapFileName);
        fSearchDbMapFileRetriever = searchDbMapFileRetriever;
    }

    /**
     * Retrieves the map topic URL for the given topic.
     *
     * @param topic A topic in the map file.
     *
     * @return The URL associated with {@code topic}.
     *
     * @throws HelpTopicException If the topic is not found, or something goes wrong getting the
     *                            URL.
     */
    @Override
    public Url getUrlForTopic(String topic) throws HelpTopicException
    {
        Url url = getUrlFromInstalledMapFile(topic);
        if (url != null)
        {
            return url;
        }

        return getUrlFromSearchDB(topic);
    }

    /**
     * Any failure in the installed map counts as a miss, so the search database still gets a
     * chance.
     */
    private Url getUrlFromInstalledMapFile(String topic)
    {
        try
        {
            return fInstalledMapFileRetriever.getUrlForTopic(topic);
        }
        catch (HelpTopicException e)
        {
            return null;
        }
    }

    /**
     * With no search database retriever, a missing topic ends in a localized not-found error
     * naming both the topic and the map file.
     */
    private Url getUrlFromSearchDB(String topic) throws HelpTopicException
    {
        if (fSearchDbMapFileRetriever != null)
        {
            return fSearchDbMapFileRetriever.getUrlForTopic(topic);
        }

        final String msg = MessageFormat.format(HelpUtils.getLocalizedString("csh.retriever.topic_not_found"), topic, fMapFileName);
        throw new HelpTopicException(msg);
    }
}
