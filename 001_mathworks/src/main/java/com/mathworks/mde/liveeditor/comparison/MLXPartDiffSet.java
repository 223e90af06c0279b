package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.opc.PartDiffSet;

/**
 * Part difference set for MLX files.
 */
public interface MLXPartDiffSet extends PartDiffSet {
}
