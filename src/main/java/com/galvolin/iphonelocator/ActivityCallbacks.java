package com.galvolin.iphonelocator;

/**
 * Marks the screen that started an account task.
 */
public interface ActivityCallbacks {
}
