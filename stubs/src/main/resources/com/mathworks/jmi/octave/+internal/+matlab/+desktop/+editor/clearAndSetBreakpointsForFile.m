## The Editor's request to replace the breakpoints of FILE by BPS (a cell of structs of file, line,
## cond); it answers as setBreakpoint does.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function result = clearAndSetBreakpointsForFile (file, bps)
  [~, name] = fileparts (file);
  for b = jmi_breakpoints (name)'
    eval (sprintf ('dbclear in %s at %d', name, b.line));
  endfor
  result = jmi_call ('com.mathworks.mde.editor.breakpoints.BreakpointInstallationResult', ...
                     'createSuccessfulResult', jmi_java ('java.io.File', file));
  for k = 1:numel (bps)
    result = internal.matlab.desktop.editor.setBreakpoint (file, bps{k});
  endfor
endfunction
