/*
 * Stand-in for the application host, for trying the client here. It is a
 * program of its own: java stubs/HostServer.java [options]
 *   -port=N        listen on loopback port N (8060)
 *   -stdio         speak over standard input and output (local mode)
 *   -data=DIR      DIR/screen, DIR/tokens/<group>, DIR/resources/<id>
 *   -user=U -password=P   when given, other logins get status 2
 *   -features=N    the features sent with the login reply
 *   -edit          show the screen painter after the screen
 * It prints what it is sent. In socket mode its console (stdin) takes
 * edit on|off, print REQUEST, open DOCUMENT, screen, bye.
 * The screen file holds rows of text, a line --, then one item a line:
 * kind x y width height offX offY offWidth offHeight text
 * Without a screen file no SCREEN follows the login.
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class HostServer {
    static int port = 8060;
    static boolean stdio = false;
    static File data = new File(".");
    static String hostUser = null;
    static String hostPassword = null;
    static int features = 0;
    static boolean edit = false;
    static boolean screenFile = false;
    static PrintStream log = System.out;

    static List<String> rows = new ArrayList<>();
    static List<Item> items = new ArrayList<>();
    static List<Item> clipboard = new ArrayList<>();
    static boolean clipboardFresh = true;
    static MGuiEdit place = null;
    static DataOutputStream out;

    static class Item {
        String kind;
        int x, y, width, height, offX, offY, offWidth, offHeight;
        String text;

        Item copy() {
            Item i = new Item();
            i.kind = kind; i.x = x; i.y = y; i.width = width; i.height = height;
            i.offX = offX; i.offY = offY; i.offWidth = offWidth; i.offHeight = offHeight;
            i.text = text;
            return i;
        }

        public String toString() {
            return kind + " " + x + " " + y + " " + width + " " + height + " " + offX + " "
                + offY + " " + offWidth + " " + offHeight + " " + text;
        }
    }

    static class MGuiEdit {
        int[] v = new int[12];
        int subCmd() { return v[1]; }
        int oldRow() { return v[2]; }
        int oldCol() { return v[3]; }
        int newRow() { return v[4]; }
        int newCol() { return v[5]; }
        int rows() { return v[6]; }
        int cols() { return v[7]; }
    }

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            if (a.startsWith("-port=")) port = Integer.parseInt(a.substring(6));
            else if (a.equals("-stdio")) stdio = true;
            else if (a.startsWith("-data=")) data = new File(a.substring(6));
            else if (a.startsWith("-user=")) hostUser = a.substring(6);
            else if (a.startsWith("-password=")) hostPassword = a.substring(10);
            else if (a.startsWith("-features=")) features = Integer.parseInt(a.substring(10));
            else if (a.equals("-edit")) edit = true;
        }
        loadScreen();
        if (stdio) {
            log = System.err;
            serve(new DataInputStream(new BufferedInputStream(System.in)),
                new DataOutputStream(new BufferedOutputStream(System.out)));
            return;
        }
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        log.println("HostServer listening on " + server.getLocalPort());
        Thread console = new Thread(HostServer::console);
        console.setDaemon(true);
        console.start();
        while (true) {
            Socket s = server.accept();
            log.println("connection from " + s.getRemoteSocketAddress());
            try {
                serve(new DataInputStream(new BufferedInputStream(s.getInputStream())),
                    new DataOutputStream(new BufferedOutputStream(s.getOutputStream())));
            } catch (IOException e) {
                log.println("link ended: " + e);
            }
            s.close();
            synchronized (HostServer.class) {
                out = null;
            }
        }
    }

    static void console() {
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
        try {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                synchronized (HostServer.class) {
                    if (out == null) {
                        log.println("no client");
                        continue;
                    }
                    if (line.equals("edit on")) sendEditor(1);
                    else if (line.equals("edit off")) sendEditor(0);
                    else if (line.startsWith("print ")) { out.writeInt(6); out.writeUTF(line.substring(6)); }
                    else if (line.startsWith("open ")) { out.writeInt(7); out.writeUTF(line.substring(5)); }
                    else if (line.equals("screen")) { loadScreen(); sendScreen(); }
                    else if (line.equals("bye")) { out.close(); out = null; continue; }
                    else log.println("commands: edit on|off, print REQUEST, open DOCUMENT, screen, bye");
                    out.flush();
                }
            }
        } catch (IOException e) {
            log.println("console: " + e);
        }
    }

    static void serve(DataInputStream in, DataOutputStream o) throws IOException {
        if (in.readInt() != 1) {
            log.println("no LOGIN");
            return;
        }
        int version = in.readInt();
        String user = in.readUTF(), password = in.readUTF(), application = in.readUTF(),
            database = in.readUTF(), ptype = in.readUTF(), process = in.readUTF();
        log.println("LOGIN version=" + version + " user=" + user + " application=" + application
            + " database=" + database + " ptype=" + ptype + " process=" + process);
        if (hostUser != null && !(hostUser.equals(user) && hostPassword.equals(password))) {
            log.println("login refused");
            o.writeInt(1); o.writeInt(2); o.writeUTF(""); o.writeInt(0);
            o.flush();
            return;
        }
        synchronized (HostServer.class) {
            out = o;
            out.writeInt(1); out.writeInt(0);
            out.writeUTF(Long.toString(ProcessHandle.current().pid())); out.writeInt(features);
            if (screenFile) sendScreen();
            if (edit) sendEditor(1);
            out.flush();
        }
        while (true) {
            int type = in.readInt();
            synchronized (HostServer.class) {
                if (out == null) return;
                switch (type) {
                    case 2: option(in.readInt(), in.readInt(), in.readInt()); break;
                    case 3: {
                        MGuiEdit c = new MGuiEdit();
                        for (int i = 0; i < 12; i++) c.v[i] = in.readInt();
                        edit(c);
                        break;
                    }
                    case 4: {
                        int group = in.readInt(), a1 = in.readInt(), a2 = in.readInt();
                        log.println("TOKEN_REQUEST group=" + group + " " + a1 + " " + a2);
                        File f = new File(data, "tokens/" + group);
                        out.writeInt(4);
                        if (!f.isFile()) {
                            out.writeInt(-1);
                        } else {
                            List<String> values = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
                            out.writeInt(values.size());
                            for (String v : values) out.writeUTF(v);
                        }
                        break;
                    }
                    case 5: {
                        String id = in.readUTF(), sig = in.readUTF(), group = in.readUTF();
                        log.println("RESOURCE_REQUEST id=" + id + " sig=" + sig + " group=" + group);
                        File f = new File(data, "resources/" + id);
                        out.writeInt(5);
                        if (!f.isFile()) {
                            out.writeInt(-1);
                        } else {
                            byte[] b = Files.readAllBytes(f.toPath());
                            out.writeInt(b.length);
                            out.write(b);
                        }
                        break;
                    }
                    default:
                        log.println("unknown message " + type);
                        return;
                }
                out.flush();
            }
        }
    }

    static void sendEditor(int show) throws IOException {
        out.writeInt(3);
        out.writeInt(show);
    }

    static void sendScreen() throws IOException {
        out.writeInt(2);
        out.writeInt(rows.size());
        for (String r : rows) out.writeUTF(r);
        out.writeInt(items.size());
        for (Item i : items) {
            out.writeUTF(i.kind);
            for (int v : new int[] {i.x, i.y, i.width, i.height, i.offX, i.offY, i.offWidth, i.offHeight})
                out.writeInt(v);
            out.writeUTF(i.text);
        }
    }

    static void loadScreen() throws IOException {
        rows.clear();
        items.clear();
        File f = new File(data, "screen");
        screenFile = f.isFile();
        if (!screenFile) return;
        boolean inItems = false;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (!inItems) {
                if (line.equals("--")) inItems = true;
                else rows.add(line);
                continue;
            }
            if (line.trim().isEmpty()) continue;
            String[] p = line.trim().split(" +", 10);
            Item i = new Item();
            i.kind = p[0];
            i.x = Integer.parseInt(p[1]); i.y = Integer.parseInt(p[2]);
            i.width = Integer.parseInt(p[3]); i.height = Integer.parseInt(p[4]);
            i.offX = Integer.parseInt(p[5]); i.offY = Integer.parseInt(p[6]);
            i.offWidth = Integer.parseInt(p[7]); i.offHeight = Integer.parseInt(p[8]);
            i.text = (p.length > 9) ? p[9] : "";
            items.add(i);
        }
    }

    static void saveScreen() throws IOException {
        List<String> lines = new ArrayList<>(rows);
        lines.add("--");
        for (Item i : items) lines.add(i.toString());
        Files.write(new File(data, "screen").toPath(), lines, StandardCharsets.UTF_8);
    }

    /** The first item, in screen order, that stands at the cell. */
    static Item itemAt(int row, int col) {
        for (Item i : items) {
            if (i.y == row && i.x == col) return i;
        }
        return null;
    }

    static void edit(MGuiEdit c) {
        log.println("EDIT " + Arrays.toString(c.v));
        if ((c.subCmd() == 100 || c.subCmd() == 101) && clipboardFresh) {
            clipboard.clear();
            clipboardFresh = false;
        }
        Item i;
        switch (c.subCmd()) {
            case 100:
            case 101:
                i = itemAt(c.newRow(), c.newCol());
                if (i == null) break;
                clipboard.add(i.copy());
                if (c.subCmd() == 101) items.remove(i);
                break;
            case 102:
                i = itemAt(c.oldRow(), c.oldCol());
                if (i == null) break;
                i.y = c.newRow(); i.x = c.newCol(); i.height = c.rows(); i.width = c.cols();
                i.offY = c.v[8]; i.offX = c.v[9]; i.offHeight = c.v[10]; i.offWidth = c.v[11];
                break;
            case 103:
                if (clipboard.isEmpty()) break;
                Item first = clipboard.get(0);
                for (Item p : clipboard) {
                    Item n = p.copy();
                    n.y = c.newRow() + p.y - first.y;
                    n.x = c.newCol() + p.x - first.x;
                    items.add(n);
                }
                break;
            case 104:
                place = c;
                break;
        }
    }

    static void option(int option, int row, int col) throws IOException {
        log.println("OPTION " + option + " row=" + row + " col=" + col);
        clipboardFresh = true;
        if ((option >= 76 && option <= 79) && place != null) {
            Item i = new Item();
            String[] kinds = {"label", "label", "image", "box"};
            String[] texts = {"Button", "Label", "logo,1,0", "Box"};
            i.kind = kinds[option - 76];
            i.text = texts[option - 76];
            i.y = place.newRow(); i.x = place.newCol();
            i.height = Math.max(1, place.rows()); i.width = Math.max(1, place.cols());
            i.offY = place.v[8]; i.offX = place.v[9]; i.offHeight = place.v[10]; i.offWidth = place.v[11];
            items.add(i);
        }
        if ((option >= 60 && option <= 63) || (option >= 76 && option <= 79) || option == 262) {
            sendScreen();
            sendEditor(1);
        } else if (option == 274) {
            saveScreen();
            sendEditor(0);
        } else if (option == 278) {
            loadScreen();
            sendScreen();
            sendEditor(0);
        }
    }
}
