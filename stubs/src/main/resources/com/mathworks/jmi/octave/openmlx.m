## Open of a live script (.mlx) opens it in the desktop's Live Editor, as edit does.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function openmlx (file)
  edit (file);
endfunction
