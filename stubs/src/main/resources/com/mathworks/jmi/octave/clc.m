## clc clears the desktop's Command Window (through jmi_post).

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function clc ()
  jmi_post ('com.mathworks.mde.cmdwin.CmdWinMLIF', 'clc');
endfunction
