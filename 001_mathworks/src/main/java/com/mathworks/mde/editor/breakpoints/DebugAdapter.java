/*
 * A listener that does nothing, so subclasses override only the debug callbacks they need.
 * Breakpoint here is a type parameter, not a class.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.matlab.api.debug.DebugListener;

import java.io.File;
import java.util.Collection;

public class DebugAdapter<Breakpoint> implements DebugListener<Breakpoint>
{

    @Override
    public void breakpointsAdded(Collection<Breakpoint> breakpoints)
    {

    }

    @Override
    public void breakpointsRemoved(Collection<Breakpoint> breakpoints)
    {

    }

    @Override
    public void breakpointHit(int breakpoint, File file)
    {

    }

    @Override
    public void errorInBreakpointExpression(int breakpoint, File file, String message)
    {

    }

    @Override
    public void breakpointsCleared()
    {

    }

}
