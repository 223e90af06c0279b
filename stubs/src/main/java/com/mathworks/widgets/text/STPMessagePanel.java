// Stand-in for the platform's STPMessagePanel (com.mathworks.widgets.text), written from its callers.
package com.mathworks.widgets.text;

public class STPMessagePanel {
}
