## get also answers the root's Format and FormatSpacing (the Command Window's numeric format
## and line spacing, as the desktop's preferences name them) from Octave's format; any other request
## is Octave's own get.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function varargout = get (h, varargin)
  if (numel (varargin) == 1 && isequal (h, 0) && any (strcmpi (varargin{1}, {'Format', 'FormatSpacing'})))
    [f, s] = format ();
    if (strcmpi (varargin{1}, 'FormatSpacing'))
      varargout{1} = s;
    else
      names = {'short', 'long', 'shortE', 'longE', 'shortG', 'longG', 'shortEng', 'longEng', 'hex', 'bank', '+', 'rational'};
      varargout{1} = names{strcmpi (names, f) | strcmp (names, 'rational') & strcmp (f, 'rat')};
    endif
  else
    varargout{1} = builtin ('get', h, varargin{:});
  endif
endfunction
