package com.mathworks.mlwidgets.html;

import com.mathworks.html.CharsetDetectionStrategy;
import com.mathworks.html.HtmlSourceReader;
import com.mathworks.html.Url;
import com.mathworks.html.UrlFilter;
import com.mathworks.html.WebUrl;
import com.mathworks.jmi.Matlab;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class HTMLUtils {
    public static final String DEFAULT_FILE_NOT_FOUND_TEMPLATE =
            getLocalizedClassicDocFilename(Matlab.matlabRoot()+"/toolbox/local/linkerr.html");

    static final String RESDIR = "com.mathworks.mlwidgets.html.resources.";

    private HTMLUtils() {
    }

    public static String getFilenameFromURL (String urlstr) {
        // Decode the URL first and only then find the anchor.
        String filename = needsDecoding(urlstr) ? decodeUrl(urlstr) : urlstr;
        filename = getCanonicalUrl(filename);
        // Only "#" right after "htm" or "html" counts as an anchor, so a '#' anywhere else stays
        // in the file name.
        int tagIndex = getTagIndex(filename);

        if (tagIndex != -1)
            return filename.substring(0, tagIndex);

        return filename;
    }

    public static String getURLStringFromFile (File file) {
        // A UNC path starts with two backslashes; this is read from the absolute path before toURI
        // changes its form.
        boolean isUNC = file.getAbsolutePath().startsWith("\\\\");
        String url;

        try {
            url = file.toURI().toURL().toString();
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        // UNC paths get an extra leading slash after the "file:" scheme.
        if (isUNC) {
            // Expects the form File.toURI gives for a UNC share, four slashes and then the host;
            // the next step adds a fifth.
            assert Pattern.matches( "file:\\/\\/\\/\\/[^\\/].*", url);
            url = "file:/" + url.substring("file:".length());
            assert Pattern.matches( "file:\\/\\/\\/\\/\\/[^\\/].*", url);
        }

        return url;
    }

    /**
     * Get the anchor portion of a URL string
     * @param urlstr the url to parse for an anchor
     * @return the trailing anchor portion of the url string if it is present,
     * or null
     */
    public static String getAnchorFromURL(String urlstr)
    {
        int tagIndex = getTagIndex(urlstr);

        return (tagIndex > -1) ? urlstr.substring(tagIndex + 1) : null;
    }

    public static String getCanonicalFilepath (String filepath) {
        String path = removeQueryString(filepath);
        File f = new File(path);

        // When canonicalisation fails with an IOException the result is an empty string, not the
        // input path.
        String cpath = "";
        try
        {
            cpath = f.getCanonicalPath().replace('\\', '/');
        }
        catch (IOException e)
        {

        }
        return cpath;
    }

    public static String removeQueryString(String path) {
        // The last '?' is taken, so a path with several question marks loses only the part after
        // the final one.
        final int pos = path.lastIndexOf('?');

        if (pos >= 0) {
            return path.substring(0, pos);
        }

        return path;
    }

    public static String createHyperlink(String href, String content) {
        return "<a href=\"" + href + "\">" +content +"</a>";
    }

    static String getUrlStringFromLocation(String filePath) {
        return getUrlStringFromLocation(null, filePath);
    }

    public static String correctSlashes(String urlStr) {
        if (!urlStr.contains(":")) {
            return urlStr.replace('\\','/');
        } else {
            String st = urlStr.substring(0,urlStr.indexOf(':'));
            // Schemes of one char, such as a Windows drive letter, are not treated as schemes, so
            // "C:\x" still gets forward slashes; "matlab:" and "text:" URLs keep their backslashes
            // because their content is not a path.
            if (st.length() < 2 || st.equals("matlab") || st.equals("text")) {
                return urlStr;
            } else {
                return urlStr.replace('\\','/');
            }
        }
    }

    public static String getUrlStringFromLocation(String host, String urlStr) {
        String anchor = urlStr;
        String filePath = getFilenameFromURL(urlStr);
        URL url = getUrlFromLocation(host, filePath);

        String urlString = urlStr;
        if (url != null) {
            urlString = url.toString();

            // The anchor is found in the original string, since getFilenameFromURL has cut it from
            // filePath; the tail from '#' on is added to the rebuilt URL.
            int tagIndex = getTagIndex(anchor);
            if (tagIndex != -1)
                urlString = urlString + anchor.substring(tagIndex);
        }

        // Slashes are fixed before the encoding check, so a backslash is never percent-escaped by
        // this step.
        urlString = correctSlashes(urlString);

        if (needsEncoding(urlString))
            urlString = encodeUrl(urlString);

        return urlString;
    }

    public static URL getUrlFromLocation(String host, String filePath) {
        URL url = null; // Will be returned if the try fails

        if (filePath != null && !filePath.isEmpty()) {
            File file = new File(filePath);

            try {
                // See if the file can be found. If so, the URL is created
                // from the file path. If the file cannot be found (relative
                // URL's will often be invalid at this point) the URL is created
                // from the original argument
                if (file.exists()) {
                    if (PlatformInfo.isWindows() &&
                            !filePath.startsWith("file://" + host) &&
                            filePath.length() > 1 &&
                            (filePath.charAt(1) == ':' ||
                            (host == null && filePath.startsWith("//") &&
                                    !filePath.startsWith("///") ))) {
                        // A drive-letter path such as "C:/x" becomes "///C:/x" so URL sees an
                        // empty authority and does not take "C" for a host.
                        filePath = "///" + filePath;
                    }

                    if (needsEncoding(filePath))
                        filePath = encodeUrl(filePath);

                    // escape the pound character after encoding
                    filePath = filePath.replaceAll("#", "%23");

                    url = new URL("file", host, filePath);
                } else {
                    // Paths that do not exist, often relative ones, are parsed as full URL
                    // strings; anything not in URL form gives null.
                    url = new URL(filePath);
                }
            } catch (MalformedURLException e) {
                // Do nothing - return null;
            }
        }

        return url;
    }


    public static String getCanonicalUrl ( String urlString ) {
        String path;

        if (urlString != null) {
            path = urlString.replace('\\', '/');

            // These are all of the possibilities:
            // 1) starts with forward slash & not a windows system
            // 2) starts with disk letter followed by colon and slash;
            //    let's make sure to convert to restricted system URL form
            // 3) starts with forward slash, 3rd character is disk letter,
            //    4th character is colon: That's the restricted form of
            //    URL for a windows system, so need to convert it to one
            //    that can actually point to a file.
            // 4) starts with UNC double '//'
            if (path.startsWith("file:/")) {
                if (PlatformInfo.isWindows()) {
                    // On Windows a file URL for a UNC share is returned as its "//host/..." path
                    // when that file exists, before the URL parsing below.
                    Matcher m = UNC_URL_PATTERN.matcher(path);
                    if (m.find()) {
                        String filePath = m.group(1);
                        if ( FileUtils.fileExists(filePath)) {
                            return filePath;
                        }
                    }
                }
                try {
                    URL url = new URL(path);
                    path = url.getFile();
                    // getCanonicalFilepath drops any query, so the query and ref are read from the
                    // URL again and added back after it.
                    path = getCanonicalFilepath(path);

                    if (PlatformInfo.isWindows()){
                        // URL.getFile on Windows gives "/C:/x"; the leading slash is dropped so
                        // "C:/x" can be opened as a file.
                        if (path.length() > 2 && path.charAt(0) == '/' && path.charAt(2) == ':')
                            path = path.substring(1);
                    }

                    if (url.getQuery() != null)
                        path = path + "?" + url.getQuery();

                    if (url.getRef() != null)
                        path = path + "#" + url.getRef();

                } catch (MalformedURLException e) {
                    /* ignore */
                }
            } else if (path.startsWith("file:")) {
                // Non-slash "file:" forms just lose the scheme; the rest is used as a path as it
                // stands.
                path = path.substring("file:".length());
            }
        } else {
            path = "";
        }
        return path;
    }


    /**
     * Get the index where the anchor begins in a URL string. This accounts for htm and html
     * @param urlstr the string to look in
     * @return the index of where the anchor portion of the url string begins, or -1 if there is no anchor.
     */
    private static int getTagIndex(String urlstr)
    {
        // "html#" is tried first because "htm#" is never found inside "html#", so a .html file
        // would otherwise get no anchor.
        int tagIndex = urlstr.indexOf("html#");
        if (tagIndex != -1) {
            // Moves the index from the 'h' of "html#" to the '#', e.g. "a.html#x" gives 6, so
            // substring(0, 6) is "a.html" and the anchor starts at 7.
            tagIndex += 4;
        } else {
            tagIndex = urlstr.indexOf("htm#");
            if (tagIndex != -1) {
                tagIndex += 3;
            }
        }
        return tagIndex;
    }

    private final static Pattern WILDCARD_PATTERN = Pattern.compile("\\*");
    private final static Pattern SPACE_PATTERN = Pattern.compile("\\s");
    private final static Pattern INNER_TAG_PATTERN = Pattern.compile("(<[^>]+>)+");
    private final static Pattern BODY_TAG_PATTERN = Pattern.compile("<body.*</body>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private final static Pattern URL_PATTERN = Pattern.compile("\\A[a-z:]{2,}://.*");
    /**
     * Group 1 keeps "//" and the host, which must start with a word char whose next char is not
     * ':', so a drive letter is not taken for a UNC host.
     */
    private final static Pattern UNC_URL_PATTERN = Pattern.compile("file:/*(//\\w[^:].*)$");
    /**
     * Matches each run of chars between '&' and '=' separators, so names and values are encoded
     * one at a time and the separators stay as they are.
     */
    private final static Pattern QUERYSTRING_ENCODE_PATTERN = Pattern.compile("[^&=]+");
    private final static Pattern NON_ASCII_PATTERN = Pattern.compile("[^\\x00-\\x7f]+");

    public static boolean isValidUrl(CharSequence text) {
        return URL_PATTERN.matcher(text).lookingAt();
    }

    public static boolean doesFileExist ( String url ) {
        return new File( getFilenameFromURL(url).replaceFirst("^file://", "") ).exists() ;
    }

    public static ResourceBundle sRes = ResourceBundle.getBundle( "com.mathworks.mlwidgets.html.resources.RES_HTMLRenderer" );

    public static String highlightHtml(String html, String[] strings) {
        StringBuilder sb = new StringBuilder();
        // Generate the CSS styles for the highlighting.
        int maxColorCount = strings.length > sHighlightColors.length ? sHighlightColors.length : strings.length;
        for (int cssi = 0; cssi < maxColorCount; cssi++) {
            sb.append("<style type=\"text/css\"><!--");
            sb.append(".highlight").append(cssi); // Each highlight tag is numbered.
            sb.append("{background:#").append(getHighlightColor(cssi));
            sb.append("; color:black}");
            sb.append("--></style>");  //$NON-NLS-1$
            sb.append("\n");
        }

        Matcher bodyMatcher = BODY_TAG_PATTERN.matcher(html);
        // Only the body is highlighted, so keywords in the head, such as the title, are not
        // wrapped.
        if (bodyMatcher.find()) {
            // highlight only the <body> section.
            sb.append(html.substring(0, bodyMatcher.start()));
            String bodyHtml = bodyMatcher.group();
            for (int i = 0; i < strings.length; i++) {
                // Each keyword runs on the output of the one before, so later patterns also see
                // the font tags added earlier and must match across them.
                bodyHtml = highlightKeyword(bodyHtml, strings[i], i);
            }
            sb.append(bodyHtml);
            sb.append(html.substring(bodyMatcher.end()));
        } else {
            // usually we should have a body section. Otherwise handle the full string.
            for (int i = 0; i < strings.length; i++) {
                html = highlightKeyword(html, strings[i], i);
            }
            sb.append(html);
        }

        return sb.toString();
    }

    private static String highlightKeyword(CharSequence csSource, String strKeyword, int i) {
        // Caps the class at highlight4, the last color defined, so a sixth keyword does not point
        // at a class with no style.
        String strClassAndSpan = "<font class=\"highlight"+ (i <= 4 ? i : 4) +"\">";
        boolean useSingleByteOnlyRegexp = useNoWordBreakHighlightRegexp(strKeyword);

        Pattern pattern = buildKeywordPattern(strKeyword, useSingleByteOnlyRegexp);
        Matcher matcher = pattern.matcher(csSource);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // note the matched HTML tags may also contain the key word to be
            // replace, so have to process the tags as follows
            String tags = matcher.group(2);
            // Tags inside the match are wrapped with a close and reopen of the font, so highlights
            // never contain a tag; '$' and '\' are then escaped for appendReplacement.
            String newTags = INNER_TAG_PATTERN.matcher(tags).replaceAll("</font>$0"+strClassAndSpan).replaceAll("([\\$\\\\])", "\\\\$0");
            if (useSingleByteOnlyRegexp) {
                matcher.appendReplacement(sb, "$1"+strClassAndSpan+newTags+"</font>");
            } else {
                // Group 3, the word break after the keyword, is consumed by the match, so it is
                // put back after the closing font tag.
                matcher.appendReplacement(sb, "$1"+strClassAndSpan+newTags+"</font>$3");
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     *
     * @param strKeyword (input) keyword to be highlighted
     * @param useSingleByteOnlyRegexp whether word boundaries are left out of the pattern
     * @return Pattern regexp will used to perform the pattern match
     */
    private static Pattern buildKeywordPattern(String strKeyword, boolean useSingleByteOnlyRegexp) {
        // A '*' in the keyword becomes \w*, so "plot*" matches "plot" and "plotyy".
        // Other regex metacharacters in the keyword are escaped so they match literally.
        String strKeywordPattern = WILDCARD_PATTERN.matcher(strKeyword.replaceAll("[\\\\\\[\\](){}.+?^$|]", "\\\\$0")).replaceAll("\\\\w*");
        boolean keywordContainsWhitespace = false;
        Matcher whitespaceMatcher = SPACE_PATTERN.matcher(strKeywordPattern);
        if (whitespaceMatcher.find()) {
            keywordContainsWhitespace = true;
            // find whitespaces in the keyword and let them match '_' and all
            // non-word characters (except for html special entities, which
            // starts with '&' and ends with ';'), with optional html tags,
            // so the following will be able to match for example search for "a b"
            // will be able to match with all of the following text,
            //      a b
            //      a_b
            //      a<font class=highlight>b
            //      a</font>b
            //      a&nbsp;b
            //      a   b
            //      a<font class=highlight>b</font><font class=highlight></font>* c
            // Note, all others non-alphanumeric characters can match the
            // whitespace as well, for example, for search "a b",
            //      a+b
            //      a-b
            //      a$b
            //      a/b
            //      a\b
            //      a=b
            // etc
            // One thing to keep in mind is that if user search for "a b b", this
            // is turned into a regular expression like this: (a[\W_...]+)(b[\W_...]+b).
            // This means that the 2nd 'b' will consume the 3rd 'b' if any, and
            // the 3rd 'b' will not be italicized
            String whitespacesMatch =  "(?:<[^>]+>|[\\\\W_]|&(?:\\\\w+|#(?:\\\\d{3,4}|x[a-fA-F\\\\d]{2}));)+";
            strKeywordPattern = whitespaceMatcher.replaceAll(whitespacesMatch);
        }
        // \G ties each match to the end of the one before; the atomic group skips whole tags and
        // single chars up to the keyword, so text inside a tag is never highlighted.
        StringBuilder sbKey = new StringBuilder("\\G((?><[^>]*>|");
        if (!keywordContainsWhitespace) {
            // if the keyword does not contain whitespace and it match
            // an html special entity, then don't match it since we have
            // a html tag search
            sbKey.append("&").append(strKeywordPattern).append(";|");
        }
        sbKey.append(".)*?");
        // With no word-break checks, the keyword can match inside a longer run of text, for
        // languages written without spaces.
        if (!useSingleByteOnlyRegexp) {
            sbKey.append("(?:\\b|_)");
        }
        sbKey.append(")");  // Capturing group #1
        sbKey.append("(").append(strKeywordPattern).append(")"); // Capturing group #2
        if (!useSingleByteOnlyRegexp) {
            sbKey.append("(\\b|_)");  // Capturing group #3
        }

        String strPattern = sbKey.toString();
        return Pattern.compile(strPattern, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    }

    /**
     *
     * @param strKeyword keyword to be highlighted
     * @return whether or not we will be using a less strict regular expression
     *         to highlight keyword
     */
    private static boolean useNoWordBreakHighlightRegexp(String strKeyword) {
        if (isLocaleNoWordBreak()) {
            for (char c : strKeyword.toCharArray()) {
                // Only a char above 255 in a CJK locale turns off word breaks; a Latin keyword in
                // the same locale still uses \b.
                if (c > 255) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isLocaleNoWordBreak() {
        return isLocaleNoWordBreak(Locale.getDefault());
    }

    public static boolean isLocaleNoWordBreak(final Locale locale) {
        final Set<LanguageLocale> noWordBreakLangauges =
            EnumSet.of(LanguageLocale.JAPANESE, LanguageLocale.SIMPLIFIED_CHINESE,
                           LanguageLocale.KOREAN);
        LanguageLocale langLocale = LanguageLocale.fromLocale(locale);
        // Locales that LanguageLocale does not map are treated as using word breaks.
        return (langLocale == null) ? false : noWordBreakLangauges.contains(langLocale);
    }

    private static String[] sHighlightColors = { "FFFF00", "90EE90", "ADD8E6", "FFA500", "FFC0CB" };

    static String getHighlightColor(int index) {
        // Index must be 0 to 4; a larger index throws ArrayIndexOutOfBoundsException.
        return sHighlightColors[index];
    }

    private static final UrlFilter EXTERNAL_URL_FILTER = new ExternalUrlFilter();

    /**
     * Encodes a URL using the UTF-8 transformation scheme.
     *
     * @param url The URL to encode.
     *
     * @return The URL encoded using the UTF-8 transformation scheme, or
     *         {@code null} if {@code url} is {@code null}.
     *
     * @see #encodeUrl(String, String)
     */
    public static String encodeUrl(final String url) {
        try {
            return encodeUrl(url, "UTF-8");
        }
        catch (UnsupportedEncodingException uee) {
            // UTF-8 is a standard charset on every Java platform, so this branch is not expected
            // to run; with assertions off the input is returned unchanged.
            assert (false) : "We should be able to encode URLs using UTF-8";
            return url;
        }
    }

    /**
     * Encodes a URL using the specified transformation scheme.
     *
     * @param url         The URL to encode.
     * @param encodingStr The name of the encoding to use for the
     *                    transformation.
     *
     * @return The URL encoded using the specified transformation scheme, or
     *         {@code null} if {@code url} is {@code null}.
     */
    public static String encodeUrl(final String url, final String encodingStr)
        throws UnsupportedEncodingException {

        if (url == null || url.isEmpty()) {
            return url;
        }

        // The URL passed to this method should not have been encoded before
        // (during our processing of that URL or previously), so the only valid
        // characters it should contain are alphanumeric characters, special
        // URL characters, and the '%' character only if it is followed by two
        // hexadecimal digits of an escaped character.
        //
        // We assume that the URL should have an escaped character if the '%'
        // character is followed by two hexadecimal digits.

        try {
            final int quesMarkIndex = url.indexOf('?');

            if (quesMarkIndex > -1) {
                String baseUrlPart = url.substring(0, quesMarkIndex);
                String queryStr = url.substring(quesMarkIndex + 1);

                // Only the first '?' splits base from query; any later '?' is left to the query
                // encoder.
                queryStr = encodeBaseUrl(baseUrlPart, encodingStr) + '?' +
                           encodeQueryString(queryStr, encodingStr);

                return queryStr;
            }
            else {
                return encodeBaseUrl(url, encodingStr);
            }
        }
        catch (UnsupportedEncodingException uee) {
            throw uee;
        }
        catch (RuntimeException re) {
            throw new UnsupportedEncodingException();
        }
    }

    /**
     * Decodes a URL using the UTF-8 transformation scheme.
     *
     * @param url The URL to decode.
     *
     * @return The URL decoded using the UTF-8 transformation scheme, or
     *         {@code null} if {@code url} is {@code null}.
     *
     * @see #decodeUrl(String, String)
     */
    public static String decodeUrl(final String url) {
        try {
            return decodeUrl(url, "UTF-8");
        }
        catch (UnsupportedEncodingException uee) {
            assert (false) : "We should be able to decode URLs using UTF-8";
            return url;
        }
    }

    /**
     * Decodes a URL using the specified transformation scheme.
     *
     * @param url         The URL to decode.
     * @param encodingStr The name of the encoding to use for the
     *                    transformation.
     *
     * @return The URL decoded using the specified transformation scheme, or
     *         {@code null} if {@code url} is {@code null}.
     */
    public static String decodeUrl(final String url, final String encodingStr)
        throws UnsupportedEncodingException {

        if (url == null || url.isEmpty()) {
            return url;
        }

        // Leave the '+' signs in the base URL. There are times where they
        // actually represent '+' signs instead of spaces.

        try {
            final int quesMarkIndex = url.indexOf('?');

            if (quesMarkIndex > -1) {
                String baseUrlPart = url.substring(0, quesMarkIndex);
                String queryStr = url.substring(quesMarkIndex + 1);

                queryStr = decodeBaseUrl(baseUrlPart, encodingStr) + '?' +
                           decodeQueryString(queryStr, encodingStr);

                return queryStr;
            }
            else {
                return decodeBaseUrl(url, encodingStr);
            }
        }
        catch (UnsupportedEncodingException uee) {
            throw uee;
        }
        catch (RuntimeException re) {
            throw new UnsupportedEncodingException();
        }
    }

    /**
     * Encodes the base portion of a URL (the string excluding the query
     * string) using the specified transformation scheme.
     */
    private static String encodeBaseUrl(final CharSequence url,
                                        final String encodingStr)
        throws UnsupportedEncodingException {

        final StringBuilder buf = new StringBuilder();

        for (int i = 0; i < url.length(); i++) {
            final char ch = url.charAt(i);

            // TO_UPPER is a space, so spaces, '%' and every char at or above 0x80 are
            // percent-escaped byte by byte in the given charset; all other characters pass through
            // unchanged.
            if (ch >= 0x80 || ch == TO_UPPER || ch == '%') {
                // Each char is encoded on its own, so a surrogate pair is split into two chars
                // that the charset cannot map as a pair.
                final byte[] b = String.valueOf(ch).getBytes(encodingStr);

                for (int j = 0; j < b.length; j++) {
                    buf.append('%');

                    // The top half of the byte is the upper character.
                    char c = Character.forDigit((b[j] >> 4) & 0xf, 16);

                    if (Character.isLetter(c)) {
                        // TO_UPPER is the space character (0x20), so subtracting it turns the
                        // lowercase hex digits from Character.forDigit into uppercase, e.g. 'a'
                        // (0x61) becomes 'A' (0x41).
                        c -= TO_UPPER;
                    }

                    buf.append(c);

                    // The bottom half of the byte is the lower character.
                    c = Character.forDigit(b[j] & 0xf, 16);

                    if (Character.isLetter(c)) {
                        c -= TO_UPPER;
                    }

                    buf.append(c);
                }
            }
            else {
                buf.append(ch);
            }
        }

        return buf.toString();
    }

    /**
     * Decodes the base portion of a URL (the string excluding the query
     * string) using the specified transformation scheme.
     */
    private static String decodeBaseUrl(final String url,
                                        final String encodingStr)
        throws UnsupportedEncodingException {

        byte[] b;
        int c;
        final int len = url.length();
        final StringBuilder buf = new StringBuilder();

        for (int i = 0; i < len; ) {
            c = url.charAt(i);

            if (c == '%') {
                int idx = 0;
                // Each escape takes three chars, so (len - i) / 3 bounds how many bytes the rest
                // of the string can hold; "%41%42" at i = 0 gives room for 2.
                b = new byte[(len - i) / 3];

                // Collect a run of consecutive escaped bytes.
                do {
                    // A '%' not followed by two hex digits makes substring or parseInt throw;
                    // decodeUrl turns that RuntimeException into UnsupportedEncodingException.
                    b[idx++] = (byte) Integer.parseInt(
                                         url.substring(i + 1, i + 3), 16);

                    i += 3;
                    c = i < len ? url.charAt(i) : -1;
                }
                while (c == '%' && i + 2 < url.length());

                // Bytes are decoded as one run, so "%C3%A9" in UTF-8 gives a single 'é' and not
                // two chars.
                buf.append(new String(b, 0, idx, encodingStr));
            }
            else {
                buf.append((char) c);
                i++;
            }
        }

        return buf.toString();
    }

    /**
     * Encodes a query string using the specified transformation scheme.
     */
    private static String encodeQueryString(final String queryStr,
                                            final String encodingStr) {

        try {
            Matcher matcher = QUERYSTRING_ENCODE_PATTERN.matcher(queryStr);
            StringBuffer sb = new StringBuffer();

            while (matcher.find()) {
                // URLEncoder output contains only '%', '+' and URL-safe chars, so it needs no
                // quoting in the replacement, unlike the decoded text.
                matcher.appendReplacement(sb,
                                          URLEncoder.encode(matcher.group(),
                                                            encodingStr));
            }

            matcher.appendTail(sb);

            return sb.toString();
        }
        catch (UnsupportedEncodingException uee) {
            // Returns the query string unencoded when the charset is unknown, so a call for an
            // unknown charset can still succeed when there is a query string.
            return queryStr;
        }
    }

    /**
     * Decodes a query string using the specified transformation scheme.
     */
    private static String decodeQueryString(final String queryStr,
                                            final String encodingStr) {

        try {
            Matcher matcher = QUERYSTRING_ENCODE_PATTERN.matcher(queryStr);
            StringBuffer sb = new StringBuffer();

            while (matcher.find()) {
                matcher.appendReplacement(sb,
                                          Matcher.quoteReplacement(
                                              URLDecoder.decode(matcher.group(),
                                                                encodingStr)));
            }

            matcher.appendTail(sb);

            return sb.toString();
        }
        catch (UnsupportedEncodingException uee) {
            return queryStr;
        }
    }

    public static boolean needsEncoding(final String url) {
        return checkUrlForEncoding(url) == EncodingStatus.NEEDS_ENCODING;
    }

    public static boolean needsDecoding(final String url) {
        return checkUrlForEncoding(url) == EncodingStatus.NEEDS_DECODING;
    }

    private static EncodingStatus checkUrlForEncoding(final String url) {
        if (url == null || url.isEmpty()) {
            return EncodingStatus.OK;
        }

        final int quesMarkIndex = url.indexOf('?');
        EncodingStatus strStatus;

        if (quesMarkIndex > -1) {
            String baseUrlPart = url.substring(0, quesMarkIndex);
            String queryStr = url.substring(quesMarkIndex + 1);

            // checkPlus is false for the base part, so a '+' there is kept as a literal plus, in
            // line with decodeBaseUrl.
            EncodingStatus status = checkUrlPartForEncoding(baseUrlPart,
                                                            false);

            // Encoding wins over decoding: a base part that needs encoding ends the check before
            // the query string is looked at.
            if (status == EncodingStatus.NEEDS_ENCODING) {
                return status;
            }

            strStatus = checkQueryStringForEncoding(queryStr);

            if (strStatus == EncodingStatus.NEEDS_ENCODING) {
                return strStatus;
            }

            if (status == EncodingStatus.NEEDS_DECODING ||
                strStatus == EncodingStatus.NEEDS_DECODING) {

                return EncodingStatus.NEEDS_DECODING;
            }

            return EncodingStatus.OK;
        }
        else {
            return checkUrlPartForEncoding(url, false);
        }
    }

    private static EncodingStatus checkUrlPartForEncoding(
                                      final String url,
                                      final boolean checkPlus) {

        EncodingStatus status = EncodingStatus.OK;

        for (int i = 0; i < url.length(); ++i) {
            char ch = url.charAt(i);

            if (ch == '%') {
                if (isEscapedCharacter(url, i)) {
                    status = EncodingStatus.NEEDS_DECODING;
                    // Skips the two hex digits so they are not scanned again as plain characters.
                    i += 2;
                }
                else {
                    // A % that isn't part of an escaped character (i.e. an
                    // unescaped % in a path, an unescaped % at the end of a
                    // string, etc.) needs to be escaped rather than decoded.
                    // Otherwise it will not be recognized properly as an
                    // escaped character during decoding.
                    return EncodingStatus.NEEDS_ENCODING;
                }
            }
            else if (checkPlus && ch == '+') {
                // The only place where spaces would be encoded as '+' instead
                // of %20 is in the query string portion of a URL. Though we've
                // traditionally left the '+' signs in the base URL for special
                // cases in which they are actually supposed to be there in the
                // decoded URL. In the query string, however, if we encounter a
                // '+' we need to definitely consider it a space.
                status = EncodingStatus.NEEDS_DECODING;
            }
            else if (ch >= 0x80 || ch == TO_UPPER) {
                // Returns at once, so NEEDS_ENCODING outranks any NEEDS_DECODING seen earlier in
                // the same part.
                return EncodingStatus.NEEDS_ENCODING;
            }
        }

        return status;
    }

    private static EncodingStatus checkQueryStringForEncoding(
                                      final CharSequence queryStr) {

        final Matcher matcher = QUERYSTRING_ENCODE_PATTERN.matcher(queryStr);
        EncodingStatus status = EncodingStatus.OK;

        while (matcher.find()) {
            // Each name or value between '&' and '=' is checked with checkPlus on, so a '+' there
            // counts as an encoded space.
            switch (checkUrlPartForEncoding(matcher.group(), true)) {
                case NEEDS_ENCODING:
                    return EncodingStatus.NEEDS_ENCODING;

                case NEEDS_DECODING:
                    status = EncodingStatus.NEEDS_DECODING;
                    break;
            }
        }

        return status;
    }

    private static boolean isEscapedCharacter(final String url, final int i) {
        // A '%' needs two more chars after it; at i = len - 2 the length is below i + 3, so it is
        // not treated as an escape.
        if (url.length() < i + 3) {
            return false;
        }

        return url.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}");
    }

    public static boolean compareFiles(String path1, String path2) {
        URI uri1 = getUri(path1);
        URI uri2 = getUri(path2);

        // Two unresolvable paths are not equal, even if the strings are the same.
        return uri1 != null && uri2 != null && uri1.equals(uri2);

    }

    private static URI getUri(String path) {
        String filePath = getCanonicalUrl(path);
        if (FileUtils.fileExists(filePath))
                return (new File(filePath)).toURI();

        // A URL that is a valid "file" URL but not an existing path is built through URL.toURI,
        // which throws on chars a URI does not allow; any failure gives null.
        if (isValidUrl(filePath) && filePath.startsWith("file")) {
            try {
                filePath = getCanonicalUrl(filePath);
                return new URL(filePath).toURI();
            } catch (Exception e) {
                return null;
            }
        }
        try {
            return new URI(filePath);
        } catch (URISyntaxException e) {
            return null;
        }

    }

    /**
     *
     * @param pageUrl url of the current page
     * @param anchor url with an anchor
     * @return true if the anchor's target lies on the current page
     */
    public static boolean isTargetOnPage(String pageUrl, String anchor) {
        if (pageUrl == null) return false;

        int targetIndex = anchor.indexOf('#');
        if (targetIndex > -1) {
            // The target is compared without its fragment, and the page URL loses its fragment
            // too, so "a.html#x" is on page "a.html#y".
            anchor = anchor.substring(0, targetIndex);

            int sourceIndex = pageUrl.indexOf('#');
            if (sourceIndex > -1)
                pageUrl = pageUrl.substring(0, sourceIndex);

            return compareFiles(pageUrl, anchor);
        }

        return false;
    }

    public static String encodeNonAscii(final CharSequence text) {
        if (text == null) return null;

        final Matcher matcher = NON_ASCII_PATTERN.matcher(text);
        final StringBuffer result = new StringBuffer();

        while (matcher.find()) {
            String mg = matcher.group();
            // The output holds only "&#x", hex digits and ';', so no quoting is needed for
            // appendReplacement.
            matcher.appendReplacement(result,  toHtmlEntities(mg));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String toHtmlEntities(String mg) {
        StringBuilder sb = new StringBuilder();
        for (char ch : mg.toCharArray()) {
            sb.append("&#x");
            // Each UTF-16 char becomes its own entity, so a supplementary char gives two surrogate
            // entities, not one code point.
            sb.append(Integer.toHexString(ch));
            sb.append(';');
        }
        return sb.toString();
    }

    private static final char TO_UPPER = ' ';

    private static final String MATLAB_URL_PREFIX = "matlab:";
    public static String buildMatlabEvalString(final String urlStr, final int desktopId) {
        return new MatlabRequestUrl(cleanUpMatlabUrl(urlStr)).buildMatlabEvalString(desktopId);
    }

    private static String cleanUpMatlabUrl(String urlStr) {
        // Decode the url and strip the "matlab:" prefix
        if (needsDecoding(urlStr)) {
            urlStr = decodeUrl(urlStr);
        }
        if (urlStr.startsWith(MATLAB_URL_PREFIX)) {
            urlStr = urlStr.substring(MATLAB_URL_PREFIX.length());
        }
        return urlStr;
    }

    public static String getFileNotFoundText(final String brokenURL, final String title, boolean missingFile) {
        return getFileNotFoundText(DEFAULT_FILE_NOT_FOUND_TEMPLATE, brokenURL, title, missingFile);
    }

    /**
     *
     * @param template - path of the template file
     * @param brokenURL - original url
     * @param title - reason why the file cannot be displayed
     * @param missingFile - whether or not the file is indeed missing
     * @return HTML for the page to be displayed on missing or unavailable file
     */
    public static String getFileNotFoundText(final String template, final String brokenURL, final String title, final boolean missingFile) {
        String retVal = getFileNotFoundTemplate(template);
        String escapedURL = StringEscapeUtils.escapeHtml(brokenURL);
        // Each placeholder is replaced once only; with missingFile the title is a localized
        // message, otherwise the escaped URL.
        retVal = StringUtils.replaceOnce(retVal, "==TITLE===", (missingFile ? sRes.getString("alert.noFileOrURL"): escapedURL));
        // The toolbox path gets forward slashes so it can be used in a URL inside the template.
        retVal = StringUtils.replaceOnce(retVal, "$toolbox", (Matlab.matlabRoot() + "/toolbox").replace('\\', '/'));
        retVal = StringUtils.replaceOnce(retVal, "==BROKEN_URL===", escapedURL);

        retVal = StringUtils.replaceOnce(retVal, "==REASON===", title == null ? "" : title);
        return retVal;
    }

    private static String getFileNotFoundTemplate(final String template) {
        String text = null;

        try {
            text = org.apache.commons.io.FileUtils.readFileToString(new File(template));
        }
        catch (IOException ioe) {
            // Used when the template cannot be read; it holds the TITLE and BROKEN_URL
            // placeholders but no REASON, so the title text is dropped.
            text = "<html><title>==TITLE===</title><body>File ==BROKEN_URL=== not found.</body></html>";
        }

        return text;
    }
    /**
     * Finds the Localized version of the file from the en directory and returns that File. If it isn't there,
     * it will choose the English version.
     *
     * @param fileName String path of file you look to find the Localized version of
     *   (i.e. somePath/textmessagecatalog.xml)
     * @return path of the localized file if it exists, otherwise fileName
     */
    public static String getLocalizedClassicDocFilename(String fileName)
    {
        String returnName = fileName;
        // Do a lookup in the Locale - if English, then just return the default file name, since that should
        // already be correct
        String localLang = Locale.getDefault().getLanguage();
        // Only the language code is checked, so every English locale uses the default file.
        if (!localLang.equals("en"))
        {
            // If localized, find the directory of this folder
            File origFile = new File(fileName);
            String fileDir = origFile.getParent();
            // Look for a file with the same name in a language subdirectory of fileDir.
            // If it exists, return it.
            String alternateName = fileDir + File.separator + localLang + File.separator  + origFile.getName();
            File alternateFile = new File(alternateName);
            if (alternateFile.exists()) {
                returnName = alternateName;
            }
        }
        return returnName;
    }

     /**
     *
     * @param urlStr - String representation of the url
     * @return true if the url is an external URL
     */
    public static boolean isExternalUrl(String urlStr) {
        return isExternalUrl(Url.parseSilently(urlStr));
    }

    /**
     *
     * @param url - Url object
     * @return true if the url is an external URL
     */
    public static boolean isExternalUrl(Url url) {
        return EXTERNAL_URL_FILTER.acceptUrl(url);
    }

    private enum EncodingStatus {OK, NEEDS_ENCODING, NEEDS_DECODING};

    private static class ExternalUrlFilter implements UrlFilter {
        private final Set<String> fLocalhostValues =
            new HashSet<String>(Arrays.asList("localhost", "127.0.0.1"));

        @Override
        public boolean acceptUrl(Url url) {
            boolean result = false;
            if (url != null) {
                boolean isHttpUrl = url.getType().equals(Url.UrlType.WEB);

                if (isHttpUrl) {
                    // Only web URLs are external, and only when the host is not a localhost name;
                    // a file or other URL type, or null, gives false.
                    String host = ((WebUrl)url).toURL().getHost();
                    result = !fLocalhostValues.contains(host);
                }
            }

            return result;
        }
    }

    /**
     * Gets the source of a local or remote file in the default character set.
     *
     * @return The source, or <code>null</code> if it cannot be read.
     */
    public static String getSource(final String location) {
        return getSource(location, CharsetDetectionStrategy.getDefaultCharsetStrategy());
    }

    /**
     * Gets the source of a local or remote file using the given character set detection strategy.
     *
     * @return The source, or <code>null</code> if it cannot be read.
     */
    public static String getSource(final String location, final CharsetDetectionStrategy strategy) {
        return HtmlSourceReader.getSource(location, strategy);
    }
}
