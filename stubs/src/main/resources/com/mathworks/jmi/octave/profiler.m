## profiler opens the desktop's Profiler at its first page (through jmi_post).

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function profiler ()
  jmi_post ('com.mathworks.mde.profiler.OldProfiler', 'invoke');
endfunction
