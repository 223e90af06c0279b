## The host function that the desktop's doc page launcher (DisplayDocPageWorker) calls to show a
## documentation page: the page, with its query and target, opens in the desktop's help browser. The
## documentation that the connector serves is brought up to date first (the help system's own
## requests for it may still wait in the engine's queue at the first page, and toolboxes may have
## come onto the path since).

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function displayDocPage (url, query, target)
  matlab.internal.doc.updateConnectorDocroot ('');
  matlab.internal.doc.updateCustomDocContent ();
  if (nargin > 1 && ! isempty (query))
    url = [url '?' query];
  endif
  if (nargin > 2 && ! isempty (target))
    url = [url '#' target];
  endif
  jmi_post ('com.mathworks.mde.help.JsHelpBrowser', 'getInstance.setCurrentLocation', url);
endfunction
