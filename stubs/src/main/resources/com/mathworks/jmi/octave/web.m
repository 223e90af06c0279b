## web (URL) shows the page in the desktop's web browser (the active one; -new opens another),
## web (URL, '-browser') hands it to the system's browser (an error where there is none), and web
## alone opens an empty desktop browser. A name without a scheme is a file.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function web (varargin)
  opts = varargin(strncmp (varargin, '-', 1));
  urls = varargin(! strncmp (varargin, '-', 1));
  url = '';
  if (! isempty (urls))
    url = urls{1};
    if (isempty (regexp (url, '^[a-zA-Z][a-zA-Z0-9+.-]*:', 'once')))
      url = ['file://' make_absolute_filename(url)];
    endif
  endif
  if (any (strcmp (opts, '-browser')))
    if (! strcmp (getenv ('SYSTEM_BROWSER'), 'true'))
      error ('web: no system web browser is available to open %s', url);
    endif
    jmi_post ('java.awt.Desktop', 'getDesktop.browse', jmi_java ('java.net.URI', url));
  else
    jmi_post ('com.mathworks.jmi.HostFunctions', 'web', url, any (strcmp (opts, '-new')));
  endif
endfunction
