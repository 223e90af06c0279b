## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine): opens the Import Tool's generated
## code in the desktop's Editor, as a new untitled document.
classdef TextCodeGenerator
  methods (Static)
    function openCodeInEditor (code)
      jmi_post ('com.mathworks.mlservices.MLEditorServices', 'getEditorApplication.newEditor', code);
    endfunction
  endmethods
endclassdef
