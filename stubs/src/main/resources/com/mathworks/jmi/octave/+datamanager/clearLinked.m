## The brushing menu's Clear: no row of the variables VARS stays brushed.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function clearLinked (~, vars)
  global datamanager_brushing__
  for k = 1:numel (vars)
    if (isstruct (datamanager_brushing__) && isfield (datamanager_brushing__, vars{k}))
      datamanager_brushing__.(vars{k}).rows(:) = false;
      datamanager_brushing__.(vars{k}).cache = [];
    endif
    datamanager.setBrushingInterval (vars{k}, 0, 0, 0, 0, "refresh", []);
  endfor
endfunction
