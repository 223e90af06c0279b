## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine): the engine's section evaluation.
## It runs the part of the file's text CODE that starts at character START (from 1) and is LEN
## characters long in the base workspace; its output goes to the Command Window.
function evaluateCode (name, folder, code, start, len, varargin)
  evalin ('base', code(start:min (numel (code), start + len - 1)));
endfunction
