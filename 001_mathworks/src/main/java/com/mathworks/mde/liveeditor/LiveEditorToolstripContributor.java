package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.editor.actions.Prioritizable;

/**
 * Contributors are ordered by their Prioritizable priority and may add toolstrip items to a live
 * editor.
 */
public interface LiveEditorToolstripContributor extends Prioritizable {
	
	/**
	 * Returns whether or not this contributor can (and should) add toolstrip 
	 * contributions to the given live editor.
	 * 
	 * @return boolean specifying whether this contributor is applicable
	 */
	public boolean isApplicable(LiveEditorRepresentative representative);
	
	/**
	 * Invoked only if this contributor is applicable, allows the contributor
	 * to add its toolstrip contributions such as buttons, tabs, etc.
	 * 
	 * @param toolstrip The representative Toolstrip instance to apply contributions.
	 * @param representative The active LiveEditorRepresentative that added actions can work against.
	 */
	public void contributeToLiveEditorToolstrip(ToolstripRepresentative toolstrip, LiveEditorRepresentative representative);
	
}
