## profile runs Octave's profiler and tells the desktop's Profiler (through jmi_post) when it
## starts, stops or is cleared; profile viewer stops it and shows the report (profview) in the
## Profiler.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function retval = profile (varargin)
  if (nargin < 1)
    print_usage ();
  endif
  ## Options such as -history or -timer make no difference to Octave's profiler.
  arg = varargin{1};
  switch (arg)
    case "on"
      jmi_post ('com.mathworks.mde.profiler.OldProfiler', 'start');
      __profiler_reset__ ();
      __profiler_enable__ (true);
    case "resume"
      jmi_post ('com.mathworks.mde.profiler.OldProfiler', 'start');
      __profiler_enable__ (true);
    case "off"
      __profiler_enable__ (false);
      jmi_post ('com.mathworks.mde.profiler.OldProfiler', 'stop');
    case "clear"
      __profiler_reset__ ();
      jmi_post ('com.mathworks.mde.profiler.OldProfiler', 'clear');
    case "viewer"
      __profiler_enable__ (false);
      jmi_post ('com.mathworks.mde.profiler.OldProfiler', 'stop');
      profview (0);
    case "status"
      enabled = "off";
      if (__profiler_enable__ ())
        enabled = "on";
      endif
      retval = struct ("ProfilerStatus", enabled);
    case "info"
      [flat, tree] = __profiler_data__ ();
      retval = struct ("FunctionTable", flat, "Hierarchical", tree);
    otherwise
      error ("profile: unknown option '%s'", arg);
  endswitch
endfunction
