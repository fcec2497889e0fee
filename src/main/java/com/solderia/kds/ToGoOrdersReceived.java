/*
 * One received to-go order's store, concept, id fields and receipt time string.
 */
package com.solderia.kds;

public class ToGoOrdersReceived {

        public String concept;
        public String storeID;
        public int recid;
        public String timeReceived;
        public int transnum;
        public int displayID;
    }
