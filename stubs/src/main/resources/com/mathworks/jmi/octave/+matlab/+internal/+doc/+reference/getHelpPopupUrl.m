## The host function that the F1 help popup calls for a function name. Written from its caller
## (HelpPopup.populateUsingMatlab), which takes [value, type]: this engine has no reference pages,
## so the value is the address of a page (type 'url') that holds the engine's own help text for the
## name, written to a file of this engine's temporary folder, so that the popup's link opens the page
## it shows; '' when the engine has no help for it.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function [value, type] = getHelpPopupUrl (name)
  type = 'url';
  value = '';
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
  page = fullfile (folder, [regexprep(name, '[^\w.]', '_') '.html']);
  fid = fopen (page, 'w');
  fputs (fid, ['<html><head><title>' name '</title></head><body><pre>' text '</pre></body></html>']);
  fclose (fid);
  value = ['file://' page];
endfunction
