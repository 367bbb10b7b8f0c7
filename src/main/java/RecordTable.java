/*
 * Parses a packed table from resource 9: a version number, then a list of records, each followed
 * by style blocks. Parsed records and the version live in static fields shared by every method.
 * getVersion and getAllRecords load lazily on first use, and reset clears both so the next call
 * reads the resource again. loadRecords(id) also returns the parsed style blocks of the record
 * whose id matches.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class RecordTable {
    private static Object[][] records;
    private static int version = -1;

    static {
        new RecordTable();
    }

    private RecordTable() {
    }

    public static int getVersion() throws Exception {
        // Loading with id 0 also builds record 0's style table, but only the version is kept here.
        if (version == -1)
            loadRecords(0);
        return version;
    }

    public static Object[][] loadRecords(int id) throws Exception {
        byte[] data = Game.loadBytes(9);
        InputStream is = new ByteArrayInputStream(data);
        try {
            return readRecords(id, is);
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
            }
        }
    }

    private static Object[][] readRecords(int id, InputStream is) throws IOException {
        DataInputStream in;
        // Each parse overwrites the static version and records, so the last load wins.
        version = (in = new DataInputStream(is)).readInt();
        records = new Object[in.readUnsignedByte()][];
        Object[][] cached = null;
        for (int j = 0; j < records.length; j++) {
            Object[] rec = new Object[5];
            // Each record is an id byte, two strings prefixed by a byte and a short length, then a
            // short and a byte.
            int i = in.readUnsignedByte();
            rec[0] = new Integer(i);
            rec[1] = Dialog.readString(in, in.readUnsignedByte());
            rec[2] = Dialog.readString(in, in.readUnsignedShort());
            int grp = in.readUnsignedShort();
            int perm = in.readUnsignedByte();
            rec[3] = new Integer(grp);
            rec[4] = new Integer(perm);
            int styles = in.readUnsignedByte();
            // Only the matching record's styles are parsed; since ids are unsigned bytes, an id of
            // -1 never matches and the result is null.
            if (id == i)
                cached = new Object[styles][3];
            for (int k = 0; k < styles; k++) {
                // A block's len bytes are either parsed or skipped; the skip loop repeats because
                // skip may consume fewer bytes than asked.
                int len = in.readInt();
                if (id == i) {
                    int i1 = in.readUnsignedByte();
                    int i2 = in.readUnsignedByte();
                    // Two bytes of header, then 5-byte entries (short, byte, short); for example,
                    // len 12 gives (12 - 2) / 5 = 2 entries.
                    int num = (len - 2) / 5;
                    Vector v = new Vector();
                    cached[k][0] = new Integer(i1);
                    cached[k][1] = new Integer(i2);
                    cached[k][2] = v;
                    for (int l = 0; l < num; l++) {
                        int group = in.readUnsignedShort();
                        int bodyType = in.readUnsignedByte();
                        int shade = in.readUnsignedShort();
                        int part[] = new int[3];
                        part[0] = group;
                        part[1] = bodyType;
                        part[2] = shade;
                        v.addElement(part);
                    }
                } else
                    for (int j1 = len; j1 > 0; j1 -= in.skip(j1))
                        ;
            }
            records[j] = rec;
        }
        in.close();
        return cached;
    }

    public static Object[][] getAllRecords() throws Exception {
        // Loads with -1, so no style table is built.
        if (records == null)
            loadRecords(-1);
        return records;
    }

    public static Object[] findRecordById(int id) throws Exception {
        Object[][] recs = getAllRecords();
        for (int i = 0; i < recs.length; i++)
            if (recs[i][0].equals(new Integer(id)))
                return recs[i];

        return null;
    }

    public static Object[] findInTable(Object[][] table, int id) {
        Integer idx = new Integer(id);
        // A null table returns null, as does an id that is not found.
        for (int i = 0; table != null && i < table.length; i++)
            if (idx.equals(table[i][0]))
                return table[i];

        return null;
    }

    public static void reset() {
        version = -1;
        records = null;
    }
}
