/*
 * Holds a fixed table of plot signatures keyed by plot command constant, and turns a selection of
 * named variables into plot command text. A static initializer fills the table once. It builds
 * each image URL through a private instance and reads every argument label from the resource
 * bundle, and it creates the two name lists used to spot an independent variable only at its end.
 * possibleCommandsForData branches on how many variables are selected and on the first dimension
 * count of each, and it uses isIndependent to pick the x variable. It returns descriptors that
 * pair a short text with a full command. addIndependentVarName and removeIndependentVarName change
 * the shared name lists, so they change later results of isIndependent and
 * possibleCommandsForData, while listAllSignatures groups and sorts the table for display.
 */
package com.mathworks.mlwidgets.graphics;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Apart from the private constructor and makeImageURL, every member is static, and no instance is
 * ever handed out, so callers use the class directly. The signature table and both name lists are
 * static and shared by all callers. The add and remove methods change the lists in place.
 * getPlotSignature returns the stored signature object itself rather than a copy, so a change made
 * through the returned object would be seen by every later lookup of the same command.
 */
public class PlotMetadata {
    /**
     * The one instance of this class, created at the top of the static initializer because
     * makeImageURL is an instance method. It must be assigned before the first makeImageURL call
     * in that block, or every registration would throw a NullPointerException. It has no fields of
     * its own and only serves as the receiver for those calls.
     */
    private static PlotMetadata singleton;
    /**
     * Maps each plot command constant to its PlotSignature. It is filled in the static initializer
     * and read by getPlotSignature and listAllSignatures. Hashtable refuses null keys and values,
     * which is why getPlotSignature tests for null before calling containsKey. Its iteration order
     * is unspecified, which is why listAllSignatures sorts what it collects. Putting a second
     * signature under an existing key replaces the first one.
     */
    private static Hashtable plotArgs;
    /**
     * Absolute class path folder that makeImageURL puts in front of each image file name. The
     * leading slash makes Class.getResource resolve it from the class path root rather than from
     * this class's package. The trailing slash matters because names are joined by plain
     * concatenation: plottype-plot.gif becomes
     * /com/mathworks/mlwidgets/graphics/resources/plottype-plot.gif. It must be set before the
     * first registration in the static initializer.
     */
    private static String imagePath;
    /**
     * Built-in independent variable names t, T and time, added at the end of the static
     * initializer. isIndependent compares against them ignoring case, so either of t or T alone
     * would match both spellings. removeIndependentVarName removes by exact equality, so removing
     * t leaves T in place, and a variable named t is still treated as independent.
     */
    private static Vector independentVarNames;
    /**
     * Names registered at run time through addIndependentVarName. isIndependent searches this list
     * after the built-in list, using the same case-insensitive test. removeIndependentVarName
     * clears a name from both lists at once, so the result of isIndependent does not reveal which
     * list a name came from.
     */
    private static Vector additionalVarNames;

    /**
     * Private, so the only instance is the singleton made by the static initializer. There is
     * nothing to set up per instance.
     */
    private PlotMetadata() {

    }

    /**
     * Builds the URL of a bundled image by appending the file name to imagePath and asking
     * Class.getResource, which returns null when no such resource is on the class path. A missing
     * GIF therefore shows up as a null URL inside the stored signature rather than as an error
     * during class initialization. Code that draws these images must expect null, both from a
     * missing file and from the entries that pass null directly.
     */
    private URL makeImageURL(String gifName){
        return this.getClass().getResource(imagePath + gifName);
    }

    /**
     * Looks up the signature registered for a plot command constant. The null test comes first
     * because Hashtable.containsKey throws a NullPointerException for a null key. A null or
     * unregistered command yields null, so callers must check the result. For example, the SCATTER
     * constant returns the signature with X, Y, Size and C arguments built in the static
     * initializer.
     */
    public static PlotSignature getPlotSignature(String plotCommand) {
        if(plotCommand != null && plotArgs.containsKey(plotCommand))
            return (PlotSignature) plotArgs.get(plotCommand);
        else
            return null;
    }


    /**
     * Same as the two-argument form with selectedUseCaption set to false, so the single-matrix
     * series entry is labelled with the PlotMetadata.commands.allcolumns text. The same
     * preconditions apply: the array must be non-null, and each element must report at least one
     * dimension count.
     */
    public static PlotCommandDescriptor[] possibleCommandsForData(PlotArgDescriptor[] descriptors) {
        return possibleCommandsForData(descriptors, false);
    }

    /**
     * For any data selection, describe any plot options that apply.
     * @param  descriptors must be a non-null array.
     * @return array of possible plot types.  If no plot types are applicable this method will
     * return an array of length zero.
     */
    public static PlotCommandDescriptor[] possibleCommandsForData(PlotArgDescriptor[] descriptors, boolean selectedUseCaption) {
        // One empty array shared by every branch where no plot applies, so those cases return an
        // empty array rather than null, as the javadoc promises. commands starts as null, so each
        // branch of the switch below must assign it, or the method would return null.
        PlotCommandDescriptor[] noOptions = new PlotCommandDescriptor[0];
        PlotCommandDescriptor[] commands = null;
        // The bundle supplies the two captions below and the MessageFormat patterns for the series
        // labels (nseries and nseriesvst) and the count words two and three.
        // ResourceBundle.getString throws MissingResourceException for an absent key, so every key
        // read on a given path must exist for that path to return.
        ResourceBundle bundle = PlotWidgetsResources.getBundle();
        // selectedUseCaption only chooses the caption for the series entry in the one-variable,
        // two-dimensional case; every other branch ignores it. The choice is made up front, so the
        // chosen key is looked up on every call, even for an empty selection. A missing key
        // therefore fails the whole method, not just that one case.
        String categoryName = (selectedUseCaption) ? bundle.getString("PlotMetadata.commands.selectedcolumns") : bundle.getString("PlotMetadata.commands.allcolumns");

        // Branches on how many variables are selected: none, one, two, three, or more. Reading
        // descriptors.length throws a NullPointerException for a null array, hence the javadoc's
        // non-null rule. Inside each branch, only element 0 of each getNumDimensions array is
        // read, so every descriptor must return a non-empty array. An empty one would throw
        // ArrayIndexOutOfBoundsException.
        switch (descriptors.length) {
        case 0: // nothing selected
            commands = noOptions;
            break;
        case 1: // 1 component selected
            // The name is pasted unchanged into the generated text, both as the plotted expression
            // and inside the quoted property values. For a name y, the plot entry's short text is
            // plot(y).
            String varName = descriptors[0].getName();
            // Only the first dimension count is consulted. A value of 1 gives the vector options
            // and 2 the matrix options. Any other value, such as 0 or 3, reaches the inner default
            // and yields no options.
            int numDim = descriptors[0].getNumDimensions()[0];
            switch ( numDim ) {
            case 1: // 1D
                // pArgs is the short argument list shown to the user. lArgs is the long form,
                // which also sets DisplayName and YDataSource to the same name and ends by
                // bringing the current figure forward with figure(gcf). With varName y, the plot
                // entry pairs plot(y) with plot(y, 'DisplayName', 'y', 'YDataSource', 'y');
                // figure(gcf).
                String pArgs = "(" + varName + ")";
                String lArgs = "(" + varName + ", 'DisplayName', '" + varName + "', 'YDataSource', '" + varName + "'); figure(gcf)";
                // Seven options for a vector. Plot, bar, stem, stairs and area take the long form.
                // Pie and hist get only the short arguments plus figure(gcf), so with y the pie
                // command is pie(y); figure(gcf), with no DisplayName or data source set. Each
                // constructor call passes the type constant, then the short text, then the full
                // command.
                commands = new PlotCommandDescriptor[] {
                        new PlotCommandDescriptor(PlotCommandDescriptor.PLOT, "plot"+pArgs, "plot"+lArgs ),
                        new PlotCommandDescriptor(PlotCommandDescriptor.BAR, "bar"+pArgs, "bar"+lArgs),
                        new PlotCommandDescriptor(PlotCommandDescriptor.STEM, "stem"+pArgs, "stem"+lArgs),
                        new PlotCommandDescriptor(PlotCommandDescriptor.STAIRS, "stairs"+pArgs, "stairs"+lArgs),
                        new PlotCommandDescriptor(PlotCommandDescriptor.AREA, "area"+pArgs, "area"+lArgs),
                        new PlotCommandDescriptor(PlotCommandDescriptor.PIE, "pie"+pArgs, "pie"+pArgs+"; figure(gcf)"),
                        new PlotCommandDescriptor(PlotCommandDescriptor.HIST, "hist"+pArgs, "hist"+pArgs+"; figure(gcf)") };
                // Ends the inner vector case. Without it, control would fall into the matrix case
                // and overwrite commands with the matrix options.
                break;
            case 2: // 2D
                // pArgs and lArgs here are the variables declared in the vector case above,
                // because all cases of one switch share a single block scope. They are reassigned
                // before use, so no text carries over from that case.
                pArgs = "("+varName+")";
                lArgs = "(" + varName + ", 'DisplayName', '" + varName + "', 'YDataSource', '" + varName + "'); figure(gcf)";
                // contour gets ZDataSource rather than YDataSource. For a matrix M, its command is
                // contour(M, 'DisplayName', 'M', 'ZDataSource', 'M'); figure(gcf).
                String cArgs = "(" + varName + ", 'DisplayName', '" + varName + "', 'ZDataSource', '" + varName + "'); figure(gcf)";
                // catArgs holds the same text as lArgs and is used only for the series entry,
                // whose command is plot(M, 'DisplayName', 'M', 'YDataSource', 'M'); figure(gcf).
                // Editing one string does not change the other.
                String catArgs = "(" + varName + ", 'DisplayName', '" + varName + "', 'YDataSource', '" + varName + "'); figure(gcf)";
                // Six options for a matrix. The series entry shows categoryName instead of a call,
                // so the caption chosen by selectedUseCaption appears here. The image entry
                // carries the IMAGE type constant but emits imagesc. imagesc, surf and mesh get
                // only the short arguments plus figure(gcf), while bar and contour get long forms
                // with data source properties.
                commands = new PlotCommandDescriptor[] {
                        new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES, categoryName, "plot" + catArgs),
                        new PlotCommandDescriptor(PlotCommandDescriptor.BAR, "bar"+pArgs, "bar"+lArgs),
                        new PlotCommandDescriptor(PlotCommandDescriptor.IMAGE, "imagesc"+pArgs, "imagesc" + pArgs + "; figure(gcf)"),
                        new PlotCommandDescriptor(PlotCommandDescriptor.CONTOUR, "contour"+pArgs, "contour"+cArgs),
                        new PlotCommandDescriptor(PlotCommandDescriptor.SURF, "surf"+pArgs, "surf" + pArgs + "; figure(gcf)"),
                        new PlotCommandDescriptor(PlotCommandDescriptor.MESH, "mesh"+pArgs, "mesh" + pArgs + "; figure(gcf)")};
                break;
            // A single selection whose first dimension count is neither 1 nor 2, for instance a
            // scalar reporting 0, gets the shared empty array.
            default:
                commands = noOptions;
            }
            // Leaves the outer switch. Falling through would run the two-selection code on a
            // one-element array, and reading descriptors[1] would throw.
            break; // stop 1 selection
        case 2: // 2 components selected
            // Names of the two selections in the order given. The branches below decide which one
            // becomes the x argument, so the output order can differ from the selection order.
            String varName1 = descriptors[0].getName();
            String varName2 = descriptors[1].getName();
            // First dimension counts of both selections. The if chain below is keyed on this pair
            // and checks it in a fixed order. Any pair it does not list, such as 0 with 0, 0 with
            // 2, or any count of 3, ends in the empty result.
            int numDim1 = descriptors[0].getNumDimensions()[0];
            int numDim2 = descriptors[1].getNumDimensions()[0];
            // Declared once for the whole outer switch. The three-selection case reuses these same
            // variables, which is legal because the switch body is one scope, but each case must
            // assign them before reading.
            String pArgs, lArgs;
            // Two vectors: whether either name counts as independent decides whether the output
            // has a fixed x or offers both orders.
            if ( (numDim1 == 1) && (numDim2 == 1) ) { // both 1D
                // The first name is tested first, so when both are independent, as with t and
                // time, the first one selected becomes x.
                if (isIndependent(varName1)) { // First arg is the Independent Variable
                    // With t and y selected, the short text is plot(t, y) and the long command is
                    // plot(t, y, 'DisplayName', 'y', 'XDataSource', 't', 'YDataSource', 'y');
                    // figure(gcf). The dependent name supplies the legend text.
                    pArgs = "(" + varName1 + ", " + varName2 + ")";
                    lArgs = "(" + varName1 + ", " + varName2 + ", 'DisplayName', '" + varName2 + "', 'XDataSource', '" + varName1 + "', 'YDataSource', '" + varName2 + "'); figure(gcf)";
                    // The five line-style commands share the same two argument strings; only the
                    // function name prefix differs. Plot comes first in the returned array, then
                    // bar, stem, stairs and area.
                    commands = new PlotCommandDescriptor[] {
                            new PlotCommandDescriptor(PlotCommandDescriptor.PLOT, "plot"+pArgs, "plot"+lArgs),
                            new PlotCommandDescriptor(PlotCommandDescriptor.BAR, "bar"+pArgs, "bar"+lArgs),
                            new PlotCommandDescriptor(PlotCommandDescriptor.STEM, "stem"+pArgs, "stem"+lArgs),
                            new PlotCommandDescriptor(PlotCommandDescriptor.STAIRS, "stairs"+pArgs, "stairs"+lArgs),
                            new PlotCommandDescriptor(PlotCommandDescriptor.AREA, "area"+pArgs, "area"+lArgs)};
                } else if (isIndependent(varName2)) { // Second arg is the Independent Variable
                    // Mirror of the branch above with the names swapped. Selecting y then t still
                    // produces plot(t, y) with XDataSource t and YDataSource y, so selection order
                    // does not matter once one name is independent.
                    pArgs = "(" + varName2 + ", " + varName1 + ")";
                    lArgs = "(" + varName2 + ", " + varName1 + ", 'DisplayName', '" + varName1 + "', 'XDataSource', '" + varName2 + "', 'YDataSource', '" + varName1 + "'); figure(gcf)";
                    commands = new PlotCommandDescriptor[] {
                            new PlotCommandDescriptor(PlotCommandDescriptor.PLOT, "plot"+pArgs, "plot"+lArgs),
                            new PlotCommandDescriptor(PlotCommandDescriptor.BAR, "bar"+pArgs, "bar"+lArgs),
                            new PlotCommandDescriptor(PlotCommandDescriptor.STEM, "stem"+pArgs, "stem"+lArgs),
                            new PlotCommandDescriptor(PlotCommandDescriptor.STAIRS, "stairs"+pArgs, "stairs"+lArgs),
                            new PlotCommandDescriptor(PlotCommandDescriptor.AREA, "area"+pArgs, "area"+lArgs)};
                } else { // order is irrelevant.
                    // Neither vector is independent, so pArgs here holds a whole command rather
                    // than an argument list. Each vector is plotted against its index on one set
                    // of axes, with hold all after the first plot and hold off before figure(gcf).
                    // For a and b it reads plot(a, 'DisplayName', 'a', 'YDataSource', 'a'); hold
                    // all; plot(b, ...); hold off; figure(gcf).
                    pArgs = "plot(" + varName1 + ", 'DisplayName', '" + varName1 + "', 'YDataSource', '" + varName1 + "'); hold all; " +
                            "plot(" + varName2 + ", 'DisplayName', '" + varName2 + "', 'YDataSource', '" + varName2 + "'); hold off; figure(gcf)";
                    // Five options: the two-series overlay first, then plot and scatter in both
                    // orders, since neither name is known to be x. The overlay label formats the
                    // nseries pattern with the bundle's two text as argument 0. For a and b,
                    // plot(a, b) gets DisplayName 'b vs a' and plot(b, a) gets 'a vs b', with the
                    // data sources set to match.
                    commands = new PlotCommandDescriptor[] {
                            new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES, MessageFormat.format(bundle.getString("PlotMetadata.commands.nseries"), bundle.getString("PlotMetadata.commands.two")), pArgs),
                            new PlotCommandDescriptor(PlotCommandDescriptor.PLOT, "plot(" + varName1 + ", " + varName2 + ")", "plot(" + varName1 + ", " + varName2 + ", 'DisplayName', '" + varName2 + " vs " + varName1 + "', 'XDataSource', '" + varName1 + "', 'YDataSource', '" + varName2 + "'); figure(gcf)"),
                            new PlotCommandDescriptor(PlotCommandDescriptor.PLOT, "plot(" + varName2 + ", " + varName1 + ")", "plot(" + varName2 + ", " + varName1 + ", 'DisplayName', '" + varName1 + " vs " + varName2 + "', 'XDataSource', '" + varName2 + "', 'YDataSource', '" + varName1 + "'); figure(gcf)"),
                            new PlotCommandDescriptor(PlotCommandDescriptor.SCATTER, "scatter(" + varName1 + ", " + varName2 + ")", "scatter(" + varName1 + ", " + varName2 + ", 'DisplayName', '" + varName2 + " vs " + varName1 + "', 'XDataSource', '" + varName1 + "', 'YDataSource', '" + varName2 + "'); figure(gcf)"),
                            new PlotCommandDescriptor(PlotCommandDescriptor.SCATTER, "scatter(" + varName2 + ", " + varName1 + ")", "scatter(" + varName2 + ", " + varName1 + ", 'DisplayName', '" + varName1 + " vs " + varName2 + "', 'XDataSource', '" + varName2 + "', 'YDataSource', '" + varName1 + "'); figure(gcf)")
                    };
                }
            } else if ( (numDim1 == 2) && (numDim2 == 2) ) { // both 2D
                // Two matrices. Here pArgs keeps the selection order and lArgs reverses it, so for
                // A and B the texts are (A, B) and (B, A). Each matrix function below is offered
                // once per order.
                pArgs = "(" + varName1 + ", " + varName2 + ")";
                lArgs = "(" + varName2 + ", " + varName1 + ")";
                // Eight options, two per function. surf and mesh take the short forms plus
                // figure(gcf). quiver sets UDataSource to its first argument and VDataSource to
                // its second, with DisplayName 'A, B'. errorbar sets only DisplayName, to the name
                // of its first argument.
                commands = new PlotCommandDescriptor[] {
                    new PlotCommandDescriptor(PlotCommandDescriptor.SURF, "surf"+pArgs, "surf" + pArgs + "; figure(gcf)"),
                    new PlotCommandDescriptor(PlotCommandDescriptor.SURF, "surf"+lArgs, "surf" + lArgs + "; figure(gcf)"),
                    new PlotCommandDescriptor(PlotCommandDescriptor.MESH, "mesh"+pArgs, "mesh" + pArgs + "; figure(gcf)"),
                    new PlotCommandDescriptor(PlotCommandDescriptor.MESH, "mesh"+lArgs, "mesh" + lArgs + "; figure(gcf)"),
                    new PlotCommandDescriptor(PlotCommandDescriptor.QUIVER, "quiver"+pArgs, "quiver(" + varName1 + ", " + varName2 + ", 'DisplayName', '"+ varName1 + ", " + varName2 + "', 'UDataSource', '" + varName1 + "', 'VDataSource', '" + varName2 + "'); figure(gcf)"),
                    new PlotCommandDescriptor(PlotCommandDescriptor.QUIVER, "quiver"+lArgs, "quiver(" + varName2 + ", " + varName1 + ", 'DisplayName', '"+ varName2 + ", " + varName1 + "', 'UDataSource', '" + varName2 + "', 'VDataSource', '" + varName1 + "'); figure(gcf)"),
                    new PlotCommandDescriptor(PlotCommandDescriptor.ERRORBAR, "errorbar"+pArgs, "errorbar("+varName1+", "+varName2+", 'DisplayName', '"+varName1+"'); figure(gcf)"),
                    new PlotCommandDescriptor(PlotCommandDescriptor.ERRORBAR, "errorbar"+lArgs, "errorbar("+varName2+", "+varName1+", 'DisplayName', '"+varName2+"'); figure(gcf)")};
            } else if ( (numDim1 == 0) && (numDim2 == 1) ) { // X is a scalar, Y is a vector
                // A scalar followed by a vector keeps the selection order. For s and v the command
                // is plot(s, v, 'DisplayName', 'v', 'XDataSource', 's', 'YDataSource', 'v');
                // figure(gcf), and plot is the only option.
                pArgs = "(" + varName1 + ", " + varName2 + ")";
                lArgs = "(" + varName1 + ", " + varName2 + ", 'DisplayName', '" + varName2 + "', 'XDataSource', '" + varName1 + "', 'YDataSource', '" + varName2 + "'); figure(gcf)";
                commands = new PlotCommandDescriptor[] {
                        new PlotCommandDescriptor(PlotCommandDescriptor.PLOT, "plot"+pArgs, "plot"+lArgs) };
            } else if ( (numDim2 == 0) && (numDim1 == 1) ) { // X is a vector, Y is a scalar
                // A vector followed by a scalar is swapped so the scalar still comes first.
                // Selecting v then s gives plot(s, v) with XDataSource s and YDataSource v, the
                // same command as the branch above.
                pArgs = "(" + varName2 + ", " + varName1 + ")";
                lArgs = "(" + varName2 + ", " + varName1 + ", 'DisplayName', '" + varName1 + "', 'XDataSource', '" + varName2 + "', 'YDataSource', '" + varName1 + "'); figure(gcf)";
                commands = new PlotCommandDescriptor[] {
                        new PlotCommandDescriptor(PlotCommandDescriptor.PLOT, "plot"+pArgs, "plot"+lArgs) };
            } else if ( (numDim1 == 1) && (numDim2 == 2) ) { // 1st variable is 1D and 2nd variable is 2D
                // Vector then matrix. plot keeps the selection order, with v as x and M as y.
                // contour puts the matrix first, giving contour(M, v) with DisplayName and
                // ZDataSource both set to M.
                pArgs = "(" + varName1 + ", " + varName2 + ")";
                lArgs = "(" + varName1 + ", " + varName2 + ", 'DisplayName', '" + varName2 + "', 'XDataSource', '" + varName1 + "', 'YDataSource', '" + varName2 + "'); figure(gcf)";
                commands = new PlotCommandDescriptor[] {
                        new PlotCommandDescriptor(PlotCommandDescriptor.PLOT, "plot"+pArgs, "plot"+lArgs),
                        new PlotCommandDescriptor(PlotCommandDescriptor.CONTOUR, "contour(" + varName2 + ", " + varName1 + ")", "contour(" + varName2 + ", " + varName1 + ", 'DisplayName', '"+ varName2 + "', 'ZDataSource', '" + varName2 + "'); figure(gcf)")};
            } else if ( (numDim2 == 1) && (numDim1 == 2) ) { // 2nd variable is 1D and 1st variable is 2D
                // Matrix then vector, the mirror of the branch above. plot is emitted as plot(v,
                // M) with the vector as x, and contour keeps the matrix first as contour(M, v)
                // with ZDataSource M.
                pArgs = "(" + varName2 + ", " + varName1 + ")";
                lArgs = "(" + varName2 + ", " + varName1 + ", 'DisplayName', '" + varName1 + "', 'XDataSource', '" + varName2 + "', 'YDataSource', '" + varName1 + "'); figure(gcf)";
                commands = new PlotCommandDescriptor[] {
                        new PlotCommandDescriptor(PlotCommandDescriptor.PLOT, "plot"+pArgs, "plot"+lArgs),
                        new PlotCommandDescriptor(PlotCommandDescriptor.CONTOUR , "contour (" + varName1 + ", " + varName2 + ")", "contour(" + varName1 + ", " + varName2 + ", 'DisplayName', '" + varName1 + "', 'ZDataSource', '" + varName1 + "'); figure(gcf)")
                    };
            } else
                commands = noOptions;
            // Ends the two-selection case before the three-selection code, which reads
            // descriptors[2] and would throw on a two-element array.
            break; // stop 2 selections
        case 3: // 3 components selected
            // Names of the three selections in order. The all-vector branch tests them for
            // independence in this same order, so the earliest independent name wins.
            String threeVarName1 = descriptors[0].getName();
            String threeVarName2 = descriptors[1].getName();
            String threeVarName3 = descriptors[2].getName();
            // Only all-vector or all-matrix triples produce options. Any mix, such as two vectors
            // and a matrix, or any count other than 1 or 2, ends in the empty result.
            int threeNumDim1 = descriptors[0].getNumDimensions()[0];
            int threeNumDim2 = descriptors[1].getNumDimensions()[0];
            int threeNumDim3 = descriptors[2].getNumDimensions()[0];

            // Three vectors. The overlay command is built before the independence checks because
            // every outcome below offers it.
            if ( (threeNumDim1 == 1) && (threeNumDim2 == 1)  && (threeNumDim3 == 1)) { // all 1D
                // pArgs reuses the variable from the two-selection case and holds a full command.
                // Each vector is plotted against its index, with hold all after the first and hold
                // off; figure(gcf) after the third. For a, b and c it has three plot calls, each
                // setting DisplayName and YDataSource to its own name.
                pArgs = "plot(" + threeVarName1 + ", 'DisplayName', '" + threeVarName1 + "', 'YDataSource', '" + threeVarName1 + "'); hold all; " +
                        "plot(" + threeVarName2 + ", 'DisplayName', '" + threeVarName2 + "', 'YDataSource', '" + threeVarName2 + "'); " +
                        "plot(" + threeVarName3 + ", 'DisplayName', '" + threeVarName3 + "', 'YDataSource', '" + threeVarName3 + "'); hold off; figure(gcf)";

                // Checked first, so if several names are independent, the earliest selected one
                // becomes x and the other two are plotted against it. This differs from the case
                // with more than three selections, where the last independent name is used.
                if (isIndependent(threeVarName1)) { // First arg is the Independent Variable
                    // Two options: the other two vectors plotted against the first, then the
                    // three-series overlay. The against-x label formats the nseriesvst pattern
                    // with the two text and the independent name as arguments 0 and 1. For t, a
                    // and b the command is plot(t, a, ...); hold all; plot(t, b, ...); hold off;
                    // figure(gcf), each call setting XDataSource t.
                    commands = new PlotCommandDescriptor[] {
                        new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES_AGAINST_T, MessageFormat.format(bundle.getString("PlotMetadata.commands.nseriesvst"), bundle.getString("PlotMetadata.commands.two"), threeVarName1), "plot(" + threeVarName1 + ", " + threeVarName2 + ", 'DisplayName', '" + threeVarName2 + "', 'XDataSource', '" + threeVarName1 + "', 'YDataSource', '" + threeVarName2 + "'); hold all; plot(" + threeVarName1 + ", " + threeVarName3 + ", 'DisplayName', '" + threeVarName3 + "', 'XDataSource', '" + threeVarName1 + "', 'YDataSource', '" + threeVarName3 + "'); hold off; figure(gcf)"),
                        new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES, MessageFormat.format(bundle.getString("PlotMetadata.commands.nseries"), bundle.getString("PlotMetadata.commands.three")), pArgs) };
                }
                else if (isIndependent(threeVarName2)) { // Second arg is the Independent Variable
                    // Same as above with the second name as x. The remaining two keep their
                    // selection order, so for a, t, b the command plots a and then b against t,
                    // each with its own DisplayName and YDataSource.
                    commands = new PlotCommandDescriptor[] {
                        new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES_AGAINST_T, MessageFormat.format(bundle.getString("PlotMetadata.commands.nseriesvst"), bundle.getString("PlotMetadata.commands.two"), threeVarName2), "plot(" + threeVarName2 + ", " + threeVarName1 + ", 'DisplayName', '" + threeVarName1 + "', 'XDataSource', '" + threeVarName2 + "', 'YDataSource', '" + threeVarName1 + "'); hold all; plot(" + threeVarName2 + ", " + threeVarName3 + ", 'DisplayName', '" + threeVarName3 + "', 'XDataSource', '" + threeVarName2 + "', 'YDataSource', '" + threeVarName3 + "'); hold off; figure(gcf)"),
                        new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES, MessageFormat.format(bundle.getString("PlotMetadata.commands.nseries"), bundle.getString("PlotMetadata.commands.three")), pArgs) };
                }
                else if (isIndependent(threeVarName3)) { // Third arg is the Independent Variable
                    // The third name is x, and the first two are plotted against it in selection
                    // order. For a, b, t the command plots a and then b against t. When no name is
                    // independent, only the overlay is offered.
                    commands = new PlotCommandDescriptor[] {
                        new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES_AGAINST_T, MessageFormat.format(bundle.getString("PlotMetadata.commands.nseriesvst"), bundle.getString("PlotMetadata.commands.two"), threeVarName3), "plot(" + threeVarName3 + ", " + threeVarName1 + ", 'DisplayName', '" + threeVarName1 + "', 'XDataSource', '" + threeVarName3 + "', 'YDataSource', '" + threeVarName1 + "'); hold all; plot(" + threeVarName3 + ", " + threeVarName2 + ", 'DisplayName', '" + threeVarName2 + "', 'XDataSource', '" + threeVarName3 + "', 'YDataSource', '" + threeVarName2 + "'); hold off; figure(gcf)"),
                        new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES, MessageFormat.format(bundle.getString("PlotMetadata.commands.nseries"), bundle.getString("PlotMetadata.commands.three")), pArgs) };
                }
                else
                    commands = new PlotCommandDescriptor[] { new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES, MessageFormat.format(bundle.getString("PlotMetadata.commands.nseries"), bundle.getString("PlotMetadata.commands.three")) , pArgs) };
            }
            else if ( (threeNumDim1 == 2) && (threeNumDim2 == 2) && (threeNumDim3 == 2) ) { // 3D
                // Three matrices. Unlike the earlier cases, pArgs here is the long form: it sets
                // DisplayName to the third name and the X, Y and Z data sources to the three names
                // in order. lArgs is the bare (A, B, C) list.
                pArgs = "(" + threeVarName1 + ", " + threeVarName2 + ", " + threeVarName3 + ", 'DisplayName', '"+ threeVarName3 + "', 'XDataSource', '" + threeVarName1 + "', 'YDataSource', '" + threeVarName2 + "', 'ZDataSource', '" + threeVarName3 + "')";
                lArgs = "(" + threeVarName1 + ", " + threeVarName2 + ", " + threeVarName3 + ")";
                // Three options, all shown with the bare list. Only contour runs with the data
                // source properties: contour(A, B, C, 'DisplayName', 'C', 'XDataSource', 'A',
                // 'YDataSource', 'B', 'ZDataSource', 'C'); figure(gcf). surf and mesh run with
                // only the bare list and figure(gcf).
                commands = new PlotCommandDescriptor[] {
                        new PlotCommandDescriptor(PlotCommandDescriptor.CONTOUR, "contour"+lArgs, "contour"+pArgs + "; figure(gcf)"),
                        new PlotCommandDescriptor(PlotCommandDescriptor.SURF, "surf"+lArgs, "surf"+lArgs + "; figure(gcf)"),
                        new PlotCommandDescriptor(PlotCommandDescriptor.MESH, "mesh"+lArgs, "mesh" + lArgs + "; figure(gcf)")};
            } else
                commands = noOptions;
            break; // stop 3 selections
        // Four or more selections. Only overlay-style options are built here, and only when every
        // selection is a vector.
        default: // more than 3 components selected
        // Counts the selections whose first dimension count is not 1. Zero means every selection
        // is a vector, which both non-empty outcomes below require. A single matrix among the
        // selections gives the empty result.
        long oneDimComponents = 0;
        // Set when any selection is independent. It also guards every read of indVar below, so the
        // -1 starting value is never used as an index.
        boolean containsIndependent = false;
        // Index of the independent selection. The loop keeps overwriting it, so with several
        // independent names the last one wins: for t, a, b, time it ends at 3, and time becomes x.
        int indVar = -1;
        int nDescriptors = descriptors.length;
        // One pass both counts non-vectors and finds the independent name. isIndependent is called
        // for every selection, even after a non-vector has already ruled out all options.
        for (int i=0; i < nDescriptors; i++) {
            if (descriptors[i].getNumDimensions()[0] != 1)
                oneDimComponents++;
            if (isIndependent(descriptors[i].getName())){
                containsIndependent = true;
                indVar = i;
            }
        }

        // nComponentCommand is always built, because the overlay appears in both non-empty
        // outcomes. nArgCommand is created only in the branch that needs it.
        StringBuffer nComponentCommand;
        StringBuffer nArgCommand;
        nComponentCommand = new StringBuffer();

        // Plots each selection against its index, with its own name as DisplayName and
        // YDataSource. hold all is appended only after the first call, so every later series is
        // added to the same axes instead of replacing the first.
        for (int i=0; i < nDescriptors; i++)
            {
            nComponentCommand.append("plot(");
            nComponentCommand.append(descriptors[i].getName());
            nComponentCommand.append(", 'DisplayName', '");
            nComponentCommand.append(descriptors[i].getName());
            nComponentCommand.append("', 'YDataSource', '");
            nComponentCommand.append(descriptors[i].getName());
            nComponentCommand.append("'); ");
            if (i == 0)
                nComponentCommand.append("hold all; ");
            }
        // Closes the overlay. Each plot call already ends in a semicolon and a space, so the
        // result has a double space before hold off. For a, b, c, d it reads plot(a, ...); hold
        // all; plot(b, ...); plot(c, ...); plot(d, ...);  hold off; figure(gcf).
        nComponentCommand.append(" hold off; figure(gcf)");

        // All vectors with one of them independent: offer the series plotted against that name as
        // well as the plain overlay.
        if ( (oneDimComponents == 0) && containsIndependent) {
            nArgCommand = new StringBuffer();
            // Records whether hold all has been written yet. It cannot be tied to i == 0 as in the
            // overlay loop, because index 0 is skipped when it is the independent one; in that
            // case the first plotted series is index 1.
            boolean addedHold = false;

            // Plots every other selection against descriptors[indVar], setting XDataSource to the
            // independent name and YDataSource and DisplayName to the series name. For a, t, b, c
            // (indVar 1) it yields plot(t, a, ...); hold all; plot(t, b, ...); plot(t, c, ...);
            // before the closing text.
            for (int i=0; i < nDescriptors; i++) {
            if (i != indVar) {
                nArgCommand.append("plot(");
                nArgCommand.append(descriptors[indVar].getName());
                nArgCommand.append(", ");
                nArgCommand.append(descriptors[i].getName());
                nArgCommand.append(", 'DisplayName', '");
                nArgCommand.append(descriptors[i].getName());
                nArgCommand.append("', 'XDataSource', '");
                nArgCommand.append(descriptors[indVar].getName());
                nArgCommand.append("', 'YDataSource', '");
                nArgCommand.append(descriptors[i].getName());
                nArgCommand.append("'); ");
                if (!addedHold) {
                    nArgCommand.append("hold all; ");
                    addedHold = true;
                }
            }
            }
            // Closes the against-x command the same way as the overlay, with hold off and
            // figure(gcf), leaving the same double space.
            nArgCommand.append(" hold off; figure(gcf)");
            // Two options, the against-x entry first. Its label formats nseriesvst with
            // nDescriptors - 1 and the independent name, so four selections including t give 3 and
            // t. The overlay label formats nseries with nDescriptors, here 4. The counts go in as
            // strings through String.valueOf, so MessageFormat inserts them as text without number
            // formatting.
            commands = new PlotCommandDescriptor[] {
                new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES_AGAINST_T, MessageFormat.format(bundle.getString("PlotMetadata.commands.nseriesvst"), String.valueOf(nDescriptors - 1), descriptors[indVar].getName()), new String(nArgCommand)),
                new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES, MessageFormat.format(bundle.getString("PlotMetadata.commands.nseries"), String.valueOf(nDescriptors)), new String(nComponentCommand))
            };
        } else if (oneDimComponents == 0) {
            // All vectors but no independent name: only the overlay of all selections is offered,
            // labelled with the full count.
            commands = new PlotCommandDescriptor[] {
            new PlotCommandDescriptor(PlotCommandDescriptor.PLOT_N_SERIES, MessageFormat.format(bundle.getString("PlotMetadata.commands.nseries"), String.valueOf(nDescriptors)), new String(nComponentCommand))
            };
        } else
            commands = noOptions;
        }
        // commands is non-null on every path, since each branch assigns either a new array or the
        // shared empty one.
        return commands;
    }

    // Matches known independent variable names case-insensitively, or names starting with "time"
    public static boolean isIndependent(String varName) {
        // Checks the built-in names first with equalsIgnoreCase, so time, TIME and Time all match.
        // equalsIgnoreCase returns false for a null argument, so a null name passes through both
        // loops and is rejected by the null test after them.
        for (int i=0; i < independentVarNames.size(); i++)
            if (((String) independentVarNames.get(i)).equalsIgnoreCase(varName))
                return true;

        // Run-time names get the same case-insensitive test, although addIndependentVarName stores
        // them with their original case. The prefix rule after this loop is narrower: it accepts
        // only the spellings time, Time and TIME, so timer and Time2 qualify but tImer does not.
        for (int i=0; i < additionalVarNames.size(); i++)
            if ( ((String) additionalVarNames.get(i)).equalsIgnoreCase(varName))
                return true;

        // Check if the variable's name starts with "time"
        if ((varName != null) && (varName.startsWith("time") || varName.startsWith("Time") || varName.startsWith("TIME")))
            return true;
        else
                return false;
    }

    /**
     * Registers an extra name that isIndependent accepts from then on, which can change the x
     * variable chosen by possibleCommandsForData. Null is ignored. The duplicate test uses
     * Vector.contains, which compares with equals, so Foo and foo can both be stored. The built-in
     * list is not consulted, so adding t stores a copy that matches nothing new.
     */
    public static void addIndependentVarName(String varName) {
        if ( (varName != null) && (! additionalVarNames.contains(varName)))
            additionalVarNames.add(varName);
    }

    /**
     * Null is ignored before either list is touched, so a null argument changes nothing.
     */
    public static void removeIndependentVarName(String varName){
        if (varName == null)
            return;
        // Vector.remove(Object) drops only the first entry equal to the argument, with
        // case-sensitive comparison, from each list. Removing t leaves T, which still matches t
        // ignoring case. Removing time leaves the prefix rule in isIndependent, which still
        // accepts time. Built-in names can be removed this way, and the change lasts for later
        // calls.
        independentVarNames.remove(varName);
        additionalVarNames.remove(varName);
    }

    /**
     * Returns a new vector of every registered signature in three sorted groups: vector, then
     * matrix, then others, with a null entry between adjacent non-empty groups. A signature's
     * group comes from the first dimension count of its first DEPENDENT primary argument after
     * index 0 that has a non-empty dimension array. A count of 1 means vector, 2 means matrix, and
     * anything else, or no such argument, means others. Callers must skip the null separators.
     */
    public static Vector listAllSignatures(){

        //seperate the PlotSignatures into three sets of 1-D, 2-D and other.
        Vector oneDSignatures = new Vector();
        // twoDSignatures and otherSignatures are merged into oneDSignatures at the end. They are
        // local, so each call rebuilds the grouping from the current table.
        Vector twoDSignatures = new Vector();
        Vector otherSignatures = new Vector();

        // Hashtable.elements enumerates the values in no set order, so the order within each group
        // comes only from the sort below.
        for (Enumeration e = plotArgs.elements() ; e.hasMoreElements() ;) {
            PlotSignature aSig = (PlotSignature) e.nextElement();
            // getPrimaryArgs must not return null, since its length is read next. A signature with
            // one primary argument or none never enters the loop and lands in the others group.
            PlotArgDescriptor[] primaryArgs = aSig.getPrimaryArgs();
            boolean addOne = false;
            for (int i = 1; i< primaryArgs.length; i++) { // we'll start looking for index 1.
                //0 will be the x, could be len equal to those of y.
                if (primaryArgs[i].getDependent() == PlotArgDescriptor.DependentType.DEPENDENT) {
                    // A null or empty dimension array does not classify the signature. The loop
                    // moves on to the next DEPENDENT argument instead of placing the signature.
                    int[] allDim = primaryArgs[i].getNumDimensions();
                    if (allDim != null && allDim.length > 0) {
                        if (allDim[0] == 1) {
                            oneDSignatures.add(aSig);
                        } else {
                            if (allDim[0] == 2){
                                twoDSignatures.add(aSig);
                            } else {
                                otherSignatures.add(aSig);
                            }
                        }
                        // addOne records that the signature went into a group, and the break stops
                        // at the first classifying argument, so no signature is added twice.
                        addOne = true;
                        break;
                    }
                }
            }
            // Signatures with no classifying dependent argument go to the others group, so each
            // table entry appears exactly once in the result.
            if (!addOne) {
                otherSignatures.add(aSig);
            }
        }

        // sort all the vectors of PlotSignatures
        java.util.Collections.sort(oneDSignatures);
        // Collections.sort uses the elements' natural order, so PlotSignature must implement
        // Comparable. Otherwise sorting throws ClassCastException once a group holds two or more
        // signatures.
        java.util.Collections.sort(twoDSignatures);
        java.util.Collections.sort(otherSignatures);

        // add to the vector of all Signatures orderly
        if (!twoDSignatures.isEmpty()){
            // The null marks the boundary before the matrix group. If the vector group is empty
            // and the matrix group is not, the result begins with this null.
            oneDSignatures.add(null);
            oneDSignatures.addAll(twoDSignatures);
        }
        // A second null marks the start of the others group. With no matrix group, it follows the
        // vector group directly, so at most one null ever sits between two groups.
        if (!otherSignatures.isEmpty()){
            oneDSignatures.add(null);
            oneDSignatures.addAll(otherSignatures);
        }

        // The vector group's list is returned and now holds every group. An empty table gives an
        // empty vector.
        return oneDSignatures;
    }

    static {
        // The instance must exist before the first makeImageURL call below. Every label in the
        // table comes from ResourceBundle.getString, which throws MissingResourceException for an
        // absent key. One missing label key therefore makes class initialization fail, and the
        // class cannot be used at all.
        singleton = new PlotMetadata();
        plotArgs = new Hashtable();
        imagePath = "/com/mathworks/mlwidgets/graphics/resources/";
        // Line plot: X is optional and INDEPENDENT with dimension list {1,2,0}, and Y is required
        // and DEPENDENT with {1,2}. It has both a plotpicker and a plottype image, and the
        // trailing flag is true. PLOT_N_SERIES, PLOT_N_SERIES_AGAINST_T, SEMILOGX, SEMILOGY and
        // LOGLOG repeat this layout separately, so a change here does not reach them.
        plotArgs.put(PlotCommandDescriptor.PLOT,
                     new PlotSignature(PlotCommandDescriptor.PLOT,
                                       PlotCommandDescriptor.PLOT,
                                       singleton.makeImageURL("plotpicker-plot.gif"),
                                       singleton.makeImageURL("plottype-plot.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2,0}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2}) },
                                                              true));

        // Registered under the type that possibleCommandsForData attaches to overlay commands. Its
        // name argument is the literal plot rather than the constant, and its images, arguments
        // and flag repeat those of PLOT. A lookup by that type therefore finds a plot signature.
        plotArgs.put(PlotCommandDescriptor.PLOT_N_SERIES,
                     new PlotSignature(PlotCommandDescriptor.PLOT_N_SERIES,
                                       "plot",
                                       singleton.makeImageURL("plotpicker-plot.gif"),
                                       singleton.makeImageURL("plottype-plot.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2,0}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2}) },
                                                              true));

        // Same content as the series entry above, under the type that possibleCommandsForData uses
        // for series plotted against an independent name. The name is again the literal plot, and
        // X keeps {1,2,0} with Y {1,2}.
        plotArgs.put(PlotCommandDescriptor.PLOT_N_SERIES_AGAINST_T,
                     new PlotSignature(PlotCommandDescriptor.PLOT_N_SERIES_AGAINST_T,
                                       "plot",
                                       singleton.makeImageURL("plotpicker-plot.gif"),
                                       singleton.makeImageURL("plottype-plot.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2,0}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2}) },
                                                              true));

        // Same as the PLOT entry except for the literal name plot and Y's dimension list, which is
        // {2} alone instead of {1,2}. Both images and the true flag are kept.
        plotArgs.put(PlotCommandDescriptor.PLOT_AGAINST_FIRSTCOL,
                     new PlotSignature(PlotCommandDescriptor.PLOT_AGAINST_FIRSTCOL,
                                       "plot",
                                       singleton.makeImageURL("plotpicker-plot.gif"),
                                       singleton.makeImageURL("plottype-plot.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2,0}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {2}) },
                                                              true));

        // Two-axes plot with four required arguments in X, Y, X, Y order. The Y pair is named Y1
        // and Y2 in the second field and labelled from the x1, y1, x2 and y2 keys; both X entries
        // are INDEPENDENT with {1,2,0}. The first image argument is null, and this call passes two
        // trailing flags, false and false.
        plotArgs.put(PlotCommandDescriptor.PLOTYY,
                     new PlotSignature(PlotCommandDescriptor.PLOTYY,
                                       PlotCommandDescriptor.PLOTYY,
                                       null,
                                       singleton.makeImageURL("plottype-plotyy.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.x1"),
                                                                                       PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2,0}),
                                        new PlotArgDescriptor("Y",
                                                              "Y1",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.y1"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2}),
                                        new PlotArgDescriptor("X",
                                                              "X",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.x2"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.INDEPENDENT,
                                                              new int[] {1,2,0}),
                                        new PlotArgDescriptor("Y",
                                                              "Y2",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.y2"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2}) },
                                                              false, false));

        // Log-x line plot. The arguments and the true flag are copied from PLOT, but the first
        // image argument is null, so only the plottype image is set.
        plotArgs.put(PlotCommandDescriptor.SEMILOGX,
                     new PlotSignature(PlotCommandDescriptor.SEMILOGX,
                                       PlotCommandDescriptor.SEMILOGX,
                                       null,
                                       singleton.makeImageURL("plottype-semilogx.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2,0}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2}) },
                                                              true));

        // Log-y line plot, identical to the SEMILOGX entry apart from its constant and its
        // plottype image name.
        plotArgs.put(PlotCommandDescriptor.SEMILOGY,
                     new PlotSignature(PlotCommandDescriptor.SEMILOGY,
                                       PlotCommandDescriptor.SEMILOGY,
                                       null,
                                       singleton.makeImageURL("plottype-semilogy.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2,0}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2}) },
                                                              true));

        // Log-log line plot with the same layout as SEMILOGX and SEMILOGY: optional X with
        // {1,2,0}, required Y with {1,2}, no picker image, and a true flag.
        plotArgs.put(PlotCommandDescriptor.LOGLOG,
                     new PlotSignature(PlotCommandDescriptor.LOGLOG,
                                       PlotCommandDescriptor.LOGLOG,
                                       null,
                                       singleton.makeImageURL("plottype-loglog.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2,0}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2}) },
                                                              true));

        // Area plot with both images. Unlike PLOT, X's dimension list is {1,2} without 0, while Y
        // keeps {1,2}. possibleCommandsForData offers area for one vector, and for two vectors
        // when one name is independent.
        plotArgs.put(PlotCommandDescriptor.AREA,
                     new PlotSignature(PlotCommandDescriptor.AREA,
                                       PlotCommandDescriptor.AREA,
                                       singleton.makeImageURL("plotpicker-area.gif"),
                                       singleton.makeImageURL("plottype-area.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2}) },
                                                              true));

        // Error-bar plot with four arguments, each with dimension list {1}. X is optional and
        // INDEPENDENT, Y required and DEPENDENT, L required and DEPENDENT with no second name, and
        // U optional and marked INDEPENDENT. The errorbar options that possibleCommandsForData
        // offers for two matrices carry this type.
        plotArgs.put(PlotCommandDescriptor.ERRORBAR,
                     new PlotSignature(PlotCommandDescriptor.ERRORBAR,
                                       PlotCommandDescriptor.ERRORBAR,
                                       singleton.makeImageURL("plotpicker-errorbar.gif"),
                                       singleton.makeImageURL("plottype-errorbar.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1}),
                                        new PlotArgDescriptor("L",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.lower"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1}),
                                        new PlotArgDescriptor("U",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.upper"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.INDEPENDENT,
                                                              new int[] {1}) },
                                                              true));

        // 3-D line. X, Y and Z are all required with {1}; X and Y are INDEPENDENT and Z is the
        // dependent one. The first image argument is null.
        plotArgs.put(PlotCommandDescriptor.PLOT3,
                     new PlotSignature(PlotCommandDescriptor.PLOT3,
                                       PlotCommandDescriptor.PLOT3,
                                       null,
                                       singleton.makeImageURL("plottype-plot3.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.INDEPENDENT,
                                                              new int[] {1}),
                                        new PlotArgDescriptor("Z",
                                                              "Z",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1}) },
                                                              true));

        // Comet plot: X required and INDEPENDENT, Y optional and DEPENDENT, and a tail length P of
        // kind PRESENTATION with dimension list {0} and no second name. The trailing flag is
        // false, unlike PLOT's true.
        plotArgs.put(PlotCommandDescriptor.COMET,
                     new PlotSignature(PlotCommandDescriptor.COMET,
                                       PlotCommandDescriptor.COMET,
                                       null,
                                       singleton.makeImageURL("plottype-comet.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1}),
                                        new PlotArgDescriptor("P",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.taillength"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.PRESENTATION,
                                                              new int[] {0}) },
                                                              false));

        // Stem plot with both images and the same layout as AREA: X optional with {1,2}, Y
        // required with {1,2}. possibleCommandsForData offers stem in the same vector cases as
        // plot, bar, stairs and area.
        plotArgs.put(PlotCommandDescriptor.STEM,
                     new PlotSignature(PlotCommandDescriptor.STEM,
                                       PlotCommandDescriptor.STEM,
                                       singleton.makeImageURL("plotpicker-stem.gif"),
                                       singleton.makeImageURL("plottype-stem.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2}) },
                                                              true));

        // Stairs plot with both images, identical in arguments and flag to STEM and AREA.
        plotArgs.put(PlotCommandDescriptor.STAIRS,
                     new PlotSignature(PlotCommandDescriptor.STAIRS,
                                       PlotCommandDescriptor.STAIRS,
                                       singleton.makeImageURL("plotpicker-stairs.gif"),
                                       singleton.makeImageURL("plottype-stairs.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2}) },
                                                              true));

        // 3-D stem. X and Y are optional and INDEPENDENT with {1,2}, and Z is required and
        // DEPENDENT with {1,2}. The first image argument is null, and the flag is true.
        plotArgs.put(PlotCommandDescriptor.STEM3,
                     new PlotSignature(PlotCommandDescriptor.STEM3,
                                       PlotCommandDescriptor.STEM3,
                                       null,
                                       singleton.makeImageURL("plottype-stem3.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2}),
                         new PlotArgDescriptor("Y",
                                 "Y",
                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                 PlotArgDescriptor.DependentType.INDEPENDENT,
                                 new int[] {1,2}),
                                        new PlotArgDescriptor("Z",
                                                              "Z",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2}) },
                                                              true));

        // Bar chart with both images: X optional with {1}, Y required with {1,2}.
        // possibleCommandsForData returns bar for a single vector, a single matrix, and a vector
        // pair with an independent name.
        plotArgs.put(PlotCommandDescriptor.BAR,
                     new PlotSignature(PlotCommandDescriptor.BAR,
                                       PlotCommandDescriptor.BAR,
                                       singleton.makeImageURL("plotpicker-bar.gif"),
                                       singleton.makeImageURL("plottype-bar.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2}) },
                                                              true));

        // Horizontal bar chart. Same arguments and flag as BAR, but the first image argument is
        // null.
        plotArgs.put(PlotCommandDescriptor.BARH,
                     new PlotSignature(PlotCommandDescriptor.BARH,
                                       PlotCommandDescriptor.BARH,
                                       null,
                                       singleton.makeImageURL("plottype-barh.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2}) },
                                                              true));

        // Stacked bars. The name field is the literal bar, while the key and plottype image are
        // its own. Arguments and flag repeat BAR's, and the first image argument is null.
        plotArgs.put(PlotCommandDescriptor.BAR_STACKED,
                new PlotSignature(PlotCommandDescriptor.BAR_STACKED,
                        "bar",
                        null,
                        singleton.makeImageURL("plottype-stackedbar.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                         new int[] {1}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                 new int[] {1,2}) },
                                                 true));

        // Stacked horizontal bars. The name field is the literal barh, and the arguments repeat
        // BARH's, with no picker image.
        plotArgs.put(PlotCommandDescriptor.BARH_STACKED,
                new PlotSignature(PlotCommandDescriptor.BARH_STACKED,
                        "barh",
                        null,
                        singleton.makeImageURL("plottype-stackedbarh.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                         new int[] {1}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                 new int[] {1,2}) },
                                                 true));

        // Histogram with both images. Its first argument is Y rather than X, required and
        // INDEPENDENT with {1}. It is followed by an optional Bins of kind PRESENTATION with
        // {0,1}, and the flag is false. possibleCommandsForData offers hist only for a single
        // vector, as hist(y); figure(gcf).
        plotArgs.put(PlotCommandDescriptor.HIST,
                     new PlotSignature(PlotCommandDescriptor.HIST,
                                       PlotCommandDescriptor.HIST,
                                       singleton.makeImageURL("plotpicker-hist.gif"),
                                       singleton.makeImageURL("plottype-hist.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("Y",
                                                                                       "Y",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                                                       PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1}),
                                        new PlotArgDescriptor("Bins",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.bins"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.PRESENTATION,
                                                              new int[] {0,1}) },
                                                              false));

        // Pareto chart with one required, INDEPENDENT X with {1}. The first image argument is null
        // and the flag is false.
        plotArgs.put(PlotCommandDescriptor.PARETO,
                     new PlotSignature(PlotCommandDescriptor.PARETO,
                                       PlotCommandDescriptor.PARETO,
                                       null,
                                       singleton.makeImageURL("plottype-pareto.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1})},
                                                                                       false));

        // Scatter-plot matrix: optional INDEPENDENT X and required DEPENDENT Y, both {1}, with no
        // picker image and a false flag.
        plotArgs.put(PlotCommandDescriptor.PLOTMATRIX,
                     new PlotSignature(PlotCommandDescriptor.PLOTMATRIX,
                                       PlotCommandDescriptor.PLOTMATRIX,
                                       null,
                                       singleton.makeImageURL("plottype-plotmatrix.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1})},
                                                              false));

        // Scatter plot with both images. X and Y are required with {1}, followed by optional Size
        // with {1,0} and optional C with {1,2,0}, both DEPENDENT with no second name. The scatter
        // options that possibleCommandsForData offers for two vectors without an independent name
        // carry this type.
        plotArgs.put(PlotCommandDescriptor.SCATTER,
                     new PlotSignature(PlotCommandDescriptor.SCATTER,
                                       PlotCommandDescriptor.SCATTER,
                                       singleton.makeImageURL("plotpicker-scatter.gif"),
                                       singleton.makeImageURL("plottype-scatter.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1}),
                                                              new PlotArgDescriptor("Size",
                                                                                    null,
                                                                                    PlotWidgetsResources.getBundle().getString("PlotMetadata.size"),
                                                                                    PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                    PlotArgDescriptor.DependentType.DEPENDENT,
                                                                                    new int[] {1,0} ),
                                                                                    new  PlotArgDescriptor("C",
                                                                                                      null,
                                                                                                      PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                                                                                                    PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                                    PlotArgDescriptor.DependentType.DEPENDENT,
                                                                                                    new int[] {1,2,0} ) },
                                                                                                    true));

        // 3-D scatter: like SCATTER with a required DEPENDENT Z inserted after Y, so Size and C
        // move to positions 3 and 4. The first image argument is null, and the flag stays true.
        plotArgs.put(PlotCommandDescriptor.SCATTER3,
                     new PlotSignature(PlotCommandDescriptor.SCATTER3,
                                       PlotCommandDescriptor.SCATTER3,
                                         null,
                                         singleton.makeImageURL("plottype-scatter3.gif"),
                                         new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                         "X",
                                                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                         new int[] {1}),
                                         new PlotArgDescriptor("Y",
                                                               "Y",
                                                               PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                               PlotArgDescriptor.RequiredType.REQUIRED,
                                                               PlotArgDescriptor.DependentType.DEPENDENT,
                                                               new int[] {1}),
                                         new PlotArgDescriptor("Z",
                                                               "Z",
                                                               PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                               PlotArgDescriptor.RequiredType.REQUIRED,
                                                               PlotArgDescriptor.DependentType.DEPENDENT,
                                                               new int[] {1}),
                                         new PlotArgDescriptor("Size",
                                                               null,
                                                               PlotWidgetsResources.getBundle().getString("PlotMetadata.size"),
                                                               PlotArgDescriptor.RequiredType.OPTIONAL,
                                                               PlotArgDescriptor.DependentType.DEPENDENT,
                                                               new int[] {1,0}),
                                         new PlotArgDescriptor("C",
                                                 null,
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                 new int[] {1,2,0})},
                                                 true));

        // Sparsity plot: a single required S, INDEPENDENT, with {1,2}, labelled from the smatrix
        // key and with no second name. There is no picker image, and the flag is false.
        plotArgs.put(PlotCommandDescriptor.SPY,
                     new PlotSignature(PlotCommandDescriptor.SPY,
                                       PlotCommandDescriptor.SPY,
                                       null,
                                       singleton.makeImageURL("plottype-spy.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("S",
                                                                                       null,
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.smatrix"),
                                                                                       PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2})},
                                                                                       false));

        // Pie chart with both images and one required X with {1}. possibleCommandsForData offers
        // pie for a single vector, without data source properties.
        plotArgs.put(PlotCommandDescriptor.PIE,
                     new PlotSignature(PlotCommandDescriptor.PIE,
                                       PlotCommandDescriptor.PIE,
                                       singleton.makeImageURL("plotpicker-pie.gif"),
                                       singleton.makeImageURL("plottype-pie.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1}) },
                                                                                       false));

        // 3-D pie with the same single argument and flag as PIE, but the first image argument is
        // null.
        plotArgs.put(PlotCommandDescriptor.PIE3,
                     new PlotSignature(PlotCommandDescriptor.PIE3,
                                       PlotCommandDescriptor.PIE3,
                                       null,
                                       singleton.makeImageURL("plottype-pie3.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1})},
                                                                                       false));

        // Polar plot: required Theta, INDEPENDENT, and required Rho, DEPENDENT, both with {1}.
        // Their second names equal their first names.
        plotArgs.put(PlotCommandDescriptor.POLAR,
                     new PlotSignature(PlotCommandDescriptor.POLAR,
                                       PlotCommandDescriptor.POLAR,
                                       null,
                                       singleton.makeImageURL("plottype-polar.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("Theta",
                                                                                       "Theta",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.thetadatasource"),
                                                                                       PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1}),
                                        new PlotArgDescriptor("Rho",
                                                              "Rho",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.rhodatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1})},
                                                              false));

        // Rose plot: required Theta with {1}, then an optional PRESENTATION argument Bins with
        // {0,1}, the same as HIST's second argument.
        plotArgs.put(PlotCommandDescriptor.ROSE,
                     new PlotSignature(PlotCommandDescriptor.ROSE,
                                       PlotCommandDescriptor.ROSE,
                                       null,
                                       singleton.makeImageURL("plottype-rose.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("Theta",
                                                                                       "Theta",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.thetadatasource"),
                                                                                       PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1}),
                                        new PlotArgDescriptor("Bins",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.bins"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.PRESENTATION,
                                                              new int[] {0,1}) },
                                                              false));

        // Compass plot. The first names are U and V but the second names are Theta and Rho. U is
        // optional and INDEPENDENT with {1}; V is required and DEPENDENT with {1,2}. The labels
        // come from the udatasource and vdatasource keys.
        plotArgs.put(PlotCommandDescriptor.COMPASS,
                new PlotSignature(PlotCommandDescriptor.COMPASS,
                            PlotCommandDescriptor.COMPASS,
                            null,
                            singleton.makeImageURL("plottype-compass.gif"),
                            new PlotArgDescriptor[] { new PlotArgDescriptor("U",
                                            "Theta",
                                            PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                                            PlotArgDescriptor.RequiredType.OPTIONAL,
                                            PlotArgDescriptor.DependentType.INDEPENDENT,
                                            new int[] {1}),
                                            new PlotArgDescriptor("V",
                                                    "Rho",
                                                    PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                                                    PlotArgDescriptor.RequiredType.REQUIRED,
                                                    PlotArgDescriptor.DependentType.DEPENDENT,
                                                    new int[] {1,2})},
                                                    false));

        // Contour plot with both images. X and Y are optional and INDEPENDENT with {1,2}; Z is
        // required and DEPENDENT with {2} and has no second name. This call passes two trailing
        // flags, true and false. possibleCommandsForData offers contour for a single matrix, a
        // vector with a matrix, and three matrices.
        plotArgs.put(PlotCommandDescriptor.CONTOUR,
                     new PlotSignature(PlotCommandDescriptor.CONTOUR,
                                       PlotCommandDescriptor.CONTOUR,
                                       singleton.makeImageURL("plotpicker-contour.gif"),
                                       singleton.makeImageURL("plottype-contour.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.INDEPENDENT,
                                                              new int[] {1,2}),
                                        new PlotArgDescriptor("Z",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {2})},
                                                              true, false));

        // Filled contour, with the same arguments and both flags as CONTOUR, but the first image
        // argument is null.
        plotArgs.put(PlotCommandDescriptor.CONTOURF,
                     new PlotSignature(PlotCommandDescriptor.CONTOURF,
                                       PlotCommandDescriptor.CONTOURF,
                                       null,
                                       singleton.makeImageURL("plottype-contourf.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.INDEPENDENT,
                                                              new int[] {1,2}),
                                        new PlotArgDescriptor("Z",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {2})},
                                                              true, false));

        // 3-D contour, with CONTOUR's arguments but both trailing flags false and no picker image.
        plotArgs.put(PlotCommandDescriptor.CONTOUR3,
                     new PlotSignature(PlotCommandDescriptor.CONTOUR3,
                                       PlotCommandDescriptor.CONTOUR3,
                                       null,
                                       singleton.makeImageURL("plottype-contour3.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.INDEPENDENT,
                                                              new int[] {1,2}),
                                        new PlotArgDescriptor("Z",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {2})},
                                                              false, false));

        // Image display. X and Y are optional and INDEPENDENT with {1}; C is required and
        // DEPENDENT with {2,3,1}. Its picker image, plotpicker-image.gif, is shared with IMAGESC.
        // possibleCommandsForData uses this type for the imagesc option it offers for a single
        // matrix.
        plotArgs.put(PlotCommandDescriptor.IMAGE,
                     new PlotSignature(PlotCommandDescriptor.IMAGE,
                                       PlotCommandDescriptor.IMAGE,
                                       singleton.makeImageURL("plotpicker-image.gif"),
                                       singleton.makeImageURL("plottype-image.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.INDEPENDENT,
                                                              new int[] {1}),
                                        new PlotArgDescriptor("C",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {2,3,1})},
                                                              false));

        // Scaled image. Arguments, flag and picker image are the same as IMAGE; only the plottype
        // image differs.
        plotArgs.put(PlotCommandDescriptor.IMAGESC,
                     new PlotSignature(PlotCommandDescriptor.IMAGESC,
                                       PlotCommandDescriptor.IMAGESC,
                                       singleton.makeImageURL("plotpicker-image.gif"),
                                       singleton.makeImageURL("plottype-imagesc.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.INDEPENDENT,
                                                              new int[] {1}),
                                        new PlotArgDescriptor("C",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {2,3,1})},
                                                              false));

        // Pseudocolor plot with IMAGE's arguments and false flag, but the first image argument is
        // null.
        plotArgs.put(PlotCommandDescriptor.PCOLOR,
                     new PlotSignature(PlotCommandDescriptor.PCOLOR,
                                       PlotCommandDescriptor.PCOLOR,
                                       null,
                                       singleton.makeImageURL("plottype-pcolor.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.INDEPENDENT,
                                                              new int[] {1}),
                                        new PlotArgDescriptor("C",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {2,3,1})},
                                                              false));

        // Surface with both images. X and Y are optional and INDEPENDENT with {1,2}, Z is required
        // and DEPENDENT with {2} and second name Z, and C is optional and DEPENDENT with {2}; the
        // flag is true. possibleCommandsForData offers surf for one matrix, for two matrices in
        // each order, and for three matrices.
        plotArgs.put(PlotCommandDescriptor.SURF,
                     new PlotSignature(PlotCommandDescriptor.SURF,
                                       PlotCommandDescriptor.SURF,
                                       singleton.makeImageURL("plotpicker-surf.gif"),
                                       singleton.makeImageURL("plottype-surf.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.INDEPENDENT,
                                                              new int[] {1,2}),
                                        new PlotArgDescriptor("Z",
                                                              "Z",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {2}),
                                        new PlotArgDescriptor("C",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {2})},
                                                              true));

        // Surface with contour, with SURF's four arguments and true flag but no picker image.
        plotArgs.put(PlotCommandDescriptor.SURFC,
                new PlotSignature(PlotCommandDescriptor.SURFC,
                        PlotCommandDescriptor.SURFC,
                        null,
                        singleton.makeImageURL("plottype-surfc.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                         new int[] {1,2}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                 PlotArgDescriptor.DependentType.INDEPENDENT,
                                                 new int[] {1,2}),
                                                 new PlotArgDescriptor("Z",
                                                         "Z",
                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                                         new int[] {2}),
                                                         new PlotArgDescriptor("C",
                                                                 null,
                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                                 new int[] {2})},
                                                                 true));

        // Lit surface. X, Y and Z are as in SURF, followed by S, labelled from the lightsource
        // key, as an optional PRESENTATION argument with {2,3}. The flag is false.
        plotArgs.put(PlotCommandDescriptor.SURFL,
                     new PlotSignature(PlotCommandDescriptor.SURFL,
                                       PlotCommandDescriptor.SURFL,
                                       null,
                                       singleton.makeImageURL("plottype-surfl.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.INDEPENDENT,
                                                              new int[] {1,2}),
                                        new PlotArgDescriptor("Z",
                                                              "Z",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {2}),
                                        new PlotArgDescriptor("S",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.lightsource"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.PRESENTATION,
                                                              new int[] {2,3})},
                                                              false));

        // Mesh with both images and the same four arguments as SURF, but the trailing flag is
        // false. possibleCommandsForData offers mesh in the same matrix cases as surf.
        plotArgs.put(PlotCommandDescriptor.MESH,
                     new PlotSignature(PlotCommandDescriptor.MESH,
                                       PlotCommandDescriptor.MESH,
                                       singleton.makeImageURL("plotpicker-mesh.gif"),
                                       singleton.makeImageURL("plottype-mesh.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.INDEPENDENT,
                                                              new int[] {1,2}),
                                        new PlotArgDescriptor("Z",
                                                              "Z",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {2}),
                                                              new  PlotArgDescriptor("C",
                                                                                     null,
                                                                                     PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                                                                                     PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                     PlotArgDescriptor.DependentType.DEPENDENT,
                                                                                     new int[] {2}) },
                                                                                     false));

        // Mesh with contour, with MESH's arguments and false flag but no picker image.
        plotArgs.put(PlotCommandDescriptor.MESHC,
                new PlotSignature(PlotCommandDescriptor.MESHC,
                        PlotCommandDescriptor.MESHC,
                        null,
                        singleton.makeImageURL("plottype-meshc.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                         new int[] {1,2}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                 PlotArgDescriptor.DependentType.INDEPENDENT,
                                                 new int[] {1,2}),
                                                 new PlotArgDescriptor("Z",
                                                         "Z",
                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                                         new int[] {2}),
                                                         new  PlotArgDescriptor("C",
                                                                 null,
                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                                 new int[] {2}) },
                                                                 false));

        // Mesh with curtain, identical in arguments and flag to MESHC.
        plotArgs.put(PlotCommandDescriptor.MESHZ,
                new PlotSignature(PlotCommandDescriptor.MESHZ,
                        PlotCommandDescriptor.MESHZ,
                        null,
                        singleton.makeImageURL("plottype-meshz.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                         new int[] {1,2}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                 PlotArgDescriptor.DependentType.INDEPENDENT,
                                                 new int[] {1,2}),
                                                 new PlotArgDescriptor("Z",
                                                         "Z",
                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                                         new int[] {2}),
                                                         new  PlotArgDescriptor("C",
                                                                 null,
                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                                 new int[] {2}) },
                                                                 false));

        // Waterfall plot, with the same four arguments and false flag as MESH and no picker image.
        plotArgs.put(PlotCommandDescriptor.WATERFALL,
                new PlotSignature(PlotCommandDescriptor.WATERFALL,
                        PlotCommandDescriptor.WATERFALL,
                        null,
                        singleton.makeImageURL("plottype-waterfall.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                         new int[] {1,2}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                 PlotArgDescriptor.DependentType.INDEPENDENT,
                                                 new int[] {1,2}),
                                                 new PlotArgDescriptor("Z",
                                                         "Z",
                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                                         new int[] {2}),
                                                         new  PlotArgDescriptor("C",
                                                                 null,
                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.color"),
                                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                                 new int[] {2}) },
                                                                 false));

        // Ribbon plot: X optional and INDEPENDENT, Y required and DEPENDENT, both {1,2}. The flag
        // is false.
        plotArgs.put(PlotCommandDescriptor.RIBBON,
                new PlotSignature(PlotCommandDescriptor.RIBBON,
                        PlotCommandDescriptor.RIBBON,
                        null,
                        singleton.makeImageURL("plottype-ribbon.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                         new int[] {1,2}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                 new int[] {1,2})},
                                                 false));

        // Volume slice. X, Y and Z are optional and INDEPENDENT with {3}, and V is required and
        // DEPENDENT with {3}. The slice positions Sx, Sy and Sz are required PRESENTATION
        // arguments with {0,1,2}, whose second names are X, Y and Z. The call passes two flags,
        // false and true, as does each entry from here through CONEPLOT.
        plotArgs.put(PlotCommandDescriptor.SLICE,
                new PlotSignature(PlotCommandDescriptor.SLICE,
                        PlotCommandDescriptor.SLICE,
                        null,
                        singleton.makeImageURL("plottype-slice.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                         new int[] {3}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                 PlotArgDescriptor.DependentType.INDEPENDENT,
                                                 new int[] {3}),
                                                 new PlotArgDescriptor("Z",
                                                         "Z",
                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                                         new int[] {3}),
                                                         new  PlotArgDescriptor("V",
                                                                 null,
                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                                 new int[] {3}),
                                                                 new  PlotArgDescriptor("Sx", "X",
                                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.slicex"),
                                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                                         PlotArgDescriptor.DependentType.PRESENTATION,
                                                                         new int[] {0,1,2} ),
                                                                         new  PlotArgDescriptor("Sy", "Y",
                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.slicey"),
                                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                 new int[] {0,1,2} ),
                                                                                 new  PlotArgDescriptor("Sz", "Z",
                                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.slicez"),
                                                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                                 new int[] {0,1,2} ) },
                                                                                                 false, true));

        // Contour slices, with SLICE's layout except that Sx, Sy and Sz have {1,2} instead of
        // {0,1,2}.
        plotArgs.put(PlotCommandDescriptor.CONTOURSLICE,
                new PlotSignature(PlotCommandDescriptor.CONTOURSLICE,
                        PlotCommandDescriptor.CONTOURSLICE,
                        null,
                        singleton.makeImageURL("plottype-contourslice.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                         new int[] {3}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                 PlotArgDescriptor.DependentType.INDEPENDENT,
                                                 new int[] {3}),
                                                 new PlotArgDescriptor("Z",
                                                         "Z",
                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                                         new int[] {3}),
                                                         new  PlotArgDescriptor("V",
                                                                 null,
                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                                 new int[] {3}),
                                                                 new  PlotArgDescriptor("Sx", "X",
                                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.slicex"),
                                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                                         PlotArgDescriptor.DependentType.PRESENTATION,
                                                                         new int[] {1,2} ),
                                                                         new  PlotArgDescriptor("Sy", "Y",
                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.slicey"),
                                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                 new int[] {1,2} ),
                                                                                 new  PlotArgDescriptor("Sz", "Z",
                                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.slicez"),
                                                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                                 new int[] {1,2} ) },
                                                                                                 false, true));

        // Stream slices. X, Y and Z are optional with {3}. U and V are required and DEPENDENT, and
        // W is optional and DEPENDENT. Sx, Sy and Sz are optional PRESENTATION arguments with
        // {0,1,2}, whereas SLICE makes them required.
        plotArgs.put(PlotCommandDescriptor.STREAMSLICE,
                new PlotSignature(PlotCommandDescriptor.STREAMSLICE,
                        PlotCommandDescriptor.STREAMSLICE,
                        null,
                        singleton.makeImageURL("plottype-streamslice.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                         new int[] {3}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                 PlotArgDescriptor.DependentType.INDEPENDENT,
                                                 new int[] {3}),
                                                 new PlotArgDescriptor("Z",
                                                         "Z",
                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                                         new int[] {3}),
                                                         new  PlotArgDescriptor("U",
                                                                 null,
                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                                 new int[] {3}),
                                                                 new  PlotArgDescriptor("V",
                                                                         null,
                                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                                                         new int[] {3}),
                                                                         new  PlotArgDescriptor("W",
                                                                                 null,
                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.wdatasource"),
                                                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                                                 new int[] {3}),
                                                                                 new  PlotArgDescriptor("Sx", "X",
                                                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.slicex"),
                                                                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                         PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                         new int[] {0,1,2} ),
                                                                                         new  PlotArgDescriptor("Sy", "Y",
                                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.slicey"),
                                                                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                                 new int[] {0,1,2} ),
                                                                                                 new  PlotArgDescriptor("Sz", "Z",
                                                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.slicez"),
                                                                                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                                                 new int[] {0,1,2} ) },
                                                                                                                 false, true));

        // Stream lines. The vector field arguments match STREAMSLICE, with W optional. The start
        // points STARTX and STARTY are required and STARTZ is optional, all PRESENTATION with {3}.
        plotArgs.put(PlotCommandDescriptor.STREAMLINE,
                new PlotSignature(PlotCommandDescriptor.STREAMLINE,
                        PlotCommandDescriptor.STREAMLINE,
                        null,
                        singleton.makeImageURL("plottype-streamline.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                         new int[] {3}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                 PlotArgDescriptor.DependentType.INDEPENDENT,
                                                 new int[] {3}),
                                                 new PlotArgDescriptor("Z",
                                                         "Z",
                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                                         new int[] {3}),
                                                         new  PlotArgDescriptor("U",
                                                                 null,
                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                                 new int[] {3}),
                                                                 new  PlotArgDescriptor("V",
                                                                         null,
                                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                                                         new int[] {3}),
                                                                         new  PlotArgDescriptor("W",
                                                                                 null,
                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.wdatasource"),
                                                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                                                 new int[] {3}),
                                                                                 new  PlotArgDescriptor("STARTX", "X",
                                                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.startx"),
                                                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                         PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                         new int[] {3} ),
                                                                                         new  PlotArgDescriptor("STARTY", "Y",
                                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.starty"),
                                                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                                 new int[] {3} ),
                                                                                                 new  PlotArgDescriptor("STARTZ", "Z",
                                                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.startz"),
                                                                                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                                                 new int[] {3} ) },
                                                                                                                 false, true));

        // Stream ribbons. U, V and W are all required, and all three start points are required
        // PRESENTATION arguments with {3}.
        plotArgs.put(PlotCommandDescriptor.STREAMRIBBON,
                new PlotSignature(PlotCommandDescriptor.STREAMRIBBON,
                        PlotCommandDescriptor.STREAMRIBBON,
                        null,
                        singleton.makeImageURL("plottype-streamribbon.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                         new int[] {3}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                 PlotArgDescriptor.DependentType.INDEPENDENT,
                                                 new int[] {3}),
                                                 new PlotArgDescriptor("Z",
                                                         "Z",
                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                                         new int[] {3}),
                                                         new  PlotArgDescriptor("U",
                                                                 null,
                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                                 new int[] {3}),
                                                                 new  PlotArgDescriptor("V",
                                                                         null,
                                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                                                         new int[] {3}),
                                                                         new  PlotArgDescriptor("W",
                                                                                 null,
                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.wdatasource"),
                                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                                                 new int[] {3}),
                                                                                 new  PlotArgDescriptor("STARTX", "X",
                                                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.startx"),
                                                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                         PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                         new int[] {3} ),
                                                                                         new  PlotArgDescriptor("STARTY", "Y",
                                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.starty"),
                                                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                                 new int[] {3} ),
                                                                                                 new  PlotArgDescriptor("STARTZ", "Z",
                                                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.startz"),
                                                                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                                                 new int[] {3} ) },
                                                                                                                 false, true));

        // Stream tubes, identical to STREAMRIBBON apart from the constant and the plottype image.
        plotArgs.put(PlotCommandDescriptor.STREAMTUBE,
                new PlotSignature(PlotCommandDescriptor.STREAMTUBE,
                        PlotCommandDescriptor.STREAMTUBE,
                        null,
                        singleton.makeImageURL("plottype-streamtube.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                         new int[] {3}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                 PlotArgDescriptor.DependentType.INDEPENDENT,
                                                 new int[] {3}),
                                                 new PlotArgDescriptor("Z",
                                                         "Z",
                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                                         new int[] {3}),
                                                         new  PlotArgDescriptor("U",
                                                                 null,
                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                                 new int[] {3}),
                                                                 new  PlotArgDescriptor("V",
                                                                         null,
                                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                                                         new int[] {3}),
                                                                         new  PlotArgDescriptor("W",
                                                                                 null,
                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.wdatasource"),
                                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                                                 new int[] {3}),
                                                                                 new  PlotArgDescriptor("STARTX", "X",
                                                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.startx"),
                                                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                         PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                         new int[] {3} ),
                                                                                         new  PlotArgDescriptor("STARTY", "Y",
                                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.starty"),
                                                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                                 new int[] {3} ),
                                                                                                 new  PlotArgDescriptor("STARTZ", "Z",
                                                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.startz"),
                                                                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                                                 new int[] {3} ) },
                                                                                                                 false, true));
        // Cone plot. U, V and W are required as in STREAMRIBBON, but the last three arguments are
        // the cone positions Cx, Cy and Cz. They are labelled from the conex, coney and conez keys
        // and are required PRESENTATION arguments with {3}.
        plotArgs.put(PlotCommandDescriptor.CONEPLOT,
                new PlotSignature(PlotCommandDescriptor.CONEPLOT,
                        PlotCommandDescriptor.CONEPLOT,
                        null,
                        singleton.makeImageURL("plottype-coneplot.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                         new int[] {3}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                 PlotArgDescriptor.DependentType.INDEPENDENT,
                                                 new int[] {3}),
                                                 new PlotArgDescriptor("Z",
                                                         "Z",
                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                                         new int[] {3}),
                                                         new  PlotArgDescriptor("U",
                                                                 null,
                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                                 new int[] {3}),
                                                                 new  PlotArgDescriptor("V",
                                                                         null,
                                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                                                         new int[] {3}),
                                                                         new  PlotArgDescriptor("W",
                                                                                 null,
                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.wdatasource"),
                                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                                                 new int[] {3}),
                                                                                 new  PlotArgDescriptor("Cx", "X",
                                                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.conex"),
                                                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                         PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                         new int[] {3} ),
                                                                                         new  PlotArgDescriptor("Cy", "Y",
                                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.coney"),
                                                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                                 new int[] {3} ),
                                                                                                 new  PlotArgDescriptor("Cz", "Z",
                                                                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.conez"),
                                                                                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                                                                 new int[] {3} ) },
                                                                                                                 false, true));

        // Feather plot: optional U, INDEPENDENT with {1}, and required V, DEPENDENT with {1,2}.
        // Neither has a second name, unlike COMPASS, whose U and V carry Theta and Rho.
        plotArgs.put(PlotCommandDescriptor.FEATHER,
                new PlotSignature(PlotCommandDescriptor.FEATHER,
                        PlotCommandDescriptor.FEATHER,
                        null,
                        singleton.makeImageURL("plottype-feather.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("U",
                                         null,
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.INDEPENDENT,
                                         new int[] {1}),
                                         new PlotArgDescriptor("V",
                                                 null,
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                                                 PlotArgDescriptor.RequiredType.REQUIRED,
                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                 new int[] {1,2} )},
                                                 false));

        // Quiver plot with both images. X and Y are optional and INDEPENDENT; U and V are required
        // and DEPENDENT; all use {1,2}, and the flag is true. possibleCommandsForData offers this
        // type for two matrices, in both orders, setting UDataSource and VDataSource.
        plotArgs.put(PlotCommandDescriptor.QUIVER,
                     new PlotSignature(PlotCommandDescriptor.QUIVER,
                                       PlotCommandDescriptor.QUIVER,
                                       singleton.makeImageURL("plotpicker-quiver.gif"),
                                       singleton.makeImageURL("plottype-quiver.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.INDEPENDENT,
                                                              new int[] {1,2}),
                                        new PlotArgDescriptor("U",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2} ),
                                        new  PlotArgDescriptor("V",
                                                               null,
                                                               PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                                                               PlotArgDescriptor.RequiredType.REQUIRED,
                                                               PlotArgDescriptor.DependentType.DEPENDENT,
                                                               new int[] {1,2} )},
                                                               true));

        // 3-D quiver. X and Y are optional and INDEPENDENT, Z is required but also INDEPENDENT,
        // and U, V and W are required and DEPENDENT, all with {1,2}. There is no picker image, and
        // the flag is true.
        plotArgs.put(PlotCommandDescriptor.QUIVER3,
                     new PlotSignature(PlotCommandDescriptor.QUIVER3,
                                       PlotCommandDescriptor.QUIVER3,
                                       null,
                                       singleton.makeImageURL("plottype-quiver3.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {1,2}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.INDEPENDENT,
                                                              new int[] {1,2}),
                                        new PlotArgDescriptor("Z",
                                                              "Z",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.INDEPENDENT,
                                                              new int[] {1,2}),
                                        new PlotArgDescriptor("U",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.udatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2}),
                                        new PlotArgDescriptor("V",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.vdatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2}),
                                        new PlotArgDescriptor("W",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.wdatasource"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {1,2})},
                                                              true));

        // Function plot, sharing the plot picker and plottype images with PLOT. X and Y are
        // labelled from the xfunction and yfunction keys with dimension list {0}. Domain is an
        // optional PRESENTATION argument with {1}, and the flag is false.
        plotArgs.put(PlotCommandDescriptor.EZPLOT,
                     new PlotSignature(PlotCommandDescriptor.EZPLOT,
                                       PlotCommandDescriptor.EZPLOT,
                                       singleton.makeImageURL("plotpicker-plot.gif"),
                                       singleton.makeImageURL("plottype-plot.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xfunction"),
                                                                                       PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {0}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.yfunction"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {0}),
                                        new PlotArgDescriptor("Domain",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.PRESENTATION,
                                                              new int[] {1}) },
                                                              false));

        // 3-D function plot: X and Y required and INDEPENDENT, Z required and DEPENDENT, all with
        // {0}. An optional Domain with {1} follows.
        plotArgs.put(PlotCommandDescriptor.EZPLOT3,
                     new PlotSignature(PlotCommandDescriptor.EZPLOT3,
                                       PlotCommandDescriptor.EZPLOT3,
                                       null,
                                       singleton.makeImageURL("plottype-ezplot3.gif"),
                                       new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                                                                       "X",
                                                                                       PlotWidgetsResources.getBundle().getString("PlotMetadata.xfunction"),
                                                                                       PlotArgDescriptor.RequiredType.REQUIRED,
                                                                                       PlotArgDescriptor.DependentType.INDEPENDENT,
                                                                                       new int[] {0}),
                                        new PlotArgDescriptor("Y",
                                                              "Y",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.yfunction"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.INDEPENDENT,
                                                              new int[] {0}),
                                        new PlotArgDescriptor("Z",
                                                              "Z",
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.zfunction"),
                                                              PlotArgDescriptor.RequiredType.REQUIRED,
                                                              PlotArgDescriptor.DependentType.DEPENDENT,
                                                              new int[] {0}),
                                        new PlotArgDescriptor("Domain",
                                                              null,
                                                              PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                                                              PlotArgDescriptor.RequiredType.OPTIONAL,
                                                              PlotArgDescriptor.DependentType.PRESENTATION,
                                                              new int[] {1}) },
                                                              false));

        // Function polar plot: a single required Rho, DEPENDENT with {0} and labelled from the
        // function key, followed by the optional Domain.
        plotArgs.put(PlotCommandDescriptor.EZPOLAR,
                new PlotSignature(PlotCommandDescriptor.EZPOLAR,
                        PlotCommandDescriptor.EZPOLAR,
                        null,
                        singleton.makeImageURL("plottype-ezpolar.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("Rho",
                                         "Rho",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.function"),
                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                         new int[] {0}),
                                         new PlotArgDescriptor("Domain",
                                                 null,
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                 new int[] {1}) },
                                                 false));

        // Function contour: one required argument named F with second name Z, DEPENDENT with {0}
        // and labelled from the function key, followed by Domain.
        plotArgs.put(PlotCommandDescriptor.EZCONTOUR,
                new PlotSignature(PlotCommandDescriptor.EZCONTOUR,
                        PlotCommandDescriptor.EZCONTOUR,
                        null,
                        singleton.makeImageURL("plottype-ezcontour.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("F",
                                        "Z",
                                        PlotWidgetsResources.getBundle().getString("PlotMetadata.function"),
                                        PlotArgDescriptor.RequiredType.REQUIRED,
                                        PlotArgDescriptor.DependentType.DEPENDENT,
                                        new int[] {0}),
                                        new PlotArgDescriptor("Domain",
                                                null,
                                                PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                                                PlotArgDescriptor.RequiredType.OPTIONAL,
                                                PlotArgDescriptor.DependentType.PRESENTATION,
                                                new int[] {1}) },
                                                false));

        // Filled function contour, identical to EZCONTOUR apart from its constant and plottype
        // image.
        plotArgs.put(PlotCommandDescriptor.EZCONTOURF,
                new PlotSignature(PlotCommandDescriptor.EZCONTOURF,
                        PlotCommandDescriptor.EZCONTOURF,
                        null,
                        singleton.makeImageURL("plottype-ezcontourf.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("F",
                                        "Z",
                                        PlotWidgetsResources.getBundle().getString("PlotMetadata.function"),
                                        PlotArgDescriptor.RequiredType.REQUIRED,
                                        PlotArgDescriptor.DependentType.DEPENDENT,
                                        new int[] {0}),
                                        new PlotArgDescriptor("Domain",
                                                null,
                                                PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                                                PlotArgDescriptor.RequiredType.OPTIONAL,
                                                PlotArgDescriptor.DependentType.PRESENTATION,
                                                new int[] {1}) },
                                                false));

        // Function surface. X and Y are optional and, unlike in EZPLOT3, DEPENDENT. Z is required
        // and DEPENDENT, all with {0}, followed by the optional Domain with {1}.
        plotArgs.put(PlotCommandDescriptor.EZSURF,
                new PlotSignature(PlotCommandDescriptor.EZSURF,
                        PlotCommandDescriptor.EZSURF,
                        null,
                        singleton.makeImageURL("plottype-ezsurf.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xfunction"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                         new int[] {0}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.yfunction"),
                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                 new int[] {0}),
                                                 new PlotArgDescriptor("Z",
                                                         "Z",
                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.zfunction"),
                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                                         new int[] {0}),
                                                         new PlotArgDescriptor("Domain",
                                                                 null,
                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                 new int[] {1}) },
                                                                 false));

        // Function surface with contour, with the same four arguments and false flag as EZSURF.
        plotArgs.put(PlotCommandDescriptor.EZSURFC,
                new PlotSignature(PlotCommandDescriptor.EZSURFC,
                        PlotCommandDescriptor.EZSURFC,
                        null,
                        singleton.makeImageURL("plottype-ezsurfc.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xfunction"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                         new int[] {0}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.yfunction"),
                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                 new int[] {0}),
                                                 new PlotArgDescriptor("Z",
                                                         "Z",
                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.zfunction"),
                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                                         new int[] {0}),
                                                         new PlotArgDescriptor("Domain",
                                                                 null,
                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                 new int[] {1}) },
                                                                 false));

        // Function mesh, with the same layout as EZSURF.
        plotArgs.put(PlotCommandDescriptor.EZMESH,
                new PlotSignature(PlotCommandDescriptor.EZMESH,
                        PlotCommandDescriptor.EZMESH,
                        null,
                        singleton.makeImageURL("plottype-ezmesh.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xfunction"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                         new int[] {0}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.yfunction"),
                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                 new int[] {0}),
                                                 new PlotArgDescriptor("Z",
                                                         "Z",
                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.zfunction"),
                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                                         new int[] {0}),
                                                         new PlotArgDescriptor("Domain",
                                                                 null,
                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                 new int[] {1}) },
                                                                 false));

        // Function mesh with contour, with the same layout as EZSURF and EZMESH. It is the last
        // table entry.
        plotArgs.put(PlotCommandDescriptor.EZMESHC,
                new PlotSignature(PlotCommandDescriptor.EZMESHC,
                        PlotCommandDescriptor.EZMESHC,
                        null,
                        singleton.makeImageURL("plottype-ezmeshc.gif"),
                        new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                                         "X",
                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.xfunction"),
                                         PlotArgDescriptor.RequiredType.OPTIONAL,
                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                         new int[] {0}),
                                         new PlotArgDescriptor("Y",
                                                 "Y",
                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.yfunction"),
                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                 PlotArgDescriptor.DependentType.DEPENDENT,
                                                 new int[] {0}),
                                                 new PlotArgDescriptor("Z",
                                                         "Z",
                                                         PlotWidgetsResources.getBundle().getString("PlotMetadata.zfunction"),
                                                         PlotArgDescriptor.RequiredType.REQUIRED,
                                                         PlotArgDescriptor.DependentType.DEPENDENT,
                                                         new int[] {0}),
                                                         new PlotArgDescriptor("Domain",
                                                                 null,
                                                                 PlotWidgetsResources.getBundle().getString("PlotMetadata.domain"),
                                                                 PlotArgDescriptor.RequiredType.OPTIONAL,
                                                                 PlotArgDescriptor.DependentType.PRESENTATION,
                                                                 new int[] {1}) },
                                                                 false));

        // The name lists are created only after every registration, so nothing earlier in this
        // block may call isIndependent or the add and remove methods. Outside callers are not
        // affected in ordinary use, because class initialization finishes before their static
        // calls run.
        independentVarNames = new Vector();
        additionalVarNames = new Vector();
        // t and T are both listed even though matching ignores case. Because of that, removing
        // only one of them leaves t still recognised as independent.
        independentVarNames.add("t");
        independentVarNames.add("T");
        independentVarNames.add("time");
    }
}
