package com.raldalix.common.utils.constant;

/**
 * Memory size units with their size in bytes (1024^n).
 */
public enum MemoryUnit {
    BYTE(1L), KB(1024L), MB(1024L * 1024L), GB(1024L * 1024L * 1024L);

    public final long bytes;

    MemoryUnit(long bytes) {
        this.bytes = bytes;
    }
}
