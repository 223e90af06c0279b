## Open of a web page (.html) shows it in the desktop's web browser, as web does.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function openhtml (file)
  web (file);
endfunction
