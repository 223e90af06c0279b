## The brushing menu's Paste: the brushed rows of the first of the variables VARS are shown at the
## command line.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function pasteLinked (~, vars, ~)
  [brushed, value] = datamanager.brushedRows (vars{1});
  if (rows (value) == 1)
    disp (value(brushed'));
  else
    disp (value(brushed, :));
  endif
endfunction
