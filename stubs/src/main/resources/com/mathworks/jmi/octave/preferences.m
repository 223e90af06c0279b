## preferences opens the desktop's Preferences dialog (through the desktop's preferences dialog
## services) at the page that the area names (e.g. preferences ('Colors')), or without one at the
## page last shown.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function preferences (area)
  if (nargin == 0)
    jmi_post ('com.mathworks.mlservices.MLPrefsDialogServices', 'showLastPrefsDialog', jmi_call ());
  else
    jmi_post ('com.mathworks.mlservices.MLPrefsDialogServices', 'showPrefsDialog', area);
  endif
endfunction
