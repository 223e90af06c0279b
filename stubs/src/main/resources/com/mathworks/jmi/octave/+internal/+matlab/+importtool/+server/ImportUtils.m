## The Import Tool's engine helpers: the text type that imported text takes, and whether a name is
## taken in the workspace.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
classdef ImportUtils
  methods (Static)
    ## The text type (set with an argument, which answers nothing; char, since this engine has no string arrays).
    function varargout = getSetTextType (new)
      persistent type = 'char';
      if (nargin > 0)
        type = new;
      else
        varargout{1} = type;
      endif
    endfunction

    ## What exist answers for the name in the base workspace (1 for a variable, 0 for a free name).
    function r = variableExists (name)
      ## Through a variable of its own, since an expression evaluated in the workspace would set its ans.
      evalin ('base', sprintf ('jmi_exist__ = exist (''%s'');', name));
      r = evalin ('base', 'jmi_exist__');
      evalin ('base', 'clear jmi_exist__');
    endfunction
  endmethods
endclassdef
