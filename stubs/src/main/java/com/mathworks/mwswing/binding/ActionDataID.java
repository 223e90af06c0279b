// Stand-in for the platform's ActionDataID (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

public class ActionDataID {
}
