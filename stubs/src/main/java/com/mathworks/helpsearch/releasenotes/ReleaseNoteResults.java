// Stand-in for the platform's com.mathworks.helpsearch.releasenotes class ReleaseNoteResults, written from its callers.
package com.mathworks.helpsearch.releasenotes;

public class ReleaseNoteResults {
}
