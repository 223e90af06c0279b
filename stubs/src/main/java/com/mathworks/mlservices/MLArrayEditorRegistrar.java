// Stand-in for the desktop services layer (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

public interface MLArrayEditorRegistrar {

    MLArrayEditor getArrayEditor();
}
