// Stand-in for the desktop services layer (com.mathworks.mlservices): the registrar that gives the property inspector.
package com.mathworks.mlservices;

public interface MLInspectorRegistrar {
    MLInspector getInspector();
}
