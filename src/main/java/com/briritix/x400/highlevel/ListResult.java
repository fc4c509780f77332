package com.briritix.x400.highlevel;

/**
 * The ListResult class contains the search results from the listMessage() method
 */
public class ListResult {
	
	/**
	 * Compare by the status code, not the ordinal: ordinals start at 0, while codes start at 1.
	 */
	public enum List_status {
		NEW (1),
		LISTED (2),
		FETCHED (3);
		
		public final int status;
		
		List_status(int s) {
			status = s;
		}
	}
	
	/**
	 * Unset fields keep these markers: -1 for numbers, "" for strings, and null for type, status
	 * and subject.
	 */
	int seqnum = -1;
	X400Msg.X400_Message_Type message_type = null;
	String subject;
	String sender = "";
	String msg_id = "";
	String subject_id = "";
	int priority = -1;
	List_status status = null;
	int contlength = -1;
	String sub_time = "";
	String content_type = "";
	
	/**
	 * Get the message's sequential number
	 * @return Sequential number
	 */
	public int getSequenceNumber() {
		return seqnum;
	}
	
	/**
	 * Get the message's type
	 * @return Message type enumeration
	 */
	public X400Msg.X400_Message_Type getType() {
		return message_type;		
	}
	
	/**
	 * Get the message's subject
	 * @return Message subject
	 */
	public String getSubject() {
		return subject;
	}
	
	/**
	 * Get the message's sender
	 * @return The sender
	 */
	public String getSender() {
		return sender;
	}

	/**
	 * Get the message ID
	 * @return The message ID
	 */
	public String getMsgID() {
		return msg_id;
	}

	/**
	 * Get the subject ID
	 * @return The subject ID
	 */
	public String getSubjectID() {
		return subject_id;
	}

	/**
	 * Get the messages priority
	 * @return The messages priority, or null if the priority value is unknown
	 */
	public X400Msg.X400_Priority getPriority() {
		// The codes are not in severity order: 0 is normal, 1 low, 2 high. Any other value,
		// including the unset -1, gives null.
		switch(priority) {
		case 0:
			return X400Msg.X400_Priority.NORMAL_PRIORITY;
		case 1:
			return X400Msg.X400_Priority.LOW_PRIORITY;
		case 2:
			return X400Msg.X400_Priority.HIGH_PRIORITY;
		}
		return null;		
	}

	/**
	 * Get the messages status
	 * @return The message status
	 */
	public List_status getStatus() {
		return status;
	}

	/**
	 * Get the message length
	 * @return The content length
	 */
	public int getContLength() {
		// Stays -1 when the length was not filled in.
		return contlength;		
	}

	/**
	 * Get the submission time
	 * @return Submission time
	 */
	public String getSubmissionTime() {
		return sub_time;		
	}

	/**
	 * Get the message's content type
	 * @return The message content type
	 */
	public String getContentType() {
		return content_type;		
	}
}
