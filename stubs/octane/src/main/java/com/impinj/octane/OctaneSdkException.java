package com.impinj.octane;

/**
 * Stand-in for the Impinj reader SDK, which no registry serves: a failed connect or command
 * towards stubs/ReaderSimulator.java's Impinj mode.
 */
public class OctaneSdkException extends Exception {
	private static final long serialVersionUID = 1L;

	public OctaneSdkException(String message) {
		super(message);
	}
}
