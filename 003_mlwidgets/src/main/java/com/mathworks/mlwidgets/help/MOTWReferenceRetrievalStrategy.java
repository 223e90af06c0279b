/*
 * Fetches reference data from the web help reference service and turns it into ReferenceData
 * objects. The constructor binds a JSON parser to the configuration's documentation set and points
 * an HTTP service client at the help endpoint. getReferenceData then sends the class-wide release
 * and doc language together with the caller's parameters and parses the reply.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.helpsearch.json.reference.ReferenceDataJsonParser;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.html.Url;
import com.mathworks.mlwebservices.WSEndPoints;
import com.mathworks.mlwidgets.help.webserviceclient.HelpReferenceServiceClient;
import com.mathworks.mlwidgets.help.webserviceclient.HelpReferenceServiceRequestInfo;
import com.mathworks.mlwidgets.help.webserviceclient.HelpReferenceServiceResponse;
import com.mathworks.mlwidgets.help.webserviceclient.JsonReferenceResponseHandler;
import com.mathworks.webservices.client.core.http.MathWorksHttpClient;

import java.util.List;
import java.util.Map;

class MOTWReferenceRetrievalStrategy {
    /**
     * These fields are static, so they are read once when the class initializes. Every instance
     * then uses the release and doc language in effect at that moment, and later preference
     * changes are not seen.
     */
    private static final String sRelease = HelpPrefs.getDocRelease();
    private static final String sDocLanguage = HelpBrowserUtils.getDocLanguageForLocale(
      DocCenterLocalizationPrefs.getDocLocale()).getDirectory();

    private final ReferenceDataJsonParser fReferenceDataJsonParser;
    private final HelpReferenceServiceClient fHelpReferenceServiceClient;

    MOTWReferenceRetrievalStrategy(final DocConfig<? extends Url> docConfig) {
        final DocumentationSet docSet = docConfig.getDocumentationSet();
        fReferenceDataJsonParser = new ReferenceDataJsonParser(docSet);
        fHelpReferenceServiceClient = new HelpReferenceServiceClient(new MathWorksHttpClient(),
                                                                     new JsonReferenceResponseHandler());
        String helpEndpoint;
        try {
            helpEndpoint = WSEndPoints.getMathWorksEndPoint()+"/help/";
        } catch (Throwable t) {
            System.err.println("Caught throwable getting help endpoint from WSEndPoints: " + t.getMessage() + ". Using https://www.docs-vendor.example/help/.");
            helpEndpoint = "https://www.docs-vendor.example/help/";
        }
        fHelpReferenceServiceClient.setEndpoint(helpEndpoint);
    }

    public List<ReferenceData> getReferenceData(final Map<String, String> params) {
        // A new request is made on each call, so parameters from one lookup do not carry into the
        // next.
        final HelpReferenceServiceRequestInfo requestInfo = new HelpReferenceServiceRequestInfo(sRelease, sDocLanguage);
        requestInfo.setParams(params);
        final HelpReferenceServiceResponse referenceServiceResponse = fHelpReferenceServiceClient.getReferences(requestInfo);
        return fReferenceDataJsonParser.createReferenceData(referenceServiceResponse.getReferenceData());
    }
}
