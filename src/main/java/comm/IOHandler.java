/*
 * Carries the client's side of a binary link to the host. connect opens a socket, or starts a
 * program and uses its standard streams, then sends LOGIN and reads LOGIN_REPLY. serverLoop then
 * reads host messages on one thread, turns each into an Object array with readMessage and acts on
 * it with handle, passing GUI work to the event thread. getToken and getResource are called on
 * that same thread while a screen is built; they send a request and read up to its answer, parking
 * other messages in deferred, which serverLoop drains afterwards. Every write locks the output
 * stream, so sendOption and sendEditCmd can come from other threads.
 */
package comm;

import comm.msg.MGuiEditCmd;
import comm.msg.MToken;
import comm.msg.MTokenItem;

import debug.AppxDebug;

import doc.Document;
import doc.LocalPrint;
import doc.ResourceCache;
import doc.TokenCache;

import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

import view.AppxControl;
import view.AppxMain;
import view.CharView;
import view.Display;
import view.UserDialog;

/**
 * The link to the host: a socket to host:port, or the standard streams of
 * a started program for host "invoke". A message is an int type and its
 * fields; texts go as UTF.
 */
public class IOHandler {
    // client to host
    public static final int LOGIN = 1;
    public static final int OPTION = 2;
    public static final int EDIT = 3;
    public static final int TOKEN_REQUEST = 4;
    public static final int RESOURCE_REQUEST = 5;
    // host to client
    public static final int LOGIN_REPLY = 1;
    /**
     * Host-to-client codes reuse the numbers of the client-to-host ones, so a code has meaning
     * only together with its direction: 1 going out is LOGIN, and 1 coming in is LOGIN_REPLY.
     */
    public static final int SCREEN = 2;
    public static final int EDITOR = 3;
    public static final int TOKENS = 4;
    public static final int RESOURCE = 5;
    public static final int PRINT = 6;
    public static final int OPEN = 7;

    private Document document;
    private CharView view;
    /**
     * Sent as the second int of LOGIN, right after the type.
     */
    private int version;
    /**
     * connect sets at most one of socket and process, depending on the host; close acts on
     * whichever one is non-null.
     */
    private Socket socket = null;
    private Process process = null;
    private DataInputStream in = null;
    private DataOutputStream out = null;
    /**
     * Set to true only after a LOGIN_REPLY with status 0, and cleared by close.
     */
    private boolean connected = false;
    private ResourceCache resourceCache;
    private TokenCache tokenCache;

    public IOHandler(Document doc, CharView v, int vers) {
        document = doc;
        view = v;
        version = vers;
        // Both caches get this handler so that a cache miss can call getResource or getToken.
        resourceCache = new ResourceCache(this, doc);
        tokenCache = new TokenCache(this);
        view.setIOHandler(this);
    }

    public ResourceCache getResourceCache() {
        return resourceCache;
    }

    public TokenCache getTokenCache() {
        return tokenCache;
    }

    private static void trace(String line) {
        // Any non-zero bit of the mask turns the trace on.
        if (AppxDebug.debugMask != 0) {
            System.err.println("IOHandler: " + line);
        }
    }

    private static void writeText(DataOutputStream o, String s) throws IOException {
        // A null is written as an empty UTF string so the host still reads the same number of
        // fields; writeUTF itself throws NullPointerException on null.
        o.writeUTF((s == null) ? "" : s);
    }

    /**
     * Opens the link and logs in. For host "invoke" the user names the
     * program to start. Returns 0 when logged in, else a code for
     * xlateMessage. retry and the dialog are not used by this link.
     */
    public int connect(String host, int port, String user, String pass,
                       String ap, String db, String type, String proc,
                       boolean retry, UserDialog ud) {
        try {
            // For "invoke" the user text is the command line, split on whitespace: "prog -x" runs
            // prog with the argument -x. The same whole text is still sent as the LOGIN user.
            if ("invoke".equals(host)) {
                StringTokenizer st = new StringTokenizer(user);
                String[] cmd = new String[st.countTokens()];
                for (int i = 0; i < cmd.length; i++) {
                    cmd[i] = st.nextToken();
                }
                // The child's stderr goes straight to this process's stderr, so only stdout is
                // read here.
                process = new ProcessBuilder(cmd)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
                in = new DataInputStream(new BufferedInputStream(process.getInputStream()));
                out = new DataOutputStream(new BufferedOutputStream(process.getOutputStream()));
            } else {
                socket = new Socket(host, port);
                in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            }
        } catch (Exception e) {
            System.err.println("IOHandler.connect: " + e);
            // Code 1 means the link could not be opened; xlateMessage turns it into "Host not
            // reachable".
            return 1;
        }
        try {
            // The lock keeps the LOGIN fields from interleaving with a message from another
            // writer.
            synchronized (out) {
                out.writeInt(LOGIN);
                out.writeInt(version);
                writeText(out, user);
                writeText(out, pass);
                writeText(out, ap);
                writeText(out, db);
                writeText(out, type);
                writeText(out, proc);
                // The streams are buffered; without the flush the login would stay in the buffer
                // and the readInt below would wait forever.
                out.flush();
            }
            trace("sent LOGIN user=" + user);
            // A first reply of any other type counts as a broken link, code 3.
            if (in.readInt() != LOGIN_REPLY) {
                close();
                return 3;
            }
            // The reply fields come in this order: status, server pid, feature bits.
            int status = in.readInt();
            String pid = in.readUTF();
            int features = in.readInt();
            trace("received LOGIN_REPLY status=" + status + " pid=" + pid + " features=" + features);
            // A non-zero status is returned as it is: 2 shows "User or password refused", and any
            // other value shows the generic text with its code.
            if (status != 0) {
                close();
                return status;
            }
            AppxMain.setServerPid(pid);
            document.setFeatures(features);
            connected = true;
            return 0;
        } catch (IOException e) {
            // A read failure in the middle of login also gives code 3.
            close();
            return 3;
        }
    }

    /**
     * Codes 1 to 3 have fixed texts; any other code, such as 7, gives "Login failed, code 7".
     */
    public String xlateMessage(int code) {
        switch (code) {
            case 1:
                return "Host not reachable";
            case 2:
                return "User or password refused";
            case 3:
                return "The link broke during login";
        }
        return "Login failed, code " + code;
    }

    public boolean connected() {
        return connected;
    }

    private void close() {
        // Cleared first, so connected() reports false even if closing throws.
        connected = false;
        try {
            if (socket != null) {
                socket.close();
            }
            if (process != null) {
                // For a started program, closing out ends its stdin before the process is
                // destroyed.
                out.close();
                process.destroy();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Reads the host's messages until the link ends. Messages that came
     * while a request waited for its answer are handled after the one that
     * made the request, in the order they came.
     */
    public void serverLoop() {
        try {
            while (true) {
                // readMessage returns only {type} for types it does not know. handle returns false
                // for any type other than SCREEN, EDITOR, PRINT and OPEN, so such a type ends the
                // loop.
                if (!handle(readMessage(in.readInt()))) {
                    break;
                }
                // Messages that requests made during that handle call had parked are run next, in
                // arrival order. Their results are not checked, because awaitAnswer throws on an
                // unknown type instead of parking it.
                while (!deferred.isEmpty()) {
                    Object[] msg = (Object[]) deferred.elementAt(0);
                    deferred.removeElementAt(0);
                    handle(msg);
                }
            }
        } catch (IOException e) {
            // End of stream or a read error ends the loop; it is logged only while tracing.
            trace("link ended: " + e);
        }
        close();
    }

    /** Messages read while a request waited for its answer. */
    private Vector deferred = new Vector();

    /**
     * Reads the fields of a message: {type, fields...}. A SCREEN's items are
     * {kinds, cells, texts}.
     */
    private Object[] readMessage(int type) throws IOException {
        switch (type) {
            case SCREEN:
                // SCREEN layout: a row count and the rows, an item count, then for each item its
                // kind, eight ints and a text.
                String[] rows = new String[in.readInt()];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = in.readUTF();
                }
                int count = in.readInt();
                String[] kinds = new String[count];
                int[][] cells = new int[count][];
                String[] texts = new String[count];
                for (int i = 0; i < count; i++) {
                    kinds[i] = in.readUTF();
                    // showScreen uses the first four ints as cell x, y, width and height, and the
                    // last four as a pixel offset rectangle.
                    cells[i] = new int[8];
                    for (int j = 0; j < 8; j++) {
                        cells[i][j] = in.readInt();
                    }
                    texts[i] = in.readUTF();
                }
                trace("received SCREEN rows=" + rows.length + " items=" + count);
                // The array order must match the casts in handle: {type, rows, kinds, cells,
                // texts}.
                return new Object[] {new Integer(type), rows, kinds, cells, texts};
            case EDITOR:
                int show = in.readInt();
                trace("received EDITOR " + show);
                // Only the value 1 shows the editor; any other value hides it.
                return new Object[] {new Integer(type), new Boolean(show == 1)};
            case PRINT:
            case OPEN:
                String text = in.readUTF();
                trace("received " + ((type == PRINT) ? "PRINT " : "OPEN ") + text);
                return new Object[] {new Integer(type), text};
        }
        System.err.println("IOHandler: unknown message " + type);
        // No fields are read for an unknown type; the one-element result is how the callers
        // recognise it.
        return new Object[] {new Integer(type)};
    }

    /** Acts on a message; false for one that ends the link. */
    private boolean handle(Object[] msg) {
        switch (((Integer) msg[0]).intValue()) {
            case SCREEN:
                // showScreen runs on this thread, so the token and resource requests its controls
                // make can read their answers from in.
                showScreen((String[]) msg[1], (String[]) msg[2], (int[][]) msg[3], (String[]) msg[4]);
                return true;
            case EDITOR:
                final boolean show = ((Boolean) msg[1]).booleanValue();
                // show is final so the Runnable can capture it; showEditor runs later on the event
                // thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        view.showEditor(show);
                    }
                });
                return true;
            case PRINT:
                // PRINT and OPEN are handed to LocalPrint directly on the handler thread.
                LocalPrint.submitPrintRequest((String) msg[1]);
                return true;
            case OPEN:
                LocalPrint.startWindowsDocument((String) msg[1]);
                return true;
        }
        return false;
    }

    /**
     * Builds a screen's controls here, on the handler thread, so that their
     * token and resource requests read their own answers; the display takes
     * them on the event thread.
     */
    private void showScreen(final String[] rows, String[] kinds, int[][] cells, String[] texts) {
        final Display display = view.getDisplay();
        final Vector controls = new Vector();
        final Vector scrollers = new Vector();
        for (int i = 0; i < kinds.length; i++) {
            int[] c = cells[i];
            // A "scroller" keeps only its first four ints, as a rectangle; its offset and text are
            // not used.
            if (kinds[i].equals("scroller")) {
                scrollers.addElement(new Rectangle(c[0], c[1], c[2], c[3]));
            } else {
                // A null control from makeControl means no control for that kind, and the item is
                // dropped.
                AppxControl ctl = display.makeControl(kinds[i], c[0], c[1], c[2], c[3],
                    new Rectangle(c[4], c[5], c[6], c[7]), texts[i]);
                if (ctl != null) {
                    controls.addElement(ctl);
                }
            }
        }
        // Both vectors are complete before they go to the event thread, and this thread does not
        // touch them again.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                display.setScreen(rows, controls, scrollers);
            }
        });
    }

    /** Reads up to the answer of a request, keeping the messages before it. */
    private void awaitAnswer(int type) throws IOException {
        int next;
        // Reads message types until the wanted answer. Every other message is read in full and
        // queued for serverLoop, so the answer's fields are the next thing on the stream.
        while ((next = in.readInt()) != type) {
            Object[] msg = readMessage(next);
            // No fields were read for an unknown message, so the rest of the stream cannot be
            // placed; throwing makes the request fail with IOException.
            if (msg.length == 1) {
                throw new IOException("unknown message " + next);
            }
            deferred.addElement(msg);
        }
    }

    /**
     * Writes the type and the ints under the lock and flushes. A failure is only logged, so
     * callers are not told about it.
     */
    private void send(int type, int[] values, String what) {
        try {
            synchronized (out) {
                out.writeInt(type);
                for (int i = 0; i < values.length; i++) {
                    out.writeInt(values[i]);
                }
                out.flush();
            }
            trace("sent " + what);
        } catch (IOException e) {
            System.err.println("IOHandler: cannot send " + what + ": " + e);
        }
    }

    public void sendOption(int option, int row, int col) {
        send(OPTION, new int[] {option, row, col},
            "OPTION " + option + " row=" + row + " col=" + col);
    }

    public void sendEditCmd(MGuiEditCmd c) {
        // The host reads the twelve values by position, so this order is the EDIT format.
        send(EDIT, new int[] {c.cmd, c.subCmd, c.posOldRow, c.posOldCol, c.posNewRow,
            c.posNewCol, c.sizeRows, c.sizeCols, c.posNewRowOffset, c.posNewColOffset,
            c.sizeRowsOffset, c.sizeColsOffset},
            "EDIT " + c.subCmd + " old=" + c.posOldRow + "," + c.posOldCol
            + " new=" + c.posNewRow + "," + c.posNewCol + " size=" + c.sizeRows + "," + c.sizeCols);
    }

    /**
     * Asks the host for a token group; null when the host has none. Made on
     * the handler thread only.
     */
    public MToken getToken(int group, int arg1, int arg2) {
        send(TOKEN_REQUEST, new int[] {group, arg1, arg2}, "TOKEN_REQUEST " + group);
        try {
            awaitAnswer(TOKENS);
            int count = in.readInt();
            trace("received TOKENS " + count);
            // A negative count means the host has no such group and gives null; a count of 0 gives
            // an empty MToken.
            if (count < 0) {
                return null;
            }
            MToken token = new MToken();
            for (int i = 0; i < count; i++) {
                token.addItem(new MTokenItem(in.readUTF()));
            }
            return token;
        } catch (IOException e) {
            System.err.println("IOHandler.getToken: " + e);
            return null;
        }
    }

    /**
     * Asks the host for a resource; null when the host has none. Made on the
     * handler thread only.
     */
    public byte[] getResource(String id, String sig, String group) {
        // Written here rather than through send because the request carries texts, not ints.
        try {
            synchronized (out) {
                out.writeInt(RESOURCE_REQUEST);
                writeText(out, id);
                writeText(out, sig);
                writeText(out, group);
                out.flush();
            }
            trace("sent RESOURCE_REQUEST " + id + "," + sig + "," + group);
            awaitAnswer(RESOURCE);
            int length = in.readInt();
            trace("received RESOURCE " + length);
            // A negative length means the host has no such resource and gives null; a length of 0
            // gives an empty array.
            if (length < 0) {
                return null;
            }
            byte[] data = new byte[length];
            // readFully waits for all length bytes and throws EOFException if the stream ends
            // first.
            in.readFully(data);
            return data;
        } catch (IOException e) {
            System.err.println("IOHandler.getResource: " + e);
            return null;
        }
    }
}
