package com.impinj.octane;

import java.util.List;

/**
 * Stand-in for the Impinj reader SDK, which no registry serves: the tags of one report from
 * stubs/ReaderSimulator.java's Impinj mode.
 */
public class TagReport {
	private final List<Tag> tags;

	TagReport(List<Tag> tags) {
		this.tags = tags;
	}

	public List<Tag> getTags() {
		return tags;
	}
}
