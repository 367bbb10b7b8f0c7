/*
 * Keeps three lists of int[] entries in slots 3, 4 and 6 of a seven-slot array and converts them
 * to and from a compact binary form. Construction loads each list from record 2, 3 or 4 through
 * Game.loadBytes, and saveAll writes them back through GameCanvas.writeRecord under the same
 * numbers. encodeList and decodeList define one list's format for both persistence and
 * serialize/deserialize, which join the three encoded lists in a fixed order. The mutation methods
 * find entries by their first three values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds lists of int[] entries and serializes them to and from byte arrays,
 * with persistence through GameCanvas records.
 */
public final class EntryStore {

    // Indices 3, 4 and 6 hold the entry lists
    private final Vector[] lists = new Vector[7];

    /**
     * Loads the lists here so that slots 3, 4 and 6 are never null when the mutation methods index
     * them.
     */
    public EntryStore() {
        loadAll();
    }

    /** Serialises all three lists into a single byte array */
    public final byte[] serialize() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        // Each part is a complete encodeList output, including its own entry count.
        byte[] boyBytes   = encodeList(lists[3]);
        byte[] girlBytes  = encodeList(lists[4]);
        byte[] movieBytes = encodeList(lists[6]);

        // Each list is written as an int length followed by its bytes, in the order 3, 4, 6, which
        // deserialize must read back in the same order.
        dos.writeInt(boyBytes.length);   dos.write(boyBytes);
        dos.writeInt(girlBytes.length);  dos.write(girlBytes);
        dos.writeInt(movieBytes.length); dos.write(movieBytes);

        return bos.toByteArray();
    }

    /** Restores all three lists from a blob.
     *  When hasExtraField is set, each entry carries a fifth value. */
    public final void deserialize(byte[] data, boolean hasExtraField) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);

        // The length prefixes decide how many bytes go to each list.
        byte[] boyBytes   = new byte[dis.readInt()]; dis.read(boyBytes);
        byte[] girlBytes  = new byte[dis.readInt()]; dis.read(girlBytes);
        byte[] movieBytes = new byte[dis.readInt()]; dis.read(movieBytes);

        dis.close(); bis.close();

        // Every entry gets a fifth slot when hasExtraField is set; otherwise entries have four
        // values.
        lists[3] = decodeList(boyBytes,   hasExtraField);
        lists[4] = decodeList(girlBytes,  hasExtraField);
        lists[6] = decodeList(movieBytes, hasExtraField);
    }

    // -----------------------------------------------------------------------
    // Persistence
    // -----------------------------------------------------------------------

    public final void saveAll() {
        // Record numbers map to slots as 2 to 3, 3 to 4 and 4 to 6, matching loadAll.
        saveList(2, lists[3]);
        saveList(3, lists[4]);
        saveList(4, lists[6]);
    }

    public final void loadAll() {
        lists[3] = loadList(2);
        lists[4] = loadList(3);
        lists[6] = loadList(4);
    }

    private void saveList(int flag, Vector list) {
        GameCanvas.writeRecord(flag, encodeList(list));
    }

    private Vector loadList(int flag) {
        byte[] data = Game.loadBytes(flag);
        // A missing record gives an empty list instead of null.
        if (data == null) return new Vector();
        return decodeList(data, false);
    }

    private static Vector decodeList(byte[] data, boolean hasExtraField) {
        Vector result = new Vector();
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            // The count is unsigned, so it ranges from 0 to 65535.
            int count = dis.readUnsignedShort();
            for (int i = 0; i < count; i++) {
                int[] entry = new int[hasExtraField ? 5 : 4];
                entry[0] = dis.readUnsignedShort();
                // Masking with 0xFF reads the byte as unsigned, so 200 comes back as 200 and not
                // -56.
                entry[1] = dis.readByte() & 0xFF;
                entry[2] = dis.readByte() & 0xFF;
                entry[3] = dis.readByte() & 0xFF;
                if (hasExtraField) entry[4] = dis.readUnsignedShort();
                result.addElement(entry);
            }
            dis.close(); bis.close();
        } catch (Exception e) { /* return the entries read so far */ }
        return result;
    }

    private static byte[] encodeList(Vector list) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            DataOutputStream dos = new DataOutputStream(bos);
            // Each entry takes 5 bytes after the 2-byte count. For example, two entries encode to
            // 2 + 2*5 = 12 bytes. writeShort keeps only the low 16 bits and writeByte only the low
            // 8.
            dos.writeShort(list.size());
            for (int i = 0; i < list.size(); i++) {
                int[] entry = (int[]) list.elementAt(i);
                dos.writeShort(entry[0]);
                dos.writeByte(entry[1]);
                dos.writeByte(entry[2]);
                // An entry with three or fewer values is written with 0 in this position.
                byte accessoryId = entry.length > 3 ? (byte) entry[3] : 0;
                dos.writeByte(accessoryId);
            }
        } catch (Exception e) { /* return whatever was written */ }
        return bos.toByteArray();
    }

    // -----------------------------------------------------------------------
    // Mutations
    // -----------------------------------------------------------------------

    public final void addItem(int listIndex, int[] entry) {
        // Pads to five values so that shorter entries get zeros in the remaining positions; an
        // entry longer than five values makes arraycopy throw.
        int[] padded = new int[5];
        padded[3] = 0;
        System.arraycopy(entry, 0, padded, 0, entry.length);
        lists[listIndex].addElement(padded);
    }

    private int[] getItem(int listIndex, int itemIndex) {
        return (int[]) lists[listIndex].elementAt(itemIndex);
    }

    public final int indexOf(int listIndex, int[] entry) {
        for (int i = 0; i < lists[listIndex].size(); i++) {
            int[] candidate = getItem(listIndex, i);
            // Only the first three values are compared, and the first match is returned.
            if (entry[0] == candidate[0] && entry[2] == candidate[2] && entry[1] == candidate[1])
                return i;
        }
        return -1;
    }

    public final boolean removeItem(int listIndex, int[] entry) {
        for (int i = 0; i < lists[listIndex].size(); i++) {
            int[] candidate = (int[]) lists[listIndex].elementAt(i);
            // Only the first matching entry is removed.
            if (entry[0] == candidate[0] && entry[2] == candidate[2] && entry[1] == candidate[1]) {
                lists[listIndex].removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    public final Vector copyList(int listIndex) {
        int count = lists[listIndex].size();
        Vector copy = new Vector();
        for (int i = 0; i < count; i++)
            copy.addElement(lists[listIndex].elementAt(i));
        return copy;
    }
}
