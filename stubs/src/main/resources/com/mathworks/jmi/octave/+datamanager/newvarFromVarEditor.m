## The brushing menu's Create: a new variable of the brushed rows of VAR, named after it (a name not
## in use).

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function newvarFromVarEditor (var)
  [brushed, value] = datamanager.brushedRows (var);
  name = [var "_brushed"];
  k = 0;
  while (true)
    try
      evalin ("base", [name ";"]);
      name = sprintf ("%s_brushed%d", var, ++k);
    catch
      break;
    end_try_catch
  endwhile
  if (rows (value) == 1)
    value = value(brushed');
  else
    value = value(brushed, :);
  endif
  assignin ("base", name, value);
  printf ("%s = %s\n", name, mat2str (value));
endfunction
