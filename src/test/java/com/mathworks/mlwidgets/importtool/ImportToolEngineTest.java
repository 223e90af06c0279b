package com.mathworks.mlwidgets.importtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import com.mathworks.jmi.DesktopStart;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The engine's uiimport opens the Import Tool on a file, and Import Selection puts its columns in the workspace. */
public class ImportToolEngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startTheDesktop() throws Exception {
        // Both assumptions skip the whole class rather than failing it.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        // The desktop is started only when none with a main frame exists, so one already running
        // is reused.
        if (MLDesktop.getInstanceNoCreate() == null || !MLDesktop.getInstanceNoCreate().hasMainFrame())
            DesktopStart.main(new String[0]);
        // Waits up to 120 s for the main frame and a ready engine. A timeout does not fail here;
        // the tests then fail on their own waits.
        for (long end = System.currentTimeMillis() + 120_000; System.currentTimeMillis() < end && !(MLDesktop.getInstanceNoCreate() != null
                && MLDesktop.getInstanceNoCreate().hasMainFrame() && Matlab.isReady()); Thread.sleep(200)) { }
    }

    private static AbstractButton importButton(Component c) {
        // Only a shown and enabled button is returned, so the search succeeds only once Import
        // Selection can be pressed.
        if (c instanceof AbstractButton && "WorksheetToolstrip:fImportBtn".equals(c.getName()) && c.isShowing() && c.isEnabled())
            return (AbstractButton) c;
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                AbstractButton b = importButton(k);
                if (b != null) return b;
            }
        return null;
    }

    private static double importAndRead(File file, String expression, String opener) throws Exception {
        return importAndRead(file, expression, opener, () -> { });
    }

    /** Opens the file with the opener (uiimport, or uiopen as the desktop's Open does), runs inTheTool on the event thread (what the user does in the tool), presses Import Selection once it can, and answers the value of the expression. */
    private static double importAndRead(File file, String expression, String opener, Runnable inTheTool) throws Exception {
        // clear removes earlier variables, so the existence check below sees only what the import
        // makes. The opener's %s takes the file path.
        Matlab.mtEval("clear; " + String.format(opener, file.getPath()));
        AbstractButton[] button = new AbstractButton[1];
        for (long end = System.currentTimeMillis() + 60_000; button[0] == null && System.currentTimeMillis() < end; Thread.sleep(300))
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    ImportClient client = showing(w, ImportClient.class);  // the file's own tool, not one an earlier test left open
                    if (button[0] == null && client != null && file.equals(client.getFile())) button[0] = importButton(w);
                }
            });
        // A fixed pause after the button appears and before the tool is touched.
        Thread.sleep(2000);
        SwingUtilities.invokeAndWait(inTheTool);
        SwingUtilities.invokeAndWait(() -> button[0].doClick());
        // Only the leading name is checked: "trees.Age(2)" gives "trees". The import gets up to 30
        // s to create it.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end
                && ((double[]) Matlab.mtEval("exist('" + expression.replaceAll("\\W.*", "") + "', 'var')", 1))[0] != 1; Thread.sleep(300)) { }
        return ((double[]) Matlab.mtEval(expression, 1))[0];
    }

    // a CSV file with a header row opened as Open does: its columns are named from the header and imported (as a table, the default)
    @Test
    public void textFileColumnsAreImported() throws Exception {
        File csv = tmp.newFile("trees.csv");
        Files.write(csv.toPath(), "Name,Age,Height\noak,31,1.62\nelm,42,1.80\nyew,25,1.75\n".getBytes("UTF-8"));
        // With a delta of 0, the value must be exactly 42, the Age in the second data row.
        assertEquals(42, importAndRead(csv, "trees.Age(2)", "uiopen('%s', true)"), 0);
    }

    // the data table's context menu names its copy item in words
    @Test
    public void copyItemSaysCopy() throws Exception {
        Object[] name = new Object[1];
        SwingUtilities.invokeAndWait(() -> name[0] = new TextTable(new javax.swing.table.DefaultTableModel(2, 2)).getCopyAction().getValue(javax.swing.Action.NAME));
        assertEquals("Copy", name[0]);
    }

    // the textscan format for a selection of columns B and C skips column A, so a script made with it reads B and C
    @Test
    public void formatOfColumnsBAndCReadsThem() throws Exception {
        File csv = tmp.newFile("bc.csv");
        Files.write(csv.toPath(), "a,b,c\n1,2,3\n4,5,6\n".getBytes("UTF-8"));
        // Column indexes are zero-based, so {1, 2} are B and C. The parser runs through the
        // engine's call.
        String format = com.mathworks.jmi.OctaveEngine.call(() -> new TextscanTextParser(csv.getPath()).getSlowPathTextscanFormat(new int[] {1, 2}));
        // HeaderLines 1 skips the "a,b,c" row. The format sits inside single quotes, so it must
        // contain none.
        Matlab.mtEval("fid = fopen('" + csv.getPath() + "'); d = textscan(fid, '" + format + "', 'Delimiter', ',', 'HeaderLines', 1); fclose(fid);");
        // The columns come back as text cells. The first row of B and C holds 2 and 3.
        Object first = Matlab.mtEval("[str2double(d{1}{1}) str2double(d{2}{1})]", 1);
        // The format is the failure message, so a failure shows what was generated.
        assertEquals(format, "[2.0, 3.0]", java.util.Arrays.toString((double[]) first));
    }

    // the script that the tool writes for a text file (Generate Script), run, makes the column variables that the tool shows
    @Test
    public void generatedScriptMakesTheColumnVariables() throws Exception {
        File csv = tmp.newFile("birds.csv");
        Files.write(csv.toPath(), "Name,Count\nowl,3\njay,5\n".getBytes("UTF-8"));
        String code = runGeneratedScript(csv, null);
        assertEquals(code, "[3;5]", Matlab.mtEval("mat2str(Count)", 1));
        // Name' turns the column of names into a row for strjoin.
        assertEquals("owl jay", Matlab.mtEval("strjoin(Name', ' ')", 1));
    }

    // a column set to a date format is read by the generated script as the import reads it (its dates as text), and the next column's numbers stay in place
    @Test
    public void generatedScriptReadsADateColumnAsTheImportDoes() throws Exception {
        File csv = tmp.newFile("visits.csv");
        Files.write(csv.toPath(), "when,count\n2024-01-05,3\n2024-02-10,4\n".getBytes("UTF-8"));
        String code = runGeneratedScript(csv, new DateParsingRule("yyyy-MM-dd"));
        assertEquals(code, "2024-01-05 2024-02-10", Matlab.mtEval("strjoin(when', ' ')", 1));
        assertEquals(code, "[3;4]", Matlab.mtEval("mat2str(count)", 1));
    }

    /** Opens the file in the Import Tool, gives its first column the rule (unless null) as its type drop-down does, generates the script for column vectors and runs it; answers the script. */
    private String runGeneratedScript(File csv, ParseRule firstColumnRule) throws Exception {
        Matlab.mtEval("clear; uiimport('" + csv.getPath() + "')");
        TextTable[] table = new TextTable[1];
        for (long end = System.currentTimeMillis() + 60_000; table[0] == null && System.currentTimeMillis() < end; Thread.sleep(300))
            SwingUtilities.invokeAndWait(() -> {
                // Takes the first showing TextTable of any window; it is not matched to the file.
                for (Window w : Window.getWindows()) if (table[0] == null) table[0] = textTable(w);
            });
        Thread.sleep(2000);
        SwingUtilities.invokeAndWait(() -> table[0].setTargetType(ImportClient.TargetType.COLUMNVECTORS));
        if (firstColumnRule != null) {
            // The rule goes to column 0. The model reports it only later, so its rule list is
            // polled for up to 30 s.
            SwingUtilities.invokeAndWait(() -> table[0].setParseRules(firstColumnRule, new int[] {0}));
            TextFileTableModel model = (TextFileTableModel) table[0].getWorksheetTableModel();
            for (long end = System.currentTimeMillis() + 30_000; !firstColumnRule.equals(model.getColumnParseRules().get(0))
                    && System.currentTimeMillis() < end; Thread.sleep(300)) { }
        }
        SwingUtilities.invokeAndWait(table[0]::generateMatlabScript);
        String[] generated = new String[1];
        for (long end = System.currentTimeMillis() + 30_000; generated[0] == null && System.currentTimeMillis() < end; Thread.sleep(300))
            SwingUtilities.invokeAndWait(() -> {
                // The generated script is recognized as the open editor whose text contains the
                // file's path.
                for (com.mathworks.matlab.api.editor.Editor e : com.mathworks.mlservices.MLEditorServices.getEditorApplication().getOpenEditors())
                    if (e.getText().contains(csv.getPath())) generated[0] = e.getText();
            });
        String code = generated[0];
        // "birds.csv" gives readbirds.m.
        File script = new File(tmp.getRoot(), "read" + csv.getName().replace(".csv", ".m"));
        Files.write(script.toPath(), code.getBytes("UTF-8"));
        Matlab.mtEval("clear; run('" + script.getPath() + "')");
        return code;
    }

    // a workbook made with the io package's xlswrite is read through it and imported the same way
    @Test
    public void workbookColumnsAreImported() throws Exception {
        File xlsx = new File(tmp.getRoot(), "crops.xlsx");
        // xlswrite comes from the io package, which must be loaded first. The engine creates the
        // file, so it is not made with newFile.
        Matlab.mtEval("pkg load io; xlswrite('" + xlsx.getPath() + "', {'Crop', 'Yield'; 'rye', 7.5; 'oat', 9})");
        assertEquals(9, importAndRead(xlsx, "crops.Yield(2)", "uiimport('%s')"), 0);
    }

    // a workbook column of numbers and text, set to Number with the default rule (non-numeric cells become NaN), imports as numbers with NaN for the text
    @Test
    public void workbookColumnSetToNumberImportsTextAsNaN() throws Exception {
        File xlsx = new File(tmp.getRoot(), "yields.xlsx");
        Matlab.mtEval("pkg load io; xlswrite('" + xlsx.getPath() + "', {'Crop', 'Yield'; 'rye', 7.5; 'oat', 'n/a'; 'bar', 9})");
        importAndRead(xlsx, "yields.Yield(1)", "uiimport('%s')", () -> {
            for (Window any : Window.getWindows()) {
                WorksheetTable t = showing(any, WorksheetTable.class);
                // Column 1 is Yield; column 0 is Crop.
                if (t != null) t.setColumnTargetType(1, SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType.NUMERIC_ARRAY);
            }
        });
        // The text cell 'n/a' becomes NaN, and the numbers keep their places.
        assertEquals("[7.5;NaN;9]", Matlab.mtEval("mat2str(yields.Yield)", 1));
    }

    // an import while a variable is open in the Variables editor leaves no name of the engine's in the workspace
    @Test
    public void importBesideAnOpenVariableLeavesNoEngineNames() throws Exception {
        File csv = tmp.newFile("pines.csv");
        Files.write(csv.toPath(), "Name,Age\npine,12\nfir,30\n".getBytes("UTF-8"));
        // This variable is open in a Variables panel during the import.
        Matlab.mtEval("open_me = 1;");
        com.mathworks.mlwidgets.array.ValuePanel[] panel = new com.mathworks.mlwidgets.array.ValuePanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = new com.mathworks.mlwidgets.array.ValuePanel(new com.mathworks.mlservices.WorkspaceVariable("open_me", 0)));
        assertEquals(30, importAndRead(csv, "pines.Age(2)", "uiimport('%s')"), 0);
        // A pause after the import before the workspace is listed.
        Thread.sleep(2000);
        // When no jmi_ names exist, who gives an empty list, which strjoin turns into "".
        assertEquals("", Matlab.mtEval("strjoin(who('jmi_*'), ' ')", 1));
        SwingUtilities.invokeAndWait(panel[0]::cleanup);
    }

    private static TextTable textTable(Component c) {
        return showing(c, TextTable.class);
    }

    private static <T> T showing(Component c, Class<T> type) {
        // Only showing components count, so tools that earlier tests hid are skipped.
        if (type.isInstance(c) && c.isShowing()) return type.cast(c);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                T t = showing(k, type);
                if (t != null) return t;
            }
        return null;
    }

    // a number between one and ten million shows all its digits in the tool's table
    @Test
    public void sevenDigitNumberShowsAllItsDigits() {
        // All seven digits must appear.
        assertEquals("1234567", ImportCellRenderer.formatDouble(1234567));
    }

    // a column's type drop-down offers the date formats, those that the column's dates match first
    @Test
    public void columnTypeListOffersTheDateFormatOfTheColumn() throws Exception {
        File csv = tmp.newFile("days.csv");
        Files.write(csv.toPath(), "Day,Count\n2024-01-05,3\n2024-02-10,4\n".getBytes("UTF-8"));
        Matlab.mtEval("uiimport('" + csv.getPath() + "')");
        TextTable[] table = new TextTable[1];
        for (long end = System.currentTimeMillis() + 60_000; table[0] == null && System.currentTimeMillis() < end; Thread.sleep(300))
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) if (table[0] == null) table[0] = textTable(w);
            });
        Thread.sleep(2000);
        String[] firstDate = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // Opens the popup for column 0, the Day column, with the table's current target type.
            DataTypeDropDownButton button = ((TextTableHeaderRenderer) table[0].getTableHeader().getDefaultRenderer()).fDataTypeEditDropDownButton;
            button.showListItemPopup(0, table[0].getTargetType());
            for (com.mathworks.mlwidgets.importtool.popuplist.EditablePopupListItem item : button.getPopupList().getItems())
                if (firstDate[0] == null && item.getValue() instanceof DateParsingRule) firstDate[0] = item.getDisplayName();
            // The popup is hidden again so that it is not left open for later tests.
            button.getPopupList().hideMenu();
        });
        assertEquals("yyyy-MM-dd", firstDate[0]);
    }
}
