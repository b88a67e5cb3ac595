package com.cyvotra.android.orm;

/**
 * An object that can be uniquely identified by an Identifier.
 *
 */
public interface IEntity<I> {
    /**
     * Merging compares identifiers with contains and removeAll, so equal identities need matching
     * equals and hashCode.
     */
    public I getIdentifier();
}
