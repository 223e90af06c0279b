## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine): the breakpoints that dbstatus
## lists (of the function NAME when given). With dbstop if error or warning set, Octave's dbstatus
## gives them in the field bkpt of a struct that lists those stops too.
function b = jmi_breakpoints (varargin)
  b = dbstatus (varargin{:});
  if (isfield (b, 'bkpt'))
    b = b.bkpt;
  endif
endfunction
