package com.cymetro.wankasportwristlet.XMPP.listener.msg;

import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;

/**
 * Type 8: removes the relation between the message's username and group, then adds one to the
 * activity's user count and broadcasts a refresh.
 */
class ProcessGroupMsg8 extends ProcessGroupMsg {
    ProcessGroupMsg8() {
        super(8, 1, false);
    }

    @Override
    protected void toDo(GroupMsg object) {
        UserRelationDao.deleteMan2GroupRelation(object.getGroupId(), object.getUsername());
        super.toDo(object);
    }
}
