## mdbpublish publishes a code file with the publishing options of the desktop's publish
## configuration, in the order the desktop passes them, through Octave's publish, and returns the
## published document's file. Empty values keep publish's defaults. Octave publishes scripts only,
## which run as they are, so the configuration's code to run (which calls the file) is not run a
## second time. Octave's publish prints each figure and knows no figure snap method: that option is
## not passed.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function f = mdbpublish (file, format, evalCode, useNewFigure, showCode, stylesheet, outputDir, ...
                         imageFormat, figureSnapMethod, maxHeight, maxWidth, createThumbnail, ...
                         maxOutputLines, code, catchError)
  o = struct ();
  names = {'format', 'evalCode', 'useNewFigure', 'showCode', 'stylesheet', 'outputDir', ...
           'imageFormat', 'maxHeight', 'maxWidth', 'createThumbnail', ...
           'maxOutputLines', 'catchError'};
  values = {lower(format), evalCode, useNewFigure, showCode, stylesheet, outputDir, ...
            lower(imageFormat), maxHeight, maxWidth, createThumbnail, ...
            maxOutputLines, catchError};
  for i = 1:numel (names)
    v = values{i};
    if (! isempty (v) && ! (ischar (v) && strcmp (v, 'default')) && ! (isnumeric (v) && v < 0))
      o.(names{i}) = v;
    endif
  endfor
  f = publish (file, o);
endfunction
