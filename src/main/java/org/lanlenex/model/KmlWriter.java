package org.lanlenex.model;

/** (Skeleton: written in full by its issue.) */
public class KmlWriter {
	public void openTag(String tag, int indent) {
	}

	public void writeLine(String line) {
	}

	public void closeTag(int indent, String tag) {
	}

	public void finish(boolean flush) {
	}

	public boolean shouldGenerateIds() {
		return false;
	}
}
