## The host function that the F1 help popup calls for a function name. Written from its caller
## (HelpPopup.populateUsingMatlab), which takes [value, type]: this engine has no reference pages,
## so the value is the engine's own help text for the name, as an HTML page (type 'html'); '' when
## the engine has no help for it.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function [value, type] = getHelpPopupUrl (name)
  type = 'html';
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
  value = ['<html><body><pre>' text '</pre></body></html>'];
endfunction
