// Stand-in for the platform's CheckBoxTreeUtils (com.mathworks.mwswing.checkboxtree), written from its callers.
package com.mathworks.mwswing.checkboxtree;

public class CheckBoxTreeUtils {
}
