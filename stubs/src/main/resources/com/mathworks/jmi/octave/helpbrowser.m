## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine): the engine's helpbrowser opens the
## desktop's help browser at the documentation's first page.
function helpbrowser ()
  doc ();
endfunction
