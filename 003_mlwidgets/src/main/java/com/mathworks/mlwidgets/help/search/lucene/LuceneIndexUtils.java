package com.mathworks.mlwidgets.help.search.lucene;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * This class provides utility methods used when looking at documents to index.
 */
class LuceneIndexUtils {
    private LuceneIndexUtils(){}

    //set of HTML tags that generally mark a sentence or segment break
    private static final Set<String> SENTENCE_BREAK_TAGS = new HashSet<String>();
    //If these tags are followed by a word, this word is merged with the previous word
    private static final Set<String> NO_SPACE_TAGS = new HashSet<String>();

    static {
        SENTENCE_BREAK_TAGS.add("H1");                  //NON-NLS
        SENTENCE_BREAK_TAGS.add("H2");                  //NON-NLS
        SENTENCE_BREAK_TAGS.add("H3");                  //NON-NLS
        SENTENCE_BREAK_TAGS.add("H4");                  //NON-NLS
        SENTENCE_BREAK_TAGS.add("BR");                  //NON-NLS
        SENTENCE_BREAK_TAGS.add("P");                   //NON-NLS
        SENTENCE_BREAK_TAGS.add("HR");                  //NON-NLS
        SENTENCE_BREAK_TAGS.add("TABLE");               //NON-NLS
        SENTENCE_BREAK_TAGS.add("TR");                  //NON-NLS
        SENTENCE_BREAK_TAGS.add("TD");                  //NON-NLS
        SENTENCE_BREAK_TAGS.add("DIV");                 //NON-NLS
        SENTENCE_BREAK_TAGS.add("PRE");                 //NON-NLS
        SENTENCE_BREAK_TAGS.add("LI");                  //NON-NLS

        NO_SPACE_TAGS.add("TT");                        //NON-NLS
        NO_SPACE_TAGS.add("A");                         //NON-NLS
        NO_SPACE_TAGS.add("B");                         //NON-NLS
        NO_SPACE_TAGS.add("I");                         //NON-NLS
        NO_SPACE_TAGS.add("SPAN");                      //NON-NLS
    }

    static boolean isSentenceBreakTag(String tagName){
        return SENTENCE_BREAK_TAGS.contains(tagName.toUpperCase(Locale.ENGLISH));
    }

    /**
     * True only for tags in neither set; for example "B" and "H1" are not word breaks, but "IMG"
     * is.
     */
    static boolean isWordBreakTag(String tagName){
        String tagUpper = tagName.toUpperCase(Locale.ENGLISH);
        return !NO_SPACE_TAGS.contains(tagUpper) && !SENTENCE_BREAK_TAGS.contains(tagUpper);
    }

}
