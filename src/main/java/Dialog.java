import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

/**
 * A request to the game server and its answer. While the request runs the
 * dialog is shown as a "Please wait..." screen, unless it runs unseen.
 *
 * On the wire both the request and the answer are a list of fields: a short
 * count, then for each field its key byte, its kind byte (0 int, 1 string,
 * 2 bytes) and its value. The request starts with the request id, the answer
 * with the result code.
 */
public class Dialog extends Game implements Runnable {

    public final int id;
    // 0 when the server answered; 99 drops the answer (see GameCanvas.postResponse)
    public int resultCode = -1;
    // true: the dialog is not shown while the request runs
    public boolean handled;
    private final Game owner;
    private final Hashtable request = new Hashtable();
    private Hashtable answer = new Hashtable();

    public Dialog(int id, Game owner) {
        this(id, owner, false);
    }

    public Dialog(int id, Game owner, boolean handled) {
        super(id);
        this.id = id;
        this.owner = owner;
        this.handled = handled;
    }

    public final void setInt(int key, int value) {
        request.put(new Integer(key), new Integer(value));
    }

    /**
     * Sets a string or byte array field of the request.
     */
    public final void setObject(int key, Object value) {
        request.put(new Integer(key), value);
    }

    public final int getInt(int key, int defaultValue) {
        Object o = answer.get(new Integer(key));
        return (o instanceof Integer) ? ((Integer) o).intValue() : defaultValue;
    }

    public final String getString(int key) {
        Object o = answer.get(new Integer(key));
        return (o instanceof String) ? (String) o : null;
    }

    public final byte[] getBytes(int key) {
        Object o = answer.get(new Integer(key));
        return (o instanceof byte[]) ? (byte[]) o : null;
    }

    /**
     * Lets the dialog go: the request is sent on a thread of its own, and the
     * answer, or what failed, is posted to the canvas for the owner.
     */
    public final void release() {
        new Thread(this).start();
    }

    public final void run() {
        Throwable error = null;
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(System.getProperty("server.url", "http://127.0.0.1:8700/"));
            c.setRequestMethod(HttpConnection.POST);
            DataOutputStream out = c.openDataOutputStream();
            out.writeInt(id);
            writeFields(out, request);
            out.close();
            DataInputStream in = c.openDataInputStream();
            resultCode = in.readInt();
            answer = readFields(in);
            in.close();
            if (resultCode != 0) {
                throw new IOException("server answered " + resultCode);
            }
        } catch (Throwable t) {
            error = t;
            // a request that runs unseen fails quietly
            if (handled) {
                resultCode = 99;
            }
        } finally {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
        Game.app.postResponse(owner, this, error, new Vector());
    }

    public static void writeFields(DataOutputStream out, Hashtable fields) throws IOException {
        out.writeShort(fields.size());
        for (Enumeration e = fields.keys(); e.hasMoreElements();) {
            Integer key = (Integer) e.nextElement();
            Object value = fields.get(key);
            out.writeByte(key.intValue());
            if (value instanceof Integer) {
                out.writeByte(0);
                out.writeInt(((Integer) value).intValue());
            } else if (value instanceof String) {
                out.writeByte(1);
                out.writeUTF((String) value);
            } else {
                out.writeByte(2);
                out.writeInt(((byte[]) value).length);
                out.write((byte[]) value);
            }
        }
    }

    public static Hashtable readFields(DataInputStream in) throws IOException {
        Hashtable fields = new Hashtable();
        for (int n = in.readUnsignedShort(); n > 0; n--) {
            Integer key = new Integer(in.readUnsignedByte());
            int kind = in.readUnsignedByte();
            if (kind == 0) {
                fields.put(key, new Integer(in.readInt()));
            } else if (kind == 1) {
                fields.put(key, in.readUTF());
            } else {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                fields.put(key, b);
            }
        }
        return fields;
    }

    public void paint(Graphics g, boolean full) {
        GameCanvas.drawLoading(g);
    }

    /**
     * Reads a big-endian int from the array at the offset.
     */
    public static int readInt(byte[] b, int off) {
        return (b[off] & 255) << 24 | (b[off + 1] & 255) << 16 | (b[off + 2] & 255) << 8 | b[off + 3] & 255;
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Reads a string of the given length in bytes, UTF-8 encoded.
     */
    public static String readString(DataInputStream in, int length) throws IOException {
        byte[] b = new byte[length];
        in.readFully(b);
        return new String(b, "UTF-8");
    }
}
