package com.impinj.octane;

/**
 * Stand-in for the Impinj reader SDK, which no registry serves: called on the reader's receiving
 * thread for each tag report from stubs/ReaderSimulator.java's Impinj mode.
 */
public interface TagReportListener {
	void onTagReported(ImpinjReader reader, TagReport report);
}
