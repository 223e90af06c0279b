/*
 * Groups part diff sets for a live code package. Its one child treats the part at
 * /matlab/document.xml as a root and every other part as a child. The root set reports a part as
 * handled when any child reports it as a root.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.opc.ParentPartDiffSet;
import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.comparisons.opc.PartDiffSet;
import com.mathworks.comparisons.opc.PartUtils;

import java.util.Arrays;
import java.util.Collection;

public class MLXRootPartDiffSet extends ParentPartDiffSet {
    private static final String MLX_DOCUMENT_PART_PATH = "/matlab/document.xml";

    public MLXRootPartDiffSet() {
        super(getChildPartDiffSets());
    }

    private static Collection<MLXPartDiffSet> getChildPartDiffSets() {
        return Arrays.asList(
            new MLXPartDiffSet() {
                @Override
                public boolean isHandledRoot(final PartComparisonSource partComparisonSource) {
                    // PartUtils.pathEquals is used rather than String.equals, so the path is
                    // compared under its rules.
                    return PartUtils.pathEquals(partComparisonSource.getPart().getPath(), MLX_DOCUMENT_PART_PATH);
                }

                public boolean isHandledChild(final PartComparisonSource cSource) {
                    return !PartUtils.pathEquals(cSource.getPart().getPath(), MLX_DOCUMENT_PART_PATH);
                }
            }
        );
    }

    @Override
    public boolean isHandledRoot(final PartComparisonSource partComparisonSource) {
        // Returns at the first child that claims the part; with the single child here, the answer
        // equals that child's.
        for (PartDiffSet diffSet : getChildren()) {
            if (diffSet.isHandledRoot(partComparisonSource)) {
                return true;
            }
        }

        return false;
    }
}
