/*
 * Reads and writes the text format of the stored configuration files. A file header and each
 * configuration header are blocks of lines ended by an empty line. A header line holds a comment
 * sign, an "@" annotation and a value. MATLAB code is written as a bracketed block of quoted
 * lines, and publish settings as prefix.key=value; lines. The readers work through one
 * BufferedReader in sequence. They use mark and reset to peek at a line, so that the next "@name"
 * line stays unread for the next configuration.
 */
package com.mathworks.mlwidgets.configeditor.plugin;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.Property;
import com.mathworks.mlwidgets.configeditor.ConfigurationJideUtils;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class PersistenceUtils {

    /**
     * Comment signs written before annotations. writeCommentAndAnnotationAndNewline adds one more
     * space, so a PLAIN line starts "%  @" and a CELL line starts "%% @".
     */
    public enum Comment {
        PLAIN("% "), CELL("%%");

        private final String fCommentString;

        private Comment(String commentString) {
            fCommentString = commentString;
        }

        @Override
        public String toString() {
            return fCommentString;
        }
    }

    /**
     * The writer splits expression strings held in memory on this separator, and
     * readInCodeToEvaluate joins lines with it.
     */
    private final static String IN_MEMORY_LINE_SEPARATOR = "\n";

    /**
     * These three markers frame a code block. "name=[ ..." opens it, each quoted line ends with "
     * char(10) ...", and a line holding only "]" closes it and ends readInCodeToEvaluate.
     */
    private final static String CODE_TO_EVALUATE_START = "=[ ...";
    private final static String CODE_TO_EVALUATE_END = "]";
    private final static String CODE_TO_EVALUATE_LINE_BREAK = " char(10) ...";

    public static void readOverFileHeader(BufferedReader fileReader) throws IOException {

        // Consumes lines up to and including the first empty line, or to the end of input.
        String currentLine = fileReader.readLine();
        while (currentLine != null && !currentLine.equals("")) {
            currentLine = fileReader.readLine();
        }
    }

    
    /**
     * This method reads in all the annotations and their values. An empty line or the end of the input terminates
     * the set of annotations.
     * 
     * @param fileReader reader
     * @return Map Annotation data structures and their value. If a singe annotation is detected that is not in the Annotation enumeration
     * an error will be thrown.
     * @throws IOException
     * @throws NoSuchElementException
     */
    public static Map<Annotation, String> readConfigurationHeader(BufferedReader fileReader) throws IOException, NoSuchElementException {
        Map<Annotation, String> annoationsMap = new HashMap<Annotation, String>();
        String currentLine = null;
        do {
            currentLine = fileReader.readLine();
            if (currentLine == null || currentLine.equals("")) {
                break;
            }

            // Splits on whitespace, so both one- and two-space comment forms parse. A line with a
            // single token makes nextToken throw NoSuchElementException.
            StringTokenizer tokens = new StringTokenizer(currentLine);
            String commentString = tokens.nextToken();
            String annotationString = tokens.nextToken();
            // The value is what is left after the first occurrences of both tokens are removed.
            // For "%% @name My Run", the tokens are "%%" and "@name" and the value is "My Run".
            String value = currentLine.replaceFirst(commentString, "");
            value = value.replaceFirst(annotationString, "");
            value = value.trim();
            //convert the console friendly string to an annotation.
            Annotation annotationFound = Annotation.reverseLookup(annotationString);
            if (annotationFound == null) {
                throw new NoSuchElementException("There are no annotations in this string.");
            }
            // A repeated annotation keeps the value from its last line.
            annoationsMap.put(annotationFound, value);

        } while (!currentLine.equals(""));
        return annoationsMap;
    }
    
    
    /**
     * Positions the reader at the next line containing the name annotation.
     */
    public static void readUntilStartOfConfiguration(BufferedReader fileReader) {
        try {
            boolean foundConfigurationName = false; 
            while (!foundConfigurationName) {
                // Marks each line before reading it so that reset can step back to it. This
                // assumes the line fits within the 1024-character read-ahead limit. Lines read
                // before the name line are dropped.
                fileReader.mark(1024);
                String currentLine = fileReader.readLine();
                // Matches "@name" anywhere in the line. At end of input the loop also stops, and
                // an IOException ends the search where it is.
                if (currentLine == null || currentLine.contains(Annotation.NAME.toString())) {
                    foundConfigurationName = true;
                    fileReader.reset();
                }
            }
            
            
        } catch (IOException ex) {

        }
    }
    

    
    /**
     * Reads the lines up to the next name annotation, leaving the reader on that line, and joins all but the last of
     * them.
     */
    public static String readInMatlabExpression(BufferedReader fileReader) {
        String toReturn = "";
        try {
            ArrayList<String> expressionList = new ArrayList<String>();
            boolean foundConfigurationNameLocal = false;
            while (!foundConfigurationNameLocal) {
                fileReader.mark(1024);
                String currentLine = fileReader.readLine();
                // Stops at the next name line, or at the end of input. Reset runs only when a name
                // line was found, so that line is left for the next read.
                if (currentLine == null || currentLine.contains(Annotation.NAME.toString())) {
                    foundConfigurationNameLocal = true;
                    if (currentLine != null) {
                        fileReader.reset();
                    }
                } else {
                    expressionList.add(currentLine);
                }
            }

            if (expressionList.size() > 0) {
                // The last line gathered before the next name is dropped and the rest are joined
                // with the platform line separator. For "a", "b", "" the result is "a", a
                // separator, then "b". No gathered lines, or an IOException, gives "".
                expressionList.remove(expressionList.size() - 1);
                for (int i = 0; i < expressionList.size(); i++) {
                    toReturn += expressionList.get(i);
                    if (i < expressionList.size() - 1) {
                        toReturn += System.getProperty("line.separator");
                    }
                }
            }

        } catch (IOException ex) {

        }
        return toReturn;
    }

   

    public static Map<String, String> readPublishSettings(String propertyPrefix, BufferedReader fileReader) throws IOException {
        Map<String, String> publishSettings = new HashMap<String, String>();
        String currentLine = fileReader.readLine();
        // Reads settings until an empty line or the end of input. Each line is expected in
        // key=value form.
        while (currentLine != null && !currentLine.equals("")) {

            // The prefix is joined to "." and used as a regex. For prefix "opts", the line
            // "opts.format='html';" becomes "format='html';" and splits into "format" and
            // "'html';".
            String[] split = currentLine.replaceFirst(propertyPrefix + ".", "").split("=");

            if (split[0].equals("codeToEvaluate")) {
                // For codeToEvaluate, the value sits on the following lines up to "]", so those
                // lines are consumed here.
                String nameValue = readInCodeToEvaluate(fileReader);
                publishSettings.put(split[0], nameValue);
            } else {
                String nameValue = removeTrailingSemiColon(split[1]);                
                nameValue = nameValue.trim();
                nameValue = removeEnclosingSingleQuotes(nameValue);
                // The value is cleaned by stripping ";", trimming and removing the quotes.
                // "'html';" becomes "html", and a value that ends up empty, such as "'';", is
                // stored as null.
                nameValue = "".equals(nameValue) ? null : nameValue;
                publishSettings.put(split[0], nameValue);
            }

            currentLine = fileReader.readLine();

        }

        return publishSettings;
    }

    public static String readInCodeToEvaluate(BufferedReader fileReader) throws IOException {        
        String currentLine = fileReader.readLine();
        StringBuilder builder = new StringBuilder();
        while (currentLine != null && !currentLine.equals(CODE_TO_EVALUATE_END)) {
            // The literal line-break marker is removed only at the end of the line, then the
            // enclosing quotes are stripped and doubled quotes are undone. "'disp(''hi'')'
            // char(10) ..." becomes "disp('hi')".
            String newString = removeEnclosingSingleQuotes(currentLine.replaceFirst("\\Q" + CODE_TO_EVALUATE_LINE_BREAK + "\\E$", ""));
            newString = newString.replaceAll("''", "'");
            builder.append(newString);
            currentLine = fileReader.readLine();
            // A newline goes only between lines, not after the last one before "]". The "]" line
            // itself is consumed.
            if (currentLine != null && !currentLine.equals(CODE_TO_EVALUATE_END)) {
                builder.append(IN_MEMORY_LINE_SEPARATOR);
            }
        }
        return builder.toString();
    }

    public static void writePlainCommentAndNewLine(BufferedWriter writer, String text) throws IOException {        
        writer.write(Comment.PLAIN.toString());
        writer.write(text);
        writer.newLine();        
    }
    
    public static void writeCommentAndAnnotationAndNewline(BufferedWriter writer, Comment commentType, Annotation annoatationType, String annotationValue) throws IOException {
        // Writes the comment sign, the annotation and the value, separated by spaces. CELL with
        // NAME and "Run1" gives "%% @name Run1".
        writer.write(commentType + " ");
        writer.write(annoatationType + " ");
        writer.write(annotationValue);
        writer.newLine();
    }
    
    
    public static void writeOutRunConfigurationHeader(BufferedWriter writer, RunConfiguration configuration, Boolean mostRecentlyActioned) throws IOException {

        // The name goes on the CELL line, the one the reading scans stop at. The flag is written
        // as "true" or "false".
        writeCommentAndAnnotationAndNewline(writer,Comment.CELL, Annotation.NAME, configuration.getName());
        writeCommentAndAnnotationAndNewline(writer,Comment.PLAIN, Annotation.ASSOCIATED_FILE, configuration.getAssociatedFile().getAbsolutePath());
        writeCommentAndAnnotationAndNewline(writer,Comment.PLAIN, Annotation.MOST_RECENTLY_ACTIONED_ANNOTATION, mostRecentlyActioned.toString());
        writeCommentAndAnnotationAndNewline(writer,Comment.PLAIN, Annotation.UNIQUE_ID, configuration.getUniqueID());

    }
    
    
    
    public static void writeOutMatlabExpressionAsVariableAndNewLine(BufferedWriter writer, String variableName, String matlabExpression) throws IOException {
        
        // split drops trailing empty strings, so "a\n" writes one line, while "" still writes a
        // single empty quoted line.
        String[] multipleLines = matlabExpression.split(IN_MEMORY_LINE_SEPARATOR);

        

        writer.write(variableName + CODE_TO_EVALUATE_START); 
        writer.newLine();
        
        if (multipleLines != null) {

            // Each line is wrapped in quotes and ended with the marker. "x=1\ny=2" under the name
            // "code" gives "code=[ ...", "'x=1' char(10) ...", "'y=2' char(10) ..." and then "]".
            for (String string : multipleLines) {

                string = StringUtils.quoteSingleQuotes(string);

                writer.write("'" + string + "'");
                writer.write(CODE_TO_EVALUATE_LINE_BREAK);
                writer.newLine();
            }
        }

        writer.write(CODE_TO_EVALUATE_END);
        writer.newLine();

    }

    public static String convertPropertyToMatlabString(Property property) {
        // Converters are registered before ObjectConverterManager converts the value. The default
        // context is used when the property has none, and a null result becomes "".
        ConfigurationJideUtils.initConverters();

        ConverterContext context = property.getConverterContext() == null ? ConverterContext.DEFAULT_CONTEXT : property.getConverterContext();
        String valueAsString = ObjectConverterManager.toString(property.getValue(), property.getType(), context);
        valueAsString = valueAsString == null ? "" : valueAsString;

        // String, File and enum values are wrapped in single quotes so they form MATLAB character
        // literals. Other types are written as converted.
        if (property.getType().equals(String.class) || property.getType().equals(File.class) || property.getValue() instanceof Enum) {
            valueAsString = "'" + valueAsString + "'";
        }
        return valueAsString;
    }

    private static String removeEnclosingSingleQuotes(String rawValue) {
        // Strips only when both ends are quotes and the length is at least 2: "'" is returned
        // unchanged and "''" becomes "".
        if (rawValue != null && rawValue.length() > 1 && rawValue.charAt(0) == '\'' && rawValue.charAt(rawValue.length() - 1) == '\'') {
            rawValue = rawValue.substring(1, rawValue.length() - 1);
        }
        return rawValue;
    }

    private static String removeTrailingSemiColon(String rawValue) {
        // Removes at most one trailing semicolon, so "x;;" becomes "x;".
        if (rawValue != null && rawValue.length() > 0 && rawValue.charAt(rawValue.length() - 1) == ';') {
            rawValue = rawValue.substring(0, rawValue.length() - 1);
        }
        return rawValue;
    }
    
    
    public enum Annotation {
        VERSION("version"), NAME("name"), ASSOCIATED_FILE("associatedFile"), UNIQUE_ID("uniqueId"), MATLAB_EXPRESSION("matlabExpression"), MOST_RECENTLY_ACTIONED_ANNOTATION("mostRecentlyActioned"), PUBLISH_OPTIONS_BASED_ON("publishOptionsBasedOn");

        private final static  Map<String,Annotation> reverseMap = new HashMap<String, Annotation>();
       
        private final String fAnnotationText;

        private Annotation(String annotationText){
           
            // The stored text carries the "@" sign, so toString gives "@name", the form written to
            // and matched in files.
            fAnnotationText = "@"+annotationText;
        }
        
        public String toString(){
            return fAnnotationText;
        }
        
        public static String prepareAnnotationValueForValueOf(String annotationTextToRemoveAt) {
            // Removes "@" and uppercases, so "@name" becomes "NAME", the constant name valueOf
            // expects.
            return annotationTextToRemoveAt.replace("@", "").toUpperCase();
        }
        
        public static Annotation reverseLookup(String annotationText) {
            // The map is filled on the first lookup, keyed by the "@"-prefixed text. The lookup is
            // exact and case-sensitive, and unknown text returns null, which
            // readConfigurationHeader turns into an exception.
            if (reverseMap.isEmpty()) {
                for (Annotation annotation : Annotation.values()) {
                    reverseMap.put(annotation.fAnnotationText, annotation);
                }                
            }
            return reverseMap.get(annotationText);            
        }
        
        
        
    }

}
