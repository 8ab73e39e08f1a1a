/*
 * Callbacks through which a game reports score, next-piece preview, level and keys.
 */
package app.snake;

public interface GameListener {
    void onScoreChanged(int score);

    void onBoardChanged(int pieceType, boolean[][] nextBlocks);

    void onLevelChanged(int level);

    void onKeyPressed(char key);
}
