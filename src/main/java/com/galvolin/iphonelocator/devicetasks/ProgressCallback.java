/*
 * Callback pair for a counting task: one call per running count and one when it ends.
 */
package com.galvolin.iphonelocator.devicetasks;

/**
 * Receives the running device count of CountTask, and its end.
 */
public interface ProgressCallback {
	void onProgress(int deviceCount);

	void onTaskCompleted(int taskId);
}
