## evaluateCode, the section evaluation, runs the part of the file's text CODE that starts at character START (from
## 1) and is LEN characters long in the base workspace; its output goes to the Command Window. The
## part runs from a file in which it stands at its own lines (the lines before it blank), so that an
## error names the file's line.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function evaluateCode (name, folder, code, start, len, varargin)
  f = [tempname() '.m'];
  fid = fopen (f, 'w');
  fputs (fid, [repmat("\n", 1, sum (code(1:start-1) == "\n")) code(start:min (numel (code), start + len - 1))]);
  fclose (fid);
  unwind_protect
    evalin ('base', sprintf ('source (''%s'');', f));
  unwind_protect_cleanup
    delete (f);
  end_unwind_protect
endfunction
