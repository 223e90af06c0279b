## openvar opens a variable in the desktop's Variables editor (through the desktop's array editor
## services).

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function openvar (name, value)
  if (nargin < 1 || nargin > 2 || ! ischar (name))
    print_usage ();
  endif
  jmi_post ('com.mathworks.mlservices.MLArrayEditorServices', 'openVariable', name);
endfunction
