## [DVI, ERR] = tex (STR) gives the DVI of a formula, which TexDraw asks for. Plain TeX (Debian's tex) sets STR in math mode
## (unless it holds its own $ signs) as one box, with a bounds:<width>pt<height>pt<depth>pt special
## before it; DVI is the output file's bytes (a Java byte[]), ERR the lines of TeX's error messages
## ('' when none).

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function [dvi, err] = tex (str)
  if (! any (str == '$'))
    str = ['$' str '$'];
  endif
  dir = tempname ();
  mkdir (dir);
  unwind_protect
    fid = fopen (fullfile (dir, 'jmi.tex'), 'w');
    fprintf (fid, '%s\n', ['\batchmode\setbox0\hbox{' str '}' ...
                           '\shipout\hbox{\special{bounds:\the\wd0 \the\ht0 \the\dp0}\box0}\end']);
    fclose (fid);
    [~, ~] = system (sprintf ('cd "%s" && tex jmi.tex', dir));
    err = '';
    if (exist (fullfile (dir, 'jmi.log'), 'file') == 2)
      err = strjoin (regexp (fileread (fullfile (dir, 'jmi.log')), '^! [^\n]*', 'match', 'lineanchors'), "\n");
    endif
    bytes = uint8 ([]);
    fid = fopen (fullfile (dir, 'jmi.dvi'), 'r');
    if (fid >= 0)
      bytes = fread (fid, Inf, 'uint8=>uint8')';
      fclose (fid);
    elseif (isempty (err))
      err = 'tex: TeX wrote no output';
    endif
  unwind_protect_cleanup
    confirm_recursive_rmdir (false, 'local');
    rmdir (dir, 's');
  end_unwind_protect
  dvi = jmi_call ('java.util.Base64', 'getDecoder.decode', matlab.net.base64encode (bytes));
endfunction
