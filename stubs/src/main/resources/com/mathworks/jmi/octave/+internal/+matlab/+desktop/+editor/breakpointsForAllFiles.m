## The breakpoints that the engine holds (dbstatus), as a Java list of the Editor's breakpoints
## (zero-based lines).

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function list = breakpointsForAllFiles ()
  bps = {};
  for b = jmi_breakpoints ()'
    bps{end+1} = jmi_call ('com.mathworks.mde.editor.breakpoints.MatlabBreakpoint', 'create', ...
                           b.line - 1, b.cond, jmi_java ('java.io.File', b.file));
  endfor
  list = jmi_call ('java.util.Arrays', 'asList', bps);
endfunction
