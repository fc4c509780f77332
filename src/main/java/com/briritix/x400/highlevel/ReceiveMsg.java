/*
 * Wraps one native message from a message-store session, passing the object itself as the handle
 * to X400ms calls, and turns its numbered parameters, recipient lists, body parts and history
 * entries into Java values and readable text. The three constructors fetch a stored message by
 * sequence number, fetch with sequence 0, or build a new message of a given type from raw content
 * bytes. Getters then read string and integer parameters by numeric tag, mapping statuses 24 and 3
 * to "" or -1 instead of throwing. Several methods share mutable state: the status field and the
 * ret_str_value buffer are overwritten by most calls, getRecipients records a precedence that
 * getMsgPrecedence reads back, and isIPN plus getIPNContentAsText set the flags that
 * isAllPositiveIPN reads. List walks start at index 1 and stop on a terminating status such as 32,
 * and the native message is freed by delete or, failing that, by finalize.
 */
package com.briritix.x400.highlevel;

import com.briritix.rbac.swig.JRException;
import com.briritix.rbac.swig.JRSecurityLabel;
import com.briritix.x400api.BodyPart;
import com.briritix.x400api.DLExpHist;
import com.briritix.x400api.InternalTraceinfo;
import com.briritix.x400api.MSMessage;
import com.briritix.x400api.Message;
import com.briritix.x400api.PSS;
import com.briritix.x400api.Recip;
import com.briritix.x400api.RediHist;
import com.briritix.x400api.Traceinfo;
import com.briritix.x400api.X400;
import com.briritix.x400api.X400ms;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Subclasses MSMessage so the inherited GetType, GetIntValue and GetAttLen can read results held
 * by this native message; each integer or length reader here calls them immediately after its own
 * native call, before another call can replace the value.
 */
public class ReceiveMsg extends MSMessage {
	/**
	 * Each method tests this right after its own assignment and never relies on a value left by
	 * another method.
	 */
	private int status;	// status of the last native call
	/**
	 * Shared output buffer for string parameters; callers copy it out with toString before the
	 * next native call can write into it again.
	 */
	private StringBuffer ret_str_value = new StringBuffer();
	/**
	 * Starts at 0 and is changed only inside getRecipients, which stores the tag 225 value of
	 * every recipient it reads, so the last such recipient of the last walk decides what
	 * getMsgPrecedence returns.
	 */
	private int whole_msg_precendece = 0;	// holds the precedence for the receipient if applicable to the message
	/**
	 * Never reset to false once set, so a later isIPN call that returns false leaves it true.
	 */
	private boolean is_ipn = false;			// set to true in isIPN() if message is IPN
	/**
	 * Written only by getIPNContentAsText: true on the receipt path, false when tag 510 gives a
	 * non-receipt reason; isAllPositiveIPN reads it only when is_ipn is set.
	 */
	private boolean all_positive_ipn = false; // set to true if IPN is receipt notifcation
	/**
	 * -1 means not yet read; getNumberOfBodyparts replaces it with tag 400, but a -1 answer from
	 * getIntParam leaves it uncached, so it is queried again next time.
	 */
	private int number_of_bodyparts = -1;
	/**
	 * Filled by each constructor; null when GetType returns a code outside 1 to 4, which
	 * getTypeAsString reports as "unknown".
	 */
	private X400Msg.X400_Message_Type msgType = null;
	/**
	 * Set only after a successful delete, so finalize skips its own free; a failed delete leaves
	 * it false.
	 */
	private boolean deleted = false;

	/**
	 * Get an inbound message from the X400ms session
	 * 
	 * @throws X400APIException if there is a communications error or another problem
	 */
	public ReceiveMsg(P7BindSession s, int message_sequence) throws X400APIException {
		// get message from message store
		status = X400ms.x400_ms_msggetstart(s.getSession(), message_sequence, this);
		// Any non-zero status aborts construction; status 30 gets a message naming the requested
		// sequence number, all others a generic one carrying the status.
		if (status != 0) {
			if (status == 30) {
				throw new X400APIException("x400_ms_msggetstart failed: no messsage with sequence number=" + message_sequence, status);
			} else {
				throw new X400APIException("x400_ms_msggetstart failed", status);
			}
		}
		// Read once here; getTypeAsString uses this cached value, while getMilitaryPriority asks
		// GetType again.
		msgType = getMessageType();
	}
	
	/**
	 * Get the next inbound message from the X400ms session
	 * 
	 * @throws X400APIException if there is a communications error or another problem
	 */
	public ReceiveMsg(P3BindSession s) throws X400APIException {
		// get message from message store
		status = X400ms.x400_ms_msggetstart(s.getSession(), 0, this);
		if (status != 0) {
			throw new X400APIException("x400_ms_msggetstart failed: " + status, status);
		}
		// Same cached type read as in the sequence-number constructor.
		msgType = getMessageType();
	}

	/**
	 * Deserialise a message of the given type and with the given byte contents
	 * 
	 * @throws X400APIException if there is a communications error or another problem
	 */
	public ReceiveMsg(P3BindSession s, int type, byte[] content_bytes) throws X400APIException {
		// make a new message
		status = X400ms.x400_ms_msgnew(s.getSession(), type, this);
		if (status != 0) {
			throw new X400APIException("x400_ms_msgnew failed: " + status, status);
		}
		status = X400ms.x400_ms_setcontentoctets(this, content_bytes);
		if (status != 0) {
			throw new X400APIException("x400_ms_setcontentoctets failed: " + status, status);
		}
		msgType = getMessageType();
	}
	
	/**
	 * Delete an unwanted message held in the message store.
	 */
	public void delete(boolean delete) throws X400APIException {
		// The boolean is passed as 1 or 0; deleted is set only when the call succeeds, so after a
		// failure finalize will still try to free the message with flag 1.
		status = X400ms.x400_ms_msgdel(this, delete ? 1 : 0);
		if (status != 0) {
			throw new X400APIException("Failed to delete message object", status);
		}
		deleted = true;
	}
	
	/**
	 * Runs at garbage collection; it ignores the status of the freeing call, and super.finalize in
	 * the finally block runs even if that call throws.
	 */
	protected void finalize() throws Throwable {
		try {
			if (!deleted) {
				// free the native message if delete() was never called
				X400ms.x400_ms_msgdel(this, 1);
			}
		} finally {
			super.finalize();
		}
    }
	

    public String getStringParam(int tag) throws X400APIException {
        // Statuses 24 and 3 both return "", so an absent parameter and an empty one look the same
        // to callers; any other failure throws with the tag and status in the message. On success
        // a new String is copied from the shared buffer.
        status = X400ms.x400_ms_msggetstrparam(this, tag, ret_str_value);
        if (status == 0) {
            return ret_str_value.toString();
        } else if (status == 24 || status == 3) {
            return "";
        } else {
            throw new X400APIException("x400_ms_msggetstrparam failed for param = " + tag + ", status = " + status);
        }

	}

	public int getIntParam(int tag) throws X400APIException {
		// On success the value comes from GetIntValue; statuses 24 and 3 return -1, which
		// getNumberOfBodyparts, getX400Priority and getIPNContentAsText treat as "not present".
		// Other statuses throw.
		status = X400ms.x400_ms_msggetintparam(this, tag);
		if (status == 0) {
			return GetIntValue();
		} else if (status == 24 || status == 3) {
			return -1;
		} else {
			throw new X400APIException("x400_ms_msggetintparam failed: " + status, status);
		}
	}
	

	public boolean isIPN() {
		// Reads tag 500 directly rather than through getIntParam, so any non-zero status yields
		// false instead of an exception; a non-zero value counts as IPN and latches is_ipn.
		status = X400ms.x400_ms_msggetintparam(this, 500);
		if (status != 0) {
			return false;
		} else {
			if (GetIntValue() != 0) {
				is_ipn = true;
				return true;
			} else {
				return false;
			}
		}
	}
	
	public boolean isAllPositiveIPN() {
		// Returns true only after isIPN has returned true and getIPNContentAsText has taken its
		// receipt path; before getIPNContentAsText runs it returns false because all_positive_ipn
		// starts false.
		if (is_ipn) {
			return all_positive_ipn;
		}
		return false;
	}

    /*
    ** Most of the P7 get functions
    */
	
	public String getSubject() throws X400APIException {
		// Tag 301 through getStringParam, so "" when absent.
		return getStringParam(301);
	}

	public String getTypeAsString() {
		// Uses the type cached by the constructor; submitted messages are described as "message"
		// too, and a null type falls to "unknown".
		if (msgType == X400Msg.X400_Message_Type.MESSAGE_TYPE_MESSAGE || msgType == X400Msg.X400_Message_Type.MESSAGE_TYPE_SUBMITTED) {
			return "message";
		} else if (msgType == X400Msg.X400_Message_Type.MESSAGE_TYPE_REPORT) {
			return "report";
		} else if (msgType == X400Msg.X400_Message_Type.MESSAGE_TYPE_PROBE) {
			return "probe";
		} else {
			return "unknown";
		}
	}
	
	public X400Msg.X400_Message_Type getMessageType() {
		// Maps native codes 1 to 4 to the enum in the order message, report, probe, submitted; any
		// other code gives null.
		int C_msgType = GetType();
		if (C_msgType == 1) {
			return X400Msg.X400_Message_Type.MESSAGE_TYPE_MESSAGE;
		} else if (C_msgType == 2) {
			return X400Msg.X400_Message_Type.MESSAGE_TYPE_REPORT;
		} else if (C_msgType == 3) {
			return X400Msg.X400_Message_Type.MESSAGE_TYPE_PROBE;
		} else if (C_msgType == 4) {
			return X400Msg.X400_Message_Type.MESSAGE_TYPE_SUBMITTED;
		} else {
			return null;
		}
	}
	
	public X400Msg.X400_Priority getX400Priority() throws X400APIException {
		// An absent tag arrives as -1, matches no case and returns null; a value of 2, for
		// example, returns HIGH_PRIORITY.
		int priority = getIntParam(105);
		switch (priority) {
			case 1: return X400Msg.X400_Priority.LOW_PRIORITY;
			case 2:		return X400Msg.X400_Priority.HIGH_PRIORITY;
			case 0:		return X400Msg.X400_Priority.NORMAL_PRIORITY;
		}
		return null;
	}
	
	public X400Msg.Military_Priority getMilitaryPriority() throws X400APIException {
		// Reports and IPNs return null before the content type is checked, and the isIPN call also
		// latches is_ipn when it returns true; only content types equal to X400Msg.P772_OID reach
		// the mapping.
		if (getMessageType() == X400Msg.X400_Message_Type.MESSAGE_TYPE_REPORT)
			return null;
		if (isIPN())
			return null;
		if (isMilitaryContentType()) {
			int priority = getIntParam(105);
			int precedence = getIntParam(126);
			// Priority and precedence combine into one of six values: a priority equal to NORMAL's
			// gives IMMEDIATE when precedence is 1, else PRIORITY; one equal to LOW's gives
			// ROUTINE or DEFERRED; any other priority, including -1 from an absent tag, gives
			// OVERRIDE or FLASH. An absent precedence reads as -1 and so takes the second choice
			// of each pair.
			if (priority == X400Msg.X400_Priority.NORMAL_PRIORITY.priority)
				return precedence == 1 ? X400Msg.Military_Priority.IMMEDIATE_PRIORITY_VAL : X400Msg.Military_Priority.PRIORITY_PRIORITY_VAL;
			if (priority == X400Msg.X400_Priority.LOW_PRIORITY.priority)
				return precedence == 1 ? X400Msg.Military_Priority.ROUTINE_PRIORITY_VAL : X400Msg.Military_Priority.DEFERRED_PRIORITY_VAL;
			return precedence == 1 ? X400Msg.Military_Priority.OVERRIDE_PRIORITY_VAL : X400Msg.Military_Priority.FLASH_PRIORITY_VAL;
		} else {
			return null;
		}
	}
	
	/**
	 * Tag 411 via getIntParam, -1 when absent.
	 */
	public int getPrimaryPrecedence() throws X400APIException {
		return getIntParam(411);
	}
	
	/**
	 * Tag 412 via getIntParam, -1 when absent.
	 */
	public int getCopyPrecedence() throws X400APIException {
		return getIntParam(412);
	}
	
	public String getFrom() throws X400APIException {
		// Tag 1 of the message itself, "" when absent.
		return getStringParam(1);
	}
	
	public String getOriginatorFreeFormName() throws X400APIException {
		Recip recip = new Recip();
		// Reads entry 1 of recipient list 65540 into a fresh Recip; unlike the getters built on
		// getStringParam, any failure here returns null rather than "" or an exception.
		status = X400ms.x400_ms_recipget(this, 65540, 1, recip);
		if (status != 0)
			return null;
		// Tag 221 of that entry is copied out of the shared buffer; a failed read returns null.
		status = X400ms.x400_ms_recipgetstrparam(recip, 221, ret_str_value);
		if (status == 0)
			return ret_str_value.toString();
		return null;
        }

	public String getOriginatorORAddress() throws X400APIException {
		Recip recip = new Recip();
		// Same first entry of list 65540 as getOriginatorFreeFormName, but tag 1 is read; null on
		// any failure.
		status = X400ms.x400_ms_recipget(this, 65540, 1, recip);
		if (status != 0)
			return null;
		status = X400ms.x400_ms_recipgetstrparam(recip, 1, ret_str_value);
		if (status == 0)
			return ret_str_value.toString();
		return null;
	}

	
	public String getMessageIdentifier() throws X400APIException {
		// Tag 100, "" when absent.
		return getStringParam(100);
	}
	
	public String getMessageSubmissionTime() throws X400APIException {
		// Tag 110 as the raw stored string.
		return getStringParam(110);
	}
	
	public Date getMessageSubmissionTimeAsDate() throws X400APIException {
		// An absent tag arrives as "" and returns null; otherwise the text is parsed as twelve
		// digits, two each for year, month, day, hour, minute and second, in the JVM default time
		// zone. DateFormat.parse reads from the start and ignores trailing characters, while text
		// that doesn't match at the start throws ParseException and yields null.
		String submitTime = getStringParam(110);
		Date retVal = null;

		if (submitTime == null || submitTime.equals(""))
			return retVal;

		// With a two-digit year, SimpleDateFormat places the year within 80 years before and 20
		// years after the moment this formatter is created; it is lenient by default, so
		// out-of-range fields roll over instead of failing.
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
		try {
			retVal = formatter.parse(submitTime);
		} catch (ParseException e) {
			return null;
		}

		return retVal;
	}

	public String getMessageDeliveryTime() throws X400APIException {
		// Tag 111 as the raw stored string.
		return getStringParam(111);
	}
	
    public Date getMessageDeliveryTimeAsDate() throws X400APIException {
        // Same parsing rules as getMessageSubmissionTimeAsDate, applied to tag 111.
        String deliveryTime = getStringParam(111);
        Date retVal = null;

        if (deliveryTime == null || deliveryTime.equals(""))
            return retVal;

        SimpleDateFormat formatter   = new SimpleDateFormat("yyMMddHHmmss");
        try {
            retVal = formatter.parse(deliveryTime);
        } catch (ParseException e) {
            return null;
        }

        return retVal;
    }

	
	public String getTextContent() throws X400APIException {
		// Tag 401, "" when absent.
		return getStringParam(401);
	}
	
    /**
     * Builds a plain-text summary of a report: a header with tag 600, then one section per entry
     * of recipient list 65544 in index order. An entry whose tag 111 can be read is reported as
     * delivered, any other as not delivered with reason and diagnostic text. The walk ends when
     * list access returns status 32, where tag 140 equal to 1 adds a returned-content note; any
     * other failing status throws.
     */
    public String getReportContentAsText() throws X400APIException {
        StringBuffer out = new StringBuffer();
		Recip receipient = new Recip();

        // get the subject ID
        String subjectIdentifier = getStringParam(600);

        // Print header
        out.append("Delivery Report for your message with\nSubject Identifier: ");
        // If tag 600 is absent the header ends with an empty identifier.
        out.append(subjectIdentifier);
		for (int i=1; ; i++) {
			String recStr = null;
			String msgTime = null;
			// The same Recip is refilled for each index starting at 1; only status 32 ends the
			// loop normally.
			status = X400ms.x400_ms_recipget(this, 65544, i, receipient );
			if (status == 32) {
				int contentReturned = getIntParam(140);
				if (contentReturned == 1)
					out.append("\n\nThe contents of the original message were returned");
				break;
			} else if (status != 0) {
				throw new X400APIException("getReportContentAsText() x400_ms_recipget failed for recipient " + i + "status=" + status);
			}
			// A failure reading tag 1 here aborts the whole report with an exception; the address
			// that gets printed comes from the separate read into recipientBuf.
			status = X400ms.x400_ms_recipgetstrparam(receipient, 1, ret_str_value);
			if (status != 0) {
				throw new X400APIException("getReportContentAsText() x400_ms_recipgetstrparam failed, status=" + status);
			}
			// A fresh buffer per entry, reused for every later tag of that entry; recStr and
			// msgTime stay null when their reads fail.
			StringBuffer recipientBuf = new StringBuffer();
			status = X400ms.x400_ms_recipgetstrparam(receipient, 1, recipientBuf);
			if (status == 0) {
				recStr = recipientBuf.toString();
			}
			// The status of this tag 111 read decides the branch below: success means delivered,
			// failure means not delivered.
			status = X400ms.x400_ms_recipgetstrparam(receipient, 111, recipientBuf);
			if (status == 0) {
				msgTime = recipientBuf.toString();
			}
			if (status == 0) {
				out.append("\n\nIt was successfully sent to: " + recStr + "\nMessage Delivery Time: " + msgTime);
				status = X400ms.x400_ms_recipgetstrparam(receipient, 610, recipientBuf);
				// Supplementary info (tag 610) is printed on the delivered path only when
				// non-empty.
				if (status == 0 && recipientBuf.length() > 0) out.append("\nSupplementary Info: " + recipientBuf.toString());
			} else {
				// Reads tag 1 again for this section; recStr keeps its earlier value if this read
				// fails.
				status = X400ms.x400_ms_recipgetstrparam(receipient, 1, recipientBuf);
				if (status == 0) {
					recStr = recipientBuf.toString();
				}
				String supplementaryInfo;
				status = X400ms.x400_ms_recipgetstrparam(receipient, 610, recipientBuf);
				if (status == 0) supplementaryInfo = recipientBuf.toString();
				else supplementaryInfo = null;
				// When tag 613 can't be read the code stays 0 and the text stays null, and both
				// are still printed in the section below.
				int nonDeliveryReasonCode = 0;
				String nonDeliveryStr = null;
				status = X400ms.x400_ms_recipgetintparam(receipient, 613);
				if (status == 0) {
					nonDeliveryReasonCode = receipient.GetIntValue();

					// Codes 0 to 8 have fixed texts and any other code reads "Unknown reason"; for
					// example code 1 is printed as "1 ( Unable to transfer )".
					switch(nonDeliveryReasonCode) {
					case 0:
						nonDeliveryStr = "Transfer failure";
						break;

					case 1:
						nonDeliveryStr = "Unable to transfer";
						break;

					case 2:
						nonDeliveryStr = "Conversion not performed";
						break;

					case 3:
						nonDeliveryStr = "Physical rendition not performed";
						break;

					case 4:
						nonDeliveryStr = "Physical delivery not performed";
						break;

					case 5:
						nonDeliveryStr = "Restricted delivery";
						break;

					case 6:
						nonDeliveryStr = "Directory operation unsuccessful";
						break;

					case 7:
						nonDeliveryStr = "Deferred delivery not performed";
						break;

					case 8:
						nonDeliveryStr = "Transfer failure for security reasons";
						break;

					default:
						nonDeliveryStr = "Unknown reason";
						break;
					}
				}
				// -1 marks "no diagnostic read", so the diagnostic line is printed only when tag
				// 614 gave a value.
				int nonDeliveryDiagnosticCode = -1;
				String nonDeliveryDiagnosticStr = null;
				status = X400ms.x400_ms_recipgetintparam(receipient, 614);
				if (status == 0) {
					nonDeliveryDiagnosticCode = receipient.GetIntValue();

					// Codes 0 to 78 have fixed texts and any other value gets the generic text, so
					// 79 prints as "79 ( Check X.411 for diagnostic meaning )".
					switch(nonDeliveryDiagnosticCode) {
					case 0:
						nonDeliveryDiagnosticStr = "Unrecognized OR Name";
						break;

					case 1:
						nonDeliveryDiagnosticStr = "Ambiguous OR Name";
						break;

					case 2:
						nonDeliveryDiagnosticStr = "MTS congestion";
						break;

					case 3:
						nonDeliveryDiagnosticStr = "Loop detected";
						break;

					case 4:
						nonDeliveryDiagnosticStr = "Recipient unavailable";
						break;

					case 5:
						nonDeliveryDiagnosticStr = "Maximum time expired";
						break;

					case 6:
						nonDeliveryDiagnosticStr = "Encoded information types unsupported";
						break;

					case 7:
						nonDeliveryDiagnosticStr = "Content too long";
						break;

					case 8:
						nonDeliveryDiagnosticStr = "Conversion impractical";
						break;

					case 9:
						nonDeliveryDiagnosticStr = "Implicit conversion prohibited";
						break;

					case 10:
						nonDeliveryDiagnosticStr = "Implicit conversion not subscribed";
						break;

					case 11:
						nonDeliveryDiagnosticStr = "Invalid arguments";
						break;

					case 12:
						nonDeliveryDiagnosticStr = "Content syntax error";
						break;

					case 13:
						nonDeliveryDiagnosticStr = "Size constraint violation";
						break;

					case 14:
						nonDeliveryDiagnosticStr = "Protocol violation";
						break;

					case 15:
						nonDeliveryDiagnosticStr = "Content type not supported";
						break;

					case 16:
						nonDeliveryDiagnosticStr = "Too many recipients";
						break;

					case 17:
						nonDeliveryDiagnosticStr = "No bilateral agreement";
						break;

					case 18:
						nonDeliveryDiagnosticStr = "Unsupported critical function";
						break;

					case 19:
						nonDeliveryDiagnosticStr = "Conversion with loss prohibited";
						break;

					case 20:
						nonDeliveryDiagnosticStr = "Line too long";
						break;

					case 21:
						nonDeliveryDiagnosticStr = "Page split";
						break;

					case 22:
						nonDeliveryDiagnosticStr = "Pictorial symbol loss";
						break;

					case 23:
						nonDeliveryDiagnosticStr = "Punctuation symbol loss";
						break;

					case 24:
						nonDeliveryDiagnosticStr = "Alphabetic character loss";
						break;

					case 25:
						nonDeliveryDiagnosticStr = "Multiple information loss";
						break;

					case 26:
						nonDeliveryDiagnosticStr = "Recipient reassignment prohibited";
						break;

					case 27:
						nonDeliveryDiagnosticStr = "Redirection loop detected";
						break;

					case 28:
						nonDeliveryDiagnosticStr = "DL expansion prohibited";
						break;

					case 29:
						nonDeliveryDiagnosticStr = "No DL submit permission";
						break;

					case 30:
						nonDeliveryDiagnosticStr = "DL expansion failure";
						break;

					case 31:
						nonDeliveryDiagnosticStr = "physical-rendition-attributes-not-supported";
						break;

					case 32:
						nonDeliveryDiagnosticStr = "undeliverable-mail-physical-delivery-address-incorrect";
						break;

					case 33:
						nonDeliveryDiagnosticStr = "undeliverable-mail-physical-delivery-office-incorrect-or-invalid";
						break;

					case 34:
						nonDeliveryDiagnosticStr = "undeliverable-mail-physical-delivery-address-incomplete";
						break;

					case 35:
						nonDeliveryDiagnosticStr = "undeliverable-mail-recipient-unknown";
						break;

					case 36:
						nonDeliveryDiagnosticStr = "undeliverable-mail-recipient-deceased";
						break;

					case 37:
						nonDeliveryDiagnosticStr = "undeliverable-mail-organization-expired";
						break;

					case 38:
						nonDeliveryDiagnosticStr = "undeliverable-mail-recipient-refused-to-accept";
						break;

					case 39:
						nonDeliveryDiagnosticStr = "undeliverable-mail-recipient-did-not-claim";
						break;

					case 40:
						nonDeliveryDiagnosticStr = "undeliverable-mail-recipient-changed-address-permanently";
						break;

					case 41:
						nonDeliveryDiagnosticStr = "undeliverable-mail-recipient-changed-address-temporarily";
						break;

					case 42:
						nonDeliveryDiagnosticStr = "undeliverable-mail-recipient-changed-temporary-address";
						break;

					case 43:
						nonDeliveryDiagnosticStr = "undeliverable-mail-new-address-unknown";
						break;

					case 44:
						nonDeliveryDiagnosticStr = "undeliverable-mail-recipient-did-not-want-forwarding";
						break;

					case 45:
						nonDeliveryDiagnosticStr = "undeliverable-mail-originator-prohibited-forwarding";
						break;

					case 46:
						nonDeliveryDiagnosticStr = "Secure messaging error";
						break;

					case 47:
						nonDeliveryDiagnosticStr = "Unable to downgrade";
						break;

					case 48:
						nonDeliveryDiagnosticStr = "Unable to complete transfer";
						break;

					case 49:
						nonDeliveryDiagnosticStr = "Transfer attempts limit reached";
						break;

					case 50:
						nonDeliveryDiagnosticStr = "Incorrect notification type";
						break;

					case 51:
						nonDeliveryDiagnosticStr = "DL expansion prohibited by security policy";
						break;

					case 52:
						nonDeliveryDiagnosticStr = "Forbidden alternate recipient";
						break;

					case 53:
						nonDeliveryDiagnosticStr = "Security policy violation";
						break;

					case 54:
						nonDeliveryDiagnosticStr = "Security services refusal";
						break;

					case 55:
						nonDeliveryDiagnosticStr = "Unauthorised DL member";
						break;

					case 56:
						nonDeliveryDiagnosticStr = "Unauthorised DL name";
						break;

					case 57:
						nonDeliveryDiagnosticStr = "Unauthorised Originally Intended Recipient Name";
						break;

					case 58:
						nonDeliveryDiagnosticStr = "Unauthorised Originator Name";
						break;

					case 59:
						nonDeliveryDiagnosticStr = "Unauthorised";
						break;

					case 60:
						nonDeliveryDiagnosticStr = "Unreliable system";
						break;

					case 61:
						nonDeliveryDiagnosticStr = "Authentication failure on subject message";
						break;

					case 62:
						nonDeliveryDiagnosticStr = "Decryption failed";
						break;

					case 63:
						nonDeliveryDiagnosticStr = "Decryption key unobtainable";
						break;

					case 64:
						nonDeliveryDiagnosticStr = "Double envelope creation failure";
						break;

					case 65:
						nonDeliveryDiagnosticStr = "Double enveloping message restoring failure";
						break;

					case 66:
						nonDeliveryDiagnosticStr = "Failure of proof of message";
						break;

					case 67:
						nonDeliveryDiagnosticStr = "Integrity failure on subject message";
						break;

					case 68:
						nonDeliveryDiagnosticStr = "Invalid security label";
						break;

					case 69:
						nonDeliveryDiagnosticStr = "Key failure";
						break;

					case 70:
						nonDeliveryDiagnosticStr = "Mandatory parameter absence";
						break;

					case 71:
						nonDeliveryDiagnosticStr = "Operation security failure";
						break;

					case 72:
						nonDeliveryDiagnosticStr = "Repudiation failure of message";
						break;

					case 73:
						nonDeliveryDiagnosticStr = "Security context failure";
						break;

					case 74:
						nonDeliveryDiagnosticStr = "Token decryption failed";
						break;

					case 75:
						nonDeliveryDiagnosticStr = "Token error";
						break;

					case 76:
						nonDeliveryDiagnosticStr = "Unknown security label";
						break;

					case 77:
						nonDeliveryDiagnosticStr = "Unsupported algorithm identifier";
						break;
						
					case 78:
						nonDeliveryDiagnosticStr = "Unsupported security policy";
						break;

					default:
						nonDeliveryDiagnosticStr = "Check X.411 for diagnostic meaning";
						break;
					}
				}
				// Each not-delivered section starts with a blank line, the address (null if both
				// reads failed) and the reason line, followed by the optional diagnostic and
				// supplementary lines.
				out.append("\n\nIt could *NOT* be sent to: " + recStr + "\nNon Delivery Reason: " + nonDeliveryReasonCode + " ( " + nonDeliveryStr + " )");
				if (nonDeliveryDiagnosticCode != -1) {
					out.append("\nNon Delivery Diagnostic: " + nonDeliveryDiagnosticCode + " ( " + nonDeliveryDiagnosticStr + " )");
				}
				// Supplementary info on this path is skipped when absent or empty.
				if (!(supplementaryInfo==null || supplementaryInfo.equals(""))) out.append("\nSupplementary Info: " + supplementaryInfo);
			}
		}

		// return the content
		return out.toString();    	
	}
            
	/**
	 * Convert the IPN content to text
	 * 
	 */
	public String getIPNContentAsText() throws X400APIException {

		// Collects the whole text; subjectIPM is replaced by tag 501 once the originator section
		// is done.
		StringBuffer text = new StringBuffer();
		String subjectIPM = "";

		// Get the originator
		Recip receipient = new Recip();
		// A first probe of entry 1 of list 65540 decides whether originator lines are written:
		// status 32 skips the section, while any other non-zero status is only reported on stderr
		// and the loop still runs.
		status = X400ms.x400_ms_recipget(this, 65540, 1, receipient);
		if (status != 32) {
			if (status != 0)
				System.err.println("getIPNContentAsText(): status = " + status);

			// The loop starts again at index 1, so entry 1 is fetched twice; each entry whose tag
			// 1 reads successfully adds one "IPN Originator" line ending in CRLF, an empty address
			// printing "Unknown". A failed tag 1 read adds nothing and moves on; status 32 ends
			// the loop, and any other status is logged and ends it.
			for (int i=1; ; i++) {
				String recipient = null;

				status = X400ms.x400_ms_recipget(this, 65540, i, receipient);
				if (status == 32)
					break;

				if (status == 0) {
					status = X400ms.x400_ms_recipgetstrparam(receipient, 1, ret_str_value);
					if (status == 0) {
						recipient = ret_str_value.toString();
						if (!recipient.equals(""))
							text.append("IPN Originator: " + recipient + "\r\n");
						else
							text.append("IPN Originator: Unknown \r\n");
					}
				} else {
					System.err.println("Got status = " + status + " from x400_ms_recipgetstrparam");
					break;
				}
			}
		}

		// get the IPM id
		subjectIPM = getStringParam(501);

		// return the content
		// Determine the type of IPN and handle accordingly
		all_positive_ipn = true;
		// all_positive_ipn has just been set true, so it stays true unless this test finds a
		// non-receipt reason. Tag 510 read as -1 (absent, or statuses 24 and 3) means a receipt
		// notification; any other value is treated as non-receipt.
		int nonReceiptReason = getIntParam(510);   
		if (nonReceiptReason == -1) {
			text.append("Receipt Notification for your message with\nSubject IPM: ");
			text.append(subjectIPM);

			// Tag 520 is printed as stored; when absent the sentence ends with an empty time.
			String msgTime = getStringParam(520);
			text.append("\n\nYour message was read at " + msgTime);

			String supInfo = getStringParam(522);
			if (!(supInfo==null || supInfo.equals(""))) {
				text.append("\n\nSupplementary information: " + supInfo);
			}
		} else {
			all_positive_ipn = false;	// not a receipt notification - therefore not all positive
			text.append("Non Receipt Notification for your message with\nSubject IPM: ");
			text.append(subjectIPM);

			// Deal with non receipt
			if (nonReceiptReason == 0) {
				text.append("\n\nYour message was *NOT* read, it was discarded.\n");
				// Discard reasons 0 to 3 each get a sentence; -1 from an absent tag, or any other
				// value, gives "There is no discard reason".
				int discardReason = getIntParam(511);

				if (discardReason == 0) text.append("The discard reason was that the IPM expired\n");
				else if (discardReason == 1) text.append("The discard reason was that the IPM was obsoleted\n");
				else if (discardReason == 2) text.append("The discard reason was that the user subscription was terminated\n");
				else if (discardReason == 3) text.append("The discard reason was the message (IPM) was deleted\n");
				else text.append("There is no discard reason\n");
			} else if (nonReceiptReason == 1) {
				// Reason 1 adds the forwarding sentence and, when tag 512 is non-empty, its
				// comment; non-receipt reasons other than 0 and 1 add only the header.
				text.append("\n\nYour message was not read by the recipient, it was forwarded to another address.\n");

				String autoForwardComment = getStringParam(512);
				if (!(autoForwardComment == null || autoForwardComment.equals(""))) {
					text.append("The auto forwarded comment was: " + autoForwardComment + "\n");
				}
			}
		}

		return text.toString();
	}
	
	public int getImportance() throws X400APIException {
		// Tag 307, -1 when absent.
		return getIntParam(307);

	}

    /**
     * Return the number of bodyparts of the message
     */
    public int getNumberOfBodyparts() throws X400APIException {
		// The cached value is reused after the first non-negative read, and getBodypart checks
		// requested numbers against it.
		if (number_of_bodyparts == -1)
			number_of_bodyparts = getIntParam(400);
		return number_of_bodyparts;
	}

    /**
     * Reads one recipient list of the given type, with special handling for list 65544: its first
     * entry is always fetched first, and if that list was asked for, status 32 returns an empty
     * list and status 0 returns a one-element list holding only the address. For every other type,
     * or when that first fetch fails with another status, the general walk below runs.
     */
    protected ArrayList<Recipient> getRecipients(int recipType) throws X400APIException {
		Recip recipient = new Recip();
		ArrayList<Recipient> recipientList = new ArrayList<Recipient>();

		status = X400ms.x400_ms_recipget(this, 65544, 1, recipient );
		if (status == 32 && recipType == 65544)
			return recipientList;
		if (status == 0 && recipType == 65544) {
			status = X400ms.x400_ms_recipgetstrparam(recipient, 1, ret_str_value);
			if (status == 0) {
				recipientList.add(new Recipient(1, ret_str_value.toString()));
				return recipientList;
			}
			throw new X400APIException("getRecipients() x400_ms_recipgetstrparam ", status);
		}

		// when param 500 is 1, the To recipients are read from the envelope list instead
		status = X400ms.x400_ms_msggetintparam(this, 500);
		// Only a successful read with value exactly 1 triggers the remap, and only type 65537 is
		// remapped; getToRecipients on such a message returns the same list as
		// getEnvelopeRecipients.
		if (status == 0) {
			if (GetIntValue() == 1) {
				if (recipType == 65537)
					recipType = 131072;
			}
		}

		// Walks entries from 1 until status 32; if that comes before any entry was added the
		// method returns null, not an empty list, so callers must check for null.
		for (int i=1; ; i++) {
			
			status = X400ms.x400_ms_recipget(this, recipType, i, recipient);

			if (status == 32) {
				if (recipientList.size() == 0)
					return null;
				break;
			}

			if (status != 0) {	// Get out in case of an error
				// Any status other than 0 and 32 throws, discarding entries already collected.
				throw new X400APIException("getRecipients() x400_ms_recipget failed for recipient " + i + " type " + recipType + ", status=" + status);
			}

			status = X400ms.x400_ms_recipgetstrparam(recipient, 1, ret_str_value);
			if (status != 0) {
				throw new X400APIException("getRecipients() x400_ms_recipgetstrparam ", status);
			}
			// Each Recipient starts from the address; the setters for tags 225, 223, 221 and 224
			// below are called only when their reads succeed.
			Recipient rec = new Recipient(1, ret_str_value.toString());
			status = X400ms.x400_ms_recipgetintparam(recipient, 225);
			if (status == 0) {
				whole_msg_precendece = recipient.GetIntValue();  // the recipient's precedence is kept as the message precedence
				rec.setPrecedence(whole_msg_precendece);
			}
		
			status = X400ms.x400_ms_recipgetintparam(recipient, 223);
			if (status == 0) {
				rec.setNotificationRequest(recipient.GetIntValue());
			}

            // A separate buffer keeps the free-form name read apart from ret_str_value.
            StringBuffer strBuf = new StringBuffer();
			status = X400ms.x400_ms_recipgetstrparam(recipient, 221, strBuf);
			if (status == 0) {
				rec.setFreeFormName(strBuf.toString());
			}
			status = X400ms.x400_ms_recipgetintparam(recipient, 224);
			if (status == 0) {
				rec.setReplyRequest(recipient.GetIntValue());
			}
			
			recipientList.add(rec);
		}
		return recipientList;
	}

	
	public ArrayList<Recipient> getEnvelopeRecipients() throws X400APIException {
		// List 131072, the same list that To recipients are redirected to when tag 500 is 1.
		return getRecipients(131072);
	}
	
	public ArrayList<Recipient> getIPMHeaderRecipients() throws X400APIException {
		// Concatenates lists 65537, 65538 and 65539 in that order, skipping any that come back
		// null, so the result is an empty list rather than null when all three are empty; list
		// 65537 is subject to the same remap as getToRecipients.
		ArrayList<Recipient> recipList = new ArrayList<Recipient>();
		ArrayList<Recipient> recip = getRecipients(65537);
		if (recip != null)
			recipList.addAll(recip);
		recip = getRecipients(65538);
		if (recip != null)
			recipList.addAll(recip);
		recip = getRecipients(65539);
		if (recip != null)
			recipList.addAll(recip);
		return recipList;
	}
	
	public ArrayList<Recipient> getToRecipients() throws X400APIException {
		// Returns null when the list has no entries, unlike getIPMHeaderRecipients.
		return getRecipients(65537);
	}
	
	public ArrayList<Recipient> getCcRecipients() throws X400APIException {
		return getRecipients(65538);
	}
	
	public ArrayList<Recipient> getBccRecipients() throws X400APIException {
		return getRecipients(65539);
	}

    public Recip getIntendedRecipient() throws X400APIException {
    	// Returns the first entry of list 65545, or null when the walk found none.
    	ArrayList<Recipient> recips = getRecipients(65545);
    	if (recips==null || recips.size()==0)
    		return null;
    	return recips.get(0);
    }

	/**
	 * Numbers run from 1 to the cached count; when that count is -1 (tag 400 absent) every number
	 * fails the upper check, so getBodypart(1) throws.
	 */
	public Bodypart getBodypart(int bodypartNumber) throws X400APIException {
		if (bodypartNumber < 1)
			throw new X400APIException("getBodypart: body part numbers start at 1");
		if (bodypartNumber > getNumberOfBodyparts())
			throw new X400APIException("getBodypart: boydpart number " + bodypartNumber + " doesn't exist");

		BodyPart bp = new BodyPart();
		// The status picks the result: 0 wraps the native body part and chooses a subclass from
		// its type, 20 builds IA5 text from tag 401, 81 fetches a forwarded message, and any other
		// status throws.
		status = X400ms.x400_ms_msggetbodypart(this, bodypartNumber, bp);
		if (status == 0) {
			Bodypart bpart = new Bodypart(bp);
			// IA5 text, teletex, general text and FTBP types get their own subclass built from the
			// same native BodyPart; other types, binary included, return the plain Bodypart.
			if (bpart.getType() == Bodypart.Bodypart_Type.BODYPART_IA5_TEXT) {
				return new BodypartIA5Text(bp);
			} else if (bpart.getType() == Bodypart.Bodypart_Type.BODYPART_TELETEX) {
				return new BodypartTeletex(bp);
			} else if (bpart.getType() == Bodypart.Bodypart_Type.BODYPART_GENERAL_TEXT) {
				return new BodypartGeneralText(bp);
			} else if (bpart.getType() == Bodypart.Bodypart_Type.BODYPART_FTBP) {
				return new BodypartFTBP(bp);
			} else if (bpart.getType() == Bodypart.Bodypart_Type.BODYPART_BINARY) {
				// For binary parts the attachment call fills a 100-byte buffer and a name buffer,
				// neither of which is kept; only the length from GetAttLen is stored through
				// setSize.
				byte[] contents = new byte[100];
				StringBuffer file_name = new StringBuffer();

				status = X400ms.x400_ms_msggetattachment(this, bodypartNumber, file_name, contents);
			    bpart.setSize(GetAttLen());
			}
			return bpart;
		} else if (status == 20) {
			StringBuffer cont = new StringBuffer();
			// The text of tag 401 from the whole message is returned, whatever body part number
			// was requested.
			status = X400ms.x400_ms_msggetstrparam(this, 401, cont);
			return new BodypartIA5Text(cont.toString());
		} else if (status == 81) {
			Message msg = new Message();
			// The forwarded message body is fetched into a new Message by the same body part
			// number; a failure is printed on stdout and then thrown.
			status = X400ms.x400_ms_msggetmessagebody(this,bodypartNumber,msg);
			if (status!=0) {
				System.out.println("x400_ms_msggetmessagebody failed " + status);
				throw new X400APIException("x400_ms_msggetmessagebody failed", status);
			}
			// The wrapper is built from the same bp object and carries the fetched Message.
			BodypartForwardedMessage fw = new BodypartForwardedMessage(bp);
			fw.setFwdMessage(msg);
			return fw;
		} else {
			throw new X400APIException("getBodypart: not currently handling this status = " + status,status);
		}
	}

	/**
	 * Builds an IPN for this message as a new X400Msg on the session: statuses 24, 22 and 3 from
	 * the native build return null, other failures throw. Tag 511 is added only for discard
	 * reasons 0 to 3, so passing -1 or 4 omits it, while discardReason 2 adds 511 with value 2.
	 */
	public X400Msg generateIPN(P3BindSession ms,
			int nonReceiptReason, int discardReason) throws X400APIException {
		int res;

		X400Msg ipnMsg = new X400Msg(ms);

		res = X400ms.x400_ms_msgmakeIPN(this, nonReceiptReason, ipnMsg);
		if (res == 24
		||  res == 22
		||  res == 3)
			return null;	// can't generate an IPN
		else if (res != 0) {
			throw new X400APIException("generateIPN failed in x400_ms_msgmakeIPN", res);
		}

		// Add the discard reason (if we're not generating a read notification)
		if (discardReason >= 0 && discardReason <= 3) {
			res = X400ms.x400_ms_msgaddintparam(ipnMsg, 511, discardReason);
			if (res != 0) {
				throw new X400APIException("generateIPN failed in x400_ms_msgaddintparam", res);
			}
		}

		return ipnMsg;
	}

	/**
	 * Same steps as generateIPN with one more: once the IPN is built, tag 101 is set to 22 before
	 * the optional discard reason, and a failure at either addition throws.
	 */
	public X400Msg generateP22IPN(P3BindSession ms, int nonReceiptReason, int discardReason) throws X400APIException {
		int res;

		X400Msg ipnMsg = new X400Msg(ms);

		res = X400ms.x400_ms_msgmakeIPN(this, nonReceiptReason, ipnMsg);
		if (res == 24
		||  res == 22
		||  res == 3)
			return null;	// can't generate an IPN
		else if (res != 0) {
			throw new X400APIException("generateP22IPN failed in x400_ms_msgmakeIPN", res);
		}

		// change the message type to P22 IPN
		res = X400ms.x400_ms_msgaddintparam(ipnMsg, 101, 22);
		if (res != 0) {
			throw new X400APIException("generateP22IPN failed in x400_ms_msgaddintparam", res);
		}

		// Add the discard reason (if we're not generating a read notification)
		if (discardReason >= 0 && discardReason <= 3) {
			res = X400ms.x400_ms_msgaddintparam(ipnMsg, 511, discardReason);
			if (res != 0) {
				throw new X400APIException("generateP22IPN failed in x400_ms_msgaddintparam", res);
			}
		}
		return ipnMsg;
	}

	/**
	 * Returns the precedence for the message
	 */
	public int getMsgPrecedence() {
		// Holds 0 until a getRecipients walk has read some recipient's tag 225, so a recipient
		// getter must run first for this to carry a value.
		return whole_msg_precendece;
	}

	/**
	 * Each history entry adds an O/R line, a DN line and an expansion time, read from index 1
	 * upward; the first failing read, even in the middle of an entry, stops the walk and keeps
	 * whatever was appended. A newline before each later entry's O/R line separates it from the
	 * previous time line, and the result is "" when there is no entry.
	 */
	public String getDLExpansionHistory() {
		int rc;
        StringBuffer expHist = new StringBuffer();
        StringBuffer histItem = new StringBuffer();
		DLExpHist exphist_entry = new DLExpHist();

		for (int h = 1; ; h++) {
			// read DL expansion history
			rc = X400ms.x400_ms_DLexphistget(this,h,exphist_entry);
			if (rc!=0) {
				break;
			}

			// get O/R address
			rc = X400.x400_DLgetstrparam(exphist_entry, 1, histItem);
			if (rc != 0)
				break;
			if (expHist.length() != 0)
				expHist.append("\n");
			expHist.append("O/R: " + histItem.toString() + "\n");

			// get directory name
			rc = X400.x400_DLgetstrparam(exphist_entry, 20, histItem);
			if (rc != 0)
				break;
			expHist.append("DN: " + histItem.toString() + "\n");

			// get expansion time
			rc = X400.x400_DLgetstrparam(exphist_entry, 128, histItem);
			if (rc != 0)
				break;
			expHist.append("Expansion Time: " + histItem.toString());
		}

		return expHist.toString();
	}

	/**
	 * Finish with the message.
	 */
	public int finishWithMessage(int mpdu_sequence_number, int msg_seq_num) {
		// Returns the native status unchanged instead of throwing, so callers must check it; both
		// numbers are passed through as given.
		return X400ms.x400_ms_msggetfinish(this, mpdu_sequence_number, msg_seq_num);
	}

	/**
	 * Get the raw BER-encoded security label.  Returns null if the message has no security label.
	 * 
	 * @return the security label if the message has one, or null otherwise
	 * @throws X400APIException if the native call fails somehow (not if the message doesn't have a
	 * security label)
	 */
	public byte[] getSecurityLabelAsBER() throws X400APIException {
		// The first call probes with a one-byte buffer: status 24 means no label and returns null,
		// status 0 returns that one-byte buffer as the label.
		byte[] buf = new byte[1];
		status = X400ms.x400_ms_msggetbyteparam(this,1501, buf);
		if (status == 24)
			return null;
		if (status == 0) {
			return buf;
		} else if (status == 33) {
			// buffer too small: retry with the reported length
			buf = new byte[GetAttLen()];
			// The retry buffer is sized by GetAttLen after the probe; a failure here, or a first
			// status other than 0, 24 and 33, throws.
			status = X400ms.x400_ms_msggetbyteparam(this,1501,buf);
			if (status == 0) {
				return buf;
			} else {
				throw new X400APIException("getSecurityLabel failed",status);
			}
		} else {
			throw new X400APIException("getSecurityLabel failed",status);
		}
	}
	
	public JRSecurityLabel getJRSecurityLabel() throws X400APIException {
		// A missing label returns null without building a JRSecurityLabel; a parse error from the
		// library is rethrown as X400APIException with its text.
		byte[] bytes = getSecurityLabelAsBER();
		if (bytes == null)
			return null;
		try {
			return new JRSecurityLabel(bytes,bytes.length);
		} catch (JRException e) {
			throw new X400APIException("Couldn't read the security label (" + e + ")");
		}
	}

	/**
	 * Collects each value of a multi-valued string parameter from index 1 upward; statuses 24 and
	 * 3 from the fetch, or 24 from reading the string, end the list, and other statuses throw. The
	 * result is an empty list rather than null when there are none, and each value is copied out
	 * of one reused buffer.
	 */
	public ArrayList<String> getPrintableStringParam(int param_tag) throws X400APIException {
	    PSS pss = new PSS();
	    StringBuffer strbuf = new StringBuffer();
	    ArrayList<String> values = new ArrayList<String>();

	    for (int i=1; ; i++) {
	    	// go through each of the values in the Printable String
	        status = X400ms.x400_ms_pssget(this, i, pss, param_tag);
		    if (status == 24 || status == 3)
		        break;
	        else if (status != 0)
	            throw new X400APIException("x400_ms_pssget failed for param = " + param_tag + ", status = " + status);
	    	status = X400.x400_pssgetstrparam(pss, strbuf);
		    if (status == 24)
		        break;
		    if (status != 0)
		    	throw new X400APIException("x400_ms_pssget failed for param = " + param_tag + ", status = " + status);

		    // store the value
		    values.add(strbuf.toString());
	    }
	        return values;
	}

	public boolean isMilitaryContentType() throws X400APIException {
		StringBuffer contentType = new StringBuffer();
		// Tag 112 must equal X400Msg.P772_OID exactly; statuses 24 and 3 count as not matching,
		// and other statuses throw, which also propagates out of getMilitaryPriority.
		status = X400ms.x400_ms_msggetstrparam(this, 112, contentType);
		if (status == 0) {
			return X400Msg.P772_OID.equals(contentType.toString());
		} else if (status == 24 || status == 3) {
			return false;
		} else {
			throw new X400APIException("x400_ms_msggetstrparam failed for param = 112, status = " + status);
		}
	}

	/**
	 * Builds one block per envelope redirection entry from index 1: original address, DN only when
	 * non-empty, redirection time, then a reason from tag 138 with codes 0 to 4 named and others
	 * shown as "Unknown (n)". Any failed read stops the walk and keeps the partial block; the
	 * result is "" when there is none.
	 */
	public String getRedirectionHistory() {
		int rc;

		StringBuffer rediHist = new StringBuffer();
		StringBuffer histStr = new StringBuffer();
		RediHist redi_history = new RediHist();

		for (int h = 1; ; h++) {
			rc = X400ms.x400_ms_redihistgetenv(this, h, redi_history);
			if (rc != 0) {
				break;
			}

			rc = X400.x400_redihistgetstrparam(redi_history, 1, histStr);
			if (rc != 0) {
				break;
			} else {
				if (rediHist.length() != 0) {
					rediHist.append("\n");
				}
				rediHist.append("Original O/R address: " + histStr.toString() + "\n");
			}

			rc = X400.x400_redihistgetstrparam(redi_history, 20, histStr);
			if (rc != 0) {
				break;
			} else {
				if (histStr.toString().length() > 0)
					rediHist.append("DN: " + histStr.toString() + "\n");
			}

			rc = X400.x400_redihistgetstrparam(redi_history, 139, histStr);
			if (rc != 0) {
				break;
			} else {
				rediHist.append("Redirection Time: " + histStr.toString() + "\n");
			}

			// Now for the Redirection History Reason itself
			String reason = "";
			rc = X400.x400_redihistgetintparam(redi_history, 138);
			if (rc == 0) {
				int rr = redi_history.GetIntValue();
				if (rr == 0)
					reason = "recipient-assigned-alternate-recipient (0)";
				else if (rr == 1)
					reason = "originator-requested-alternate-recipient (1)";
				else if (rr == 2)
					reason = "recipient-MD-assigned-alternate-recipient (2)";
				else if (rr == 3)
					reason = "directory-look-up (3)";
				else if (rr == 4)
					reason = "alias (4)";
				else
					reason = "Unknown (" + rr + ")";

				rediHist.append("Redirection Reason: " + reason);
			} else {
				break;
			}
		}

		return rediHist.toString();
	}

	public ArrayList<TraceInfoElementItem> getTraceInformation() throws X400APIException {
		int rc = 0;
		Traceinfo traceInfo = new Traceinfo();
		TraceInformation traceInformation = new TraceInformation();
		ArrayList<TraceInfoElementItem> tInfoEle = new ArrayList<TraceInfoElementItem>();

		// The helper appends what it reads at index h to tInfoEle and its return code drives the
		// loop, so the first non-zero code ends the walk without being thrown and the list may be
		// empty; 1502 is passed as a tag with each index.
		for (int h = 1; rc == 0; h++) {
			rc = traceInformation.getTraceInformation(this, h, traceInfo, 1502, tInfoEle);
		}

		return tInfoEle;
	}

	/**
	 * Returns an array of TraceInfoElementItems each of which represents the
	 * trace information of each X400.traceinfo entry in the message
	 * 
	 * @return ArrayList of X400.traceinfo elements
	 * @throws X400APIException
	 */
	public ArrayList<TraceInfoElementItem> getInternalTraceInformation() throws X400APIException {
		int rc = 0;
		InternalTraceinfo traceInfo = new InternalTraceinfo();
		TraceInformation traceInformation = new TraceInformation();
		ArrayList<TraceInfoElementItem> tInfoEle = new ArrayList<TraceInfoElementItem>();

		// Same loop as getTraceInformation, over the internal trace entries and with no tag
		// argument.
		for (int h = 1; rc == 0; h++) {
			rc = traceInformation.getInternalTraceInformation(this, h,traceInfo, tInfoEle);
		}

		return tInfoEle;
	}
}
