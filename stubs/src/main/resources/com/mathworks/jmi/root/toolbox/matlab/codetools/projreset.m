## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine): the engine's projreset, run from
## this folder when the desktop opens or closes a project: the workspace starts empty again (its
## variables and the global ones are cleared).
function projreset ()
  evalin ('base', 'clear -variables');
  clear -global;
endfunction
