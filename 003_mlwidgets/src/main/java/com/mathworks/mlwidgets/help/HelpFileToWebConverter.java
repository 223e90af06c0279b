/*
 * Turns a help path into the address of the same page in the web documentation. The path is parsed
 * as a Url and the transformer decides the result by URL kind: web addresses are kept as their
 * text, file addresses are mapped through a builder made from the web doc configuration, and
 * custom-protocol addresses give null. The conversion runs once in the constructor, and getWebPath
 * only returns the stored result.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;

import java.net.MalformedURLException;

public class HelpFileToWebConverter {
    /**
     * Web address fixed at construction; null when the path did not parse, used a custom protocol,
     * or mapped to a non-web URL.
     */
    private final String fWebPath;

    HelpFileToWebConverter(String path) throws MalformedURLException {
        this(path, buildDocConfigUrlBuilder());
    }

    /**
     * Swallows MalformedURLException and returns null, which the assertion in the private
     * constructor rejects when assertions are enabled.
     */
    private static DocConfigUrlBuilder buildDocConfigUrlBuilder() {
        try {
            return new DocConfigUrlBuilder(DocCenterDocConfig.getWebConfig());
        } catch (MalformedURLException ignored) {
        }
        return null;
    }

    private HelpFileToWebConverter(String path, DocConfigUrlBuilder docConfigUrlBuilder) {
        assert docConfigUrlBuilder != null : "HelpFileToWebConverter must be created with a valid DocConfigUrlBuilder.";
        fWebPath = convertToWebPath(path, docConfigUrlBuilder);
    }

    private static String convertToWebPath(String path, DocConfigUrlBuilder docConfigUrlBuilder) {
        try {
            Url url = Url.parse(path);
            UrlTransformer<String> transformer = new ConvertToWebPathTransformer(docConfigUrlBuilder);
            return transformer.transformUrl(url);
        } catch (MalformedURLException ignored) {
            return null;
        }
    }

    private static class ConvertToWebPathTransformer extends UrlTransformer<String> {
        private final DocConfigUrlBuilder iDocConfigUrlBuilder;

        private ConvertToWebPathTransformer(DocConfigUrlBuilder docConfigUrlBuilder) {
            iDocConfigUrlBuilder = docConfigUrlBuilder;
        }

        protected String transformWebUrl(WebUrl url) {
            return url.toString();
        }

        protected String transformFileUrl(FileUrl url) {
            Url record = iDocConfigUrlBuilder.getUrlForDocConfig(url);
            // A file URL that the builder maps to anything other than a web URL, for example
            // another file URL, gives null rather than a local path.
            return (record.getType() == Url.UrlType.WEB) ? record.toString() : null;
        }

        protected String transformCustomProtocolUrl(CustomProtocolUrl url) {
            return null;
        }
    }

    String getWebPath() {
        return fWebPath;
    }
}
