package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.SeeAlsoLink;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceEntityRequest;
import com.mathworks.html.FileUrl;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.DocCenterReferenceRetrievalStrategy;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.WordUtils;

/**
 * Builds the HTML-marked text that command-line help shows for a reference entry taken from the
 * doc center data.
 */
public class CommandLineHelp {
    /**
     * Static, so it applies to every caller in the process.
     */
    private static boolean fLoggingEnabled = false;
    
    public static void setLogging(boolean isLoggingEnabled) {
        fLoggingEnabled = isLoggingEnabled;
    }
    
    public static boolean getLogging() {
        return fLoggingEnabled;
    }
    
    public static String getHelp(String functionName) {
        return getHelp(functionName,"");
    }
    
    /**
     * Returns null when no reference data matches the name; toolboxName must not be null because
     * isEmpty is called on it.
     */
    public static String getHelp(String functionName, String toolboxName) {
        String referenceString = null;

        RefEntityType funcType = RefEntityType.FUNCTION;
        RefEntityType blockType = RefEntityType.BLOCK;
        RefEntityType methodType = RefEntityType.METHOD;
        RefEntityType systemType = RefEntityType.SYSTEM_OBJECT;

        // Only functions, blocks, methods and system objects are looked up
        
        ReferenceEntityRequest request = new ReferenceEntityRequest(functionName,
            new RefEntityType[]{ funcType, blockType, methodType, systemType});
     
        List<ReferenceData> data = DocCenterReferenceRetrievalStrategy.createDataRetriever().getReferenceData(request);
        
        // Found reference data for the name
        if (!data.isEmpty()) {

            
            ReferenceData chosenOne = data.get(0);

            // Use the entry from the given toolbox if one matches,
            // otherwise the first in the list
            if (!toolboxName.isEmpty()) {
                for (int i = 0 ; i < data.size() ; i++) {
                    // Matching uses the doc set display name, and only the first exact match wins.
                    if (data.get(i).getDocSetItem().getDisplayName().equals(toolboxName)) {
                        chosenOne = data.get(i);
                        break;
                    }
                }
            }

            // Get syntax section
            List<String> syntaxLines = chosenOne.getSyntaxLines();

            // Get Name and purpose section
            String nameAndPurpose = functionName + " - ";
            nameAndPurpose += chosenOne.getPurposeLine() + "\n\n";

            // Get description section
            // Wraps lines so that each line is no more than 80 characters
            String description = "    ";
            // Wraps at 80 columns and indents each new line by four spaces, so the first line gets
            // its indent from the prefix above.
            description += WordUtils.wrap(chosenOne.getDescription(), 80, "\n    ", false) + "\n\n";

            // Put name, purpose, description and syntax into the return string
            referenceString = nameAndPurpose + description;

            for (String syntaxLine : syntaxLines) {
                String line = "    " + syntaxLine + "\n";
                referenceString += line;
            }
            
            // Replace name with bolded version of name in syntax and description
            referenceString = referenceString.replaceAll(functionName, "<strong>" + functionName + "</strong>");

            String refPageUrl = getRefPageUrl(chosenOne);

            referenceString += "\n    Reference page in Help browser\n";
            referenceString += "       <a href = \"" + refPageUrl + "\">" + functionName + "</a>\n";

            // Get and display all the see also links ---------
            List<SeeAlsoLink> seeAlsoList = chosenOne.getSeeAlsoLinks();
            
            if (!seeAlsoList.isEmpty()) {
                
                referenceString += "\n    Related pages in Help browser\n       ";
                
                String seeAlsoString = "";
                // Replace spaces with "-" and mark the end with "XX" so that each label
                // stays one word for wrapping and can be found again afterwards
                for (SeeAlsoLink link : seeAlsoList) {
                    // For example, "Plot Options" becomes "Plot-OptionsXX", which stays one word
                    // for the wrapper and is easy to find again.
                    String nameLabel = link.getLabel().replaceAll(" ", "-") + "XX";
                    seeAlsoString += nameLabel + ", ";
                }

                // Wraps text to be 100 characters
                seeAlsoString = seeAlsoString.substring(0, seeAlsoString.length() - 2);
                seeAlsoString = WordUtils.wrap(seeAlsoString, 100, "\n       ", false);

                for (SeeAlsoLink link : seeAlsoList) {
                    String underscoreLabel = link.getLabel().replaceAll(" ", "-") + "XX";
                    String path = MLHelpServices.getDocRoot() + "/" + link.getDocSetItem().getShortName() + "/"
                                      + link.getRelativePath();
                    // replaceFirst replaces only the first match, so a label listed twice links
                    // each copy in turn.
                    seeAlsoString = seeAlsoString.replaceFirst(Pattern.quote(underscoreLabel), Matcher.quoteReplacement("<a href = \"" + path + "\">"
                                                                                   + link.getLabel() + "</a>"));
                }

                referenceString += seeAlsoString + "\n";
            }

            if (fLoggingEnabled) {
                // Printing out all of the returned data for debugging
                for (int i = 0 ; i < data.size() ; i++) {
                    String res = data.get(i).getDocSetItem().getShortName() + " ";
                    res += data.get(i).getRelativePath() + " ";
                    res += data.get(i).getType().toString();
                    System.out.println(res);
                }
                System.out.println("\n");
            }
        }

        return referenceString;
    }

    private static String getRefPageUrl(ReferenceData data) {
        // The link always points at the local installed doc, whatever config is current.
        return ((FileUrl)((DocConfig) DocCenterDocConfig.getLocalConfig()).getDocRoot()
                            .buildDocSetItemUrl(data.getDocSetItem(), data.getRelativePath()))
                                .toString();
    }
}
