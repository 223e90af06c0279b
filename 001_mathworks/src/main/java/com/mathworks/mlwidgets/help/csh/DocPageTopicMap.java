/*
 * Maps a context-sensitive help topic id to a documentation page by looking it up in JSON files
 * kept per doc set. A map is built for one doc set and an optional group in one of three ways:
 * directly, from a doc set short name, or from a map file whose location identifies the doc set
 * and whose base name becomes the group. When the factories find no doc set, they return an empty
 * map. mapTopic reads the file for the documentation set's language and then the file for the
 * default language, and takes the first non-empty entry list for the topic. From that list it
 * picks the entry whose group matches, or else the first, and builds a page from that entry's
 * path.
 */
package com.mathworks.mlwidgets.help.csh;

import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocUrlParser;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.json.HelpJsonParser;
import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.json.util.JsonArrayReader;
import com.mathworks.helpsearch.json.util.JsonObjectReader;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.html.FileUrl;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.help.docconfig.LocalFileDocConfig;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class DocPageTopicMap
{
    /**
     * Root directory under which docCatalog/cshapi_helptarget holds the JSON map files, one per
     * language. When this and fDocSetItem are both null, the map is empty and every lookup returns
     * null.
     */
    private final String fDocDataRoot;
    private final DocSetItem fDocSetItem;
    /**
     * Group name used to pick one entry among several for the same topic. Null or empty means the
     * first entry is taken.
     */
    private final String fGroup;

    public DocPageTopicMap(final String docDataRoot,
                           final DocSetItem docSetItem)
    {
        this(docDataRoot, docSetItem, null);
    }
    
    public DocPageTopicMap(final String docDataRoot,
                           final DocSetItem docSetItem,
                           final String group)
    {
        fDocDataRoot = docDataRoot;
        fDocSetItem = docSetItem;
        fGroup = group;
    }
    
    public static DocPageTopicMap fromShortName(final String docSetItemName) throws IllegalArgumentException
    {
        return fromShortNameAndGroup(docSetItemName, null);
    }
    
    /**
     * Looks up the doc set by short name in the current documentation set. An unknown name yields
     * an empty map rather than an exception.
     */
    public static DocPageTopicMap fromShortNameAndGroup(final String docSetItemName, final String group) throws IllegalArgumentException
    {
        final DocSetItem item = DocCenterDocConfig.getInstance().getDocumentationSet().getDocSetItemByShortName(docSetItemName);
        if (item == null) {
            return createEmptyMap();
        }

        return new DocPageTopicMap(HelpPrefs.getDocDataRoot(), item, group);
    }

    /**
     * @param mapFilePath path of the map file; its base name is used as the group
     * @throws IllegalArgumentException
     */
    public static DocPageTopicMap fromMapFilePath(final File mapFilePath) throws IllegalArgumentException {
        // Resolves the map file's own location to a doc page to learn which doc set the file
        // belongs to. A file outside any known doc set gives an empty map.
        final DocUrlParser parser = new LocalFileDocConfig().getDocUrlParser();
        final DocPage item = parser.resolve(new FileUrl(mapFilePath));
        if (item == null || item.getDocSetItem() == null) {
            return createEmptyMap();
        } else {
            // removeExtension drops only the last extension, so a file named topics.v2.map gives
            // the group topics.v2.
            final String group = FilenameUtils.removeExtension(mapFilePath.getName());
            return new DocPageTopicMap(HelpPrefs.getDocDataRoot(), item.getDocSetItem(), group);
        }
    }

    private static DocPageTopicMap createEmptyMap()
    {
        return new DocPageTopicMap(null, null);
    }

    /**
     * Tries each language in order and returns the page for the first language whose map has a
     * non-empty entry list for topicId. Returns null if no language has one or if the map is
     * empty.
     */
    public DocPage mapTopic(final String topicId)
    {
        if (fDocDataRoot == null || fDocSetItem == null) {
            return null;
        }
        
        for(final DocLanguage language : getLanguages())
        {
            final JsonObjectReader jsonObject = readJsonFile(language);
            
            final JsonArray array = jsonObject.getArrayProperty(topicId);
            
            // A missing or empty array falls through to the next language, so the default-language
            // file acts as the fallback.
            if (array == null || array.size() <= 0)
            {
                continue;
            }
            
            final JsonArrayReader arrayJsonFile = new JsonArrayReader(array);
            
            final JsonObject item = getItem(arrayJsonFile);
            
            return toDocPage(item);
        }
        
        return null;
    }
    
    /**
     * 1. Language of doc set
     * 2. fallback to the default language
     */
    private static Collection<DocLanguage> getLanguages()
    {
        final DocLanguage docSetLanguage = DocCenterDocConfig.getInstance().getDocumentationSet().getLanguage();
        
        // When the doc set already uses the default language, only one file is read rather than
        // the same file twice.
        if(docSetLanguage.equals(DocLanguage.getDefault()))
        {
            return Collections.singletonList(docSetLanguage);
        }

        return Arrays.asList(docSetLanguage, DocLanguage.getDefault());
    }

    /**
     * mapTopic only calls this with a non-empty array, so items.get(0) always exists.
     */
    private JsonObject getItem(final JsonArrayReader arrayJsonFile)
    {
        final List<JsonObject> items = arrayJsonFile.toJsonObjectList();
        if (fGroup != null && !fGroup.isEmpty()) {
            for (JsonObject item :  items) {
                final JsonObjectReader objReader = new JsonObjectReader(item);
                final String group = objReader.getStringProperty("group");
                if (fGroup.equals(group)) {
                    return item;
                }
            }
        }
        
        //return the first item if no group is specified or none matches
        return items.get(0);
    }

    /**
     * The entry's path property is taken relative to this map's doc set.
     */
    private DocPage toDocPage(final JsonObject item)
    {
        final JsonObjectReader objReader = new JsonObjectReader(item);
        final String path = objReader.getStringProperty("path");
        return new DocPage(fDocSetItem, path);
    }
    
    private JsonObjectReader readJsonFile(final DocLanguage language)
    {
        // The default-language file has no suffix; any other language adds an underscore and its
        // directory. For example, doc set xyz with language directory dd reads xyz_dd.json.
        final String l = DocLanguage.getDefault().equals(language) ? "" : ("_" + language.getDirectory());
        final String name = fDocSetItem.getShortName() + l + ".json";
        final Path path = Paths.get(fDocDataRoot, "docCatalog", "cshapi_helptarget", name);

        // Any failure while reading or parsing, including a missing file, ends in the empty reader
        // below, so mapTopic moves on to the next language.
        try
        {
            final String data = FileUtils.readFileToString(path.toFile(), "UTF8");
            final JsonEntity object = new HelpJsonParser(data).parse();
            // Only a top-level JSON object is used; its helptargets property maps topic ids to
            // arrays of entries.
            if (object instanceof JsonObject)
            {
                final JsonObject jsonObject = (JsonObject)object;
                return new JsonObjectReader(jsonObject).getObjectReaderProperty("helptargets");
            }
        }
        catch (Throwable e)
        {
        }
        
        return new JsonObjectReader(new JsonObject());
    }

}
