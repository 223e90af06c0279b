/*
 * Builds minimal live scripts and runs ComparisonMain on pairs of them, reading back the JSON
 * array of differences. Each script is a zip holding only matlab/document.xml, with a w:document
 * body of styled paragraphs. Each test checks the order, type, tag and 0-based line ids of the
 * entries, and for edits the character offsets and lengths within the line. Code paragraphs give
 * the tag "code", and a title edit is tagged "rich". A file that is not a zip package is expected
 * to raise IllegalStateException rather than yield an empty array.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;

/** The command-line comparison of two live scripts made here lists their differences as JSON. */
public class ComparisonMainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A live script (a zip package) whose document part holds one code paragraph per line. */
    private File liveScript(String name, String... codeLines) throws IOException {
        // Each argument becomes one paragraph styled code, in order, so the index of an argument
        // is its line id in the JSON.
        StringBuilder body = new StringBuilder();
        for (String line : codeLines) {
            body.append(paragraph("code", line));
        }
        return liveScriptWithBody(name, body.toString());
    }

    private static String paragraph(String style, String text) {
        // The text is inserted unescaped, so callers must avoid XML special characters such as <
        // and &.
        return "<w:p><w:pPr><w:pStyle w:val=\"" + style + "\"/></w:pPr><w:r><w:t>" + text + "</w:t></w:r></w:p>";
    }

    private File liveScriptWithBody(String name, String body) throws IOException {
        File file = folder.newFile(name);
        // try-with-resources closes the zip, which writes its central directory, before the file
        // is returned to be read.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("matlab/document.xml"));
            zip.write(("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                    + body + "</w:body></w:document>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return file;
    }

    @Test
    public void printsTheDifferencesOfTwoLiveScripts() throws IOException {
        File left = liveScript("left.mlx", "a = 1;", "b = 2;");
        File right = liveScript("right.mlx", "a = 1;", "b = 3;", "c = 4;");
        JsonArray differences = JsonParser.parseString(
                ComparisonMain.getComparisonDataForTesting(left.getPath(), right.getPath())).getAsJsonArray();
        assertEquals(2, differences.size());
        // line ids are 0-based in the JSON: the second line is edited at its fifth character ...
        JsonObject edit = differences.get(0).getAsJsonObject();
        assertEquals("edit", edit.get("type").getAsString());
        assertEquals("code", edit.get("tag").getAsString());
        assertEquals(1, edit.get("left_line_id").getAsInt());
        assertEquals(1, edit.get("right_line_id").getAsInt());
        // In "b = 2;" against "b = 3;", the characters b, space, = and space take offsets 0 to 3,
        // so the changed digit sits at offset 4 with length 1.
        assertEquals(4, edit.get("left_offsets").getAsJsonArray().get(0).getAsInt());
        assertEquals(1, edit.get("right_lengths").getAsJsonArray().get(0).getAsInt());
        // ... and the third right line is inserted below the second left line
        JsonObject insertion = differences.get(1).getAsJsonObject();
        assertEquals("insertion", insertion.get("type").getAsString());
        assertEquals(2, insertion.get("right_start_line_id").getAsInt());
        assertEquals(1, insertion.get("left_line_id").getAsInt());
    }

    @Test
    public void printsEditedAndInsertedTextParagraphs() throws IOException {
        File left = liveScriptWithBody("l.mlx", paragraph("title", "My analysis") + paragraph("text", "Load the data.")
                + paragraph("code", "x = 1;"));
        File right = liveScriptWithBody("r.mlx", paragraph("title", "My new analysis") + paragraph("text", "Load the data.")
                + paragraph("text", "Then plot it.") + paragraph("code", "x = 1;"));
        JsonArray differences = ComparisonMain.getComparisonData(left.getPath(), right.getPath());
        assertEquals(2, differences.size());
        JsonObject edit = differences.get(0).getAsJsonObject();
        assertEquals("edit", edit.get("type").getAsString());
        assertEquals("rich", edit.get("tag").getAsString());
        // "new " is inserted at the fourth character of the title
        assertEquals(3, edit.get("right_offsets").getAsJsonArray().get(0).getAsInt());
        assertEquals(4, edit.get("right_lengths").getAsJsonArray().get(0).getAsInt());
        JsonObject insertion = differences.get(1).getAsJsonObject();
        assertEquals("insertion", insertion.get("type").getAsString());
        assertEquals(2, insertion.get("right_start_line_id").getAsInt());
    }

    // a heading against a code line, and a code line against a text line, are a deletion, an edit and an insertion
    @Test
    public void paragraphsOfAnotherKindAtTheSamePlaceAreDeletedAndInserted() throws IOException {
        File left = liveScriptWithBody("h.mlx", paragraph("heading", "Intro") + paragraph("code", "x = 1;") + paragraph("code", "y = 2;"));
        File right = liveScriptWithBody("t.mlx", paragraph("code", "a = 1;") + paragraph("text", "Some text.") + paragraph("code", "y = 2;"));
        JsonArray differences = ComparisonMain.getComparisonData(left.getPath(), right.getPath());
        // The JSON is the failure message, so a wrong count shows what was found. The left
        // paragraphs are heading, code, code and the right ones code, text, code. The heading at
        // left 0 is deleted, left 1 and right 0 are matched as a code edit, and the text at right
        // 1 is inserted, while the last code lines match.
        assertEquals(differences.toString(), 3, differences.size());
        assertEquals("deletion", differences.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(0, differences.get(0).getAsJsonObject().get("left_start_line_id").getAsInt());
        JsonObject edit = differences.get(1).getAsJsonObject();
        assertEquals("code", edit.get("tag").getAsString());
        assertEquals(1, edit.get("left_line_id").getAsInt());
        assertEquals(0, edit.get("right_line_id").getAsInt());
        assertEquals("insertion", differences.get(2).getAsJsonObject().get("type").getAsString());
        assertEquals(1, differences.get(2).getAsJsonObject().get("right_start_line_id").getAsInt());
    }

    // a file that is no live script gives no result rather than an empty list of differences
    @Test(expected = IllegalStateException.class)
    public void aFileThatIsNoLiveScriptGivesNoResult() throws IOException {
        File left = folder.newFile("notes.mlx");
        // The left file holds plain text rather than a zip package, so reading it fails.
        java.nio.file.Files.write(left.toPath(), "x = 1;".getBytes(StandardCharsets.UTF_8));
        File right = liveScript("right2.mlx", "x = 1;");
        ComparisonMain.getComparisonData(left.getPath(), right.getPath());
    }

    @Test
    public void identicalLiveScriptsHaveNoDifferences() throws IOException {
        File left = liveScript("same1.mlx", "x = 1;");
        File right = liveScript("same2.mlx", "x = 1;");
        assertEquals(0, ComparisonMain.getComparisonData(left.getPath(), right.getPath()).size());
    }

    // a line inserted in the first of two sections is the only difference (the heading and text after it are unchanged)
    @Test
    public void aLineInsertedInTheFirstSectionIsTheOnlyDifference() throws IOException {
        String next = paragraph("heading", "Next") + paragraph("text", "More text.") + paragraph("code", "z = 3;");
        String[][] pairs = {
            {paragraph("heading", "Intro") + paragraph("text", "Some text.") + paragraph("code", "x = 1;"), paragraph("code", "y = 2;"), "3"},
            {paragraph("code", "x = 1;"), "", "1"}};
        for (String[] pair : pairs) {
            File left = liveScriptWithBody("l" + pair[2] + ".mlx", pair[0] + pair[1] + next);
            File right = liveScriptWithBody("r" + pair[2] + ".mlx", pair[0] + paragraph("code", "w = 5;") + pair[1] + next);
            JsonArray differences = ComparisonMain.getComparisonData(left.getPath(), right.getPath());
            // The shared second section after the insertion (heading Next, its text and its code)
            // must not show up as further differences.
            assertEquals(differences.toString(), 1, differences.size());
            JsonObject insertion = differences.get(0).getAsJsonObject();
            assertEquals("insertion", insertion.get("type").getAsString());
            assertEquals(Integer.parseInt(pair[2]), insertion.get("right_start_line_id").getAsInt());
            // A single inserted line has equal start and end ids.
            assertEquals(Integer.parseInt(pair[2]), insertion.get("right_end_line_id").getAsInt());
        }
    }
}
