## The Editor's request to clear the breakpoint BP (a struct of file, line, cond) in FILE, through
## dbclear.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function clearBreakpoint (file, bp)
  [~, name] = fileparts (file);
  eval (sprintf ('dbclear in %s at %d', name, bp.line));
endfunction
