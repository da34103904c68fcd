/*
 * Builds the session's single DBMemberDao from the config that DaoMaster registered and registers
 * it for the DBMember class, so the session can hand that entity to its DAO.
 */
package com.zalnevia.teachers.db;

import com.zalnevia.teachers.db.entity.DBMember;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAOs of the schema, as greenDAO's generator writes it.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dBMemberDaoConfig;

    private final DBMemberDao dBMemberDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone lets the identity scope set below apply to this session only, and the config
        // in the map stays as DaoMaster left it.
        dBMemberDaoConfig = daoConfigMap.get(DBMemberDao.class).clone();
        dBMemberDaoConfig.initIdentityScope(type);

        dBMemberDao = new DBMemberDao(dBMemberDaoConfig, this);

        registerDao(DBMember.class, dBMemberDao);
    }

    public DBMemberDao getDBMemberDao() {
        return dBMemberDao;
    }

}
