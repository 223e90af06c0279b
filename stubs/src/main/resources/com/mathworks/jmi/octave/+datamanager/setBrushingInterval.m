## Linked brushing of a variable's rows. The Variables editor's brush mode sends the rows brushed
## with the mouse or keys (one-based ANCHOR, LEAD and, for an extended range, MINROW and MAXROW; 0
## where unset). MODE is "set" (the anchor-to-lead rows), "add" (the whole range), "popup" (the row
## under a right click), "cache" (keep the brushing so the next interval adds to it), "clearcache"
## or "refresh" (show it again). The engine keeps the brushed rows; the editor's tables mark them in
## COLOR and the brushing menu's actions are enabled while the variable has brushed rows.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function setBrushingInterval (var, anchor, lead, minrow, maxrow, mode, color)
  global datamanager_brushing__
  [brushed, value] = datamanager.brushedRows (var);
  n = numel (brushed);
  b = struct ("rows", brushed, "cache", [], "color", [1 0 0]);
  if (isstruct (datamanager_brushing__) && isfield (datamanager_brushing__, var))
    b.cache = datamanager_brushing__.(var).cache;
    b.color = datamanager_brushing__.(var).color;
  endif
  switch (mode)
    case "cache"
      b.cache = b.rows;
    case "clearcache"
      b.cache = [];
    case {"set", "popup", "add"}
      r = [anchor lead];
      if (strcmp (mode, "add"))
        r = [r minrow(minrow > 0) maxrow(maxrow > 0)];
      endif
      b.rows = false (n, 1);
      k = min (numel (b.cache), n);
      b.rows(1:k) = b.cache(1:k);
      b.rows(max (min (r), 1):min (max (r), n)) = true;
      if (numel (color) == 3)
        b.color = double (color(:)');
      endif
  endswitch
  datamanager_brushing__.(var) = b;
  ## The brushed rows of a matrix are marked across its columns; a row vector's brushed elements
  ## are its columns.
  brushed = find (b.rows) - 1;
  if (rows (value) == 1)
    [r, c] = deal (zeros (size (brushed)), brushed);
  else
    [c, r] = meshgrid (0:columns (value) - 1, brushed);
  endif
  jmi_post ("com.mathworks.jmi.BrushingMarks", "mark", var, r(:)', c(:)', b.color);
  names = fieldnames (datamanager_brushing__);
  jmi_post ("com.mathworks.mlwidgets.array.brushing.BrushingActionFactory", "setAllVarBrushedState", ...
            names', cellfun (@(f) any (datamanager_brushing__.(f).rows), names)');
endfunction
