package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.HelpTopicException;
import com.mathworks.help.helpui.TopicUrlRetriever;
import com.mathworks.html.Url;

import java.net.MalformedURLException;
import java.text.MessageFormat;

/**
 * MapTopicUrlRetriever is a TopicUrlRetriever that uses a CSH map file to map a
 * help topic to a url.
 */

public class MapTopicUrlRetriever extends TopicUrlRetriever {

    /**
     * Allowable error strings to print with {@link MessageFormat}
     */
    private static enum MapTopicError {
        // must be formatted like:
        // MsgID {0} = .map file path
        MAP_FILE_NOT_FOUND("csh.retriever.map_file_not_found"),
        // used without arguments
        MAP_FILE_NOT_VALID("csh.retriever.map_file_not_valid"),
        // must be formatted like:
        // MsgID {0} = topic, MsgID {1} = .map file path
        TOPIC_NOT_FOUND("csh.retriever.topic_not_found"),
        // must be formatted like:
        // MsgID {0} = url, MsgID {1} = topic, MsgID {2} = .map file path
        COULD_NOT_PARSE_URL("csh.retriever.could_not_parse");
        
        /**
         * A key into the localized strings; the format arguments each entry expects are listed
         * above it.
         */
        private String fMessageKey;
        
        MapTopicError(final String msgId) {
            fMessageKey = msgId;
        }
        
        private String getMessageKey() {
            return fMessageKey;
        }
        
        /**
         * Get the String formatted for {@link MessageFormat}
         * 
         * @return the localized format string
         */
        String getFormatString() {
            return HelpUtils.getLocalizedString(getMessageKey());
        }
    }
    
    private final String fMapFileName;

    /**
     * The argument is kept as the map file path; a null value makes every getUrlForTopic call
     * throw MAP_FILE_NOT_VALID.
     */
    protected MapTopicUrlRetriever(final String logRelease) {
        fMapFileName = logRelease;
    }

    /**
     * Creates a Url with the help topic id mapped to the local file or Web
     * file.
     * 
     * @param topicId
     *            the help topic id
     * @throws HelpTopicException
     *             an error occurred during Url creation
     */
    @Override
    public Url getUrlForTopic(final String topicId) throws HelpTopicException {
        if (fMapFileName == null) {
            final String msg = MapTopicError.MAP_FILE_NOT_VALID.getFormatString();
            throw new HelpTopicException(msg);
        }

        // A new topic map is built for each lookup.
        return getUrlForTopic(topicId, createCSHelpTopicMap(fMapFileName));
    }

    /**
     * Builds the map from the fMapFileName field, not from the parameter it is given.
     */
    protected CSHelpTopicMap createCSHelpTopicMap(final String mapFileName) {
        return new CSHelpTopicMap(fMapFileName);
    }

    /**
     * Errors are checked in order: missing map file, then unmapped topic, then a URL that cannot
     * be parsed. Each one throws HelpTopicException with a formatted message.
     */
    private static Url getUrlForTopic(final String topicId, final CSHelpTopicMap hTM) throws HelpTopicException {
        // throw an exception if the file for the topic is not found
        if (hTM.exists()) {
            // try to map the topic to a URL
            // if we can't, throw an exception
            final String url = hTM.mapID(topicId);
            if (url != null) {
                try {
                    return Url.parse(url);
                } catch (MalformedURLException e) {
                    final String errorMsg = MapTopicError.COULD_NOT_PARSE_URL.getFormatString();
                    // The arguments are passed in the order the format expects: url, topic, file
                    // path.
                    throw new HelpTopicException(MessageFormat.format(errorMsg, url, topicId, hTM.getFilePath()));
                }
            } else {
                final String errorMsg = MapTopicError.TOPIC_NOT_FOUND.getFormatString();
                throw new HelpTopicException(MessageFormat.format(errorMsg, topicId, hTM.getFilePath()));
            }
        } else {
            final String errorMsg = MapTopicError.MAP_FILE_NOT_FOUND.getFormatString();
            throw new HelpTopicException(MessageFormat.format(errorMsg, hTM.getFilePath()));
        }
    }
}
