/*
 * Sends one message that holds every body part kind once, then checks on the recipient side that
 * each part comes back with its type, text, charset, size and bytes. The @BeforeClass method does
 * the single send and keeps bob's copy in the static received field, which every test only reads.
 * Body part numbers in the tests therefore follow the order of the addBodypart calls. Number 1 is
 * the text body, expected as "Text of " plus the subject.
 */
package com.briritix.x400.highlevel;

import static com.briritix.x400.highlevel.X400TestSupport.address;
import static com.briritix.x400.highlevel.X400TestSupport.bindP7;
import static com.briritix.x400.highlevel.X400TestSupport.message;
import static com.briritix.x400.highlevel.X400TestSupport.newest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Body parts of each kind, added to a message and read back by its recipient.
 */
public class BodypartTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds a zero byte, 0xff, and the LF and CR bytes, so any text conversion or a stop at a zero
     * byte would change the saved output.
     */
    static final byte[] BINARY = {0, 1, 2, (byte) 0xff, 10, 13};
    static File textFile;
    static File dataFile;
    static ReceiveMsg received;

    @BeforeClass
    public static void sendEachKind() throws Exception {
        textFile = folder.newFile("notes.txt");
        Files.writeString(textFile.toPath(), "line one\nline two\n");
        dataFile = folder.newFile("data.bin");
        // Each byte is i*7 cut to a byte; for example, i=37 gives 259, stored as 3. The file is
        // therefore not a constant fill, and a cut or shifted copy fails the comparison.
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        Files.write(dataFile.toPath(), data);

        String bob = address("bob");
        P7BindSession recipient = bindP7(bob);
        P7BindSession sender = bindP7(address("alice"));
        X400Msg msg = message(sender, bob, X400Msg.DR_Request.DR_NO_REPORT, 0, "Body parts");
        msg.addBodypart(new BodypartIA5Text("plain ia5"));
        msg.addBodypart(new BodypartTeletex("teletex text"));
        msg.addBodypart(new BodypartGeneralText(BodypartGeneralText.Charset.CYRILLIC, "general text"));
        // A general text part built from a charset string rather than an enum value.
        msg.addBodypart(new BodypartGeneralText("1 6 100", "west european"));
        // Reads the text file as UTF-8 into a general text part tagged with the same charset
        // string.
        msg.addBodypart(new BodypartGeneralText(textFile.getPath(), StandardCharsets.UTF_8, "1 6 100"));
        // The true flag gives a part that arrives as a plain Bodypart of type BODYPART_ISO8859_1,
        // which is read back through string parameter 801.
        msg.addBodypart(new BodypartGeneralText(true, "latin one"));
        // The binary part carries its bytes in byte parameter 801, and the recipient saves exactly
        // these bytes.
        Bodypart binary = new Bodypart(Bodypart.Bodypart_Type.BODYPART_BINARY);
        binary.setByteParam(801, BINARY);
        msg.addBodypart(binary);
        msg.addBodypart(new BodypartFTBP(dataFile.getPath()));
        // A file part built from a name and in-memory bytes, with its descriptive attributes set
        // before it is added.
        BodypartFTBP described = new BodypartFTBP("reports/summary.bin", BINARY);
        described.setContentDescription("Summary");
        described.setApplicationReferenceOID("1.2.826.0.1");
        described.setCreationDate("260101120000Z");
        msg.addBodypart(described);
        msg.sendMsg(sender);
        received = newest(recipient);
    }

    @Test
    public void textBodypartsKeepTheirTypeTextAndCharset() throws X400APIException {
        // Nine added parts plus the text body give 10.
        assertEquals(10, received.getNumberOfBodyparts());
        assertEquals("Text of Body parts", ((BodypartIA5Text) received.getBodypart(1)).getTextContent());
        assertEquals("plain ia5", ((BodypartIA5Text) received.getBodypart(2)).getTextContent());
        assertEquals("teletex text", ((BodypartTeletex) received.getBodypart(3)).getTextContent());
        BodypartGeneralText cyrillic = (BodypartGeneralText) received.getBodypart(4);
        assertEquals("general text", cyrillic.getTextContent());
        assertEquals(BodypartGeneralText.Charset.CYRILLIC, cyrillic.getCharset());
        BodypartGeneralText west = (BodypartGeneralText) received.getBodypart(5);
        assertEquals("1 6 100", west.getCharsetString());
        assertEquals("west european", west.getStringRepresentation());
        assertEquals("line one\nline two\n", ((BodypartGeneralText) received.getBodypart(6)).getTextContent());
        Bodypart latin = received.getBodypart(7);
        assertEquals(Bodypart.Bodypart_Type.BODYPART_ISO8859_1, latin.getType());
        assertEquals("latin one", latin.getStringParam(801));
        // These two checks run on freshly built objects, not on the received message. The charset
        // string is kept as given, and the size of "latin one" is its 9 characters.
        assertEquals("1 6 100", new BodypartGeneralText("1 6 100", "west european").getCharsetString());
        assertEquals(9, new BodypartGeneralText(true, "latin one").getSize());
    }

    @Test
    public void savingTextWhereNoFileCanBeWrittenThrows() throws X400APIException {
        String nowhere = new File(folder.getRoot(), "missing/out.txt").getPath();
        // Parts 3 and 4 are the teletex and Cyrillic general text parts. The parent folder
        // "missing" is never created, so each save must fail with FileException.
        for (int number : new int[] {3, 4}) {
            try {
                received.getBodypart(number).saveBP(nowhere);
                fail("body part " + number + " saved in a missing folder");
            } catch (FileException e) {
                assertTrue(e.getMessage().startsWith("Couldn't write file"));
            }
        }
    }

    @Test
    public void binaryAndFileBodypartsSaveTheSameBytes() throws Exception {
        Bodypart binary = received.getBodypart(8);
        assertEquals(Bodypart.Bodypart_Type.BODYPART_BINARY, binary.getType());
        assertEquals(BINARY.length, binary.getSize());
        File saved = folder.newFile("binary.out");
        binary.saveBP(saved.getPath());
        assertArrayEquals(BINARY, Files.readAllBytes(saved.toPath()));

        BodypartFTBP file = (BodypartFTBP) received.getBodypart(9);
        // Only the last path element of the sent file is kept as the name, and the size is the
        // 5000 bytes written.
        assertEquals("data.bin", file.getFileName());
        assertEquals(5000, file.getSize());
        File dir = folder.newFolder("saved");
        file.saveFTBPInDir(dir.getPath());
        assertArrayEquals(Files.readAllBytes(dataFile.toPath()), Files.readAllBytes(new File(dir, "data.bin").toPath()));

        BodypartFTBP described = (BodypartFTBP) received.getBodypart(10);
        // Saving keeps only the last element of reports/summary.bin, so the file lands directly in
        // dir as summary.bin.
        described.saveFTBPInDir(dir.getPath());
        assertArrayEquals(BINARY, Files.readAllBytes(new File(dir, "summary.bin").toPath()));
        // The size reads 6 bytes, the length of BINARY.
        assertEquals("File Transfer Bodypart\n\nFile Name: reports/summary.bin\nSize: 6 bytes"
                + "\nApplication Reference OID: 1.2.826.0.1\nDescription: Summary\nCreation Date: 260101120000Z",
                described.getStringRepresentation());
    }

    @Test
    public void bodypartNumbersOutsideTheMessageThrow() throws X400APIException {
        // Numbering starts at 1 and ends at the part count, so 0 and 11 are both out of range.
        for (int number : new int[] {0, 11}) {
            try {
                received.getBodypart(number);
                fail("body part " + number + " exists");
            } catch (X400APIException e) {
                assertTrue(e.getMessage().startsWith("getBodypart: "));
            }
        }
    }
}
