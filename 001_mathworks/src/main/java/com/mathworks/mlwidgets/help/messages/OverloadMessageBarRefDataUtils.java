package com.mathworks.mlwidgets.help.messages;

import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.mlwidgets.help.RefTopic;

import java.util.ArrayList;
import java.util.List;

public class OverloadMessageBarRefDataUtils
{
    /*
     * Drops the ReferenceData entries whose name equals the class part of the topic
     * (the text before the last dot), keeping the method topics. If nothing would
     * remain, the original list is returned.
     */
    public static List<ReferenceData> sanitizeClassTopicReferenceData(RefTopic refTopic) {
        List<ReferenceData> refDatum = refTopic.getReferenceData();
        String topicString = refTopic.getTopic();

        List<ReferenceData> correctRefDatum = refDatum;
        if (refDatum != null && !refDatum.isEmpty()) {
            String classTopicString = findClassTopic(topicString);
            if (classTopicString != null) {
                correctRefDatum = new ArrayList<>();
                for (ReferenceData singleRefDatum : refDatum) {
                    // Assumes each entry has a ref entity with a non-null name.
                    if (!singleRefDatum.getRefEntity().getName().equals(classTopicString)) {
                        correctRefDatum.add(singleRefDatum);
                    }
                }
                if (correctRefDatum.size() <= 0) {
                    correctRefDatum = refDatum;
                }
            }
        }

        return correctRefDatum;
    }

    private static String findClassTopic(String topicString)
    {
        String classTopicString = null;
        int lastDot = topicString.lastIndexOf('.');
        // Requiring lastDot > 0 makes a leading dot yield no class topic.
        if (lastDot > 0) {
            classTopicString = topicString.substring(0, lastDot);
        }
        return classTopicString;
    }
}
