## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine): the engine's mdbfileonpath tells
## whether a file runs when its name is typed. It returns the file that runs for that name (the
## file itself when none does), a status (0: neither on the path nor in the current folder; 1: it
## runs; 2: a file of that name in the current folder runs instead; 3: another file or function
## of that name on the path runs instead; 8: its name is not one that can be run; 17: a variable
## of that name hides it) and the command that installs its package (none here).
function [f, status, install] = mdbfileonpath (file, resolve)
  install = '';
  if (nargin > 1 && resolve && ! isempty (canonicalize_file_name (file)))
    file = canonicalize_file_name (file);
  endif
  f = file;
  [~, name] = fileparts (file);
  if (! isvarname (name))
    status = 8;
  elseif (evalin ('base', sprintf ('exist (''%s'', ''var'')', name)))
    status = 17;
    f = name;
  else
    w = evalin ('base', sprintf ('which (''%s'')', name));
    if (isempty (w))
      status = 0;
    elseif (strcmp (canonicalize_file_name (w), canonicalize_file_name (file)))
      status = 1;
    else
      f = w;
      status = 2 + ! strcmp (fileparts (canonicalize_file_name (w)), pwd ());
    endif
  endif
endfunction
