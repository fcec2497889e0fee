/*
 * Store record whose toString returns dbnameid, or null when it is unset.
 */
package com.solderia.kds;

public class Stores {
    public String dbnameid;
    public String concept;
    public String gp_store_id;

    @Override
    public String toString() {
        return dbnameid;
    }
}
