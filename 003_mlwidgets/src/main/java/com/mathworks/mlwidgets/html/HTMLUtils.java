package com.mathworks.mlwidgets.html;

import com.mathworks.util.FileUtils;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class that helps with HTML content issues.
 */
public class HTMLUtils {

    final static String RESDIR = "com.mathworks.mlwidgets.html.resources.";

    public static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_HTMLRenderer");

    private static String[] sHighlightColors = {"FFFF00",
                                                "90EE90",
                                                "ADD8E6",
                                                "FFA500",
                                                "FFC0CB" };
    private static final Pattern WILDCARD_PATTERN = Pattern.compile("\\*");
    private static final Pattern SPACE_PATTERN = Pattern.compile("\\s");
    private static final Pattern INNER_TAG_PATTERN = Pattern.compile("(<[^>]+>)+");
    private static final Pattern BODY_TAG_PATTERN = Pattern.compile("<body.*</body>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    private static final Pattern URL_PATTERN = Pattern.compile("\\A[a-z:]{2,}://.*");
    // Have to treat file:////computername URLs specially because java says they are invalid
    private static final Pattern UNC_URL_PATTERN = Pattern.compile("file:/*(//\\w[^:].*)$");
    private static final Pattern QUERYSTRING_ENCODE_PATTERN = Pattern.compile("[^&=]+");
    private static final Pattern NON_ASCII_PATTERN = Pattern.compile("[^\\x00-\\x7f]+");
    private static final char TO_UPPER = 'a' - 'A';

    private HTMLUtils() { }

    /**
     * Given a URL string returns the filename. This simply strips off any tags in the
     * URL.
     * @param sURL The URL string.
     * @return The filename.
     */
    public static String getFilenameFromURL(final String sURL) {
        // Anchor removal happens before decoding, so an encoded "%23" in the file part is not
        // mistaken for the anchor's '#'.
        String s = getCanonicalUrl(sURL);
        int iIndex = getTagIndex(s);
        if (iIndex != -1) {
            s = s.substring(0, iIndex);
        }
        if (needsDecoding(s)) {
            s = decodeUrl(s);
        }
        return s;
    }
    
    public static String getAnchorFromURL(final String url) {
        int idx = getTagIndex(url);
        // Returns the text after the '#' of an .htm or .html anchor, or null when there is none; a
        // '#' after any other extension is not treated as an anchor.
        return idx > -1 ? url.substring(idx+1) : null;
    }

    /**
     * Does the same as <tt>File.getCanonicalPath()</tt> except it returns forward
     * instead of backward slashes.
     * @param filepath The filepath to get the canonical path for.
     * @return The canonical path or an empty string if it couldn't be worked out.
     */
    public static String getCanonicalFilepath(final String filepath) {
        String s = "";
        File f = new File(filepath);
        try {
            // On failure this stays "", so callers get an empty string, never null.
            s = f.getCanonicalPath().replace('\\', '/');
        } catch (IOException ioe) {
        }
        return s;
    }
    
    /**
     * Create a hyperlink from the given url and anchor.
     * @param url The url.
     * @param anchor The anchor text.
     * @return The hyperlink.
     */
    public static String createHyperlink(final String url, final String anchor) {
        return "<a href=\"" + url + "\">" + anchor + "</a>";
    }

    /**
     * Convert the specified filepath to a URL string that HTMLPane can understand (if it
     * can be viewed with a browser). If the specified filepath doesn't map to a file,
     * assume it is already a URL and correct any slashes, if applicable, and leave it
     * at that.
     * @param filepath The filepath to convert.
     * @return The URL.
     */
    static String getUrlStringFromLocation(final String filepath) {
        return getUrlStringFromLocation(null, filepath);
    }

    // Converts backslashes to forward slashes, except for paths with a one-letter
    // prefix before the colon (drive letters) and for matlab: and text: links.
    public static String correctSlashes(String pathname) {
        if (pathname.contains(":")) {
            String scheme = pathname.substring(0, pathname.indexOf(':'));
            // A one-letter scheme is taken as a drive letter ("c:\dir"), so backslashes are kept;
            // matlab: and text: links keep theirs because they carry command text, not a path.
            if (scheme.length() < 2 || scheme.equals("matlab") || scheme.equals("text"))
                return pathname;

        }
        return pathname.replace('\\', '/');
    }


    static String getUrlStringFromLocation(final String pathnameHost, final String pathname) {
        String url = pathname;
        // The anchor is stripped before the file lookup, because "a.html#x" would not exist on
        // disk.
        URL fileUrl = getUrlFromLocation(pathnameHost, getFilenameFromURL(pathname));
        if (fileUrl != null) {
            url = fileUrl.toString();
            // Anchor information was lost in the conversion, so append it.
            int iTagIndex = getTagIndex(pathname);
            if (iTagIndex != -1) {
                url += pathname.substring(iTagIndex);
            }
        }
        // Slash correction runs before encoding, so a backslash is never percent-encoded.
        url = correctSlashes(url);
        if (needsEncoding(url)) {
            url = HTMLUtils.encodeUrl(url);
        }
        return url;
    }

    static URL getUrlFromLocation(final String pathnameHost,
                                         final String pathname) {
        URL url = null;
        // Null or empty input yields null, never a file URL for the current directory.
        if ((pathname == null) || (pathname.length() == 0)) {
            return null;
        }
        File file = new File(pathname);
        try {
            if (file.exists()) {
                String filepath = pathname;
                // Now the slashes.  On Windows, drive-letter paths (c:/folder) and,
                // without a host, UNC paths (//computername/folder) get a leading "///".
                if (PlatformInfo.isWindows() && !filepath.startsWith("file://" + pathnameHost) &&
                        filepath.length() > 1 &&
                        (filepath.charAt(1) == ':' ||
                        (pathnameHost == null && filepath.startsWith("//") && !filepath.startsWith("///")))) {
                    filepath = "///" + filepath;
                }
                if (needsEncoding(filepath)) {
                    filepath = encodeUrl(filepath);
                }
                // Allow '#' character in file names, as new URL().toString() doesn't escape it.
                filepath = filepath.replaceAll("#", "%23");
                url = new URL("file",
                              pathnameHost,
                              filepath);
            } else {
                // A path that does not exist as a file is parsed as a URL as it stands; a
                // malformed one gives null.
                url = new URL(pathname);
            }
        } catch (MalformedURLException e) {
            // Ignore malformed URLs
        }
        return url;
    }

    /**
     * Convert any backslashes to forward slashes. Also if the URL begins with
     * 'file:' it will be stripped off, and 'file:/' URLs are turned into
     * canonical file paths.
     * Everything following any hash ('#') character will be unchanged to
     * support anchor tags in HTML files.
     * 
     * @param filepath The filepath to correct.
     * @return The canonical URL.
     */
    public static String getCanonicalUrl(final String filepath) {
        String s = "";
        if (filepath != null) {
            s = filepath.replace('\\', '/');
            if (s.startsWith("file:/")) {
                // could be a UNC pathname
                if (PlatformInfo.isWindows()) {
                    Matcher matcher = UNC_URL_PATTERN.matcher(s);
                    if (matcher.find()) {
                        String testPath = matcher.group(1);
                        if (FileUtils.fileExists(testPath)) {
                            // The UNC path is returned as "//host/share/..." only if it exists;
                            // otherwise the general URL parsing below is tried.
                            return testPath;
                        }
                    }
                }
                try {
                    URL url = new URL(s);
                    s = getCanonicalFilepath(url.getFile());
                    // On Windows, drop the extra '/' before the drive letter
                    if (PlatformInfo.isWindows()) {
                        // Example: "/C:/doc/a.html" becomes "C:/doc/a.html".
                        if (s.length() > 2 && s.charAt(0) == '/' && s.charAt(2) == ':') {
                            s = s.substring(1);
                        }
                    }
                    if (url.getRef() != null) {
                        // The ref is appended again because getFile() drops it and
                        // canonicalisation works on the file part only.
                        s += "#" + url.getRef();
                    }
                } catch (MalformedURLException mue) {
                }
            } else if (s.startsWith("file:")) {
                // Only UNC pathname expected here.
                s = s.substring("file:".length());
            }

        }
        return s;
    }


    /**
     * Returns the index of any HTML tag (including the #).
     * @param sURL The URL.
     * @return The tag index.
     */
    private static int getTagIndex(final String sURL) {
        // "html#" is checked first because "htm#" is not a substring of it; the index returned
        // points at the '#'. Example: in "a.html#x" the index is 1 + 4 = 5.
        int iIndex = sURL.indexOf("html#");
        if (iIndex != -1) {
            iIndex += 4;
        } else {
            iIndex = sURL.indexOf("htm#");
            if (iIndex != -1) {
                iIndex += 3;
            }
        }
        return iIndex;
    }

    /**
     * Determine whether a given string represents a valid URL.
     * @param url The string to test.
     * @return <code>true</code> if the string represents a valid URL,
     * <code>false</code> otherwise.
     */
    public static boolean isValidUrl(String url) {
        return URL_PATTERN.matcher(url).lookingAt();
    }

    /**
     * @param sURL The URL string.
     * @return <code>true</code> if and only if the file referenced by the URL exists.
     */
    public static boolean doesFileExist(final String sURL) {
        String filename = getFilenameFromURL(sURL);
        if (filename.startsWith("jar:")) {
            JarInfo jar = new JarInfo(filename);
            try {
                // The jar is closed in every case, including when exists() throws.
                return jar.exists();
            }
            finally {
                jar.close();
            }
        } else {
            filename = filename.replaceFirst("^file://", "");
            return new File(filename).exists();
        }
    }

    /**
     * Gets the source of a local or remote file using the default charset detection strategy
     * 
     * @param alternateFilepath The filepath to get the source for.
     * @return The source, or <code>null</code> if it cannot be found.
     */
    public static String getSource(final String alternateFilepath) {
        return getSource(alternateFilepath, CharsetDetectionStrategy.getDefaultCharsetStrategy());
    }
    
    /**
     * Gets the source of a local or remote file using a forced character set
     * 
     * @param alternateFilepath The filepath to get the source for.
     * @param charset Character set to use for this resource
     * @return The source, or <code>null</code> if it cannot be found.
     */
    public static String getSource(final String alternateFilepath, final Charset charset) {
        return getSource(alternateFilepath, CharsetDetectionStrategy.getCharsetStrategy(charset));
    }
    
    public static String getSource(final String alternateFilepath, final String charsetName) throws UnsupportedEncodingException {
        return getSource(alternateFilepath, CharsetDetectionStrategy.getCharsetStrategy(charsetName));
    }
    
    /**
     * Gets the source of a local or remote file using as specific character detection strategy
     * 
     * @param alternateFilepath The filepath to get the source for.
     * @param strategy Character set detection strategy to use for this resource
     * @return The source, or <code>null</code> if it cannot be found.
     */
    public static String getSource(final String alternateFilepath, final CharsetDetectionStrategy strategy) {
        // The charset is worked out before the stream is opened, so a strategy that reads the
        // resource does so on its own.
        final Charset cs = strategy.getCharset(alternateFilepath);
        
        String source = null;
        final InputStream is = HTMLUtils.getInputStreamForUrl(alternateFilepath);
        if (is != null) {
            // A missing resource yields null; an existing but empty one yields "".
            source = readInputStream(is, cs);
        }
        return source;
    }

    private static String readInputStream(final InputStream is, Charset cs) {
        String result = null;
        BufferedReader publicRdr = new BufferedReader(new InputStreamReader(is, cs));
        try {
            StringBuilder sb = new StringBuilder();
            String line = publicRdr.readLine();
            while (line != null) {
                // Every line, including the last one, gets a '\n' terminator, and CRLF endings
                // become '\n'.
                sb.append(line).append('\n');
                line = publicRdr.readLine();
            }
            result = sb.toString();
        } catch (IOException e) {
            // Ignore, we return null;
        } finally {
            try {
                publicRdr.close();
                is.close();
            } catch (IOException e) {
                // Ignore
            }
        }
        return result;
    }

    static InputStream getInputStreamForUrl(final String sURL)
    {
        String sFile = getFilenameFromURL(sURL);
        // is it a real file or a URL?
        if (!isValidUrl(sFile) && FileUtils.fileExists(sFile)) {
            try {
                return new FileInputStream(sFile);
            } catch (FileNotFoundException e) {
            }
        }
        if (sFile.startsWith("jar:")) {
            JarInfo jar = new JarInfo(sFile);
            // The JarInfo is not closed here, because the returned stream reads from its open
            // JarFile.
            return jar.getSourceInputSream();
        }
        if (sFile.startsWith("file:")) {
            try {
                // getFilenameFromURL is applied a second time in case the first pass still left a
                // "file:" prefix.
                return new FileInputStream(getFilenameFromURL(sFile));
            } catch (FileNotFoundException e) {
            }
        } else {
            try {
                URLConnection connection = (new URL(sFile)).openConnection();
                connection.connect();
                return connection.getInputStream();
            } catch (IOException e) {
            }

        }
        return null;
    }

    public static String highlightHtml(final String source,
                                       final String[] terms) {
        StringBuilder html = new StringBuilder();

        int max = terms.length;
        // Only the first five terms get their own style block, matching the five colours in
        // sHighlightColors.
        if (max > 5) {
            max = 5;
        }

        for (int i = 0; i < max; i++) {
            html.append("<style type=\"text/css\"><!--.highlight")
                .append(i).append("{background:#");
            html.append(getHighlightColor(i));
            html.append("; color:black}--></style>\n");
        }

        String newSource = source;
        Matcher matcher = BODY_TAG_PATTERN.matcher(newSource);

        if (matcher.find()) {
            // Only the <body>...</body> region is highlighted; the text before it and after it is
            // copied over unchanged, so the head is left alone.
            html.append(newSource.substring(0, matcher.start()));
            newSource = matcher.group();
            for (int i = 0; i < terms.length; i++) {
                // Terms from index 5 upward reuse highlight class 4 (see highlightKeyword).
                newSource = highlightKeyword(newSource, terms[i], i);
            }
            html.append(newSource);
            html.append(source.substring(matcher.end()));
        } else {
            for (int i = 0; i < terms.length; i++) {
                newSource = highlightKeyword(newSource, terms[i], i);
            }
            html.append(newSource);
        }
        return html.toString();
    }

    @SuppressWarnings({"ReuseOfLocalVariable"})
    private static String highlightKeyword(final String s, final String keyword, int index) {

        // There are only 5 highlight classes (0-4), so if the index is
        // greater than 4 set it to 4.
        if (index > 4) {
            index = 4;
        }

        final String openTag = "<font class=\"highlight" + index + "\">";

        final boolean useJRegex = useJapaneseHighlightRegexp(keyword);
        
        // Highlighting is case insensitive.
        Matcher matcher = buildKeywordPattern(keyword, useJRegex).matcher(s);
        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            String group = matcher.group(2);
            // Tags inside a match close the font element and reopen it, so the output stays well
            // nested. Example: "a<b>c" becomes "a</font><b><font ...>c".
            String highlighted = INNER_TAG_PATTERN.matcher(group).replaceAll("</font>$0" + openTag);
            //Escape $ and \
            highlighted = highlighted.replaceAll("([\\$\\\\])", "\\\\$0");
            if (useJRegex) {
                // The Japanese pattern has no third group, so "$3" would throw.
                matcher.appendReplacement(sb, "$1" + openTag + highlighted + "</font>");
            } else {
                matcher.appendReplacement(sb, "$1" + openTag + highlighted + "</font>$3");
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    // Build the regex pattern used for highlighting keywords.
    private static Pattern buildKeywordPattern(String keyword,
                                               boolean useJapaneseHighlightRegexp) {
        // A '*' wildcard becomes "\w*", so "plot*" matches "plot", "plots" and "plotyy".
        String processedKeyword = WILDCARD_PATTERN.matcher(keyword.replaceAll("[\\\\\\[\\](){}.+?^$|]", "\\\\$0")).replaceAll("\\\\w*");

        boolean hasSpace = false;
        Matcher m = SPACE_PATTERN.matcher(processedKeyword);

        if (m.find()) {
            hasSpace = true;
            // Any whitespace in the keyword may match runs of tags, non-word characters,
            // underscores, or named/numeric entities, so phrases still match across markup.
            processedKeyword = m.replaceAll("(?:<[^>]+>|[\\\\W_]|&(?:\\\\w+|#(?:\\\\d{3,4}|x[a-fA-F\\\\d]{2}));)+");
        }

        StringBuilder builder = new StringBuilder();
        // \G keeps each match continuing from the previous one; the atomic group skips whole tags
        // (and, for a single word, "&keyword;" entities) lazily, so text inside tags or entity
        // names is never highlighted.
        builder.append("\\G((?><[^>]*>|");
        if (!hasSpace) {
            builder.append("&").append(processedKeyword).append(";|");
        }
        builder.append(".)*?");
        if (!useJapaneseHighlightRegexp) {
            // For non-Japanese keywords, the match must start and end at a word boundary or '_';
            // group 3 takes back the closing boundary.
            builder.append("(?:\\b|_)");
        }
        builder.append(")");
        builder.append("(").append(processedKeyword).append(")");
        if (!useJapaneseHighlightRegexp) {
            builder.append("(\\b|_)");
        }
        String regex = builder.toString();

        // Matching ignores case; with DOTALL, '.' also crosses line breaks.
        return Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    }

    /* Basic highlighting assumes boundaries are at \b or "_".  This won't work
       well in languages where word boundaries are not at space characters.
     */
    private static boolean useJapaneseHighlightRegexp(String keyword) {
        boolean useRegex = false;

        if (LanguageUtils.getHelpLanguage().equals(Locale.JAPANESE.getLanguage())) {
            for (char c : keyword.toCharArray()) {
                // Any character above 255 switches to the boundary-free pattern, but only when the
                // help language is Japanese.
                if (c > 255) {
                    useRegex = true;
                    break;
                }
            }
        }
        return useRegex;
    }

    static String getHighlightColor(int index) {
        // index must be 0 to 4; a larger value throws ArrayIndexOutOfBoundsException.
        return sHighlightColors[index];
    }
    
    /**
     * Convenience method to properly encode URL paths.
     * @param path String containing to a file or URL, as it should,
     *             but might not, be encoded
     * @return encoded path or the original path if the encoding failed
     */
    public static String encodeUrl(String path) {
        try {
              return encodeUrl(path, "UTF-8");
          } catch (UnsupportedEncodingException e) {
              assert false : "We should be able to encode URLs using UTF-8";
              return path;
          }
    }
    
    /**
     * Encodes the characters in the given URL String that are not safe
     * to send to web servers.  The URL should be of the
     * format proto:[//[user[:password]@]host[:port]/]path[?query{&query}]
     * and we must encode each of the different portions of the URL
     * differently.
     * <li>path: spaces, '%' and non-ASCII characters are percent-encoded
     * using the given charset
     * <li>query: each name and value is encoded with URLEncoder
     * @param path String to URL, as it should, but might not, be encoded
     * @param charset encoding type to use
     * @return encoded path or the original path if the encoding failed
     * @throws UnsupportedEncodingException
     */
    public static String encodeUrl(String path, String charset) throws UnsupportedEncodingException {
        if (path == null || path.length() == 0)
            return path;
        
        final String encodedPath;
        final String encodedQueryString;
        try {
            // Only the first '?' splits the path from the query; later ones belong to the query.
            int queryIndex = path.indexOf('?');
            if (queryIndex > -1) {
                String pathPart = path.substring(0, queryIndex);
                String queryString = path.substring(queryIndex+1);
                encodedPath = encodeBaseUrl(pathPart, charset);
                encodedQueryString = encodeQueryString(queryString, charset);
                return encodedPath + '?' + encodedQueryString;
            } else {
                return encodeBaseUrl(path, charset);
            }
        }  catch (UnsupportedEncodingException e) {
              throw e;
        }  catch (RuntimeException e) {
            // Runtime failures are reported as UnsupportedEncodingException, so the one-argument
            // overload returns the input unchanged.
            throw new UnsupportedEncodingException();
        }
    }
    
    /**
     * Convenience method to properly decode URL Strings. 
     * @param str String to URL, as it should, but might not, be encoded
     * @return a UTF-16 String (Java's default for Strings) or the
     * original string if the decoding failed
     */
    public static String decodeUrl(String str) {
        try {
              return decodeUrl(str, "UTF-8");
          } catch (UnsupportedEncodingException e) {
              assert false : "We should be able to decode URLs using UTF-8";
              return str;
          }
    }
    
    /**
     * Decodes all escaped characters in the given URL String. The result is
     * not safe to send to web servers.  The URL 
     * should be of the format proto:[//[user[:password]@]host[:port]/]path[?query{&query}]
     * and we must decode each of the different portions of the URL
     * differently.
     * <li>path: '+' will not be decoded, all encoded characters decoded using the given charset
     * <li>query: each name and value is decoded with URLDecoder ('+' becomes white space)
     * @param str String to URL, as it should, but might not, be encoded
     * @param charset encoding type to use
     * @return a UTF-16 String (Java's default for Strings) or the
     * original string if the decoding failed
     * @throws UnsupportedEncodingException
     */
    public static String decodeUrl(String str, String charset) throws UnsupportedEncodingException {
        if (str == null || str.length() == 0)
            return str;
        
        final String decodedPath;
        final String decodedQueryString;
        try {
            int queryIndex = str.indexOf('?');
            if (queryIndex > -1) {
                String encodedPath = str.substring(0, queryIndex);
                String encodedQueryString = str.substring(queryIndex+1);
                decodedPath = decodeBaseUrl(encodedPath, charset);
                decodedQueryString = decodeQueryString(encodedQueryString, charset);
                return decodedPath + '?' + decodedQueryString;
            } else {
                return decodeBaseUrl(str, charset);
            }
        }  catch (UnsupportedEncodingException e) {
              throw e;
        }  catch (RuntimeException e) {
            // A RuntimeException here includes malformed escapes such as "%zz", which parseInt
            // rejects.
            throw new UnsupportedEncodingException();
        }
        
    }
    
    /**
     * Performs the actual URL encoding (i.e. 'java String' => 'java%20String').
     * @param nativeString the string to URL encode, as it should, but might not, be encoded
     * @param charset code page to use
     * @return URL encoded string based on the specified code page
     * @throws UnsupportedEncodingException in the case of an unsupported code page
     */
    private static String encodeBaseUrl(String nativeString, String charset)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nativeString.length(); i++) {
            char c = nativeString.charAt(i);
            // 0-127 for the non-extended ASCII character set.
            if (c < 128 && c != ' ' && c != '%') {
                sb.append(c);
            } else {
                // Convert the character to bytes in the given charset and add %.
                byte[] bytes = String.valueOf(c).getBytes(charset);
                for (byte b : bytes) {
                    sb.append('%');
                    char ch = Character.forDigit((b >> 4) & 0xF, 16);
                    // Make sure uppercase is used for any char a-f
                    if (Character.isLetter(ch)) {
                        // forDigit returns lowercase 'a'-'f'; subtracting 'a'-'A' (32) makes them
                        // uppercase, e.g. 0xE9 becomes "%E9".
                        ch -= TO_UPPER;
                    }
                    sb.append(ch);
                    ch = Character.forDigit(b & 0xF, 16);
                    // Make sure uppercase is used for any char a-f
                    if (Character.isLetter(ch)) {
                        ch -= TO_UPPER;
                    }
                    sb.append(ch);
                }
            }
        }
        return sb.toString();
    }
    
    /**
     * Decodes the URL.
     * @param encodedString string to decode (i.e. 'java%20String' => 'java String').
     * @param charset the code page to use
     * @return a UTF-16 (Unicode) encoded String
     * @throws UnsupportedEncodingException in the case of an unsupported code page
     */
    private static String decodeBaseUrl(String encodedString, String charset)
            throws UnsupportedEncodingException {
        int len = encodedString.length();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        char currChar;
        while (i < len) {
            currChar = encodedString.charAt(i);
            if (currChar == '%') {
                // (len - i) / 3 is the most "%XX" triples that fit in the rest of the string;
                // consecutive triples are gathered so that multi-byte UTF-8 sequences decode as
                // one character.
                byte[] bytes = new byte[(len - i) / 3];
                int numBytes = 0;
                do {
                    // A '%' without two hex digits after it throws here; encodeUrl turns that into
                    // UnsupportedEncodingException.
                    bytes[numBytes++] = (byte) Integer.parseInt(encodedString.substring(i + 1, i + 3), 16);
                    i += 3;
                    if (i < len) {
                        currChar = encodedString.charAt(i);
                    }
                } while (currChar == '%' && i + 2 < encodedString.length());
                // Example: "%C3%A9" gives the bytes C3 A9, which decode as "é" in UTF-8.
                sb.append(new String(bytes, 0, numBytes, charset));
            } else {
                sb.append(currChar);
                i++;
            }
        }
        return sb.toString();
    }
    
    /**
     * Performs the actual URL encoding on a query string.
     * @param nativeString the string to URL encode, as it should, but might not, be encoded
     * @param charset code page to use
     * @return URL encoded string based on the specified code page
     */
    private static String encodeQueryString(String nativeString, String charset) {
        try {
            Matcher matcher = QUERYSTRING_ENCODE_PATTERN.matcher(nativeString);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                // Only names and values are encoded; the '&' and '=' separators between them stay
                // as they are.
                matcher.appendReplacement(sb, URLEncoder.encode(matcher.group(), charset));
            }
            matcher.appendTail(sb);
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            // Can't translate, so at least return the native string
            return nativeString;
        }
    }

    /**
     * Decode the URL query string.
     * @param encodedString string to decode (i.e. 'java%20String' => 'java String').
     * @param charset the code page to use
     * @return a UTF-16 (Unicode) encoded String
     */
    private static String decodeQueryString(String encodedString, String charset) {
        try {
            Matcher matcher = QUERYSTRING_ENCODE_PATTERN.matcher(encodedString);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                // URLDecoder turns '+' into a space, unlike decodeBaseUrl.
                matcher.appendReplacement(sb, URLDecoder.decode(matcher.group(), charset));
            }
            matcher.appendTail(sb);
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            // Can't translate, so at least return the encoded string
            return encodedString;
        }
    }
    
    public static boolean needsEncoding(String str) {
        return (checkUrlForEncoding(str) == EncodingStatus.NEEDS_ENCODING);
    }
    
    public static boolean needsDecoding(String str) {
        return (checkUrlForEncoding(str) == EncodingStatus.NEEDS_DECODING);
    }
    
    // Tells us whether the encoding of the given URL string needs
    // to be fixed. Takes into account the encoding rules for
    // specific portions of the URL as listed in encodeUrl().
    private static EncodingStatus checkUrlForEncoding(final String str) {
        if (str == null || str.length() == 0)
            return EncodingStatus.OK;
        
        EncodingStatus currStatus;
        int queryIndex = str.indexOf('?');
        if (queryIndex > -1) {
            String pathPart = str.substring(0, queryIndex);
            String queryString = str.substring(queryIndex+1);
            currStatus = checkUrlPartForEncoding(pathPart, false);
            // Encoding takes priority over decoding: one bad part means the whole URL is reported
            // as needing encoding.
            if (currStatus == EncodingStatus.NEEDS_ENCODING) {
                return currStatus;
            }
            EncodingStatus queryStringStatus = checkQueryStringForEncoding(queryString);
             if (queryStringStatus == EncodingStatus.NEEDS_ENCODING) {
                return queryStringStatus;
            }
             if (currStatus != EncodingStatus.NEEDS_DECODING
                       && queryStringStatus != EncodingStatus.NEEDS_DECODING) {
                     return EncodingStatus.OK;
             }
            return EncodingStatus.NEEDS_DECODING;
        } else {
            return checkUrlPartForEncoding(str, false);
        }
    }
    
    // Tells us whether the encoding of the URL path needs to be fixed.
    private static EncodingStatus checkUrlPartForEncoding(final String str, boolean plusIsSpace) {
        EncodingStatus status = EncodingStatus.OK;
        char c;
        for (int i = 0; i < str.length(); i++) {
            c = str.charAt(i);
            if (c == '%') {
                if (isEscapedCharacter(str, i)) {
                    status = EncodingStatus.NEEDS_DECODING;
                    // The two hex digits are skipped so that they are not checked as separate
                    // characters.
                    i += 2; // Skip ahead
                } else {
                    return EncodingStatus.NEEDS_ENCODING;
                }
            } else if (plusIsSpace && c == '+') {
                // Need to decode due to possibility of needing to change the plus to a space.
                status = EncodingStatus.NEEDS_DECODING;
            // 0-127 for the non-extended ASCII character set.
            } else if (c >= 128 || c == ' ') {
                return EncodingStatus.NEEDS_ENCODING;
            }
        }
        return status;
    }
    
    // Tells us whether the encoding of the URL query string needs to be fixed.
    private static EncodingStatus checkQueryStringForEncoding(final String queryString) {
        EncodingStatus status = EncodingStatus.OK;
        Matcher m = QUERYSTRING_ENCODE_PATTERN.matcher(queryString);
        EncodingStatus fragStatus;
        while (m.find()) {
            fragStatus = checkUrlPartForEncoding(m.group(), true);
            switch (fragStatus) {
            case NEEDS_ENCODING:
                return EncodingStatus.NEEDS_ENCODING;
            case NEEDS_DECODING:
                // This falls through to default on purpose; the loop keeps scanning in case a
                // later fragment needs encoding.
                status = EncodingStatus.NEEDS_DECODING;
            default:
                break; // Keep processing the string
            }
            
        }
        return status;
    }
    
    // Given a % in a URL, tell us whether the URL is supposed to be "escaped".
    private static boolean isEscapedCharacter(final String str, final int i) {
        // Check for str[i]=%, str[i+1] and str[i+2] are hex characters.
        if (str.length() < i + 3) {
            return false;
        }
        String candidate = str.substring(i + 1, i + 3);
        // Example: "%2F" is an escape; "%2G" or a '%' at the end of the string is not.
        return candidate.matches("[0-9A-Fa-f]{2}");
    }
    
    private enum EncodingStatus {
        OK,
        NEEDS_ENCODING,
        NEEDS_DECODING
    }

    /**
     * Decides whether two HTML filepaths point to the same file.
     * @param file1 The first file. This can be a URL or an absolute filepath.
     * @param file2 The second file. Same comment as above.
     * @return True if both file references point to the same actual file, false
     * otherwise.
     */
    public static boolean compareFiles(final String file1, final String file2) {
        URI normalized1 = getUri(file1);
        URI normalized2 = getUri(file2);
        return (normalized1 != null && normalized2 != null && normalized1.equals(normalized2));
    }

    private static URI getUri(final String resource) {
        URI uri;
        try {
            final String filename = getCanonicalUrl(resource);
            // Existing files compare by their File URI, so different spellings of one path compare
            // equal.
            if (FileUtils.fileExists(filename)) {
                uri = (new File(filename)).toURI();
            } else if (isValidUrl(filename)
                    && filename.startsWith("file")) {
                try {
                    String url = getCanonicalUrl(filename);
                    uri = (new URL(url)).toURI();
                } catch (Exception e) {
                    uri = null;
                }
            } else {
                // If this is not a valid URI, it is treated as "not comparable" and gives null,
                // which makes compareFiles return false.
                uri = new URI(filename);
            }
        } catch (URISyntaxException urise) {
            uri = null;
        }
        return uri;
    }

    static boolean isTargetOnPage(final String currentPage, 
                                  final String sourceTarget)
    {
        if (currentPage == null) {
            return false;
        } else {
            // Only a target that has a '#' can be on the current page; the page's own anchor is
            // ignored when comparing.
            int index = sourceTarget.indexOf('#');
            if (index > -1) {
                String file = sourceTarget.substring(0, index);
                int hashIndex = currentPage.indexOf('#');
                String currentPageWithoutAnchor;
                if (hashIndex > -1) {
                    currentPageWithoutAnchor = currentPage.substring(0, hashIndex);
                } else {
                    currentPageWithoutAnchor = currentPage;
                }
                return compareFiles(currentPageWithoutAnchor, file);
            } else
                return false;
        }
    }
    
    public static String encodeNonAscii(String content) {
        Matcher nonAsciiMatcher = NON_ASCII_PATTERN.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (nonAsciiMatcher.find()) {
            nonAsciiMatcher.appendReplacement(sb, toHtmlEntities(nonAsciiMatcher.group()));
        }
        nonAsciiMatcher.appendTail(sb);
        return sb.toString();
    }

    private static String toHtmlEntities(String nonAscii) {
        StringBuilder entityBuilder = new StringBuilder();
        char[] characters = nonAscii.toCharArray();
        for (char c : characters) {
            entityBuilder.append("&#x");
            // Each UTF-16 char becomes its own entity, so a supplementary character turns into two
            // surrogate entities. Example: 'é' becomes "&#xe9;".
            entityBuilder.append(Integer.toHexString(c));
            entityBuilder.append(';');
        }
        return entityBuilder.toString();
    }
    /**
     * Represents information about a jar file pointed to by a URL. This information
     * can include whether the jar or the source within the jar exists, the source itself
     * etc. This must be closed before the jar source can be viewed/output to the screen.
     */

    private static class JarInfo {
        private JarFile iJarFile;
        private JarEntry iJarEntry;
        private final static Pattern JARFILE_PATTERN 
            = Pattern.compile("^jar:file:(.+?)!/(.+)$");

        private JarInfo(final String sURL) {
            Matcher urlMatcher = JARFILE_PATTERN.matcher(sURL);
            // A URL that does not match leaves both fields null, so exists() is false and close()
            // does nothing.
            if (!urlMatcher.matches()) {
                return;
            }
            
            String jarFileString = urlMatcher.group(1);
            String embeddedFile = urlMatcher.group(2);
            
            if (PlatformInfo.isWindows()) {
                if (jarFileString.startsWith("///")) {
                    // On Windows, "///C:/x.jar" is cut down to "C:/x.jar".
                    jarFileString = jarFileString.substring(3);
                }
            } else {
                // On other platforms, a run of leading slashes is reduced to a single one.
                jarFileString = jarFileString.replaceFirst("^/+", "/");
            }
            
            try {
                iJarFile = new JarFile(jarFileString);
                // getJarEntry gives null for an entry that is not in the jar, so exists() is false
                // but the jar stays open until close().
                iJarEntry = iJarFile.getJarEntry(embeddedFile);
            } catch (IOException e) {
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

        InputStream getSourceInputSream() {
            if (exists()) {
                try {
                    return iJarFile.getInputStream(iJarEntry);
                } catch (IOException e) {
                }
            }
            return null;
        }
    }
}
