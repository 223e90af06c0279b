## The brushing menu's Copy: the brushed rows of the first of the variables VARS go to the clipboard
## as text.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function copyLinked (~, vars, ~)
  [brushed, value] = datamanager.brushedRows (vars{1});
  if (rows (value) == 1)
    value = value(brushed');
  else
    value = value(brushed, :);
  endif
  jmi_post ("com.mathworks.jmi.BrushingMarks", "copy", mat2str (value));
endfunction
