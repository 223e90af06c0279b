## The breakpoints that dbstatus lists (of the function NAME when given). With dbstop if error or
## warning set, Octave's dbstatus gives them in the field bkpt of a struct that lists those stops
## too. Conditions are as the Editor set them.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function b = jmi_breakpoints (varargin)
  b = dbstatus (varargin{:});
  if (isfield (b, 'bkpt'))
    b = b.bkpt;
  endif
  ## A condition that the Editor set is jmi_bpcond ('COND'): its condition is COND.
  for k = 1:numel (b)
    c = regexp (b(k).cond, '^jmi_bpcond \(''(.*)''\)$', 'tokens', 'once');
    if (! isempty (c))
      b(k).cond = strrep (c{1}, "''", "'");
    endif
  endfor
endfunction
