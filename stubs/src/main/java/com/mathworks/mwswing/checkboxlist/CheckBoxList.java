// Stand-in for the platform's CheckBoxList (com.mathworks.mwswing.checkboxlist), written from its callers.
package com.mathworks.mwswing.checkboxlist;

public class CheckBoxList {
}
