// Stand-in for the platform's com.mathworks.matlabserver.connector.api class Connector, written from its callers.
package com.mathworks.matlabserver.connector.api;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A small web server on this machine's loopback address only. It serves two pages of its own:
 * "ui/lightweightbrowser/htmltext/index.html?id=N" asks the "htmltext" message channel
 * (/htmltext/request/gethtmltextbyid/...) for the HTML text registered under N, and
 * "ui/help/helpbrowser/index.html?loadurl=U" shows the page U when U is one of its own pages or a
 * local file (a relative link in it opens, resolved against U, in this help page), else says that it
 * cannot show U, and tells the help panel what it shows; "toolbox/matlab/editor/application/index.html?id=N" is the plain page
 * of the Live Editor's document N (see LiveEditorPage), "toolbox/matlab/comparisontools/diffmerge/index.html?..."
 * the plain page of a live-code comparison (see ComparisonPage). The engine adds folders to serve under a route (the
 * documentation root and the documentation of the toolboxes on its path, at "static/help/"): a
 * file is looked for in each folder of the route, in the order added. Everything else is not found.
 */
public class Connector {
    private static HttpServer sServer;
    private static final Map<String, java.util.List<String>> sFolders = new java.util.concurrent.ConcurrentHashMap<String, java.util.List<String>>();

    /** The engine serves the files of the folder under the route (e.g. "static/help/"); called by engine code. */
    public static void serveFolder(String route, String folder) {
        sFolders.computeIfAbsent("/" + route, r -> new java.util.concurrent.CopyOnWriteArrayList<String>()).remove(folder);
        sFolders.get("/" + route).add(folder);
    }

    /** The route that serves the folder, or null where none does. */
    public static String getRoute(String folder) {
        for (Map.Entry<String, java.util.List<String>> route : sFolders.entrySet())
            if (route.getValue().contains(folder)) return route.getKey();
        return null;
    }

    /** The file that this server serves at the address from a folder of a route, or null. */
    public static java.io.File servedFile(String url) {
        URI uri;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (sServer == null || !"localhost".equals(uri.getHost()) || uri.getPort() != sServer.getAddress().getPort()) return null;
        return routedFile(uri.getPath());
    }

    /** The file at the path in a folder of a route, or null. */
    private static java.io.File routedFile(String path) {
        for (Map.Entry<String, java.util.List<String>> route : sFolders.entrySet()) {
            if (!path.startsWith(route.getKey())) continue;
            for (String folder : route.getValue()) {
                java.io.File file = Paths.get(folder, path.substring(route.getKey().length())).toFile();
                if (file.isFile()) return file;
            }
        }
        return null;
    }

    public static java.lang.String getUrl(java.lang.String relativePath) {
        ensureServiceOn();
        if (sServer == null) return null;
        String path = relativePath == null ? "" : (relativePath.startsWith("/") ? relativePath.substring(1) : relativePath);
        // A Live Editor page hears its document's requests from the moment its address is handed out.
        if (("/" + path).startsWith(LiveEditorPage.PATH) && path.contains("?")) {
            try {
                LiveEditorPage.page(query(path.substring(path.indexOf('?') + 1)).get("id"));
            } catch (IOException e) {
                // an address without its id gets its page when it is served
            }
        }
        return "http://localhost:" + sServer.getAddress().getPort() + "/" + path;
    }

    public static synchronized void ensureServiceOn() {
        if (sServer != null) return;
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", Connector::serve);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "Connector stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            sServer = server;
        } catch (IOException e) {
            sServer = null;
        }
    }

    public static java.lang.String getHttpsUrl(java.lang.String relativePath) { return getUrl(relativePath); }
    public static boolean isRunning() { return sServer != null; }

    private static void serve(HttpExchange exchange) throws IOException {
        String html;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path != null && path.startsWith(LiveEditorPage.PATH)) {
                Map<String, String> form = query("POST".equals(exchange.getRequestMethod())
                        ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : null);
                html = LiveEditorPage.serve(query(exchange.getRequestURI().getRawQuery()).get("id"), form.get("text"), form.containsKey("save"));
            } else if (path != null && path.startsWith(ComparisonPage.PATH)) {
                html = ComparisonPage.serve(query(exchange.getRequestURI().getRawQuery()));
            } else {
                html = page(exchange.getRequestURI());
            }
        } catch (Exception e) {
            html = null;
        }
        byte[] body = (html == null ? "<html><body>Not found</body></html>" : html).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(html == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The HTML of one of this server's pages, or null. */
    private static String page(URI uri) throws Exception {
        String path = uri.getPath() == null ? "" : uri.getPath();
        Map<String, String> query = query(uri.getRawQuery());
        if (path.startsWith("/ui/lightweightbrowser/htmltext/index")) {
            return htmlText(query.get("id"));
        }
        if (path.equals("/static/help/search.html") && query.containsKey("qdoc")) {
            return searchPage(query.get("qdoc"));
        }
        java.io.File routed = routedFile(path);
        if (routed != null) return new String(Files.readAllBytes(routed.toPath()), StandardCharsets.UTF_8);
        if (path.startsWith("/ui/help/helpbrowser/index")) {
            String load = query.get("loadurl");
            if (load == null) return null;
            URI target = new URI(load);
            String html = null;
            // a local file's page by its path (the help panel adds a query, e.g. browser=F1help)
            if ("file".equals(target.getScheme()) && Files.isRegularFile(Paths.get(target.getPath()))) {
                html = new String(Files.readAllBytes(Paths.get(target.getPath())), StandardCharsets.UTF_8);
            } else if (sServer != null && "localhost".equals(target.getHost()) && target.getPort() == sServer.getAddress().getPort()
                    && !target.getPath().startsWith("/ui/help/helpbrowser/")) {
                html = page(target);
                // the engine adds the documentation's routes at the help's first use (as the help page is asked for): a page
                // not found is looked for again once the engine has done the work queued so far
                if (html == null) {
                    java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
                    com.mathworks.jmi.OctaveEngine.whenIdle(done::countDown);
                    if (done.await(10, TimeUnit.SECONDS)) html = page(target);
                }
            }
            // a page that can't be read shows its failure in the help page, which tells the help panel as for any page
            if (html == null) html = "<html><body><p>Cannot show " + escape(load) + "</p></body></html>";
            tellHelpPanel(query, html);
            return relinked(html, target, uri);
        }
        return null;
    }

    /**
     * The page with its relative links resolved against its own address and opened in the help page,
     * as links in the frame that shows it open there (the help panel hears of each page and its history).
     */
    private static String relinked(String html, URI page, URI helpPage) throws IOException {
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("(?i)(<a\\s[^>]*?href\\s*=\\s*\")([^\"#:]+)(#[^\"]*)?\"").matcher(html);
        StringBuffer out = new StringBuffer();
        while (link.find()) {
            String load = java.net.URLEncoder.encode(page.resolve(link.group(2)).toString(), "UTF-8");
            String query = helpPage.getRawQuery().replaceFirst("(^|&)loadurl=[^&]*", "$1loadurl=" + load);
            link.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(link.group(1) + escape(helpPage.getRawPath() + "?" + query) + "\""));
        }
        link.appendTail(out);
        return out.toString();
    }

    /**
     * What the help browser's page tells its help panel as it is read: the page's title, address and
     * text (the "currentlocation" channel) and that the history changed ("historynavigator").
     */
    private static void tellHelpPanel(Map<String, String> query, String html) {
        String panel = query.get("helppanelid");
        if (panel == null || html == null) return;
        java.util.regex.Matcher title = java.util.regex.Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);
        Map<String, String> info = new HashMap<String, String>();
        info.put("helppanelid", panel);
        info.put("tabtitle", title.find() && !title.group(1).trim().isEmpty() ? title.group(1).trim() : query.get("loadurl"));
        info.put("taburl", query.get("loadurl"));
        info.put("tabpagesource", html);
        info.put("iframelocation", query.get("loadurl"));
        MessageService service = MessageServiceFactory.getMessageService();
        service.publish("/help/request/currentlocation/" + UUID.randomUUID(), (Object) info);
        Map<String, String> history = new HashMap<String, String>();
        history.put("helppanelid", panel);
        history.put("action", "historystatechange");
        service.publish("/help/request/historynavigator/" + UUID.randomUUID(), (Object) history);
    }

    /**
     * The documentation's search page: the pages of the served toolbox documentation whose search
     * index (helpsearch-v3 in their folder) finds the words, each a link with its title.
     */
    private static String searchPage(String words) throws Exception {
        StringBuilder items = new StringBuilder();
        for (Map.Entry<String, java.util.List<String>> route : sFolders.entrySet()) {
            for (String folder : route.getValue()) {
                java.io.File index = new java.io.File(folder, "helpsearch-v3");
                if (!index.isDirectory()) continue;
                com.mathworks.search.lucene.LuceneSearchEngine engine = new com.mathworks.search.lucene.LuceneSearchEngine(null,
                        java.util.Collections.singletonList(com.mathworks.helpsearch.DocumentationSearchField.BODY),
                        new com.mathworks.search.lucene.IndexLocation[] {new com.mathworks.search.lucene.FileSystemIndexLocation(index.getPath())});
                try {
                    engine.search(new com.mathworks.search.SearchCriteria(new com.mathworks.search.SimpleSearchExpression(words)),
                            new com.mathworks.search.SearchResultCollector() {
                                public void collect(com.mathworks.search.SearchResult hit) {
                                    String page = hit.getFieldValue(com.mathworks.helpsearch.DocumentationSearchField.RELATIVE_PATH.getFieldName());
                                    String title = hit.getFieldValue(com.mathworks.helpsearch.DocumentationSearchField.TITLE.getFieldName());
                                    items.append("<li><a href=\"").append(route.getKey()).append(page).append("\">")
                                            .append(escape(title == null || title.isEmpty() ? page : title)).append("</a></li>\n");
                                }
                            });
                } finally {
                    engine.closeIndex();
                }
            }
        }
        return "<html><head><title>Search results</title></head><body><h1>Search results for " + escape(words) + "</h1>\n"
                + (items.length() == 0 ? "<p>No pages found.</p>" : "<ul>\n" + items + "</ul>") + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Asks the htmltext channel for the text registered under the id and waits for its answer. */
    private static String htmlText(String id) throws InterruptedException {
        MessageService service = MessageServiceFactory.getMessageService();
        String requestId = UUID.randomUUID().toString();
        String responseChannel = "/htmltext/response/gethtmltextbyid/" + requestId;
        final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(1);
        Subscriber subscriber = new Subscriber() {
            public void handle(Message message) {
                answers.offer(message.getData() == null ? "" : message.getData());
            }
        };
        service.subscribe(responseChannel, subscriber);
        try {
            Map<String, String> data = new HashMap<String, String>();
            data.put("id", id);
            service.publish("/htmltext/request/gethtmltextbyid/" + requestId, (Object) data);
            Object answer = answers.poll(10, TimeUnit.SECONDS);
            return answer == null ? null : answer.toString();
        } finally {
            service.unsubscribe(responseChannel, subscriber);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (rawQuery == null) return map;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!map.containsKey(name)) map.put(name, value);
        }
        return map;
    }

    /** A browser shows the page at that address; a Live Editor page there has it reload the page when an action changes it. */
    public static void pageShown(String location, Runnable reload) {
        LiveEditorPage.shownAt(location, reload);
    }
}
