## functionhintsfunc names the classes on the path (class folders @NAME) that have a method METHOD,
## for the desktop's function hints.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function names = functionhintsfunc (method)
  names = {};
  for d = strsplit (path (), pathsep ())
    for c = dir (fullfile (d{1}, '@*'))'
      try
        if (any (strcmp (methods (c.name(2:end)), method)))
          names{end+1} = c.name(2:end);
        endif
      catch
        ## not a class that the engine can list
      end_try_catch
    endfor
  endfor
  names = unique (names);
endfunction
