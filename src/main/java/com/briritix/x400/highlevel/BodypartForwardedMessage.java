/*
 * Builds a plain-text summary of a forwarded-message bodypart. A new instance creates a native
 * bodypart of type BODYPART_MESSAGE and keeps the message-store message to describe, while an
 * instance wrapping an existing BodyPart only records that it came from a received message.
 * Neither constructor fills the Message field, so setFwdMessage must be called before
 * getStringRepresentation for an existing bodypart to show its message details.
 */
package com.briritix.x400.highlevel;

import com.briritix.x400api.BodyPart;
import com.briritix.x400api.MSMessage;
import com.briritix.x400api.Message;
import com.briritix.x400api.X400;
import com.briritix.x400api.X400ms;

import java.util.ArrayList;

/**
 * This class contains Forwarded Message body parts in message. 
 */
public class BodypartForwardedMessage extends Bodypart
{

    /**
     * True only for an instance built from an existing BodyPart; getStringRepresentation uses it
     * to pick which message to describe.
     */
    private boolean existing_object = false;
    private Message fwdMsg;
    private MSMessage fwdMSMessage;

    /**
     * BodypartForwardedMessage.   
     *
     * @param fwd_message Message store message to forward
     * @exception X400APIException 
     */
    public BodypartForwardedMessage(MSMessage fwd_message) throws X400APIException
    {
        // The superclass asks the native layer for a new bodypart and throws X400APIException if
        // that fails, so the message-store message is stored only after the bodypart exists.
        super(Bodypart_Type.BODYPART_MESSAGE);
        existing_object = false;

        this.fwdMSMessage = fwd_message;
    }


    /**
     * BodypartForwardedMessage.   
     *
     * @param obj Forwarded Message bodypart object
     * @exception X400APIException 
     */
    public BodypartForwardedMessage(BodyPart obj) throws X400APIException
    {
        // The superclass reads type and size from the given bodypart; if reading the type fails,
        // it returns early and leaves the type null without throwing.
        super(obj);
        existing_object = true;

    }

    /**
     * setFwdMessage
     *
     * @param fwd_message 
     */
    public void setFwdMessage(Message fwd_message)
    {
        this.fwdMsg = fwd_message;
    }

    public Message getFwdMessage()
    {
        return this.fwdMsg;
    }

    /**
     * setFwdMSMessage
     *
     * @param fwd_ms_message 
     */
    public void setFwdMSMessage(MSMessage fwd_ms_message)
    {
        this.fwdMSMessage = fwd_ms_message;
    }

    public MSMessage getFwdMSMessage()
    {
        return this.fwdMSMessage;
    }

    /**
     * Returns a text summary of the forwarded message.
     */
    public String getStringRepresentation()
    {

        StringBuffer sb = new StringBuffer();
        StringBuffer paramStringBuf = new StringBuffer();
        int exception_code;

        sb.append("Message Forwarded bodypart\n");

        // An existing bodypart with no fwdMsg set falls through to the message-store branch, and
        // if fwdMSMessage is also null only the heading line is returned.
        if (existing_object && fwdMsg != null)
        {

            /* Get the type attribute of the message */
            exception_code = X400.x400_msggetstrparam(fwdMsg, 125, paramStringBuf);
            // Each attribute is appended only when its read returns status 0, so a missing or
            // failing attribute is left out instead of raising an exception.
            if (exception_code == 0)
                sb.append("Message type: "+ paramStringBuf.toString() + "\n");

            exception_code = X400.x400_msggetstrparam(fwdMsg, 300, paramStringBuf);
            if (exception_code == 0)
                sb.append("IPM Identifier: "+ paramStringBuf.toString() + "\n");


            RecipientTools rec_tools = new RecipientTools();
            ArrayList<Recipient> reclist;

            reclist = rec_tools.getRecipient(fwdMsg, 65540);
            // The sender line appears only when exactly one recipient of this type comes back;
            // zero or several give no From line.
            if (reclist.size() == 1) sb.append("From: "+ reclist.get(0).getORAddress() + "\n");

            exception_code = X400.x400_msggetstrparam(fwdMsg, 301, paramStringBuf);
            if (exception_code == 0)
                sb.append("Subject: "+ paramStringBuf.toString() + "\n");

            reclist = rec_tools.getRecipient(fwdMsg, 65537);
            // One line is added per recipient, so an empty list adds nothing.
            for (int ii=0; ii<reclist.size(); ii++) 
                sb.append("To: "+ reclist.get(ii).getORAddress()+ "\n");

            reclist = rec_tools.getRecipient(fwdMsg, 65538);
            for (int ii=0; ii<reclist.size(); ii++) 
                sb.append("Cc: "+ reclist.get(ii).getORAddress()+ "\n");

            reclist = rec_tools.getRecipient(fwdMsg, 65539);
            for (int ii=0; ii<reclist.size(); ii++) 
                sb.append("Bcc: "+ reclist.get(ii).getORAddress()+ "\n");

            exception_code = X400.x400_msggetintparam(fwdMsg, 811);
            if (exception_code == 0)
            {
                // After a successful integer read, the value is taken from the message object
                // itself.
                sb.append("Message Size: "+ fwdMsg.GetIntValue() + "\n");
            }
 
        }
        else if (fwdMSMessage != null)
        {

            /* Get the type attribute of the message */
            exception_code = X400ms.x400_ms_msggetstrparam(fwdMSMessage, 125, paramStringBuf);
            if (exception_code == 0)
                sb.append("Message type: "+ paramStringBuf.toString() + "\n");


            // The message-store branch reads the sender as a single string attribute instead of
            // going through RecipientTools.
            exception_code = X400ms.x400_ms_msggetstrparam(fwdMSMessage, 1, paramStringBuf);
            if (exception_code == 0)
                sb.append("From: "+ paramStringBuf.toString() + "\n");

            exception_code = X400ms.x400_ms_msggetstrparam(fwdMSMessage, 301, paramStringBuf);
            if (exception_code == 0)
                sb.append("Subject: "+ paramStringBuf.toString() + "\n");

            exception_code = X400ms.x400_ms_msggetstrparam(fwdMSMessage, 111, paramStringBuf);
            if (exception_code == 0)
                sb.append("Delivery Time: "+ paramStringBuf.toString() + "\n");

            exception_code = X400ms.x400_ms_msggetintparam(fwdMSMessage, 811);
            if (exception_code == 0)
            {
                sb.append("Message Size: "+ fwdMSMessage.GetIntValue() + "\n");
            }

        }

        return sb.toString();  

    }

}
