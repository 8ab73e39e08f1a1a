/*
 * Holds the state and rules of a falling-block game on a 20-row, 11-column grid of piece type
 * numbers, where 0 means empty. Piece shapes are 16-bit 4x4 masks whose four quarter-turn
 * rotations are computed once into ROTATIONS, and fits checks any candidate position and rotation
 * against walls, floor and locked cells. Sideways and downward moves go through tryMove; a failed
 * downward move in drop locks the piece, clears and scores full rows, and spawns the queued next
 * piece. Each clear leaves a LineClear snapshot that takeClearedLines hands out once for
 * animation.
 */
package app.snake;

import java.util.Arrays;
import java.util.Random;

public class TetrisGame {
    /**
     * Read-only accessors over a grid copy taken before the cleared rows are removed, plus a flag
     * per row marking which rows were full.
     */
    public static class LineClear {
        private final int[][] cells;
        private final boolean[] clearedRows;

        LineClear(int[][] cells, boolean[] clearedRows) {
            this.cells = cells;
            this.clearedRows = clearedRows;
        }

        public int getCell(int row, int col) {
            return cells[row][col];
        }

        public boolean isRowCleared(int row) {
            return clearedRows[row];
        }
    }

    private static final int ROWS = 20;
    private static final int COLS = 11;
    /**
     * Bits in a shape mask; the cell at (row, col) is bit 1 << (15 - (row * 4 + col)).
     */
    private static final int PIECE_CELLS = 16;
    // Each shape is a 4x4 grid packed into 16 bits, top-left cell in the highest bit.
    private static final int[] SHAPE_MASKS = new int[]{
            0xE000, 0xC800, 0xF000, 0xCC00,
            0xE400, 0xCE00, 0x2F00, 0xE440};
    /**
     * ROTATIONS[shape][r] holds rotation r. It is declared after SHAPE_MASKS so the static
     * initializer sees the masks, and its length sets how many piece types are drawn at random.
     */
    private static final int[][] ROTATIONS = buildRotations();

    /**
     * Each cell holds 0 for empty or the 1-based type of a locked piece.
     */
    private final int[][] grid = new int[ROWS][COLS];
    private final Random random = new Random();
    /**
     * A 0-based index into ROTATIONS; public getters add 1.
     */
    private int pieceType;
    private int rotation;
    private int pieceX;
    private int pieceY;
    private int nextPiece;
    private int score;
    private int linesCleared;
    private boolean gameOver;
    /**
     * The pending clear, set by clearFullRows and taken once by takeClearedLines.
     */
    private LineClear clearedLines;

    public TetrisGame() {
        reset();
    }

    public void reset() {
        for (int[] row : grid) {
            Arrays.fill(row, 0);
        }
        score = 0;
        linesCleared = 0;
        gameOver = false;
        clearedLines = null;
        // nextPiece is drawn first because spawnPiece promotes it to the current piece and draws a
        // fresh next one.
        nextPiece = random.nextInt(ROTATIONS.length);
        spawnPiece();
    }

    // Tries the rotation in place, then with a one-cell kick to the left or right.
    public boolean rotate() {
        // Rotations cycle 0 to 3 clockwise; a blocked rotation leaves position and rotation
        // unchanged and returns false.
        int next = (rotation + 1) % 4;
        if (fits(pieceX, pieceY, next)) {
            rotation = next;
            return true;
        }
        if (fits(pieceX - 1, pieceY, next)) {
            pieceX--;
            rotation = next;
            return true;
        }
        if (fits(pieceX + 1, pieceY, next)) {
            pieceX++;
            rotation = next;
            return true;
        }
        return false;
    }

    public boolean moveLeft() {
        return tryMove(-1, 0);
    }

    public boolean moveRight() {
        return tryMove(1, 0);
    }

    /**
     * Returns true if the piece moved down. When it cannot and the game is still on, the piece
     * locks, which may clear rows, spawn the next piece or end the game.
     */
    public boolean drop() {
        boolean moved = tryMove(0, 1);
        if (!moved && !gameOver) {
            lockPiece();
        }
        return moved;
    }

    public void step() {
        if (!gameOver) {
            drop();
        }
    }

    /**
     * Hands over the pending clear and forgets it, so later calls give null until the next clear.
     */
    public LineClear takeClearedLines() {
        LineClear lines = clearedLines;
        clearedLines = null;
        return lines;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public int getScore() {
        return score;
    }

    /**
     * The level rises every ten cleared lines: 0 to 9 lines is level 1, and 10 to 19 is level 2.
     */
    public int getLevel() {
        return linesCleared / 10 + 1;
    }

    public int getPieceX() {
        return pieceX;
    }

    public int getPieceY() {
        return pieceY;
    }

    /**
     * 1-based so it matches grid values and the view's colour table, where 0 is empty.
     */
    public int getPieceType() {
        return pieceType + 1;
    }

    public int getNextPiece() {
        return nextPiece + 1;
    }

    public boolean isPieceCell(int row, int col) {
        return cellSet(pieceType, rotation, row, col);
    }

    /**
     * The preview always uses rotation 0.
     */
    public boolean isNextCell(int row, int col) {
        return cellSet(nextPiece, 0, row, col);
    }

    public int getCell(int row, int col) {
        return grid[row][col];
    }

    /**
     * New pieces enter at column 3 and row -1, so the top shape row sits above the board; if even
     * that position is blocked, the game ends at once.
     */
    private void spawnPiece() {
        pieceType = nextPiece;
        nextPiece = random.nextInt(ROTATIONS.length);
        rotation = 0;
        pieceX = 3;
        pieceY = -1;
        if (!fits(pieceX, pieceY, rotation)) {
            gameOver = true;
        }
    }

    private boolean tryMove(int dx, int dy) {
        int nx = pieceX + dx;
        int ny = pieceY + dy;
        // No move is accepted after game over.
        if (!gameOver && fits(nx, ny, rotation)) {
            pieceX = nx;
            pieceY = ny;
            return true;
        }
        return false;
    }

    // Cells above the top edge count as free.
    private boolean fits(int x, int y, int rot) {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                if (!cellSet(pieceType, rot, row, col)) {
                    continue;
                }
                int gx = x + col;
                int gy = y + row;
                // Side walls and the floor reject the position; rows above the top pass without
                // reading the grid, where they would be out of range.
                if (gx < 0 || gx >= COLS || gy >= ROWS) {
                    return false;
                }
                if (gy >= 0 && grid[gy][gx] != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private void lockPiece() {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                if (!cellSet(pieceType, rotation, row, col)) {
                    continue;
                }
                int gx = pieceX + col;
                int gy = pieceY + row;
                // A cell still above the board when the piece locks ends the game; the other cells
                // are still written, and no clear or spawn follows.
                if (gy < 0) {
                    gameOver = true;
                } else {
                    grid[gy][gx] = pieceType + 1;
                }
            }
        }
        if (!gameOver) {
            clearFullRows();
            spawnPiece();
        }
    }

    private void clearFullRows() {
        boolean[] clearedRows = new boolean[ROWS];
        int clearedCount = 0;
        for (int row = 0; row < ROWS; row++) {
            boolean full = true;
            for (int col = 0; col < COLS; col++) {
                if (grid[row][col] == 0) {
                    full = false;
                    break;
                }
            }
            if (full) {
                clearedCount++;
                clearedRows[row] = true;
            }
        }
        if (clearedCount > 0) {
            // Keep the board as it was before removal for the clear animation.
            int[][] snapshot = new int[ROWS][COLS];
            for (int row = 0; row < ROWS; row++) {
                System.arraycopy(grid[row], 0, snapshot[row], 0, COLS);
            }
            clearedLines = new LineClear(snapshot, clearedRows);
        }
        // Compacts in place from the bottom: read visits every row, while write moves up only past
        // kept rows. With rows 18 and 19 full, row 17 moves to 19 and row 0 to 2, then rows 0 and
        // 1 are zeroed.
        int write = ROWS - 1;
        for (int read = ROWS - 1; read >= 0; read--) {
            if (!clearedRows[read]) {
                if (write != read) {
                    System.arraycopy(grid[read], 0, grid[write], 0, COLS);
                }
                write--;
            }
        }
        while (write >= 0) {
            Arrays.fill(grid[write], 0);
            write--;
        }
        // Uses the level before this clear's lines are added: two rows at level 1 give 2*2*100*1 =
        // 400, and four rows at level 3 give 4800.
        score += clearedCount * clearedCount * 100 * getLevel();
        linesCleared += clearedCount;
    }

    /**
     * Each shape gets four successive clockwise quarter turns, with rotation 0 being the mask as
     * written.
     */
    private static int[][] buildRotations() {
        int[][] result = new int[SHAPE_MASKS.length][4];
        for (int shape = 0; shape < SHAPE_MASKS.length; shape++) {
            int mask = SHAPE_MASKS[shape];
            for (int rot = 0; rot < 4; rot++) {
                result[shape][rot] = mask;
                mask = rotateMask(mask);
            }
        }
        return result;
    }

    private static boolean cellSet(int shape, int rot, int row, int col) {
        // Example: row 1, col 2 is bit 6, tested with 1 << 9, which is 0x0200.
        int bit = row * 4 + col;
        return (ROTATIONS[shape][rot] & (1 << (PIECE_CELLS - 1 - bit))) != 0;
    }

    // Rotates a 4x4 mask a quarter turn clockwise.
    private static int rotateMask(int mask) {
        int rotated = 0;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                int bit = row * 4 + col;
                if ((mask & (1 << (PIECE_CELLS - 1 - bit))) != 0) {
                    // A clockwise quarter turn maps (row, col) to (col, 3 - row); for example, the
                    // top-left cell (0, 0) moves to the top-right (0, 3).
                    int nRow = col;
                    int nCol = 3 - row;
                    rotated |= 1 << (PIECE_CELLS - 1 - (nRow * 4 + nCol));
                }
            }
        }
        // Normalizing moves the turned shape back to the top-left corner, so every rotation shares
        // the same anchor for pieceX and pieceY.
        return normalizeMask(rotated);
    }

    // Shifts the shape up and left until it touches the top row and left column.
    private static int normalizeMask(int mask) {
        // 0xF000 is the top row and 0x8888 the left column; the mask must have a set bit, or
        // neither loop can stop.
        while ((mask & 0xF000) == 0) {
            mask <<= 4;
        }
        // Because the left column is empty, a one-bit left shift moves each cell one column left
        // within its row, and nothing wraps into the row above.
        while ((mask & 0x8888) == 0) {
            mask <<= 1;
        }
        // Keeps only the 16 grid bits.
        return mask & 0xFFFF;
    }
}
