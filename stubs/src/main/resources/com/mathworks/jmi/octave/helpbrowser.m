## helpbrowser opens the desktop's help browser at the documentation's first page.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function helpbrowser ()
  doc ();
endfunction
