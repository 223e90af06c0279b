package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.recordlist.AbstractRecordlistModel;

public abstract class StructureModel extends AbstractRecordlistModel
{
    public abstract String getStructureName();
    
    // re-fetch the data backing this model
    public abstract void updateData();
}
