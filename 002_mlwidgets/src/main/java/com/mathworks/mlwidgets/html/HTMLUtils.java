package com.mathworks.mlwidgets.html;

import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLUtils
{
    static final String RESDIR = "com.mathworks.mlwidgets.html.resources.";

    public static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_HTMLRenderer"); //$NON-NLS-1$

    // fixme - Why aren't these in a resource file?
    private static String[] sHighlightColors = {"FFFF00", "90EE90", "ADD8E6", "FFA500", "FFC0CB"};
    private static final Pattern sWildcardPattern = Pattern.compile("\\*");
    private static final Pattern sSpacePattern = Pattern.compile("\\s");
    private static final Pattern sInnerTagPattern = Pattern.compile("(<[^>]+>)+");
    private static final Pattern sBodyTagPattern = Pattern.compile("<body.*</body>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    private static final Pattern URL_PATTERN = Pattern.compile("\\A[a-z:]{2,}://.*"); //$NON-NLS-1$

    /**
     * Handle a Windows UNC path embedded in a file: URL by converting it to the
     * form which makes Java happy.
     */
    private static final Pattern UNC_URL_PATTERN = Pattern.compile("file:/*(//\\w[^:].*)$");

    private static final Pattern QUERYSTRING_ENCODE_PATTERN = Pattern.compile("[^&=]+");

    private static final char TO_UPPER = 'a' - 'A';

    private enum EncodingStatus { OK, NEEDS_ENCODING, NEEDS_DECODING }

    private HTMLUtils() {}

    public static String getFilenameFromURL(String str) {
        str = getCanonicalUrl(str);

        int index = getTagIndex(str);

        if (index != -1) {
            str = str.substring(0, index);
        }

        if (needsDecoding(str)) {
            str = decodeUrl(str);
        }

        return str;
    }

    public static String getAnchorFromURL(String str) {
        int index = getTagIndex(str);

        return index > -1 ? str.substring(index + 1) : null;
    }

    public static String getCanonicalFilepath(String filename) {
        String name = ""; //$NON-NLS-1$

        File file = new File(filename);

        try {
            name = file.getCanonicalPath().replace('\\', '/');
        } catch (IOException e) {
            //these we will just ignore
        }

        return name;
    }

    static String getUrlStringFromLocation(String location) {
        return getUrlStringFromLocation(null, location);
    }

    static String correctSlashes(String location) {
        if(location.contains(":")) { //$NON-NLS-1$
            String url = location.substring(0, location.indexOf(':'));
            // We may have a drive letter, and need to fix slashes from
            // there onward.
            if((url.length() < 2) || url.equals("matlab") || url.equals("text")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                return location;
            else
                return location.replace('\\', '/');
        } else {
            return location.replace('\\', '/');
        }

    }


    /***********************************************************************************************************
     * Get string url prepared for various webPane/urlString/uri conversions.
     *
     * @param base The string base directory, may be null.
     * @param location the string filepath or url, cannot be null.
     *
     * @return the url string.
     ***********************************************************************************************************
     */
    static String getUrlStringFromLocation(String base, String location) {
        // since this string may get changed and then returns we go with the assumption
        // that the tag stuffing is correct to begin with so we must hold it until the end.
        final String originalLocation = location;

        // The anchor is stripped before the URL is built and re-appended afterwards, because
        // getUrlFromLocation escapes '#' as %23.
        URL url = getUrlFromLocation(base, getFilenameFromURL(originalLocation));

        if (url != null) {
            location = url.toString();
            // handle adding back on any tags

            final int index = getTagIndex(originalLocation); // get the originals tag index

            if (index != -1) {
                location += originalLocation.substring(index); // add the new location but original tag
            }
        }

        // Slashes are normalised before the encoding check, so backslashes in Windows paths never
        // reach encodeUrl.
        location = correctSlashes(location);
        if (needsEncoding(location)) {
            location = encodeUrl(location);
        }

        return location;
    }

    static URL getUrlFromLocation(String base, String filename) {
        URL urlVal = null;

        if (filename == null || filename.length() == 0) {
            return urlVal;
        }

        File file = new File(filename);

        try {
            // File wants a base for this to work correctly.
            // If the file exists then java did not like it to begin with so we help him out.
            if (file.exists()) {
                String path = filename;

                // detect for winows paths on windows machine.
                if (PlatformInfo.isWindows()) {
                    // if the filename does not start with "file://"+ base then we need to
                    // flush our // file with a third slash. when on microsoft have to have i/e: /// for web alis
                    if (!filename.startsWith("file://" + base) &&
                        filename.length() > 1 && (filename.charAt(1) == ':' ||
                                                  ((base == null) && filename.startsWith("//") && !filename.startsWith("///")))) {
                        // Straight path e.g. c:/whatever/here
                        // And Java is sick of us not putting in 3 slashes, get over it.
                        path = "///" + filename; //$NON-NLS-1$ // three slashes for java-win32 policy
                    }
                }

                if (needsEncoding(path)) {
                    path = encodeUrl(path);
                }

                // Java would treat # as the start of a reference, so escape it
                path = path.replaceAll("#", "%23"); //$NON-NLS-1$ //$NON-NLS-2$

                // Only reached for an existing local file; any other string is parsed as a full
                // URL and yields null if it is malformed.
                urlVal = new URL("file", base, path);
            } else {
                urlVal = new URL(filename);
            }
        } catch (MalformedURLException mue) {
            //if it is not in these forms then we will just
            //return null anyway.
        }

        return urlVal;
    }

    /**
     * Converts the given link to an absolute path (if it isn't already), and
     * ensures that it is in canonical form for the given platform.
     *
     * @param linkText
     *            The link we want to convert.
     *
     * @return The canonicalized version of the link (empty if erroneous input.)
     */
    public static String getCanonicalUrl(String linkText) {
        String result;

        if(linkText != null) {
            result = linkText.replace('\\', '/');

            // Handle canonicalization for any kind of file url link.
            if(result.startsWith("file:/")) {
                // It may be a Windows UNC path. Java has a hard-coded assumption that one is always connecting
                // to an http server on remote machines. Convert such URLs to a simple path.
                if(PlatformInfo.isWindows()) {
                    Matcher m = UNC_URL_PATTERN.matcher(result);

                    if(m.find()) {
                        String uncPath = m.group(1);

                        // A UNC path is returned as a plain path only if the file exists;
                        // otherwise normal URL parsing continues.
                        if(FileUtils.fileExists(uncPath)) {
                            return uncPath;
                        }
                    }
                }

                try {
                    URL url = new URL(result);
                    String file = url.getFile();

                    result = getCanonicalFilepath(file);

                    // If we have something like "/f:/foo" change it to "f:/foo".
                    if ( PlatformInfo.isWindows() &&
                       result.length() > 2 &&
                       result.charAt(0) == '/' &&
                       result.charAt(2) == ':') {
                       result = result.substring(1);
                    }

                    String ref = url.getRef();

                    if(ref != null) {
                        result += "#" + ref; //$NON-NLS-1$
                    }
                } catch (MalformedURLException ex) {
                    // nothing to do here, just return the initial string.
                }
            } else if(result.startsWith("file:")) {
                // A "file:" prefix without a slash is just removed, so "file:c:/x" becomes "c:/x".
                result = result.substring(5);
            }
        } else {
            result = ""; //$NON-NLS-1$
        }

        return result;
    }

    /**
     * Returns the index of the '#' following an .html or .htm name, or -1 if there is none.
     */
    private static int getTagIndex(String str)
    {
        // The '#' is only treated as an anchor after ".html" or ".htm"; "page.html#top" gives the
        // index of '#', and "a#b" gives -1.
        int index = str.indexOf("html#");
        if (index != -1) {
            index += 4;
        } else {
            index = str.indexOf("htm#");
            if (index != -1) {
                index += 3;
            }
        }
        return index;
    }

    static boolean isValidUrl(String possibleUrl) {
        return URL_PATTERN.matcher(possibleUrl).lookingAt();
    }

    public static boolean doesFileExist(String filename) {
        String realFilename = getFilenameFromURL(filename);

        // See if the file is within a .jar file.
        if (realFilename.startsWith("jar:")) { //$NON-NLS-1$
            JarInfo jarInfo = new JarInfo(realFilename);
            try {
                return jarInfo.exists();
            } finally {
                jarInfo.close();
            }
        } else {
            // Strip off any leading "file://" if it exists.
            realFilename = realFilename.replaceFirst("^file://", ""); //$NON-NLS-1$ //$NON-NLS-2$

            return new File(realFilename).exists();
        }
    }

    public static String getSource(String filename) {
        String realFilename = getFilenameFromURL(filename);

        String source = null;

        // Plain file paths are read directly; jar:, file: and other URLs are only tried when that
        // fails.
        if (!isValidUrl(realFilename)) {
            if (FileUtils.fileExists(realFilename)) {
                return FileUtils.getFileContents(realFilename);
            }
        }

        // See if the file is within a .jar file.
        if (realFilename.startsWith("jar:")) { //$NON-NLS-1$
            JarInfo jarInfo = new JarInfo(realFilename);
            source = jarInfo.getSource();
            jarInfo.close();
        } else if (realFilename.startsWith("file:")) { //$NON-NLS-1$
            // Strip off any leading "file:///" (or "file://") if it exists.
            realFilename = getFilenameFromURL(realFilename);

            realFilename = FileUtils.fromJavaPath(realFilename);

            source = FileUtils.getFileContents(realFilename);
        } else {
            InputStream in;
            try {
                URL url = new URL(realFilename);
                URLConnection connection = url.openConnection();
                connection.connect();
                in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                FileUtils.copyStream(in, out);
                in.close();
                source = out.toString();
            } catch (IOException e) {
                //Just return a null source.
            }
        }

        return source;
    }

    public static String highlightHtml(String html, String[] keywords) {
        StringBuilder sb = new StringBuilder();
        int maxKeywords = keywords.length;
        // At most five style blocks are emitted, matching the five entries of sHighlightColors;
        // getHighlightColor would fail above index 4.
        if (maxKeywords > 5) {
            maxKeywords = 5;
        }

        for (int i = 0; i < maxKeywords; ++i) {
            //Add css classes
            sb.append("<style type=\"text/css\"><!--");
            sb.append(".highlight").append(i).append("{background:#");
            sb.append(getHighlightColor(i));
            sb.append("; color:black}--></style>\n");
        }

        // When a body element is found, only its contents are highlighted, keeping the head and
        // styles untouched.
        Matcher matcher = sBodyTagPattern.matcher(html);
        if (matcher.find()) {
            sb.append(html.substring(0, matcher.start()));
            String text = matcher.group();
            for (int i = 0; i < keywords.length; ++i) {
                text = highlightKeyword(text, keywords[i], i);
            }
            sb.append(text);
            sb.append(html.substring(matcher.end()));
        } else {
            for (int i = 0; i < keywords.length; ++i) {
                html = highlightKeyword(html, keywords[i], i);
            }
            sb.append(html);
        }

        return sb.toString();
    }

    private static String highlightKeyword(String html, String keyword, int index) {
        // Only five highlight classes exist, so keywords after the fifth reuse the last colour.
        int classIndex = (index<=4) ? index : 4;
        String spanStart = "<font class=\"highlight" + classIndex + "\">";
        String spanEnd = "</font>";

        boolean isJapanese = useJapaneseHighlightRegexp(keyword);

        Pattern myPattern = buildKeywordPattern(keyword, isJapanese);

        Matcher matcher = myPattern.matcher(html);
        StringBuffer output = new StringBuffer();

        while (matcher.find()) {
            String match = matcher.group(2);

            //Strip out HTML tags.
            Matcher tagMatcher = sInnerTagPattern.matcher(match);
            // Tags inside the matched text are kept but wrapped by closing and reopening the
            // highlight, so highlighting never straddles an element boundary.
            match = tagMatcher.replaceAll("" + spanEnd + "$0" + spanStart);

            //Escape any $s or \s
            match = match.replaceAll("([\\$\\\\])", "\\\\$0");

            if (isJapanese) {
                //Make sure that different bits of highlighting are adjacent.
                matcher.appendReplacement(output, "$1" + spanStart + match + spanEnd);
            } else {
                //One extra group for the tail.
                matcher.appendReplacement(output, "$1" + spanStart + match + spanEnd + "$3");
            }
        }

        matcher.appendTail(output);
        return output.toString();
    }

    /**
     * Build a regexp that will find all instances of the given keyword, while
     * ignoring and HTML tags or entities found in the keyword.
     *
     * Group 1 is everything that comes before the match, including any HTML tags.
     * Group 2 will match the actual keyword.
     * Group 3 matches the trailing word boundary or underscore, if we aren't dealing with Japanese text.
     */
    private static Pattern buildKeywordPattern(String baseKeyword, boolean isJapanese) {
        //FIXME - This could do with better internationalization. Unfortunately, the JDK has little to
        //help us out when dealing with languages other than English and Japanese.

        String keyword = sWildcardPattern.matcher(baseKeyword.replaceAll("[\\\\\\[\\](){}.+?^$|]", "\\\\$0")).replaceAll("\\\\w*");
        Matcher spaceMatcher = sSpacePattern.matcher(keyword);
        boolean containsSpaces = false;
        if (spaceMatcher.find()) {
            containsSpaces = true;
            // Whitespace in the keyword matches any run of tags, non-word characters, underscores
            // or entities, so "foo bar" also finds "foo</b> <b>bar" or "foo&nbsp;bar".
            keyword = spaceMatcher.replaceAll("(?:<[^>]+>|[\\\\W_]|&(?:\\\\w+|#(?:\\\\d{3,4}|x[a-fA-F\\\\d]{2}));)+");
        }

        // Group 1 lazily consumes whole tags, entities or single characters from the end of the
        // previous match (\G), so a keyword is never matched inside a tag; the atomic group stops
        // backtracking into a tag.
        StringBuilder patternBuf = new StringBuilder("\\G((?><[^>]*>|");
        // The entity alternative is only added for single-word keywords, so a keyword that is also
        // an entity name, such as "amp", is not highlighted inside "&amp;".
        if (!containsSpaces) {
            patternBuf.append("&").append(keyword).append(";|");
        }
        patternBuf.append(".)*?");
        // Japanese text has no word boundaries, so only non-Japanese patterns require a boundary
        // or underscore on both sides of the keyword.
        if (!isJapanese) {
            patternBuf.append("(?:\\b|_)");
        }
        patternBuf.append(")");

        patternBuf.append("(").append(keyword).append(")");
        if (!isJapanese) {
            patternBuf.append("(\\b|_)");
        }

        return Pattern.compile(patternBuf.toString(), Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    }

    private static boolean useJapaneseHighlightRegexp(String keyword) {
        if (!Locale.getDefault().getLanguage().equals("ja")) {
            return false;
        }

        //If the keyword is Japanese, we will use a different highlighting regexp.
        char[] keywordChars = keyword.toCharArray();
        for (char in : keywordChars) {
            // Any char above 0xFF counts as non-Latin and selects the boundary-free pattern, but
            // only under a Japanese default locale.
            if (in > 0xff) {
                return true;
            }
        }

        return false;
    }

    private static class JarInfo {
        private JarFile iJarFile;
        private JarEntry iJarEntry;

        private static final Pattern JARFILE_PATTERN = Pattern.compile("^jar:file:(.+?)!/(.+)$");

        private JarInfo(String filename) {
            // Java UNC file path handling is inadequate on Windows. Force support.
            Matcher m = JARFILE_PATTERN.matcher(filename);

            if(!m.matches()) {
                return;
            }

            String jarfile = m.group(1);
            String contained = m.group(2);

            // Defeat sloppy Java UNC handling for paths under jar files.
            if(PlatformInfo.isWindows()) {
                if(jarfile.startsWith("///")) { // fix URI constructed by Java's broken UNC handling.
                    jarfile = jarfile.substring(3);
                }
            } else {
                // Fix Mac OS X problem associated with jar path
                // having at least 2 leading forward slashes
                // after the word "file:"
                jarfile = jarfile.replaceFirst("^/+", "/"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                iJarFile = new JarFile(jarfile);
                iJarEntry = iJarFile.getJarEntry(contained);
            } catch (IOException e) {
                // If there was an exception opening the jar file or finding the
                // contained file, then do nothing and return invalid information.
                iJarFile = null;
                iJarEntry = null;
            }
        }

        private void close() {
            if (iJarFile != null) {
                try {
                    iJarFile.close();
                } catch (Exception e) {
                    assert false : "We should be able to close jar files that we have opened.";
                }
            }
        }

        private boolean exists() {
            return iJarEntry != null;
        }

        private String getSource() {
            if (exists()) {
                try {
                    // Assumes the entry size is known and under 2 GB; a size of -1 makes the array
                    // allocation throw.
                    int fileLen = (int)iJarEntry.getSize();
                    InputStream input = iJarFile.getInputStream(iJarEntry);
                    byte[] bytes = new byte[fileLen];
                    int offset = 0;
                    // read may return fewer bytes than asked, so the loop repeats until the buffer
                    // is full.
                    do {
                        int read = input.read(bytes, offset, bytes.length - offset);

                        offset = offset + read;

                    } while (offset < bytes.length);

                    return new String(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    static String getHighlightColor(int index) {
        return sHighlightColors[index];
    }

    /**
     * We assume cleanUrl is coming in pre-cleaned
     */
    public static String encodeUrl(String cleanUrl) {
        try {
            return encodeUrl(cleanUrl, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            assert false : "We should be able to encode URLs using UTF-8";
            return cleanUrl;
        }
    }

    // FIXME error handling
    public static String encodeUrl(String cleanUrl, String charsetName) throws UnsupportedEncodingException {
        if (cleanUrl == null || cleanUrl.length() == 0) {
            return cleanUrl;
        }

        try {
            // Handle the querystring as a special case, since it will get encoded differently than
            // the rest of the URL.
            int qmark = cleanUrl.indexOf('?');
            if (qmark > -1) {
                String base = cleanUrl.substring(0, qmark);
                String queryString = cleanUrl.substring(qmark + 1);

                String encodedUrl = encodeBaseUrl(base, charsetName);
                String encodedQueryString = encodeQueryString(queryString, charsetName);

                return encodedUrl + '?' + encodedQueryString;
            } else {
                return encodeBaseUrl(cleanUrl, charsetName);
            }
        } catch (UnsupportedEncodingException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw new UnsupportedEncodingException();
        }

    }

    // We assume cleanUrl is coming in pre-cleaned
    public static String decodeUrl(String cleanUrl) {
        try {
            return decodeUrl(cleanUrl, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            assert false : "We should be able to decode URLs using UTF-8";
            return cleanUrl;
        }
    }

    // FIXME error handling
    public static String decodeUrl(String cleanUrl, String charsetName) throws UnsupportedEncodingException {
        if (cleanUrl == null || cleanUrl.length() == 0) {
            return cleanUrl;
        }

        try {
            // Handle the querystring as a special case, since it will get decoded differently than
            // the rest of the URL.
            int qmark = cleanUrl.indexOf('?');
            if (qmark > -1) {
                String base = cleanUrl.substring(0, qmark);
                String queryString = cleanUrl.substring(qmark + 1);

                String decodedBaseUrl = decodeBaseUrl(base, charsetName);
                String decodedQueryString = decodeQueryString(queryString, charsetName);

                return decodedBaseUrl + '?' + decodedQueryString;
            } else {
                return decodeBaseUrl(cleanUrl, charsetName);
            }
        } catch (UnsupportedEncodingException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw new UnsupportedEncodingException();
        }
    }

    private static String encodeBaseUrl(String cleanUrl, String charsetName) throws UnsupportedEncodingException {
        StringBuilder encoded = new StringBuilder();
        for (int index = 0; index < cleanUrl.length(); ++index) {
            char rawChar = cleanUrl.charAt(index);
            // Only non-ASCII characters and spaces are escaped; reserved ASCII such as '/', ':' or
            // '#' pass through unchanged.
            if (rawChar < 0x80 && rawChar != ' ') {
                encoded.append(rawChar);
            } else {
                String rawString = String.valueOf(rawChar);
                // Each char is encoded on its own, so a surrogate pair is split into two
                // separately encoded halves.
                byte[] utf8Bytes = rawString.getBytes(charsetName);
                for (byte byteVal : utf8Bytes) {
                    encoded.append('%');
                    // Forms an upper-case hex digit; forDigit yields 'a'..'f', and subtracting
                    // TO_UPPER (32) maps 'e' to 'E', so 0xE9 becomes "%E9".
                    char topHex = Character.forDigit((byteVal>>4) & 0xf, 16);
                    if (Character.isLetter(topHex)) {
                        topHex = (char)(topHex - TO_UPPER);
                    }
                    char bottomHex = Character.forDigit(byteVal&0xf, 16);
                    if (Character.isLetter(bottomHex)) {
                        bottomHex =  (char)(bottomHex - TO_UPPER);
                    }
                    encoded.append(topHex).append(bottomHex);
                }
            }
        }
        return encoded.toString();
    }

    private static String decodeBaseUrl(String cleanUrl, String charsetName) throws UnsupportedEncodingException {
        int length = cleanUrl.length();
        StringBuilder decoded = new StringBuilder();

        for (int index = 0; index < length; ) {
            char singleChar = cleanUrl.charAt(index);

            if (singleChar == '%') {
                // At most one byte per three characters can follow this point, so (length - index)
                // / 3 bytes always holds the run; e.g. "%E2%82%AC" at index 0 gives 9 / 3 = 3
                // bytes.
                byte[] bytes = new byte[(length-index)/3];
                int bytesIndex = 0;
                // Consecutive %XX escapes are collected into one byte array before converting, so
                // a multi-byte sequence such as %C3%A9 decodes to a single character instead of
                // two broken ones.
                do {
                    // A trailing '%' with fewer than two characters after it makes substring
                    // throw; the caller turns that RuntimeException into
                    // UnsupportedEncodingException.
                    String hexDigits = cleanUrl.substring(index+1, index+3);
                    byte newDigit = (byte)Integer.parseInt(hexDigits, 16);

                    bytes[bytesIndex++] = newDigit;
                    index += 3;
                    if (index < length) {
                        singleChar = cleanUrl.charAt(index);
                    }
                } while (singleChar=='%' && index+2 < cleanUrl.length());

                String rawString = new String(bytes, 0, bytesIndex, charsetName);
                decoded.append(rawString);
            } else {
                decoded.append(singleChar);
                index += 1;
            }
        }

        return decoded.toString();
    }

    // Encode each key and value of the query string separately
    private static String encodeQueryString(String queryString, String charsetName) {
        try {
            Matcher m = QUERYSTRING_ENCODE_PATTERN.matcher(queryString);
            StringBuffer matchBuffer = new StringBuffer();

            while (m.find()) {
                String substring = m.group();
                String encoded = URLEncoder.encode(substring, charsetName);
                m.appendReplacement(matchBuffer, encoded);
            }
            m.appendTail(matchBuffer);

            return matchBuffer.toString();
        } catch (UnsupportedEncodingException ex) {
            return queryString;
        }
    }

    private static String decodeQueryString(String cleanUrl, String charsetName) {
        try {
            Matcher m = QUERYSTRING_ENCODE_PATTERN.matcher(cleanUrl);
            StringBuffer matchBuffer = new StringBuffer();

            while (m.find()) {
                String substring = m.group();
                String decoded = URLDecoder.decode(substring, charsetName);
                m.appendReplacement(matchBuffer, decoded);
            }
            m.appendTail(matchBuffer);

            return matchBuffer.toString();
        } catch (UnsupportedEncodingException ex) {
            return cleanUrl;
        }
    }

    public static boolean needsEncoding(String cleanUrl) {
        return checkUrlForEncoding(cleanUrl) == EncodingStatus.NEEDS_ENCODING;
    }

    public static boolean needsDecoding(String cleanUrl) {
        return checkUrlForEncoding(cleanUrl) == EncodingStatus.NEEDS_DECODING;
    }

    private static EncodingStatus checkUrlForEncoding(String url) {
        if (url == null || url.length() == 0) {
            return EncodingStatus.OK;
        }

        // Handle the querystring as a special case, since it will get encoded differently than
        // the rest of the URL.
        int qmark = url.indexOf('?');
        if (qmark > -1) {
            String baseUrl = url.substring(0, qmark);
            String queryString = url.substring(qmark + 1);

            EncodingStatus baseStatus = checkUrlPartForEncoding(baseUrl, false);
            if (baseStatus==EncodingStatus.NEEDS_ENCODING) {
                return baseStatus;
            }

            EncodingStatus queryStatus = checkQueryStringForEncoding(queryString);
            if (queryStatus==EncodingStatus.NEEDS_ENCODING) {
                return queryStatus;
            }

            // NEEDS_ENCODING in either part wins over NEEDS_DECODING, so one raw space forces
            // encoding even when other escapes exist.
            if (baseStatus==EncodingStatus.NEEDS_DECODING || queryStatus==EncodingStatus.NEEDS_DECODING) {
                return EncodingStatus.NEEDS_DECODING;
            }
        } else {
            return checkUrlPartForEncoding(url, false);
        }

        return EncodingStatus.OK;
    }

    private static EncodingStatus checkUrlPartForEncoding(String base, boolean isFormPost){
        EncodingStatus returnStatus = EncodingStatus.OK;
        for (int i = 0; i < base.length(); i++) {
            char character = base.charAt(i);
            if (character == '%') {
                if (!isEscapedCharacter(base, i)) {
                    // A % that doesn't start an escaped character must be encoded as %25
                    return EncodingStatus.NEEDS_ENCODING;
                } else {
                    // There was an escaped character here, so we can conclude that we need
                    // to *decode* something at the very least
                    returnStatus = EncodingStatus.NEEDS_DECODING;
                }
                // Advance past the escaped characters
                i+=2;
            } else if (isFormPost && character == '+') {
                returnStatus = EncodingStatus.NEEDS_DECODING;
            } else if (character >= 0x80 || character == ' ') {
                // Remember... a space should always, always be encoded as "%20", not "+".
                // If the + was *actually* in the original URL, then it was `encodeURIComponent`ed
                // somewhere along the line, so it should already be encoded as "%2B".
                return EncodingStatus.NEEDS_ENCODING;
            }
        }
        return returnStatus;
    }
    
    private static EncodingStatus checkQueryStringForEncoding(String queryString) {
        // check all the individual parts of the query string
        EncodingStatus returnStatus = EncodingStatus.OK;
        Matcher m = QUERYSTRING_ENCODE_PATTERN.matcher(queryString);
        while (m.find()) {
            String substring = m.group();
            EncodingStatus substringResult = checkUrlPartForEncoding(substring, true);
            switch (substringResult) {
                case NEEDS_ENCODING:
                    return EncodingStatus.NEEDS_ENCODING;
                case NEEDS_DECODING:
                    returnStatus = EncodingStatus.NEEDS_DECODING;
                    break;
                default:
                    break;
            }
        }
        return returnStatus;
    }
    
    private static boolean isEscapedCharacter(String url, int start) {
        // A '%' needs two following hex digits; "%4" at the end of the string is not an escape.
        if (url.length() < start + 3) return false;
        String charHex = url.substring(start+1, start+3);
        return charHex.matches("[0-9A-Fa-f]{2}");
    }
    
    private static boolean compareFiles(String file1, String file2) {
        URI f1,f2;
        f1 = getUri(file1);
        f2 = getUri(file2);
        return ( (f1!=null) && (f2!=null)) && (f1.equals(f2));
    }

    private static URI getUri(String str) {
        str = getCanonicalUrl(str);
        if (FileUtils.fileExists(str)) {
            return (new File(str)).toURI();
        } else if (isValidUrl(str) && str.startsWith("file")) {
            try {
                str = getCanonicalUrl(str);
                URL url = new URL(str);
                return url.toURI();
            } catch (Exception e) {
                return null;
            }
        }

        try {
            return new URI(str);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    static boolean isTargetOnPage(String page, String target) {
        if (page == null) {
            return false;
        }

        // Prevent insane comparisons
        int index = page.indexOf('#');
        if (index > -1) {
            page = page.substring(0, index);
        }
        int targetIndex = target.indexOf('#');
        if (targetIndex > -1) {
            target = target.substring(0, targetIndex);
        }

        // Pages are only compared when at least one side had an anchor; with no anchor on either
        // side this is always false.
        return ((index > -1) || (targetIndex > -1)) && compareFiles(page, target);
    }
}
