// Stand-in for the platform's bean editors (com.mathworks.beans.editors), written from their callers: a property editor with the platform's additions (none of them called here).
package com.mathworks.beans.editors;

public interface EnhancedPropertyEditor extends java.beans.PropertyEditor {
}
