## Runs a live script in the base workspace: CODE is its code (with publishing markup, as the Live
## Editor's page holds it), FILE the live script's file ('' for an untitled one), and FIRST and
## LAST, when given, the lines to run (a section). The code is written to a file of the live
## script's name in a folder of the engine's own (the other lines left empty, so line numbers stay),
## which runs; while it runs, the desktop's debugger events for that file are forwarded to the live
## script (the engine makes the Live Editor's LiveEditorDebugEventTranslator once and begins its
## forwarding), so a stop in it is a stop in the live script. Its output goes to the Command Window.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function evaluateLiveScript (file, code, first, last)
  persistent translator_made = false;
  [~, name] = fileparts (file);
  if (! isvarname (name))
    name = 'untitled';
  endif
  lines = strsplit (code, "\n");
  if (nargin > 3)
    lines([1:first-1, last+1:end]) = {''};
  endif
  folder = fullfile (tempdir (), sprintf ('engine-live-scripts-%d', getpid ()));
  if (! isfolder (folder))
    mkdir (folder);
  endif
  run_file = fullfile (folder, [name '.m']);
  fid = fopen (run_file, 'w');
  fprintf (fid, '%s\n', lines{:});
  fclose (fid);
  debug = 'com.mathworks.mlservices.MatlabDebugServices';
  if (! translator_made)
    translator_made = true;
    jmi_post (debug, 'setDebugEventTranslator', jmi_java ('com.mathworks.mde.liveeditor.debug.LiveEditorDebugEventTranslator'));
  endif
  if (! isempty (file))
    jmi_post (debug, 'getDebugEventTranslator.beginForwarding', jmi_java ('java.io.File', run_file), jmi_java ('java.io.File', file));
  endif
  unwind_protect
    evalin ('base', sprintf ('source (''%s'');', strrep (run_file, "'", "''")));
  unwind_protect_cleanup
    if (! isempty (file))
      jmi_post (debug, 'getDebugEventTranslator.endForwarding', jmi_java ('java.io.File', run_file), jmi_java ('java.io.File', file));
    endif
    delete (run_file);
  end_unwind_protect
endfunction
