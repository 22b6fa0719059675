/*
 * Builds one DAO per entity for a single session, each over its own copy of the DaoConfig that
 * DaoMaster registered. Copying each config before initIdentityScope gives the session a private
 * identity cache of the requested type, so sessions do not share loaded entity instances.
 * registerDao then maps each entity class to its DAO for the base class's generic operations.
 * clear empties those caches without touching the database.
 */
package com.cymetro.wankasportwristlet.sql.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@link AbstractDaoSession} for accessing currently active data model.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig daySummaryDaoConfig;
    private final DaoConfig gpsPointDaoConfig;
    private final DaoConfig gpsDaySummaryDaoConfig;
    private final DaoConfig familyDaoConfig;
    private final DaoConfig normalMemberDaoConfig;
    private final DaoConfig familyMemberMapDaoConfig;

    private final DaySummaryDao daySummaryDao;
    private final GpsPointDao gpsPointDao;
    private final GpsDaySummaryDao gpsDaySummaryDao;
    private final FamilyDao familyDao;
    private final NormalMemberDao normalMemberDao;
    private final FamilyMemberMapDao familyMemberMapDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a DAO class that DaoMaster did not register, and calling clone on
        // that null throws NullPointerException. Cloning keeps initIdentityScope from changing the
        // shared config held in daoConfigMap, which later sessions copy again.
        daySummaryDaoConfig = daoConfigMap.get(DaySummaryDao.class).clone();
        daySummaryDaoConfig.initIdentityScope(type);

        gpsPointDaoConfig = daoConfigMap.get(GpsPointDao.class).clone();
        gpsPointDaoConfig.initIdentityScope(type);

        gpsDaySummaryDaoConfig = daoConfigMap.get(GpsDaySummaryDao.class).clone();
        gpsDaySummaryDaoConfig.initIdentityScope(type);

        familyDaoConfig = daoConfigMap.get(FamilyDao.class).clone();
        familyDaoConfig.initIdentityScope(type);

        normalMemberDaoConfig = daoConfigMap.get(NormalMemberDao.class).clone();
        normalMemberDaoConfig.initIdentityScope(type);

        familyMemberMapDaoConfig = daoConfigMap.get(FamilyMemberMapDao.class).clone();
        familyMemberMapDaoConfig.initIdentityScope(type);

        // Each DAO is constructed only after its config has its identity scope set, so the DAO
        // receives a config that is already scoped to this session.
        daySummaryDao = new DaySummaryDao(daySummaryDaoConfig, this);
        gpsPointDao = new GpsPointDao(gpsPointDaoConfig, this);
        gpsDaySummaryDao = new GpsDaySummaryDao(gpsDaySummaryDaoConfig, this);
        familyDao = new FamilyDao(familyDaoConfig, this);
        normalMemberDao = new NormalMemberDao(normalMemberDaoConfig, this);
        familyMemberMapDao = new FamilyMemberMapDao(familyMemberMapDaoConfig, this);

        // Keys are entity classes, so AbstractDaoSession can route entity-typed calls such as
        // insert(entity) to the matching DAO.
        registerDao(DaySummary.class, daySummaryDao);
        registerDao(GpsPoint.class, gpsPointDao);
        registerDao(GpsDaySummary.class, gpsDaySummaryDao);
        registerDao(Family.class, familyDao);
        registerDao(NormalMember.class, normalMemberDao);
        registerDao(FamilyMemberMap.class, familyMemberMapDao);
    }
    
    /**
     * Cached entity instances are forgotten but rows stay in the database, so later loads build
     * new objects instead of returning ones already held by this session.
     */
    public void clear() {
        daySummaryDaoConfig.getIdentityScope().clear();
        gpsPointDaoConfig.getIdentityScope().clear();
        gpsDaySummaryDaoConfig.getIdentityScope().clear();
        familyDaoConfig.getIdentityScope().clear();
        normalMemberDaoConfig.getIdentityScope().clear();
        familyMemberMapDaoConfig.getIdentityScope().clear();
    }

    public DaySummaryDao getDaySummaryDao() {
        return daySummaryDao;
    }

    public GpsPointDao getGpsPointDao() {
        return gpsPointDao;
    }

    public GpsDaySummaryDao getGpsDaySummaryDao() {
        return gpsDaySummaryDao;
    }

    public FamilyDao getFamilyDao() {
        return familyDao;
    }

    public NormalMemberDao getNormalMemberDao() {
        return normalMemberDao;
    }

    public FamilyMemberMapDao getFamilyMemberMapDao() {
        return familyMemberMapDao;
    }

}
