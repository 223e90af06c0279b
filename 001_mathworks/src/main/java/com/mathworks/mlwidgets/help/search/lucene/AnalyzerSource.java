/*
 * Chooses one Lucene analyzer per documentation language and uses it for both indexing and
 * searching, so query terms are split and lowercased the same way as indexed terms. The
 * constructor picks a language-specific base analyzer and wraps it in HelpAnalyzer. HelpAnalyzer
 * sends the reference-page entity field to whitespace-only tokenization and every other field to
 * the base analyzer. Languages without their own case fall back to a letter-and-digit tokenizer
 * with lowercasing.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.search.DocSearchField;
import com.mathworks.mlwidgets.html.LanguageLocale;
import com.mathworks.search.lucene.LuceneVersion;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.AnalyzerWrapper;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.analysis.de.GermanAnalyzer;
import org.apache.lucene.analysis.es.SpanishAnalyzer;
import org.apache.lucene.analysis.fr.FrenchAnalyzer;
import org.apache.lucene.analysis.it.ItalianAnalyzer;
import org.apache.lucene.analysis.util.CharTokenizer;
import org.apache.lucene.util.Version;

public class AnalyzerSource {

    /**
     * Built once in the constructor and returned by both getters, so index-time and search-time
     * analysis stay identical.
     */
    private Analyzer fAnalyzer;

    private static final Version sVersion = LuceneVersion.CURRENT_VERSION;

    AnalyzerSource(LanguageLocale language) {
        fAnalyzer = getAnalyzer(language);
    }

    private static Analyzer getAnalyzer(LanguageLocale language) {
        Analyzer result = null;
        // Japanese, Simplified Chinese and Korean share the CJK analyzer; any language not listed
        // here, including English, reaches the default branch.
        switch (language) {
            case JAPANESE:
            case SIMPLIFIED_CHINESE:
            case KOREAN:
                result = new HelpAnalyzer(new CJKAnalyzer(sVersion));
                break;
            case SPANISH:
                result =  new HelpAnalyzer(new SpanishAnalyzer(sVersion));
                break;
            case FRENCH:
                result = new HelpAnalyzer(new FrenchAnalyzer(sVersion));
                break;
            case GERMAN:
                result = new HelpAnalyzer(new GermanAnalyzer(sVersion));
                break;
            case ITALIAN:
                result = new HelpAnalyzer(new ItalianAnalyzer(sVersion));
                break;
            default:
                result = new HelpAnalyzer(new EnglishAnalyzer(sVersion));
        }
        return result;
    }

    Analyzer getIndexAnalyzer() {
        return fAnalyzer;
    }

    Analyzer getSearchAnalyzer() {
        return fAnalyzer;
    }

    private static class HelpAnalyzer extends AnalyzerWrapper {
        
        private final Analyzer iBaseAnalyer;

        private HelpAnalyzer(Analyzer baseAnalyzer) {
            iBaseAnalyer = baseAnalyzer;
        }

        @Override
        protected Analyzer getWrappedAnalyzer(String fieldName) {
            // The entity field keeps punctuation inside tokens: "Plot.LineWidth" indexes as the
            // single term "plot.linewidth", whereas the English fallback would give "plot" and
            // "linewidth". A new analyzer instance is created on each call.
            if (fieldName.equals(DocSearchField.REFPAGE_ENTITY.getFieldName())) {
                return new WhitespaceLowerCaseAnalyzer(sVersion);
            }
            return iBaseAnalyer;
        }
    }
    
    private static class WhitespaceLowerCaseAnalyzer extends Analyzer {

        private final Version matchVersion;

        public WhitespaceLowerCaseAnalyzer(Version matchVersion) {
            this.matchVersion = matchVersion;
        }

        @Override
        protected TokenStreamComponents createComponents(String fieldName, Reader reader) {
            Tokenizer source = new WhitespaceTokenizer(matchVersion, reader);
            TokenStream filter = new LowerCaseFilter(matchVersion, source);
            return new TokenStreamComponents(source, filter);
        }
    }
    
    private static class EnglishAnalyzer extends Analyzer {

        private final Version matchVersion;

        public EnglishAnalyzer(Version matchVersion) {
            this.matchVersion = matchVersion;
        }

        @Override
        protected TokenStreamComponents createComponents(String fieldName, Reader reader) {
            // Splits on any character that is neither a letter nor a digit, then lowercases, with
            // no stemming or stop words: "FFT2_data" becomes "fft2" and "data".
            Tokenizer source = new LetterDigitTokenizer(matchVersion, reader);
            TokenStream filter = new LowerCaseFilter(matchVersion, source);
            return new TokenStreamComponents(source, filter);
        }
    }

    private static class LetterDigitTokenizer extends CharTokenizer {

        private LetterDigitTokenizer(Version matchVersion, Reader input) {
            super(matchVersion, input);
        }

        @Override
        protected boolean isTokenChar(int c) {
            // Works on code points, so letters and digits outside ASCII also join tokens;
            // underscores, dots and hyphens end a token.
            return (Character.isLetter(c) || Character.isDigit(c));
        }
    }
}
