## The host function that the desktop calls at the first use of its help
## (ConnectorHelpStaticContentManager). The documentation search of this desktop runs in its own
## process (the Lucene search engine of the help search classes); the engine has no search server of
## its own to set up.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function configureSearchServer ()
endfunction
