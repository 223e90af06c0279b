## Writes a value in the tagged text form that com.mathworks.jmi.ValueReader turns into a Java
## value.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function jmi_put (v)
  if (ischar (v) && rows (v) <= 1)
    fprintf (1, 'S %s\n', sprintf ('%02x', double (v)));
  elseif (ischar (v))
    jmi_put (cellstr (v));
  elseif (islogical (v))
    fprintf (1, 'B %d', numel (v)); fprintf (1, ' %d', double (v(:))); fprintf (1, '\n');
  elseif (isinteger (v))
    fprintf (1, 'L %d', numel (v)); fprintf (1, ' %d', v(:)); fprintf (1, '\n');
  elseif (isnumeric (v) && isreal (v))
    fprintf (1, 'D %d', numel (v)); fprintf (1, ' %.17g', double (v(:))); fprintf (1, '\n');
  elseif (iscell (v))
    fprintf (1, 'C %d\n', numel (v));
    for k = 1:numel (v)
      jmi_put (v{k});
    endfor
  elseif (isstruct (v) && isscalar (v) && isfield (v, 'jmi_java_null'))
    fprintf (1, 'N\n');
  elseif (isstruct (v) && isscalar (v) && isfield (v, 'jmi_java_method') && isstruct (v.jmi_java_class))
    fprintf (1, 'I %s %d\n', sprintf ('%02x', double (v.jmi_java_method)), numel (v.jmi_java_args));
    jmi_put (v.jmi_java_class);
    for k = 1:numel (v.jmi_java_args)
      jmi_put (v.jmi_java_args{k});
    endfor
  elseif (isstruct (v) && isscalar (v) && isfield (v, 'jmi_java_method'))
    fprintf (1, 'M %s %s %d\n', sprintf ('%02x', double (v.jmi_java_class)), ...
             sprintf ('%02x', double (v.jmi_java_method)), numel (v.jmi_java_args));
    for k = 1:numel (v.jmi_java_args)
      jmi_put (v.jmi_java_args{k});
    endfor
  elseif (isstruct (v) && isscalar (v) && isfield (v, 'jmi_java_class'))
    fprintf (1, 'J %s %d\n', sprintf ('%02x', double (v.jmi_java_class)), numel (v.jmi_java_args));
    for k = 1:numel (v.jmi_java_args)
      jmi_put (v.jmi_java_args{k});
    endfor
  elseif (isobject (v))
    fprintf (1, 'O %d\n', jmi_object (v));
  else
    jmi_put (strtrim (disp (v)));
  endif
endfunction
