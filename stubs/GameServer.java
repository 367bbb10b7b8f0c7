/*
 * Stand-in for the game's server (the real one is not to be had): answers over HTTP the
 * requests the game sends, computing each answer from the request and the mailbox it holds.
 *
 *   java stubs/GameServer.java [port] [mail file] [seconds between mail polls]
 *
 * The mail file (default stubs/mails.txt) is read again on each request, so a line added to it
 * delivers a mail. A line: id, read (0/1), sender, sender's doll (the 28 bytes of
 * DollPainter.encodeState in hex) and text, separated by tabs; \n in the text is a new line.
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

    static File mailFile;
    static int pollSeconds;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8700;
        mailFile = new File(args.length > 1 ? args[1] : "stubs/mails.txt");
        pollSeconds = args.length > 2 ? Integer.parseInt(args[2]) : 10;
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
            default:
                return 1;
        }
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
