## pathtool opens the desktop's Set Path dialog (through the path browser service).

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function pathtool ()
  jmi_post ('com.mathworks.mlservices.MLPathBrowserServices', 'invoke');
endfunction
