// Stand-in for the platform's desk classes (com.mathworks.mwswing.desk), written from its callers.
package com.mathworks.mwswing.desk;

public class DTComponentMover {
}
