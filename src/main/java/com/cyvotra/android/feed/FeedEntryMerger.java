/*
 * Stores one feed's entries through ORMLite DAOs taken from the shared open helper. It supplies
 * the EntityMerger operations: listing stored identifiers, finding which incoming entries already
 * exist, and creating, updating and soft-deleting entries. Each write method runs its batch in one
 * transaction on the helper's connection source and returns a count of the rows that succeeded.
 * SQL failures go to ErrorHandler and give a zero count or a null identifier collection instead of
 * an exception. Creation also links each entry to the feed through a FeedEntity row, and deletion
 * only sets status 1, leaving the rows for FeedEntryPurger.
 */
package com.cyvotra.android.feed;

import android.content.Context;

import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.feed.components.Entity;
import com.cyvotra.android.feed.components.Feed;
import com.cyvotra.android.feed.components.FeedEntity;
import com.cyvotra.android.orm.EntityMerger;
import com.cyvotra.android.orm.SingletonOpenHelperManager;
import com.cyvotra.android.systems.LogSystem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * Helper class that manages merging the Feed Entry. Persisted Feed Entries that have a state 'deleted'
 * are ignored
 */
public class FeedEntryMerger extends EntityMerger<Entity,String>  {


    private OrmLiteSqliteOpenHelper helper;
    private Dao<Entity, String> entityDao = null;
    private Dao<FeedEntity, String> feedEntityDao = null;

    /**
     * Shared by create, update and delete, so each batch commits or rolls back as a whole.
     */
    private TransactionManager tx;
    private Feed feed;
    /**
     * Passed to toArray so the bound argument list becomes a String array sized to its contents.
     */
    private static final String[] EMPTY_ARGS = new String[0];

    /**
     * Constructor.
     * @param context Caller Context
     * @param feed The Feed
     * @throws SQLException if error occurs
     */
    public FeedEntryMerger(Context context,Feed feed) throws SQLException {
        this.helper = (SingletonOpenHelperManager.getInstance().getHelper(context));
        this.entityDao =   helper.getDao(Entity.class);
        this.feedEntityDao = helper.getDao(FeedEntity.class);
        this.feed = feed;
        this.tx = new TransactionManager(helper.getConnectionSource());
    }



    /**
     * Returns the urls of this feed's entries that are not soft-deleted, ordered by pubdate oldest
     * first, in a LinkedList that keeps that order. The result is null if the query fails to run,
     * because the list is created only after queryRaw returns.
     */
    @Override
    public Collection<String> getAllIdentifiers() {

        GenericRawResults<String[]> feedEntityResults = null;
        List<String> identifiers = null;
        try {
            String sql = "SELECT E.url FROM Entity E INNER JOIN FeedEntity FE ON FE.entity_id = E.url " +
                    "INNER JOIN Feed F ON F.id = FE.feed_id WHERE F.id=? AND E.status !=1 order by E.pubdate ASC";

            // The feed id is bound as a parameter; concatenating it with an empty string turns it
            // into text.
            feedEntityResults = entityDao.queryRaw(sql, "" + feed.getId());

             identifiers = new LinkedList<String>();
            List<String[]> fieldResults = feedEntityResults.getResults();

            for (String[] s: fieldResults)
            {
                LogSystem.getLogger().info(s[0]);
                identifiers.add(s[0]);
            }

        } catch (SQLException ex) {
            ErrorHandler.handleException(ex);
        } finally
        {
            try {
               // Closing in finally releases the raw results even when reading them fails; an
               // error on close is only logged.
               if(feedEntityResults!=null) feedEntityResults.close();
            }
            catch(SQLException ex2)
            {
                ErrorHandler.handleException(ex2);
            }
        }

        return identifiers;
    }

    /**
     * Returns which of the given entries' urls already exist in the Entity table. No feed filter
     * is applied, so a url stored under any feed matches. The result is null for a null or empty
     * collection and when the query fails to run.
     */
    @Override
    public Collection<String> getMatchingIdentifiers(Collection<Entity> values) {

        if(values!= null && values.size() > 0)
        {

            GenericRawResults<String[]> feedEntityResults = null;
            Set<String> identifiers = null;
            try
            {
                StringBuilder sql = new StringBuilder();
                // urls are bound as parameters rather than concatenated into the SQL
                List<String> args = new ArrayList<String>();

                sql.append("SELECT E.url FROM Entity E WHERE E.url IN (");
                // count only decides whether a comma goes before each placeholder. For three
                // entries the SQL becomes IN (?,?,?), with the three urls bound in the same order.
                int count = 0;
                for(Entity persisted : values)
                {

                    if(count >0)
                        sql.append(",");
                        sql.append("?");
                        args.add(String.valueOf(persisted.getUrl()));

                    count++;
                }
                sql.append(")");


                feedEntityResults = entityDao.queryRaw(sql.toString(), args.toArray(EMPTY_ARGS));

                // The TreeSet drops duplicate urls and keeps them sorted.
                identifiers = new TreeSet<String>();
                List<String[]> fieldResults = feedEntityResults.getResults();

                for (String[] s: fieldResults)
                {

                    identifiers.add(s[0]);
                }


            } catch (SQLException ex) {
                ErrorHandler.handleException(ex);
            }
            finally
            {
                try {
                    if(feedEntityResults!=null) feedEntityResults.close();
                }
                catch(SQLException ex2)
                {
                    ErrorHandler.handleException(ex2);
                }
            }

            return identifiers;
        }
        return null;
    }

    /**
     * Updates each entity by primary key in one transaction and counts those where exactly one row
     * changed. Entities missing from the table are not counted, and a null collection returns 0.
     */
    @Override
    public int update(Collection<Entity> entities) {
        int rowsUpdated = 0;

        if(entities!=null)
        {
            try {
                rowsUpdated = tx.callInTransaction(new Callable<Integer>() {

                    @Override
                    public Integer call() throws Exception {
                        int rowsUpdated = 0;
                        Calendar cal = Calendar.getInstance();

                        for(Entity entity : entities)
                        {
                            // Each entity gets a modified time one second after the previous one.
                            // From a start time T, three entities receive T+1s, T+2s and T+3s,
                            // giving distinct, increasing timestamps in iteration order.
                            cal.add(Calendar.SECOND,1);
                            entity.setDateModified(cal.getTime());

                            int result = entityDao.update(entity);
                            boolean b = result==1;

                            if(b) rowsUpdated++;
                        }

                        return rowsUpdated;
                    }
                });
            } catch (SQLException ex)
            {
               // The transaction manager rolls back and rethrows. The assignment above never
               // happens, so 0 is returned even if some updates ran before the failure.
               ErrorHandler.handleException(ex);
            }
        }

        return rowsUpdated;

    }

    /**
     * Inserts each entity together with a FeedEntity row linking it to this feed, all in one
     * transaction. A null collection returns 0.
     */
    @Override
    public int create(Collection<Entity> entities) {


        int rowsCreated = 0;
        if(entities!=null)
        {
            try {
                rowsCreated = tx.callInTransaction(new Callable<Integer>() {

                    @Override
                    public Integer call() throws Exception {

                        int rowsCreated = 0;

                        Calendar cal = Calendar.getInstance();
                        for(Entity entity : entities)
                        {

                            // Creation times are also spaced one second apart, in the same way as
                            // update's modified times.
                            cal.add(Calendar.SECOND,1);

                            entity.setDateCreated(cal.getTime());

                            int result = entityDao.create(entity);
                            boolean b = result==1;

                            FeedEntity feedEntity = new FeedEntity();
                            feedEntity.setFeed(feed);
                            feedEntity.setEntity(entity);

                            int feedResult = feedEntityDao.create(feedEntity);

                            // An entity counts as created only when both inserts report one row;
                            // both inserts have already run whatever their results.
                            b = (b & (feedResult == 1));

                            if(b) rowsCreated++;
                        }

                        return rowsCreated;
                    }
                });
            } catch (SQLException ex)
            {
                ErrorHandler.handleException(ex);
            }
        }
        return rowsCreated;
    }

    /**
     * Soft-deletes entries by url in one transaction. Identifiers with no stored entity are
     * skipped and not counted.
     */
    @Override
    public int delete(Collection<String> identifiers) {

        int rowsDeleted = 0;
        if(identifiers!=null)
        {
            try {
                rowsDeleted = tx.callInTransaction(new Callable<Integer>() {

                    @Override
                    public Integer call() throws Exception {
                        int rowsDeleted = 0;


                        for(String identifier : identifiers)
                        {
                            boolean b = false;
                            Entity entry = entityDao.queryForId(identifier);

                            if(entry!=null)
                            {
                                // status 1 marks the entry as deleted
                                entry.setStatus(1);
                                // Status 1 is what getAllIdentifiers excludes and what
                                // FeedEntryPurger selects for permanent removal.
                                entry.setDateModified(new Date());
                                int result = entityDao.update(entry);
                                b = (result == 1);

                            }

                            if(b)rowsDeleted++;
                        }

                        return rowsDeleted;
                    }
                });
            } catch (SQLException ex)
            {
                ErrorHandler.handleException(ex);
            }
        }
        return rowsDeleted;

    }
}
