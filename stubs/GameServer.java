/*
 * Stand-in for the game's server (the real one is not to be had): answers over HTTP the
 * requests the game sends, computing each answer from the request and the mailbox it holds.
 *
 *   java stubs/GameServer.java [port] [mail file] [seconds between mail polls]
 *        [players file] [photo shoot file] [gifts file]
 *
 * The mail file (default stubs/mails.txt) is read again on each request, so a line added to it
 * delivers a mail. A line: id, read (0/1), sender, sender's doll (the 28 bytes of
 * DollPainter.encodeState in hex) and text, separated by tabs; \n in the text is a new line.
 *
 * The players file (default stubs/players.txt) holds the other players, a line each: profile id,
 * name, fame, doll (hex, as in the mail file) and clothes (slot:id:frame:colour, comma separated).
 * The photo shoot file (default stubs/shoot.txt) holds key=value lines: the screen type (104 sums
 * the worn ids and frames into an index of the score table, 10 looks the worn outfit up), the base
 * score, the score table (for 10: lower/upper/accessory id:frame=score), the colour bonus table
 * (lower/upper/accessory colours=score), the best friend's and the designer's profile ids, and the
 * fame and bonus of the first and second place. A gift is kept as a line of the gifts file (default
 * stubs/gifts.txt): to whom (profile id), from whom, the text.
 *
 * Wire form (as the game's Dialog): the request is the request id (int) and its fields, the
 * answer the result code (int, 0 ok) and its fields; fields are a short count, then a key byte,
 * a kind byte (0 int, 1 string, 2 bytes) and the value (int; UTF string; int length and bytes).
 */
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

public class GameServer {

    static File mailFile, playersFile, shootFile, giftsFile;
    static int pollSeconds;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8700;
        mailFile = new File(args.length > 1 ? args[1] : "stubs/mails.txt");
        pollSeconds = args.length > 2 ? Integer.parseInt(args[2]) : 10;
        playersFile = new File(args.length > 3 ? args[3] : "stubs/players.txt");
        shootFile = new File(args.length > 4 ? args[4] : "stubs/shoot.txt");
        giftsFile = new File(args.length > 5 ? args[5] : "stubs/gifts.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<Integer, Object> answer = new HashMap<>();
            int result = 0;
            try (DataInputStream in = new DataInputStream(exchange.getRequestBody())) {
                int id = in.readInt();
                result = answer(id, readFields(in), answer);
            } catch (Exception e) {
                System.out.println("bad request: " + e);
                result = 2;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(result);
            writeFields(out, answer);
            exchange.sendResponseHeaders(200, bytes.size());
            exchange.getResponseBody().write(bytes.toByteArray());
            exchange.close();
        });
        server.start();
        System.out.println("game server stand-in on port " + port + ", mail from " + mailFile);
    }

    /** Fills the answer to request id; returns the result code. */
    static synchronized int answer(int id, Map<Integer, Object> request, Map<Integer, Object> answer) throws IOException {
        List<String[]> mails = readMails();
        switch (id) {
            case 78: { // the mail poll
                String[] newest = null;
                int unread = 0;
                for (String[] m : mails) {
                    if (m[1].equals("0")) {
                        unread++;
                        newest = m;
                    }
                }
                answer.put(20, unread > 0 ? 1 : 0);
                answer.put(21, unread);
                answer.put(22, pollSeconds);
                if (newest != null) {
                    answer.put(23, newest[2]);
                    answer.put(24, hex(newest[3]));
                    answer.put(25, Integer.parseInt(newest[0]));
                }
                return 0;
            }
            case 79: { // read a mail: field 1 its id
                for (String[] m : mails) {
                    if (Integer.parseInt(m[0]) == (Integer) request.get(1)) {
                        answer.put(1, m[2]);
                        answer.put(2, hex(m[3]));
                        answer.put(3, m[4].replace("\\n", "\n"));
                        m[1] = "1";
                        writeMails(mails);
                        return 0;
                    }
                }
                return 1;
            }
            case 90: { // the settings: field 1 the name, field 2 the flag
                answer.put(1, request.get(1));
                answer.put(2, request.get(2));
                System.out.println("settings: name " + request.get(1) + ", flag " + request.get(2));
                return 0;
            }
            case 80: { // join a photo shoot: field 1 the player's doll, field 2 the player's clothes
                Map<String, String> shoot = readShoot();
                List<String[]> players = readPlayers();
                int type = Integer.parseInt(shoot.get("type"));
                int[] scores = scoreTable(type, shoot.get("scores"));
                short[] bonus = bonusTable(shoot.get("bonus"));
                int base = Integer.parseInt(shoot.get("base"));
                answer.put(1, type);
                answer.put(2, base);
                answer.put(3, ints(scores));
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                for (short v : bonus) {
                    b.write(v >> 8);
                    b.write(v);
                }
                answer.put(4, b.toByteArray());
                answer.put(5, wardrobe(find(players, shoot.get("friend"))));
                answer.put(6, wardrobe(find(players, shoot.get("designer"))));
                // the three competitors: the players after the friend and the designer, by turns
                List<String[]> others = new ArrayList<>(players);
                others.remove(find(players, shoot.get("friend")));
                others.remove(find(players, shoot.get("designer")));
                Collections.rotate(others, -shoots++);
                for (int i = 0; i < 3; i++) {
                    String[] p = others.get(i % others.size());
                    int[][] doll = slots(hex(p[3]));
                    answer.put(10 + i, p[1]);
                    answer.put(20 + i, base + itemScore(type, scores, doll) + bonusScore(bonus, doll));
                    answer.put(30 + i, hex(p[3]));
                    answer.put(40 + i, Integer.parseInt(p[0]));
                }
                String[] first = shoot.get("first").split(","), second = shoot.get("second").split(",");
                answer.put(50, Integer.parseInt(first[0]));
                answer.put(51, Integer.parseInt(first[1]));
                answer.put(52, Integer.parseInt(second[0]));
                answer.put(53, Integer.parseInt(second[1]));
                return 0;
            }
            case 81: // the models
            case 82: { // the high scores
                List<String[]> players = readPlayers();
                players.sort((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]));
                answer.put(1, players.size());
                for (int i = 0; i < players.size(); i++) {
                    String[] p = players.get(i);
                    answer.put(10 + i, p[1]);
                    answer.put(50 + i, hex(p[3]));
                    answer.put(90 + i, Integer.parseInt(p[2]));
                }
                return 0;
            }
            case 83: { // a gift: field 1 to whom, 2 item id, 3 frame, 4 colour, 5 from whom
                String[] p = find(readPlayers(), String.valueOf(request.get(1)));
                if (p == null) {
                    return 1;
                }
                String line = p[0] + "\t" + request.get(5) + "\tA gift for you: item " + request.get(2)
                        + ", style " + request.get(3) + ", colour " + request.get(4) + "\n";
                Files.write(giftsFile.toPath(), line.getBytes(StandardCharsets.UTF_8),
                        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
                return 0;
            }
            case 84: { // a profile: field 1 its id
                String[] p = find(readPlayers(), String.valueOf(request.get(1)));
                if (p == null) {
                    return 1;
                }
                answer.put(1, p[1]);
                answer.put(2, hex(p[3]));
                answer.put(3, Integer.parseInt(p[2]));
                answer.put(4, Integer.parseInt(p[0]));
                return 0;
            }
            default:
                return 1;
        }
    }

    static int shoots;

    static List<String[]> readPlayers() throws IOException {
        List<String[]> players = new ArrayList<>();
        for (String line : Files.readAllLines(playersFile.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty()) {
                players.add(line.split("\t", 5));
            }
        }
        return players;
    }

    static String[] find(List<String[]> players, String id) {
        for (String[] p : players) {
            if (p[0].equals(id)) {
                return p;
            }
        }
        return null;
    }

    static Map<String, String> readShoot() throws IOException {
        Map<String, String> shoot = new HashMap<>();
        for (String line : Files.readAllLines(shootFile.toPath(), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                shoot.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return shoot;
    }

    /** The score table: plain scores for type 104; for type 10 the outfits packed above their score. */
    static int[] scoreTable(int type, String text) {
        String[] parts = text.split(",");
        int[] table = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            if (type == 104) {
                table[i] = Integer.parseInt(parts[i].trim());
            } else {
                String[] outfit = parts[i].trim().split("=");
                String[] pieces = outfit[0].split("/");
                int[] lower = pair(pieces[0]), upper = pair(pieces[1]), accessory = pair(pieces[2]);
                table[i] = outfitKey(lower[0], lower[1], upper[0], upper[1], accessory[0], accessory[1]) + Integer.parseInt(outfit[1]);
            }
        }
        return table;
    }

    static short[] bonusTable(String text) {
        String[] parts = text.split(",");
        short[] table = new short[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String[] entry = parts[i].trim().split("=");
            String[] c = entry[0].split("/");
            table[i] = (short) (colourKey(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2])) + Integer.parseInt(entry[1]));
        }
        return table;
    }

    static int[] pair(String s) {
        String[] p = s.split(":");
        return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1])};
    }

    static int outfitKey(int lowerId, int lowerStyle, int upperId, int upperStyle, int accessoryId, int accessoryStyle) {
        return (lowerId % 1000 << 27) + (lowerStyle << 24) + (upperId % 1000 << 19) + (upperStyle << 16)
                + (accessoryId % 1000 << 11) + (accessoryStyle << 8);
    }

    static int colourKey(int lower, int upper, int accessory) {
        return (lower << 13) + (upper << 10) + (accessory << 8);
    }

    /** A doll's score by the rules of the fashion screen, from slots 3, 4 and 6. */
    static int itemScore(int type, int[] table, int[][] d) {
        if (type == 104) {
            return table[(d[4][0] + d[4][1] + d[3][0] + d[3][1] + d[6][0] + d[6][1]) % table.length];
        }
        int key = outfitKey(d[3][0], d[3][1], d[4][0], d[4][1], d[6][0], d[6][1]);
        for (int v : table) {
            if ((v & ~0xff) == key) {
                return v & 0xff;
            }
        }
        return 0;
    }

    static int bonusScore(short[] table, int[][] d) {
        int key = colourKey(d[3][2], d[4][2], d[6][2]);
        for (short v : table) {
            if ((v & ~0xff) == key) {
                return v & 0xff;
            }
        }
        return 0;
    }

    static int[][] slots(byte[] doll) {
        int[][] d = new int[7][3];
        for (int i = 0; i < 7; i++) {
            d[i][0] = (doll[4 * i] & 255) << 8 | doll[4 * i + 1] & 255;
            d[i][1] = doll[4 * i + 2];
            d[i][2] = doll[4 * i + 3];
        }
        return d;
    }

    static byte[] ints(int[] values) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int v : values) {
            b.write(v >> 24);
            b.write(v >> 16);
            b.write(v >> 8);
            b.write(v);
        }
        return b.toByteArray();
    }

    /** A player's clothes as the game keeps them: lower body, upper body, accessories, each a count and entries. */
    static byte[] wardrobe(String[] player) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int slot : new int[]{3, 4, 6}) {
            ByteArrayOutputStream list = new ByteArrayOutputStream();
            DataOutputStream l = new DataOutputStream(list);
            int count = 0;
            for (String piece : player[4].split(",")) {
                String[] f = piece.split(":");
                if (Integer.parseInt(f[0]) == slot) {
                    count++;
                    l.writeShort(Integer.parseInt(f[1]));
                    l.writeByte(Integer.parseInt(f[2]));
                    l.writeByte(Integer.parseInt(f[3]));
                    l.writeByte(0);
                }
            }
            out.writeInt(list.size() + 2);
            out.writeShort(count);
            out.write(list.toByteArray());
        }
        return bytes.toByteArray();
    }

    static List<String[]> readMails() throws IOException {
        List<String[]> mails = new ArrayList<>();
        if (mailFile.exists()) {
            for (String line : Files.readAllLines(mailFile.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    mails.add(line.split("\t", 5));
                }
            }
        }
        return mails;
    }

    static void writeMails(List<String[]> mails) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String[] m : mails) {
            text.append(String.join("\t", m)).append('\n');
        }
        Files.write(mailFile.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static Map<Integer, Object> readFields(DataInputStream in) throws IOException {
        Map<Integer, Object> fields = new HashMap<>();
        for (int n = in.readUnsignedShort(); n > 0; n--) {
            int key = in.readUnsignedByte();
            int kind = in.readUnsignedByte();
            if (kind == 0) {
                fields.put(key, in.readInt());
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

    static void writeFields(DataOutputStream out, Map<Integer, Object> fields) throws IOException {
        out.writeShort(fields.size());
        for (Map.Entry<Integer, Object> f : fields.entrySet()) {
            out.writeByte(f.getKey());
            Object v = f.getValue();
            if (v instanceof Integer) {
                out.writeByte(0);
                out.writeInt((Integer) v);
            } else if (v instanceof String) {
                out.writeByte(1);
                out.writeUTF((String) v);
            } else {
                out.writeByte(2);
                out.writeInt(((byte[]) v).length);
                out.write((byte[]) v);
            }
        }
    }
}
