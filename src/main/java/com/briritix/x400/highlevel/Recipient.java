package com.briritix.x400.highlevel;

import com.briritix.x400api.Recip;

/**
 * Adds O/R address, DN and per-recipient request fields on top of Recip.
 */
public class Recipient extends Recip {

    private String or_address;
    private String dn;
    private int notification_request;
    private int reply_request;
    private String free_form_name;
    private int precedence;

    public Recipient() {
        // The DN stays null. toString returns "" for a recipient built with this constructor.
        this.or_address = "";
    }

    /**
     * @param addr_type 1 for an O/R address, 20 for a DN, otherwise "O/R address $ DN"
     * @param addr the address
     */
    public Recipient(int addr_type, String addr) {
        // With type 1 only the O/R address is set, and with type 20 only the DN. The other field
        // stays null.
        if (addr_type == 1) {
            this.or_address = addr;
        } else if (addr_type == 20) {
            this.dn = addr;
        } else {
            // Example: "addrA $ dnB" gives O/R address "addrA" and DN "dnB". Without the separator
            // the whole string becomes the O/R address.
            String[] values = addr.split(" \\$ ");
            this.or_address = values[0];
            // The DN is taken only when the split yields exactly two parts.
            if (values.length == 2) {  //if DN exists
                this.dn = values[1];
            }
        }
    }

    @Override
    public String toString() {
        // A DN-only recipient has a null O/R address, so it prints as "".
        if (this.or_address != null) {
            return this.or_address;
        }
        return "";
    }

    /**
     * @return the or_address
     */
    public String getORAddress() {
        return or_address;
    }

    /**
     * @param or_address the or_address to set
     */
    public void setORAddress(String or_address) {
        this.or_address = or_address;
    }

    /**
     * @return the dn
     */
    public String getDN() {
        return dn;
    }

    /**
     * @param dn the dn to set
     */
    public void setDN(String dn) {
        this.dn = dn;
    }

    /**
     * @return the notification_request
     */
    public int getNotificationRequest() {
        return notification_request;
    }

    /**
     * @param notification_request the notification_request to set
     */
    public void setNotificationRequest(int notification_request) {
        this.notification_request = notification_request;
    }

    /**
     * @return the reply_request
     */
    public int getReplyRequest() {
        return reply_request;
    }

    /**
     * @param reply_request the reply_request to set
     */
    public void setReplyRequest(int reply_request) {
        this.reply_request = reply_request;
    }

    /**
     * @return the free_form_name
     */
    public String getFreeFormName() {
        return free_form_name;
    }

    /**
     * @param free_form_name the free_form_name to set
     */
    public void setFreeFormName(String free_form_name) {
        this.free_form_name = free_form_name;
    }

    /**
     * @return the precedence
     */
    public int getPrecedence() {
        return precedence;
    }

    /**
     * @param precedence the precedence to set
     */
    public void setPrecedence(int precedence) {
        this.precedence = precedence;
    }
}
