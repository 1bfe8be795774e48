/*
 * Provides DBWoinfo lookups through the inherited select query builder, each returning the single
 * row from executeSingle. Selectphone and Updatephone run the same phone match, and Selectuserid
 * matches both phone and userid.
 */
package com.cyrezo.foundation;

import com.cyrezo.model.DBWoinfo;

public class DefaultDBWoinfo extends DBWoinfo {

    @Override
    public DBWoinfo Selectphone(String phone) {
        return select.from(DefaultDBWoinfo.class).where("phone=?", phone).executeSingle();
    }

    @Override
    public DBWoinfo Updatephone(String phone) {
        return select.from(DefaultDBWoinfo.class).where("phone=?", phone).executeSingle();
    }

    @Override
    public DBWoinfo Selectuserid(String phone, String userid) {
        return select.from(DefaultDBWoinfo.class).where("phone=? and userid=?", phone, userid).executeSingle();
    }

}
