## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine): open of an HTML file shows it in
## the desktop's web browser.
function openhtml (file)
  web (file);
endfunction
