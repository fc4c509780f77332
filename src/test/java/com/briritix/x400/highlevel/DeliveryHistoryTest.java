/*
 * Checks the delivery history a received message carries: trace information formatted by
 * TraceInformation, a distribution list expansion, and a redirection. Timestamps of twelve digits
 * and Z are replaced with TIME before each comparison, so the expected strings do not depend on
 * when the test runs.
 */
package com.briritix.x400.highlevel;

import static com.briritix.x400.highlevel.X400TestSupport.DIRECTORY;
import static com.briritix.x400.highlevel.X400TestSupport.address;
import static com.briritix.x400.highlevel.X400TestSupport.bindP7;
import static com.briritix.x400.highlevel.X400TestSupport.newest;
import static com.briritix.x400.highlevel.X400TestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Trace, DL expansion and redirection history, with the DL and the redirection of the stand-in's
 * directory.
 */
public class DeliveryHistoryTest {

    /**
     * Both addresses sit under DIRECTORY. Mail to TEAM is expected in bob's mailbox, and mail for
     * CAROL in dave's.
     */
    static final String TEAM = "/CN=team" + DIRECTORY;
    static final String CAROL = "/CN=carol" + DIRECTORY;

    @Test
    public void deliveredMessageCarriesTraceInformation() throws X400APIException {
        String bob = address("bob");
        P7BindSession recipient = bindP7(bob);
        send(bindP7(address("alice")), bob, "Traced");
        ReceiveMsg received = newest(recipient);
        TraceInformation trace = new TraceInformation();
        // The prefix starts every line, and nested fields repeat it, which gives "> > " under a
        // GDI entry.
        assertEquals("> GDI: /C=GB/ADMD= /PRMD=briritix/\n> > Arrival Time: TIME\n> > Routing Action: 0 - relayed",
                trace.getTraceInfoString("> ", received.getTraceInformation()).replaceAll("\\d{12}Z", "TIME"));
        assertEquals("GDI: /C=GB/ADMD= /PRMD=briritix/\nMTA Name: mta.example\nMTA SI Arrival Time: TIME"
                + "\nMTA SI Routing Action: 1 : relayed",
                trace.getTraceInfoString("", received.getInternalTraceInformation()).replaceAll("\\d{12}Z", "TIME"));
    }

    @Test
    public void messageToTheDLCarriesItsExpansion() throws X400APIException {
        P7BindSession bob = bindP7("/CN=bob" + DIRECTORY);
        bindP7("/CN=alice" + DIRECTORY);
        // Sent to TEAM yet read from bob's mailbox, so the copy must carry the list's expansion
        // record and a DL operation in its internal trace.
        send(bindP7(address("sender")), TEAM, "To the team");
        ReceiveMsg received = newest(bob);
        assertEquals("To the team", received.getSubject());
        assertEquals("O/R: " + TEAM + "\nDN: \nExpansion Time: TIME",
                received.getDLExpansionHistory().replaceAll("\\d{12}Z", "TIME"));
        assertTrue(new TraceInformation().getTraceInfoString("", received.getInternalTraceInformation())
                .endsWith("SI Other Action: 1 : DL operation"));
    }

    @Test
    public void redirectedMessageNamesItsIntendedRecipient() throws X400APIException {
        P7BindSession dave = bindP7("/CN=dave" + DIRECTORY);
        send(bindP7(address("sender")), CAROL, "For Carol");
        ReceiveMsg received = newest(dave);
        assertEquals("For Carol", received.getSubject());
        assertEquals("Original O/R address: " + CAROL + "\nRedirection Time: TIME\n"
                + "Redirection Reason: recipient-assigned-alternate-recipient (0)",
                received.getRedirectionHistory().replaceAll("\\d{12}Z", "TIME"));
        // The intended recipient is cast to Recipient to read CAROL's address.
        assertEquals(CAROL, ((Recipient) received.getIntendedRecipient()).getORAddress());
        assertTrue(new TraceInformation().getTraceInfoString("", received.getTraceInformation()).endsWith("Redirected: 1"));
    }
}
