/*
 * Stand-in for the billing SDK's trial-on-launches check, which no package registry serves.
 * It counts the MIDlet's launches in a record store. The first MasUrl.MAS_EXPIRATION_LAUNCHES
 * launches are trial launches; past them it asks billing, and billing's stand-in always answers
 * unpaid, so the check fails and the MIDlet ends.
 */
package com.sincetimes.billing.midp;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import com.brabetix.billing.midp.MasUrl;

public class TrialOnLaunches {

    static final String LAUNCHES_STORE = "mas_launches";

    public static boolean checkOnLaunchesBilling(MIDlet midlet) {
        if (countLaunch() <= MasUrl.MAS_EXPIRATION_LAUNCHES) {
            return true;
        }
        return isPaid(midlet);
    }

    /** Adds this launch to the stored count and returns the new count; a store that fails counts as used up. */
    static int countLaunch() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(LAUNCHES_STORE, true);
            int launches = 1;
            if (store.getNumRecords() > 0) {
                launches = Integer.parseInt(new String(store.getRecord(1))) + 1;
            }
            byte[] data = String.valueOf(launches).getBytes();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            return launches;
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        } finally {
            try {
                if (store != null) store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /** Billing stand-in: no purchase can be made here, so the answer is always unpaid. */
    static boolean isPaid(MIDlet midlet) {
        return false;
    }
}
