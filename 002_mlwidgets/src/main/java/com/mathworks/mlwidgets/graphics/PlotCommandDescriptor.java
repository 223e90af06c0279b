package com.mathworks.mlwidgets.graphics;

/**
 * Describes a plot command by type, label and MATLAB command string,
 * and holds the literal names of the available plot types.
 */
public class PlotCommandDescriptor {
    // Common
    public static String PLOT = "plot";
    /**
     * These are display names, used as labels. Only some of them are also MATLAB commands.
     */
    public static String PLOT_N_SERIES = "plot N series";
    public static String PLOT_N_SERIES_AGAINST_T = "plot N series against T";
    public static String PLOT_AGAINST_FIRSTCOL = "plot against first column";
    // Line Plots
    public static String PLOTYY = "plotyy";
    public static String SEMILOGX = "semilogx";
    public static String SEMILOGY = "semilogy";
    public static String LOGLOG = "loglog";
    public static String AREA = "area";
    public static String ERRORBAR = "errorbar";
    public static String PLOT3 = "plot3";
    public static String COMET = "comet";

    // Stem/Stair Plots
    public static String STEM = "stem";
    public static String STAIRS = "stairs";
    public static String STEM3 = "stem3";

    // Bar Plots
    public static String BAR = "bar";
    public static String BARH = "barh";
    /**
     * The stacked variants are labels, not commands. The chooser plots them with bar or barh plus
     * a 'stacked' argument.
     */
    public static String BAR_STACKED = "bar (stacked)";
    public static String BARH_STACKED = "barh (stacked)";
    public static String HIST = "hist";
    public static String PARETO = "pareto";
    public static String PLOTMATRIX = "plotmatrix";

    // Scatter Plots
    public static String SCATTER = "scatter";
    public static String SCATTER3 = "scatter3";
    public static String SPY = "spy";

    // Pie Charts
    public static String PIE = "pie";
    public static String PIE3 = "pie3";

    // Polar Plots
    public static String POLAR = "polar";
    public static String ROSE = "rose";
    public static String COMPASS = "compass";

    // Contour Plots
    public static String CONTOUR = "contour";
    public static String CONTOURF = "contourf";
    public static String CONTOUR3 = "contour3";
    public static String CONTOURSLICE = "contourslice";
    
    // Image Plots
    public static String IMAGE = "image";
    public static String IMAGESC = "imagesc";
    public static String PCOLOR = "pcolor";

    // 3D Surface Plots
    public static String SURF = "surf";
    public static String SURFC = "surfc";
    public static String SURFL = "surfl";
    public static String MESH = "mesh";
    public static String MESHC = "meshc";
    public static String MESHZ = "meshz";
    public static String WATERFALL = "waterfall";
    public static String RIBBON = "ribbon";
    
    // Volumetric Visualization
    public static String SLICE = "slice";
    public static String CONEPLOT = "coneplot";
    public static String STREAMRIBBON = "streamribbon";
    public static String STREAMTUBE = "streamtube";
    public static String STREAMLINE = "streamline";
    public static String STREAMSLICE = "streamslice";
    
    // Vector Fields
    public static String FEATHER = "feather";
    public static String QUIVER = "quiver";
    public static String QUIVER3 = "quiver3";

    // Analytic Plots
    public static String EZPLOT = "ezplot";
    public static String EZPLOT3 = "ezplot3";
    public static String EZPOLAR = "ezpolar";
    public static String EZCONTOUR = "ezcontour";
    public static String EZCONTOURF = "ezcontourf";
    public static String EZSURF = "ezsurf";
    public static String EZSURFC = "ezsurfc";
    public static String EZMESH = "ezmesh";
    public static String EZMESHC = "ezmeshc";

    /**
     * type is the command category. label is the text shown. matlabCmd is the command issued, and
     * it equals label unless given separately.
     */
    private String type;
    private String label;
    private String matlabCmd;
    
    /**
     * Constructor for the PlotCommandDescriptor object - sets passed command
     * type and label; the MATLAB command string is the label.
     * @param type command type
     * @param label command label
     */
    public PlotCommandDescriptor( String type, String label ){
	this.type = type;
	this.label = label;
	
	// MATLAB command string is default to be the same as label
	this.matlabCmd = this.label;
    }

    /**
     * Constructor for the PlotCommandDescriptor object - sets passed command
     * type, label, and MATLAB command string.
     * @param type command type
     * @param label command label
     * @param matlabCmd MATLAB command string
     */
    public PlotCommandDescriptor( String type, String label, String matlabCmd ){

	this.type = type;
	this.label = label;
	// A null matlabCmd is stored as is. There is no fallback to the label here.
	this.matlabCmd = matlabCmd;
    }

    public String getType() {
	return this.type;
    }

    public String getLabel() {
	return this.label;
    }

    public String getMatlabCmd() {
	return this.matlabCmd;
    }
}
