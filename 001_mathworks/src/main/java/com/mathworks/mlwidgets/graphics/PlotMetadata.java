/*
 * Builds, when the class loads, a fixed table that maps plot command names to PlotSignature
 * records. Each record describes a command's arguments and its icon URLs. The class also turns a
 * set of workspace variable descriptors into lists of ready-to-run MATLAB plot commands. The
 * static block fills the table through makeImageURL on the single private instance, which needs
 * imagePath already set by the field initializers above it. possibleCommandsForData picks
 * candidates by the number of variables and by the leading dimension value of each descriptor, and
 * calls isIndependent to decide whether a name should serve as x data. isIndependent reads two
 * shared static name lists: one seeded at load and one that starts empty; addIndependentVarName
 * adds to the second, removeIndependentVarName removes from both, and these changes affect every
 * later suggestion.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.jmi.Matlab;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds only static state and static methods. The private constructor and the one instance in
 * singleton exist so that the static block can call the instance method makeImageURL.
 */
public class PlotMetadata {
    
    // Singleton
    private static PlotMetadata singleton = new PlotMetadata();
    
    /**
     * Registry of every plot signature, keyed by the PlotCommandDescriptor name constants. The
     * static block below fills it once, and nothing in this class writes to it afterwards, so
     * lookups and listAllSignatures always see the same set. Being a Hashtable, it throws on null
     * keys; that is why the one-argument getPlotSignature tests for null before calling
     * containsKey. Several keys describe the same command text and icons: PLOT_N_SERIES,
     * PLOT_N_SERIES_AGAINST_T and PLOT_AGAINST_FIRSTCOL all carry the command "plot", and
     * BAR_STACKED and BARH_STACKED carry "bar" and "barh".
     */
    private static Hashtable plotArgs;
    
    /**
     * The installation root with platform separators turned into '/'. A root such as C:\apps\root
     * becomes C:/apps/root, so icon paths built by string concatenation use one separator style;
     * where the separator is already '/', the replace changes nothing. It is evaluated once,
     * before the static block, because static field initializers and static blocks run in textual
     * order.
     */
    private static String matlabRoot = Matlab.matlabRoot().replace(File.separatorChar, '/');
    /**
     * Icon directory ending in a slash, so makeImageURL can append a bare file name: a root of
     * C:/apps/root and the name plottype-bar.gif give
     * C:/apps/root/toolbox/matlab/icons/plottype-bar.gif. It must stay declared above the static
     * block. If it were declared below, it would still be null when the block calls makeImageURL,
     * and every path would begin with the text null.
     */
    private static String imagePath = matlabRoot + "/toolbox/matlab/icons/";
    
    /**
     * Built-in names that isIndependent treats as x data. The static block seeds it with t, T and
     * time, and only removeIndependentVarName shrinks it.
     */
    private static Vector independentVarNames;
    /**
     * Names registered at run time through addIndependentVarName. It starts empty, and each exact
     * spelling is held at most once because an addition first checks contains.
     */
    private static Vector additionalVarNames;
    
    static {
        
        // Runs once at class load, after singleton, matlabRoot and imagePath are set. Each entry
        // pairs a command constant with a PlotSignature built from: the same constant, the command
        // text, a plotpicker icon URL (null for most entries), a plottype icon URL, an ordered
        // PlotArgDescriptor array, and one or two trailing boolean flags. Each descriptor gives an
        // argument name, a second name or null, help text from PlotWidgetsResources, REQUIRED or
        // OPTIONAL, INDEPENDENT, DEPENDENT or PRESENTATION, and an int array that is later read
        // back through getNumDimensions, such as {1, 2, 0}.
        plotArgs = new Hashtable();
        
        // plot
        plotArgs.put(
            PlotCommandDescriptor.PLOT,
                new PlotSignature(PlotCommandDescriptor.PLOT, PlotCommandDescriptor.PLOT,
                    singleton.makeImageURL("plotpicker-plot.gif"),
                    singleton.makeImageURL("plottype-plot.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2, 0 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2 })
                    },
                    true));
        
        // plot (N series)
        plotArgs.put(
            PlotCommandDescriptor.PLOT_N_SERIES,
                new PlotSignature(PlotCommandDescriptor.PLOT_N_SERIES, "plot",
                    singleton.makeImageURL("plotpicker-plot.gif"),
                    singleton.makeImageURL("plottype-plot.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2, 0 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2 })
                    },
                    true));

        // plot (N series vs. t)
        plotArgs.put(
                PlotCommandDescriptor.PLOT_N_SERIES_AGAINST_T,
                    new PlotSignature(PlotCommandDescriptor.PLOT_N_SERIES_AGAINST_T, "plot",
                        singleton.makeImageURL("plotpicker-plot.gif"),
                        singleton.makeImageURL("plottype-plot.gif"),
                        new PlotArgDescriptor[] {
                            new PlotArgDescriptor("X", "X",
                                PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                PlotArgDescriptor.RequiredType.OPTIONAL,
                                PlotArgDescriptor.DependentType.INDEPENDENT,
                                new int[] { 1, 2, 0 }),
                            new PlotArgDescriptor("Y", "Y",
                                PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                PlotArgDescriptor.RequiredType.REQUIRED,
                                PlotArgDescriptor.DependentType.DEPENDENT,
                                new int[] { 1, 2 })
                        },
                        true));
        
        // plot (against first column)
        plotArgs.put(
                PlotCommandDescriptor.PLOT_AGAINST_FIRSTCOL,
                    new PlotSignature(PlotCommandDescriptor.PLOT_AGAINST_FIRSTCOL, "plot",
                        singleton.makeImageURL("plotpicker-plot.gif"),
                        singleton.makeImageURL("plottype-plot.gif"),
                        new PlotArgDescriptor[] {
                            new PlotArgDescriptor("X", "X",
                                PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                PlotArgDescriptor.RequiredType.OPTIONAL,
                                PlotArgDescriptor.DependentType.INDEPENDENT,
                                new int[] { 1, 2, 0 }),
                            new PlotArgDescriptor("Y", "Y",
                                PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                PlotArgDescriptor.RequiredType.REQUIRED,
                                PlotArgDescriptor.DependentType.DEPENDENT,
                                new int[] { 2 })
                        },
                        true));
        
        // plotyy
        plotArgs.put(
            PlotCommandDescriptor.PLOTYY,
                new PlotSignature(PlotCommandDescriptor.PLOTYY, PlotCommandDescriptor.PLOTYY,
                    null,
                    singleton.makeImageURL("plottype-plotyy.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.x1"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2, 0 }),
                        new PlotArgDescriptor("Y", "Y1",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.y1"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.x2"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2, 0 }),
                        new PlotArgDescriptor("Y", "Y2",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.y2"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                                new int[] { 1, 2 })
                    },
                    false,
                    false));
        
        // semilogx
        plotArgs.put(
            PlotCommandDescriptor.SEMILOGX,
                new PlotSignature(PlotCommandDescriptor.SEMILOGX, PlotCommandDescriptor.SEMILOGX,
                    null,
                    singleton.makeImageURL("plottype-semilogx.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2, 0 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2 })
                    },
                    true));
        
        // semilogy
        plotArgs.put(
            PlotCommandDescriptor.SEMILOGY,
                new PlotSignature(PlotCommandDescriptor.SEMILOGY, PlotCommandDescriptor.SEMILOGY,
                    null,
                    singleton.makeImageURL("plottype-semilogy.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2, 0 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2 })
                    },
                    true));
        
        // loglog
        plotArgs.put(
            PlotCommandDescriptor.LOGLOG,
                new PlotSignature(PlotCommandDescriptor.LOGLOG, PlotCommandDescriptor.LOGLOG,
                    null,
                    singleton.makeImageURL("plottype-loglog.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2, 0 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2 })
                    },
                    true));
        
        // area
        plotArgs.put(
            PlotCommandDescriptor.AREA,
                new PlotSignature(PlotCommandDescriptor.AREA, PlotCommandDescriptor.AREA,
                    singleton.makeImageURL("plotpicker-area.gif"),
                    singleton.makeImageURL("plottype-area.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2 })
                    },
                    true));
        
        // errorbar
        plotArgs.put(
            PlotCommandDescriptor.ERRORBAR,
                new PlotSignature(PlotCommandDescriptor.ERRORBAR, PlotCommandDescriptor.ERRORBAR,
                    singleton.makeImageURL("plotpicker-errorbar.gif"),
                    singleton.makeImageURL("plottype-errorbar.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("L", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ynegativedelta"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("U", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ypositivedelta"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 })
                    },
                    true));
        
        // plot3
        plotArgs.put(
            PlotCommandDescriptor.PLOT3,
                new PlotSignature(PlotCommandDescriptor.PLOT3, PlotCommandDescriptor.PLOT3,
                    null,
                    singleton.makeImageURL("plottype-plot3.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Z", "Z",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1 })
                    },
                    true));
        
        // comet
        plotArgs.put(
            PlotCommandDescriptor.COMET,
                new PlotSignature(PlotCommandDescriptor.COMET, PlotCommandDescriptor.COMET,
                    null,
                    singleton.makeImageURL("plottype-comet.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("P", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.taillength"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.PRESENTATION,
                            new int[] { 0 })
                    },
                    false));

        // stem
        plotArgs.put(
            PlotCommandDescriptor.STEM,
                new PlotSignature(PlotCommandDescriptor.STEM, PlotCommandDescriptor.STEM,
                    singleton.makeImageURL("plotpicker-stem.gif"),
                    singleton.makeImageURL("plottype-stem.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2 })
                    },
                    true));
        
        // stairs
        plotArgs.put(
            PlotCommandDescriptor.STAIRS,
                new PlotSignature(PlotCommandDescriptor.STAIRS, PlotCommandDescriptor.STAIRS,
                    singleton.makeImageURL("plotpicker-stairs.gif"),
                    singleton.makeImageURL("plottype-stairs.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2 })
                    },
                    true));
        
        // stem3
        plotArgs.put(
            PlotCommandDescriptor.STEM3,
                new PlotSignature(PlotCommandDescriptor.STEM3, PlotCommandDescriptor.STEM3,
                    null,
                    singleton.makeImageURL("plottype-stem3.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Z", "Z",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2 })
                    },
                    true));
        
        // bar
        plotArgs.put(
            PlotCommandDescriptor.BAR,
                new PlotSignature(PlotCommandDescriptor.BAR, PlotCommandDescriptor.BAR,
                    singleton.makeImageURL("plotpicker-bar.gif"),
                    singleton.makeImageURL("plottype-bar.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2 })
                    },
                    true));
        
        // barh
        plotArgs.put(
            PlotCommandDescriptor.BARH,
                new PlotSignature(PlotCommandDescriptor.BARH, PlotCommandDescriptor.BARH,
                    null,
                    singleton.makeImageURL("plottype-barh.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2 })
                    },
                    true));

        // bar (stacked)
        plotArgs.put(
            PlotCommandDescriptor.BAR_STACKED,
                new PlotSignature(PlotCommandDescriptor.BAR_STACKED, "bar",
                    null,
                    singleton.makeImageURL("plottype-stackedbar.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2 })
                    },
                    true));

        // barh (stacked)
        plotArgs.put(
            PlotCommandDescriptor.BARH_STACKED,
                new PlotSignature(PlotCommandDescriptor.BARH_STACKED, "barh",
                    null,
                    singleton.makeImageURL("plottype-stackedbarh.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2 })
                    },
                    true));

        // hist
        plotArgs.put(
            PlotCommandDescriptor.HIST,
                new PlotSignature(PlotCommandDescriptor.HIST, PlotCommandDescriptor.HIST,
                    singleton.makeImageURL("plotpicker-hist.gif"),
                    singleton.makeImageURL("plottype-hist.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Bins", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.bins"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.PRESENTATION,
                            new int[] { 0, 1 })
                    },
                    false));
        
        // pareto
        plotArgs.put(
                PlotCommandDescriptor.PARETO,
                    new PlotSignature(PlotCommandDescriptor.PARETO, PlotCommandDescriptor.PARETO,
                        null,
                        singleton.makeImageURL("plottype-pareto.gif"),
                        new PlotArgDescriptor[] {
                            new PlotArgDescriptor("X", "X",
                                PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                PlotArgDescriptor.RequiredType.REQUIRED,
                                PlotArgDescriptor.DependentType.INDEPENDENT,
                                new int[] { 1 })
                        },
                        false));

        // plotmatrix
        plotArgs.put(
            PlotCommandDescriptor.PLOTMATRIX,
                new PlotSignature(PlotCommandDescriptor.PLOTMATRIX, PlotCommandDescriptor.PLOTMATRIX,
                    null,
                    singleton.makeImageURL("plottype-plotmatrix.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1 })
                    },
                    false));

        // scatter
        plotArgs.put(
            PlotCommandDescriptor.SCATTER,
                new PlotSignature(PlotCommandDescriptor.SCATTER, PlotCommandDescriptor.SCATTER,
                    singleton.makeImageURL("plotpicker-scatter.gif"),
                    singleton.makeImageURL("plottype-scatter.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Size", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.size"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 0 }),
                        new PlotArgDescriptor("C", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2, 0 })
                    },
                    true));

        // scatter3
        plotArgs.put(
            PlotCommandDescriptor.SCATTER3,
                new PlotSignature(PlotCommandDescriptor.SCATTER3, PlotCommandDescriptor.SCATTER3,
                    null,
                    singleton.makeImageURL("plottype-scatter3.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Z", "Z",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Size", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.size"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 0 }),
                        new PlotArgDescriptor("C", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2, 0 })
                    },
                    true));

        // spy
        plotArgs.put(
            PlotCommandDescriptor.SPY,
                new PlotSignature(PlotCommandDescriptor.SPY, PlotCommandDescriptor.SPY,
                    null,
                    singleton.makeImageURL("plottype-spy.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("S", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.smatrix"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 })
                    },
                    false));
        
        // pie
        plotArgs.put(
            PlotCommandDescriptor.PIE,
                new PlotSignature(PlotCommandDescriptor.PIE, PlotCommandDescriptor.PIE,
                    singleton.makeImageURL("plotpicker-pie.gif"),
                    singleton.makeImageURL("plottype-pie.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 })
                    },
                    false));
        
        // pie3
        plotArgs.put(
            PlotCommandDescriptor.PIE3,
                new PlotSignature(PlotCommandDescriptor.PIE3, PlotCommandDescriptor.PIE3,
                    null,
                    singleton.makeImageURL("plottype-pie3.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 })
                    },
                    false));
        
        // polar
        plotArgs.put(
            PlotCommandDescriptor.POLAR,
                new PlotSignature(PlotCommandDescriptor.POLAR, PlotCommandDescriptor.POLAR,
                    null,
                    singleton.makeImageURL("plottype-polar.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("Theta", "Theta",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.thetadatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Rho", "Rho",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.rhodatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1 })
                    },
                    false));
        
        // rose
        plotArgs.put(
            PlotCommandDescriptor.ROSE,
                new PlotSignature(PlotCommandDescriptor.ROSE, PlotCommandDescriptor.ROSE,
                    null,
                    singleton.makeImageURL("plottype-rose.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("Theta", "Theta",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.thetadatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Bins", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.bins"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.PRESENTATION,
                            new int[] { 0, 1 })
                    },
                    false));
        
        // compass
        plotArgs.put(
            PlotCommandDescriptor.COMPASS,
                new PlotSignature(PlotCommandDescriptor.COMPASS, PlotCommandDescriptor.COMPASS,
                    null,
                    singleton.makeImageURL("plottype-compass.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("U", "Theta",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("V", "Rho",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2 })
                    },
                    false));
        
        // contour
        plotArgs.put(
            PlotCommandDescriptor.CONTOUR,
                new PlotSignature(PlotCommandDescriptor.CONTOUR, PlotCommandDescriptor.CONTOUR,
                    singleton.makeImageURL("plotpicker-contour.gif"),
                    singleton.makeImageURL("plottype-contour.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Z", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2 })
                    },
                    true,
                    false));

        // contourf
        plotArgs.put(
            PlotCommandDescriptor.CONTOURF,
                new PlotSignature(PlotCommandDescriptor.CONTOURF, PlotCommandDescriptor.CONTOURF,
                    null,
                    singleton.makeImageURL("plottype-contourf.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Z", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2 })
                    },
                    true,
                    false));

        // contour3
        plotArgs.put(
            PlotCommandDescriptor.CONTOUR3,
                new PlotSignature(PlotCommandDescriptor.CONTOUR3, PlotCommandDescriptor.CONTOUR3,
                    null,
                    singleton.makeImageURL("plottype-contour3.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Z", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2 })
                    },
                    false,
                    false));

        // image
        plotArgs.put(
            PlotCommandDescriptor.IMAGE,
                new PlotSignature(PlotCommandDescriptor.IMAGE, PlotCommandDescriptor.IMAGE,
                    singleton.makeImageURL("plotpicker-image.gif"),
                    singleton.makeImageURL("plottype-image.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("C", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2, 3, 1 })
                    },
                    false));

        // imagesc
        plotArgs.put(
            PlotCommandDescriptor.IMAGESC,
                new PlotSignature(PlotCommandDescriptor.IMAGESC, PlotCommandDescriptor.IMAGESC,
                    singleton.makeImageURL("plotpicker-image.gif"),
                    singleton.makeImageURL("plottype-imagesc.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("C", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2, 3, 1 })
                    },
                    false));

        // pcolor
        plotArgs.put(
            PlotCommandDescriptor.PCOLOR,
                new PlotSignature(PlotCommandDescriptor.PCOLOR, PlotCommandDescriptor.PCOLOR,
                    null,
                    singleton.makeImageURL("plottype-pcolor.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1 }),
                        new PlotArgDescriptor("C", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2, 3, 1 })
                    },
                    false));

        // surf
        plotArgs.put(
            PlotCommandDescriptor.SURF,
                new PlotSignature(PlotCommandDescriptor.SURF, PlotCommandDescriptor.SURF,
                    singleton.makeImageURL("plotpicker-surf.gif"),
                    singleton.makeImageURL("plottype-surf.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Z", "Z",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2 }),
                        new PlotArgDescriptor("C", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2 })
                    },
                    true));

        // surfc
        plotArgs.put(
            PlotCommandDescriptor.SURFC,
                new PlotSignature(PlotCommandDescriptor.SURFC, PlotCommandDescriptor.SURFC,
                    null,
                    singleton.makeImageURL("plottype-surfc.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Z", "Z",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2 }),
                        new PlotArgDescriptor("C", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2 })
                    },
                    true));

        // surfl
        plotArgs.put(
            PlotCommandDescriptor.SURFL,
                new PlotSignature(PlotCommandDescriptor.SURFL, PlotCommandDescriptor.SURFL,
                    null,
                    singleton.makeImageURL("plottype-surfl.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Z", "Z",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2 }),
                        new PlotArgDescriptor("S", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.lightsource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.PRESENTATION,
                            new int[] { 2, 3 })
                    },
                    false));

        // mesh
        plotArgs.put(
            PlotCommandDescriptor.MESH,
                new PlotSignature(PlotCommandDescriptor.MESH, PlotCommandDescriptor.MESH,
                    singleton.makeImageURL("plotpicker-mesh.gif"),
                    singleton.makeImageURL("plottype-mesh.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Z", "Z",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2 }),
                        new PlotArgDescriptor("C", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2 })
                    },
                    false));

        // meshc
        plotArgs.put(
            PlotCommandDescriptor.MESHC,
                new PlotSignature(PlotCommandDescriptor.MESHC, PlotCommandDescriptor.MESHC,
                    null,
                    singleton.makeImageURL("plottype-meshc.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Z", "Z",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2 }),
                        new PlotArgDescriptor("C", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2 })
                    },
                    false));

        // meshz
        plotArgs.put(
            PlotCommandDescriptor.MESHZ,
                new PlotSignature(PlotCommandDescriptor.MESHZ, PlotCommandDescriptor.MESHZ,
                    null,
                    singleton.makeImageURL("plottype-meshz.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Z", "Z",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2 }),
                        new PlotArgDescriptor("C", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2 })
                    },
                    false));

        // waterfall
        plotArgs.put(
            PlotCommandDescriptor.WATERFALL,
                new PlotSignature(PlotCommandDescriptor.WATERFALL, PlotCommandDescriptor.WATERFALL,
                    null,
                    singleton.makeImageURL("plottype-waterfall.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Z", "Z",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2 }),
                        new PlotArgDescriptor("C", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 2 })
                    },
                    false));

        // ribbon
        plotArgs.put(
            PlotCommandDescriptor.RIBBON,
                new PlotSignature(PlotCommandDescriptor.RIBBON, PlotCommandDescriptor.RIBBON,
                    null,
                    singleton.makeImageURL("plottype-ribbon.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 1, 2 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 1, 2 })
                    },
                    false));

        // slice
        plotArgs.put(
            PlotCommandDescriptor.SLICE,
            new PlotSignature(PlotCommandDescriptor.SLICE, PlotCommandDescriptor.SLICE,
                null,
                singleton.makeImageURL("plottype-slice.gif"),
                new PlotArgDescriptor[] {
                    new PlotArgDescriptor("X", "X",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Y", "Y",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Z", "Z",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("V", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Sx", "X",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.slicex"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 0, 1, 2 }),
                    new PlotArgDescriptor("Sy", "Y",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.slicey"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 0, 1, 2 }),
                    new PlotArgDescriptor("Sz", "Z",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.slicez"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 0, 1, 2 })
                },
                false,
                true));

        // contourslice
        plotArgs.put(
            PlotCommandDescriptor.CONTOURSLICE,
            new PlotSignature(PlotCommandDescriptor.CONTOURSLICE, PlotCommandDescriptor.CONTOURSLICE,
                null,
                singleton.makeImageURL("plottype-contourslice.gif"),
                new PlotArgDescriptor[] {
                    new PlotArgDescriptor("X", "X",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Y", "Y",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Z", "Z",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("V", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Sx", "X",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.slicex"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 1, 2 }),
                    new PlotArgDescriptor("Sy", "Y",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.slicey"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 1, 2 }),
                    new PlotArgDescriptor("Sz", "Z",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.slicez"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 1, 2 })
                },
                false,
                true));

        // streamslice
        plotArgs.put(
            PlotCommandDescriptor.STREAMSLICE,
            new PlotSignature(PlotCommandDescriptor.STREAMSLICE, PlotCommandDescriptor.STREAMSLICE,
                null,
                singleton.makeImageURL("plottype-streamslice.gif"),
                new PlotArgDescriptor[] {
                    new PlotArgDescriptor("X", "X",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Y", "Y",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Z", "Z",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("U", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("V", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("W", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.wdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Sx", "X",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.slicex"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 0, 1, 2 }),
                    new PlotArgDescriptor("Sy", "Y",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.slicey"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 0, 1, 2 }),
                    new PlotArgDescriptor("Sz", "Z",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.slicez"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 0, 1, 2 })
                },
                false,
                true));

        // streamline
        plotArgs.put(
            PlotCommandDescriptor.STREAMLINE,
            new PlotSignature(PlotCommandDescriptor.STREAMLINE, PlotCommandDescriptor.STREAMLINE,
                null,
                singleton.makeImageURL("plottype-streamline.gif"),
                new PlotArgDescriptor[] {
                    new PlotArgDescriptor("X", "X",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Y", "Y",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Z", "Z",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("U", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("V", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("W", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.wdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("STARTX", "X",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.startx"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 3 }),
                    new PlotArgDescriptor("STARTY", "Y",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.starty"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 3 }),
                    new PlotArgDescriptor("STARTZ", "Z",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.startz"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 3 })
                },
                false,
                true));

        // streamribbon
        plotArgs.put(
            PlotCommandDescriptor.STREAMRIBBON,
            new PlotSignature(PlotCommandDescriptor.STREAMRIBBON, PlotCommandDescriptor.STREAMRIBBON,
                null,
                singleton.makeImageURL("plottype-streamribbon.gif"),
                new PlotArgDescriptor[] {
                    new PlotArgDescriptor("X", "X",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Y", "Y",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Z", "Z",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("U", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("V", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("W", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.wdatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("STARTX", "X",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.startx"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 3 }),
                    new PlotArgDescriptor("STARTY", "Y",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.starty"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 3 }),
                    new PlotArgDescriptor("STARTZ", "Z",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.startz"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 3 })
                },
                false,
                true));
                
        // streamtube
        plotArgs.put(
            PlotCommandDescriptor.STREAMTUBE,
            new PlotSignature(PlotCommandDescriptor.STREAMTUBE, PlotCommandDescriptor.STREAMTUBE,
                null,
                singleton.makeImageURL("plottype-streamtube.gif"),
                new PlotArgDescriptor[] {
                    new PlotArgDescriptor("X", "X",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Y", "Y",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Z", "Z",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("U", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("V", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("W", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.wdatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("STARTX", "X",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.startx"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 3 }),
                    new PlotArgDescriptor("STARTY", "Y",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.starty"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 3 }),
                    new PlotArgDescriptor("STARTZ", "Z",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.startz"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 3 })
                },
                false,
                true));
                
        // coneplot
        plotArgs.put(
            PlotCommandDescriptor.CONEPLOT,
            new PlotSignature(PlotCommandDescriptor.CONEPLOT, PlotCommandDescriptor.CONEPLOT,
                null,
                singleton.makeImageURL("plottype-coneplot.gif"),
                new PlotArgDescriptor[] {
                    new PlotArgDescriptor("X", "X",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Y", "Y",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Z", "Z",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("U", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("V", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("W", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.wdatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Cx", "X",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.conex"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Cy", "Y",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.coney"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 3 }),
                    new PlotArgDescriptor("Cz", "Z",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.conez"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.PRESENTATION,
                        new int[] { 3 })
                },
                false,
                true));
                
        // feather
        plotArgs.put(
            PlotCommandDescriptor.FEATHER,
            new PlotSignature(PlotCommandDescriptor.FEATHER, PlotCommandDescriptor.FEATHER,
                null,
                singleton.makeImageURL("plottype-feather.gif"),
                new PlotArgDescriptor[] {
                    new PlotArgDescriptor("U", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 1 }),
                    new PlotArgDescriptor("V", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 1, 2 })
                },
                false));
                
        // quiver
        plotArgs.put(
            PlotCommandDescriptor.QUIVER,
            new PlotSignature(PlotCommandDescriptor.QUIVER, PlotCommandDescriptor.QUIVER,
                singleton.makeImageURL("plotpicker-quiver.gif"),
                singleton.makeImageURL("plottype-quiver.gif"),
                new PlotArgDescriptor[] {
                    new PlotArgDescriptor("X", "X",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 1, 2 }),
                    new PlotArgDescriptor("Y", "Y",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 1, 2 }),
                    new PlotArgDescriptor("U", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 1, 2 }),
                    new PlotArgDescriptor("V", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 1, 2 })
                },
                true));
                
        // quiver3
        plotArgs.put(
            PlotCommandDescriptor.QUIVER3,
            new PlotSignature(PlotCommandDescriptor.QUIVER3, PlotCommandDescriptor.QUIVER3,
                null,
                singleton.makeImageURL("plottype-quiver3.gif"),
                new PlotArgDescriptor[] {
                    new PlotArgDescriptor("X", "X",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 1, 2 }),
                    new PlotArgDescriptor("Y", "Y",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 1, 2 }),
                    new PlotArgDescriptor("Z", "Z",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 1, 2 }),
                    new PlotArgDescriptor("U", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 1, 2 }),
                    new PlotArgDescriptor("V", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 1, 2 }),
                    new PlotArgDescriptor("W", null,
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.wdatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 1, 2 })
                },
                true));
                
        // ezplot
        plotArgs.put(
            PlotCommandDescriptor.EZPLOT,
                new PlotSignature(PlotCommandDescriptor.EZPLOT, PlotCommandDescriptor.EZPLOT,
                    singleton.makeImageURL("plotpicker-plot.gif"),
                    singleton.makeImageURL("plottype-plot.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xfunction"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.yfunction"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Domain", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.PRESENTATION,
                            new int[] { 1 })
                    },
                    false));
        
        // ezplot3
        plotArgs.put(
            PlotCommandDescriptor.EZPLOT3,
                new PlotSignature(PlotCommandDescriptor.EZPLOT3, PlotCommandDescriptor.EZPLOT3,
                    null,
                    singleton.makeImageURL("plottype-ezplot3.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xfunction"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.yfunction"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.INDEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Z", "Z",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zfunction"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Domain", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.PRESENTATION,
                            new int[] { 1 })
                    },
                    false));
        
        // ezpolar
        plotArgs.put(
            PlotCommandDescriptor.EZPOLAR,
                new PlotSignature(PlotCommandDescriptor.EZPOLAR, PlotCommandDescriptor.EZPOLAR,
                    null,
                    singleton.makeImageURL("plottype-ezpolar.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("Rho", "Rho",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.function"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Domain", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.PRESENTATION,
                            new int[] { 1 })
                    },
                    false));
        
        // ezcontour
        plotArgs.put(
            PlotCommandDescriptor.EZCONTOUR,
                new PlotSignature(PlotCommandDescriptor.EZCONTOUR, PlotCommandDescriptor.EZCONTOUR,
                    null,
                    singleton.makeImageURL("plottype-ezcontour.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("F", "Z",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.function"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Domain", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.PRESENTATION,
                            new int[] { 1 })
                    },
                    false));
        
        // ezcontourf
        plotArgs.put(
            PlotCommandDescriptor.EZCONTOURF,
                new PlotSignature(PlotCommandDescriptor.EZCONTOURF, PlotCommandDescriptor.EZCONTOURF,
                    null,
                    singleton.makeImageURL("plottype-ezcontourf.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("F", "Z",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.function"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Domain", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.PRESENTATION,
                            new int[] { 1 })
                    },
                    false));
        
        // ezsurf
        plotArgs.put(
            PlotCommandDescriptor.EZSURF,
                new PlotSignature(PlotCommandDescriptor.EZSURF, PlotCommandDescriptor.EZSURF,
                    null,
                    singleton.makeImageURL("plottype-ezsurf.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xfunction"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.yfunction"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Z", "Z",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zfunction"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Domain", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.PRESENTATION,
                            new int[] { 1 })
                    },
                    false));
        
        // ezsurfc
        plotArgs.put(
            PlotCommandDescriptor.EZSURFC,
                new PlotSignature(PlotCommandDescriptor.EZSURFC, PlotCommandDescriptor.EZSURFC,
                    null,
                    singleton.makeImageURL("plottype-ezsurfc.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xfunction"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.yfunction"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Z", "Z",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zfunction"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Domain", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.PRESENTATION,
                            new int[] { 1 })
                    },
                    false));
        
        // ezmesh
        plotArgs.put(
            PlotCommandDescriptor.EZMESH,
                new PlotSignature(PlotCommandDescriptor.EZMESH, PlotCommandDescriptor.EZMESH,
                    null,
                    singleton.makeImageURL("plottype-ezmesh.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xfunction"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.yfunction"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Z", "Z",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zfunction"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Domain", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.PRESENTATION,
                            new int[] { 1 })
                    },
                    false));
        
        // ezmeshc
        plotArgs.put(
            PlotCommandDescriptor.EZMESHC,
                new PlotSignature(PlotCommandDescriptor.EZMESHC, PlotCommandDescriptor.EZMESHC,
                    null,
                    singleton.makeImageURL("plottype-ezmeshc.gif"),
                    new PlotArgDescriptor[] {
                        new PlotArgDescriptor("X", "X",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.xfunction"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Y", "Y",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.yfunction"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Z", "Z",
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.zfunction"),
                            PlotArgDescriptor.RequiredType.REQUIRED,
                            PlotArgDescriptor.DependentType.DEPENDENT,
                            new int[] { 0 }),
                        new PlotArgDescriptor("Domain", null,
                            PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                            PlotArgDescriptor.RequiredType.OPTIONAL,
                            PlotArgDescriptor.DependentType.PRESENTATION,
                            new int[] { 1 })
                    },
                    false));
        
        // Independent variable names
        independentVarNames = new Vector();
        // Must be non-null before isIndependent runs, because that method iterates it
        // unconditionally. It starts empty, so at load time only the built-in names and the time
        // prefix rule decide independence.
        additionalVarNames = new Vector();
        // isIndependent ignores case, so the entry t alone would already match T. Keeping both
        // spellings matters to removeIndependentVarName, which removes by exact text: removing "t"
        // leaves "T", and T still matches t when case is ignored.
        independentVarNames.add("t");
        independentVarNames.add("T");
        // The exact entry for time. Separately, isIndependent accepts any name that starts with
        // time, Time or TIME, so names like timeStamp count without being listed. Removing this
        // entry does not stop "time" itself from matching, because the prefix rule still applies.
        independentVarNames.add("time");
    }
    
    /**
     * Turns an icon file name into a file URL under imagePath. It is an instance method, so the
     * static block reaches it through singleton. File.toURI does not require the file to exist, so
     * a missing icon still produces a URL. Only a MalformedURLException from toURL is caught; the
     * stack trace is printed and null is returned, so that signature has no icon and class loading
     * continues.
     */
    private URL makeImageURL(String fileName) {
        // Plain concatenation. imagePath already ends with '/', so fileName must be a bare name
        // with no leading separator, or the path gains a doubled slash.
        String path = imagePath + fileName;
        // Stays null if toURL fails, and null is what the caller then stores in the signature.
        URL url = null;
        try {
            // Going through File.toURI percent-encodes characters such as spaces, so a root like
            // C:/my apps gives a URL containing my%20apps rather than a malformed one.
            url = new File(path).toURI().toURL();
        }
        catch (MalformedURLException e) {
            // The exception is only logged. Execution continues so that the remaining entries of
            // the table still get built inside the same static block.
            e.printStackTrace();
        }
        return url;
    }
    
    /**
     * Looks up a signature by its exact key and returns null for a null or unknown name. The null
     * test comes first because Hashtable.containsKey throws NullPointerException when given a null
     * key.
     */
    public static PlotSignature getPlotSignature(String plotName) {
        if ((plotName != null) && (plotArgs.containsKey(plotName)))
            return (PlotSignature)plotArgs.get(plotName);
        else
            return null;
    }
    
    /**
     * Lets a caller name a stacked bar chart as a command plus a subtype: ("bar", "barstacked")
     * resolves to the BAR_STACKED entry and ("barh", "barhstacked") to BARH_STACKED. Any other
     * pair, including a stacked subtype paired with the other bar command, looks up plotName as
     * given and ignores subtype entirely.
     */
    public static PlotSignature getPlotSignature(String plotName, String subtype) {
        // Calling equals on the literal keeps a null plotName or subtype from throwing here. A
        // null plotName that reaches the lookup below still throws NullPointerException, because
        // Hashtable.get rejects null keys.
        if ("bar".equals(plotName) && "barstacked".equals(subtype))
            plotName = PlotCommandDescriptor.BAR_STACKED;
        else if ("barh".equals(plotName) && "barhstacked".equals(subtype))
            plotName = PlotCommandDescriptor.BARH_STACKED;
        // There is no containsKey test in this overload. Hashtable.get returns null for an unknown
        // key, so unknown names give the same null result as in the one-argument form.
        return (PlotSignature)plotArgs.get(plotName);
    }
    
    /**
     * Shortcut that passes false for selectedDataOnly, so the single-matrix suggestion uses the
     * all-columns text; see the two-argument overload for how candidates are chosen.
     */
    public static PlotCommandDescriptor[] possibleCommandsForData(PlotArgDescriptor[] plotArgDescriptor) {
        
        return possibleCommandsForData(plotArgDescriptor, false);
    }
    
    /**
     * Suggests plot commands for the given variables. It branches first on the number of
     * descriptors (0, 1, 2, 3, or more), then on the first entry of each descriptor's
     * getNumDimensions array; values 1 and 2 drive most choices, and 0 is used only with two
     * variables. isIndependent decides which vector, if any, becomes the x data. Each result holds
     * a command constant, a short text such as plot(x, y), and a full command that usually sets
     * DisplayName and data-source properties and ends with figure(gcf). Unhandled shapes give an
     * empty array, never null.
     */
    public static PlotCommandDescriptor[] possibleCommandsForData(PlotArgDescriptor[] plotArgDescriptor, boolean selectedDataOnly) {
        
        // Empty default. Every branch below reassigns it, so shapes that match no branch return a
        // zero-length array that callers can iterate without a null check.
        PlotCommandDescriptor[] commands = new PlotCommandDescriptor[0];
        // Buffer for the multi-series plot command. It is null on entry to every branch that uses
        // it, so each of those branches builds the buffer from scratch.
        StringBuffer plotStr = null;
        // Chooses the localized text for the single-matrix N-series suggestion. That branch is the
        // only place selectedDataOnly shows in the result; every other branch ignores it.
        String plotSelectText = selectedDataOnly ?
                PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.selectedcolumns") :
                PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.allcolumns");

        // A null array throws NullPointerException here. Otherwise the number of variables picks
        // the branch, and every case must end in break to keep control from falling into the next
        // case.
        switch (plotArgDescriptor.length)
        {
        // No variables: no suggestions. The explicit empty array matches the default set above.
        case 0:  // no arguments
            commands = new PlotCommandDescriptor[0];
            break;
            
        // One variable. Only the first entry of its dimension array is read. Value 1 gives seven
        // single-series commands, value 2 gives six whole-variable commands, and any other value
        // gives none.
        case 1:  // scalar, vector, or matrix
            {
                String argA = plotArgDescriptor[0].getName();
                // Only element 0 is read, so getNumDimensions must return an array with at least
                // one entry, or an ArrayIndexOutOfBoundsException follows. The same holds in every
                // branch below.
                int dimensions = plotArgDescriptor[0].getNumDimensions()[0];
                switch (dimensions)
                {
                // Leading value 1. The seven commands are returned in this order: plot, bar, stem,
                // stairs, area, pie, hist.
                case 1:
                    {
                        // Short form shared by the five commands whose full form adds the property
                        // tail from targs.
                        String args = "(" + argA + ")";
                        String pieArgs = "(" + argA + ")";
                        // Full argument tail. For a variable y it is (y, 'DisplayName', 'y',
                        // 'YDataSource', 'y'); figure(gcf), so the plot entry runs plot(y,
                        // 'DisplayName', 'y', 'YDataSource', 'y'); figure(gcf). The variable name
                        // is used unchanged as both the legend name and the y data source.
                        String targs = "(" + argA
                        + ", 'DisplayName', '" + argA
                        + "', 'YDataSource', '" + argA + "'); figure(gcf)";
                        // pie and hist get no DisplayName or YDataSource tail. Their full command
                        // is the short form followed by '; figure(gcf)', for example hist(y);
                        // figure(gcf).
                        String histArgs = "(" + argA + ")";
                        // The array order is the order in which the suggestions are returned to
                        // the caller.
                        commands = new PlotCommandDescriptor[] {
                                new PlotCommandDescriptor(PlotCommandDescriptor.PLOT,   "plot"   + args, "plot"   + targs),
                                new PlotCommandDescriptor(PlotCommandDescriptor.BAR,    "bar"    + args, "bar"    + targs),
                                new PlotCommandDescriptor(PlotCommandDescriptor.STEM,   "stem"   + args, "stem"   + targs),
                                new PlotCommandDescriptor(PlotCommandDescriptor.STAIRS, "stairs" + args, "stairs" + targs),
                                new PlotCommandDescriptor(PlotCommandDescriptor.AREA,   "area"   + args, "area"   + targs),
                                new PlotCommandDescriptor(PlotCommandDescriptor.PIE,    "pie"    + pieArgs, "pie"    + pieArgs + "; figure(gcf)"),
                                new PlotCommandDescriptor(PlotCommandDescriptor.HIST,   "hist"   + histArgs, "hist"   + histArgs + "; figure(gcf)")
                        };
                        // This break leaves only the inner dimension switch; the break after it
                        // ends the outer case.
                        break;
                    }
                    
                // Leading value 2. This gives six suggestions, and the first is a multi-series
                // plot of the whole variable labelled with plotSelectText.
                case 2:
                    {
                        // Always true here, because plotStr is assigned only inside branches. For
                        // a variable M the buffer becomes plot(M, 'DisplayName', 'M',
                        // 'YDataSource', 'M'); figure(gcf).
                        if (plotStr == null) {
                            plotStr = new StringBuffer("plot(");
                            plotStr.append(argA);
                            plotStr.append(", 'DisplayName', '");
                            plotStr.append(argA);
                            plotStr.append("', 'YDataSource', '");
                            plotStr.append(argA);
                            plotStr.append("'); figure(gcf)");
                        }
                        // Short form for bar and contour. The bar command adds the same y-data
                        // tail as in the vector case.
                        String args = "(" + argA + ")";
                        String targs = "(" + argA
                        + ", 'DisplayName', '" + argA
                        + "', 'YDataSource', '" + argA + "'); figure(gcf)";
                        // The IMAGE entry runs imagesc. Like surf and mesh, it carries no property
                        // tail, only '; figure(gcf)'.
                        String imageArgs = "(" + argA + ")";
                        // The contour tail names the variable as ZDataSource rather than
                        // YDataSource: contour(M, 'DisplayName', 'M', 'ZDataSource', 'M');
                        // figure(gcf).
                        String contourArgs = "(" + argA
                        + ", 'DisplayName', '" + argA
                        + "', 'ZDataSource', '" + argA + "'); figure(gcf)";
                        String surfArgs = "(" + argA + ")";
                        String meshArgs = "(" + argA + ")";
                        // The N-series entry takes plotSelectText as its short text instead of a
                        // command string. The other five entries are bar, imagesc under IMAGE,
                        // contour, surf and mesh, in that order.
                        commands = new PlotCommandDescriptor[] {
                                new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES, plotSelectText, plotStr.toString()),
                                new PlotCommandDescriptor(PlotCommandDescriptor.BAR,      "bar"      + args,        "bar"      + targs),
                                new PlotCommandDescriptor(PlotCommandDescriptor.IMAGE,    "imagesc"  + imageArgs,   "imagesc"  + imageArgs + "; figure(gcf)"),
                                new PlotCommandDescriptor(PlotCommandDescriptor.CONTOUR,  "contour"  + args,        "contour"  + contourArgs),
                                new PlotCommandDescriptor(PlotCommandDescriptor.SURF,     "surf"     + surfArgs,    "surf"     + surfArgs + "; figure(gcf)"),
                                new PlotCommandDescriptor(PlotCommandDescriptor.MESH,     "mesh"     + meshArgs,    "mesh"     + meshArgs + "; figure(gcf)")
                        };
                        break;
                    }
                    
                // Any other leading value for a single variable, such as 0 or 3, gives no
                // suggestions.
                default:
                    commands = new PlotCommandDescriptor[0];
                break;
                }
                // Ends the one-variable case. Without it, control would fall into the two-variable
                // case and read descriptor 1, which a one-element array does not have.
                break;
            }
            
        // Two variables. The pair of leading values picks a branch, tested in this order: both 1,
        // both 2, (0, 1), (1, 0), (1, 2), (2, 1), and anything else.
        case 2:  // two arguments
            {
                String argA = plotArgDescriptor[0].getName();
                String argB = plotArgDescriptor[1].getName();
                // Both descriptors must report at least one dimension entry, as in the
                // single-variable case.
                int dimensionsA = plotArgDescriptor[0].getNumDimensions()[0];
                int dimensionsB = plotArgDescriptor[1].getNumDimensions()[0];
                // Two vectors. If either name passes isIndependent, it becomes the x data for five
                // chart types. Otherwise both variables are offered as separate series and as x-y
                // pairs in both orders.
                if ((dimensionsA == 1) && (dimensionsB == 1)) {
                    // argA is tested first, so when both names qualify, for example t and time,
                    // argA is used as x and argB as y.
                    if (isIndependent(argA)) {
                        // For (t, y) the short text is plot(t, y), and the full command is plot(t,
                        // y, 'DisplayName', 'y', 'XDataSource', 't', 'YDataSource', 'y');
                        // figure(gcf). The y variable names the legend entry.
                        String args = "(" + argA + ", " + argB + ")";
                        String targs = "(" + argA + ", " + argB
                        + ", 'DisplayName', '" + argB
                        + "', 'XDataSource', '" + argA
                        + "', 'YDataSource', '" + argB + "'); figure(gcf)";
                        // The same chart types as the single-vector case except pie and hist,
                        // which are not offered for a pair.
                        commands = new PlotCommandDescriptor[] {
                                new PlotCommandDescriptor(PlotCommandDescriptor.PLOT,   "plot"   + args, "plot"   + targs),
                                new PlotCommandDescriptor(PlotCommandDescriptor.BAR,    "bar"    + args, "bar"    + targs),
                                new PlotCommandDescriptor(PlotCommandDescriptor.STEM,   "stem"   + args, "stem"   + targs),
                                new PlotCommandDescriptor(PlotCommandDescriptor.STAIRS, "stairs" + args, "stairs" + targs),
                                new PlotCommandDescriptor(PlotCommandDescriptor.AREA,   "area"   + args, "area"   + targs)
                        };
                    }
                    else if (isIndependent(argB)) {
                        // Mirror of the previous branch with argB as x. For (y, t) the command is
                        // still plot(t, y, ...), so the selection order does not change the
                        // result.
                        String args = "(" + argB + ", " + argA + ")";
                        String targs = "(" + argB + ", " + argA
                        + ", 'DisplayName', '" + argA
                        + "', 'XDataSource', '" + argB
                        + "', 'YDataSource', '" + argA + "'); figure(gcf)";
                        commands = new PlotCommandDescriptor[] {
                                new PlotCommandDescriptor(PlotCommandDescriptor.PLOT,   "plot"   + args, "plot"   + targs),
                                new PlotCommandDescriptor(PlotCommandDescriptor.BAR,    "bar"    + args, "bar"    + targs),
                                new PlotCommandDescriptor(PlotCommandDescriptor.STEM,   "stem"   + args, "stem"   + targs),
                                new PlotCommandDescriptor(PlotCommandDescriptor.STAIRS, "stairs" + args, "stairs" + targs),
                                new PlotCommandDescriptor(PlotCommandDescriptor.AREA,   "area"   + args, "area"   + targs)
                        };
                    }
                    else {
                        // Neither name is an x candidate. The N-series command plots each variable
                        // against its own index: for a and b it reads plot(a, ...); hold all;
                        // plot(b, ...); hold off; figure(gcf).
                        if (plotStr == null) {
                            plotStr = new StringBuffer();
                            plotStr.append("plot(");
                            plotStr.append(argA);
                            plotStr.append(", 'DisplayName', '");
                            plotStr.append(argA);
                            plotStr.append("', 'YDataSource', '");
                            plotStr.append(argA);
                            // hold all between the two plot calls keeps the second series in the
                            // same axes. The hold off before figure(gcf) turns holding off again
                            // once both series are drawn.
                            plotStr.append("'); hold all; plot(");
                            plotStr.append(argB);
                            plotStr.append(", 'DisplayName', '");
                            plotStr.append(argB);
                            plotStr.append("', 'YDataSource', '");
                            plotStr.append(argB);
                            plotStr.append("'); hold off; figure(gcf)");
                        }
                        
                        // Text for the N-series entry: the nseries pattern formatted with the
                        // localized word for two as its single argument.
                        String nNameA = MessageFormat.format(PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.nseries"), PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.two"));
                        // Legend text for plot(argA, argB). With a and b it is "b vs a", which
                        // names the y variable first.
                        String nNameB = argB + " vs " + argA;
                        // Legend text for plot(argB, argA). With a and b it is "a vs b".
                        String nNameC = argA + " vs " +  argB;
                        // nNameD and nNameE hold the same texts as nNameB and nNameC, for the
                        // scatter entries in the matching argument orders.
                        String nNameD = argB + " vs " + argA;
                        String nNameE = argA + " vs " + argB;
                        // Five suggestions in this order: both series, plot a against b, plot b
                        // against a, scatter a against b, scatter b against a. Each x-y entry also
                        // records which variable is the X data source and which is the Y data
                        // source.
                        commands = new PlotCommandDescriptor[] {
                                new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES, nNameA, plotStr.toString()),
                                new PlotCommandDescriptor(PlotCommandDescriptor.PLOT,
                                        "plot(" + argA + ", " + argB + ")",
                                        "plot(" + argA + ", " + argB + ", 'DisplayName', '" + nNameB + "', 'XDataSource', '" + argA + "', 'YDataSource', '" + argB + "'); figure(gcf)"),
                                        new PlotCommandDescriptor(PlotCommandDescriptor.PLOT,
                                                "plot(" + argB + ", " + argA + ")",
                                                "plot(" + argB + ", " + argA + ", 'DisplayName', '" + nNameC + "', 'XDataSource', '" + argB + "', 'YDataSource', '" + argA + "'); figure(gcf)"),
                                                new PlotCommandDescriptor(PlotCommandDescriptor.SCATTER,
                                                        "scatter(" + argA + ", " + argB + ")",
                                                        "scatter(" + argA + ", " + argB + ", 'DisplayName', '" + nNameD + "', 'XDataSource', '" + argA + "', 'YDataSource', '" + argB + "'); figure(gcf)"),
                                                        new PlotCommandDescriptor(PlotCommandDescriptor.SCATTER,
                                                                "scatter(" + argB + ", " + argA + ")",
                                                                "scatter(" + argB + ", " + argA + ", 'DisplayName', '" + nNameE + "', 'XDataSource', '" + argB + "', 'YDataSource', '" + argA + "'); figure(gcf)")
                        };
                    }
                }
                else if ((dimensionsA == 2) && (dimensionsB == 2)) {
                    // Two variables with leading value 2. surf, mesh, quiver and errorbar are each
                    // offered in both argument orders, eight entries in all.
                    String surfArgsA = "(" + argA + ", " + argB + ")";
                    String surfArgsB = "(" + argB + ", " + argA + ")";
                    // Same text as surfArgsA. The first mesh entry uses it for its short form and
                    // surfArgsA for its full command, so both read mesh(A, B).
                    String contourArgs = "(" + argA + ", " + argB + ")";
                    // quiver short forms for each order; the full commands are spelled out in the
                    // array below.
                    String quiverArgsA = "(" + argA + ", " + argB + ")";
                    String quiverArgsB = "(" + argB + ", " + argA + ")";
                    // errorbar short forms for each order; their full commands set only
                    // DisplayName.
                    String errargs = "(" + argA + ", " + argB + ")";
                    String errargsB = "(" + argB + ", " + argA + ")";
                    // surf and mesh carry no property tail. quiver sets UDataSource and
                    // VDataSource, with a DisplayName of the two names joined by a comma (U, V for
                    // the pair U and V). errorbar sets DisplayName to the first argument's name.
                    commands = new PlotCommandDescriptor[] {
                            new PlotCommandDescriptor(PlotCommandDescriptor.SURF,      "surf"      + surfArgsA,   "surf"      + surfArgsA + "; figure(gcf)"),
                            new PlotCommandDescriptor(PlotCommandDescriptor.SURF,      "surf"      + surfArgsB,   "surf"      + surfArgsB + "; figure(gcf)"),
                            new PlotCommandDescriptor(PlotCommandDescriptor.MESH,      "mesh"      + contourArgs, "mesh"      + surfArgsA + "; figure(gcf)"),
                            new PlotCommandDescriptor(PlotCommandDescriptor.MESH,      "mesh"      + surfArgsB,   "mesh"      + surfArgsB + "; figure(gcf)"),
                            new PlotCommandDescriptor(PlotCommandDescriptor.QUIVER,    "quiver"    + quiverArgsA,
                                    "quiver(" + argA
                                    + ", " + argB
                                    + ", 'DisplayName', '" + argA
                                    + ", " + argB
                                    + "', 'UDataSource', '" + argA
                                    + "', 'VDataSource', '" + argB + "'); figure(gcf)"),
                                    new PlotCommandDescriptor(PlotCommandDescriptor.QUIVER,    "quiver"    + quiverArgsB,
                                            "quiver(" + argB
                                            + ", " + argA
                                            + ", 'DisplayName', '" + argB
                                            + ", " + argA
                                            + "', 'UDataSource', '" + argB
                                            + "', 'VDataSource', '" + argA + "'); figure(gcf)"),
                                            new PlotCommandDescriptor(PlotCommandDescriptor.ERRORBAR,  "errorbar"  + errargs, 
                                                    "errorbar(" + argA
                                                    + ", " + argB
                                                    + ", 'DisplayName', '" + argA
                                                    + "'); figure(gcf)"),
                                                    new PlotCommandDescriptor(PlotCommandDescriptor.ERRORBAR,  "errorbar"  + errargsB, 
                                                            "errorbar(" + argB
                                                            + ", " + argA
                                                            + ", 'DisplayName', '" + argB
                                                            + "'); figure(gcf)")
                    };
                }
                else if ((dimensionsA == 0) && (dimensionsB == 1)) {
                    // Leading value 0 for argA and 1 for argB. This gives a single plot entry with
                    // argA as x and argB as y, for example plot(k, y, 'DisplayName', 'y',
                    // 'XDataSource', 'k', 'YDataSource', 'y'); figure(gcf).
                    String args = "(" + argA + ", " + argB + ")";
                    String pargs = "(" + argA + ", " + argB
                    + ", 'DisplayName', '" + argB
                    + "', 'XDataSource', '" + argA
                    + "', 'YDataSource', '" + argB + "'); figure(gcf)";
                    commands = new PlotCommandDescriptor[] {
                            new PlotCommandDescriptor(PlotCommandDescriptor.PLOT, "plot" + args, "plot" + pargs)
                    };
                }
                else if ((dimensionsB == 0) && (dimensionsA == 1)) {
                    // Mirror of the previous branch. argB has value 0 and becomes x, so the
                    // value-0 variable is always the first plot argument whatever the selection
                    // order.
                    String args = "(" + argB + ", " + argA + ")";
                    String pargs = "(" + argB + ", " + argA
                    + ", 'DisplayName', '" + argA
                    + "', 'XDataSource', '" + argB
                    + "', 'YDataSource', '" + argA + "'); figure(gcf)";
                    commands = new PlotCommandDescriptor[] {
                            new PlotCommandDescriptor(PlotCommandDescriptor.PLOT, "plot" + args, "plot" + pargs)
                    };
                }
                else if ((dimensionsA == 1) && (dimensionsB == 2)) { // plot v. <mat>
                    // Value 1 with value 2. This gives plot(v, M), with v as x data and M as y
                    // data, plus a contour entry.
                    String args = "(" + argA + ", " + argB + ")";
                    String pargs = "(" + argA + ", " + argB
                    + ", 'DisplayName', '" + argB
                    + "', 'XDataSource', '" + argA
                    + "', 'YDataSource', '" + argB + "'); figure(gcf)";
                    
                    // contour takes the value-2 variable first, as in contour(M, v). Its tail
                    // names M as both DisplayName and ZDataSource.
                    String cargs = "(" + argB + ", " + argA + ")";
                    String cpargs = "(" + argB + ", " + argA
                    + ", 'DisplayName', '" + argB
                    + "', 'ZDataSource', '" + argB + "'); figure(gcf)";
                    // Two suggestions: plot first, then contour.
                    commands = new PlotCommandDescriptor[] {
                            new PlotCommandDescriptor(PlotCommandDescriptor.PLOT, "plot" + args, "plot" + pargs),
                            new PlotCommandDescriptor(PlotCommandDescriptor.CONTOUR, "contour" + cargs,  "contour" + cpargs)
                    };
                }
                else if ((dimensionsB == 1) && (dimensionsA == 2)) { // <mat> v. plot
                    // Mirror of the previous branch for (M, v): plot(v, M) with v as x data, and
                    // contour(M, v) with M as ZDataSource.
                    String args = "(" + argB + ", " + argA + ")";
                    String pargs = "(" + argB + ", " + argA
                    + ", 'DisplayName', '" + argA
                    + "', 'XDataSource', '" + argB
                    + "', 'YDataSource', '" + argA + "'); figure(gcf)";
                    
                    String cargs = "(" + argA + ", " + argB + ")";
                    String cpargs = "(" + argA + ", " + argB
                    + ", 'DisplayName', '" + argA
                    + "', 'ZDataSource', '" + argA + "'); figure(gcf)";
                    commands = new PlotCommandDescriptor[] {
                            new PlotCommandDescriptor(PlotCommandDescriptor.PLOT, "plot" + args, "plot" + pargs),
                            new PlotCommandDescriptor(PlotCommandDescriptor.CONTOUR, "contour " + cargs,  "contour" + cpargs)
                    };
                }
                else {
                    // Other pairs, such as two value-0 variables or any value of 3, give no
                    // suggestions.
                    commands = new PlotCommandDescriptor[0];
                }
                // Ends the two-variable case. Without it, control would fall into the
                // three-variable case and read descriptor 2, which does not exist for two
                // variables.
                break;
            }
            
        // Three variables. Only triples where all leading values are 1, or all are 2, produce
        // suggestions.
        case 3:  // three arguments
            {
                String argA = plotArgDescriptor[0].getName();
                String argB = plotArgDescriptor[1].getName();
                String argC = plotArgDescriptor[2].getName();
                int dimensionsA = plotArgDescriptor[0].getNumDimensions()[0];
                int dimensionsB = plotArgDescriptor[1].getNumDimensions()[0];
                int dimensionsC = plotArgDescriptor[2].getNumDimensions()[0];
                // Three vectors. The three-series plot is always offered. If one name passes
                // isIndependent, a two-series plot against that variable is listed first.
                if ((dimensionsA == 1) && (dimensionsB == 1) && (dimensionsC == 1)) {
                    // Built before the isIndependent tests because every outcome below includes
                    // it. For a, b, c it reads plot(a, ...); hold all; plot(b, ...); plot(c, ...);
                    // hold off; figure(gcf).
                    if (plotStr == null) {
                        plotStr = new StringBuffer();
                        plotStr.append("plot(");
                        plotStr.append(argA);
                        plotStr.append(", 'DisplayName', '");
                        plotStr.append(argA);
                        plotStr.append("', 'YDataSource', '");
                        plotStr.append(argA);
                        plotStr.append("'); hold all; plot(");
                        plotStr.append(argB);
                        plotStr.append(", 'DisplayName', '");
                        plotStr.append(argB);
                        plotStr.append("', 'YDataSource', '");
                        plotStr.append(argB);
                        // No second hold all is needed; the one issued after the first plot call
                        // stays in effect for the third.
                        plotStr.append("'); plot(");
                        plotStr.append(argC);
                        plotStr.append(", 'DisplayName', '");
                        plotStr.append(argC);
                        plotStr.append("', 'YDataSource', '");
                        plotStr.append(argC);
                        plotStr.append("'); hold off; figure(gcf)");
                    }
                    // Names are tested in the order A, B, C, and the first match wins. With (x, t,
                    // time), t becomes the x data and time is plotted as a series against it, next
                    // to x.
                    if (isIndependent(argA)) {
                        // The against-x entry formats the nseriesvst pattern with the localized
                        // word for two and the x variable's name. Its command plots the other two
                        // variables against argA, each with its own DisplayName, XDataSource and
                        // YDataSource.
                        commands = new PlotCommandDescriptor[] {
                                new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES_AGAINST_T,
                                        MessageFormat.format(PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.nseriesvst"), PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.two"), argA),
                                        "plot(" + argA + ", " + argB + ", 'DisplayName', '" + argB + "', 'XDataSource', '" + argA + "', 'YDataSource', '" + argB + "'); hold all; plot(" + argA + ", " + argC + ", 'DisplayName', '" + argC + "', 'XDataSource', '" + argA + "', 'YDataSource', '" + argC + "'); hold off; figure(gcf)"),
                                        new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES, MessageFormat.format(PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.nseries"), PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.three")), plotStr.toString())
                        };
                    }
                    else if (isIndependent(argB)) {
                        // Same shape with argB as x; argA and argC are the two series.
                        commands = new PlotCommandDescriptor[] {
                                new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES_AGAINST_T,
                                        MessageFormat.format(PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.nseriesvst"), PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.two"), argB),
                                        "plot(" + argB + ", " + argA + ", 'DisplayName', '" + argA + "', 'XDataSource', '" + argB + "', 'YDataSource', '" + argA + "'); hold all; plot(" + argB + ", " + argC + ", 'DisplayName', '" + argC + "', 'XDataSource', '" + argB + "', 'YDataSource', '" + argC + "'); hold off; figure(gcf)"),
                                        new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES, MessageFormat.format(PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.nseries"), PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.three")), plotStr.toString())
                        };
                    }
                    else if (isIndependent(argC)) {
                        // Same shape with argC as x; argA and argB are the two series.
                        commands = new PlotCommandDescriptor[] {
                                new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES_AGAINST_T,
                                        MessageFormat.format(PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.nseriesvst"), PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.two"), argC),
                                        "plot(" + argC + ", " + argA + ", 'DisplayName', '" + argA + "', 'XDataSource', '" + argC + "', 'YDataSource', '" + argA + "'); hold all; plot(" + argC + ", " + argB + ", 'DisplayName', '" + argB + "', 'XDataSource', '" + argC + "', 'YDataSource', '" + argB + "'); hold off; figure(gcf)"),
                                        new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES, MessageFormat.format(PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.nseries"), PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.three")), plotStr.toString())
                        };
                    }
                    else {
                        // No x candidate, so only the index-based three-series entry is offered,
                        // labelled with the localized word for three.
                        commands = new PlotCommandDescriptor[] {
                                new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES, MessageFormat.format(PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.nseries"),
                                        PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.three")), plotStr.toString())
                        };
                    }
                }
                else if ((dimensionsA == 2) && (dimensionsB == 2) && (dimensionsC == 2)) {
                    // Three value-2 variables. contour gets the full property list: argC as
                    // DisplayName, and argA, argB and argC as the X, Y and Z data sources in that
                    // order.
                    String surfArgs = "(" + argA + ", " + argB + ", " + argC + ", 'DisplayName', '" + argC + "', 'XDataSource', '" + argA + "', 'YDataSource', '" + argB + "', 'ZDataSource', '" + argC + "')";
                    // surf and mesh get only the bare three arguments plus '; figure(gcf)'.
                    String otherArgs = "(" + argA + ", " + argB + ", " + argC + ")";
                    commands = new PlotCommandDescriptor[] {
                            new PlotCommandDescriptor(PlotCommandDescriptor.CONTOUR, "contour"  + otherArgs,  "contour"  + surfArgs + "; figure(gcf)"),
                            new PlotCommandDescriptor(PlotCommandDescriptor.SURF, "surf"  + otherArgs,  "surf"  + otherArgs + "; figure(gcf)"),
                            new PlotCommandDescriptor(PlotCommandDescriptor.MESH, "mesh"  + otherArgs,  "mesh"  + otherArgs + "; figure(gcf)")
                    };
                }
                else {
                    // Mixed leading values among three variables give no suggestions.
                    commands = new PlotCommandDescriptor[0];
                }
                // Ends the three-variable case before the default case.
                break;
            }
            
        // Four or more variables. Only selections where every variable has leading value 1 get
        // suggestions, at most two entries, so no matrix plot is ever offered for a larger
        // selection.
        default:  // > 3 args
            {
                // Cleared by any descriptor whose leading value is not 1.
                boolean allOneD = true;
                boolean isXValue = false;
                // Index of the x variable. The loop keeps overwriting it, so when several names
                // qualify the last one wins, unlike the three-variable case where the first wins.
                // For (a, t, b, T), XIndex ends as 3.
                int XIndex = -1;
                // Scans every descriptor without stopping early, so that both flags are settled.
                for (int i = 0; i < plotArgDescriptor.length; i++) {
                    if (plotArgDescriptor[i].getNumDimensions()[0] != 1)
                        allOneD = false;
                    if (isIndependent(plotArgDescriptor[i].getName())) {
                        isXValue = true;
                        XIndex = i;
                    }
                }
                // Plain multi-series command: each variable is plotted against its index, with
                // hold all added after the first call only. For a, b, c, d it reads plot(a, ...);
                // hold all; plot(b, ...); plot(c, ...); plot(d, ...); hold off; figure(gcf).
                StringBuffer args = new StringBuffer();
                for (int i = 0; i < plotArgDescriptor.length; i++) {
                    args.append("plot(");
                    args.append(plotArgDescriptor[i].getName());
                    args.append(", 'DisplayName', '");
                    args.append(plotArgDescriptor[i].getName());
                    args.append("', 'YDataSource', '");
                    args.append(plotArgDescriptor[i].getName());
                    args.append("'); ");
                    // hold all after the first plot keeps the later series in the same axes.
                    if (i == 0) args.append("hold all; ");
                }
                args.append(" hold off; figure(gcf)");
                // Both entries are offered only when every variable has leading value 1 and at
                // least one name is an x candidate.
                if (allOneD && isXValue) {
                    StringBuffer xyArgs = new StringBuffer();
                    // Tracks hold all separately from i, because the first emitted plot is not
                    // index 0 when XIndex is 0.
                    boolean sentHoldAll = false;
                    for (int i = 0; i < plotArgDescriptor.length; i++) {
                        // The x variable itself is not plotted as a series.
                        if (i == XIndex) continue;
                        xyArgs.append("plot(");
                        // Every series uses the same x variable and records it as its XDataSource.
                        xyArgs.append(plotArgDescriptor[XIndex].getName());
                        xyArgs.append(", ");
                        xyArgs.append(plotArgDescriptor[i].getName());
                        xyArgs.append(", 'DisplayName', '");
                        xyArgs.append(plotArgDescriptor[i].getName());
                        xyArgs.append("', 'XDataSource', '");
                        xyArgs.append(plotArgDescriptor[XIndex].getName());
                        xyArgs.append("', 'YDataSource', '");
                        xyArgs.append(plotArgDescriptor[i].getName());
                        xyArgs.append("'); ");
                        if (!sentHoldAll) {
                            xyArgs.append("hold all; ");
                            sentHoldAll = true;
                        }
                    }
                    xyArgs.append(" hold off; figure(gcf)");
                    // The against-x entry's text passes length minus 1 as the series count plus
                    // the x variable's name: four variables with one x give "3". The plain entry
                    // passes the full count.
                    commands = new PlotCommandDescriptor[] {
                            new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES_AGAINST_T, MessageFormat.format(PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.nseriesvst"),
                                    String.valueOf(plotArgDescriptor.length - 1), plotArgDescriptor[XIndex].getName()), new String(xyArgs)),
                                    new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES, MessageFormat.format(PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.nseries"),
                                            String.valueOf(plotArgDescriptor.length)),
                                            new String(args))
                    };
                }
                else if (allOneD) {
                    // All vectors but no x candidate, so only the plain multi-series plot is
                    // offered.
                    commands = new PlotCommandDescriptor[] {
                            new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES, MessageFormat.format(PlotWidgetsResources.getBundle().getString("PlotMetadata.commands.nseries"),
                                    String.valueOf(plotArgDescriptor.length)),
                                    new String(args))
                    };
                }
                else
                {
                    // Any variable with a leading value other than 1 among four or more gives no
                    // suggestions.
                    commands = new PlotCommandDescriptor[0];
                }
                break;
            }
        }
        
        // Never null; it may be empty.
        return commands;
    }
    
    /**
     * Reports whether a variable name should be used as x data. It tries, in order: equality with
     * the built-in names ignoring case, equality with run-time names ignoring case, then a
     * case-sensitive prefix test for time, Time or TIME. So tIME matches the built-in time,
     * timeOfDay and TIMESTAMP match by prefix, and tIMeOfDay matches none of them. A null name
     * returns false, because equalsIgnoreCase(null) is false and the prefix test is skipped.
     */
    public static boolean isIndependent(String var) {
        // Each element is cast to String. This class only ever adds Strings to both lists.
        for (int i=0; i < independentVarNames.size(); i++) {
            if (((String)independentVarNames.get(i)).equalsIgnoreCase(var))
                return true;
        }
        // Run-time names are checked the same way as built-in ones, so adding "Depth" also makes
        // "depth" count.
        for (int i=0; i < additionalVarNames.size(); i++) {
            if (((String)additionalVarNames.get(i)).equalsIgnoreCase(var))
                return true;
        }
        // Needed because the prefix test calls methods on var.
        if (var != null) {
            // The non-short-circuit | evaluates all three startsWith calls; the result is the same
            // as with ||.
            if (var.startsWith("time") | var.startsWith("Time") | var.startsWith("TIME"))
                return true;
        }
        return false;
    }
    
    /**
     * Registers an extra x-axis name for later isIndependent calls, including those made by
     * possibleCommandsForData. Null is ignored, and an exact duplicate is not stored twice. A
     * duplicate in a different case is stored, but it changes nothing, since matching ignores
     * case.
     */
    public static void addIndependentVarName(String var) {
        if (var != null)
            if (!additionalVarNames.contains(var)) additionalVarNames.add(var);
    }
    
    /**
     * Removes a name from both lists by exact, case-sensitive text, built-in names included. Only
     * that exact spelling goes: removing "t" leaves "T", which still matches t when case is
     * ignored. Names starting with time keep matching through the prefix rule in isIndependent.
     * Null is ignored.
     */
    public static void removeIndependentVarName(String var) {
        if (var == null) return;
        // Vector.remove(Object) drops only the first equal element. The built-in list holds each
        // spelling once and additions are deduplicated, so one call clears a given spelling from
        // each list.
        independentVarNames.remove(var);
        additionalVarNames.remove(var);
    }
    
    /**
     * Returns every registered signature in three groups, each sorted by PlotSignature's natural
     * ordering. The groups are: those whose first DEPENDENT argument after index 0 has leading
     * value 1, those with value 2, and the rest. A null entry is placed between groups, but only
     * before a group that is not empty, so callers must skip nulls. A new Vector is built on each
     * call.
     */
    public static Vector listAllSignatures() {
        Vector oneD = new Vector();
        Vector twoD = new Vector();
        Vector other = new Vector();
        // Hashtable enumeration order is unspecified, which is why each group is sorted
        // afterwards.
        Enumeration signatures = plotArgs.elements();
        while (signatures.hasMoreElements()) {
            PlotSignature sig = (PlotSignature)signatures.nextElement();
            // The argument array of the signature decides its group.
            PlotArgDescriptor[] args = sig.getPrimaryArgs();
            // Set once a DEPENDENT argument with a usable dimension array has decided the group;
            // otherwise the signature goes to other.
            boolean found = false;
            // Starts at 1, skipping the first argument. For contour, index 1 is Y (INDEPENDENT)
            // and index 2 is Z (DEPENDENT, {2}), so contour lands in the second group. For plot, Y
            // at index 1 with {1, 2} puts it in the first.
            for (int i = 1; i < args.length; i++) {
                if (args[i].getDependent() == PlotArgDescriptor.DependentType.DEPENDENT) {
                    int[] dims = args[i].getNumDimensions();
                    // A DEPENDENT argument with no dimension entries is skipped, and the search
                    // moves on to the next argument.
                    if (dims == null || dims.length <= 0) continue;
                    // Only the first dimension value counts. Values such as 0 in the
                    // function-based ez entries or 3 in the slice and stream entries send the
                    // signature to other.
                    switch (dims[0]) {
                    case 1:
                        oneD.add(sig);
                        break;
                    case 2:
                        twoD.add(sig);
                        break;
                    default:
                        other.add(sig);
                    }
                    found = true;
                    // Stops at the first deciding DEPENDENT argument, so each signature is added
                    // to exactly one group.
                    break;
                }
            }
            // Signatures with no DEPENDENT argument after index 0, such as hist (Bins is
            // PRESENTATION) or pareto and spy (one argument each), go to other.
            if (!found) other.add(sig);
        }
        // Collections.sort uses natural ordering, so PlotSignature must be Comparable or a
        // ClassCastException is thrown. Sorting happens before the null separators are added,
        // because a null element could not be compared.
        Collections.sort(oneD);
        Collections.sort(twoD);
        Collections.sort(other);
        // groups are separated by null entries
        if (!twoD.isEmpty()) {
            // Groups of sizes 2, 1 and 1 give A1, A2, null, B1, null, C1. An empty second group
            // leaves out its separator, so that case gives A1, A2, null, C1.
            oneD.add(null);
            oneD.addAll(twoD);
        }
        if (!other.isEmpty()) {
            oneD.add(null);
            oneD.addAll(other);
        }
        // The first group's Vector doubles as the result, holding all three groups and their
        // separators.
        return oneD;
    }
    
    /**
     * Private, so singleton holds the only instance.
     */
    private PlotMetadata() {
    }
}
