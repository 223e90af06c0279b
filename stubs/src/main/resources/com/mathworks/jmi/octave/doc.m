## doc alone opens the desktop's help browser at the documentation's first page (through the
## help service). With a name (or PRODUCT/NAME), it shows that function's page: the page NAME.html
## of the documentation folder that a toolbox's info.xml on the path names (help_location), else the
## engine's help text for it. With an output, nothing is shown: URL is the address of that page, or
## '' where the name has none.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function url = doc (varargin)
  if (nargin == 0)
    jmi_post ('com.mathworks.mlservices.MLHelpServices', 'invoke');
    return;
  endif
  name = strjoin (varargin, ' ');
  ## A documentation link names the page as PRODUCT/NAME: the page of NAME.
  name = regexprep (name, '^\w+/', '');
  for d = strsplit (path (), pathsep ())
    info = fullfile (d{1}, 'info.xml');
    if (exist (info, 'file') != 2)
      continue;
    endif
    loc = regexp (fileread (info), '<help_location>\s*([^<]*?)\s*</help_location>', 'tokens', 'once');
    if (isempty (loc))
      continue;
    endif
    page = fullfile (d{1}, loc{1}, [name '.html']);
    if (exist (page, 'file') == 2)
      if (nargout > 0)
        url = ['file://' page];
      else
        matlab.internal.doc.ui.java.displayDocPage (['file://' page], '', '');
      endif
      return;
    endif
  endfor
  if (nargout > 0)
    url = '';
    return;
  endif
  try
    text = evalc ('help (name)');
  catch err
    error ('doc: no page and no help for ''%s''', name);
  end_try_catch
  text = strrep (strrep (strrep (text, '&', '&amp;'), '<', '&lt;'), '>', '&gt;');
  jmi_post ('com.mathworks.mde.help.JsHelpBrowser', 'getInstance.setHtmlText', ['<html><head><title>' name '</title></head><body><pre>' text '</pre></body></html>']);
endfunction
