// Stand-in for the host engine's uiimport (part of the Octave-backed engine stand-in): the Import Wizard's window and engine side.
package com.mathworks.jmi;

import com.mathworks.mde.dataimport.CancelEvent;
import com.mathworks.mde.dataimport.FilePreviewEvent;
import com.mathworks.mde.dataimport.FilePreviewListener;
import com.mathworks.mde.dataimport.FinishEvent;
import com.mathworks.mde.dataimport.ImportCompletionListener;
import com.mathworks.mde.dataimport.ImportProxy;
import com.mathworks.mde.dataimport.ImportWizardContents;
import com.mathworks.mde.dataimport.VariableListDelimiterEvent;
import com.mathworks.mde.dataimport.VariableListEvent;
import com.mathworks.mde.dataimport.VariableListListener;
import com.mathworks.mde.dataimport.VariablePreviewEvent;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The engine's uiimport shows the Import Wizard in a dialog of its own (Back, Next, Finish,
 * Cancel) and answers the wizard's requests: the engine (jmi_importwizard) reads the file and
 * reports its variables and their values; Finish assigns the chosen ones in the workspace.
 */
public final class ImportWizardHost implements FilePreviewListener, VariableListListener, ImportCompletionListener {
    private final String fFile;
    private final ImportWizardContents fWizard;
    private final ImportProxy fProxy;
    private final JDialog fDialog = new JDialog();
    private final JPanel fPage = new JPanel(new BorderLayout());
    private final JButton fBack = new JButton("< Back");
    private final JButton fNext = new JButton("Next >");
    private final JButton fFinish = new JButton("Finish");

    /**
     * uiimport(file): the wizard on a file (runs on the engine thread; the window opens later).
     * uiimport alone: the user chooses the file, which uiimport then opens.
     */
    public static void open(String file) {
        SwingUtilities.invokeLater(() -> {
            if (!file.isEmpty()) {
                try {
                    new ImportWizardHost(file);
                } catch (IllegalStateException e) {
                    // the engine could not read the file (e.g. load: unable to find file): the user is told why
                    javax.swing.JOptionPane.showMessageDialog(null, e.getMessage(), com.mathworks.mlwidgets.importtool.ImportToolUtils
                            .getResourceString("error.title"), javax.swing.JOptionPane.ERROR_MESSAGE);
                }
                return;
            }
            // uiimport with no file offers only a file chooser here, unlike MATLAB's uiimport,
            // which also lets the user take the data from the clipboard.
            javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(MatlabPath.getCWD());
            if (chooser.showOpenDialog(null) == javax.swing.JFileChooser.APPROVE_OPTION) {
                String chosen = chooser.getSelectedFile().getPath().replace("'", "''");
                new Thread(() -> OctaveEngine.toConsole(OctaveEngine.eval("uiimport('" + chosen + "')"))).start();
            }
        });
    }

    private ImportWizardHost(String file) {
        fFile = file;
        Object[] start = (Object[]) engine("start");
        boolean text = Boolean.TRUE.equals(start[0]) || (start[0] instanceof boolean[] && ((boolean[]) start[0])[0]);
        int headerLines = (int) number(start[2]);
        Object[] list = (Object[]) (text ? engine("delimited", start[1], (double) headerLines) : engine("list"));
        fWizard = new ImportWizardContents(false, new File(file), text ? (String) start[1] : null, text ? headerLines : -1,
                text ? (String) start[3] : null, strings(list[0]), strings(list[1]), longs(list[2]), strings(list[3]),
                null, null, false, false);
        fProxy = fWizard.getImportProxy();
        fProxy.addFilePreviewListener(this);
        fProxy.addVariableListListener(this);
        fProxy.addImportCompletionListener(this);
        fWizard.addNavigationListener(e -> update());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton cancel = new JButton("Cancel");
        for (JButton b : new JButton[] { fBack, fNext, fFinish, cancel })
            buttons.add(b);
        fBack.addActionListener(e -> show(fWizard.getPreviousPanel()));
        fNext.addActionListener(e -> show(fWizard.getNextPanel()));
        fFinish.addActionListener(e -> {
            if (fWizard.finish())
                fDialog.dispose();
        });
        cancel.addActionListener(e -> {
            fWizard.cancel();
            fDialog.dispose();
        });
        fDialog.setTitle(fWizard.getName());
        fDialog.add(fPage, BorderLayout.CENTER);
        fDialog.add(buttons, BorderLayout.SOUTH);
        show(fWizard.getStartupPanel());
        fProxy.registrationCompleted();
        fDialog.setSize(800, 600);
        fDialog.setVisible(true);
    }

    private void show(JPanel panel) {
        fPage.removeAll();
        fPage.add(panel, BorderLayout.CENTER);
        fPage.revalidate();
        fPage.repaint();
        update();
    }

    private void update() {
        fBack.setEnabled(fWizard.isBackAvailable());
        fNext.setEnabled(fWizard.isNextAvailable());
        fFinish.setEnabled(fWizard.isFinishAvailable());
    }

    private Object engine(String command, Object... args) {
        Object[] all = new Object[args.length + 2];
        all[0] = command;
        all[1] = fFile;
        System.arraycopy(args, 0, all, 2, args.length);
        try {
            return Matlab.mtFeval("jmi_importwizard", all, command.equals("finish") ? 0 : 1);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void filePreviewEvent(FilePreviewEvent e) {
        Object[] start = (Object[]) engine("start");
        fProxy.reportFilePreview(fFile, 0, "", String.valueOf(start[3]).split("\n"));
    }

    public void variableListEvent(VariableListEvent e) {
        Object[] list = (Object[]) engine("list");
        fProxy.reportVariableList(0, strings(list[0]), strings(list[1]), longs(list[2]), strings(list[3]),
                null, null, null, null, null);
    }

    public void variableListDelimiterEvent(VariableListDelimiterEvent e) {
        Object[] list = (Object[]) engine("delimited", e.getDelimiter(), (double) e.getHeaderLines());
        fProxy.reportVariableListDelimiter(strings(list[0]), strings(list[1]), longs(list[2]), strings(list[3]),
                null, null, null, null);
    }

    /** The answer names the request's row, column and sheet (where the wizard waits for it). */
    public void variablePreviewEvent(VariablePreviewEvent e) {
        Object[] v = (Object[]) engine("value", e.getVariableName());
        int rows = (int) number(v[0]);
        int columns = (int) number(v[1]);
        if (v[3] instanceof double[]) {
            double[] d = (double[]) v[3];
            double[][] values = new double[rows][columns];
            for (int i = 0; i < rows; i++)
                for (int j = 0; j < columns; j++)
                    values[i][j] = d[j * rows + i];
            fProxy.reportVariablePreview(e.getOwner(), e.getVariableName(), e.getRow(), e.getColumn(), e.getSheetName(), values, null);
        } else {
            fProxy.reportVariablePreview(e.getOwner(), e.getVariableName(), e.getRow(), e.getColumn(), e.getSheetName(), String.valueOf(v[3]), "real");
        }
    }

    public void finishEvent(FinishEvent e) {
        engine("finish", (Object) e.getOriginalNames(), (Object) e.getNewNames());
    }

    public void cancelEvent(CancelEvent e) {
    }

    private static double number(Object o) {
        return o instanceof double[] ? ((double[]) o)[0] : o instanceof Number ? ((Number) o).doubleValue() : 0;
    }

    private static String[] strings(Object o) {
        if (o instanceof String[]) return (String[]) o;
        if (o instanceof String) return new String[] { (String) o };
        Object[] a = (Object[]) o;
        String[] s = new String[a.length];
        for (int i = 0; i < a.length; i++) s[i] = String.valueOf(a[i]);
        return s;
    }

    private static long[] longs(Object o) {
        double[] d = (double[]) o;
        long[] l = new long[d.length];
        for (int i = 0; i < d.length; i++) l[i] = (long) d[i];
        return l;
    }
}
