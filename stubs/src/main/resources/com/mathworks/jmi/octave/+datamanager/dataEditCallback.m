## The brushing menu's Remove (the brushed rows; with arguments {true} the rows that are not
## brushed) and Replace (the brushed rows' values by NaN) on each of the variables VARS.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function dataEditCallback (vars, varargin)
  opts = struct (varargin{:});
  for k = 1:numel (vars)
    [brushed, value] = datamanager.brushedRows (vars{k});
    if (strcmp (opts.action, "remove"))
      if (isfield (opts, "arguments") && opts.arguments)
        brushed = ! brushed;
      endif
      if (rows (value) == 1)
        value(brushed) = [];
      else
        value(brushed, :) = [];
      endif
    elseif (rows (value) == 1)
      value(brushed) = NaN;
    else
      value(brushed, :) = NaN;
    endif
    assignin ("base", vars{k}, value);
    if (strcmp (opts.action, "remove"))
      datamanager.clearLinked ([], vars(k));
    else
      datamanager.setBrushingInterval (vars{k}, 0, 0, 0, 0, "refresh", []);
    endif
  endfor
endfunction
