/*
 * Applies browser-specific operations to an HtmlComponent by dispatching on its runtime class
 * through a BrowserVisitor. Each public helper builds an anonymous visitor with one branch for
 * MJHtmlPanel and one for HTMLRenderer, then passes it to visitBrowser. Panels get behaviour by
 * adding RequestHandlers, while renderers are configured through their own setters. Any other
 * HtmlComponent implementation falls through visitBrowser untouched, so these helpers silently do
 * nothing for it.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.RequestHandler;
import com.mathworks.html.Url;

/**
 * Utility methods that apply an operation to an HTML browser according to its implementation.
 */
public class HtmlConversionUtils {
    /**
     * Makes external links open in the system browser. Panels get a SystemBrowserRequestHandler,
     * and renderers have the matching flag switched on.
     */
    public static void useSystemBrowserForExternalLinks(final HtmlComponent browser) {
        visitBrowser(browser, new BrowserVisitor() {
            @Override
            public void visitMJHtmlPanel(MJHtmlPanel panel) {
                panel.addRequestHandler(new SystemBrowserRequestHandler());
            }

            @Override
            public void visitHTMLRenderer(HTMLRenderer renderer) {
                renderer.setUseSystemBrowserForExternalLinks(true);
            }
        });
    }

    /**
     * Panels cannot take the handler directly, so it is wrapped in a LinkClickedRequestHandler
     * that filters requests before calling it.
     */
    public static void addLinkClickedHandler(final HtmlComponent browser, final LinkClickedHandler lcHandler) {
        visitBrowser(browser, new BrowserVisitor() {
            @Override
            public void visitMJHtmlPanel(MJHtmlPanel panel) {
                panel.addRequestHandler(new LinkClickedRequestHandler(lcHandler));
            }

            @Override
            public void visitHTMLRenderer(HTMLRenderer renderer) {
                renderer.setLinkClickedHandler(lcHandler);
            }
        });
    }

    /**
     * Only renderers can have the handler taken off again; a wrapper added to a panel by
     * addLinkClickedHandler stays registered.
     */
    public static void removeLinkClickedHandler(final HtmlComponent browser, final LinkClickedHandler lcHandler) {
        visitBrowser(browser, new BrowserVisitor() {
            @Override
            public void visitMJHtmlPanel(MJHtmlPanel panel) {
                // Nothing to do for this browser type.
            }

            @Override
            public void visitHTMLRenderer(HTMLRenderer renderer) {
                renderer.removeLinkClickedHandler(lcHandler);
            }
        });
    }

    /**
     * Double-dispatch target for visitBrowser; implementations supply one action per supported
     * browser class.
     */
    public static interface BrowserVisitor {
        void visitMJHtmlPanel(MJHtmlPanel panel);

        void visitHTMLRenderer(HTMLRenderer renderer);
    }

    /**
     * Adapts a LinkClickedHandler to the panel's request-handler chain.
     */
    private static class LinkClickedRequestHandler implements RequestHandler {
        private final LinkClickedHandler fHandler;

        private LinkClickedRequestHandler(LinkClickedHandler handler) {
            fHandler = handler;
        }

        /**
         * Returning true consumes the request after handing its URL to the handler; returning
         * false lets the panel carry on with its normal loading.
         */
        public boolean handleRequest(BrowserRequest request) {
            if (isClickOnNonTargetLink(request)) {
                fHandler.linkClicked(request.getUrl());

                return true;
            } else {
                return false;
            }
        }

        /**
         * Only user-initiated requests count, and a request where isChangeOfUrlParts reports a
         * TARGET change is left to the browser instead of being reported as a click.
         */
        private static boolean isClickOnNonTargetLink(BrowserRequest request) {
            return request.getOrigin() == BrowserRequest.Origin.USER_INTERACTION
                    && !request.isChangeOfUrlParts(Url.UrlPart.TARGET);
        }
    }

    /**
     * Panels are cleared by navigating to about:blank, and renderers use their own clear method.
     */
    public static void clearBrowser(final HtmlComponent browser) {
        visitBrowser(browser, new BrowserVisitor() {
            @Override
            public void visitMJHtmlPanel(MJHtmlPanel panel) {
                panel.setCurrentLocation("about:blank");
            }

            @Override
            public void visitHTMLRenderer(HTMLRenderer renderer) {
                renderer.clearBrowser();
            }
        });
    }

    public static void setFileNotFoundTemplate(final HtmlComponent browser, final String fileName) {
        visitBrowser(browser, new BrowserVisitor() {
            @Override
            public void visitMJHtmlPanel(MJHtmlPanel panel) {
                // No custom template support in this browser.
            }

            @Override
            public void visitHTMLRenderer(HTMLRenderer renderer) {
                renderer.setFileNotFoundTemplate(fileName);
            }
        });
    }

    /**
     * Renderers build the not-found page text for the given file and show it as their content,
     * while panels are left unchanged.
     */
    public static void setFileNotFoundText(final HtmlComponent browser, final String missingFile) {
        visitBrowser(browser, new BrowserVisitor() {
            @Override
            public void visitMJHtmlPanel(MJHtmlPanel panel) {
                // No custom template support in this browser.
            }

            @Override
            public void visitHTMLRenderer(HTMLRenderer renderer) {
                renderer.setHtmlText(renderer.getFileNotFoundText(missingFile));
            }
        });
    }

    public static void visitBrowser(final HtmlComponent browser, final BrowserVisitor visitor) {
        if (browser instanceof MJHtmlPanel) {
            visitor.visitMJHtmlPanel((MJHtmlPanel) browser);
        } else if (browser instanceof HtmlComponentAdapter) {
            // An HtmlComponentAdapter is assumed to wrap an HTMLRenderer as its component, which
            // is how the factory's renderer builder creates it; any other wrapped component would
            // fail this cast.
            visitor.visitHTMLRenderer((HTMLRenderer) browser.getComponent());
        }
    }
}
