// Stand-in for the platform's ComparisonUtilities (com.mathworks.comparisons.main), written from its callers.
package com.mathworks.comparisons.main;

public class ComparisonUtilities {
    /** Shows a file's lines against a text's (e.g. the editor's unsaved buffer); returns its window (null without a display). */
    public static java.lang.Object startComparison(com.mathworks.comparisons.selection.ComparisonSelection selection) {
        java.io.File left = selection.getLeft().getPropertyValue(com.mathworks.comparisons.source.property.CSPropertyReadableLocation.getInstance());
        String text;
        try {
            text = diff(java.nio.file.Files.readAllLines(left.toPath()), java.util.Arrays.asList(selection.getRight().getText().split("\r?\n")));
        } catch (java.io.IOException e) {
            text = "Can't read the file: " + e.getMessage();
        }
        if (java.awt.GraphicsEnvironment.isHeadless()) return null;
        return show(left, new java.io.File(selection.getRight().getName()), text);
    }
    /**
     * Shows the comparison of a registered plug-in's type for the two files (its window shows when the comparison is done),
     * else the two files' lines side by side as a difference listing; returns its window (null without a display).
     */
    public static java.lang.Object startComparison(java.io.File left, java.io.File right) throws java.io.FileNotFoundException, NoSuitableComparisonTypeException {
        if (right == null && !java.awt.GraphicsEnvironment.isHeadless()) {
            // No second file given: the user chooses it.
            javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(left == null ? null : left.getParentFile());
            chooser.setDialogTitle("Select the file to compare with");
            if (chooser.showOpenDialog(null) != javax.swing.JFileChooser.APPROVE_OPTION) return null;
            right = chooser.getSelectedFile();
        }
        for (java.io.File f : new java.io.File[] {left, right}) {
            if (f == null || !f.isFile()) throw new java.io.FileNotFoundException("File not found: " + f);
        }
        com.mathworks.toolbox.rptgenxmlcomp.plugin.AbstractComparisonDriver driver = java.awt.GraphicsEnvironment.isHeadless() ? null : driverFor(left, right);
        if (driver != null) return show(driver, left, right);
        String text;
        try {
            text = diff(java.nio.file.Files.readAllLines(left.toPath()), java.nio.file.Files.readAllLines(right.toPath()));
        } catch (java.io.IOException e) {
            throw new NoSuitableComparisonTypeException(left.getName() + ", " + right.getName() + ": not text files (" + e.getMessage() + ")");
        }
        if (java.awt.GraphicsEnvironment.isHeadless()) return null;
        return show(left, right, text);
    }

    /**
     * The comparison of the two files by the comparison type of a registered plug-in
     * (META-INF/services) that takes files of both names, where that comparison is a driver; else null.
     */
    private static com.mathworks.toolbox.rptgenxmlcomp.plugin.AbstractComparisonDriver driverFor(java.io.File left, java.io.File right) throws java.io.FileNotFoundException {
        for (com.mathworks.comparisons.plugin.ComparisonPlugin plugin : java.util.ServiceLoader.load(com.mathworks.comparisons.plugin.ComparisonPlugin.class, ComparisonUtilities.class.getClassLoader())) {
            for (Object component : plugin.getComponentImplementations(com.mathworks.comparisons.plugin.ComparisonPlugin.Component.COMPARISONTYPE)) {
                if (!(component instanceof com.mathworks.comparisons.register.impl.ComparisonTypeFileExtensionImpl)) continue;
                com.mathworks.comparisons.register.impl.ComparisonTypeFileExtensionImpl type = (com.mathworks.comparisons.register.impl.ComparisonTypeFileExtensionImpl) component;
                if (!type.handles(left.getName()) || !type.handles(right.getName())) continue;
                java.util.List<com.mathworks.comparisons.source.ComparisonSource> sources = java.util.Arrays.asList(
                        type.prepareForComparison(new com.mathworks.comparisons.source.impl.LocalFileSource(left, left.getPath())),
                        type.prepareForComparison(new com.mathworks.comparisons.source.impl.LocalFileSource(right, right.getPath())));
                Object comparison = type.createConcreteComparison(new com.mathworks.comparisons.compare.BasicSwapSidesAwareComparisonData(
                        sources, new com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl()));
                if (comparison instanceof com.mathworks.toolbox.rptgenxmlcomp.plugin.AbstractComparisonDriver) {
                    return (com.mathworks.toolbox.rptgenxmlcomp.plugin.AbstractComparisonDriver) comparison;
                }
            }
        }
        return null;
    }

    /** Runs the driver's comparison on a thread of its own, then shows its report in a window; closing asks the driver. */
    private static javax.swing.JFrame show(com.mathworks.toolbox.rptgenxmlcomp.plugin.AbstractComparisonDriver driver, java.io.File left, java.io.File right) {
        javax.swing.JFrame f = new javax.swing.JFrame("Comparison: " + left.getName() + " - " + right.getName());
        f.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        f.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                if (!driver.canClose()) return;
                driver.closeReport();
                driver.dispose();
                f.dispose();
            }
        });
        f.setSize(900, 600);
        new Thread(() -> {
            try {
                java.awt.Component report = driver.start();
                javax.swing.SwingUtilities.invokeLater(() -> {
                    f.getContentPane().add(report);
                    f.setVisible(true);
                });
            } catch (Exception e) {
                // the first message of the failure's chain that is not a wrapped exception's (which repeats its cause's class name), e.g. the file that could not be read
                Throwable cause = e;
                while (cause.getCause() != null && (cause.getMessage() == null || cause.getMessage().equals(cause.getCause().toString()))) cause = cause.getCause();
                String message = cause.getLocalizedMessage() != null ? cause.getLocalizedMessage() : e.getLocalizedMessage();
                javax.swing.SwingUtilities.invokeLater(() -> javax.swing.JOptionPane.showMessageDialog(null, message, f.getTitle(), javax.swing.JOptionPane.ERROR_MESSAGE));
            }
        }, "Comparison").start();
        return f;
    }

    private static javax.swing.JFrame show(java.io.File left, java.io.File right, String text) {
        javax.swing.JTextArea area = new javax.swing.JTextArea(text);
        area.setEditable(false);
        area.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12));
        javax.swing.JFrame f = new javax.swing.JFrame("Comparison: " + left.getName() + " - " + right.getName());
        f.getContentPane().add(new javax.swing.JScrollPane(area));
        f.setSize(800, 600);
        f.setVisible(true);
        return f;
    }

    /** Asks for two files and shows a registered plug-in's comparison of them, else their lines side by side as a difference listing ("-" only left, "+" only right). */
    public static void startEmptyComparison() {
        if (java.awt.GraphicsEnvironment.isHeadless()) return;
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(System.getProperty("user.dir"));
        chooser.setDialogTitle("Select the first file");
        if (chooser.showOpenDialog(null) != javax.swing.JFileChooser.APPROVE_OPTION) return;
        java.io.File left = chooser.getSelectedFile();
        chooser.setDialogTitle("Select the second file");
        if (chooser.showOpenDialog(null) != javax.swing.JFileChooser.APPROVE_OPTION) return;
        java.io.File right = chooser.getSelectedFile();
        String text;
        try {
            com.mathworks.toolbox.rptgenxmlcomp.plugin.AbstractComparisonDriver driver = driverFor(left, right);
            if (driver != null) {
                show(driver, left, right);
                return;
            }
            text = diff(java.nio.file.Files.readAllLines(left.toPath()), java.nio.file.Files.readAllLines(right.toPath()));
        } catch (java.io.IOException e) {
            text = "Can't read the files: " + e.getMessage();
        }
        show(left, right, text);
    }

    /** A line difference listing of the two texts, from their longest common subsequence. */
    static String diff(java.util.List<String> a, java.util.List<String> b) {
        int n = a.size(), m = b.size();
        int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--)
            for (int j = m - 1; j >= 0; j--)
                lcs[i][j] = a.get(i).equals(b.get(j)) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
        StringBuilder out = new StringBuilder();
        int i = 0, j = 0;
        while (i < n || j < m) {
            if (i < n && j < m && a.get(i).equals(b.get(j))) { out.append("  ").append(a.get(i)).append('\n'); i++; j++; }
            else if (j < m && (i == n || lcs[i][j + 1] >= lcs[i + 1][j])) { out.append("+ ").append(b.get(j)).append('\n'); j++; }
            else { out.append("- ").append(a.get(i)).append('\n'); i++; }
        }
        return out.toString();
    }
}
