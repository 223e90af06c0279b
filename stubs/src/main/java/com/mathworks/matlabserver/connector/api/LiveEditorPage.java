// Stand-in for the Live Editor's web page that the connector serves (a renderer): a plain page and its side of the document's message channels.
package com.mathworks.matlabserver.connector.api;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.publishparser.PublishParser;
import com.mathworks.services.actiondataservice.ActionDataService;
import com.mathworks.services.actiondataservice.ActionDataServiceFactory;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.mlx.OpcUtils;
import com.mathworks.services.opc.OpcPackage;
import com.mathworks.services.opc.OpcPart;
import com.mathworks.services.opc.OpcRelationship;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The page of one document (by its id). It holds the document as a package of parts, answers the
 * document's requests (load a file or an untitled document, set and get the content) and publishes
 * the events the page's script would ("initialized", "loading_complete", "updated", ...). It shows
 * the document as code with publishing markup ("%% heading", "% text", code lines) in a text box;
 * "Apply the changes" posts the edited text back, which becomes the document and marks it changed;
 * "Apply and save" then asks the editor to save it, as the page's save key does. It owns the run
 * actions (run, run section, run and advance, run to end), which have the engine run the code in the
 * base workspace; the current section is the first one at load, the next one after run and advance.
 */
final class LiveEditorPage {
    static final String PATH = "/toolbox/matlab/editor/application/index";
    private static final String EVENTS = "/liveeditor/events/";
    private static final String ACTIONS = "/actions/liveeditor/";
    private static final String DATA = "/liveeditor/editordataservice/";
    private static final List<String> RUN_ACTIONS = java.util.Arrays.asList("rtc_run", "rtc_run_section", "rtc_run_section_advance", "rtc_run_section_end");
    /**
     * The insert actions and the lines each adds at the end of the text: a section break, a code line,
     * a text line (after code with a section break first, as the code form holds text only after one).
     */
    private static final Map<String, String> INSERTS = Map.of("rtc_insert_sectionbreak", "%%", "rtc_insert_code", "", "rtc_insert_text", "%%\n% ");
    private static final Map<String, LiveEditorPage> PAGES = new ConcurrentHashMap<String, LiveEditorPage>();

    private static final java.util.concurrent.ExecutorService PAGE_THREAD = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Live Editor page stand-in");
        t.setDaemon(true);
        return t;
    });

    private final String fId;
    private OpcPackage fPackage;
    private long fChanged;
    private boolean fShown;
    private String fFile = "";
    private int fSection;
    private volatile List<?> fArrow = java.util.Collections.emptyList();
    private volatile Runnable fReload;

    private LiveEditorPage(String id) {
        fId = id;
        // Requests are answered on the page's own thread, after the requester waits for the answer.
        MessageService service = MessageServiceFactory.getMessageService();
        service.subscribe(EVENTS + "loadDocument/" + id, m -> PAGE_THREAD.execute(() -> load(m)));
        service.subscribe(EVENTS + "loadUntitledDocument/" + id, m -> PAGE_THREAD.execute(
                () -> setPackage(PublishParser.toPackage(PublishParser.convertMToRichScript("", "")), true)));
        service.subscribe(EVENTS + "setContentRequest/" + id, m -> PAGE_THREAD.execute(() -> setContent(m)));
        service.subscribe("/templateService/applyTemplate/" + id, m -> PAGE_THREAD.execute(() -> applyTemplate(m)));
        service.subscribe(EVENTS + "getContentRequest/" + id, m -> PAGE_THREAD.execute(() -> getContent(m)));
        service.subscribe(EVENTS + "getCacheableContentRequest/" + id, m -> PAGE_THREAD.execute(() -> getCacheableContent()));
        // The execution arrow's lines (0-based) from the document's data service, marked in the view.
        // Stopped in this script (an arrow shown), Continue goes on.
        service.subscribe(DATA + id + "/featureData/matlab.debug.executionarrow", m -> {
            fArrow = (List<?>) ((Map<?, ?>) ((Map<?, ?>) m.getData()).get("data")).get("TOP_OF_STACK");
            enable("rtc_continue", !fArrow.isEmpty());
        });
        service.subscribe(ACTIONS + id + "/execute", m -> PAGE_THREAD.execute(() -> run(String.valueOf(((Map<?, ?>) m.getData()).get("id")))));
        // The document's file after each load, save and rename: runs and the data service follow it.
        service.subscribe("/liveeditor/event/FileNameUpdated/" + id, m -> PAGE_THREAD.execute(() -> {
            fFile = String.valueOf(((Map<?, ?>) m.getData()).get("fileName"));
            document();
        }));
    }

    /** The page's HTML for a request (text posted from its form, or null), once the document has content. */
    static String serve(String id, String postedText, boolean save) throws InterruptedException {
        LiveEditorPage page = page(id);
        boolean first;
        synchronized (page) {
            first = !page.fShown;
            page.fShown = true;
        }
        if (first) {
            page.event("message_service_initialized");
            page.event("initialized");
        }
        if (postedText != null) page.edit(postedText);
        if (save) page.event("save");
        String html = page.html();
        if (first) page.event("viewport_opened");
        return html;
    }

    /** The view showing the page at that address reloads it with this, after an action changes the text. */
    static void shownAt(String location, Runnable reload) {
        java.util.regex.Matcher id = java.util.regex.Pattern.compile(PATH + "\\.html\\?(?:.*&)?id=([^&#]+)").matcher(location);
        if (id.find()) page(id.group(1)).fReload = reload;
    }

    /** The page of the document, made at the first call. */
    static LiveEditorPage page(String id) {
        return PAGES.computeIfAbsent(id, LiveEditorPage::new);
    }

    private void event(String name) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("eventName", name);
        MessageServiceFactory.getMessageService().publish(EVENTS + fId, (Object) data);
    }

    private void respond(String channel, Map<String, Object> answer) {
        MessageServiceFactory.getMessageService().publish(EVENTS + channel + fId, (Object) answer);
    }

    private void load(Message m) {
        try {
            fFile = String.valueOf(m.getData());
            setPackage(MlxFileUtils.read(new File(fFile)), true);
        } catch (Exception e) {
            event("loading_error");
        }
    }

    private void setPackage(OpcPackage pkg, boolean loaded) {
        synchronized (this) {
            fPackage = pkg;
            fChanged = System.currentTimeMillis();
            notifyAll();
        }
        // The run actions are there once the document is.
        ActionDataService actions = ActionDataServiceFactory.createClientActionDataService(ACTIONS + fId);
        for (String action : RUN_ACTIONS) actions.updateAction(action, java.util.Collections.singletonMap("enabled", true));
        for (String action : INSERTS.keySet()) actions.updateAction(action, java.util.Collections.singletonMap("enabled", true));
        document();
        event(loaded ? "loading_complete" : "updated");
        if (loaded) event("rendering_complete");
    }

    /** The document's file and text to its data service. */
    private void document() {
        Map<String, Object> document = new HashMap<String, Object>();
        document.put("filepath", fFile);
        document.put("text", code());
        MessageServiceFactory.getMessageService().publish(DATA + fId + "/document", (Object) document);
    }

    private void setContent(Message m) {
        Map<?, ?> content = (Map<?, ?>) ((Map<?, ?>) m.getData()).get("opcPackage");
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("status", true);
        respond("setContentResponse/", answer);
        setPackage(new OpcPackage(OpcPart.createWithMapArray((Map[]) content.get("parts")),
                OpcRelationship.createWithMapArray((Map[]) content.get("relationships"))), true);
    }

    /** A new file's template (sent as {type, pendingName}): a live function's is the new-file template's function of that name. */
    private void applyTemplate(Message m) {
        com.google.gson.JsonObject template = new com.google.gson.Gson().toJsonTree(m.getData()).getAsJsonObject();
        if (!"liveFunction".equals(template.get("type").getAsString())) return;
        try {
            File folder = java.nio.file.Files.createTempDirectory("live-template").toFile();
            File file = new File(folder, template.get("pendingName").getAsString() + ".mlx");
            new com.mathworks.mde.liveeditor.NewLiveFunctionTemplate().writeDefaultContent((com.mathworks.matlab.api.explorer.FileSystemTransaction) null, new com.mathworks.matlab.api.explorer.FileLocation(file.getPath()));
            OpcPackage pkg = MlxFileUtils.read(file);
            file.delete();
            folder.delete();
            setPackage(pkg, false);
            Runnable reload = fReload;
            if (reload != null) javax.swing.SwingUtilities.invokeLater(reload);
        } catch (Exception e) {
            event("loading_error");
        }
    }

    private synchronized Map<String, Object> mlx() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("parts", OpcPackage.getPartsAsMap(fPackage));
        content.put("relationships", OpcPackage.getRelationshipsAsMap(fPackage));
        return content;
    }

    private void getContent(Message m) {
        Object type = ((Map<?, ?>) m.getData()).get("contentType");
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("status", "mlx".equals(type) || "m".equals(type));
        if ("mlx".equals(type)) answer.put("content", mlx());
        else if ("m".equals(type)) answer.put("content", code());
        else answer.put("exception", "The plain page gives no " + type + " content.");
        respond("getContentResponse/", answer);
    }

    private void getCacheableContent() {
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("status", true);
        answer.put("mContent", code());
        answer.put("mlxContent", mlx());
        respond("getCacheableContentResponse/", answer);
    }

    /**
     * The engine runs the code (all of it, or the current section, or from it to the end) as the
     * live script's, with its output in the Command Window; the editor hears the execution state.
     */
    private void run(String action) {
        if (action.equals("rtc_continue")) {
            com.mathworks.mlservices.MatlabDebugServices.dbCommand(4);
            return;
        }
        if (action.equals("rtc_pause")) {
            com.mathworks.jmi.OctaveEngine.interrupt();
            return;
        }
        if (INSERTS.containsKey(action) && fPackage != null) {
            String code = code();
            boolean inText = false;
            for (String line : code.split("\n", -1)) inText = line.startsWith("%%") || (inText && line.startsWith("%"));
            edit(code + "\n" + (inText && action.equals("rtc_insert_text") ? "% " : INSERTS.get(action)));
            Runnable reload = fReload;
            if (reload != null) javax.swing.SwingUtilities.invokeLater(reload);
            return;
        }
        String code = code();
        if (fPackage == null || !RUN_ACTIONS.contains(action)) return;
        StringBuilder command = new StringBuilder("matlab.internal.liveeditor.evaluateLiveScript(")
                .append(com.mathworks.jmi.OctaveEngine.literal(fFile)).append(", ").append(com.mathworks.jmi.OctaveEngine.literal(code));
        if (!action.equals("rtc_run")) {
            String[] lines = code.split("\n", -1);
            List<Integer> starts = new ArrayList<Integer>();
            for (int i = 0; i < lines.length; i++) {
                if (i == 0 || lines[i].startsWith("%%")) starts.add(i);
            }
            int k = Math.min(fSection, starts.size() - 1);
            int last = action.equals("rtc_run_section_end") || k + 1 == starts.size() ? lines.length : starts.get(k + 1);
            if (action.equals("rtc_run_section_advance")) fSection = Math.min(k + 1, starts.size() - 1);
            command.append(", ").append(starts.get(k) + 1).append(", ").append(last);
        }
        final String evaluation = command.append(");").toString();
        com.mathworks.jmi.OctaveEngine.post(() -> {
            executionState(true);
            com.mathworks.jmi.OctaveEngine.consoleEval(evaluation);
            executionState(false);
        });
    }

    private void enable(String action, boolean enabled) {
        ActionDataServiceFactory.createClientActionDataService(ACTIONS + fId).updateAction(action, java.util.Collections.singletonMap("enabled", enabled));
    }

    private void executionState(boolean running) {
        enable("rtc_pause", running);
        Map<String, Object> state = new HashMap<String, Object>();
        state.put("editorId", fId);
        state.put("executionState", running);
        MessageServiceFactory.getMessageService().publish("/liveeditor/executionState", (Object) state);
    }

    private synchronized String code() {
        return fPackage == null ? "" : OpcUtils.getMATLABCode(fPackage);
    }

    /**
     * The edited text becomes the document part line for line, a last empty line too (the other parts
     * stay); an unchanged text changes nothing.
     */
    private void edit(String text) {
        OpcPackage changed;
        synchronized (this) {
            String posted = text.replace("\r\n", "\n");
            if (fPackage == null || posted.equals(code())) return;
            List<Object> parts = new ArrayList<Object>();
            for (Object p : fPackage.getParts()) {
                if (!((OpcPart) p).getPartName().equals(OpcUtils.getDocumentPartUri())) parts.add(p);
            }
            OpcPackage edited = PublishParser.toPackage(PublishParser.convertMToRichScript("", posted + "\n"));
            parts.add(0, edited.getPart(OpcUtils.getDocumentPartUri()));
            changed = new OpcPackage(parts, fPackage.getRelationships().isEmpty() ? edited.getRelationships() : fPackage.getRelationships());
        }
        setPackage(changed, false);
    }

    /**
     * Waits for the document's content (and for a moment without changes), then writes the page. A
     * client made ahead of its use (LiveEditorClientFactory) loads its page long before it has a document.
     */
    private synchronized String html() throws InterruptedException {
        while (fPackage == null) wait();
        while (System.currentTimeMillis() - fChanged < 500) wait(500);
        StringBuilder view = new StringBuilder();
        String code = code();
        boolean inText = false;
        int n = 0;
        for (String line : code.isEmpty() ? new String[0] : code.split("\n", -1)) {
            String t = (fArrow.contains(n++) ? "=&gt; " : "") + escape(line);
            inText = line.startsWith("%%") || (inText && line.startsWith("%"));
            if (line.startsWith("%% ")) view.append("<h3>").append(escape(line.substring(3))).append("</h3>");
            else if (line.equals("%%")) view.append("<hr>");
            else if (inText) view.append("<p>").append(escape(line.substring(Math.min(2, line.length())))).append("</p>");
            else view.append("<pre style=\"background-color: #f0f0f0; margin: 0\">").append(t.isEmpty() ? " " : t).append("</pre>");
        }
        // The page's parser drops a text's one trailing line break before an end tag: a comment after the code keeps it.
        return "<html><head><title>Live script</title></head><body>" + view
                + "<form action=\"" + PATH + ".html?id=" + fId + "\" method=\"post\">"
                + "<p>Edit the live script as code: \"%% \" starts a section, \"% \" lines after it are text, other lines are code. Insert and Run act on the applied text: apply your changes first.</p>"
                + "<textarea name=\"text\" rows=\"16\" cols=\"90\">" + escape(code) + "<!-- --></textarea>"
                + "<p><input type=\"submit\" value=\"Apply the changes\"> <input type=\"submit\" name=\"save\" value=\"Apply and save\"></p></form></body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
