/*
 * Resolves MLint message tags and other help ids to installed documentation pages and their HTML
 * through a context-sensitive help topic map, and exposes this as two EditorTipDocHelper objects.
 * MLint tags are prefixed and lowercased before lookup, while nonlocal-variable ids are used as
 * given. The map is rebuilt from its file on each lookup, and a missing file means no help for any
 * id; the get methods throw IllegalStateException where no help exists.
 */
package com.mathworks.mlwidgets.text.mcode;

import com.mathworks.html.HtmlSourceReader;
import com.mathworks.matlab.api.editor.EditorTipDocHelper;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.CSHelpTopicMap;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.widgets.text.mcode.MLint;

import java.io.File;
import java.util.Locale;

public class MatlabDocUtils {
    
    /**
     * Product and map names passed to MLHelpServices to locate the topic map file.
     */
    private static final String PRODUCT = "matlab";
    private static final String DOC_MAP = "matlab_mlint_csh";
    private static final String MLINT_TAG_PREFIX = "mlint_";
    
    private MatlabDocUtils() {}
    
    /**
     * Helpers keep no state, so one instance of each is shared.
     */
    private static final CodeAnalyzerDocHelper CODE_ANALYZER_DOC_HELPER = new CodeAnalyzerDocHelper();

    public static EditorTipDocHelper getCodeAnalyzerDocHelper() {
	return CODE_ANALYZER_DOC_HELPER;
    }
    
    private static final NonLocalDocHelper NONLOCAL_VAR_DOC_HELPER = new NonLocalDocHelper();

    static EditorTipDocHelper getNonlocalVariableDocHelper() {
	return NONLOCAL_VAR_DOC_HELPER;
    }

    /**
     * Gets the URL to the doc for this message
     * @return the URL
     * @throws IllegalStateException if no help is mapped for this message.
     */
    public static String getDocURL(final MLint.MessageDefinition def) {
	return getDocURL(def.getTag());
    }

    private static String getDocURL(final String messageKey) {
	final String mapID = getMapID(messageKey);

	// A null map id, including when the map file is absent, throws instead of returning null.
	if (mapID != null) {
	    return HelpPrefs.replacePathWithInstalledDocPath(mapID);
	} else {
	    throw new IllegalStateException("Null topic map, should not ask for extend help if no help available.");
	}
    }
    
    private static String getExtendedHelpForId(String id) {         
        final String docUrl = getDocURL(id);
        if (docUrl != null){
            final String html = HtmlSourceReader.getSource(docUrl);
            // Throws when the installed page cannot be read as HTML.
            if (html != null){
                return html;
            } else {
                throw new IllegalStateException("Null source html, but valid map, doc path: " + docUrl);
            }
        } else {
            throw new IllegalStateException("Null path, but valid map");
        }
    }
    
    private static boolean idHasExtendedHelp(String id) {
	return (getMapID(id)!= null);
    }

    private static String getMapID(final String id) {
	// getTopicMap runs twice here, so a new CSHelpTopicMap is built twice per lookup.
	if (getTopicMap() == null) {
	    return null;
	} else {
	    return getTopicMap().mapID(id);
	}
    }

    private static String getExtendedHelpForMLintTag(final String messageKey) {
	String id = makeIdForMLintTag(messageKey);
	return getExtendedHelpForId(id);
    }

    private static boolean mlintTagHasExtendedHelp(final String messageKey) {
	String id = makeIdForMLintTag(messageKey);
	return idHasExtendedHelp(id);
    }
    
    private static String makeIdForMLintTag(String messageKey) {
	// For example the tag AbcDef becomes the id mlint_abcdef; the English locale keeps lowercasing
	// independent of the default locale.
	return (MLINT_TAG_PREFIX + messageKey).toLowerCase(Locale.ENGLISH);
    }

    public static boolean hasExtendedHelp(final MLint.MessageDefinition messageDefinition) {
	return mlintTagHasExtendedHelp(messageDefinition.getTag());
    }

    public static String getExtendedHelp(final MLint.MessageDefinition messageDefinition) {
	return getExtendedHelpForMLintTag(messageDefinition.getTag());
    }

    private static CSHelpTopicMap getTopicMap() {
	CSHelpTopicMap result = null;
	String filename = MLHelpServices.getMapfileName(PRODUCT, DOC_MAP);
	// The result stays null when the map file name is unknown or the file does not exist.
	if (filename != null && (new File(filename)).exists()) {
	    result = new CSHelpTopicMap(filename);
	}
	return result;
    }
    
    private static class CodeAnalyzerDocHelper implements EditorTipDocHelper {

	public CodeAnalyzerDocHelper() {
	}

	public boolean hasExtendedHelp(String messageKey) {
	    return mlintTagHasExtendedHelp(messageKey);
	}

	public String getExtendedHelp(String messageKey) {
	    return getExtendedHelpForMLintTag(messageKey);
	}
    }
    
    /**
     * Unlike CodeAnalyzerDocHelper, ids are used as given, with no mlint_ prefix.
     */
    private static class NonLocalDocHelper implements EditorTipDocHelper {

	public NonLocalDocHelper() {
	}

	public boolean hasExtendedHelp(String id) {
	    return idHasExtendedHelp(id);
	}

	public String getExtendedHelp(String anExtendedHelpId) {
	    return getExtendedHelpForId(anExtendedHelpId);  
	}
    }
}
