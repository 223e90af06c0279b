## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine): valid variable names made from the
## given names (a cell of text), unique among themselves.
function names = genvalidnames (names, varargin)
  names = matlab.lang.makeUniqueStrings (matlab.lang.makeValidName (cellstr (names)));
endfunction
