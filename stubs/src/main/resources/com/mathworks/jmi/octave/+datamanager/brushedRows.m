## The brushed rows of a variable (a logical vector over its rows, or over its elements for a row
## vector) and its value, for the brushing menu's actions.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function [brushed, value] = brushedRows (var)
  global datamanager_brushing__
  value = evalin ("base", var);
  n = rows (value);
  if (n == 1)
    n = numel (value);
  endif
  brushed = false (n, 1);
  if (isstruct (datamanager_brushing__) && isfield (datamanager_brushing__, var))
    k = min (numel (datamanager_brushing__.(var).rows), n);
    brushed(1:k) = datamanager_brushing__.(var).rows(1:k);
  endif
endfunction
