import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The mail poll and mail reading against the server stand-in, started here.
 * The tests go on from the state the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailTest {

    /**
     * The sender's doll as hex text, reused in every mail line.
     */
    static final String DOLL = "044c000204b00304051402000bba00000fa2000004b0020400000000";

    @BeforeClass
    public static void startServer() throws Exception {
        // Each mail line is tab-separated: number, read flag (0 unread), sender, doll and text,
        // where a backslash followed by n becomes a line break when the mail is read.
        Phone.startServer("1\t0\tSophie\t" + DOLL + "\tHi!\\nLove, Sophie\n");
    }

    @AfterClass
    public static void stopServer() {
        Phone.server.destroy();
    }

    @Test
    public void a_pollShowsTheNewMail() throws Exception {
        Phone.menu();
        DialogScreen d = (DialogScreen) Phone.waitForScreen(206);
        assertTrue(d.text.startsWith("Sophie has sent you a new mail."));
    }

    @Test
    public void b_theMailCommandReadsTheMail() throws Exception {
        // LEFT picks the notice's read command; screen 207 shows the mail, and reading it rewrites
        // Sophie's line with the read flag set to 1.
        Phone.press(Canvas.LEFT, Canvas.FIRE);
        DialogScreen d = (DialogScreen) Phone.waitForScreen(207);
        assertTrue(d.title.indexOf("Sophie") > 0);
        assertEquals("Hi!\nLove, Sophie", d.text);
        assertTrue(new String(Files.readAllBytes(Phone.mails.toPath())).startsWith("1\t1\t"));
        Phone.press(Canvas.FIRE);
        assertEquals(206, Phone.active().type);
        // Back on the notice, RIGHT and FIRE choose its other command, which leads to the main
        // menu.
        Phone.press(Canvas.RIGHT, Canvas.FIRE);
        assertTrue(Phone.active() instanceof MainMenuScreen);
    }

    @Test
    public void c_twoNewMailsAreCounted() throws Exception {
        Thread.sleep(1500);
        // Append mode keeps Sophie's line, already read, so only the two new unread lines are
        // counted.
        FileWriter w = new FileWriter(Phone.mails, true);
        w.write("2\t0\tAnna\t" + DOLL + "\tOne\n3\t0\tMia\t" + DOLL + "\tTwo\n");
        w.close();
        DialogScreen d = (DialogScreen) Phone.waitForScreen(206);
        assertTrue(d.text.startsWith("You have 2 new mails."));
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.active() instanceof MainMenuScreen);
    }

    @Test
    public void d_aFailedRequestTellsThePlayerAndGoesAway() throws Exception {
        Phone.server.destroy();
        Phone.server.waitFor();
        Game menu = Phone.active();
        // A dialog of type 79 with field 1 set to 2 is built by hand and dispatched; screen 41
        // must appear and then give way to the main menu without a key press.
        Dialog read = new Dialog(79, menu);
        read.setInt(1, 2);
        GameState.current.dispatchResponse(menu, read);
        Phone.waitForScreen(41);
        Phone.waitFor(new Phone.Check() {
            public boolean done() {
                return Phone.active() instanceof MainMenuScreen;
            }
        });
    }

    @Test
    public void e_fieldsRoundTrip() throws Exception {
        Hashtable fields = new Hashtable();
        // One field of each kind: a negative int, a string with a non-ASCII letter and a byte
        // array holding a negative byte.
        fields.put(new Integer(1), new Integer(-7));
        fields.put(new Integer(2), "Café");
        fields.put(new Integer(3), new byte[]{0, -1, 5});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Dialog.writeFields(new DataOutputStream(bytes), fields);
        Hashtable back = Dialog.readFields(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(new Integer(-7), back.get(new Integer(1)));
        assertEquals("Café", back.get(new Integer(2)));
        assertEquals(-1, ((byte[]) back.get(new Integer(3)))[1]);
        // 258 has two different non-zero bytes, 1 and 2, so the round trip shows both methods use
        // the same byte order.
        assertEquals(258, Dialog.readInt(Dialog.intToBytes(258), 0));
    }
}
