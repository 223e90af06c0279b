## docroot gives the folder of the documentation: help under the engine's root folder.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function d = docroot ()
  d = fullfile (getenv ('ENGINE_ROOT'), 'help');
endfunction
