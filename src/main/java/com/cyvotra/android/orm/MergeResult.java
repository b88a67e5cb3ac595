/*
 * Counts that EntityMerger.merge fills in: items processed, and rows created, updated and deleted.
 */
package com.cyvotra.android.orm;

public final class MergeResult {
    public int processed;
    public int created;
    public int updated;
    public int deleted;
}
