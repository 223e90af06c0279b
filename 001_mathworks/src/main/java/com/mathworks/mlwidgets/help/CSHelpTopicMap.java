/*
 * Looks up context-sensitive help topic IDs in a map file that is loaded once at construction, and
 * turns each match into a doc page URL. mapID uses the shared DocCenterDocConfig and returns a
 * string, while mapIdToUrl accepts any DocConfig. Both return null when the ID maps to no page.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.csh.DocPageTopicMap;

import java.io.File;

/* Provides methods to obtain the URL for a provided topic ID as defined in a given help topic map file .*/
public class CSHelpTopicMap {
    private final DocPageTopicMap fDocPageTopicMap;

    public CSHelpTopicMap(final String mapFile) {
        this(new File(mapFile));
    }

    private CSHelpTopicMap(final File mapFile) {
        fDocPageTopicMap = DocPageTopicMap.fromMapFilePath(mapFile);
    }

    public String mapID(final String aTargetID) {
        Url url = mapIdToUrl(DocCenterDocConfig.getInstance(), aTargetID);
        return url == null ? null : url.toString();
    }

    public <T extends Url>T mapIdToUrl(final DocConfig<T> docConfig, final String aTargetID) {
        final DocPage topicPage = fDocPageTopicMap.mapTopic(aTargetID);
        return topicPage == null ? null : docConfig.getDocRoot().buildDocPageUrl(topicPage);
    }

    /**
     * Reports whether loading the map file produced a map object, that is, whether
     * fDocPageTopicMap is non-null.
     */
    public boolean exists() {
        return fDocPageTopicMap != null;
    }
}
