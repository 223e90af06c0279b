## sendToolstripFeedback (the feedback dialog's Send) hands the message to the system's mail program
## (xdg-email), which sends it from the user's own account. With ATTACHMENT true a snapshot of the
## screen is taken first (in the desktop) and attached; ATTACHMENT may also be that snapshot's file.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function sendToolstripFeedback (to, subject, body, from, attachment)
  q = @(s) ["'" strrep(s, "'", "'\\''") "'"];
  cmd = ['xdg-email --subject ' q(subject) ' --body ' q(body)];
  if (ischar (attachment))
    cmd = [cmd ' --attach ' q(attachment)];
  elseif (attachment)
    ## The snapshot is written by the desktop once this command ends; the message follows it.
    f = [tempname() '.jpg'];
    screen = get (0, 'screensize');
    shot = jmi_call (jmi_java ('java.awt.Robot'), 'createScreenCapture', ...
                     jmi_java ('java.awt.Rectangle', 0, 0, screen(3), screen(4)));
    jmi_post ('javax.imageio.ImageIO', 'write', shot, 'jpg', jmi_java ('java.io.File', f));
    jmi_post ('com.mathworks.mlservices.MLExecuteServices', 'consoleEval', ...
              sprintf ('sendToolstripFeedback (%s, %s, %s, %s, %s)', lit (to), lit (subject), lit (body), lit (from), lit (f)));
    return;
  endif
  [status, out] = system ([cmd ' ' q(to) ' 2>&1']);
  if (status != 0)
    out = strsplit (strtrim (out), "\n");
    error ('sendToolstripFeedback: no mail program took the message (%s)', out{end});
  endif
endfunction

function s = lit (s)
  s = ['[' sprintf('%d ', double (s)) ']'];
  s = ['char(' s ')'];
endfunction
