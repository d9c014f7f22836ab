/*
 * Overlays a transparent editing layer on a character-cell screen supplied by a Display, letting
 * the user pick controls by click or rubber-band, move or resize them by mouse or keys, align or
 * size them to a prototype, and place guide bars. Mouse and key listeners change a SelectState,
 * which repaints item frames in XOR mode. applyChanges then turns each changed item into an
 * MGuiEditCmd, sends it through the CharView and passes a numeric code to accessServer. The parent
 * Display is null while the pane is hidden, and the listeners and coordinate helpers read it with
 * no null check, so showPane must run before any input arrives. showPane also builds the tool bars
 * the first time it runs.
 */
package view;

import comm.msg.MGuiEditCmd;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Listens to its own tool bar buttons and popup items, so every click arrives in actionPerformed
 * as a numeric action command and goes on to performAction.
 */
public class ImgEditorPane
   extends JPanel
   implements ActionListener
{      

   /**
    * Receives the edit commands and server codes, and owns the tool bar area whose button sets
    * showPane and hidePane swap.
    */
   protected CharView view;
   /**
    * Refers to the same object as this; the anonymous listeners use it where this would name the
    * listener.
    */
   protected ImgEditorPane self;

   /**
    * Selection states: SS_LAST marks the most recently added item, which getProtoItem takes as the
    * model for align and same size; SS_MOVING gives a green frame during a drag; SS_SELECTED
    * covers the rest.
    */
   public static final int SS_NONE = 0;
   public static final int SS_SELECTED = 1;
   public static final int SS_MOVING = 2;
   public static final int SS_LAST = 3;

/**
 * Keeps the selected items sorted by position, the rubber-band lasso, and saved copies used to
 * select controls again after the screen is rebuilt. Every frame is drawn in XOR mode, so painting
 * an item twice erases it, and each change is therefore wrapped as paint, change, paint.
 */
protected class SelectState {
   /**
    * Filled by releaseControls and emptied by reaquireControls or clearControls.
    */
   protected Vector saveItems = new Vector();
   protected Vector selectItems = new Vector();
   /**
    * Pane bounds that align checks targets against; replaced by setBounds.
    */
   protected Rectangle bounds = new Rectangle();
   /**
    * track holds the drag start and a signed size, while lasso is the same area with a
    * non-negative size, which is what is drawn and queried.
    */
   protected Rectangle lasso = new Rectangle();
   protected Rectangle track = new Rectangle();
   protected boolean lassoHidden = true;
   /**
    * Handed to getSelectableObjects; true when the latest drag went left of or above its start
    * point.
    */
   protected boolean greedySelect = false;

   public SelectState() {
   }
   
   public int getItemCount() {
      return(selectItems.size());
   }
   
   /**
    * The lasso is erased before the objects are added. Each addRect call with -1 makes the new
    * item SS_LAST and demotes the others, so only the last object returned remains the prototype.
    */
   public void selectLasso(Graphics g) {
      hideLasso(g);
      Enumeration selectables = 
         parent.getSelectableObjects(lasso, greedySelect).elements();
      while (selectables.hasMoreElements()) {
         addRect((AppxControl)selectables.nextElement(), true, g, -1);
      }
   }
   
   public Rectangle getLasso() {
      return(lasso);
   }
   
   /**
    * Erases only when drawn. Marking the lasso hidden even when it already was stops a second call
    * from drawing it back through XOR.
    */
   public void hideLasso(Graphics g) {
      if (!lassoHidden) {
         paintLasso(g);
      }
      lassoHidden = true;
   }
      
   /**
    * Resets both rectangles to zero size at the press point; nothing is drawn until resizeLasso
    * grows them.
    */
   public void showLasso(int x, int y) {
      lasso.setLocation(x, y);
      lasso.setSize(0, 0);
      track.setLocation(x, y);
      track.setSize(0, 0);
      lassoHidden = false;
      greedySelect = false;
   }
   
   public boolean isLassoHidden() {
      return lassoHidden;
   }
   
   public void paintLasso(Graphics g) {
      // A zero-size lasso is skipped on both the erase and the redraw, so the XOR pairs stay
      // balanced.
      if ((lasso.width == 0) || (lasso.height == 0)) {
         return;  // nothing to xor
      }
      g.setXORMode(Color.lightGray);
      if (greedySelect) {
         g.setColor(Color.blue);
      } else {
         g.setColor(Color.magenta);
      }
      g.drawRect(lasso.x, lasso.y, lasso.width, lasso.height);
   }
   
   /**
    * delta is the step since the last drag event, and track adds it up. Example: track at (50,40)
    * size 0 with delta (-20,10) gives track width -20, so lasso.x is 30, width is 20, the y axis
    * stays 40 with height 10, and greedySelect is true.
    */
   public void resizeLasso(Point delta, Graphics g) {
      if ((delta.x == 0) && (delta.y == 0)) {
         return;  // nothing changed!
      }
      // Erases the old outline before the rectangle changes; the paint at the end draws the new
      // one.
      paintLasso(g);
      greedySelect = false;  // true if size < 0 in either dimension
      track.width += delta.x;
      track.height += delta.y;
      if (track.width >= 0) {
         lasso.x = track.x;
         lasso.width = track.width;
      } else {
         greedySelect = true;
         lasso.x = track.x + track.width;
         lasso.width = track.width * -1;
      }
      if (track.height >= 0) {
         lasso.y = track.y;
         lasso.height = track.height;
      } else {
         greedySelect = true;
         lasso.y = track.y + track.height;
         lasso.height = track.height * -1;
      }
      paintLasso(g);
   }
   
   /**
    * With a null Graphics the items are dropped without erasing their frames. hidePane and
    * showPane use this form because the screen under the pane is redrawn anyway.
    */
   public void clearAllSelections(Graphics g) {
      for (int elem = 0; elem < selectItems.size(); elem++) {
         SelectItem deadItem = (SelectItem) selectItems.elementAt(elem);
         if (g != null) {
            deadItem.paint(g);
         }
      }
      selectItems.removeAllElements();
      updateToolbar();
   }
   
   /**
    * Called when a drag or key step begins, because move and resize force SS_MOVING;
    * restoreItemStates puts the saved states back afterwards, so the prototype survives.
    */
   public void saveItemStates() {
      for (int elem = 0; elem < selectItems.size(); elem++) {
         SelectItem item = (SelectItem) selectItems.elementAt(elem);
         item.saveState();
      }
   }
   
   public void restoreItemStates(Graphics g) {
      for (int elem = 0; elem < selectItems.size(); elem++) {
         SelectItem item = (SelectItem) selectItems.elementAt(elem);
         item.restoreState(g);
      }
   }
   
   public void clearControls() {
      saveItems.removeAllElements();
   }
   
   /**
    * Records the original bounds, current bounds and state of each item, then drops the selection
    * without painting. reaquireControls reads these records on the next showPane when
    * retainSelections is set.
    */
   public void releaseControls() {
      for (int elem = 0; elem < selectItems.size(); elem++) {
         SelectItem deadItem = (SelectItem) selectItems.elementAt(elem);
         saveItems.addElement(
            new SaveItem(deadItem.getOrigBounds(),
                         deadItem.getCurrentBounds(),
                         deadItem.getState()));
      }
      clearAllSelections(null);
   }
   
   /**
    * Looks for a control at the saved current bounds first, then at the original bounds. The saved
    * state is passed on, so addRect keeps each item's state instead of demoting the others.
    * Entries with no control at either place are discarded.
    */
   public void reaquireControls(Graphics g) {
      for (int elem = 0; elem < saveItems.size(); elem++) {
         SaveItem saveItem = (SaveItem) saveItems.elementAt(elem);
         AppxControl ctl = 
            parent.getSelectableObject(saveItem.getCurrentBounds());
         if (ctl == null) {
            ctl = parent.getSelectableObject(saveItem.getOrigBounds());
         }
         if (ctl != null) {
            addRect(ctl, true, g, saveItem.getState());
         }
      }
      saveItems.removeAllElements();
   }
     
   /**
    * With forceState -1 the new item becomes SS_LAST and earlier items are set to SS_SELECTED; any
    * other value is used as the new item's state and leaves the others alone. With append false
    * the selection is cleared first, so the item becomes the only one.
    */
   public void addRect(AppxControl newCtrl, boolean append, Graphics g,
                       int forceState) 
   {
      // -1 means no forced state; reaquireControls passes a saved state instead.
      int workState = (forceState == -1) ? SS_LAST : forceState;
      SelectItem item = new SelectItem(newCtrl, workState, parent);
      int insertIndex = -1;
      if (append) {
         // first, check to see if control is already in selected list.
         // if so, do nothing.
         for (int elem = 0; elem < selectItems.size(); elem++) {
            SelectItem oldItem = (SelectItem) selectItems.elementAt(elem);
            // A duplicate is found by equal current pixel bounds, and adding it again changes
            // nothing.
            if (oldItem.getCurrentBounds().equals(item.getCurrentBounds())) {
               return;
            }
         }
         // all members become plain selections, unless we're doing a reaquire
         for (int elem = 0; elem < selectItems.size(); elem++) {
            SelectItem oldItem = (SelectItem) selectItems.elementAt(elem);
            if ((forceState == -1) && (oldItem.getState() != SS_SELECTED)) {
               if (g != null) {
                  oldItem.paint(g);
               }
               oldItem.setState(SS_SELECTED);
               if (g != null) {               
                  oldItem.paint(g);
               }
            }
            if (insertIndex == -1) {
               // The new item goes before the first item whose top is at or below its own top.
               // Example: tops 10 and 30 with a new top of 20 give index 1. Without a match it is
               // appended.
               if ((item.getCurrentBounds().y <= oldItem.getCurrentBounds().y)
                     ||
                   (item.getCurrentBounds().y == oldItem.getCurrentBounds().y)
                      && (item.getCurrentBounds().x <= 
                            oldItem.getCurrentBounds().x))
               {
                  insertIndex = elem;
               }
            }
         }
      } else {
         clearAllSelections(g);
      }
      if (insertIndex == -1) {
         insertIndex = selectItems.size();
      }
      selectItems.insertElementAt(item, insertIndex);
      if (g != null) {
         item.paint(g);
      }
      updateToolbar();
   }
   
   /**
    * Turns the dragged handle into a change of x, y, width and height. For west or north handles
    * the origin moves by delta and the size shrinks by the same amount, so the opposite edge stays
    * put. Example: NW with delta (8,16) gives (8,16,-8,-16). Any other cursor gives a zero change.
    */
   public void resize(Point delta, int hotSpot, Graphics g) {
      Rectangle selectRect = new Rectangle(0, 0, 0, 0);
      switch (hotSpot) {
         case Cursor.SW_RESIZE_CURSOR:
            selectRect.x += delta.x;
            selectRect.width -= delta.x;
            selectRect.height += delta.y;
            break;
         case Cursor.SE_RESIZE_CURSOR:
            selectRect.width += delta.x;
            selectRect.height += delta.y;
            break;
         case Cursor.NW_RESIZE_CURSOR:
            selectRect.y += delta.y;
            selectRect.x += delta.x;
            selectRect.height -= delta.y;
            selectRect.width -= delta.x;
            break;
         case Cursor.NE_RESIZE_CURSOR:
            selectRect.width += delta.x;
            selectRect.y += delta.y;
            selectRect.height -= delta.y;
            break;
         case Cursor.N_RESIZE_CURSOR:
            selectRect.y += delta.y;
            selectRect.height -= delta.y;
            break;
         case Cursor.S_RESIZE_CURSOR:
            selectRect.height += delta.y;
            break;
         case Cursor.W_RESIZE_CURSOR:
            selectRect.x += delta.x;
            selectRect.width -= delta.x;
            break;
         case Cursor.E_RESIZE_CURSOR:
            selectRect.width += delta.x;
            break;
      }
      for (int elem = 0; elem < selectItems.size(); elem++) {
         SelectItem item = (SelectItem) selectItems.elementAt(elem);
         item.paint(g);
         item.setState(SS_MOVING);
         item.resize(selectRect);
         item.paint(g);
      }
   }
   
   /**
    * Every item is switched to SS_MOVING before its redraw, so the whole group shows green until
    * restoreItemStates runs.
    */
   public void move(Point delta, Graphics g) {
      for (int elem = 0; elem < selectItems.size(); elem++) {
         SelectItem item = (SelectItem) selectItems.elementAt(elem);
         item.paint(g);
         item.setState(SS_MOVING);
         item.move(delta);
         item.paint(g);
      }
   }
   
   // orient 1 sizes vertically, anything else horizontally
   public void sizeAll(int orient, Graphics g) {
      SelectItem proto = getProtoItem();
      if (proto == null) {
         return;  // nothing found to size all others with
      }
      Dimension dim = new Dimension(proto.getCurrentBounds().getSize());
      for (int elem = 0; elem < selectItems.size(); elem++) {
         SelectItem item = (SelectItem) selectItems.elementAt(elem);
         Dimension newDim = item.getCurrentBounds().getSize();
         newDim.width = dim.width - newDim.width;
         newDim.height = dim.height - newDim.height;
         item.paint(g);
         item.resize(newDim, orient);
         item.paint(g);
      }
   }
   
   /**
    * Only marks the items; getNextMod builds the commands when performAction calls applyChanges
    * afterwards.
    */
   public void cut(Graphics g) {
      for (int elem = 0; elem < selectItems.size(); elem++) {
         SelectItem item = (SelectItem) selectItems.elementAt(elem);
         item.paint(g);
         item.cut(true);
         item.paint(g);
      }
   }
   
   public void copy(Graphics g) {
      for (int elem = 0; elem < selectItems.size(); elem++) {
         SelectItem item = (SelectItem) selectItems.elementAt(elem);
         item.paint(g);
         item.copy(true);
         item.paint(g);
      }
   }
   
   /**
    * Scans from the end of the list and returns the last item in SS_LAST, or null when no item has
    * that state. align and sizeAll then do nothing.
    */
   public SelectItem getProtoItem() {
      SelectItem proto = null;
      for (int idx = selectItems.size()-1; (proto == null) &&
           (idx >= 0); idx--) 
      {
         SelectItem tempItem = (SelectItem) selectItems.elementAt(idx);
         if (tempItem.getState() == SS_LAST) {
            proto = tempItem;
         }
      }
      return(proto);
   }
   
   // orient: 1 = top, 2 = left, 3 = bottom, 4 = right
   public void align(int orient, Graphics g) {
      SelectItem proto = getProtoItem();
      if (proto == null) {
         return;  // nothing found to align all others with
      }
      Rectangle targetRect = proto.getCurrentBounds();
      Point target = new Point(-1, -1);
      boolean canMove = true;
      switch (orient) {
         case 1:
            target.y = targetRect.y;
            break;
         case 2:
            target.x = targetRect.x;
            break;
         case 3:
            target.y = targetRect.y + targetRect.height;
            break;
         case 4:
            target.x = targetRect.x + targetRect.width;
            break;
      }
      // All items are checked before any moves, so the alignment happens for all of them or none.
      // bounds is the pane's, set through setBounds by performAction, a drag or a key.
      for (int elem = 0; elem < selectItems.size(); elem++) {
         SelectItem item = (SelectItem) selectItems.elementAt(elem);
         if (!item.canMoveTo(target, orient, bounds)) {
            canMove = false;
         }
      }
      if (canMove) {
         for (int elem = 0; elem < selectItems.size(); elem++) {
            SelectItem item = (SelectItem) selectItems.elementAt(elem);
            item.paint(g);
            item.moveTo(target, orient);
            item.paint(g);
         }
      }
   }
   
   /**
    * XOR redraw of every frame; on a surface that already shows the frames, this erases them.
    */
   public void paint(Graphics g) {
      for (int elem = 0; elem < selectItems.size(); elem++) {
         SelectItem item = (SelectItem) selectItems.elementAt(elem);
         item.paint(g);
      }         
   }
   
   /**
    * Keeps the given rectangle object itself rather than a copy.
    */
   public void setBounds(Rectangle newBounds) {
      bounds = newBounds;
   }
   
   /**
    * True when the point hits any item's body or handle. mousePressed and mouseDragged use this to
    * choose between dragging the selection and starting a new one.
    */
   public boolean contains(Point p) {
      if (getDragHandle(p) == Cursor.DEFAULT_CURSOR) {
         return false;  // nothing was hit
      }
      return true; // something was hit, so this must be part of the whole
   }
   
   /**
    * Returns the handle of the first item that is hit. When more than one item is selected, any
    * hit counts as a move.
    */
   public int getDragHandle(Point p) {
      int elemCount = selectItems.size();
      for (int elem = 0; elem < elemCount; elem++) {
         SelectItem item = (SelectItem) selectItems.elementAt(elem);
         int handle;
         if ((handle = item.getDragHandle(p)) != Cursor.DEFAULT_CURSOR) {
            if (elemCount == 1) {
               return handle;  // list has only one member!
            } else {
               return Cursor.MOVE_CURSOR; // resize handles only valid when
            } // single member selected
         }
      }
      return Cursor.DEFAULT_CURSOR;
   }
   
   /**
    * Removes only the first item under the point. It is painted after removal, which erases its
    * XOR frame.
    */
   public void removeItem(Point p, Graphics g) {
      int elemCount = selectItems.size();
      for (int elem = 0; elem < elemCount; elem++) {
         SelectItem item = (SelectItem) selectItems.elementAt(elem);
         if (item.getDragHandle(p) != Cursor.DEFAULT_CURSOR) {
            selectItems.removeElement(item);
            item.paint(g);
            updateToolbar();
            return;
         }
      }
   }
   
   /**
    * Sends one command per item, with its current cell bounds and pixel offsets. The offsets are
    * changed to cell percentages by adjustOffsets, and the single cmd object is reset by initData
    * before each item is written.
    */
   public void sendSelections(MGuiEditCmd cmd, CharView view) {
      int max = selectItems.size();
      for (int i = 0; i < max; i++) {
         SelectItem item = (SelectItem) selectItems.elementAt(i);
         Rectangle cur = item.getCurrentCellBounds();
         Rectangle off = item.getOffset();
         cmd.initData();
         cmd.cmd        = 11;
         cmd.subCmd     = 104;
         cmd.posNewRow  = cur.y;
         cmd.posNewCol  = cur.x;
         cmd.sizeRows   = cur.height;
         cmd.sizeCols   = cur.width;
         cmd.posNewRowOffset = off.y;
         cmd.posNewColOffset = off.x;
         cmd.sizeRowsOffset  = off.height;
         cmd.sizeColsOffset  = off.width;
         adjustOffsets(cmd);
         view.sendGuiEditCmd(cmd);
      }
   }
   
   /**
    * The first changed item decides the code: 60 if deleted, otherwise 61 if copied, otherwise 62
    * if its pixel bounds moved. Returns -1 when no item changed. applyChanges hands the code to
    * accessServer.
    */
   public int getModType() {
      int cmd = -1;
      int max = selectItems.size();
      for (int i = 0; i < max; i++) {
         SelectItem item = (SelectItem) selectItems.elementAt(i);
         if (item.getDeleted()) {
            cmd = 60;
         } else if (item.getCopied()) {
            cmd = 61;
         } else if (!item.getOrigBounds().equals(item.getCurrentBounds())) {
            cmd = 62;
         }
         if (cmd != -1) {
            return cmd;
         }
      }
      return cmd;
   }
   
   /**
    * Reverses the list when any moved item went to a lower row, or stayed on its row and went
    * right. Example: original cell (5,3) and current (7,3) reverse it. Since addRect keeps the
    * list top to bottom, commands then start from the item furthest down.
    */
   public void sortForMove()  {
      int max = selectItems.size();
      boolean invertList = false;
      for (int i = 0; i < max; i++) {
         SelectItem item = (SelectItem) selectItems.elementAt(i);
         if (item.getOrigCellBounds().equals(item.getCurrentCellBounds())) {
            continue;
         }
         if ((item.getCurrentCellBounds().y > item.getOrigCellBounds().y)
              || 
             ((item.getCurrentCellBounds().y >= item.getOrigCellBounds().y)
               &&
              (item.getCurrentCellBounds().x > item.getOrigCellBounds().x)))
         {
            invertList = true;
            break;
         }
      }
      if (invertList) {
         Vector sorted = new Vector(selectItems.size());
         for (int i = max-1; i >= 0; i--) {
            sorted.addElement(selectItems.elementAt(i));
         }
         selectItems = sorted;
      }
   }
   
   /**
    * Works like an iterator. It starts at index context, writes the next changed item's command
    * into cmd and returns the index after that item, or -1 when no changed item is left. Example:
    * items [unchanged, deleted] from 0 give index 1's command and return 2; the next call returns
    * -1.
    */
   public int getNextMod(int context, MGuiEditCmd cmd, ImgEditorPane parent) {
      if (context >= selectItems.size()) {
         return -1; // end of list
      }
      for (int elem = context; elem < selectItems.size(); elem++) {
         SelectItem item = (SelectItem) selectItems.elementAt(elem);
         Rectangle orig = item.getOrigCellBounds();
         Rectangle cur = item.getCurrentCellBounds();
         Rectangle offset = item.getOffset();
         // Delete and copy commands carry only the original cell position and the offsets. Their
         // flags are cleared here, so getModType must run before this loop.
         if (item.getDeleted()) {
            cmd.initData();
            cmd.cmd        = 11;
            cmd.subCmd     = 101;
            cmd.posNewRow  = orig.y;
            cmd.posNewCol  = orig.x;
            cmd.posNewRowOffset = offset.y;
            cmd.posNewColOffset = offset.x;
            cmd.sizeRowsOffset = offset.height;
            cmd.sizeColsOffset = offset.width;
            adjustOffsets(cmd);
            item.cut(false);
            return elem + 1;
         } else if (item.getCopied()) {
            cmd.initData();
            cmd.cmd        = 11;
            cmd.subCmd     = 100;
            cmd.posNewRow  = orig.y;
            cmd.posNewCol  = orig.x;
            cmd.posNewRowOffset = offset.y;
            cmd.posNewColOffset = offset.x;
            cmd.sizeRowsOffset = offset.height;
            cmd.sizeColsOffset = offset.width;
            adjustOffsets(cmd);
            item.copy(false);
            return elem + 1;
         } else if (!item.getOrigBounds().equals(item.getCurrentBounds())) {
            cmd.initData();
            cmd.cmd        = 11;
            cmd.subCmd     = 102;
            cmd.posOldRow  = orig.y;
            cmd.posOldCol  = orig.x;
            cmd.posNewRow  = cur.y;
            cmd.posNewCol  = cur.x;
            cmd.sizeRows   = cur.height;
            cmd.sizeCols   = cur.width;
            cmd.posNewRowOffset = offset.y;
            cmd.posNewColOffset = offset.x;
            cmd.sizeRowsOffset  = offset.height;
            cmd.sizeColsOffset  = offset.width;
            adjustOffsets(cmd);
            return elem + 1;
         }
      }
      return -1;
   }
   
   // helper class for saving selections so they can be reacquired later
   protected class SaveItem {
      protected Rectangle originalBounds = null;
      protected Rectangle currentBounds = null;
      protected int selectState = SS_NONE;      
      /**
       * Stores the rectangles passed in. SelectItem.refresh replaces its rectangles rather than
       * changing them, so later edits do not alter a saved record.
       */
      public SaveItem(Rectangle origin, Rectangle curr, int state) {
         originalBounds = origin;
         currentBounds = curr;
         selectState = state;
      }
      public Rectangle getOrigBounds() {
         return originalBounds;
      }
      public Rectangle getCurrentBounds() {
         return currentBounds;
      }
      public int getState() {
         return selectState;
      }
      public String toString() {
         return new StringBuffer("saveItem[ orig=").append(originalBounds)
               .append(", curr=").append(currentBounds)
               .append(", state=").append(selectState)
               .append("]").toString();
      }
   }

   /**
    * Wraps one selected control. It keeps the cell bounds, pixel offsets and pixel bounds from
    * when it was selected, so changes can be detected and reported. The current values are rebuilt
    * by refresh after every move or resize.
    */
   protected class SelectItem {
      
      protected Rectangle origCellBounds = null;
      protected Rectangle origOffs = null;
      protected Rectangle origBounds = null;
      
      protected Rectangle currCellBounds = null;
      protected Rectangle currOffs = null;
      protected Rectangle currBounds = null;
      
      protected int selectState = SS_NONE;
      protected int saveState = SS_NONE;
      protected boolean deleted = false;
      protected boolean copied = false;
      /**
       * Size of the square resize handles; paint and getDragHandle both work out their positions
       * from it.
       */
      protected Dimension handleSize = new Dimension(6, 6);
      
      protected AppxControl control = null;
      protected Display parent = null;
      
      /**
       * A refresh with a zero change runs none of the carry loops, so it just reads the control's
       * current values back and sets its component bounds. Those values are then copied as the
       * original ones.
       */
      public SelectItem(AppxControl orig, int state, Display display) {
         control = orig;
         selectState = state;
         parent = display;
         refresh(new Rectangle(0, 0, 0, 0));
         origCellBounds = new Rectangle(currCellBounds);
         origOffs = new Rectangle(currOffs);
         origBounds = new Rectangle(currBounds);
      }
      
      // change offset, perhaps changing cellbounds, and retrigger display
      protected void refresh(Rectangle delta) {
         // Works on copies, so the control only changes through the setters below.
         Rectangle offsets = new Rectangle(control.getOffset());
         Rectangle bounds = new Rectangle(control.getCellBounds());
         offsets.x += delta.x;
         offsets.y += delta.y;
         offsets.width += delta.width;
         offsets.height += delta.height;
         int charWidth = parent.charWidth();
         int charHeight = parent.charHeight();
         
         // Carries whole cells from the pixel offset into the cell position. Example: charWidth 8,
         // offset 3 and delta.x 14 give 17, then 9, then 1, so the control moves two cells with a
         // 1 pixel offset. The column stops at the parent's last column or at 0, leaving any
         // remainder in the offset.
         if (delta.x > 0) {
            while ((offsets.x >= charWidth) && (bounds.x < 
                parent.getCellBounds().width-1))
            {
               offsets.x -= charWidth;
               bounds.x++;
            }   
         } else if (delta.x < 0) {
            while ((offsets.x < 0) && (bounds.x > 0)) {
               offsets.x += charWidth;
               bounds.x--;
            }   
         }
         // Moving down has no upper limit on the row; moving up stops at row 0.
         if (delta.y > 0) {
            while (offsets.y >= charHeight) {
               offsets.y -= charHeight;
               bounds.y++;
            } 
         } else if (delta.y < 0) {
            while ((offsets.y < 0) && (bounds.y > 0)) {
               offsets.y += charHeight;
               bounds.y--;
            }
         }
         // Widths and heights never drop below one cell, but the offset still wraps. Example:
         // charWidth 8 and offset width -5 give offset 3 and one cell less if the width was above
         // 1.
         if (delta.width > 0) {
            while (offsets.width >= charWidth) {
               offsets.width -= charWidth;
               bounds.width++;
            }   
         } else if (delta.width < 0) {
            while (offsets.width < 0) {
               offsets.width += charWidth;
               if (bounds.width > 1) {
                  bounds.width--;
               }
            }   
         }
         if (delta.height > 0) {
            while (offsets.height >= charHeight) {
               offsets.height -= charHeight;
               bounds.height++;
            }   
         } else if (delta.height < 0) {
            while (offsets.height < 0) {
               offsets.height += charHeight;
               if (bounds.height > 1) {
                  bounds.height--;
               }
            }
         }
         control.setCellBounds(bounds.x, bounds.y, 
            bounds.width, bounds.height);
         control.setOffset(new Rectangle(offsets.x, offsets.y, 
            offsets.width, offsets.height));
         // Reads back what the control accepted. The pixel bounds and the component bounds both
         // add the parent's insets, so frame painting and hit tests match where the component
         // sits.
         currCellBounds = new Rectangle(control.getCellBounds());
         currOffs = new Rectangle(control.getOffset());
         currBounds = new Rectangle(control.getLocation(),
            control.getPreferredSize());
         currBounds.x += parent.getInsets().left;
         currBounds.y += parent.getInsets().top;
         ((JComponent)control).setBounds(
            control.getLocation().x + parent.getInsets().left,
            control.getLocation().y + parent.getInsets().top,
            control.getPreferredSize().width,
            control.getPreferredSize().height);
      }
      
      public Rectangle getCurrentBounds() {
         return currBounds;
      }
      
      public Rectangle getOrigBounds() {
         return origBounds;
      }
      
      public Rectangle getOffset() {
         return currOffs;
      }
      
      public Rectangle getCurrentCellBounds() {
         return currCellBounds;
      }
      
      public Rectangle getOrigCellBounds() {
         return origCellBounds;
      }
      
      /**
       * The flags set here are read by getModType and getNextMod; getNextMod calls these with
       * false once it has written the command.
       */
      public void cut(boolean flag) {
         deleted = flag;
      }
      
      public void copy(boolean flag) {
         copied = flag;
      }
      
      public boolean getCopied() {
         return copied;
      }
      
      public boolean getDeleted() {
         return deleted;
      }
      
      public void move(Point delta) {
         refresh(new Rectangle(delta.x, delta.y, 0, 0));
      }
   
      public void resize(Rectangle delta) {
         refresh(delta);
      }
   
      /**
       * newDim is a size difference, not a target size. Orient 1 changes only the height; any
       * other value changes only the width.
       */
      public void resize(Dimension newDim, int orient) {
         if (orient == 1) {
            refresh(new Rectangle(0, 0, 0, newDim.height));
         } else {
            refresh(new Rectangle(0, 0, newDim.width, 0));
         }
      }
   
      /**
       * Converts the target into a change for the matching edge. Example with orient 4: target.x
       * 120, x 40 and width 48 give a right edge of 88 and a shift of 32.
       */
      public void moveTo(Point p, int orient) {
         switch (orient) {
            case 1:
               refresh(new Rectangle(0, p.y - currBounds.y, 0, 0));
               break;
            case 2:
               refresh(new Rectangle(p.x - currBounds.x, 0, 0, 0));
               break;
            case 3:
               refresh(new Rectangle(0, p.y - (currBounds.y + currBounds.height),
                                          0, 0));
               break;
            case 4:
               refresh(new Rectangle(p.x - (currBounds.x + currBounds.width),
                                     0, 0, 0));
               break;
         }
      }
   
      /**
       * Applies the same arithmetic as moveTo to a copy, then rejects any result that leaves the
       * rectangle from 0,0 to bounds.width, bounds.height. Only the size of bounds is used, not
       * its position.
       */
      public boolean canMoveTo(Point p, int orient, Rectangle bounds) {
         Rectangle testRect = new Rectangle(currBounds);
         switch (orient) {
            case 1:
               testRect.y = p.y;
               break;
            case 2:
               testRect.x = p.x;
               break;
            case 3:
               testRect.y += p.y - (testRect.y + testRect.height);
               break;
            case 4:
               testRect.x += p.x - (testRect.x + testRect.width);
               break;
         }
         if (testRect.x < 0) {
            return false;
         }
         if (testRect.y < 0) {
            return false; 
         }
         if (testRect.x + testRect.width > bounds.width) {
            return false;
         }
         if (testRect.y + testRect.height > bounds.height) {
            return false;
         }
         return true;
      }
      
      public void saveState() {
         saveState = selectState;
      }
   
      /**
       * The frame colour depends on the state, so the item is erased, switched, and drawn again.
       */
      public void restoreState(Graphics g) {
         paint(g);
         selectState = saveState;
         paint(g);
      }
      
      public void setState(int state) {
         selectState = state;
      }
      
      public int getState() {
         return selectState;
      }
      
      /**
       * Draws with the anchor dot at the current cell's top-left corner.
       */
      public void paint(Graphics g) {
         paint(g, currBounds, currCellBounds.x, currCellBounds.y);
      }
      
      public void paint(Graphics g, Rectangle rect, int anchorX, int anchorY) {
         if (rect == null) {
            return;
         }
         // XOR against light gray means a second identical call erases everything drawn here.
         g.setXORMode(Color.lightGray);
         
         // dot at anchor of control
         g.setColor(Color.black);
         g.fillRect(anchorX * parent.charWidth() + parent.getInsets().left, 
                    anchorY * parent.charHeight() + parent.getInsets().top, 
                    4, 4);
         
         if (selectState == SS_LAST) {
            g.setColor(Color.blue); // most recently selected control
         } else if (selectState == SS_MOVING) {
            g.setColor(Color.green); // being moved or resized
         } else {
            g.setColor(Color.red); // other selected controls
         }
         g.drawRect(rect.x - 1, rect.y - 1, rect.width + 2, 
            rect.height + 2);       
         // Handles are drawn for controls that are not AppxField and for AppxField controls that
         // say they are resizable; other fields get only the frame and the dot.
         if ((control == null) || !(control instanceof AppxField) ||
              (control != null) && ((AppxField)control).isResizable()) 
         {
            // not all controls can be resized!
            int x = rect.x + rect.width / 2 - handleSize.width / 2;
            int y = rect.y + rect.height / 2 - handleSize.height / 2;
            int top = rect.y - handleSize.height;
            int bottom = rect.y + rect.height - 1;
            int left = rect.x - handleSize.width;
            int right = rect.x + rect.width;
            g.fillRect(x, top, handleSize.width, handleSize.height);
            g.fillRect(x, bottom, handleSize.width, handleSize.height);
            g.fillRect(left, y, handleSize.width, handleSize.height);
            g.fillRect(right, y, handleSize.width, handleSize.height);
            // The corner handles are drawn one pixel larger and shifted one pixel up and left.
            top--;
            left--;
            // slop is allowed on corners
            g.fillRect(left, top, handleSize.width + 1, handleSize.height + 1);
            g.fillRect(left, bottom, handleSize.width + 1, handleSize.height + 1);
            g.fillRect(right, top, handleSize.width + 1, handleSize.height + 1);
            g.fillRect(right, bottom, handleSize.width + 1, handleSize.height + 1);
         }
         g.setPaintMode();
      }
      
      /**
       * Tests the four corners first (7 by 7 areas), then the four side midpoints (6 by 6), and
       * then the body. The handle tests are skipped for fields that cannot be resized, as in
       * paint.
       */
      public int getDragHandle(Point p) {
         Rectangle rect = new Rectangle();
         Rectangle selectRect = currBounds;
         int x = p.x;
         int y = p.y;
         int center_x = selectRect.x + selectRect.width / 2 
                        - handleSize.width / 2;
         int center_y = selectRect.y + selectRect.height / 2 
                        - handleSize.height / 2;
         int top = selectRect.y - handleSize.height;
         int bottom = selectRect.y + selectRect.height;
         int left = selectRect.x - handleSize.width;
         int right = selectRect.x + selectRect.width;
         top--;
         left--;
         rect.x = left;
         rect.y = top;
         rect.height = handleSize.height + 1;
         rect.width = handleSize.width + 1;
         // not all controls can be resized!
         if ((control == null) || !(control instanceof AppxField) ||
              (control != null) && ((AppxField)control).isResizable()) 
         {           
            if (rect.contains(x, y)) {
               return Cursor.NW_RESIZE_CURSOR;
            }
            rect.x = right;
            if (rect.contains(x, y)) {
               return Cursor.NE_RESIZE_CURSOR;
            }
            rect.y = bottom;
            if (rect.contains(x, y)) {
               return Cursor.SE_RESIZE_CURSOR;
            }
            rect.x = left;
            if (rect.contains(x, y)) {
               return Cursor.SW_RESIZE_CURSOR;
            }
            // size handles on sides are *not* allowed any slop
            top++;
            left++;
            rect.height = handleSize.height;
            rect.width = handleSize.width;
            rect.x = center_x;
            rect.y = top;
            if (rect.contains(x, y)) {
               return Cursor.N_RESIZE_CURSOR;
            }
            
            rect.x = right;
            rect.y = center_y;
            if (rect.contains(x, y)) {
               return Cursor.E_RESIZE_CURSOR;
            }
            rect.x = center_x;
            rect.y = bottom;
            if (rect.contains(x, y)) {
               return Cursor.S_RESIZE_CURSOR;
            }
            rect.x = left;
            rect.y = center_y;
            if (rect.contains(x, y)) {
               return Cursor.W_RESIZE_CURSOR;
            }
         }
         // For an AppxBox, the middle (10 pixels in from the sides, 15 from top and bottom) does
         // not count as a hit. Example: a box at 0,0 of 100 by 60 has its middle at (10,15,80,30),
         // so the point (50,30) gives DEFAULT_CURSOR.
         if (selectRect.contains(x, y)) {
            if (!(control instanceof AppxBox)) {
               return Cursor.MOVE_CURSOR;
            } else {
               Rectangle innerRect = 
                  new Rectangle(selectRect.x + 10, selectRect.y + 15, 
                                selectRect.width - 20, selectRect.height - 30);
               if (innerRect.contains(x, y)) {
                  return Cursor.DEFAULT_CURSOR;  // part cannot be moved
               }
               return Cursor.MOVE_CURSOR;
            }
         }
         return Cursor.DEFAULT_CURSOR;
      }
   }
}

/**
 * Holds the guide bars in a list created on the first addBar, which is why each method first
 * checks for null. Bars are drawn in XOR, like the selection frames.
 */
protected class GuideBarGroup {
   public GuideBarGroup(ImgEditorPane pane) {
      parent = pane;
   }
   
   /**
    * Walks backward so that removeElementAt does not skip the next bar. Bars dragged outside the
    * pane are erased and dropped.
    */
   public void dropOldBars(Graphics g) {
      if (guideBars == null) {
         return;
      }
      for (int i = guideBars.size() - 1; i >= 0; i--) {
         GuideBar bar = (GuideBar) guideBars.elementAt(i);
         if (!bar.inBounds(parent.getBounds())) {
            bar.paint(g);
            guideBars.removeElementAt(i);
         }
      }
   }
   
   /**
    * The GuideBar constructor draws the bar straight away.
    */
   public void addBar(Graphics g, int x1, int y1, int x2, int y2) {
      if (guideBars == null) {
         guideBars = new Vector();
      }
      guideBars.addElement(new GuideBar(g, x1, y1, x2, y2));
   }
   
   public void paint(Graphics g) {
      if (guideBars == null) {
         return;
      }
      int max = guideBars.size();
      for (int i = 0; i < max; i++) {
         GuideBar bar = (GuideBar) guideBars.elementAt(i);
         bar.paint(g);
      }
   }
   
   /**
    * The first bar whose hit band contains the point decides the cursor.
    */
   public int getDragHandle(Point p) {
      if (guideBars == null) {
         return Cursor.DEFAULT_CURSOR;
      }
      int max = guideBars.size();
      for (int i = 0; i < max; i++) {
         GuideBar bar = (GuideBar) guideBars.elementAt(i);
         int handle;
         if ((handle = bar.getDragHandle(p)) != Cursor.DEFAULT_CURSOR) {
            return handle;
         }
      }
      return Cursor.DEFAULT_CURSOR;
   }
   
   public GuideBar getGuideBar(Point p) {
      if (guideBars == null) {
         return null;
      }
      int max = guideBars.size();
      for (int i = 0; i < max; i++) {
         GuideBar bar = (GuideBar) guideBars.elementAt(i);
         if (bar.getDragHandle(p) != Cursor.DEFAULT_CURSOR) {
            return bar;
         }
      }
      return null;
   }
   
   protected Vector guideBars;
   protected ImgEditorPane parent;
}


/**
 * A bar is vertical when both ends share an x value; it then moves only sideways, and a horizontal
 * bar moves only up and down.
 */
protected class GuideBar {
   
   /**
    * Paints on creation, so the bar is visible as soon as it exists.
    */
   public GuideBar(Graphics g, int x1, int y1, int x2, int y2) {
      p1 = new Point(x1, y1);
      p2 = new Point(x2, y2);
      if (x1 == x2) {
         vert = true;
      } else {
         vert = false;
      }
      paint(g);
   }

   /**
    * Returns 1 for vertical and 0 for horizontal; getX and getY return -1 for the axis a bar does
    * not lie on.
    */
   public int getOrient() {
      if (vert) {
         return 1;
      } 
      return 0;
   }
   
   public int getY() {
      if (vert) {
         return -1;
      }
      return p1.y;
   }
   
   public int getX() {
      if (vert) {
         return p1.x;
      }
      return -1;
   }
   
   public GuideBar(Graphics g, Point start, Point end) {
      this(g, start.x, start.y, end.x, end.y);
   }
   
   public void paint(Graphics g) {
      g.setXORMode(Color.lightGray);
      g.setColor(color);
      g.drawLine(p1.x, p1.y, p2.x, p2.y);
      g.setPaintMode();
   }
   
   /**
    * Erases, shifts only the coordinate across the bar, and redraws.
    */
   public void deltaPos(Point delta, Graphics g) {
      paint(g);
      if (vert) {
         p1.x += delta.x;
         p2.x += delta.x;
      } else {
         p1.y += delta.y;
         p2.y += delta.y;
      }
      paint(g);
   }
   
   /**
    * Only the distance across the bar is tested, so the bar is hit anywhere along its length.
    * Example: a vertical bar at x 80 hits for x 77 to 83.
    */
   public int getDragHandle(Point p) {
      if (vert) {
         if ((p.x >= p1.x - horizontalFudge) &&
             (p.x <= p1.x + horizontalFudge)) {
            return Cursor.E_RESIZE_CURSOR;
         }
      } else {
         if ((p.y >= p1.y - verticalFudge) &&
             (p.y <= p1.y + verticalFudge)) {
            return Cursor.N_RESIZE_CURSOR;
         }
      }
      return Cursor.DEFAULT_CURSOR;
   }
   
   /**
    * Checks only the bar's position, inclusive at both ends: x against the width for vertical
    * bars, y against the height for horizontal ones.
    */
   public boolean inBounds(Rectangle bounds) {
      if (vert) {
         if ((p1.x >= 0) && (p1.x <= bounds.width)) {
            return true;
         }
      } else {
         if ((p1.y >= 0) && (p1.y <= bounds.height)) {
            return true;
         }
      }
      return false;
   }
   
   protected Point p1;
   protected Point p2;
   protected boolean vert;
   protected Color color = Color.blue;
   protected int verticalFudge = 2;
   protected int horizontalFudge = 3;
}

   /**
    * Set by showPane and cleared by hidePane; isHidden reports whether it is null.
    */
   protected Display parent = null;
   /**
    * Set on every press, including right clicks, so popup actions use the click point.
    * mouseDragged then advances it by each applied step.
    */
   protected Point mouseDown;
   /**
    * Cursor kind found when hovering or pressing; mouseDragged reads it to choose between moving
    * and resizing.
    */
   protected int lastDragHandle = Cursor.DEFAULT_CURSOR;
   /**
    * Chosen on the first drag event after a press and reset to DRAG_NULL on every release.
    */
   protected int dragMode;
   protected GuideBarGroup guideBarGroup;
   protected SelectState selectState = new SelectState();
   /**
    * One message object, reused for every command this pane sends.
    */
   protected MGuiEditCmd guiEditCmd = new MGuiEditCmd();
   
   protected void accessServer(int option) {
      view.accessServer(option);
   }
   
   /**
    * A command that is not numeric leaves option at -1, and the exception is ignored. Toggle 20060
    * stores the button state in the view and sends code 262; other toggles switch the tool.
    * Buttons and menu items go to performAction with the last press point.
    */
   public void actionPerformed(ActionEvent e) { // pop-up menu or toolbar selected
      int option = -1;
      try {
         if (e.getActionCommand() != null) {
            option = Integer.parseInt(e.getActionCommand());
         }
      } catch (Exception ex) {
      }
      if (e.getSource() instanceof JToggleButton) {
         JToggleButton c = (JToggleButton) e.getSource();
         if (option == 20060) {
            if (parent != null) {
               parent.getView().showImgEditorControls = c.isSelected(); 
               accessServer(262);
            }
         } else {
            selectTool(c);
         }
      } else {
         if (option != -1) {
            performAction(option, mouseDown);
         }
      }
   }
   
   // converts pixel offsets to percent of a character cell without losing info
   protected void adjustOffsets(MGuiEditCmd cmd) {
      int pnro = cmd.posNewRowOffset;
      int pnco = cmd.posNewColOffset;
      int sro = cmd.sizeRowsOffset;
      int sco = cmd.sizeColsOffset;

      cmd.posNewRowOffset = (cmd.posNewRowOffset * 100) /
                   parent.charHeight();
      cmd.posNewColOffset = (cmd.posNewColOffset * 100) /
                   parent.charWidth();
      cmd.sizeRowsOffset = (cmd.sizeRowsOffset * 100) /
                   parent.charHeight();
      cmd.sizeColsOffset = (cmd.sizeColsOffset * 100) /
                   parent.charWidth();
      while (pnro > ((cmd.posNewRowOffset * 
                      parent.charHeight()) / 100)) {
         cmd.posNewRowOffset++;
      }
      while (pnro < ((cmd.posNewRowOffset * 
                      parent.charHeight()) / 100)) {
         cmd.posNewRowOffset--;
      }
      while (pnco > ((cmd.posNewColOffset * 
                      parent.charWidth()) / 100)) {
         cmd.posNewColOffset++;
      }
      while (pnco < ((cmd.posNewColOffset * 
                      parent.charWidth()) / 100)) {
         cmd.posNewColOffset--;
      }
      while (sro > ((cmd.sizeRowsOffset * 
                     parent.charHeight()) / 100)) {
         cmd.sizeRowsOffset++;
      }
      while (sro < ((cmd.sizeRowsOffset * 
                     parent.charHeight()) / 100)) {
         cmd.sizeRowsOffset--;
      }
      while (sco > ((cmd.sizeColsOffset * 
                     parent.charWidth()) / 100)) {
         cmd.sizeColsOffset++;
      }
      while (sco < ((cmd.sizeColsOffset * 
                     parent.charWidth()) / 100)) {
         cmd.sizeColsOffset--;
      }
   }
   
   /**
    * The modification code is read first because getNextMod clears the cut and copy flags.
    * Commands go out one at a time through the shared message. If any were sent, the selection is
    * saved for the next showPane before the code goes to the server. If nothing changed, the
    * selection stays.
    */
   protected void applyChanges() {
      int context = 0;
      int count = 0;
      
      int cmd = selectState.getModType();
      selectState.sortForMove();
      while ((context = selectState.getNextMod(context, guiEditCmd, 
         this)) != -1)
      {
         view.sendGuiEditCmd(guiEditCmd);
         count++;
      }
      if (count != 0) {
         retainSelections = true; // selections are reacquired when the
         selectState.releaseControls(); // pane is shown again
         accessServer(cmd);
      }
   }
   
   /**
    * Splits the lasso into whole cells plus pixel remainders. Example: charWidth 8 and rect.x 43
    * give column 5 and offset 3, provided checkCellCol keeps 5. The server code then depends on
    * which creation tool is active.
    */
   protected void applyTool(Rectangle rect, MGuiEditCmd cmd) {
      selectState.hideLasso(getGraphics());
      cmd.initData();
      cmd.cmd = 11;
      cmd.subCmd = 104;
      cmd.posNewRow = self.y2row(rect.y);
      cmd.posNewCol = self.x2col(rect.x);
      cmd.sizeRows = self.h2row(rect.height);
      cmd.sizeCols = self.w2col(rect.width);
      cmd.posNewRowOffset = rect.y - (cmd.posNewRow * parent.charHeight());
      cmd.posNewColOffset = rect.x - (cmd.posNewCol * parent.charWidth());
      cmd.sizeRowsOffset = rect.height - (cmd.sizeRows * parent.charHeight());
      cmd.sizeColsOffset = rect.width - (cmd.sizeCols * parent.charWidth());
      adjustOffsets(cmd);
      view.sendGuiEditCmd(guiEditCmd);
      if (currentTool == buttonTool) {
         accessServer(76);
      } else if (currentTool == labelTool) {
         accessServer(77);
      } else if (currentTool == imageTool) {
         accessServer(78);
      } else if (currentTool == boxTool) {
         accessServer(79);
      }
   }
   
   /**
    * Chosen on the first drag event by what lay under the press point: the selection, a guide bar,
    * or empty space.
    */
   protected final static int DRAG_NULL = 0;
   protected final static int DRAG_SELECTIONS = 1;
   protected final static int DRAG_GUIDEBARS = 2;
   protected final static int DRAG_LASSO = 3;
   
   protected Hashtable actionNames;
   
   protected ButtonGroup toggleGroup;

   /**
    * Built on the first right click and reused afterwards.
    */
   protected JPopupMenu popupMenu;
   protected JMenuItem popupCut,
                     popupCopy,
                     popupPaste,
                     popupAlignTop,
                     popupAlignBottom,
                     popupAlignLeft,
                     popupAlignRight,
                     popupSameSizeVert,
                     popupSameSizeHorz,
                     popupNewGuideHorz,
                     popupNewGuideVert,
                     popupObjProps,
                     popupWinProps;

   /**
    * These stay null until buildToolbar runs; updateToolbar and hidePane test cmdToolbar to see
    * whether they exist.
    */
   protected JToolBar cmdToolbar = null;
   protected JToolBar modeToolbar = null;
   protected JToolBar editToolbar = null;
   
   /**
    * Set by applyChanges after commands go out, and cleared by showPane once it has restored the
    * selection.
    */
   protected boolean retainSelections = false;
   
   protected JToggleButton lassoTool,
                         buttonTool,
                         labelTool,
                         imageTool,
                         boxTool,
                         showCtlBtn;
   
   protected JButton cutBtn,
                     copyBtn,
                     pasteBtn,
                     propBtn,
                     alignTopBtn,
                     alignBotBtn,
                     alignLeftBtn,
                     alignRightBtn,
                     sameVertBtn,
                     sameHorizBtn;
                     
   /**
    * Decides whether a lasso release selects controls or creates a new one through applyTool.
    */
   protected JToggleButton currentTool;

   String text;

boolean touched;

/**
 * Called once, from the first showPane. The numbers given with the buttons are the codes that
 * actionPerformed and performAction handle. The tool toggles share one ButtonGroup, while
 * showCtlBtn has none and toggles on its own. At the end the lasso tool is selected and the
 * buttons are enabled to match the selection.
 */
protected void buildToolbar() {
   toggleGroup = new ButtonGroup(); 
   cmdToolbar = view.createToolbar("Exit Options");
   modeToolbar = view.createToolbar("Modes");
   editToolbar = view.createToolbar("Edit Tools");
   
   cmdToolbar.setMargin(null);
   modeToolbar.setMargin(null);
   editToolbar.setMargin(null);
   
   view.addSeparator(cmdToolbar, false);

   view.addToToolBar(cmdToolbar, "Save & Exit (ESC)", 
      view.theme + "tool04.gif", 274);
   view.addToToolBar(cmdToolbar, "Cancel (Ctrl+F8)", 
      view.theme + "tool05.gif", 278);
   
   view.addSeparator(modeToolbar, false);

   lassoTool = view.addToggleToToolBar(modeToolbar, toggleGroup, 
      "Select a region", view.theme + "select.gif", 
      20040, this);
   
   buttonTool = view.addToggleToToolBar(modeToolbar, toggleGroup,
      "Paint a button", view.theme + "btn.gif", 
      20041, this);

   labelTool = view.addToggleToToolBar(modeToolbar, toggleGroup,
      "Paint a label", view.theme + "txt.gif",
      20042, this);
   
   imageTool = view.addToggleToToolBar(modeToolbar, toggleGroup,
      "Paint a picture", view.theme + "img.gif", 
      20043, this);
   
   boxTool = view.addToggleToToolBar(modeToolbar, toggleGroup,
      "Paint a box or line", view.theme + "box.gif",
      20044, this);
      
   view.addSeparator(editToolbar, false);
   
   showCtlBtn = view.addToggleToToolBar(editToolbar, null,
      "Show Object Bounds", view.theme + "showCtl.gif",
      20060, this);
   
   view.addToToolBar(editToolbar, "Data Palette", view.theme + "data.gif", 
      20061);
   
   cutBtn = view.addToToolBar(editToolbar, "Cut selection",
      view.theme + "cut.gif", 20015, this);
      
   copyBtn = view.addToToolBar(editToolbar, "Copy selection",
      view.theme + "copy.gif", 20027, this);

   pasteBtn = view.addToToolBar(editToolbar, "Paste selection",
      view.theme + "paste.gif", 20016, this);

   propBtn = view.addToToolBar(editToolbar, "Edit Object Properties",
      view.theme + "prop.gif", 20062, this);
   
   alignTopBtn = view.addToToolBar(editToolbar, "Align Tops",
      view.theme + "align-top.gif", 20064, this);

   alignBotBtn = view.addToToolBar(editToolbar, "Align Bottoms",
      view.theme + "align-bot.gif", 20065, this);
      
   alignLeftBtn = view.addToToolBar(editToolbar, "Align Left Sides",
      view.theme + "align-left.gif", 20066, this);
      
   alignRightBtn = view.addToToolBar(editToolbar, "Align Right Sides",
      view.theme + "align-right.gif", 20067, this);
   
   sameVertBtn = view.addToToolBar(editToolbar, "Make same vertical size",
      view.theme + "same-vert.gif", 20068, this);
   
   sameHorizBtn = view.addToToolBar(editToolbar, "Make same horizontal size",
      view.theme + "same-horiz.gif", 20069, this);
   
   showCtlBtn.setSelected(false);
   selectTool(lassoTool);
   updateToolbar();
}

   /**
    * After this, a later reaquireControls finds nothing to restore.
    */
   public void clearSavedSelections() {
      selectState.clearControls();
   }
   
   /**
    * With lowerRight set, returns the pixel just past the cell. Example: charWidth 8 and column 4
    * give 32, or 40 with lowerRight.
    */
   int col2x(int col, boolean lowerRight) {
      if (lowerRight) {
         col++;
      }
      return col * parent.charWidth();
   }

   protected JMenuItem createMenuItem(String lbl, char mn, 
                                      ActionListener act,
                                      KeyListener key,
                                      int cmd) 
   {
      return createMenuItem(lbl, mn, act, key, Integer.toString(cmd));
   }

   /**
    * A mnemonic of a space means no mnemonic is set.
    */
   protected JMenuItem createMenuItem(String lbl, char mn,
                                      ActionListener act,
                                      KeyListener key,
                                      String cmd) 
   {
      JMenuItem jmi = new JMenuItem(lbl);
      jmi.addActionListener(act);
      jmi.setActionCommand(cmd);
      if (mn != ' ') {
         jmi.setMnemonic(mn);
      }
      if (key != null) {
         jmi.addKeyListener(key);
      }
      return jmi;
   }
   
   Rectangle cellBounds;
   
   /**
    * Created on demand when the field is null.
    */
   public Rectangle getCellBounds() {
      if (cellBounds == null) {
         cellBounds = new Rectangle(0, 0, 0, 0);
      }
      return cellBounds;
   }

   /**
    * Selection handles take priority over guide bars.
    */
   public int getDragHandle(Point p) {
      int handle = selectState.getDragHandle(p);
      if ((handle == Cursor.DEFAULT_CURSOR) && (guideBarGroup != null)) {
         handle = guideBarGroup.getDragHandle(p);
      }
      return handle;
   }

   /**
    * Always reports the origin, whatever the pane's real position.
    */
   public Point getLocation() {
      return new Point(0, 0);
   }
   
   /**
    * Zero while the pane is hidden.
    */
   public Dimension getPreferredSize() {
      if (parent == null) {
         return new Dimension(0, 0);
      } else {
         return parent.getPreferredSize();
      }
   }

   /**
    * Truncates without the row check that y2row applies.
    */
   int h2row(int h) {
      return h / parent.charHeight();
   }
   
   /**
    * parent is cleared first. setCellBounds with zero width and height takes the branch that does
    * not read parent, so this order runs without touching the Display. Selections are dropped
    * unpainted, and the default tool bar returns if the edit bars were built.
    */
   public void hidePane() {
      parent = null;
      setCellBounds(0,0,0,0);
      selectState.clearAllSelections(null);
      if (cmdToolbar != null) {
         view.toolBar.remove(cmdToolbar);
         view.toolBar.remove(modeToolbar);
         view.toolBar.remove(editToolbar);
         view.toolBar.add(view.defaultToolBar);
         cmdToolbar.setVisible(false);
         modeToolbar.setVisible(false);
         editToolbar.setVisible(false);
      }
   }
   
   public boolean isHidden() {
      return(parent == null);
   }
      
   /**
    * Starts hidden with zero bounds and transparent, so the screen below shows through and only
    * the XOR marks appear.
    */
   public ImgEditorPane(CharView _view) {
      super();
      parent = null; 
      self = this;
      view = _view;
      cellBounds = new Rectangle(0, 0, 0, 0);
      setBounds(cellBounds);
      setOpaque(false);
      setVisible(true);
      addMouseListener(
         new MouseAdapter() {
            // A double click on a control puts the cursor on its cell and sends code 268, the same
            // path as object properties in performAction. A single click reaches the view only
            // when nothing is selected.
            public void mouseClicked(MouseEvent e) {
               if (e.getClickCount() == 2) {
                  AppxControl ctrl = 
                     parent.getSelectableObject(e.getPoint());
                  if (ctrl != null) {
                     Rectangle rect = ctrl.getCellBounds();
                     if (rect != null) {
                        view.putCursor(rect.x, rect.y);
                        accessServer(268);
                     }
                     e.consume();
                  }
               } else if (selectState.getItemCount() == 0) {
                  view.mouseClicked(e);
               }
            }
      
            public void mousePressed(MouseEvent e) {
               // Outside the selection, a press on a control selects it (Ctrl adds it to the
               // selection), and a press on empty space clears the selection unless Ctrl is held.
               // Presses on a guide bar leave the selection alone. Inside the selection, Ctrl plus
               // a press removes the item under the pointer.
               if (!selectState.contains(e.getPoint())) {
                  AppxControl ctrl = 
                     parent.getSelectableObject(e.getPoint());
                  if ((guideBarGroup == null) || 
                      (guideBarGroup.getGuideBar(e.getPoint()) == null)) 
                  {
                     if (ctrl != null) {
                        selectState.addRect(ctrl, e.isControlDown(), 
                                            getGraphics(), -1);
                        lastDragHandle = Cursor.MOVE_CURSOR;
                        setCursor(new Cursor(lastDragHandle));
                     } else {
                        if (!e.isControlDown()) {
                           selectState.clearAllSelections(getGraphics());                        
                        }
                     }
                  }
               } else {
                  if (e.isControlDown()) { 
                     selectState.removeItem(e.getPoint(), getGraphics());
                  }
               }
               mouseDown = e.getPoint();
            }
      
            public void mouseReleased(MouseEvent e) {
               // Right button releases or popup triggers open the popup; any other release
               // finishes the drag in its mode.
               if (!(e.isPopupTrigger() || ((e.getModifiers() &
                  InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK))) 
               {
                  if (dragMode == DRAG_SELECTIONS) {
                     // States are restored before applyChanges, so SS_MOVING frames return to
                     // normal before the selection is released.
                     selectState.restoreItemStates(getGraphics());
                     applyChanges();
                  } else if (dragMode == DRAG_GUIDEBARS) {
                     guideBarGroup.dropOldBars(getGraphics());
                  } else if (dragMode == DRAG_LASSO) {
                     if (currentTool == lassoTool) {
                        selectState.selectLasso(getGraphics());
                     } else {
                        applyTool(selectState.getLasso(), guiEditCmd);
                     }
                  }
               } else {
                  JPopupMenu popup = makePopup(e.getPoint());
                  self.add(popup);
                  popup.show(self, e.getX(), e.getY());
               }
               dragMode = DRAG_NULL;
            }
         });
      addMouseMotionListener(
         new MouseMotionAdapter() {
            // Shows the pointer's column and row, plus the control's tooltip when it has one. The
            // cursor object is replaced only when the handle kind changes.
            public void mouseMoved(MouseEvent e) {
               String msg = null;
               AppxControl ctrl = parent.getSelectableObject(e.getPoint());
               if ((ctrl != null) && (((JComponent)ctrl).getToolTipText() != 
                   null)) 
               {
                  msg = new StringBuffer("x=")
                     .append(e.getX() / parent.charWidth())
                     .append(", y=")
                     .append(e.getY() / parent.charHeight())
                     .append(", ")
                     .append(((JComponent)ctrl).getToolTipText()).toString();
               } else {
                  msg = new StringBuffer("x=")
                     .append(e.getX() / parent.charWidth())
                     .append(", y=")
                     .append(e.getY() / parent.charHeight()).toString();
               }
               parent.getView().setStatusText(msg);
               int handle = getDragHandle(e.getPoint());
               if (handle != lastDragHandle) {
                  lastDragHandle = handle;
                  setCursor(new Cursor(handle));
               }
            }
      
            public void mouseDragged(MouseEvent e) {
               if (!(e.isPopupTrigger() || ((e.getModifiers() &
                    InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK))) 
               {
                  parent.getView().setStatusText(
                     new StringBuffer("x=").append(e.getX() / parent.charWidth())
                        .append(", y=").append(e.getY() / parent.charHeight()) 
                        .toString());
               
                  Point delta = new Point();
                  Point p = e.getPoint();
                  GuideBar bar = null;
                  // The mode is fixed on the first drag event and kept until release.
                  if (dragMode == DRAG_NULL) {
                     if (selectState.contains(mouseDown)) {
                        dragMode = DRAG_SELECTIONS;
                        selectState.saveItemStates();
                     } else if (guideBarGroup != null && 
                        guideBarGroup.getGuideBar(mouseDown) != null) {
                        dragMode = DRAG_GUIDEBARS;
                     } else {
                        dragMode = DRAG_LASSO;
                     }
                  }
                  delta.x = p.x - mouseDown.x;
                  delta.y = p.y - mouseDown.y;
                  // Unless Shift is held or the lasso tool is dragging a lasso, the step is cut
                  // toward zero to whole cells. Example: charWidth 8 turns 13 into 8 and -13 into
                  // -8, because Java's % keeps the sign.
                  if (!e.isShiftDown() && ((dragMode != DRAG_LASSO) ||
                      (currentTool != lassoTool))) 
                  {
                     delta.x -= delta.x % parent.charWidth();
                     delta.y -= delta.y % parent.charHeight();
                  }
                  if (dragMode == DRAG_LASSO) {
                     if (selectState.isLassoHidden()) {
                        if (currentTool == lassoTool) {
                           selectState.showLasso(mouseDown.x, mouseDown.y);
                        } else {
                           // A lasso for a creation tool starts at the top-left corner of the
                           // pressed cell.
                           int x = mouseDown.x - (mouseDown.x % parent.charWidth());
                           int y = mouseDown.y - (mouseDown.y % parent.charHeight());
                           selectState.showLasso(x, y);
                        }
                     }
                     selectState.resizeLasso(delta, getGraphics());
                  } else if (dragMode == DRAG_GUIDEBARS) {
                     bar = guideBarGroup.getGuideBar(mouseDown);
                     if (bar != null) {
                        bar.deltaPos(delta, getGraphics());
                     }
                  } else if (dragMode == DRAG_SELECTIONS) {
                     if (lastDragHandle == Cursor.MOVE_CURSOR) {
                        selectState.setBounds(getBounds());
                        selectState.move(delta, getGraphics());
                     } else {
                        selectState.resize(delta, lastDragHandle, getGraphics());
                     }
                  }
                  // Only the applied step is added, so the remainder carries over. Example: a
                  // press at 100 and a drag to 113 move 8 and set 108; a drag to 118 then moves 8
                  // again.
                  mouseDown.x += delta.x;
                  mouseDown.y += delta.y;
               }
            }
         });
       addKeyListener(
         new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
               // Enter or Return sends code 304 whether or not anything is selected.
               if ((e.getKeyChar() == '\r') || (e.getKeyChar() == '\n')) {
                  accessServer(304);
                  e.consume();    
               } else {
                  if (selectState.getItemCount() == 0) {
                     return;
                  }
                  if ((e.getKeyCode() == KeyEvent.VK_ESCAPE) || 
                      (e.getKeyCode() == KeyEvent.VK_F8)) 
                  {
                     selectState.clearAllSelections(getGraphics());
                     e.consume();
                  } else {
                     Point delta = new Point(0, 0);
                     selectState.setBounds(getBounds());
                     // Alt combinations run the same actions as the popup items; performAction
                     // also sends the result through applyChanges.
                     if (e.isAltDown()) {
                        switch (e.getKeyCode()) {
                           case KeyEvent.VK_LEFT:
                              performAction(20066, null); // align left
                              e.consume();
                              break;
                           case KeyEvent.VK_UP:
                              performAction(20064, null); // align top
                              e.consume();
                              break;
                           case KeyEvent.VK_RIGHT:
                              performAction(20067, null); // align right
                              e.consume();
                              break;
                           case KeyEvent.VK_DOWN:
                              performAction(20065, null); // align bottom
                              e.consume();
                              break;
                           case KeyEvent.VK_EQUALS:
                              performAction(20068, null); // same vertical size
                              e.consume();
                              break;
                           case KeyEvent.VK_BACK_SLASH:
                              performAction(20069, null); // same horizontal size
                              e.consume();
                              break;
                        }
                        return;
                     } else {
                        switch (e.getKeyCode()) {
                           case KeyEvent.VK_LEFT:
                              delta.x = -1;
                              e.consume();
                              break;
                           case KeyEvent.VK_UP:
                              delta.y = -1;
                              e.consume();
                              break;
                           case KeyEvent.VK_RIGHT:
                              delta.x = 1;
                              e.consume();
                              break;
                           case KeyEvent.VK_DOWN:
                              delta.y = 1;
                              e.consume();
                              break;
                           case KeyEvent.VK_DELETE: 
                           case KeyEvent.VK_F10:
                              performAction(20015, null); // cut
                              e.consume();
                              return;
                        }
                        // Arrow keys move one cell, or one pixel with Shift; keyReleased then
                        // sends the change.
                        if (!e.isShiftDown()) {
                           delta.x *= parent.charWidth();
                           delta.y *= parent.charHeight();
                        }
                        if (!((delta.x == 0) && (delta.y == 0))) {
                           // States go back after the step, as after a drag, so the last
                           // selected item stays the prototype of align and same size.
                           selectState.saveItemStates();
                           selectState.move(delta, getGraphics());
                           selectState.restoreItemStates(getGraphics());
                           e.consume();
                        }
                     }
                     // With a selection, every remaining key press is consumed here.
                     e.consume();
                  }
               }
            }
      
            // Sends the moves that arrow keys made. When commands go out, the selection is
            // released, so the next key finds nothing selected until the pane is shown again.
            public void keyReleased(KeyEvent e) {
               if (selectState.getItemCount() != 0) {
                  applyChanges();
                  e.consume();
               }
            }
      
         public void keyTyped(KeyEvent e) {
            if (selectState.getItemCount() != 0) {
               e.consume();
            }
         }
         }
         );
   }
   
   /**
    * Only the enabled states are refreshed on each call. Cut and copy need one or more items,
    * object properties exactly one, and align and same size at least two. Paste, window properties
    * and the guide items are never disabled here.
    */
   protected JPopupMenu makePopup(Point p) {
      boolean state;
      int selectCount = selectState.getItemCount();
      if (popupMenu == null) {
         popupMenu = new JPopupMenu("Options...");
         popupMenu.add(popupCut = createMenuItem("Cut", 'x', this, null,
            20015));
         popupMenu.add(popupCopy = createMenuItem("Copy", 'C', this, null,
            20027));
         popupMenu.add(popupPaste = createMenuItem("Paste", 'P', this, null,
            20016));
         popupMenu.addSeparator();
         popupMenu.add(popupObjProps = createMenuItem("Object Properties", 
            'r', this, null, 20062));
         popupMenu.add(popupWinProps = createMenuItem("Window Properties", 
            'r', this, null, 20063));
         popupMenu.addSeparator();
         popupMenu.add(popupAlignTop = createMenuItem("Align Tops", 'T', this,
            null, 20064));
         popupMenu.add(popupAlignBottom = createMenuItem("Align Bottoms", 'B', 
            this, null, 20065));
         popupMenu.add(popupAlignLeft = createMenuItem("Align Left sides", 'L', 
            this, null, 20066));
         popupMenu.add(popupAlignRight = createMenuItem("Align Right sides", 'R', 
            this, null, 20067));
         popupMenu.addSeparator();
         popupMenu.add(popupSameSizeVert = createMenuItem(
            "Make same size (vertical)", 'v', this, null,
            20068));
         popupMenu.add(popupSameSizeHorz = createMenuItem(
            "Make same size (horizontal)", 'h', this, null,
            20069));
         popupMenu.addSeparator();
         popupMenu.add(popupNewGuideVert = createMenuItem("New Vertical Guide", 'v', 
            this, null, 20070));
         popupMenu.add(popupNewGuideHorz = createMenuItem("New Horizontal Guide", 'h',
            this, null, 20071));
      }
      if (selectCount == 0) {
         state = false;
      } else {
         state = true;
      }
      popupCut.setEnabled(state);
      popupCopy.setEnabled(state);
      popupObjProps.setEnabled(selectCount == 1);
      
      if (selectCount < 2) {
         state = false;
      } else {
         state = true;
      }
      popupAlignTop.setEnabled(state);
      popupAlignBottom.setEnabled(state);
      popupAlignLeft.setEnabled(state);
      popupAlignRight.setEnabled(state);
      popupSameSizeVert.setEnabled(state);
      popupSameSizeHorz.setEnabled(state);
      return popupMenu;
   }
   
/**
 * Draws the selection frames, then the guide bars, in XOR over the transparent pane.
 */
public void paint(Graphics g) {
   selectState.paint(g);
   if (guideBarGroup != null) {
      guideBarGroup.paint(g);
   }
}
   
   public void performAction(int action, Point p) {
      // Records the current pane bounds for align. Every action ends in applyChanges, so cut,
      // copy, alignment and sizing reach the server at once.
      selectState.setBounds(getBounds());
      switch (action) {
         case 20015: // cut
            selectState.cut(getGraphics());
            break;
         case 20027: // copy
            selectState.copy(getGraphics());
            break;
         case 20062: // object properties
            // A null point means the action came from the keyboard, so object properties is
            // skipped.
            if (p == null) {
               break;
            }
            AppxControl ctrl = parent.getSelectableObject(p);
            if (ctrl != null) {
               Rectangle rect = ctrl.getCellBounds();
               if (rect != null) {
                  view.putCursor(rect.x, rect.y);
                  accessServer(268);
               }
            }
            break;
         case 20063: // window properties
            accessServer(21);
            break;
         case 20016: // paste
            guiEditCmd.initData();
            guiEditCmd.cmd = 11;
            guiEditCmd.subCmd = 103;
            // Paste goes to the pressed cell: before any press there is none.
            if (p == null) {
               break;
            }
            guiEditCmd.posNewRow = y2row(p.y);
            guiEditCmd.posNewCol = x2col(p.x);
            view.sendGuiEditCmd(guiEditCmd);
            accessServer(63);
            break;
         case 20064: // align tops
            selectState.align(1, getGraphics());
            break;
         case 20065: // align bottoms
            selectState.align(3, getGraphics());
            break;
         case 20066: // align left sides
            selectState.align(2, getGraphics());
            break;
         case 20067: // align right sides
            selectState.align(4, getGraphics());
            break;
         case 20068: // same vertical size
            selectState.sizeAll(1, getGraphics());
            break;
         case 20069: // same horizontal size
            selectState.sizeAll(0, getGraphics());
            break;
         case 20070: { // new vertical guide
            Rectangle bounds = getBounds();
            if (guideBarGroup == null) {
               guideBarGroup = new GuideBarGroup(this);
            }
            // Guide bars snap to the cell edge at or before the point and span the whole pane.
            // Example: p.x 45 with charWidth 8 gives a vertical bar at 40.
            int x = p.x - (p.x % parent.charWidth());
            guideBarGroup.addBar(getGraphics(), x, 0, x, bounds.height);
            break;
         }
         case 20071: { // new horizontal guide
            Rectangle bounds = getBounds();
            if (guideBarGroup == null) {
               guideBarGroup = new GuideBarGroup(this);
            }
            int y = p.y - (p.y % parent.charHeight());
            guideBarGroup.addBar(getGraphics(), 0, y, bounds.width, y);
            break;
         }
      }
      applyChanges();
   }
   
   /**
    * Converts pixels to a column and row through the same checks as x2col and y2row.
    */
   Point point2rc(Point p) {
      Point result = new Point();
      result.x = x2col(p.x);
      result.y = y2row(p.y);
      return(result);
   }
  
   Point rc2point(Point p, boolean lowerRight) {
      Point result = new Point();
      result.x = col2x(p.x, lowerRight);
      result.y = row2y(p.y, lowerRight);
      return(result);
   }
   
   int row2y(int row, boolean lowerRight) {
      if (lowerRight) {
         row++;
      }
      return row * parent.charHeight();
   }
   
   
   /**
    * Sets each tool toggle by hand as well as recording currentTool; showCtlBtn is not affected.
    */
   protected void selectTool(JToggleButton tool) {
      lassoTool.setSelected(tool == lassoTool);
      buttonTool.setSelected(tool == buttonTool);
      labelTool.setSelected(tool == labelTool);
      imageTool.setSelected(tool == imageTool);
      boxTool.setSelected(tool == boxTool);
      currentTool = tool;
   }
   
   public void sendSelections() {
      selectState.sendSelections(guiEditCmd, view);
   }
   
   /**
    * The pixel height is one row more than the cell height. Example: cells (2,3,10,4) with 8 by 16
    * cells give (16,48,80,80). Zero width and height take a branch that does not read parent,
    * which hidePane relies on.
    */
   public void setCellBounds(int x, int y, int width, int height) {
      cellBounds.x = x;
      cellBounds.y = y;
      cellBounds.width = width;
      cellBounds.height = height;
      if ((width == 0) && (height == 0)) {
         setBounds(new Rectangle(0, 0, 0, 0));
      } else {
         setBounds(new Rectangle(x * parent.charWidth(),
                  y * parent.charHeight(), 
                  width * parent.charWidth(), 
                  (height + 1) * parent.charHeight()));
      }
   }
   
   public void setCellBounds(Rectangle b) {
      setCellBounds(b.x, b.y, b.width, b.height);
   }

   /**
    * parent must be set before setCellBounds, which reads its character size. Saved selections are
    * either restored or cleared, the edit tool bars replace the default one, the lasso tool is
    * selected, and focus is requested so the key listener receives keys.
    */
   public void showPane(Display _parent, Rectangle bounds, Rectangle cellBounds) {
      if (cmdToolbar == null) {
         buildToolbar();
      }
      parent = _parent;
      setCellBounds(cellBounds);
      if (!retainSelections) {
         selectState.clearAllSelections(null);
      } else {
         selectState.reaquireControls(null); // on [re]activation
         retainSelections = false;
      }
      view.toolBar.remove(view.defaultToolBar);
      view.toolBar.add(cmdToolbar);
      view.toolBar.add(modeToolbar);
      view.toolBar.add(editToolbar);
      cmdToolbar.setVisible(true);
      modeToolbar.setVisible(true);
      editToolbar.setVisible(true);
      selectTool(lassoTool);
      requestFocus();
   }
   
   /**
    * No items enables only paste; one item enables cut, copy and properties; two or more enable
    * cut, copy, align and same size. Returns early while the buttons do not exist yet.
    */
   protected void updateToolbar() {
      if (cmdToolbar == null) {
         return;
      }
      if (selectState.getItemCount() == 0) {
         pasteBtn.setEnabled(true);
         cutBtn.setEnabled(false);
         copyBtn.setEnabled(false);
         propBtn.setEnabled(false);
         alignTopBtn.setEnabled(false);
         alignBotBtn.setEnabled(false);
         alignLeftBtn.setEnabled(false);
         alignRightBtn.setEnabled(false);
         sameVertBtn.setEnabled(false);
         sameHorizBtn.setEnabled(false);
      } else if (selectState.getItemCount() == 1) {
         cutBtn.setEnabled(true);
         copyBtn.setEnabled(true);
         propBtn.setEnabled(true);
         pasteBtn.setEnabled(false);
         alignTopBtn.setEnabled(false);
         alignBotBtn.setEnabled(false);
         alignLeftBtn.setEnabled(false);
         alignRightBtn.setEnabled(false);
         sameVertBtn.setEnabled(false);
         sameHorizBtn.setEnabled(false);
      } else {
         alignTopBtn.setEnabled(true);
         alignBotBtn.setEnabled(true);
         alignLeftBtn.setEnabled(true);
         alignRightBtn.setEnabled(true);
         sameVertBtn.setEnabled(true);
         sameHorizBtn.setEnabled(true);
         cutBtn.setEnabled(true);
         copyBtn.setEnabled(true);
         pasteBtn.setEnabled(false);
         propBtn.setEnabled(false);
      }
   }
   
   /**
    * Truncates without the column check that x2col applies.
    */
   int w2col(int w) {
      return w / parent.charWidth();
   }
   
   /**
    * The column x / width, passed through checkCellCol. Example: width 8 and x 40 give 5 before
    * the check.
    */
   int x2col(int x) {
      int width = parent.charWidth();
      return parent.checkCellCol(x / width);
   }

   /**
    * The row is y / charHeight, passed through checkCellRow. Example: height 16 and y 50 give 3
    * before the check.
    */
   int y2row(int y) {
      int height = parent.charHeight();
      return parent.checkCellRow(y / height);
   }
}
