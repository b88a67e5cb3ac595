package com.cyvotra.android.orm;

import com.cyvotra.android.event.IMessageCallback;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Helper class to perform a merge.
 *
 */
public abstract class EntityMerger<E extends IEntity<I>, I> {

    /**
     * Gets the matching identifiers in the local storage to the given collection of {@link IEntity}.
     *
     * @param collection
     */
    public abstract Collection<I> getMatchingIdentifiers(Collection<E> collection);

    /**
     * Gets all of the identifiers in the local storage.
     */
    public abstract Collection<I> getAllIdentifiers();

    /**
     * Creates the given collection of {@link IEntity} in local storage.
     *
     * @param collection
     * @return The number created.
     */
    public abstract int create(Collection<E> collection);

    /**
     * Updates the given collection of {@link IEntity} in local storage.
     *
     * @param collection
     * @return The number updated.
     */
    public abstract int update(Collection<E> collection);

    /**
     * Deletes the given collection of {@link IEntity} in local storage.
     *
     * @param collection
     * @return The number deleted.
     */
    public abstract int delete(Collection<I> collection);

    /**
     * Merges the given collection of {@link IEntity} in local storage.
     *
     * @param collection
     */
    public MergeResult merge(Collection<E> collection, IMessageCallback callback) {
        // Identifiers returned by getMatchingIdentifiers and getAllIdentifiers must be mutable
        // collections, because merge removes from both.
        MergeResult result = new MergeResult();

        // Breakdown our dataset into 4 major groups:
        // All Local Channels: allChannels
        // Matches: matches
        // Unmatched Local:allChannels - matches
        // Unmatched Remote: channels - matches
        Collection<I> matches = getMatchingIdentifiers(collection);
        Collection<I> allChannels = getAllIdentifiers();

        // Unmatched Local:
        if (allChannels != null && matches != null) {
            // From here on allChannels holds only local identifiers that the incoming collection
            // does not match.
            allChannels.removeAll(matches);
        }

        // Determine how many total calculations we need to do for the user gui.
        int total = allChannels.size() + collection.size();

        // Create Updates and Inserts lists for the entire group, individual database operations are performed later.
        List<E> inserts = new LinkedList<E>();
        List<E> updates = new LinkedList<E>();
        List<I> deletes = new LinkedList<I>();

        // If there are no matches, insert all of the inserts.
        if (matches == null || matches.size() < 1) {

            Iterator<E> channels = collection.iterator();
            while (channels.hasNext()) {

                E entity = channels.next();
                inserts.add(entity);

                result.processed++;
                updateStatusMessage(result, callback, total);
            }
        } else {

            // Those that match go into updates, the rest into inserts.
            Iterator<E> iterator = collection.iterator();
            while (iterator.hasNext()) {

                E entity = iterator.next();
                I identifier = entity.getIdentifier();

                // If it doesn't match, it automatically goes into inserts.
                if (!matches.contains(identifier)) {
                    inserts.add(entity);
                }
                // If it matches, it appears default in updates.
                else {
                    updates.add(entity);
                }

                // Remove it from the matches.
                matches.remove(identifier);

                result.processed++;
                updateStatusMessage(result, callback, total);
            }

            // Matches is emptied whatever is left, so it must not be the caller's own collection.
            matches.clear();
        }

        // Unmatched Local: delete them, but keep up to 25 items in total.
        Iterator<I> localIterator = allChannels.iterator();
        // Deletes unmatched local identifiers only while total minus deletes exceeds 25. For
        // example, 10 incoming plus 20 unmatched local gives total 30, so 5 are deleted.
        while (localIterator.hasNext() && allChannels.size() > 0 && total > 25) {

            if ((total - deletes.size()) > 25) {
                I identifier = localIterator.next();
                deletes.add(identifier);
            } else {
                break;
            }

            result.processed++;
            updateStatusMessage(result, callback, total);
        }

        // Commit to the database.
        if (inserts.size() > 0) {
            // Database work runs only after all lists are built, in the order create, update,
            // delete. Counts stay 0 for empty lists.
            result.created = create(inserts);
        }

        if (updates.size() > 0) {
            result.updated = update(updates);
        }

        if (deletes.size() > 0) {
            result.deleted = delete(deletes);
        }

        return result;
    }

    private void updateStatusMessage(MergeResult result, IMessageCallback callback, int total) {
        if (callback != null) {
            // Percentage of total, rounded half up. For example, 3 of 8 gives 37.5, shown as 38%.
            String message = "Updating..." + String.valueOf(Math.round(((float) result.processed / (float) total) * 100)) + "%";
            callback.onMessage(message);
        }
    }
}
