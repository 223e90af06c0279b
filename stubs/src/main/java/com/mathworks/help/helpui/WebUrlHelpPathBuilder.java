// Stand-in for the platform's com.mathworks.help.helpui class WebUrlHelpPathBuilder, written from its callers.
package com.mathworks.help.helpui;

public class WebUrlHelpPathBuilder {
}
