/*
 * Turns one trace or internal-trace entry of a message, chosen by sequence number, into labelled
 * key and value pairs appended to a caller's list, and formats such a list as indented text. Both
 * readers return the end-of-list or failure status unchanged and return 0 when an entry was read,
 * so a caller can step seq until it gets a non-zero result. Within an entry, each attribute is
 * added only when present: status 24 skips it and any other non-zero status throws. The list is
 * appended to and never cleared, so entries for several sequence numbers build up in one list,
 * each starting with a GDI item when that value exists, and the formatter relies on this to group
 * lines.
 */
package com.briritix.x400.highlevel;

import com.briritix.x400api.InternalTraceinfo;
import com.briritix.x400api.MSMessage;
import com.briritix.x400api.Traceinfo;
import com.briritix.x400api.X400;
import com.briritix.x400api.X400ms;

import java.util.ArrayList;
import java.util.Iterator;

public class TraceInformation {

    public TraceInformation() {
    }

    /**
     * traceinfo is filled by x400_ms_traceinfoget and then queried, and type is passed through
     * unchanged. Items are added in a fixed order: GDI, Arrival Time, Routing Action, Attempted
     * Domain, Deferred Delivery Time, Converted EIT, Redirected, DL Operation.
     */
    public int getTraceInformation(ReceiveMsg rmsg, int seq, Traceinfo traceinfo, int type, ArrayList<TraceInfoElementItem> traceAL) throws X400APIException {

        int intValue = -1;
        StringBuffer strBuffer = new StringBuffer();

        int status = X400ms.x400_ms_traceinfoget(rmsg, seq, traceinfo, type);
        /* if this is the end of list or failure, then return */
        if (status == 24 || status == 20) {
            // 20 and 24 go back to the caller without anything being added to traceAL.
            return status;
        } else if (status != 0) {
            // throw error
            throw new X400APIException("TraceInfoGet failed, status = " + status);
        }

        // get string params
        status = X400.x400_traceinfogetstrparam(traceinfo, 129, strBuffer);
        if (status == 0) {
            traceAL.add(new TraceInfoElementItem("GDI", strBuffer.toString()));
        } else if (status != 24) { // error other than absence of value
            throw new X400APIException("TraceInfoGet failed, status = " + status);
        }

        status = X400.x400_traceinfogetstrparam(traceinfo, 130, strBuffer);
        if (status == 0) {
            traceAL.add(new TraceInfoElementItem("Arrival Time", strBuffer.toString()));
        } else if (status != 24) { // error other than absence of value
            throw new X400APIException("TraceInfoGet failed, status = " + status);
        }

        // get int value
        status = X400.x400_traceinfogetintparam(traceinfo, 131);
        if (status == 0) {
            intValue = traceinfo.GetIntValue();
            // 0 is shown as relayed and every other value as rerouted; for example, 2 also gives
            // "1 - rerouted".
            if (intValue == 0) {
                traceAL.add(new TraceInfoElementItem("Routing Action", "0 - relayed"));
            } else {
                traceAL.add(new TraceInfoElementItem("Routing Action", "1 - rerouted"));
            }
        } else if (status != 24) { // error other than absence of value
            throw new X400APIException("TraceInfoGet failed, status = " + status);
        }

        // get string params
        status = X400.x400_traceinfogetstrparam(traceinfo, 132, strBuffer);
        if (status == 0) {
            traceAL.add(new TraceInfoElementItem("Attempted Domain", strBuffer.toString()));
        } else if (status != 24) { // error other than absence of value
            throw new X400APIException("TraceInfoGet failed, status = " + status);
        }

        status = X400.x400_traceinfogetstrparam(traceinfo, 133, strBuffer);
        if (status == 0) {
            traceAL.add(new TraceInfoElementItem("Deferred Delivery Time", strBuffer.toString()));
        } else if (status != 24) { // error other than absence of value
            throw new X400APIException("TraceInfoGet failed, status = " + status);
        }

        status = X400.x400_traceinfogetstrparam(traceinfo, 134, strBuffer);
        if (status == 0) {
            traceAL.add(new TraceInfoElementItem("Converted EIT", strBuffer.toString()));
        } else if (status != 24) { // error other than absence of value
            throw new X400APIException("TraceInfoGet failed, status = " + status);
        }

        // get int value
        status = X400.x400_traceinfogetintparam(traceinfo, 135);
        if (status == 0) {
            // Redirected and DL Operation keep the raw integer as decimal text; for example, 1
            // becomes "1".
            traceAL.add(new TraceInfoElementItem("Redirected", Integer.toString(traceinfo.GetIntValue())));
        } else if (status != 24) { // error other than absence of value
            throw new X400APIException("TraceInfoGet failed, status = " + status);
        }

        status = X400.x400_traceinfogetintparam(traceinfo, 136);
        if (status == 0) {
            traceAL.add(new TraceInfoElementItem("DL Operation", Integer.toString(traceinfo.GetIntValue())));
        } else if (status != 24) { // error other than absence of value
            throw new X400APIException("TraceInfoGet failed, status = " + status);
        }

        // 0 tells the caller an entry was read, even if every attribute was absent and nothing was
        // added.
        return 0;
    }

    /**
     * Follows the same pattern as getTraceInformation, for an internal-trace entry of a message
     * store message; the routing-action and other-action labels carry seq as a prefix instead of
     * the raw value.
     */
    public int getInternalTraceInformation(MSMessage amsg, int seq, InternalTraceinfo ilt, ArrayList<TraceInfoElementItem> traceAL) throws X400APIException {

        int intValue = -1;
        StringBuffer strBuffer = new StringBuffer();
        int status = X400ms.x400_ms_internaltraceinfoget(amsg, seq, ilt);
        /* if this is the end of list or failure, then return */
        if (status == 24 || status == 20) {
            return status;
        } else if (status != 0) {
            // throw error
            throw new X400APIException("InternalTraceInfoGet failed, status = " + status);
        }

        // get string params
        status = X400.x400_internaltraceinfogetstrparam(ilt, 129, strBuffer);
        // Items follow a fixed order: GDI, MTA Name, arrival time, routing action, attempted MTA
        // name or domain, deferred time, converted EIT, then the other-action flags.
        if (status == 0) {
            traceAL.add(new TraceInfoElementItem("GDI", strBuffer.toString()));
        } else if (status != 24) { // error other than absence of value
            throw new X400APIException("InternalTraceInfoGet failed for GDI, status = " + status);
        }

        status = X400.x400_internaltraceinfogetstrparam(ilt, 1, strBuffer);
        if (status == 0) {
            traceAL.add(new TraceInfoElementItem("MTA Name", strBuffer.toString()));
        } else if (status != 24) { // error other than absence of value
            throw new X400APIException("InternalTraceInfoGet failed for MTA Name, status = " + status);
        }

        status = X400.x400_internaltraceinfogetstrparam(ilt, 2, strBuffer);
        if (status == 0) {
            traceAL.add(new TraceInfoElementItem("MTA SI Arrival Time", strBuffer.toString()));
        } else if (status != 24) { // error other than absence of value
            throw new X400APIException("InternalTraceInfoGet failed for MTA SI Arrival Time, status = " + status);
        }

        // get int value
        status = X400.x400_internaltraceinfogetintparam(ilt, 3);
        if (status == 0) {
            intValue = ilt.GetIntValue();
            // With seq 2 and value 0 the item reads "2 : relayed"; any non-zero value reads
            // rerouted.
            if (intValue == 0) {
                traceAL.add(new TraceInfoElementItem("MTA SI Routing Action", seq + " : relayed"));
            } else {
                traceAL.add(new TraceInfoElementItem("MTA SI Routing Action", seq + " : rerouted"));
            }
        } else if (status != 24) { // error other than absence of value
            throw new X400APIException("InternalTraceInfoGet failed for MTA SI Routing Action, status = " + status);
        }

        // attempted action: 1 means an attempted MTA name, otherwise an attempted domain
        status = X400.x400_internaltraceinfogetintparam(ilt, 9);
        if (status == 0) {
            intValue = ilt.GetIntValue();
            if (intValue == 1) {
                status = X400.x400_internaltraceinfogetstrparam(ilt, 4, strBuffer);
                if (status != 0) {
                    throw new X400APIException("No string value for Internal Trace Info Attempted MTA Name, status = " + status);
                } else {
                    traceAL.add(new TraceInfoElementItem("MTA SI Attempted MTA Name", strBuffer.toString()));
                }
            } else {
                status = X400.x400_internaltraceinfogetstrparam(ilt, 5, strBuffer);
                if (status != 0) {
                    throw new X400APIException("No string value for MTA SI Attempted Domain, status = " + status);
                } else {
                    traceAL.add(new TraceInfoElementItem("MTA SI Attempted MTA Domain", strBuffer.toString()));
                }
            }
        } else if (status != 24) { // error other than absence of value
            throw new X400APIException("InternalTraceInfoGet failed for MTA SI Attempted Action, status = " + status);
        }

        status = X400.x400_internaltraceinfogetstrparam(ilt, 6, strBuffer);
        if (status == 0) {
            traceAL.add(new TraceInfoElementItem("MTA SI Additional Action Deferred Time", strBuffer.toString()));
        } else if (status != 24) { // error other than absence of value
            throw new X400APIException("No string value for internal trace info X400_S_MTA_SI_DEFERRED_TIME " + status);
        }

        status = X400.x400_internaltraceinfogetstrparam(ilt, 7, strBuffer);
        if (status == 0) {
            traceAL.add(new TraceInfoElementItem("MTA SI Converted EIT", strBuffer.toString()));
        } else if (status != 24) { // error other than absence of value
            throw new X400APIException("No string value for internal trace info X400_S_MTA_SI_CEIT " + status);
        }

        // get int value
        status = X400.x400_internaltraceinfogetintparam(ilt, 8);
        if (status == 0) {
            intValue = ilt.GetIntValue();
            // The value is tested as bits: bit 1 adds a redirected item and bit 2 a DL operation
            // item, so 3 adds both and 0 adds neither.
            if ((intValue & 1) > 0) {
                traceAL.add(new TraceInfoElementItem("MTA SI Other Action", seq + " : redirected"));
            }
            if ((intValue & 2) > 0) {
                traceAL.add(new TraceInfoElementItem("SI Other Action", seq + " : DL operation"));
            }
        } else if (status != 24) { // error other than absence of value
            throw new X400APIException("No int value for other action" + status);
        }
        return 0;
    }

    /*
     * Create a string out of an ArrayList
     */
    public String getTraceInfoString(String prependString, ArrayList<TraceInfoElementItem> traceAL) {
        // Returns an empty string for a null or empty list. Otherwise the first item gets the
        // prefix once whatever its key, later GDI items start a new line with the prefix once, and
        // every other item gets it twice, so each entry's attributes sit indented under its GDI
        // line.
        if (traceAL == null || traceAL.size() == 0) {
            return "";
        }
        StringBuffer traceInfoS = new StringBuffer();
        Iterator<TraceInfoElementItem> itor = traceAL.iterator();
        while (itor.hasNext()) {
            TraceInfoElementItem item = itor.next();
            // With a two-space prefix and the items GDI=a, Arrival Time=t, GDI=b, the result is "
            // GDI: a", "    Arrival Time: t" and "  GDI: b" joined by newlines, with no trailing
            // newline.
            if (traceInfoS.length() == 0) {
                traceInfoS.append(prependString + item.key + ": " + item.value);
            } else {
                if (item.key.equals("GDI")) {
                    traceInfoS.append("\n" + prependString + item.key + ": " + item.value);
                } else {
                    traceInfoS.append("\n" + prependString + prependString + item.key + ": " + item.value);
                }
            }
        }
        return traceInfoS.toString();
    }
}
