package com.mathworks.mlwidgets.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.Url;

import org.junit.Test;

/** The rules by which a matlab: link becomes a command, and when its page counts as external. */
public class MatlabRequestUrlTest {

    /**
     * A registry id of -1 means no registered browser, so $browser is left as written.
     */
    private static String command(String link, int registryId) {
        return new MatlabRequestUrl((CustomProtocolUrl) Url.parseSilently(link)).buildMatlabEvalString(registryId);
    }

    // form data becomes one quoted argument
    @Test
    public void formDataBecomesOneQuotedArgument() {
        assertEquals("myfun('?a=1&b=2')", command("matlab:myfun?a=1&b=2", -1));
    }

    // a quote in the form data stays inside the one quoted argument
    @Test
    public void quoteInFormDataStaysInsideTheArgument() {
        // The quote is doubled inside the quoted argument: it's becomes it''s.
        assertEquals("myfun('?name=it''s')", command("matlab:myfun?name=it's", -1));
    }

    // $browser names the registered browser
    @Test
    public void browserPlaceholderNamesTheRegisteredBrowser() {
        assertEquals("close($browser)", command("matlab:close($browser)", -1));
        assertEquals("close(matlab.internal.web.Browser(3))", command("matlab:close($browser)", 3));
    }

    // the command keeps its hash sign
    @Test
    public void commandKeepsItsHashSign() {
        // In the link, '#' would begin a URL fragment, but it stays part of the command. The Java
        // text holds a backslash followed by n.
        assertEquals("fprintf('#%d\\n', 3)", command("matlab:fprintf('#%d\\n', 3)", -1));
    }

    // only outside web pages are external
    @Test
    public void onlyOutsideWebPagesAreExternal() {
        assertTrue(MatlabRequestUrl.isReferrerExternal("http://www.example.com/page.html"));
        assertFalse(MatlabRequestUrl.isReferrerExternal("http://localhost:31415/page.html"));
        assertFalse(MatlabRequestUrl.isReferrerExternal("file:/tmp/page.html"));
        assertFalse(MatlabRequestUrl.isReferrerExternal("text://3"));
        // Text that cannot be parsed as a location counts as external.
        assertTrue(MatlabRequestUrl.isReferrerExternal("not a location"));
    }
}
