// Stand-in for the live-code comparison's web page that the connector serves (a renderer): a plain page of the differences that the comparison hands it.
package com.mathworks.matlabserver.connector.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.mlx.OpcUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The page of one comparison (its query names the two files and their documents' ids). As the
 * page's script does, it says on the comparison's ready channel that it is ready and takes the
 * differences that the comparison then publishes on its channel: edits, insertions and deletions
 * by line (0-based; a line is a paragraph of the document), an edit with its changed characters.
 * It shows the two documents' lines side by side, coloured by those differences.
 */
final class ComparisonPage {
    static final String PATH = "/toolbox/matlab/comparisontools/diffmerge/index";
    private static final String CHANNEL = "/test/channel/mlx/comparison";
    private static final String EDITED = "#fff0a0", INSERTED = "#c8f0c8", DELETED = "#f8c8c8";

    private ComparisonPage() {
    }

    static String serve(Map<String, String> query) throws Exception {
        String ids = "&leftId=" + query.get("leftId") + "&rightId=" + query.get("rightId");
        BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(1);
        Subscriber subscriber = m -> results.offer(m.getData());
        MessageService service = MessageServiceFactory.getMessageService();
        service.subscribe(CHANNEL + ids, subscriber);
        Object differences;
        try {
            service.publish(CHANNEL + "/ready" + ids, (Object) new HashMap<String, Object>());
            differences = results.poll(60, TimeUnit.SECONDS);
        } finally {
            service.unsubscribe(CHANNEL + ids, subscriber);
        }
        if (differences == null) return "<html><body><p>The comparison sent no result.</p></body></html>";
        List<String> left = lines(new File(query.get("leftFile"))), right = lines(new File(query.get("rightFile")));
        Map<Integer, String> leftColours = new HashMap<Integer, String>(), rightColours = new HashMap<Integer, String>();
        Map<Integer, JsonObject> leftEdits = new HashMap<Integer, JsonObject>(), rightEdits = new HashMap<Integer, JsonObject>();
        int count = 0;
        for (JsonElement element : new Gson().toJsonTree(differences).getAsJsonArray()) {
            JsonObject d = element.getAsJsonObject();
            String type = d.get("type").getAsString();
            if (type.equals("edit")) {
                leftColours.put(d.get("left_line_id").getAsInt(), EDITED);
                rightColours.put(d.get("right_line_id").getAsInt(), EDITED);
                leftEdits.put(d.get("left_line_id").getAsInt(), d);
                rightEdits.put(d.get("right_line_id").getAsInt(), d);
            } else if (type.equals("insertion")) {
                for (int i = d.get("right_start_line_id").getAsInt(); i <= d.get("right_end_line_id").getAsInt(); i++) rightColours.put(i, INSERTED);
            } else if (type.equals("deletion")) {
                for (int i = d.get("left_start_line_id").getAsInt(); i <= d.get("left_end_line_id").getAsInt(); i++) leftColours.put(i, DELETED);
            } else {
                continue;
            }
            count++;
        }
        return "<html><head><title>Comparison</title></head><body>"
                + "<p>" + count + " difference" + (count == 1 ? "" : "s") + ": <span style=\"background-color: " + EDITED
                + "\">changed lines</span> (changed characters in bold), <span style=\"background-color: " + DELETED
                + "\">lines only on the left</span>, <span style=\"background-color: " + INSERTED + "\">lines only on the right</span>.</p>"
                + "<table width=\"100%\"><tr><td valign=\"top\" width=\"50%\">" + side(query.get("leftFile"), left, leftColours, leftEdits, "left")
                + "</td><td valign=\"top\" width=\"50%\">" + side(query.get("rightFile"), right, rightColours, rightEdits, "right")
                + "</td></tr></table></body></html>";
    }

    /** One document's lines, numbered from 1, each coloured by its difference; an edit's changed characters in bold. */
    private static String side(String file, List<String> lines, Map<Integer, String> colours, Map<Integer, JsonObject> edits, String side) {
        StringBuilder html = new StringBuilder("<b>" + escape(file) + "</b><table cellspacing=\"0\" width=\"100%\">");
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            StringBuilder text = new StringBuilder();
            JsonObject edit = edits.get(i);
            int at = 0;
            if (edit != null && edit.has(side + "_offsets") && edit.has(side + "_lengths")) {
                for (int k = 0; k < edit.getAsJsonArray(side + "_offsets").size(); k++) {
                    int start = Math.max(at, Math.min(line.length(), edit.getAsJsonArray(side + "_offsets").get(k).getAsInt()));
                    int end = Math.min(line.length(), start + edit.getAsJsonArray(side + "_lengths").get(k).getAsInt());
                    text.append(escape(line.substring(at, start))).append("<b>").append(escape(line.substring(start, end))).append("</b>");
                    at = end;
                }
            }
            text.append(escape(line.substring(at)));
            String colour = colours.get(i);
            html.append("<tr").append(colour == null ? "" : " bgcolor=\"" + colour + "\"").append("><td width=\"30\">").append(i + 1)
                    .append("</td><td><tt>").append(text.length() == 0 ? "&nbsp;" : text.toString()).append("</tt></td></tr>");
        }
        return html.append("</table>").toString();
    }

    /** The document's lines: the text of each paragraph (or block) of its body. */
    private static List<String> lines(File file) throws Exception {
        byte[] xml = MlxFileUtils.read(file).getPart(OpcUtils.getDocumentPartUri()).getContent();
        NodeList body = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml))
                .getElementsByTagName("w:body").item(0).getChildNodes();
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < body.getLength(); i++) {
            Node block = body.item(i);
            if (!(block instanceof Element) || block.getNodeName().equals("w:sectPr")) continue;
            StringBuilder text = new StringBuilder();
            NodeList runs = ((Element) block).getElementsByTagName("w:t");
            for (int k = 0; k < runs.getLength(); k++) text.append(runs.item(k).getTextContent());
            lines.add(text.toString());
        }
        return lines;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
