## The Editor's request to set the breakpoint BP (a struct of file, line, cond) in FILE, through
## dbstop; it answers with a successful installation result, or fails with dbstop's error.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function result = setBreakpoint (file, bp)
  [~, name] = fileparts (file);
  if (isempty (bp.cond))
    eval (sprintf ('dbstop in %s at %d', name, bp.line));
  else
    ## The condition runs through jmi_bpcond, which gives the frame back its ans.
    eval (sprintf ('dbstop in %s at %d if jmi_bpcond (''%s'')', name, bp.line, strrep (bp.cond, "'", "''")));
  endif
  result = jmi_call ('com.mathworks.mde.editor.breakpoints.BreakpointInstallationResult', ...
                     'createSuccessfulResult', jmi_java ('java.io.File', file));
endfunction
