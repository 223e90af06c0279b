## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine): the engine's docroot, the folder of
## its documentation: help under the engine's root folder.
function d = docroot ()
  d = fullfile (getenv ('ENGINE_ROOT'), 'help');
endfunction
