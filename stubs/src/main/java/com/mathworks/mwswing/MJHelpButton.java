// Stand-in for the platform's mwswing classes (com.mathworks.mwswing), written from their callers.
package com.mathworks.mwswing;

public class MJHelpButton extends com.mathworks.mwswing.MJButton {
}
