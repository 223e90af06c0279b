/*
 * Checks that help requests published on "/help/request/<channel>/<id>" are answered on the
 * matching "/help/response/<channel>/<id>" once HelpSystemMessageChannel.activateAll has run. Each
 * test subscribes a listener that puts the answer's data into a bounded queue, publishes the
 * request, and polls the queue with a timeout, so a missing answer shows up as null. Every test
 * deactivates the channels and unsubscribes in finally, so handlers do not carry over into later
 * tests. The last test starts the whole desktop with the engine, puts a small generated toolbox on
 * the path, waits for its search index, and then asks for search, product filter and release notes
 * through the ask helper.
 */
package com.mathworks.mlwidgets.help.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.html.BrowserHistoryNavigator;
import com.mathworks.html.Url;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;

import com.mathworks.jmi.DesktopStart;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.OctaveEngine;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.HelpPanelHistoryNavigator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Help page messages reach their handler, and the answer comes back on the response channel. */
public class HelpSystemMessageChannelTest {

    // a page asks which services the help system offers
    @Test
    public void servicePreferenceRequestIsAnswered() throws Exception {
        // Activation comes before publishing so that a handler is listening when the request is
        // sent.
        HelpSystemMessageChannel.activateAll();
        // With one slot, a second answer arriving before the first is taken makes add throw
        // IllegalStateException inside the listener.
        final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(1);
        Subscriber listener = new Subscriber() {
            public void handle(Message message) {
                answers.add(message.getData());
            }
        };
        // The subscription is made before publishing, so the answer cannot come before anyone
        // listens; the response id req1 mirrors the request's id.
        MessageServiceFactory.getMessageService().subscribe("/help/response/servicepref/req1", listener);
        try {
            // The request data is the address of the page that asks.
            MessageServiceFactory.getMessageService().publish("/help/request/servicepref/req1", "file:/tmp/doc/index.html");
            // poll gives null after 20 seconds without an answer, which the next assertion
            // reports.
            Object answer = answers.poll(20, TimeUnit.SECONDS);
            assertNotNull("no answer", answer);
            // The answer's text is expected to name the messagechannel service.
            assertTrue(answer.toString(), answer.toString().contains("messagechannel"));
        } finally {
            MessageServiceFactory.getMessageService().unsubscribe("/help/response/servicepref/req1", listener);
            HelpSystemMessageChannel.deactivateAll();
        }
    }

    // a page's back or forward request moves its help panel one page, and its history status request gets one answer
    @Test
    public void historyRequestIsHandledOnce() throws Exception {
        final AtomicInteger backs = new AtomicInteger();
        final AtomicInteger forwards = new AtomicInteger();
        HelpPanelHistoryNavigator.getHelpPanelRegistry().put("historypanel", new BrowserHistoryNavigator() {
            public Url getCurrentLocation() { return null; }
            public void setHtmlText(String html) {}
            public boolean canGoBack() { return true; }
            public void goBack() { backs.incrementAndGet(); }
            public boolean canGoForward() { return true; }
            public void goForward() { forwards.incrementAndGet(); }
            public void reload() {}
        });
        // Two slots let a duplicate status answer be queued, so that the isEmpty check at the end
        // can see it.
        final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(2);
        Subscriber listener = new Subscriber() {
            public void handle(Message message) {
                answers.add(message.getData());
            }
        };
        HelpSystemMessageChannel.activateAll();
        MessageServiceFactory.getMessageService().subscribe("/help/response/historynavigator/gethistorystatus", listener);
        try {
            // Each action goes to its own channel with a map naming the panel and the action; back
            // and forward get no response subscription, only the status request does.
            for (String action : new String[] {"back", "forward", "gethistorystatus"}) {
                HashMap<String, String> request = new HashMap<String, String>();
                request.put("helppanelid", "historypanel");
                request.put("action", action);
                MessageServiceFactory.getMessageService().publish("/help/request/historynavigator/" + action, request);
            }
            // After the first status answer, the pause gives any duplicate handling time to arrive
            // before the counts are checked.
            assertNotNull("no status answer", answers.poll(20, TimeUnit.SECONDS));
            Thread.sleep(1500);
            assertEquals(1, backs.get());
            assertEquals(1, forwards.get());
            assertTrue("a second status answer", answers.isEmpty());
        } finally {
            MessageServiceFactory.getMessageService().unsubscribe("/help/response/historynavigator/gethistorystatus", listener);
            HelpSystemMessageChannel.deactivateAll();
            HelpPanelHistoryNavigator.getHelpPanelRegistry().remove("historypanel");
        }
    }

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards; here it holds the
     * preferences folder and the generated toolbox.
     */
    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    /** The answer on the channel's response channel to a request with the data. */
    private static Object ask(String channel, Object data) throws Exception {
        // One slot is enough for the single answer expected for each request.
        final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(1);
        Subscriber listener = new Subscriber() {
            public void handle(Message message) {
                answers.add(message.getData());
            }
        };
        // Each ask subscribes anew under the id req2 and unsubscribes in finally, so repeated asks
        // on one channel do not leave listeners behind.
        MessageServiceFactory.getMessageService().subscribe("/help/response/" + channel + "/req2", listener);
        try {
            MessageServiceFactory.getMessageService().publish("/help/request/" + channel + "/req2", data);
            // Returns null when no answer comes within 30 seconds.
            return answers.poll(30, TimeUnit.SECONDS);
        } finally {
            MessageServiceFactory.getMessageService().unsubscribe("/help/response/" + channel + "/req2", listener);
        }
    }

    // with a toolbox's documentation on the path, a page's doc search request gets the pages that hold the word (none for a word in no page),
    // its product filter request lists the toolbox and where it is served, and a release notes request is answered
    @Test(timeout = 240_000)
    public void productFilterAndReleaseNoteRequestsAreAnswered() throws Exception {
        // Skipped without a display or without the octave-cli engine, since the desktop and the
        // engine both have to run.
        org.junit.Assume.assumeFalse("needs a display", java.awt.GraphicsEnvironment.isHeadless());
        org.junit.Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        // Points the prefs.dir property at a fresh temporary folder before the desktop starts.
        System.setProperty("prefs.dir", fTemp.newFolder("prefs").getPath());
        File toolbox = fTemp.newFolder("tb");
        // The toolbox's info.xml names the product Tiny, of type toolbox, with its help under the
        // html folder.
        Files.write(new File(toolbox, "info.xml").toPath(), "<productinfo><name>Tiny</name><type>toolbox</type><help_location>html</help_location></productinfo>".getBytes(StandardCharsets.UTF_8));
        new File(toolbox, "html").mkdirs();
        // The table of contents gives the landing page the title Tiny Toolbox, which the product
        // filter answer is later expected to show.
        Files.write(new File(toolbox, "html/helptoc.xml").toPath(), "<toc version=\"2.0\"><tocitem target=\"tiny_landing.html\">Tiny Toolbox</tocitem></toc>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(toolbox, "html/tiny_landing.html").toPath(), "<html><body>A toolbox of one function.</body></html>".getBytes(StandardCharsets.UTF_8));
        // Only tinyfun.html holds the word "doubles", so a search for it should find exactly that
        // page.
        Files.write(new File(toolbox, "html/tinyfun.html").toPath(), "<html><body>tinyfun doubles its argument.</body></html>".getBytes(StandardCharsets.UTF_8));
        DesktopStart.main(new String[0]);
        long end = System.currentTimeMillis() + 120_000;
        // Waits up to 120 seconds for the desktop, its main frame and the engine; on timeout it
        // goes on, and the later assertions fail instead.
        while (!(MLDesktop.getInstanceNoCreate() != null && MLDesktop.getInstanceNoCreate().hasMainFrame() && Matlab.isReady())
                && System.currentTimeMillis() < end) Thread.sleep(200);
        // Puts the toolbox folder on the engine's path and runs doc.
        MLExecuteServices.executeCommand("addpath('" + toolbox + "'); doc");
        end = System.currentTimeMillis() + 60_000;
        // Waits up to 60 seconds until a custom toolbox is registered and its helpsearch-v3 index
        // folder exists.
        while ((DocCenterDocConfig.getConnectorConfig().getDocumentationSet().getAllCustomToolboxes().isEmpty()
                || !new File(toolbox, "html/helpsearch-v3").isDirectory()) && System.currentTimeMillis() < end) Thread.sleep(200);
        HelpSystemMessageChannel.activateAll();
        try {
            HashMap<String, String> search = new HashMap<String, String>();
            search.put("qdoc", "doubles");
            Object found = ask("docsearch", search);
            // Any answer that is not a results entity, including null, leads to another ask after
            // half a second, for up to 30 seconds.
            for (end = System.currentTimeMillis() + 30_000; !(found instanceof com.mathworks.help.helpui.ProductSearchResultsJsonEntity)
                    && System.currentTimeMillis() < end; found = ask("docsearch", search)) Thread.sleep(500); // the index is written after its folder is made
            assertTrue(String.valueOf(found), found instanceof com.mathworks.help.helpui.ProductSearchResultsJsonEntity);
            com.mathworks.search.SearchResults<?> pages = ((com.mathworks.help.helpui.ProductSearchResultsJsonEntity) found).getResultsListEntity().getSearchResults();
            // Exactly one page is included, tinyfun.html; the landing page lacks the word.
            assertTrue(pages.getNumIncluded() == 1 && "tinyfun.html".equals(pages.getResult(0)));
            search.put("qdoc", "qwxyzzy");
            // A word that is in no page gives the no-results entity rather than an empty result
            // list.
            assertTrue(ask("docsearch", search) instanceof com.mathworks.help.helpui.ProductNoResultsJsonEntity);
            Object filter = ask("prodfilter", new HashMap<String, String>());
            assertNotNull("no product filter answer", filter);
            // The filter's text must list the toolbox's title and its landing page under the
            // /static/help/3ptoolbox/1/ path.
            assertTrue(filter.toString(), filter.toString().contains("Tiny Toolbox") && filter.toString().contains("/static/help/3ptoolbox/1/tiny_landing.html"));
            // Only checks that some answer to the release notes request arrives.
            assertNotNull("no release notes answer", ask("releasenotes", new HashMap<String, String>()));
        } finally {
            HelpSystemMessageChannel.deactivateAll();
        }
    }
}
