## matlab.internal.liveeditor.openAsLiveCode opens code TEXT (History's selected commands) as a new
## untitled live script in the desktop's Live Editor.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function openAsLiveCode (text)
  jmi_post ('com.mathworks.mde.liveeditor.LiveEditorApplication', 'openAsLiveCode', jmi_call (), text);
endfunction
