/*
 * Checks TetrisGame's rotation with wall kicks, locking, line clears, scoring and game over.
 * Pieces are random, so field() reads or writes private fields, and game() forces the current
 * piece type. fill() marks grid cells so that each test builds the board it needs. Each test moves
 * and drops the piece until the calls return false, then asserts on cells, score, level and the
 * one-shot LineClear.
 */
package app.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

public class TetrisGameTest {
    /**
     * Piece type numbers passed to game(). The assertions show type 2 as four cells in a line.
     */
    private static final int T = 4;
    private static final int I4 = 2;

    // Pieces are random; tests set the field they need.
    private static Object field(TetrisGame g, String name, Object value) throws Exception {
        // Writes the private field first when value is not null; passing null only reads it.
        Field f = TetrisGame.class.getDeclaredField(name);
        f.setAccessible(true);
        if (value != null) {
            f.set(g, value);
        }
        return f.get(g);
    }

    private static TetrisGame game(int type) throws Exception {
        TetrisGame g = new TetrisGame();
        // Overwrites the randomly chosen current piece type right after construction.
        field(g, "pieceType", type);
        return g;
    }

    private static void fill(TetrisGame g, int row, int fromCol, int toCol) throws Exception {
        int[][] grid = (int[][]) field(g, "grid", null);
        // Marks grid[row][c] as filled for each column from fromCol to toCol inclusive. These
        // tests use columns 0 to 10 and rows 0 to 19.
        for (int c = fromCol; c <= toCol; c++) {
            grid[row][c] = 1;
        }
    }

    @Test
    public void rotatesClockwiseWithWallKickOrNotAtAll() throws Exception {
        TetrisGame g = game(T);
        assertTrue(g.rotate());
        assertTrue(g.isPieceCell(1, 0) && g.isPieceCell(2, 1));
        assertFalse(g.isPieceCell(0, 0));
        while (g.moveRight()) { }
        assertEquals(9, g.getPieceX());
        // At the right wall, x 9, the rotated shape does not fit, so the kick moves it to x 8 and
        // the rotate succeeds.
        assertTrue(g.rotate());
        assertEquals(8, g.getPieceX());
        assertTrue(g.isPieceCell(0, 1) && g.isPieceCell(1, 2));

        TetrisGame i = game(I4);
        i.rotate();
        while (i.moveRight()) { }
        // The upright line at x 10 has no room to turn and no kick fits. rotate returns false, and
        // the shape and x are unchanged.
        assertFalse(i.rotate());
        assertEquals(10, i.getPieceX());
        assertTrue(i.isPieceCell(3, 0));
    }

    @Test
    public void blockedDropLocksAndSpawnsNext() throws Exception {
        TetrisGame g = game(I4);
        field(g, "nextPiece", 3);
        // drop returns false once the piece cannot move down, and that blocked drop locks the
        // piece.
        while (g.drop()) { }
        // The line locks into columns 3 to 6 of the bottom row, and type 2 is stored there as 3.
        assertEquals(3, g.getCell(19, 3));
        assertEquals(3, g.getCell(19, 6));
        assertEquals(0, g.getCell(19, 7));
        assertEquals(4, g.getPieceType());
        // The next piece becomes current and starts at y -1. Nothing was cleared, so
        // takeClearedLines gives null and the score stays 0.
        assertEquals(-1, g.getPieceY());
        assertNull(g.takeClearedLines());
        assertEquals(0, g.getScore());
    }

    @Test
    public void fullRowIsClearedOnceAndRowsAboveMoveDown() throws Exception {
        TetrisGame g = game(I4);
        // Row 19 is full except columns 3 to 6, where the line lands. The block in row 18 shows
        // the rows above moving down.
        fill(g, 19, 0, 2);
        fill(g, 19, 7, 10);
        fill(g, 18, 0, 0);
        while (g.drop()) { }
        // One cleared row gives 100 points, and the row-18 block falls to row 19, column 0.
        assertEquals(100, g.getScore());
        assertEquals(1, g.getCell(19, 0));
        assertEquals(0, g.getCell(19, 1));
        assertEquals(0, g.getCell(18, 0));
        // LineClear holds the cleared rows and their cells from before removal. It is handed out
        // once and then becomes null.
        TetrisGame.LineClear lines = g.takeClearedLines();
        assertTrue(lines.isRowCleared(19));
        assertFalse(lines.isRowCleared(18));
        assertEquals(3, lines.getCell(19, 4));
        assertNull(g.takeClearedLines());
    }

    @Test
    public void fourRowsScoreAtLevelBeforeTheClear() throws Exception {
        TetrisGame g = game(I4);
        // With 8 lines already cleared, the four-row clear scores 1600 points and the level then
        // reads 2.
        field(g, "linesCleared", 8);
        for (int row = 16; row < 20; row++) {
            // Rows 16 to 19 are filled except column 0, which the upright line fills after moving
            // fully left.
            fill(g, row, 1, 10);
        }
        g.rotate();
        while (g.moveLeft()) { }
        while (g.drop()) { }
        assertEquals(1600, g.getScore());
        assertEquals(2, g.getLevel());
        assertEquals(0, g.getCell(19, 0));
        // A later lock that clears nothing keeps the pending clear.
        while (g.drop()) { }
        TetrisGame.LineClear lines = g.takeClearedLines();
        assertNotNull(lines);
        assertTrue(lines.isRowCleared(16));
    }

    @Test
    public void lockAboveBoardOrBlockedSpawnEndsGame() throws Exception {
        TetrisGame g = game(I4);
        // A filled cell at row 0, column 3 blocks the new line at y -1. Its first drop fails and
        // locks it above the board.
        fill(g, 0, 3, 3);
        assertFalse(g.drop());
        assertTrue(g.isGameOver());
        assertFalse(g.moveLeft());
        // After game over, moves fail and step leaves the piece at y -1.
        g.step();
        assertEquals(-1, g.getPieceY());

        TetrisGame s = game(I4);
        field(s, "nextPiece", T);
        // Here the line locks at the bottom left. The next piece, set through nextPiece, is
        // blocked by row 0, column 4 when it spawns.
        fill(s, 0, 4, 4);
        s.rotate();
        while (s.moveLeft()) { }
        while (s.drop()) { }
        assertTrue(s.isGameOver());
        assertEquals(3, s.getCell(19, 0));
        // reset clears the grid and the game-over flag.
        s.reset();
        assertFalse(s.isGameOver());
        assertEquals(0, s.getCell(19, 0));
    }
}
