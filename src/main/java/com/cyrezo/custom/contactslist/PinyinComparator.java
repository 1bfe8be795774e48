package com.cyrezo.custom.contactslist;

import com.cyrezo.model.DBContactsinfo;

import java.util.Comparator;

/**
 * Orders contacts by their sort letter A-Z, with "#" (names not starting with a letter) last.
 */
public class PinyinComparator implements Comparator<DBContactsinfo> {

    @Override
    public int compare(DBContactsinfo o1, DBContactsinfo o2) {
        String a = o1.sortletters == null ? "#" : o1.sortletters;
        String b = o2.sortletters == null ? "#" : o2.sortletters;
        boolean aOther = a.equals("#");
        boolean bOther = b.equals("#");
        if (aOther != bOther) {
            return aOther ? 1 : -1;
        }
        return a.compareTo(b);
    }
}
