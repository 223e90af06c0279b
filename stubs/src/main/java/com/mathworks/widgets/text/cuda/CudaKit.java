// Stand-in for the platform's CUDA text widgets (com.mathworks.widgets.text.cuda): the editor kit of CUDA text.
package com.mathworks.widgets.text.cuda;

public class CudaKit extends com.mathworks.widgets.text.MWKit {
    public CudaKit() { super("text/x-cuda"); }
}
