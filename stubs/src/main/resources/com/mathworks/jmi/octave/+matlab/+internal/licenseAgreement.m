## matlab.internal.licenseAgreement gives the file of the licence text for Help's Terms of Use: the
## copyright and licence file that the engine (GNU Octave) was installed with; an error when it has
## none.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function f = licenseAgreement ()
  f = fullfile (OCTAVE_HOME (), 'share', 'doc', 'octave', 'copyright');
  if (exist (f, 'file') != 2)
    error ('licenseAgreement: the engine was installed without its licence text');
  endif
endfunction
