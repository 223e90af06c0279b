## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine): open of a C source file (.c)
## opens it in the desktop's Editor, as edit does.
function openc (file)
  edit (file);
endfunction
