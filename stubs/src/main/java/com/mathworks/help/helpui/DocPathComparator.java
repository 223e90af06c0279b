// Stand-in for the platform's com.mathworks.help.helpui class DocPathComparator, written from its callers.
package com.mathworks.help.helpui;

public class DocPathComparator {
}
