// Stand-in for the platform's debug classes (com.mathworks.matlab.api.debug), written from their callers.
package com.mathworks.matlab.api.debug;

public class BreakpointStyle {
}
