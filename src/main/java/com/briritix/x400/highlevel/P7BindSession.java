/*
 * Extends the P3 session with Message Store access. bind opens the store while holding a
 * semaphore, then sets the log-configuration and wait-interval defaults, and marks the session
 * bound only when all three calls succeed. listMailbox asks the store for a listing and walks it
 * by sequence number from 1 until status 99, turning each entry's attributes into a ListResult;
 * the returned list is headed by an extra ListResult whose seqnum carries the count. The delete
 * and refresh methods each wrap one native call and turn any non-zero status into an
 * X400APIException. The private status field is shared by all these methods and holds the latest
 * native result.
 */
package com.briritix.x400.highlevel;

import com.briritix.x400api.MSListResult;
import com.briritix.x400api.MSMessage;
import com.briritix.x400api.X400ms;

import java.util.ArrayList;

public class P7BindSession extends P3BindSession {

    /**
     * Applied through SetSummarizeOnBind at the start of each bind; it stays false unless the
     * four-argument constructor sets it.
     */
    protected boolean summarize_on_bind = false;

    /**
     * Result code of the most recent native call made by any method here; each call overwrites it
     * and it is checked straight after, so it carries nothing between operations.
     */
    private int status;

    /**
     * Passes the values to the superclass and also assigns them to the inherited fields directly;
     * summarize_on_bind keeps its default of false.
     */
    public P7BindSession(String pa, String user_oraddr, String credentials) {
        super(pa, user_oraddr, credentials);
        this.pa = pa;
        this.user_oraddr = user_oraddr;
        this.credentials = credentials;
    }

    /**
     * Same as the three-argument constructor, but also records whether summaries are requested at
     * the next bind.
     */
    public P7BindSession(String pa, String user_oraddr, String credentials, boolean summarize_on_bind) {
        super(pa, user_oraddr, credentials);
        this.pa = pa;
        this.user_oraddr = user_oraddr;
        this.credentials = credentials;
        this.summarize_on_bind = summarize_on_bind;
    }

    /**
     * Holds the semaphore from just after acquisition until the session is bound or a failure is
     * thrown; each failure branch releases it before throwing, and failures after a successful
     * open close the store first, so no half-configured store stays open.
     */
    @Override
    public synchronized void bind() throws X400APIException {
        /* bind to the Message Store to either retrieve or submit messages */
        int open_flags = 0;
        try {
            acquireSemaphore();
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the interrupt flag, so it is set again for code
            // further up; the semaphore was not acquired, so nothing is released here.
            Thread.currentThread().interrupt();
            String message = e.getMessage();
            // InterruptedException may carry no message; a fixed text is used so the thrown
            // exception always has one.
            if (message == null) {
                message = "Interrupted";
            }
            throw new X400APIException(message);
        }
        SetSummarizeOnBind(summarize_on_bind);
        // Disable config request check
        if (disable_config_requests) {
            X400ms.x400_ms_setconfigrequest(0);
        }
        // open_flags is always 0 here, and user_dn is an inherited field this class never sets.
        // This session object is passed as the handle argument, as it is to each later x400_ms_*
        // call on the session.
        status = X400ms.x400_ms_open(open_flags, user_oraddr, user_dn, credentials, pa, this);
        if (status != 0) {
            // The error text is looked up before the semaphore is released and is thrown together
            // with the numeric status as a NotBoundException.
            String error_string = X400ms.x400_ms_get_string_error(this, status);
            // No close here, because the open itself failed.
            releaseSemaphore();
            throw new NotBoundException(error_string, status);
        }

        // Set the log configuration file
        status = X400ms.x400_ms_setstrdefault(this, 704, "x400api.xml", -1);
        if (status != 0) {
            // Closes the store that was already opened, then releases the semaphore; bound is not
            // set.
            X400ms.x400_ms_close(this);
            releaseSemaphore();
            throw new X400APIException("Failed to set the log", status);
        }

        // set the wait interval
        status = X400ms.x400_ms_setintdefault(this, 703, 1000);
        if (status != 0) {
            X400ms.x400_ms_close(this);
            releaseSemaphore();
            throw new X400APIException("Failed to set the wait interval", status);
        }

        // Reached only after the open and both defaults succeeded.
        bound = true;
        releaseSemaphore();
    }

    /**
     * Passed to the store by ordinal, so STORED_MESSAGES sends 0 and SUBMITTED_MESSAGES sends 1;
     * reordering the constants changes what is requested.
     */
    public enum Entry_Class {
        MS_ENTRY_CLASS_STORED_MESSAGES,
        MS_ENTRY_CLASS_SUBMITTED_MESSAGES
    }

    /**
     * Returns a list whose element 0 is a header ListResult holding only a count in seqnum,
     * followed by one ListResult per readable entry; any unexpected status from a listing call
     * throws X400APIException.
     */
    public ArrayList<ListResult> listMailbox(String mailbox, Entry_Class ec, boolean extended) throws X400APIException {
        // s is always 0 and is used only as the extra argument of the extended listing call.
        int s = 0;
        int seqnum;
        ListResult lres = null;
        ArrayList<ListResult> alres;
        MSListResult res = new MSListResult();

        // extended selects x400_ms_listexaux over x400_ms_listex; both fill res, which every later
        // per-entry query reads.
        if (extended)
            status = X400ms.x400_ms_listexaux(this, mailbox, ec.ordinal(), s, res);
        else
            status = X400ms.x400_ms_listex(this, mailbox, ec.ordinal(), res);

        if (status != 0) {
            throw new X400APIException("x400_ms_listex failed ", status);
        }

        alres = new ArrayList<ListResult>();
        // the first entry holds the number of listed entries
        lres = new ListResult();
        // Added first and filled in after the loop, once the count is known.
        alres.add(lres);

        // Sequence numbers start at 1, and the loop exits only through the 99 break or an
        // exception.
        for (seqnum = 1; true; seqnum++) {
            StringBuffer typeBuf = new StringBuffer();
            StringBuffer subjectBuf = new StringBuffer();
            StringBuffer senderBuf = new StringBuffer();
            StringBuffer msgIdBuf = new StringBuffer();
            StringBuffer subjectIdBuf = new StringBuffer();
            StringBuffer subTimeBuf = new StringBuffer();
            ListResult tlres = new ListResult();

            // Get the entry sequence number, 99 ends the list
            status = X400ms.x400_ms_listgetintparam(res, 901, seqnum);
            if (status == 99) {
                break;
            } else if (status == 24) {
                tlres.seqnum = -1;
            } else if (status != 0) {
                throw new X400APIException("x400_ms_listgetintparam failed", status);
            } else {
                tlres.seqnum = res.GetIntValue();

                // Get the message subject, which may be absent
                status = X400ms.x400_ms_listgetstrparam(res, 301, seqnum, subjectBuf);
                // For the subject, status 24 is accepted and whatever the buffer holds is taken as
                // the subject.
                if ((status != 0) && (status != 24)) {
                    throw new X400APIException("x400_ms_listgetstrparam failed for Subject", status);
                }
                tlres.subject = subjectBuf.toString();
                // Get the message type
                status = X400ms.x400_ms_listgetstrparam(res, 125, seqnum, typeBuf);
                if ((status != 0) && (status != 24)) {
                    throw new X400APIException("x400_ms_listgetstrparam failed for Message Type", status);
                }
                String strvalue = typeBuf.toString();
                // Each known type string maps to one X400_Message_Type; any other string ends the
                // listing with an exception.
                if (strvalue.compareTo("message") == 0) {
                    tlres.message_type = X400Msg.X400_Message_Type.MESSAGE_TYPE_MESSAGE;
                } else if (strvalue.compareTo("report") == 0) {
                    tlres.message_type = X400Msg.X400_Message_Type.MESSAGE_TYPE_REPORT;
                } else if (strvalue.compareTo("submitted-message") == 0) {
                    tlres.message_type = X400Msg.X400_Message_Type.MESSAGE_TYPE_SUBMITTED;
                } else if (strvalue.compareTo("probe") == 0) {
                    tlres.message_type = X400Msg.X400_Message_Type.MESSAGE_TYPE_PROBE;
                } else {
                    throw new X400APIException("Unknown message type returned by the Message Store: " + strvalue);
                }

                // Get the sender, which may be absent
                status = X400ms.x400_ms_listgetstrparam(res, 1, seqnum, senderBuf);
                // The sender treats only 24 as absence and stores an empty string; unlike the
                // attributes that follow, status 22 is an error here.
                if (status == 0) {
                    tlres.sender = senderBuf.toString();
                } else if (status == 24) {
                    tlres.sender = "";
                } else {
                    throw new X400APIException("x400_ms_listgetstrparam failed for Sender", status);
                }

                // Get the message ID, which may be absent
                status = X400ms.x400_ms_listgetstrparam(res, 100, seqnum, msgIdBuf);
                // Message ID, subject ID, priority, length and content type all treat both 24 and
                // 22 as absent.
                if (status == 0) {
                    tlres.msg_id = msgIdBuf.toString();
                } else if ((status == 24) || (status == 22)) {
                    tlres.msg_id = "";
                } else {
                    throw new X400APIException("x400_ms_listgetstrparam failed for Msg ID", status);
                }

                // Get the Subject ID, which may be absent
                status = X400ms.x400_ms_listgetstrparam(res, 600, seqnum, subjectIdBuf);
                if (status == 0) {
                    tlres.subject_id = subjectIdBuf.toString();
                } else if ((status == 24) || (status == 22)) {
                    tlres.subject_id = "";
                } else {
                    throw new X400APIException("x400_ms_listgetstrparam failed for Subject ID", status);
                }

                // Get the priority, which may be absent
                status = X400ms.x400_ms_listgetintparam(res, 105, seqnum);
                if (status == 0) {
                    tlres.priority = res.GetIntValue();
                } else if ((status == 24) || (status == 22)) {
                    // -1 is stored when the priority is absent.
                    tlres.priority = -1;
                } else {
                    throw new X400APIException("x400_ms_listgetintparam failed for Priority", status);
                }

                // Get the MS Entry status
                status = X400ms.x400_ms_listgetintparam(res, 900, seqnum);
                // Entry status has no absent case: any non-zero status, or a value other than 1, 2
                // or 3, throws.
                if (status == 0) {
                    switch (res.GetIntValue()) {
                        case 1:
                            tlres.status = ListResult.List_status.NEW;
                            break;
                        case 2:
                            tlres.status = ListResult.List_status.LISTED;
                            break;
                        case 3:
                            tlres.status = ListResult.List_status.FETCHED;
                            break;
                        default:
                            throw new X400APIException("x400_ms_listgetintparam unknown entry status=" + res.GetIntValue(), status);
                    }
                } else {
                    throw new X400APIException("x400_ms_listgetintparam failed for MS Entry Status", status);
                }

                // Get the message length
                status = X400ms.x400_ms_listgetintparam(res, 102, seqnum);
                if (status == 0) {
                    tlres.contlength = res.GetIntValue();
                } else if ((status == 24) || (status == 22)) {
                    // -1 is stored when the length is absent.
                    tlres.contlength = -1;
                } else {
                    throw new X400APIException("x400_ms_listgetstrparam failed for Msg Status", status);
                }

                // Get the submission time, not fetched for reports
                if (tlres.message_type != X400Msg.X400_Message_Type.MESSAGE_TYPE_REPORT) {
                    status = X400ms.x400_ms_listgetstrparam(res, 110, seqnum, subTimeBuf);
                    if (status == 0) {
                        tlres.sub_time = subTimeBuf.toString();
                    } else if (status == 24) {
                        // Fall back to the alternative submission time attribute
                        status = X400ms.x400_ms_listgetstrparam(res, 111, seqnum, subTimeBuf);
                        if (status == 0) {
                            tlres.sub_time = subTimeBuf.toString();
                        } else {
                            tlres.sub_time = "";
                        }
                    } else {
                        throw new X400APIException("x400_ms_listgetstrparam failed for Sender", status);
                    }
                } else {
                    tlres.sub_time = "";
                }

                // Get the content type
                status = X400ms.x400_ms_listgetstrparam(res, 112, seqnum, typeBuf);
                if (status == 0) {
                    tlres.content_type = typeBuf.toString();
                } else if ((status == 24) || (status == 22)) {
                    tlres.content_type = "";
                } else {
                    throw new X400APIException("x400_ms_listgetstrparam failed for Content Type", status);
                }
                alres.add(tlres);
            }
        }
        // seqnum is the number that returned 99, so seqnum - 1 is the last sequence number tried;
        // for example, entries 1 to 3 with 99 at 4 give a count of 3, including any entries passed
        // over with status 24.
        lres.seqnum = seqnum - 1;
        //Finished with the list result
        X400ms.x400_ms_listfree(res);
        return alres;
    }

    /**
     * Any non-zero status from x400_ms_msgdel becomes an X400APIException carrying that status.
     */
    public void deleteMessage(MSMessage message) throws X400APIException {
        status = X400ms.x400_ms_msgdel(message, 0);
        if (status != 0)
            throw new X400APIException("x400_ms_msgdel failed", status);
    }

    /**
     * Identical to deleteMessage except that 1 is passed as the second argument of x400_ms_msgdel
     * instead of 0.
     */
    public void deleteMessageObject(MSMessage message) throws X400APIException {
        status = X400ms.x400_ms_msgdel(message, 1);
        if (status != 0)
            throw new X400APIException("x400_ms_msgdel failed", status);
    }

    /**
     * Calls x400_ms_wait with 0 and, only if that returns 0, reads the message count through the
     * inherited GetNumMsgs.
     */
    public int getRefreshNumberOfMessages() throws X400APIException {
        status = X400ms.x400_ms_wait(this, 0);
        if (status != 0)
            throw new X400APIException("x400_ms_wait", status);
        // else get the number of messages
        return GetNumMsgs();
    }
}
