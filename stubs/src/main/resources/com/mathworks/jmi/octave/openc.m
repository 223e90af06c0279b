## Open of a C source file (.c) opens it in the desktop's Editor, as edit does.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function openc (file)
  edit (file);
endfunction
