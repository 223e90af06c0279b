## The host function that the desktop calls at the first use of its help
## (ConnectorHelpStaticContentManager): the connector serves the documentation root (ROOT, or the
## help folder of the engine's root folder) at static/help/.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function updateConnectorDocroot (root)
  if (nargin < 1 || isempty (root))
    root = fullfile (matlabroot (), 'help');
  endif
  jmi_post ('com.mathworks.matlabserver.connector.api.Connector', 'serveFolder', 'static/help/', root);
endfunction
