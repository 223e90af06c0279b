// Stand-in for the platform's mlx classes (com.mathworks.services.mlx), written from their callers.
package com.mathworks.services.mlx;

public class OpcUtils {
    public static java.lang.String getMATLABCode(com.mathworks.services.opc.OpcPackage a0) { return null; }
}
