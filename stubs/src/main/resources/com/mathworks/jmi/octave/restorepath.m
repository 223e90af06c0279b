## At start, sets the search path that savepath kept (those of its folders that still exist), then
## puts the folder OWN of the engine stand-in's functions first again.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function restorepath (own)
  f = fullfile (getenv ('ENGINE_PREFS_DIR'), 'enginepath.txt');
  if (exist (f, 'file') == 2)
    dirs = strsplit (fileread (f), pathsep ());
    path (strjoin (dirs(cellfun (@isfolder, dirs)), pathsep ()));
    addpath (own);
  endif
endfunction
