## Opens the Import Tool's generated code in the desktop's Editor, as a new untitled document.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
classdef TextCodeGenerator
  methods (Static)
    function openCodeInEditor (code)
      jmi_post ('com.mathworks.mlservices.MLEditorServices', 'getEditorApplication.newEditor', code);
    endfunction
  endmethods
endclassdef
