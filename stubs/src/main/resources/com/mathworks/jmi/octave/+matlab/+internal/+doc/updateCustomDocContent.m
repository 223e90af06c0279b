## The host function that the desktop calls at the first use of its help
## (ConnectorHelpStaticContentManager): the documentation of each toolbox on the path (the
## help_location of its info.xml) is served at static/help/3ptoolbox/<n>/, and the documentation's
## first page lists them with a link to each toolbox's first page (the first target of its
## helptoc.xml); the examples page lists the examples of their demos.xml files (each demoitem's
## label, linked to its page). The search indexes that their folders lack are built.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function updateCustomDocContent ()
  items = '';
  examples = '';
  n = 0;
  for d = strsplit (path (), pathsep ())
    info = fullfile (d{1}, 'info.xml');
    if (exist (info, 'file') != 2)
      continue;
    endif
    xml = fileread (info);
    loc = regexp (xml, '<help_location>\s*([^<]*?)\s*</help_location>', 'tokens', 'once');
    if (isempty (loc))
      continue;
    endif
    name = regexp (xml, '<name>\s*([^<]*?)\s*</name>', 'tokens', 'once');
    folder = fullfile (d{1}, loc{1});
    first = '';
    if (exist (fullfile (folder, 'helptoc.xml'), 'file') == 2)
      t = regexp (fileread (fullfile (folder, 'helptoc.xml')), 'target="([^"]*)"', 'tokens', 'once');
      if (! isempty (t))
        first = t{1};
      endif
    endif
    n++;
    route = sprintf ('3ptoolbox/%d/', n);
    jmi_post ('com.mathworks.matlabserver.connector.api.Connector', 'serveFolder', ['static/help/' route], folder);
    items = [items sprintf('<li><a href="/static/help/%s%s">%s</a></li>\n', route, first, name{1})];
    if (exist (fullfile (folder, 'demos.xml'), 'file') == 2)
      for item = regexp (fileread (fullfile (folder, 'demos.xml')), '<demoitem>(.*?)</demoitem>', 'tokens')
        label = regexp (item{1}{1}, '<label>\s*([^<]*?)\s*</label>', 'tokens', 'once');
        file = regexp (item{1}{1}, '<file>\s*([^<]*?)\s*</file>', 'tokens', 'once');
        if (isempty (label))
          continue;
        endif
        if (isempty (file))
          examples = [examples sprintf('<li>%s (%s)</li>\n', label{1}, name{1})];
        else
          examples = [examples sprintf('<li><a href="/static/help/%s%s">%s</a> (%s)</li>\n', route, file{1}, label{1}, name{1})];
        endif
      endfor
    endif
  endfor
  page = fullfile (tempdir (), sprintf ('jmi-doc-%d', getpid ()));
  [~] = mkdir (page);
  fid = fopen (fullfile (page, 'index.html'), 'w');
  fprintf (fid, '<html><head><title>Documentation</title></head><body><h1>Documentation</h1>\n<ul>\n%s</ul></body></html>\n', items);
  fclose (fid);
  fid = fopen (fullfile (page, 'examples.html'), 'w');
  fprintf (fid, '<html><head><title>Examples</title></head><body><h1>Examples</h1>\n<ul>\n%s</ul></body></html>\n', examples);
  fclose (fid);
  jmi_post ('com.mathworks.matlabserver.connector.api.Connector', 'serveFolder', 'static/help/', page);
  jmi_post ('com.mathworks.mlwidgets.help.customdoc.CustomToolboxIndexer', 'buildMissingIndexes');
endfunction
