## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine): the engine's uiopen opens a file
## by its kind, as the desktop's Open, drop and Current Folder actions ask (uiopen (file, true)):
## code and text files in the desktop's Editor (through edit), a .mat file loaded into the
## workspace, any other file through open.
function uiopen (file, direct)
  [~, ~, ext] = fileparts (file);
  if (any (strcmpi (ext, {'.m', '.txt', '.c', '.cpp', '.h', '.hpp', '.java', '.xml', '.tlc', '.vhd', '.v'})))
    edit (file);
  elseif (strcmpi (ext, '.mat'))
    evalin ('base', sprintf ('load (''%s'');', strrep (file, '''', '''''')));
  else
    open (file);
  endif
endfunction
