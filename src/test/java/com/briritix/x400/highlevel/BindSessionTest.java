/*
 * Checks session lifecycle against a running Message Store: P7 and P3 binds and unbinds, a
 * rejected bind, a forced unbind under an interrupt, a double unbind, PKCS#12 security environment
 * setup, and the native error text that failed calls carry. Sessions come from the shared test
 * helpers and the PA constant. P3BindSession.available is a static permit count, which one test
 * reads to check that it is back at one.
 */
package com.briritix.x400.highlevel;

import static com.briritix.x400.highlevel.X400TestSupport.PA;
import static com.briritix.x400.highlevel.X400TestSupport.address;
import static com.briritix.x400.highlevel.X400TestSupport.bindP7;
import static com.briritix.x400.highlevel.X400TestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BindSessionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void bindsAndUnbindsOverP7AndP3() throws X400APIException {
        String user = address("user");
        P7BindSession p7 = bindP7(user);
        assertTrue(p7.isBound());
        p7.unbind();
        assertFalse(p7.isBound());

        send(bindP7(address("sender")), user, "while away");
        // A message is sent while the user has no bound session, so binding this session with the
        // extra true argument must report exactly that one message through GetNumMsgs.
        P7BindSession summarized = new P7BindSession(PA, user, "0,secret", true);
        summarized.bind();
        assertEquals(1, summarized.GetNumMsgs());

        // Binds over P3 once with is1984 true and once with it false, checking the bound flag
        // after each bind and unbind.
        for (boolean is1984 : new boolean[] {true, false}) {
            P3BindSession p3 = new P3BindSession(PA, user, "0,secret", is1984);
            p3.bind();
            assertTrue(p3.isBound());
            p3.unbind();
            assertFalse(p3.isBound());
        }
    }

    @Test
    public void addressWithoutCountryIsNotBound() throws X400APIException {
        P7BindSession session = new P7BindSession(PA, "/CN=nobody/O=test/", "0,secret");
        try {
            session.bind();
            fail("bound without C=");
        } catch (NotBoundException e) {
            // The exception's message is the native error string itself.
            assertEquals(e.getNativeErrorString(), e.getMessage());
            assertFalse(session.isBound());
        }
        // the semaphore was released: another session binds
        bindP7(address("next"));
    }

    @Test
    public void forcedUnbindWhileInterruptedLeavesOneOperationAtATime() throws X400APIException {
        P7BindSession session = bindP7(address("forced"));
        // The interrupt flag is set before unbind(true), so the forced unbind must complete and
        // return its permit on an interrupted thread. The finally clears the flag so the JUnit
        // thread is not left interrupted for later tests.
        Thread.currentThread().interrupt();
        try {
            session.unbind(true);
        } finally {
            Thread.interrupted();
        }
        assertFalse(session.isBound());
        // Exactly one permit must be left after the interrupted forced unbind.
        assertEquals(1, P3BindSession.available.availablePermits());
    }

    @Test(expected = X400APIException.class)
    public void unbindingTwiceThrows() throws X400APIException {
        P3BindSession session = new P3BindSession(PA, address("twice"), "0,secret");
        session.bind();
        session.unbind();
        // The second unbind, on an already unbound session, is the call that must throw
        // X400APIException.
        session.unbind();
    }

    @Test
    public void securityEnvironmentOpensThePkcs12File() throws Exception {
        File p12 = folder.newFile("user.p12");
        // Builds a real PKCS12 file holding a 16-byte AES secret entry, protected and stored with
        // the passphrase right, so the call below has a file it can open.
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setEntry("key", new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[16], "AES")),
                new KeyStore.PasswordProtection("right".toCharArray()));
        try (FileOutputStream out = new FileOutputStream(p12)) {
            store.store(out, "right".toCharArray());
        }
        new P7BindSession(PA, address("secure"), "0,secret").setSecurityEnvPKCS12(p12.getPath(), "right",
                folder.getRoot().getPath());
        try {
            // The same file with the wrong passphrase must fail validation with an
            // X400APIException.
            new P7BindSession(PA, address("secure"), "0,secret").setSecurityEnvPKCS12(p12.getPath(), "wrong", "");
            fail("wrong passphrase accepted");
        } catch (X400APIException e) {
            assertTrue(e.getMessage().startsWith("Failed to validate the security environment"));
        }
    }

    @Test
    public void failedCallsCarryTheNativeErrorText() throws X400APIException {
        try {
            // Sequence number 4711 is expected to be absent from this mailbox, so the fetch must
            // fail with native code 30.
            new ReceiveMsg(bindP7(address("empty")), 4711);
            fail("fetched a missing message");
        } catch (X400APIException e) {
            assertEquals(30, e.getNativeErrorCode());
            // getLocalizedMessage appends the native error text, in parentheses, to the plain
            // message.
            assertEquals(e.getMessage() + " (" + e.getNativeErrorString() + ")", e.getLocalizedMessage());
            assertFalse(e.getNativeErrorString().startsWith("Unknown"));
        }
        assertEquals("X400_E_SYSERROR: Bad parameter value", X400APIException.nativeErrorToString(3));
        // A code without a known text falls back to a generic string that still carries the
        // number.
        assertEquals("unknown DS_Status (77)", X400APIException.nativeErrorToString(77));
    }
}
