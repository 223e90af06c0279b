## ACTION 'defaultshow' says whether the plot type ID can plot ARGS, the values of the selected
## variables: real numbers (or logicals), not all scalars; one or two of them (scatter two, hist
## one), two of the same number of elements.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function ok = plotpickerfunc (action, id, params, args)
  ok = false;
  if (! strcmp (action, "defaultshow") || isempty (args) || numel (args) > 2)
    return;
  endif
  for i = 1:numel (args)
    a = args{i};
    if (! (isnumeric (a) || islogical (a)) || ! isreal (a) || isempty (a) || ndims (a) > 2)
      return;
    endif
  endfor
  if (all (cellfun (@numel, args) < 2))
    return;
  endif
  switch (id)
    case "scatter"
      ok = numel (args) == 2 && numel (args{1}) == numel (args{2});
    case "hist"
      ok = numel (args) == 1;
    otherwise
      ok = numel (args) == 1 || numel (args{1}) == numel (args{2});
  endswitch
endfunction
