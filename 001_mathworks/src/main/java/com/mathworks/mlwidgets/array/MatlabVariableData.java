package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mlservices.WorkspaceVariable;

/**
 * Encapsulate MATLAB data
 *
 * This class also encapsulates an interest with the array looper. Creators of this object
 * must call cleanup when they are done with this object so the interest can be canceled.
 */
public final class MatlabVariableData
{
    /**
     * Size limits: 0x80000 is 524288 elements and 0x10000 is 65536.
     */
    public static final int MAX_ELEMENTS = 0x0080000; // 512 K
    public static final int MAX_LENGTH = 0x10000; // 64K

    private int fType;
    private WorkspaceVariable fVariable;

    MatlabVariableData(WorkspaceVariable variable)
    {
        fVariable = variable;
        initialize();
        // Registers with the array looper, so the owner must call cleanup to cancel that interest.
        registerInterests();
    }

    private void initialize()
    {
        fType = 0;
    }

    private void registerInterests()
    {
        ArrayLooper.register(this);
        // Asks for a reference at once so the type is filled in after registration.
        refresh(); // initialize state
    }

    private void unregisterInterests()
    {
        ArrayLooper.unregister(this);
    }

    void cleanup()
    {
        unregisterInterests();
    }

    int getType()
    {
        return fType;
    }

    WorkspaceVariable getVariable()
    {
        return fVariable;
    }


    private void refresh()
    {
        ArrayLooper.getRef(this);
    }

    void gotRef(MLArrayRef arrayRef)
    {
        // A null reference leaves the type unchanged, which starts at 0.
        if (arrayRef != null) {
            fType = arrayRef.getType();
        }
    }

    void gotInterest(int interest)
    {
        // Only Integer.MIN_VALUE starts a new refresh; any other value is ignored.
        if (interest == Integer.MIN_VALUE) {
            refresh();
        }
    }
}
