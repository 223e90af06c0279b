## helpview (MAPFILE, TOPIC), which the context-sensitive help viewer (HelpviewCSHelpViewer)
## calls, shows the page that the topic map file gives for TOPIC (its lines hold a topic
## id and a page beside the map file; % starts a comment) in the desktop's help browser; helpview
## (PAGE) shows the page. Without the map file (its documentation is not installed), the help
## browser says so.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function helpview (mapfile, topic)
  if (nargin < 2)
    page = mapfile;
  elseif (exist (mapfile, 'file') != 2)
    ## a page of its own for the topic, so that the tab showing it is chosen again
    page = fullfile (tempdir (), sprintf ('jmi-doc-%d', getpid ()), ['notinstalled_' regexprep(topic, '\W', '_') '.html']);
    [~] = mkdir (fileparts (page));
    fid = fopen (page, 'w');
    fprintf (fid, '<html><head><title>%s: documentation not installed</title></head><body><p>The documentation of the topic %s is not installed (no map file %s).</p></body></html>', topic, topic, mapfile);
    fclose (fid);
  else
    page = '';
    for line = strsplit (fileread (mapfile), {"\n", "\r"})
      words = strsplit (strtrim (regexprep (line{1}, '%.*', '')), {' ', "\t"}, 'CollapseDelimiters', true);
      if (numel (words) >= 2 && strcmp (words{1}, topic))
        page = fullfile (fileparts (make_absolute_filename (mapfile)), words{2});
        break;
      endif
    endfor
    if (isempty (page))
      error ('helpview: the map file %s has no topic ''%s''', mapfile, topic);
    endif
  endif
  if (isempty (regexp (page, '^[a-z]+:', 'once')))
    page = ['file://' make_absolute_filename(page)];
  endif
  jmi_post ('com.mathworks.mde.help.JsHelpBrowser', 'getInstance.setCurrentLocation', page);
endfunction
