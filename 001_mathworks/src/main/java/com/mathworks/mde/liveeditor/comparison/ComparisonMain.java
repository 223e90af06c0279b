/*
 * Runs a Live Editor (mlx) file comparison without a window and returns the result as a Gson
 * JsonArray. getComparisonData builds a comparison definition of MLXComparisonType over two
 * LocalFileSource entries and hands it to a TwoSourceMLXCommandLineComparisonDriver. It then runs
 * the comparison and reads the JSON back from the driver. The calls must run in that order:
 * create, then compareAndReturnOutput, then getComparisonJsonArray.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.google.gson.JsonArray;
import com.mathworks.comparisons.compare.BasicSwapSidesAwareComparisonData;
import com.mathworks.comparisons.compare.ComparisonDefinition;
import com.mathworks.comparisons.compare.SwapSidesAwareComparisonData;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.impl.LocalFileSource;

import java.io.File;
import java.util.Arrays;

/**
 * Takes two mlx files and produces a json_array comparison structure
 */
public class ComparisonMain {
    /**
     * Reads the left and right paths from the first two arguments; with fewer arguments, the array
     * access throws ArrayIndexOutOfBoundsException. System.exit ends the JVM once the result is
     * printed.
     */
    public static void main(String args[]) {
        System.out.println(getComparisonData(args[0], args[1]));
        System.exit(0);
    }

    public static JsonArray getComparisonData(String leftFilePath, String rightFilePath) {
        TwoSourceMLXCommandLineComparisonDriver driver = new TwoSourceMLXCommandLineComparisonDriver();
        ComparisonDefinition cD = createComparisonDefinition(leftFilePath, rightFilePath);
        driver.create(cD);
        try {
            // A comparison failure is printed and rethrown, so no partial JSON is returned
            // as a result.
            driver.compareAndReturnOutput();
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new IllegalStateException("Comparison failed", exception);
        }
        return driver.getComparisonJsonArray();
    }
    
    /**
     * Returns the same result as a JSON string, so callers can compare plain text.
     */
    public static String getComparisonDataForTesting(String leftFilePath,
                                                     String rightFilePath) {
        return getComparisonData(leftFilePath, rightFilePath).toString();
    }

    private static ComparisonDefinition createComparisonDefinition(String leftFilePath, String rightFilePath) {
        return new ComparisonDefinition() {
            
            @Override
            public ComparisonType getComparisonType() {
                return new MLXComparisonType();
            }

            @Override
            public SwapSidesAwareComparisonData getComparisonData() {
                // New File objects are created on every call to getComparisonData, not when the
                // definition itself is built.
                File leftFile = new File(leftFilePath);
                File rightFile = new File(rightFilePath);
                BasicSwapSidesAwareComparisonData data =  null;
                // If building the data throws, the stack trace is printed and null is handed to
                // the driver.
                try {
                    data =  new BasicSwapSidesAwareComparisonData(
                    Arrays.<ComparisonSource>asList(
                    new LocalFileSource(leftFile, "LeftFile"),
                    new LocalFileSource(rightFile, "RightFile")),
                    new ComparisonParameterSetImpl());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return  data;
            }
        };
    }
}
