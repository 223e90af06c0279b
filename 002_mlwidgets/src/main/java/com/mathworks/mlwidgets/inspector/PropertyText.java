/*
 * Declares the inspector's own MJTextField subclass with no added members.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.mwswing.MJTextField;

class PropertyText extends MJTextField {
}
