## The condition of a breakpoint that the Editor sets (dbstop ... if jmi_bpcond ('COND'); a disabled
## one's condition is false&&(...)), evaluated in the breakpoint's frame. Octave sets that frame's
## ans to the condition's value: jmi_bpcond () alone, which the engine runs after each command in
## the frame where it is (stopped or not), gives that frame back the ans it had before.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function tf = jmi_bpcond (cond)
  ## Kept with the root object, so it outlives a reload of this file.
  ## isappdata first: getappdata of an absent key sets the user's last error.
  saved = [];
  if (isappdata (0, 'jmi_bpcond'))
    saved = getappdata (0, 'jmi_bpcond');
  endif
  if (isempty (saved))
    saved = struct ('frame', {}, 'had', {}, 'value', {}, 'tf', {});
  endif
  if (nargin == 0)
    if (! isempty (saved))
      k = find (strcmp ({saved.frame}, caller_frame ()), 1);
      if (! isempty (k))
        try
          now = evalin ('caller', 'ans');
        catch
          now = [];
        end_try_catch
        if (islogical (now) && isequal (now, saved(k).tf))
          if (saved(k).had)
            assignin ('caller', 'ans', saved(k).value);
          else
            evalin ('caller', 'clear ans');
          endif
        endif
      endif
      setappdata (0, 'jmi_bpcond', []);
    endif
    return;
  endif
  frame = caller_frame ();
  k = find (strcmp ({saved.frame}, frame), 1);
  if (isempty (k))
    k = numel (saved) + 1;
    try
      saved(k).value = evalin ('caller', 'ans');
      saved(k).had = true;
    catch
      saved(k).had = false;
    end_try_catch
    saved(k).frame = frame;
  endif
  tf = logical (evalin ('caller', cond));
  saved(k).tf = tf;
  setappdata (0, 'jmi_bpcond', saved);
endfunction

## The frame that called jmi_bpcond: its function and file ("" at the prompt).
function f = caller_frame ()
  s = dbstack (2);
  if (isempty (s))
    f = "";
  else
    f = [s(1).file ":" s(1).name];
  endif
endfunction
