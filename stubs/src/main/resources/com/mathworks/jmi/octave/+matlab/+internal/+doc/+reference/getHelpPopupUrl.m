## The host function that the F1 help popup calls for a function name. Written from its caller
## (HelpPopup.populateUsingMatlab), which takes [value, type]: the value is the address (type 'url')
## of the name's reference page where a toolbox has one (the page doc NAME opens), else of a page
## that holds the engine's own help text for the name, written to a file of this engine's temporary
## folder, so that the popup's link opens the page it shows; '' when the engine has no help for it.
## Those files are removed when the engine ends.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function [value, type] = getHelpPopupUrl (name)
  persistent pages;
  type = 'url';
  value = doc (name);
  if (! isempty (value))
    return;
  endif
  try
    text = evalc ('help (name)');
  catch
    return;
  end_try_catch
  if (isempty (strtrim (text)))
    return;
  endif
  text = strrep (strrep (strrep (text, '&', '&amp;'), '<', '&lt;'), '>', '&gt;');
  folder = fullfile (tempdir (), sprintf ('help-popup-%d', getpid ()));
  mkdir (folder);
  ## Kept through clear all, the folder goes as the engine ends (its functions' files may be gone then).
  if (isempty (pages))
    mlock ();
    pages = onCleanup (@() system (['rm -rf ''' folder '''']));
  endif
  page = fullfile (folder, [regexprep(name, '[^\w.]', '_') '.html']);
  fid = fopen (page, 'w');
  fputs (fid, ['<html><head><title>' name '</title></head><body><pre>' text '</pre></body></html>']);
  fclose (fid);
  value = ['file://' page];
endfunction
