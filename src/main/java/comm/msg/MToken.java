package comm.msg;

import java.util.Vector;

/**
 * The values of a token group, as the host sends them.
 */
public class MToken {
    private Vector tokenBlock = new Vector();

    public void addItem(MTokenItem item) {
        tokenBlock.addElement(item);
    }

    /** The MTokenItems. */
    public Vector getTokenBlock() {
        return tokenBlock;
    }

    public int getTokenCount() {
        return tokenBlock.size();
    }
}
