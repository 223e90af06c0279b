## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine): open of a web page (.html) shows
## it in the desktop's web browser, as web does.
function openhtml (file)
  web (file);
endfunction
