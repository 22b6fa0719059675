/*
 * Handles family message type 43: it deletes the member with the message's member type and id,
 * then runs the inherited save and broadcast.
 */
package com.cymetro.wankasportwristlet.XMPP.listener.msg;

import com.cymetro.wankasportwristlet.sql.table.MemberManager;

class ProcessFamilyMsg43 extends ProcessFamilyMsg{
    ProcessFamilyMsg43(){
        super(43);
    }

    @Override
    protected void toDo(FamilyMsg object) {
        // Deleting first means a member carried in extra_uinfo is saved afterwards instead of
        // being removed.
        MemberManager.delete(object.getMemberType(), object.getMemberId());
        super.toDo(object);
    }
}
