## The host function that the Workspace browser calls once the engine is up, to set up the engine's
## preferences. Octave keeps its preferences (getpref/setpref) in the folder prefdir names; this
## makes sure that folder exists.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function initprefs ()
  d = prefdir ();
  if (! isfolder (d))
    mkdir (d);
  endif
endfunction
