package com.mathworks.mde.liveeditor.comparison;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mathworks.comparisons.compare.ComparisonDefinition;
import com.mathworks.comparisons.compare.SettableComparisonData;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.main.BasicComparisonServiceSet;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.CParameterServiceSet;
import com.mathworks.comparisons.param.parameter.CParameterUserExceptionHandler;
import com.mathworks.comparisons.param.parameter.ComparisonParameterParentTempDir;
import com.mathworks.comparisons.plugin.CommandLineTextOutputPlugin;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.Side;
import com.mathworks.mde.liveeditor.comparison.utilities.MLXComparisonUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLCompFilterState;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.file.ComparisonsTempDirManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang.Validate;

public class TwoSourceMLXCommandLineComparisonDriver extends CommandLineTextOutputPlugin {
    private String EDIT_OUTPUT_STRING = "Line %s edited:\n- %s\n+ %s";
    private String SINGLE_INSERT_OUTPUT_STRING = "Line inserted below line %s:\n+ %s";
    private String MULTIPLE_INSERT_OUTPUT_STRING = "Multiple lines inserted below line %s:\n+ %s\netc.";
    private String SINGLE_DELETE_OUTPUT_STRING = "Line %s deleted:\n- %s";
    private String MULTIPLE_DELETE_OUTPUT_STRING = "Lines %s to %s deleted:\n- %s\netc.";

    private File tempDir;
    private ComparisonServiceSet comparisonServiceSet;
    private SettableComparisonData comparisonData;
    private MLXComparison mlxComparison;
    private TwoSourceMLXResultsInterpreter resultsInterpreter;
    private JsonArray comparisonJsonArray;

    /**
     * Create a comparison by using the supplied definition.
     * @param comparisonDefinition A definition for the comparison to create.
     */
    @Override
    public void create(final ComparisonDefinition comparisonDefinition) {
        Validate.notNull(comparisonDefinition);

        comparisonData = comparisonDefinition.getComparisonData();
        Validate.notNull(comparisonData);

        // Uses the caller's parent temp dir if one is set, otherwise creates one; either way it is
        // written back below so later steps share it.
        this.tempDir = getTempDir(comparisonData.getComparisonParameters());
        comparisonServiceSet = new BasicComparisonServiceSet(tempDir);
        comparisonData.getComparisonParameters().setValue(CParameterServiceSet.getInstance(), comparisonServiceSet);
        comparisonData.getComparisonParameters().setValue(ComparisonParameterParentTempDir.getInstance(), tempDir);
        // User exceptions raised during the comparison are only printed to standard error, not
        // rethrown.
        comparisonData.getComparisonParameters().setValue(CParameterUserExceptionHandler.getInstance(), new ExceptionHandler() {
            @Override
            public void handle(Exception exception) {
                exception.printStackTrace();
            }
        });
        // Each source is wrapped as an MLXComparisonSource; compareAndReturnOutput casts to that
        // type and depends on this step.
        List<ComparisonSource> mlxComparisonSources = new ArrayList<>();
        for (final ComparisonSource source : comparisonData.getComparisonSources()) {
            mlxComparisonSources.add(MLXComparisonUtils.createMLXComparisonSource(source));
        }
        comparisonData.setComparisonSources(mlxComparisonSources);

        //Initialize the array.
        comparisonJsonArray = new JsonArray();
    }

    /**
     * Runs the comparison and returns the output.
     * @return An object containing all of the comparison output.
     * @throws ComparisonException If errors occur during running the comparison.
     */
    @Override
    public Collection<String> compareAndReturnOutput() throws ComparisonException {

        //Extract the selected source streams. In this class, we care about (and expect) comparison data that has two sources for a single file comparison.
        final MLXComparisonSource leftSource = (MLXComparisonSource) comparisonData.getComparisonSources().get(0);
        // Assumes exactly the two sources wrapped in create; fewer makes get(1) throw.
        final MLXComparisonSource rightSource = (MLXComparisonSource) comparisonData.getComparisonSources().get(1);

        try {
            mlxComparison = MLXComparisonUtils.createMLXComparison(leftSource, rightSource, getTempDir(), MLXDataType.getInstance(),
                    comparisonData.getComparisonParameters(), new XMLCompFilterState(), comparisonServiceSet);
            mlxComparison.startComparison();

            //The comparison has completed. The differences are ready to be interpreted.
            resultsInterpreter = new TwoSourceMLXResultsInterpreter(mlxComparison);

            // createMessages is called twice, once for JSON and once for text, so both outputs
            // come from separate calls on the same finished comparison.
            for (MLXComparisonMessage message : resultsInterpreter.createMessages()) {
                //Create the JSON version and add to the array
                comparisonJsonArray.add(getJsonObject(message));
            }
            return convertMessagesToOutputs(resultsInterpreter.createMessages());

        } catch (IOException | ExecutionException | InterruptedException e) {
            throw new ComparisonException(e);
        }
    }

    /**
     * Converts a message to a JsonObject via a Gson.
     */
    private JsonObject getJsonObject(final MLXComparisonMessage message) {
        JsonObject jsonObject = new JsonObject();
        Gson gson = new Gson();

        String type = message.getType();
        String tag = message.getTag();
        String left_line_id = message.getLeftLineId();
        String right_line_id = message.getRightLineId();
        String left_start_line_id = message.getLeftStartLineId();
        String left_end_line_id = message.getLeftEndLineId();
        String right_start_line_id = message.getRightStartLineId();
        String right_end_line_id = message.getRightEndLineId();
        Integer[] left_offset_lines = message.getLeftOffsetLines();
        Integer[] right_offset_lines = message.getRightOffsetLines();
        Integer[] left_offsets = message.getLeftOffsets();
        Integer[] left_lengths =  message.getLeftLengths();
        Integer[] right_offsets = message.getRightOffsets();
        Integer[] right_lengths = message.getRightLengths();
        Map<Integer, Integer[]> left_offset_start_info = message.getLeft_offset_start_info();
        Map<Integer, Integer[]> right_offset_start_info = message.getRight_offset_start_info();
        Map<Integer, Integer[]> left_offset_length_info = message.getLeft_offset_length_info();
        Map<Integer, Integer[]> right_offset_length_info = message.getRight_offset_length_info();

        if (type != null) jsonObject.addProperty("type", type);
        if (tag != null) jsonObject.addProperty("tag", tag);
        // Line ids in messages are 1-based strings; JSON holds 0-based ints, so "5" becomes 4. A
        // non-numeric id throws NumberFormatException.
        if (left_line_id != null) jsonObject.addProperty("left_line_id", Integer.parseInt(left_line_id) - 1);
        if (right_line_id != null) jsonObject.addProperty("right_line_id", Integer.parseInt(right_line_id) - 1);
        if (left_start_line_id != null) jsonObject.addProperty("left_start_line_id", Integer.parseInt(left_start_line_id) - 1);
        if (left_end_line_id != null) jsonObject.addProperty("left_end_line_id", Integer.parseInt(left_end_line_id) - 1);
        if (right_start_line_id != null) jsonObject.addProperty("right_start_line_id", Integer.parseInt(right_start_line_id) - 1);
        if (right_end_line_id != null) jsonObject.addProperty("right_end_line_id", Integer.parseInt(right_end_line_id) - 1);
        if (left_offsets != null) jsonObject.add("left_offsets", gson.toJsonTree(left_offsets));
        if (left_lengths != null) jsonObject.add("left_lengths", gson.toJsonTree(left_lengths));
        if (right_offsets != null) jsonObject.add("right_offsets", gson.toJsonTree(right_offsets));
        if (right_lengths != null) jsonObject.add("right_lengths", gson.toJsonTree(right_lengths));
        if (left_offset_lines != null) jsonObject.add("left_offset_lines", gson.toJsonTree(left_offset_lines));
        if (right_offset_lines != null) jsonObject.add("right_offset_lines", gson.toJsonTree(right_offset_lines));
        if (left_offset_start_info != null) jsonObject.add("left_offset_start_info", createMapJSONObject(left_offset_start_info));
        if (right_offset_start_info != null) jsonObject.add("right_offset_start_info", createMapJSONObject(right_offset_start_info));
        if (left_offset_length_info != null) jsonObject.add("left_offset_length_info", createMapJSONObject(left_offset_length_info));
        if (right_offset_length_info != null) jsonObject.add("right_offset_length_info", createMapJSONObject(right_offset_length_info));

        return jsonObject;
    }

    /**
     * Creates a jsonObject from a map
     */
    private JsonObject createMapJSONObject(final Map<Integer, Integer[]> mapToSerialize) {
        JsonObject jsonObject = new JsonObject();
        Gson gson = new Gson();

        // Integer keys become string property names, as JSON objects need, so key 3 becomes "3".
        for (Integer key : mapToSerialize.keySet()) {
            jsonObject.add(String.valueOf(key), gson.toJsonTree(mapToSerialize.get(key)));
        }
        return jsonObject;
    }

    /**
     * Returns the JsonArray of the comparison JsonObjects
     */
    public JsonArray getComparisonJsonArray() {
        return comparisonJsonArray;
    }

    private static File getTempDir(final ComparisonParameterSet comparisonParameterSet) {
        if (comparisonParameterSet.hasParameter(ComparisonParameterParentTempDir.getInstance())) {
            return comparisonParameterSet.getValue(ComparisonParameterParentTempDir.getInstance());
        } else {
            return ComparisonsTempDirManager.createTempDir();
        }
    }

    /**
     * Returns the temporary directory used during the comparison.
     * @return A file representing the temporary directory used during the comparison.
     */
    private File getTempDir() {
        return this.tempDir;
    }

    /**
     * Converts the messages into outputs. Builds an output String and adds it to an outputs collection of string output.
     * @param messages The messages to create output for.
     * @return A collection of output message strings.
     */
    private Collection<String> convertMessagesToOutputs(final Collection<MLXComparisonMessage> messages) {
        final Collection<String> convertedOutputs = new ArrayList<>();

        for (MLXComparisonMessage message : messages) {
            final String convertedOutputMessage = convertMessageToOutput(message);
            if (convertedOutputMessage != null) {
                convertedOutputs.add(convertedOutputMessage);
            }
        }

        return convertedOutputs;
    }

    /**
     * Builds an output-level string for a given message.
     * @param message The message to create output for.
     * @return A string that represents the output-level form of the given message.
     */
    private String convertMessageToOutput(final MLXComparisonMessage message) {

        // A null type throws NullPointerException in the switch; unknown types give null and are
        // dropped by the caller.
        switch (message.getType()) {
            case "edit":
                return constructEditOutput(message);
            case "insertion":
                return constructInsertOutput(message);
            case "deletion":
                return constructDeleteOutput(message);
            default:
                return null;
        }
    }

    /**
     * Constructs an edit-specific output string from a given message.
     * @param message The edit message to create output for.
     * @return A string representing the output-level form of the given edit message.
     */
    private String constructEditOutput(final MLXComparisonMessage message) {
        // The text lines use the 1-based ids as given, unlike the JSON output.
        return String.format(EDIT_OUTPUT_STRING,
                message.getLeftLineId(),
                truncateString(resultsInterpreter.getTextForLineNumber(Integer.valueOf(message.getLeftLineId()), Side.LEFT)),
                truncateString(resultsInterpreter.getTextForLineNumber(Integer.valueOf(message.getRightLineId()), Side.RIGHT)));
    }

    /**
     * Constructs an insert-specific output string from a given message.
     * @param message The insert message to create output for.
     * @return A string representing the output-level form of the given insert message.
     */
    private String constructInsertOutput(final MLXComparisonMessage message) {
        final String insertStartLineId = message.getRightStartLineId();
        // Inclusive range: start 4 and end 6 give 3 lines, which picks the multiple-insert form
        // that shows only the first line.
        final Integer numberOfLines = Integer.valueOf(message.getRightEndLineId()) - Integer.valueOf(insertStartLineId) + 1;

        if (numberOfLines > 1) {
            return String.format(MULTIPLE_INSERT_OUTPUT_STRING,
                    message.getLeftLineId(),
                    truncateString(resultsInterpreter.getTextForLineNumber(Integer.valueOf(message.getRightStartLineId()), Side.RIGHT)));
        } else {
            return String.format(SINGLE_INSERT_OUTPUT_STRING,
                    message.getLeftLineId(),
                    truncateString(resultsInterpreter.getTextForLineNumber(Integer.valueOf(message.getRightStartLineId()), Side.RIGHT)));
        }
    }

    /**
     * Constructs a deletion-specific output string from a given message.
     * @param message The deletion message to create output for.
     * @return A string representing the output-level form of the given deletion message.
     */
    private String constructDeleteOutput(final MLXComparisonMessage message) {
        final String deleteStartLineId = message.getLeftStartLineId();
        final String deleteEndLineId = message.getLeftEndLineId();

        // Ids are compared as strings, so "07" and "7" would count as different lines.
        if (deleteStartLineId.equals(deleteEndLineId)) {
            return String.format(SINGLE_DELETE_OUTPUT_STRING,
                    deleteStartLineId,
                    truncateString(resultsInterpreter.getTextForLineNumber(Integer.valueOf(deleteStartLineId), Side.LEFT)));
        } else {
            return String.format(MULTIPLE_DELETE_OUTPUT_STRING,
                    deleteStartLineId,
                    deleteEndLineId,
                    truncateString(resultsInterpreter.getTextForLineNumber(Integer.valueOf(deleteStartLineId), Side.LEFT)));
        }
    }

    /**
     * Truncates a given string to no more than 80 characters. Truncated strings are marked with an ellipsis at
     * their end, and total 80 characters as well.
     * @param fullString The full string value.
     * @return A string, which is either the full string if no more than 80 characters, or the truncated representation,
     * if more.
     */
    private String truncateString(final String fullString) {
        // Longer than 80 keeps 77 characters plus "...", totalling 80; a null string throws
        // NullPointerException.
        return (fullString.length() > 80) ?
                fullString.substring(0, 77) + "..." :
                fullString;
    }

}
