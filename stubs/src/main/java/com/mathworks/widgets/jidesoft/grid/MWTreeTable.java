// Stand-in for the platform's grid classes (com.mathworks.widgets.jidesoft.grid), written from its callers.
package com.mathworks.widgets.jidesoft.grid;

public class MWTreeTable {
}
