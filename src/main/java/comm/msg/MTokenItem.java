package comm.msg;

/**
 * One value of a token group.
 */
public class MTokenItem {
    private String val;

    public MTokenItem(String v) {
        val = v;
    }

    public String getVal() {
        return val;
    }
}
