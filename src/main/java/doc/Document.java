package doc;

/**
 * The host's screen: cols x rows of text, and the host's features.
 */
public class Document {

    private int cols;
    private int rows;
    private String[] text;
    private int features = 0;
    private int forceFeatures = 0;

    public Document(int cols, int rows) {
        this.cols = cols;
        this.rows = rows;
        text = new String[rows];
    }

    public int getCols() {
        return cols;
    }

    public int getRows() {
        return rows;
    }

    /** The text of a row, "" for a row the host did not send. */
    public String getRow(int row) {
        return (text[row] == null) ? "" : text[row];
    }

    /** Rows beyond the document are dropped. */
    public void setRows(String[] newRows) {
        for (int i = 0; i < rows; i++) {
            text[i] = (i < newRows.length) ? newRows[i] : null;
        }
    }

    public void setFeatures(int f) {
        features = f;
    }

    public void addForceFeature(int f) {
        forceFeatures |= f;
    }

    public boolean checkForFeature(int f) {
        return ((features | forceFeatures) & f) != 0;
    }
}
