/*
 * Acts as both the registrar and the history it hands out: getCommandHistory returns this, and
 * every history method forwards to a static AltHistory call.
 */
package com.mathworks.mde.cmdhist;

import com.mathworks.mlservices.MLCommandHistory;
import com.mathworks.mlservices.MLCommandHistoryRegistrar;

import java.util.Arrays;

// Provides Command History services to MATLAB Desktop clients through
// the MLCommandHistoryRegistrar/MLCommandHistory interfaces, delegating
// to AltHistory.
public final class CmdHistoryRegistrar implements MLCommandHistoryRegistrar, MLCommandHistory {
	
	public MLCommandHistory getCommandHistory() {
		return this;
	}

	public String[] getAllHistory() {
		return AltHistory.getAllCommands();
	}

	public String[] getSessionHistory() {
		return AltHistory.getSessionCommands();
	}

	public void removeAll() {
		AltHistory.clear();
	}

	public void save() {
		AltHistory.save();
	}

	/**
	 * Wraps the single command in a one-element list to reuse AltHistory's batch add.
	 */
	public void add(String cmd) {
		AltHistory.addCommands(Arrays.asList(new String[]{cmd}));
	}
}
