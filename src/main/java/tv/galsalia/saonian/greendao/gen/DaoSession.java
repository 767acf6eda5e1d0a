/*
 * Opens one greenDAO session over a database. The constructor takes the shared per-DAO
 * configurations, makes a private copy of each, builds the eight DAOs from those copies and
 * registers each one under its entity class. Each copy carries the identity scope chosen by type,
 * which caches the entities loaded through this session. clear empties those caches without
 * touching the database, and the getters hand out the same DAO instances for the life of the
 * session.
 */
package tv.galsalia.saonian.greendao.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import tv.galsalia.saonian.module.bean.Area;
import tv.galsalia.saonian.module.group.bean.GroupUser;
import tv.galsalia.saonian.module.group.bean.Groups;
import tv.galsalia.saonian.module.group.bean.NewGroup;
import tv.galsalia.saonian.module.main.bean.Friend;
import tv.galsalia.saonian.module.main.bean.NewFriends;
import tv.galsalia.saonian.module.msgserver.bean.Messages;
import tv.galsalia.saonian.module.msgserver.bean.UserMessage;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are session-private clones of the configs in daoConfigMap; the identity scopes live on
     * them, so clear affects only this session.
     */
    private final DaoConfig areaDaoConfig;
    private final DaoConfig groupsDaoConfig;
    private final DaoConfig groupUserDaoConfig;
    private final DaoConfig newGroupDaoConfig;
    private final DaoConfig friendDaoConfig;
    private final DaoConfig newFriendsDaoConfig;
    private final DaoConfig messagesDaoConfig;
    private final DaoConfig userMessageDaoConfig;

    private final AreaDao areaDao;
    private final GroupsDao groupsDao;
    private final GroupUserDao groupUserDao;
    private final NewGroupDao newGroupDao;
    private final FriendDao friendDao;
    private final NewFriendsDao newFriendsDao;
    private final MessagesDao messagesDao;
    private final UserMessageDao userMessageDao;

    /**
     * daoConfigMap must hold an entry for each of the eight DAO classes; a missing entry makes get
     * return null, and the clone call then throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up here off the shared config, so sessions built
        // from the same map do not share cached entities.
        areaDaoConfig = daoConfigMap.get(AreaDao.class).clone();
        // IdentityScopeType.Session gives the config an entity cache, while IdentityScopeType.None
        // leaves it without one.
        areaDaoConfig.initIdentityScope(type);

        groupsDaoConfig = daoConfigMap.get(GroupsDao.class).clone();
        groupsDaoConfig.initIdentityScope(type);

        groupUserDaoConfig = daoConfigMap.get(GroupUserDao.class).clone();
        groupUserDaoConfig.initIdentityScope(type);

        newGroupDaoConfig = daoConfigMap.get(NewGroupDao.class).clone();
        newGroupDaoConfig.initIdentityScope(type);

        friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);

        newFriendsDaoConfig = daoConfigMap.get(NewFriendsDao.class).clone();
        newFriendsDaoConfig.initIdentityScope(type);

        messagesDaoConfig = daoConfigMap.get(MessagesDao.class).clone();
        messagesDaoConfig.initIdentityScope(type);

        userMessageDaoConfig = daoConfigMap.get(UserMessageDao.class).clone();
        userMessageDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, because each DAO
        // takes its scope from the config passed in.
        areaDao = new AreaDao(areaDaoConfig, this);
        groupsDao = new GroupsDao(groupsDaoConfig, this);
        groupUserDao = new GroupUserDao(groupUserDaoConfig, this);
        newGroupDao = new NewGroupDao(newGroupDaoConfig, this);
        friendDao = new FriendDao(friendDaoConfig, this);
        newFriendsDao = new NewFriendsDao(newFriendsDaoConfig, this);
        messagesDao = new MessagesDao(messagesDaoConfig, this);
        userMessageDao = new UserMessageDao(userMessageDaoConfig, this);

        // Registering each DAO by entity class lets the generic AbstractDaoSession methods, such
        // as insert or load, find the right DAO from an entity or its class.
        registerDao(Area.class, areaDao);
        registerDao(Groups.class, groupsDao);
        registerDao(GroupUser.class, groupUserDao);
        registerDao(NewGroup.class, newGroupDao);
        registerDao(Friend.class, friendDao);
        registerDao(NewFriends.class, newFriendsDao);
        registerDao(Messages.class, messagesDao);
        registerDao(UserMessage.class, userMessageDao);
    }

    /**
     * After clear, the next load reads rows from the database again and returns new objects
     * instead of the earlier cached ones; stored data is unchanged.
     */
    public void clear() {
        areaDaoConfig.clearIdentityScope();
        groupsDaoConfig.clearIdentityScope();
        groupUserDaoConfig.clearIdentityScope();
        newGroupDaoConfig.clearIdentityScope();
        friendDaoConfig.clearIdentityScope();
        newFriendsDaoConfig.clearIdentityScope();
        messagesDaoConfig.clearIdentityScope();
        userMessageDaoConfig.clearIdentityScope();
    }

    /**
     * Every getter returns the DAO made in the constructor, so repeated calls yield the same
     * instance.
     */
    public AreaDao getAreaDao() {
        return areaDao;
    }

    public GroupsDao getGroupsDao() {
        return groupsDao;
    }

    public GroupUserDao getGroupUserDao() {
        return groupUserDao;
    }

    public NewGroupDao getNewGroupDao() {
        return newGroupDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public NewFriendsDao getNewFriendsDao() {
        return newFriendsDao;
    }

    public MessagesDao getMessagesDao() {
        return messagesDao;
    }

    public UserMessageDao getUserMessageDao() {
        return userMessageDao;
    }

}
