## Valid variable names made from the given names (a cell of text), unique among themselves.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function names = genvalidnames (names, varargin)
  names = matlab.lang.makeUniqueStrings (matlab.lang.makeValidName (cellstr (names)));
endfunction
