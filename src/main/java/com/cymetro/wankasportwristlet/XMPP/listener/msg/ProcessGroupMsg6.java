/*
 * Type 6: removes the relation between the message's username and group, then adds one to the
 * circle's user count and broadcasts a refresh.
 */
package com.cymetro.wankasportwristlet.XMPP.listener.msg;

import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;

class ProcessGroupMsg6 extends ProcessGroupMsg {
    ProcessGroupMsg6() {
        super(6, 1 ,true);
    }

    @Override
    protected void toDo(GroupMsg object) {
        UserRelationDao.deleteMan2GroupRelation(object.getGroupId(), object.getUsername());
        super.toDo(object);
    }
}
