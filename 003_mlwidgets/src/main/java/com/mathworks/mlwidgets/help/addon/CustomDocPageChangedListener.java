/*
 * When the browser shows the custom-doc template page, reads an XML content file and one or two
 * XSL stylesheets from disk on a new thread. It then hands them to the page's handleXmlContent
 * script function as escaped string literals. The pagetype URL parameter picks the files: DOC
 * loads helptoc.xml from the helpdir folder plus the TOC stylesheet, and EXAMPLE loads demos.xml
 * from the exampledir folder plus the two demos stylesheets. The three stylesheet retrievers are
 * built once and keep their cached contents across page changes, while the XML retriever is
 * created anew for each page.
 */
package com.mathworks.mlwidgets.help.addon;

import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.product.ToolboxContentType;
import com.mathworks.html.FileUrl;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.HelpPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CustomDocPageChangedListener implements PageChangedListener {

    private final HelpPanel fHelpPanel;
    private final FileUrl fTemplateUrl;
    /**
     * Shared by every page change and possibly by several threads at once, which is why the
     * content read in FileContentRetriever is synchronized.
     */
    private final FileContentRetriever fDemosTocXslRetriever;
    private final FileContentRetriever fDemosPageXslRetriever;
    private final FileContentRetriever fHelpTocXslRetriever;

    public CustomDocPageChangedListener(final HelpPanel helpPanel, final DocRoot<FileUrl> docRoot)  {
        fHelpPanel = helpPanel;
        fTemplateUrl = docRoot.buildGlobalPageUrl("templates/3pdoc.html");

        final FileUrl demosTocXslUrl = docRoot.buildGlobalPageUrl("templates/3pdemostoc.xsl");
        fDemosTocXslRetriever = new FileContentRetriever(demosTocXslUrl.getFile());

        final FileUrl demosPageXslUrl = docRoot.buildGlobalPageUrl("templates/3pdemos.xsl");
        fDemosPageXslRetriever = new FileContentRetriever(demosPageXslUrl.getFile());

        final FileUrl helpTocXslUrl = docRoot.buildGlobalPageUrl("templates/3ptoc.xsl");
        fHelpTocXslRetriever = new FileContentRetriever(helpTocXslUrl.getFile());
    }

    @Override
    public void pageChanged(final PageChangedEvent event)  {
        final Url pageUrl = event.getNewUrl();
        // Goes on only when BASE is not among the URL parts that diffTo reports as different from
        // the template, that is, only for the template page itself, whatever its parameters.
        if (!pageUrl.diffTo(fTemplateUrl).contains(Url.UrlPart.BASE)) {
            final Runnable runnable = createDemosXmlRetriever(pageUrl);
            if (runnable != null) {
                // Reading files runs on a fresh thread per page change, so pageChanged returns
                // without waiting on disk access.
                final Thread thread = new Thread(runnable);
                thread.start();
            }
        }
    }

    private Runnable createDemosXmlRetriever(final Url pageUrl)  {
        Runnable runnable = null;

        final String pageType = pageUrl.getParameterValue("pagetype");
        if (pageType != null) {
            try {
                // Upper-casing with Locale.ENGLISH maps "example" to EXAMPLE whatever the default
                // locale; an unknown value makes valueOf throw.
                final ToolboxContentType toolboxContentType =
                        ToolboxContentType.valueOf(pageType.toUpperCase(Locale.ENGLISH));
                final List<FileContentRetriever> retrievers =
                        createRetrievers(pageUrl, toolboxContentType);
                runnable = new FileContentsRunnable(retrievers);
            }
            catch (Throwable t)  {
                runnable = null;
            }
        }
        return runnable;
    }

    private List<FileContentRetriever> createRetrievers(final Url pageUrl,
            final ToolboxContentType toolboxContentType) throws MalformedURLException {
        final List<FileContentRetriever> retrievers = new LinkedList<FileContentRetriever>();

        // The list order fixes the argument order of the handleXmlContent call: the XML file comes
        // first, then the stylesheets.
        switch (toolboxContentType) {
            case DOC:
                final String docDirectory = pageUrl.getParameterValue("helpdir");
                retrievers.add(createFileContentRetriever(docDirectory, "helptoc.xml"));
                retrievers.add(fHelpTocXslRetriever);
                break;
            case EXAMPLE:
                final String demosDirectory = pageUrl.getParameterValue("exampledir");
                retrievers.add(createFileContentRetriever(demosDirectory, "demos.xml"));
                retrievers.add(fDemosTocXslRetriever);
                retrievers.add(fDemosPageXslRetriever);
                break;
            default:
                break;
        }

        return retrievers;
    }

    private static FileContentRetriever createFileContentRetriever(final String directory,
            final String filename) throws MalformedURLException {
        // The directory is expected in file: URL form, as placed into the helpdir or exampledir
        // parameter of the template URL.
        final Url url = Url.parse(directory);
        if (url.getType() != Url.UrlType.FILE) {
            throw new IllegalArgumentException("The directory must be a file: URL");
        }
        final FileUrl fileUrl = (FileUrl) url;
        final File demosDirectory = fileUrl.getFile();
        final File xmlFile = new File(demosDirectory, filename);
        return new FileContentRetriever(xmlFile);
    }

    private static class FileContentRetriever    {

        private final File iFile;
        private String iContents = null;

        private FileContentRetriever(final File file)    {
            iFile = file;
        }

        /**
         * Contents are read at most once and then cached; if reading throws, iContents stays null
         * and the next call tries again.
         */
        private synchronized String getEscapedFileContents() throws IOException  {
            if (iContents == null) {
                try (final InputStream is = new FileInputStream(iFile)) {
                    final String fileContents = readInputStream(is);
                    // Puts a backslash before each double quote and backslash, so a"b\c becomes
                    // a\"b\\c and can sit inside a double-quoted script string.
                    iContents = (fileContents == null) ? "" :
                            fileContents.replaceAll("[\"\\\\]","\\\\$0");
                }
            }
            return iContents;
        }

        private static String readInputStream(final InputStream is)
                throws IOException  {
            final StringBuilder buf = new StringBuilder();
            String line;
            try (final BufferedReader reader =
                    new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
                // readLine strips line terminators and the lines are joined with nothing between
                // them, so "<a>" and "<b>" on two lines become "<a><b>", which also keeps raw
                // newlines out of the script string.
                while ((line = reader.readLine()) != null) {
                    buf.append(line);
                }
            }
            return buf.toString();
        }
    }

    private class FileContentsRunnable implements Runnable    {

        private final List<FileContentRetriever> iRetrievers;

        private FileContentsRunnable(final List<FileContentRetriever> retrievers) {
            iRetrievers = retrievers;
        }

        @Override
        public void run()   {
            try {
                // Builds a call such as handleXmlContent("xml","xsl") for DOC, or one with three
                // arguments for EXAMPLE, each argument wrapped in quotes and followed by a comma.
                final StringBuilder js = new StringBuilder("handleXmlContent(");
                for (final FileContentRetriever retriever : iRetrievers) {
                    final String fileContents = retriever.getEscapedFileContents();
                    js.append('\"').append(fileContents).append("\",");
                }
                // Drops the comma after the last argument before the closing parenthesis is added.
                js.deleteCharAt(js.length() - 1);
                js.append(')');
                // A failure reading any one file skips the whole call, so the page never gets a
                // partial argument list.
                fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().executeScript(js.toString());
            } catch (IOException e)  {
                // Do nothing; the content is just not shown.
            }
        }
    }
}
