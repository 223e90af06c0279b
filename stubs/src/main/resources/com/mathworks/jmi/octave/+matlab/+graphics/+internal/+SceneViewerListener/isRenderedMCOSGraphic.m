## Whether the objects are graphics drawn by a scene viewer that the Property Inspector must follow.
## The Octave engine draws its figures itself, so none are.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function tf = isRenderedMCOSGraphic (objects)
  tf = false;
endfunction
