/*
 * Callback interface with two boolean-returning hooks, each given a byte array.
 */
package com.obdeLor;

public interface ExtendIdCallback {
	boolean onResult(boolean success, byte[] info);
	
	
	boolean callBackExtendIdDeviceProcess(Object transport, byte[] info);
}
