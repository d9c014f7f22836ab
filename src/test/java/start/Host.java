/*
 * Runs a host server script as a child JVM on a port it picks, and copies every line the child
 * prints into a shared list from a daemon reader thread. Tests type lines on the child's stdin
 * with send. Tests wait for printed text through Until, which re-runs a condition on the Swing
 * event thread every 50 ms for up to 20 s. The constructor itself blocks until the child announces
 * its port. findView searches all frames for the view a test is driving.
 */
package start;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import javax.swing.SwingUtilities;

import view.CharView;

/**
 * Test helper: runs the host stand-in (stubs/HostServer.java) on a free
 * loopback port, collects what it prints and types on its console.
 */
public class Host {
    public int port;
    private Process proc;
    /**
     * The child's stdin; send writes one line per call and flushes it.
     */
    private Writer console;
    /**
     * Every line the child has printed, with stdout and stderr merged; the reader thread appends
     * while tests scan, so all access synchronizes on this Vector.
     */
    private Vector lines = new Vector();

    public static String java() {
        return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    }

    public Host(String[] args) throws Exception {
        // The layout is java binary, script path, -port=0, then the caller's arguments, hence
        // length + 3.
        String[] cmd = new String[args.length + 3];
        cmd[0] = java();
        cmd[1] = "stubs/HostServer.java";
        // Port 0 lets the server take any free port; the real one is read back from its listening
        // line below.
        cmd[2] = "-port=0";
        System.arraycopy(args, 0, cmd, 3, args.length);
        // Merging stderr into stdout lets one reader see all output, and the child cannot stall on
        // a full, unread error pipe.
        proc = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        console = new OutputStreamWriter(proc.getOutputStream());
        final BufferedReader out = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        Thread reader = new Thread() {
            public void run() {
                try {
                    String line;
                    while ((line = out.readLine()) != null) {
                        synchronized (lines) {
                            lines.addElement(line);
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        // As a daemon, the reader does not keep the test JVM alive after the tests end.
        reader.setDaemon(true);
        reader.start();
        // Destroying the child when the JVM exits keeps host processes from outliving the test
        // run.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                proc.destroy();
            }
        });
        String listening = waitFor("HostServer listening on ");
        // The port is the last space-separated token, e.g. "HostServer listening on 40123" gives
        // 40123.
        port = Integer.parseInt(listening.substring(listening.lastIndexOf(' ') + 1));
    }

    /** How many printed lines contain the text. */
    public int count(String text) {
        int n = 0;
        synchronized (lines) {
            for (int i = 0; i < lines.size(); i++) {
                if (((String) lines.elementAt(i)).indexOf(text) >= 0) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Waits up to 20 s for n printed lines that contain the text. */
    public void waitFor(final String text, final int n) throws Exception {
        new Until() {
            protected boolean done() {
                return count(text) >= n;
            }
        }.check("host printed " + text + " " + n + " times");
    }

    /** The last printed line that contains the text, waiting up to 20 s for one. */
    public String waitFor(final String text) throws Exception {
        waitFor(text, 1);
        synchronized (lines) {
            for (int i = lines.size() - 1; i >= 0; i--) {
                if (((String) lines.elementAt(i)).indexOf(text) >= 0) {
                    return (String) lines.elementAt(i);
                }
            }
        }
        // In practice unreachable: waitFor(text, 1) has seen a match, and lines only ever grow.
        return null;
    }

    public void send(String line) throws Exception {
        console.write(line + "\n");
        console.flush();
    }

    /** The newest view: frames are listed in the order they were made. */
    public static CharView findView() {
        CharView found = null;
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            CharView v = findView(frames[i]);
            if (v != null) {
                // Later matches overwrite earlier ones, so a view in a later frame wins.
                found = v;
            }
        }
        return found;
    }

    /**
     * Depth-first search that returns the first CharView at or under c, following container child
     * order.
     */
    private static CharView findView(Component c) {
        if (c instanceof CharView) {
            return (CharView) c;
        }
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                CharView v = findView(children[i]);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Polls a condition on the event thread for up to 20 s. */
    public abstract static class Until implements Runnable {
        /**
         * Written by run on the event thread and read by check after invokeAndWait returns, which
         * orders the write before the read.
         */
        private boolean result;

        protected abstract boolean done();

        public void run() {
            result = done();
        }

        public void check(String what) throws Exception {
            // The deadline is tested only after a failed poll, so done() always runs at least
            // once, even when the first call is slow.
            long end = System.currentTimeMillis() + 20000;
            while (true) {
                SwingUtilities.invokeAndWait(this);
                if (result) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting: " + what);
                }
                Thread.sleep(50);
            }
        }
    }
}
