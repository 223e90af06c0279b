## For the Plots gallery, whether each plot type can plot the selected variables. FUNCS holds a
## function (as text) of each plot type, SELECTED the selected variables as a cell array expression;
## gives one true or false for each.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function ok = evalPlotActionStrings (funcs, allowsuspend, selected)
  funcs = cellstr (funcs);
  ok = false (1, numel (funcs));
  try
    ## an assignment, so that the base workspace's ans stays as it is
    evalin ("base", ["plotpicker_args__ = " selected ";"]);
    args = evalin ("base", "plotpicker_args__");
    evalin ("base", "clear plotpicker_args__");
  catch
    return;
  end_try_catch
  for i = 1:numel (funcs)
    try
      f = eval (funcs{i});
      ok(i) = logical (f (args));
    catch
      ok(i) = false;
    end_try_catch
  endfor
endfunction
