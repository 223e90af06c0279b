/*
 * Turns a local documentation path into a web Url once, at construction. Web URLs pass through
 * unchanged, file URLs are mapped by a DocConfigUrlBuilder and kept only when the mapping yields a
 * web URL, and custom-protocol URLs give null. A path that cannot be parsed also gives null, which
 * getWebPath reports as a null string.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;
import com.mathworks.mlwidgets.help.docconfig.WebDocConfig;

import java.net.MalformedURLException;

/**
 * Documentation-specific class that converts a docconfig-prefixed file location into actual web path.
 */
public class HelpFileToWebConverter {
    final private Url fWebUrl;

    HelpFileToWebConverter(String localPath) throws MalformedURLException {
        // The single-argument form maps through a builder backed by the web doc configuration.
        this(localPath, buildDocConfigUrlBuilder());
    }
    private static DocConfigUrlBuilder buildDocConfigUrlBuilder() {
        return new DocConfigUrlBuilder(new WebDocConfig());
    }

    HelpFileToWebConverter(String localPath, DocConfigUrlBuilder docConfigUrlBuilder) {
        // Checked only when assertions are enabled; otherwise a null builder fails only when a
        // file URL is transformed.
        assert docConfigUrlBuilder != null : "HelpFileToWebConverter must be created with a valid DocConfigUrlBuilder.";
        fWebUrl = convertToWebPath(localPath, docConfigUrlBuilder);
    }

    private static Url convertToWebPath(String localPath, DocConfigUrlBuilder docConfigUrlBuilder) {
        try {
            Url url = Url.parse(localPath);
            return new ConvertToWebPathTransformer(docConfigUrlBuilder).transformUrl(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private static class ConvertToWebPathTransformer extends UrlTransformer<Url> {
        private final DocConfigUrlBuilder iDocConfigUrlBuilder;

        private ConvertToWebPathTransformer(DocConfigUrlBuilder docConfigUrlBuilder) {
            iDocConfigUrlBuilder = docConfigUrlBuilder;
        }

        @Override
        protected Url transformWebUrl(WebUrl webUrl) {
            return webUrl;
        }

        @Override
        protected Url transformFileUrl(FileUrl fileUrl) {
            Url url = iDocConfigUrlBuilder.getUrlForDocConfig(fileUrl);
            // A file location with no web counterpart in the doc config yields null rather than a
            // file URL.
            return (url.getType() == Url.UrlType.WEB) ? url : null;
        }

        @Override
        protected Url transformCustomProtocolUrl(CustomProtocolUrl customProtocolUrl) {
            // Custom-protocol locations have no web form, so they always convert to null.
            return null;
        }
    }

    String getWebPath() {
        return (fWebUrl != null) ? fWebUrl.toString() : null;
    }

    Url getWebUrl() {
        return fWebUrl;
    }
}
