/*
 * Table model for categorical variables that reports every column as CategoricalScalar, ignores
 * unit and description edits, and supplies a categorical-specific paste error message. A static
 * helper asks MATLAB whether an expression is protected.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.data.CategoricalScalar;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * An editor table model for a categorical variable.
 */
public class CategoricalVariableTableModel extends TabularObjectTableModel {
    
    public CategoricalVariableTableModel(WorkspaceVariable var, VarEditorDataProxy proxy) {
        super(var, proxy);
    }
    
    @Override
    public Class<?> getColumnClass(int col) {
        return CategoricalScalar.class;
    }
    
    @Override
    public void setVariableUnits(String units, int col) {
        // Can't set units at the moment.
    }

    @Override
    public void setVariableDescription(String desc, int col) {
        // Can't set description at the moment.
    }

    @Override
    public String getPasteErrorString() {
        return ArrayUtils.getResource("categorical.PasteGeneralIncompatability");
    }
    
    static boolean isVarProtected(final String expression) {
        boolean varProtected = false;
        if (Matlab.isMatlabAvailable()) {
            // The query runs on the MATLAB event queue while the calling thread waits for its
            // result.
            Future<Boolean> value = MatlabEventQueue.invoke(new MatlabCallable<Boolean>() {

                @Override
                public Boolean call() {
                    boolean canDelete = false;
                    try {
                        // An eval failure, or a result that is not exactly one element, leaves the
                        // answer false.
                        boolean[] wasProtected = (boolean[]) Matlab.mtEval("isprotected(" + expression + ");", 1);
                        if (wasProtected.length == 1) {
                            canDelete = wasProtected[0];
                        }
                    } catch (Exception mx) {
                    }
                    return canDelete;
                }

                @Override
                public void callOnEdt(Boolean val, boolean canceled) {
                }
            });
            try {
                // Blocks the calling thread for at most 5000 ms; a timeout throws and is handled
                // below.
                varProtected = value.get(5000L, TimeUnit.MILLISECONDS);
            } catch (Exception ex) {
                // Treat the variable as unprotected when the query fails.
                return false;
            }
        }
        // Also false when MATLAB is not available, because the query is then never made.
        return varProtected;
    }
}
