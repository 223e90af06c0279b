## mdbfileonpath tells whether a file runs when its name is typed. It returns the file that runs for
## that name (the file itself when none does), a status (0: neither on the path nor in the current
## folder; 1: it runs; 2: a file of that name in the current folder runs instead; 3: another file or
## function of that name on the path runs instead; 8: its name is not one that can be run) and the
## command that installs its package (none here).

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function [f, status, install] = mdbfileonpath (file, resolve)
  install = '';
  if (nargin > 1 && resolve && ! isempty (canonicalize_file_name (file)))
    file = canonicalize_file_name (file);
  endif
  f = file;
  [~, name] = fileparts (file);
  if (! isvarname (name))
    status = 8;
  else
    w = which_file (name);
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

## Which file runs for the name (asked where no variable of the caller's can hide it). A file that
## does not parse makes which fail: it is still the file that runs (and shows its parse error).
function jmi_w__ = which_file (jmi_n__)
  try
    jmi_w__ = which (jmi_n__);
  catch
    jmi_w__ = file_in_loadpath ([jmi_n__ '.m']);
  end_try_catch
endfunction
