/*
 * Static gateway to the native command window: each public method is synchronized and, when native
 * loading is allowed, loads the native library before making its native call. register and
 * unregister call the native side only when the registered flag changes state, and sync calls it
 * at most once because its flag is never cleared.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.util.NativeJavaSwitch;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers the Java command window with the native side and queries
 * native command window state.
 */
final public class CmdWinSinkRegistrar {
	private final static AtomicBoolean isRegistered = new AtomicBoolean(false);
	private final static AtomicBoolean isInitialized = new AtomicBoolean(false);
	
	public static synchronized void register() {
		if (!isRegistered.get() && NativeJavaSwitch.isLoadingEnabled()) {
			LoadNativeCmdWin.loadNativeCmdWin();
			registerJavaCmdWin(true);
			isRegistered.set(true);
		}
	}
	
	public static synchronized void unregister() {
		if (isRegistered.get()) {
			registerJavaCmdWin(false);
			isRegistered.set(false);
		}
	}
	
	public static synchronized void sync() {
		if (!isInitialized.get() && NativeJavaSwitch.isLoadingEnabled()) {
			LoadNativeCmdWin.loadNativeCmdWin();
			syncJavaCmdWin();
			isInitialized.set(true);
		}
	}
	
	/**
	 * Not cached: each call loads the library and queries the native side again, and it answers
	 * false while native loading is off.
	 */
	public static synchronized boolean isWebuiEnabled() {
		if (NativeJavaSwitch.isLoadingEnabled()) {
			LoadNativeCmdWin.loadNativeCmdWin();
			return webuiEnabled();
		} else {
		  return false;
		}
	}
	
	private native static void registerJavaCmdWin(boolean doRegister);
	private native static void syncJavaCmdWin();
	private native static boolean webuiEnabled();
}
