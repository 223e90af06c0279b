/*
 * Picks one Lucene analyzer and one file encoding from a language code given at construction. The
 * same analyzer instance serves indexing and searching, so query terms are split exactly as
 * indexed terms were. JAPANESE uses the CJK analyzer with Shift-JIS, and any other code uses a
 * letter-and-digit tokenizer with lowercasing.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharTokenizer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;

public class AnalyzerSource {
    static final int DEFAULT= 0;
    static final int JAPANESE= 1;

    private int fLanguage= DEFAULT;
    private Analyzer fAnalyzer;

    AnalyzerSource(int language) {
        fLanguage= language;
        switch (language) {
        case JAPANESE: fAnalyzer = new CJKAnalyzer(); break;
        default: fAnalyzer = new HelpAnalyzer();
        }
    }

    String getEncoding() {
        switch (fLanguage) {
        case JAPANESE: return "SJIS";
        // A null result tells callers to open readers without an explicit charset, which gives the
        // platform default.
        default: return null;            
        }
    }

    Analyzer getIndexAnalyzer() {
        return fAnalyzer;
    }

    Analyzer getSearchAnalyzer() {
        return fAnalyzer;
    }

    private static class HelpAnalyzer extends Analyzer {
        public TokenStream tokenStream(String fieldName, Reader reader) {
            LetterDigitTokenizer tokenizer=
                new LetterDigitTokenizer(reader);
            return new LowerCaseFilter(tokenizer);
        }
    }
    
    private static class LetterDigitTokenizer extends CharTokenizer {
        public LetterDigitTokenizer(Reader reader) {
            super(reader);
        }

        /**
         * Letters and digits form tokens and any other character separates them, so after
         * LowerCaseFilter "Plot3D(x)" is indexed as "plot3d" and "x".
         */
        protected boolean isTokenChar(char c) {
            return Character.isLetter(c) ||
                   Character.isDigit(c);
        }
    }
    
}
