## matlab.desktop.editor.newDocument opens a new untitled document holding TEXT in the desktop's
## Editor (History's Create Script from the selected commands).

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function newDocument (text)
  if (nargin < 1)
    text = '';
  endif
  jmi_post ('com.mathworks.mlservices.MLEditorServices', 'getEditorApplication.newEditor', text);
endfunction
