/*
 * Collects pairs of a completion observer and a MATLAB function string, then evaluates them in one
 * MATLAB call. eval() passes all the function strings, the static workspace-listener-suspend flag
 * and the selected-variables string to one MATLAB function. Each boolean result is reported to the
 * observer at the same index.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.util.Pair;

import java.util.ArrayList;
import java.util.List;

// Evaluates plot action functions in one batch call
public class PlotActionEvaluator
{
    private List< Pair< CompletionObserver, String > > fFilterableItems =
        new ArrayList< Pair< CompletionObserver, String > >();

    private String fSelectedVariables;
    /**
     * Must be set before eval(), since the value is passed as the third argument of the MATLAB
     * call.
     */
    void setSelectedVariables(String v)
    {
        fSelectedVariables = v;
    }

    void addEvalItem( CompletionObserver o, String func )
    {
        fFilterableItems.add( new Pair< CompletionObserver, String >( o, func ));
    }

    void eval()
    {
        assert NativeMatlab.nativeIsMatlabThread();
        List<String> funcList = new ArrayList<String>();
        List<CompletionObserver> observerList = new ArrayList<CompletionObserver>();
        for( Pair< CompletionObserver, String > item : fFilterableItems )
        {
            funcList.add( item.getSecond() );
            observerList.add(item.getFirst());
        }

        try
        {
            boolean[] filterResult = (boolean[])  Matlab.mtFevalNoBreakpoints(
                    "internal.matlab.plotpicker.evalPlotActionStrings",
                    new Object[]{funcList.toArray(new String[1]),
                      sAllowWorkspaceListenerSuspend, fSelectedVariables}, 1);

            // Observer i receives result i; only as many observers are called as there are results
            // returned.
            for( int i = 0; i < filterResult.length; i++ )
            {
                // status 0: completed normally
                observerList.get(i).completed( 0, filterResult[i] );
            }
        }
        catch(Exception ex)
        {
            // If the call fails, every registered observer is told with status 2 and false.
            for( int i = 0; i < funcList.size(); i++ )
            {
                // status 2: evaluation failed
                observerList.get(i).completed( 2, false );
            }
        }
	}

    /**
     * This flag is static, so it applies to every evaluator's later eval() calls.
     */
    public static void setAllowWorkspaceListenerSuspend(boolean allow)
    {
        sAllowWorkspaceListenerSuspend = allow;
    }
	private static boolean sAllowWorkspaceListenerSuspend = true;
}
