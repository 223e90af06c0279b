/*
 * Builds plot argument descriptors from variable names, sizes and classes, asks PlotMetadata for
 * the plot commands that fit them, and checks the command strings. Two vectors get line and
 * scatter plots, a lone scalar gives no descriptors at all, and a three-dimensional array gets no
 * command. A catalog entry builds a command that opens a new figure first.
 */
package com.mathworks.mlwidgets.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The plots offered for the selected variables, and the command that plots them. */
public class PlotMetadataTest {

    @Test
    public void twoVectorsAreOfferedLinePlotsAndScatterPlots() {
        PlotArgDescriptor[] args = PlotArgDescriptor.createFromVarInfo(
                new String[] {"x", "y", "name"}, new String[] {"1x10", "1x10", "1x4"},
                new String[] {"double", "double", "char"});
        assertEquals("the char variable is not plotted", 2, args.length);
        List<String> commands = new ArrayList<String>();
        for (PlotCommandDescriptor c : PlotMetadata.possibleCommandsForData(args)) {
            commands.add(c.getMatlabCmd());
        }
        assertTrue(commands.toString(), commands.contains(
                "plot(x, y, 'DisplayName', 'y vs x', 'XDataSource', 'x', 'YDataSource', 'y'); figure(gcf)"));
        // Both orders of the two vectors are offered: plot takes x then y, scatter takes y then x,
        // and each names its data sources and display name to match.
        assertTrue(commands.toString(), commands.contains(
                "scatter(y, x, 'DisplayName', 'x vs y', 'XDataSource', 'y', 'YDataSource', 'x'); figure(gcf)"));
    }

    @Test
    public void onlyScalarsGiveNothingToPlot() {
        assertNull(PlotArgDescriptor.createFromVarInfo(new String[] {"s"}, new String[] {"1x1"}, new String[] {"double"}));
    }

    @Test
    public void aThreeDimensionalArrayIsOfferedNoMatrixPlots() {
        PlotArgDescriptor[] args = PlotArgDescriptor.createFromVarInfo(
                new String[] {"v"}, new String[] {"2x3x4"}, new String[] {"double"});
        assertEquals(0, PlotMetadata.possibleCommandsForData(args).length);
    }

    @Test
    public void catalogCommandForANewFigure() {
        // The true flag puts "figure; " in front of the call, and the argument text "x,y" goes
        // into the call and, unchanged, into the DisplayName.
        assertEquals("figure; bar (x,y, 'DisplayName', 'x,y'); figure(gcf)",
                PlotCommandStringFactory.createPlotCommand(PlotMetadata.getPlotSignature("bar"), "x,y", true));
    }
}
