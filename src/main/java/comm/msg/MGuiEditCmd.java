package comm.msg;

/**
 * One edit command of the screen painter, sent to the host as EDIT.
 * Offsets are in hundredths of a cell.
 */
public class MGuiEditCmd {
    public int cmd;
    public int subCmd;
    public int posOldRow;
    public int posOldCol;
    public int posNewRow;
    public int posNewCol;
    public int sizeRows;
    public int sizeCols;
    public int posNewRowOffset;
    public int posNewColOffset;
    public int sizeRowsOffset;
    public int sizeColsOffset;

    public void initData() {
        cmd = 0;
        subCmd = 0;
        posOldRow = 0;
        posOldCol = 0;
        posNewRow = 0;
        posNewCol = 0;
        sizeRows = 0;
        sizeCols = 0;
        posNewRowOffset = 0;
        posNewColOffset = 0;
        sizeRowsOffset = 0;
        sizeColsOffset = 0;
    }
}
