## path2rc writes the search path as a path definition function; calling that function (its
## name is the file's name) returns the path, for path(...) to set it again.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function status = path2rc (file)
  [~, name] = fileparts (file);
  fid = fopen (file, 'w');
  if (fid < 0)
    status = 1;
    return;
  endif
  fprintf (fid, 'function p = %s\n', name);
  fprintf (fid, '  p = [ ...\n');
  dirs = strsplit (path (), pathsep ());
  for i = 1:numel (dirs)
    fprintf (fid, '    ''%s'' pathsep() ...\n', strrep (dirs{i}, '''', ''''''));
  endfor
  fprintf (fid, '  ];\n');
  fprintf (fid, 'end\n');
  fclose (fid);
  status = 0;
endfunction
