/*
 * Reads the recipients of one of four recipient kinds from a message into a list of Recipient
 * objects. It asks the native API for each recipient by sequence number, starting at 1, until it
 * stops returning 0. Each Recipient gets only the attributes whose lookups succeed.
 */
package com.briritix.x400.highlevel;

import com.briritix.x400api.Message;
import com.briritix.x400api.Recip;
import com.briritix.x400api.X400;

import java.util.ArrayList;

public class RecipientTools {

    public RecipientTools() {
    }

    /**
     * Returns null, not an empty list, when msg is null or recip_type is not one of the four
     * accepted values.
     */
    public ArrayList<Recipient> getRecipient(Message msg, int recip_type) {
        if (msg == null) {
            return null;
        }
        if ((recip_type != 65540)
                && (recip_type != 65537)
                && (recip_type != 65538)
                && (recip_type != 65539)) {
            return null;
        }

        ArrayList<Recipient> recips = new ArrayList<Recipient>();

        int seq = 1;
        while (true) {
            StringBuffer strBuffer = new StringBuffer();
            int status = 0;
            Recip recip = new Recip();

            status = X400.x400_msggetrecip(msg, recip_type, seq, recip);
            if (status == 32) {
                // end of the recipient list
                break;
            } else if (status != 0) {
                // Any other non-zero status also stops the loop, so the recipients read so far are
                // returned without an error.
                break;
            } else {
                // Fields whose lookups fail keep the Recipient defaults: an empty O/R address, a
                // null free-form name and 0 for the notification and reply requests.
                Recipient rec = new Recipient();
                // get the recipient address
                status = X400.x400_recipgetstrparam(recip, 1, strBuffer);
                if (status == 0) {
                    rec.setORAddress(strBuffer.toString());
                }
                // get the recipient free form name
                status = X400.x400_recipgetstrparam(recip, 221, strBuffer);
                if (status == 0) {
                    rec.setFreeFormName(strBuffer.toString());
                }
                // get the notification request
                if (X400.x400_recipgetintparam(recip, 223) == 0) {
                    rec.setNotificationRequest(recip.GetIntValue());
                }
                // get the reply request
                if (X400.x400_recipgetintparam(recip, 224) == 0) {
                    rec.setReplyRequest(recip.GetIntValue());
                }
                recips.add(rec);
            }

            seq++;
        }
        return recips;
    }
}
