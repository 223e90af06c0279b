## savepath keeps the search path in the engine stand-in's own preferences folder
## (ENGINE_PREFS_DIR, the desktop's), not in the user's ~/.octaverc; restorepath sets it again when
## the engine starts. Given a file name, it writes the path there as a path definition function
## (path2rc). 0 is success.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function status = savepath (file)
  if (nargin > 0)
    status = path2rc (file);
    return;
  endif
  fid = fopen (fullfile (getenv ('ENGINE_PREFS_DIR'), 'enginepath.txt'), 'w');
  status = double (fid < 0);
  if (fid >= 0)
    fputs (fid, path ());
    fclose (fid);
  endif
endfunction
