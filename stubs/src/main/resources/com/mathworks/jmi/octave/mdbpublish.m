## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine): the Editor's Publish, over Octave's
## publish, with the file's folder on the path meanwhile where its name finds another file or none.
## The publishing options come in the order the desktop sends them (an empty one, or a negative
## number for no limit, keeps publish's default; Octave takes no figure snapshot method); the
## published file's name is printed, which the desktop then opens.
function mdbpublish (file, varargin)
  names = {"format", "evalCode", "useNewFigure", "showCode", "stylesheet", "outputDir", ...
           "imageFormat", "figureSnapMethod", "maxHeight", "maxWidth", "createThumbnail", ...
           "maxOutputLines", "codeToEvaluate", "catchError"};
  opts = struct ();
  for k = 1:numel (varargin)
    v = varargin{k};
    if (! isempty (v) && ! (isnumeric (v) && v < 0) && ! strcmp (names{k}, "figureSnapMethod"))
      opts.(names{k}) = v;
    endif
  endfor
  [dir, name] = fileparts (file);
  added = ! strcmp (which (name), file);
  if (added)
    addpath (dir);
  endif
  unwind_protect
    printf ("%s", publish (file, opts));
  unwind_protect_cleanup
    if (added)
      rmpath (dir);
    endif
  end_unwind_protect
endfunction
