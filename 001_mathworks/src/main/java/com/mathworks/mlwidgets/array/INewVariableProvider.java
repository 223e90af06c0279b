/*
 * Describes a source of new-variable actions: a label, one action per creation kind, and the kinds
 * that apply to the current selection. CreationParams lists the possible kinds.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJAbstractAction;

import java.util.List;
import java.util.Map;

public interface INewVariableProvider {

    enum CreationParams {
        STRUCTURE,
        DATASET_ARRAY,
        STRING_ARRAY,
        CATEGORICAL_ARRAY,
        TABLE,
        DATETIME,
        DURATION,
        CALENDAR_DURATION,
        ALL,
        ROWS,
        COLUMNS,
        NUMERIC_ARRAY,
        CELL_ARRAY,
        SEPARATE_VARS,
        SPLIT_CELL,
    }

    String getCreationLabel();

    Map<CreationParams, MJAbstractAction> getCreationActions();

    List<CreationParams> getCreationParamsForSelection();
}
