## Brings the current figure to the front after a plot made from the desktop.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function focusCurrentFigure ()
  if (! isempty (get (0, "currentfigure")))
    figure (gcf ());
  endif
endfunction
