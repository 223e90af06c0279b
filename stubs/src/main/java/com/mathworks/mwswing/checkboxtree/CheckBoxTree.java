// Stand-in for the platform's CheckBoxTree (com.mathworks.mwswing.checkboxtree), written from its callers.
package com.mathworks.mwswing.checkboxtree;

public class CheckBoxTree {
}
