/*
 * Wraps a native message-store message. The constructors create it through X400ms.x400_ms_msgnew,
 * setters add envelope, heading, body and security-label parameters by numeric id, and getters
 * read them back, turning an unexpected native status into an X400APIException. Most calls store
 * their native result in the shared status field, so it holds whichever call ran last.
 * Recipient-wide values set by setAllRecipPrecedence and setIntParam(224, ...) are kept in fields
 * and copied into a recipient only when setRecipient later creates it, so they must be set before
 * recipients are added. The native object is freed by delete, or by finalize if delete never
 * succeeded.
 */
package com.briritix.x400.highlevel;

import com.briritix.rbac.swig.JRException;
import com.briritix.rbac.swig.JRSecurityLabel;
import com.briritix.x400api.BodyPart;
import com.briritix.x400api.MSMessage;
import com.briritix.x400api.PSS;
import com.briritix.x400api.Recip;
import com.briritix.x400api.Session;
import com.briritix.x400api.X400;
import com.briritix.x400api.X400ms;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Wrapper for MSMessage class.
 */
public class X400Msg extends MSMessage {
	/**
	 * status code
	 */
	private int status;
	
	/**
	 * Precedence copied into each recipient that setRecipient creates; -1 means no precedence
	 * parameter is added.
	 */
	private int precedence = -1;
	
	/**
	 * Local copy of the last id passed to setMessageIPMIdentifier; the getter returns this copy
	 * without asking the native object.
	 */
	private String msg_ipm_id = null;

	/**
	 * tells us if the message is deleted
	 */
	private boolean deleted = false;

	/**
	 * Reply-request value held for recipients; while it is 0, setRecipient adds nothing under 224.
	 */
	private int replyRequested = 0;

	/**
	 * Bit flags that may be OR-ed into the notificationRequest argument of setRecipient; for
	 * example RECEIPT | RETURN_REQUEST gives 1 | 4 = 5.
	 */
	public static final int IPN_RECEIPT_NOTIFICATION = 1;
	public static final int IPN_NON_RECEIPT_NOTIFICATION = 1 << 1;
	public static final int IPN_RETURN_REQUEST = 1 << 2;

	public static final String P772_OID = "1.3.26.0.4406.0.4.1";

	/**
	 * Type codes that the constructors pass to x400_ms_msgnew.
	 */
	public enum X400_Message_Type {
		MESSAGE_TYPE_MESSAGE(1),
		MESSAGE_TYPE_REPORT(2),
		MESSAGE_TYPE_PROBE(3),
		MESSAGE_TYPE_SUBMITTED(4);

		public final int type;

		X400_Message_Type(int type) {
			this.type = type;
		}
	}

	public enum X400_Priority {
		NORMAL_PRIORITY(0),
		LOW_PRIORITY(1),
		HIGH_PRIORITY(2);

		public final int priority;

		X400_Priority(int priority) {
			this.priority = priority;
		}
	}

	/**
	 * The int values here are not precedence numbers: getPrecedenceFromPriority maps them the
	 * other way round, so OVERRIDE (value 0) has precedence 5.
	 */
	public enum Military_Priority {
		OVERRIDE_PRIORITY_VAL(0),
		FLASH_PRIORITY_VAL(1),
		IMMEDIATE_PRIORITY_VAL(2),
		PRIORITY_PRIORITY_VAL(3),
		ROUTINE_PRIORITY_VAL(4),
		DEFERRED_PRIORITY_VAL(5);

		public final int priority;

		Military_Priority(int priority) {
			this.priority = priority;
		}
	}

	/*
	 * Maps a precedence value (0-5) to its military priority;
	 * returns null for any other value.
	 **/
	public static Military_Priority getPriorityFromPrecedence(int precValue) {
		// The two mapping methods are inverses, so each precedence from 0 to 5 comes back as the
		// same number after a trip through getPrecedenceFromPriority.
		if (precValue == 0)
			return Military_Priority.DEFERRED_PRIORITY_VAL;
		else if (precValue == 1)
			return Military_Priority.ROUTINE_PRIORITY_VAL;
		else if (precValue == 2)
			return Military_Priority.PRIORITY_PRIORITY_VAL;
		else if (precValue == 3)
			return Military_Priority.IMMEDIATE_PRIORITY_VAL;
		else if (precValue == 4)
			return Military_Priority.FLASH_PRIORITY_VAL;
		else if (precValue == 5)
			return Military_Priority.OVERRIDE_PRIORITY_VAL;
		else
			return null;
	}
	
	public static int getPrecedenceFromPriority(Military_Priority priority) {
		// A null priority yields -1, the same value the precedence field uses for none.
		if (priority == null)
			return -1;
		switch (priority) {
			case DEFERRED_PRIORITY_VAL:  return 0;
			case ROUTINE_PRIORITY_VAL:   return 1;
			case PRIORITY_PRIORITY_VAL:  return 2;
			case IMMEDIATE_PRIORITY_VAL: return 3;
			case FLASH_PRIORITY_VAL:     return 4;
			case OVERRIDE_PRIORITY_VAL:  return 5;
			default:                     return -1;
		}
	}

	/**
	 * DR Request values
	 */
	public enum DR_Request {
		/**
		 * setRecipient sends the dr value as the recipient's report-request parameter, 203.
		 */
		DR_NO_REPORT(0),
		DR_NON_DELIVERY_REPORT(1),
		DR_DELIVERY_REPORT(2),
		AUDITED_REPORT(3);

		public final int dr;

		DR_Request(int dr) {
			this.dr = dr;
		}
	}

	/**
	 * Creates a native message of the ordinary message type in the bind session's Session; a
	 * failure is only recorded in status, not thrown.
	 */
	public X400Msg(P3BindSession psession) {
		status = X400ms.x400_ms_msgnew(psession.getSession(),
			X400_Message_Type.MESSAGE_TYPE_MESSAGE.type, this);
	}

	/**
	 * Creates a native message of the probe type instead of the ordinary message type.
	 */
	public X400Msg(P3BindSession psession, boolean edit) {
		status = X400ms.x400_ms_msgnew(psession.getSession(),
			X400_Message_Type.MESSAGE_TYPE_PROBE.type, this);
	}

	/**
	 * Same as the previous constructor, but takes a Session directly instead of a bind session.
	 */
	public X400Msg(Session session, boolean edit) {
		status = X400ms.x400_ms_msgnew(session,
			X400_Message_Type.MESSAGE_TYPE_PROBE.type, this);
	}

	/**
	 * doDel is passed to the native delete as 1 or 0. deleted is set only after success, so after
	 * a failure finalize still tries to delete.
	 */
	public void delete(boolean doDel) throws X400APIException {
		status = X400ms.x400_ms_msgdel(this, doDel ? 1 : 0);
        if (status != 0) {
			throw new X400APIException("Failed to delete message object", status);
        }
        deleted = true;
	}

	/**
	 * Execute when object garbage collected.
	 */
	protected void finalize() throws Throwable {
		try {
			// Objects already freed by delete are skipped so the native object is not deleted
			// twice; this path always deletes with flag 1.
			if (!deleted) {
				X400ms.x400_ms_msgdel(this, 1);
			}
		} finally {
			super.finalize();
		}
	}

	/**
	 * Set message recipient
	 *
	 * @param type type of recipient
	 * @param address recipient address
	 * @param drRequest DR Request
	 * @param notificationRequest notification request
	 *
	 * @return Recip object
	 */
	public Recip setRecipient(int type, String address, DR_Request drRequest, int notificationRequest) throws X400APIException {
		// Adds the recipient as present on the envelope; see the five-argument overload.
		return setRecipient(true, type, address, drRequest, notificationRequest);
	}

	/**
	 * Set message recipient
	 *
	 * @param present true the recipient is on the envelope
	 * @param type type of recipient
	 * @param address recipient address
	 * @param drRequest DR Request
	 * @param notificationRequest notification request
	 *
	 * @return Recip object
	 */
	public Recip setRecipient(boolean present, int type, String address, DR_Request drRequest, int notificationRequest)
			throws X400APIException {
		Recip recip = new Recip();

		// When present is true, 0x20000 is OR-ed into type. setTo passes 65537 (0x10001) and sends
		// 0x30001 = 196609, while setIPMHeadingPrimaryRecipient passes present=false and sends
		// 65537 as is.
		status = X400ms.x400_ms_recipnew(this, present ? 0x20000 | type : type, recip);
		if (status != 0) {
			throw new X400APIException("x400_ms_recipnew failed", status);
		}

		// create X400_M_RECIPIENTS
		status = X400ms.x400_ms_recipaddstrparam(recip,
			1, address, 0);
		if (status != 0) {
			throw new X400APIException("X400_S_OR_ADDRESS: x400_ms_recipaddstrparam failed", status);
		}

		// A null drRequest leaves out the report-request parameter.
		if (drRequest != null) {
			status = X400ms.x400_ms_recipaddintparam(recip,
				203, drRequest.dr);
			if (status != 0) {
				throw new X400APIException("X400_N_REPORT_REQUEST: x400_ms_recipaddintparam failed", status);
			}
		}
	
		// The notification request is always added, even when it is 0.
		status = X400ms.x400_ms_recipaddintparam(recip,
			223, notificationRequest);
		if (status != 0) {
			throw new X400APIException("X400_N_NOTIFICATION_REQUEST: x400_ms_recipaddintparam failed", status);
		}

		// Precedence and reply request come from fields set earlier, so recipients added before
		// setAllRecipPrecedence or setIntParam(224, ...) do not get them.
		if (precedence != -1) {
			status = X400ms.x400_ms_recipaddintparam(recip,
				225, precedence);
			if (status != 0) {
				throw new X400APIException("X400_N_PRECEDENCE: x400_ms_recipaddintparam failed", status);
			}
		}

		if (replyRequested != 0) {
			status = X400ms.x400_ms_recipaddintparam(recip,
				224, replyRequested);
			if (status != 0) {
				throw new X400APIException("X400_N_REPLY_REQUESTED: x400_ms_recipaddintparam failed", status);
			}
		}

		return recip;
	}

	/**
	 * Set envelop recipient
	 *
	 * @param address recipient address
	 * @param drRequest DR Request
	 * @param notificationRequest notification request
	 *
	 * @return Recip object
	 */
	public Recip setEnvelopRecipient(String address, DR_Request drRequest, int notificationRequest)
			throws X400APIException {
		// Type 0 with present=true sends 0x20000 alone.
		return setRecipient(true, 0, address, drRequest, notificationRequest);
	}

	public Recip setIPMHeadingPrimaryRecipient(String address, DR_Request drRequest, int notificationRequest)
			throws X400APIException {
		// The three heading setters pass present=false, so the type code reaches x400_ms_recipnew
		// unchanged, unlike setTo, setCc and setBcc, which go through the overload that adds
		// 0x20000.
		return setRecipient(false, 65537, address, drRequest, notificationRequest);
	}

	public Recip setIPMHeadingCopyRecipient(String address, DR_Request drRequest, int notificationRequest)
			throws X400APIException {
		return setRecipient(false, 65538, address, drRequest, notificationRequest);
	}

	public Recip setIPMHeadingBlindCopyRecipient(String address, DR_Request drRequest, int notificationRequest)
			throws X400APIException {
		return setRecipient(false, 65539, address, drRequest, notificationRequest);
	}

	public Recip setTo(String address, DR_Request drRequest, int notificationRequest)
			throws X400APIException {
		return setRecipient(65537, address, drRequest, notificationRequest);
	}

	public Recip setCc(String address, DR_Request drRequest, int notificationRequest)
			throws X400APIException {
		return setRecipient(65538, address, drRequest, notificationRequest);
	}

	public Recip setBcc(String address, DR_Request drRequest, int notificationRequest)
			throws X400APIException {
		return setRecipient(65539, address, drRequest, notificationRequest);
	}

	public Recip setFrom(String address)
			throws X400APIException {
		// The sender is added like a recipient, with no delivery report and a receipt notification
		// request.
		return setRecipient(65540, address,
			DR_Request.DR_NO_REPORT, IPN_RECEIPT_NOTIFICATION);
	}

	public void setFreeFormName(Recip recip, String freeFormName) throws X400APIException {
		// A null recipient or name is a no-op rather than an error.
		if (recip == null || freeFormName == null) {
			return;
		}

		int status = X400ms.x400_ms_recipaddstrparam(recip, 221, freeFormName, 0);
		if (status != 0) {
			throw new X400APIException("x400_ms_recipaddstrparam failed", status);
		}
	}

	/**
	 * Get recipient name from recipient object.
	 */
	public String getFreeFormName(Recip recipient) throws X400APIException {
		if (recipient == null) {
			return null;
		}

		StringBuffer buf = new StringBuffer();
		int status = X400ms.x400_ms_recipgetstrparam(recipient, 221, buf);
		// Status 24 is accepted, and the buffer's contents are returned as they stand.
		if (status != 0 && status != 24) {
			throw new X400APIException("x400_ms_recipgetstrparam failed", status);
		}
		return buf.toString();
	}

	public void setSubject(final String subject) throws X400APIException {
		// A null subject is sent as an empty string.
		status = X400ms.x400_ms_msgaddstrparam(this,
			301, subject == null ? "" : subject, 0);
		if (status != 0) {
			throw new X400APIException("X400_S_SUBJECT: x400_ms_msgaddstrparam failed", status);
		}
	}

	public void setMessageIPMIdentifier(final String id) throws X400APIException {
		msg_ipm_id = id;
		// A null id clears the local copy but sends nothing to the native object.
		if (msg_ipm_id != null) {
			int res = X400ms.x400_ms_msgaddstrparam(this,
				300, msg_ipm_id, 0);
			if (res != 0) {
				throw new X400APIException("X400_S_IPM_IDENTIFIER: x400_ms_msgaddstrparam failed", res);
			}
		}
	}

	/**
	 * Returns the cached id, which stays null until setMessageIPMIdentifier is called with a
	 * value.
	 */
	public String getMessageIPMIdentifier() {
		return msg_ipm_id;
	}

	public void setMilitaryContentType() throws X400APIException {
		// Goes through setStringparam, whose whitelist includes 112.
		setStringparam(112, P772_OID);
	}

	public boolean isMilitaryContentType() throws X400APIException {
		StringBuffer buf = new StringBuffer();
		status = X400ms.x400_ms_msggetstrparam(this,
			112, buf);
		// Statuses 24 and 3 both count as not military. Other failures throw with the status only
		// in the message text, so getNativeErrorCode returns 0 for them.
		if (status == 0) {
			return P772_OID.equals(buf.toString());
		} else if ((status == 24) ||
				   (status == 3)) {
			return false;
		} else
			throw new X400APIException("x400_ms_msggetstrparam failed for param = 112, status = " + status);
	}

	public void setTextBody(final String body) throws X400APIException {
		// The body is passed as it is, with no null-to-empty substitution as in setSubject.
		status = X400ms.x400_ms_msgaddstrparam(this,
			401, body, 0);
		if (status != 0) {
			throw new X400APIException("X400_T_IA5TEXT: x400_ms_msgaddstrparam failed", status);
		}
	}

	public void addExistingBodypart(final BodyPart bodyPart)
		throws X400APIException {
		// Adds a native BodyPart the caller already holds, unlike addBodypart, which unwraps a
		// Bodypart.
		status = X400ms.x400_ms_msgaddbodypart(this, bodyPart);
		if (status != 0) {
			throw new X400APIException("addExistingBodypart failed", status);
		}
	}

	public void addBodypart(final Bodypart bodyPart) throws X400APIException {
		// Rejects a null wrapper, or a wrapper with no native object, before any native call.
		if (bodyPart == null || bodyPart.getBodypartObject() == null) {
			throw new X400APIException("addBodypart failed: null bodypart", status);
		}
		status = X400ms.x400_ms_msgaddbodypart(this, bodyPart.getBodypartObject());
		if (status != 0) {
			throw new X400APIException("addBodypart failed", status);
		}
	}

	public void addMessageForwardBodypart(BodypartForwardedMessage bodyPartFwdMsg)
			throws X400APIException {
		// The wrapper's native message is attached as a message body with type 405.
		int res = X400ms.x400_ms_msgaddmessagebodywtype(this, bodyPartFwdMsg.getFwdMSMessage(),
			405);

		if (res != 0) {
			throw new X400APIException("addMessageForwardBodypart x400_ms_msgaddmessagebody failed", res);
		}
	}

	public void setStringparam(int id, String value) throws X400APIException {
		// Only the listed ids reach the native call. Any other id throws without touching the
		// native object, so a new string parameter must be added to this list first.
		switch (id) {
			case 1:
			case 100:
			case 103:
			case 104:
			case 112:
			case 123:
			case 127:
			case 180:
			case 182:
			case 183:
			case 190:
			case 191:
			case 302:
			case 303:
			case 304:
			case 305:
			case 306:
			case 320:
			case 321:
			case 322:
			case 351:
			case 501:
			case 512:
			case 520:
			case 522:
			case 600:
			case 1001:
			case 1002:
			case 1003:
			case 1004:
			case 65540:
				status = X400ms.x400_ms_msgaddstrparam(this, id, value, 0);
				if (status != 0) {
					throw new X400APIException("setStringParam: x400_ms_msgaddstrparam failed, param = " +
						id + ", status = " + status, status);
				}
				break;
			default:
				throw new X400APIException("setStringParam: Invalid param " + id);
		}
	}

	public void setIntParam(int id, int val) throws X400APIException {
		// a reply request is applied to each recipient when it is added
		if (id == 224) {
			replyRequested = val;
			return;
		}
		// Same whitelist pattern as setStringparam. 224 never reaches this switch, and an unknown
		// id throws with native code 0.
		switch (id) {
			case 1:
			case 101:
			case 102:
			case 105:
			case 106:
			case 107:
			case 108:
			case 109:
			case 120:
			case 121:
			case 122:
			case 126:
			case 181:
			case 202:
			case 203:
			case 223:
			case 307:
			case 308:
			case 309:
			case 410:
			case 411:
			case 412:
			case 500:
			case 510:
			case 511:
			case 521:
			case 706:
			case 1005:
			case 1006:
			case 440600:
				status = X400ms.x400_ms_msgaddintparam(this, id, val);
				if (status != 0) {
					throw new X400APIException("setIntParam x400_ms_msgaddintparam failed, param = " +
						id + ", status = " + status, status);
				}
				break;
			default:
				throw new X400APIException("setIntParam: Unknown param " + id);
		}
	}

	public void setBoolparam(int id, boolean val) throws X400APIException {
		// true and false become 1 and 0 through setIntParam, so the same id whitelist and the 224
		// rule apply.
		if (val) {
			setIntParam(id, 1);
		} else {
			setIntParam(id, 0);
		}
	}

	/**
	 * Does nothing.
	 * @param ses
	 * @throws X400APIException
	 */
    public void buildMsg(Session ses) throws X400APIException {
    }

    public void sendMsg(Session ses) throws X400APIException {
			// On failure, the error text comes from the session passed in and goes into the
			// message, and the status is also kept as the native code.
			status = X400ms.x400_ms_msgsend(this);
			if (status != 0) {
				String err = X400ms.x400_ms_get_string_error(ses, status);
				throw new X400APIException("x400_ms_msgsend failed: " +
					err , status);
			}
    }

	/**
	 * Get message id from submitted message.
	 *
	 * @return Message id.
	 */
	public String getMessageIdentifier() throws X400APIException {
		StringBuffer buf = new StringBuffer();
		status = X400ms.x400_ms_msggetstrparam(this,
			100, buf);
		// Status 24 is accepted, giving the buffer's contents as they stand instead of an
		// exception.
		if (status != 0 && status != 24) {
			throw new X400APIException("X400_S_MESSAGE_IDENTIFIER: " +
				"x400_ms_msggetstrparam failed", status);
		}
		return buf.toString();
	}

	/**
	 * Get content identifier from submitted message.
	 */
	public String getContentIdentifier() throws X400APIException {
		StringBuffer buf = new StringBuffer();
		status = X400ms.x400_ms_msggetstrparam(this,
			103, buf);
		// Same tolerance of status 24 as getMessageIdentifier.
		if (status != 0 && status != 24) {
			throw new X400APIException("X400_S_CONTENT_IDENTIFIER: x400_ms_msggetstrparam failed", status);
		}
		return buf.toString();
	}

	/**
	 * Get int content type from submitted message.
	 */
	public int getContentType() throws X400APIException {
		// The value comes in two steps: x400_ms_msggetintparam reports a status and GetIntValue
		// supplies the value it read. Status 24 gives -1.
		status = X400ms.x400_ms_msggetintparam(this, 101);
		if (status == 0) {
			return GetIntValue();
		} else if (status != 0 && status != 24) {
			throw new X400APIException("X400_N_CONTENT_TYPE: x400_ms_msggetintparam failed", status);
		}
		return -1;
	}

	/**
	 * Get message submission time
	 */
	public String getSubmissionTime() throws X400APIException {
		StringBuffer buf = new StringBuffer();
		status = X400ms.x400_ms_msggetstrparam(this, 110, buf);

		// Unlike the other getters, status 24 is not tolerated here, so a message without a
		// submission time throws.
		if (status != 0) {
			throw new X400APIException("X400_S_MESSAGE_SUBMISSION_TIME: x400_ms_msggetstrparam failed", status);
		}

        return buf.toString();
	}
	

	public void setAllRecipPrecedence(int precValue) {
		// The value is only stored and takes effect for recipients added by later setRecipient
		// calls; -1 stops precedence from being added.
		precedence = precValue;
	}
	/**
	 * set Priority
	 * @param prio
	 * @throws X400APIException
	 */
	public void setPriority(X400_Priority prio) throws X400APIException {
		// Each enum constant is sent under id 105 with the same number as its priority field.
		switch (prio) {
			case NORMAL_PRIORITY:
				setIntParam(105, 0);
				break;
			case LOW_PRIORITY:
				setIntParam(105, 1);
				break;
			case HIGH_PRIORITY:
				setIntParam(105, 2);
				break;
		}		
	}

	/**
	 * Set military priority and precedence
	 * @param prio
	 * @param prec
	 * @throws X400APIException
	 */
	public void setPriority(Military_Priority prio, Military_Priority prec) throws X400APIException {
		/* Do DO Priority and Precedence */
		setIntParam(411, getPrecedenceFromPriority(prio));
		// Both values are sent as precedence numbers, not enum values: a FLASH prio gives 4 under
		// 411, and a null prec gives -1 under 412.
		setIntParam(412, getPrecedenceFromPriority(prec));
		/* Implied Priority */
		switch (prio) {
			// Implied priority pairs each two military levels with one X400_Priority, and the
			// higher of each pair also sets 126 to 1. ROUTINE gives 105=1 and 126=1, while
			// DEFERRED gives only 105=1.
			case DEFERRED_PRIORITY_VAL:
				setIntParam(105, X400_Priority.LOW_PRIORITY.priority);
				break;
			case ROUTINE_PRIORITY_VAL:
				setIntParam(105, X400_Priority.LOW_PRIORITY.priority);
				setIntParam(126, 1);
				break;
			case PRIORITY_PRIORITY_VAL:
				setIntParam(105, X400_Priority.NORMAL_PRIORITY.priority);
				break;
			case IMMEDIATE_PRIORITY_VAL:
				setIntParam(105, X400_Priority.NORMAL_PRIORITY.priority);
				setIntParam(126, 1);
				break;
			case FLASH_PRIORITY_VAL:
				setIntParam(105, X400_Priority.HIGH_PRIORITY.priority);
				break;
			case OVERRIDE_PRIORITY_VAL:
				setIntParam(105, X400_Priority.HIGH_PRIORITY.priority);
				setIntParam(126, 1);
				break;
          default:
            	break;
        }
	}

    /**
     * Reads the whole file one byte at a time and turns each byte into one char, with no charset
     * decoding.
     */
    private static String ReadFile(String filename)
		throws IOException {
        // Read input file
        File file = new File(filename);
        StringBuffer fileBuf = new StringBuffer();
        FileInputStream fis = new FileInputStream(file);
        int readInt;	// Hold the int val of read integer
        // try-with-resources closes the stream even if a read fails.
        try (fis) {
            while ((readInt = fis.read()) != -1) {
                fileBuf.append((char) (byte) readInt);
            }
        }
        return fileBuf.toString();
    }

	private static byte[] ReadBinaryFile(String filename) throws IOException {
		File file = new File(filename);
		// The array is sized from the file length taken before the file is opened; readFully then
		// needs exactly that many bytes and throws if the file ends sooner.
		byte[] data = new byte[(int) file.length()];
		FileInputStream fIn = new FileInputStream(filename);
		DataInputStream dis = new DataInputStream(fIn);

		try (dis) {
			dis.readFully(data, 0, data.length);
		}

		return data;
	}


	public void addSecurityLabelAsXMLFileName(String filename) throws X400APIException {
		// A null or empty file name is a no-op.
		if (filename == null || filename.equals("")) {
			return;
		}

		try {
			String securityLabelXML = ReadFile(filename);
			addSecurityLabelAsXMLString(securityLabelXML);
		} catch (java.io.IOException e) {
			// Read errors are rethrown as FileException with the file name, while parse errors
			// from addSecurityLabelAsXMLString pass through as they are.
			throw new FileException("Can't open file " + filename + "\n\n" + e);
		}
	}

	public void addSecurityLabelAsXMLString(String securityLabelXmlstr)
			throws X400APIException {
		if (securityLabelXmlstr == null || securityLabelXmlstr.equals("")) {
			return;
		}

		try {
			// JRSecurityLabel parses the XML, and setSecurityLabel stores the result as BER.
			JRSecurityLabel securityLabel = new JRSecurityLabel(securityLabelXmlstr);
			setSecurityLabel(securityLabel);
		} catch (JRException e) {
			throw new X400APIException("Can't parse security label from string " + securityLabelXmlstr + "\n\n" + e);
		}
	}

	public void addSecurityLabelAsBER(String filename)
			throws X400APIException {
		if (filename == null || filename.equals("")) {
			return;
		}

		byte[] berdata;

		try {
			// The whole file is read into memory before parsing.
			berdata = ReadBinaryFile(filename);
		} catch (IOException e) {
			throw new FileException("couldn't read file " + filename);
		}

		try {
			// What gets sent is the parsed label's getBER() output, passed on by setSecurityLabel,
			// not the raw file bytes.
			JRSecurityLabel securityLabel = new JRSecurityLabel(berdata, berdata.length);
			setSecurityLabel(securityLabel);
		} catch (JRException e) {
			throw new X400APIException("Can't parse security label from file " + filename + "\n\n" + e);
		}
	}

	public void setSecurityLabel(JRSecurityLabel label)
			throws X400APIException {
		// A null label is a no-op; otherwise its BER is added under id 1501.
		if (label != null) {
			status = X400ms.x400_ms_msgaddbyteparam(this, 1501, label.getBER());

			if (status != 0) {
				throw new X400APIException("Adding X.411 security label failed" + status);
			}
		}
	}

	/**
	 * Gets an array of Printable String paramters
	 */
	public ArrayList<String> getPrintableStringParam(int param) throws X400APIException {
		// Entries are fetched by index starting at 1, since index is incremented before the first
		// call. The loop ends at the first index where x400_ms_pssget returns 24 or 3 or
		// x400_pssgetstrparam returns 24, so an absent parameter gives an empty list.
		PSS ps = new PSS();
		int index = 0;
		int status;
		StringBuffer printableStrBuf = new StringBuffer();
		ArrayList<String> results = new ArrayList<String>();


		while (true) {
			index++;
			status = X400ms.x400_ms_pssget(this, index, ps, param);
			if (status != 0) {
				if (status == 24 ||
					status == 3) {
					// Ignore - no value
					break;
				} else {
					throw new X400APIException("x400_ms_pssget failed for param = " + param +
						", status = " + status);
				}
			}
			
			// Found, now get value
			status = X400.x400_pssgetstrparam(ps, printableStrBuf);

			if (status != 0) {
				if (status == 24) {
					break;
				} else {
					throw new X400APIException("x400_ms_pssget failed for param = " +
						param + ", status = " + status);
				}
			}

			results.add(printableStrBuf.toString());
		}

		return results;
	}

	/**
	 * Get content bytes from message..
	 * @return the content bytes, or null if not available
	 */
	public byte[] getContentBytes() {
		// Tries a 1-byte buffer first: 24 gives null, 0 returns that buffer, and 33 triggers a
		// second read into a buffer sized by GetAttLen(). Any other status, or a failed second
		// read, gives null.
		byte[] tempbuf = new byte[1];
        int msgStat = X400ms.x400_ms_msggetbyteparam(this,
			350, tempbuf);

        if (msgStat == 24) {
			return null;
		} else if (msgStat == 0) {
			return tempbuf;
		} else if (msgStat == 33) {
			int bufferlen = GetAttLen();
			// Okay - we have a length
			byte[] rawbuf = new byte[bufferlen];
			msgStat = X400ms.x400_ms_msggetbyteparam(this,
				350, rawbuf);

			if (msgStat == 0) {
				return rawbuf;
			} else {
				return null;
			}
		} else {
			if (msgStat != 0) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Get List of invalid recipients for the original message
	 */
	public ArrayList<String> getInvalidRecipients() throws X400APIException {
		// The first x400_ms_recipget at index 1 only checks that a report recipient exists; status
		// 32 there gives an empty list.
		Recip recip = new Recip();
        int i = 1;
		ArrayList<String> invalidRecipArray = new ArrayList<String>();
		StringBuffer buf = new StringBuffer();

		// get the report's recipients
		status = X400ms.x400_ms_recipget(this,
			196608,
			1, recip);

        if (status == 32) {
			// no report recipient
			return invalidRecipArray;
		}
		// no report requested means no invalid recipients
		status = X400ms.x400_ms_msggetintparam(this,
			500);

		// If parameter 500 reads as 1 the list is empty; if that read fails, the method goes on to
		// collect recipients.
		if (status == 0) {
			if (GetIntValue() == 1) {
				return invalidRecipArray;
			}
		}
		
		// Walks the report recipients from index 1 until status 32, adding each one's parameter-1
		// string, so the first recipient is fetched again here.
		while (true) {
			status = X400ms.x400_ms_recipget(this,
				196608,
				i, recip);

			if (status == 32) {
				// end of list
				break;
			}

			status = X400ms.x400_ms_recipgetstrparam(recip,
				1, buf);
			// A failed string read throws, and the recipients gathered so far are lost.
			if (0 != status) {
				throw new X400APIException("getRecipients() x400_ms_recipgetstrparam ",
						status);
			}

			invalidRecipArray.add(buf.toString());

			i++;
		}
		return invalidRecipArray;
	}
}
