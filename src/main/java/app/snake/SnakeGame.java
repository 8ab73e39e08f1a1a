/*
 * Runs snake on an 18 by 26 grid, one cell per step call. The body deque holds the head first;
 * step moves the head in the current direction, ends the game on a wall or body hit, and otherwise
 * adds a head and drops the tail unless food was eaten, which scores 10 and places new food on a
 * free cell.
 */
package app.snake;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Random;

/**
 * 小游戏的核心逻辑，只处理蛇、食物、边界和分数。
 */
public class SnakeGame {
    static final int COLS = 18;
    static final int ROWS = 26;

    /**
     * Head first, tail last; reset puts three cells in the middle row facing right.
     */
    private final Deque<Cell> body = new ArrayDeque<>();
    private final Random random = new Random();
    private Cell food;
    private char direction;
    /** The direction of the last step taken; a reversal is judged against it. */
    private char movedDirection;
    private int score;
    private int foodEaten;
    private boolean gameOver;

    public SnakeGame() {
        reset();
    }

    public static class Cell {
        public final int x;
        public final int y;

        Cell(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    private boolean isSnakeAt(int x, int y) {
        for (Cell piece : body) {
            if (piece.x == x && piece.y == y) return true;
        }
        return false;
    }

    public List<Cell> getBody() {
        return new ArrayList<>(body);
    }

    public int getScore() {
        return score;
    }

    public Cell getFood() {
        return food;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public int getLevel() {
        // Rises every five meals: 0 to 4 eaten gives level 1, and 5 gives level 2.
        return 1 + foodEaten / 5;
    }

    public void reset() {
        body.clear();
        body.addFirst(new Cell(COLS / 2, ROWS / 2));
        body.addLast(new Cell(COLS / 2 - 1, ROWS / 2));
        body.addLast(new Cell(COLS / 2 - 2, ROWS / 2));
        direction = 'R';
        movedDirection = 'R';
        score = 0;
        foodEaten = 0;
        gameOver = false;
        placeFood();
    }

    /**
     * 不允许直接掉头，例如蛇正在往右移动时，不能立刻按左方向键。
     */
    public void changeDirection(char newDirection) {
        // Checking against movedDirection rather than direction stops two quick presses from
        // reversing the snake: while moving right, U is accepted, then L is compared with R and
        // rejected.
        if (!isOpposite(newDirection, movedDirection)) {
            direction = newDirection;
        }
    }

    public void step() {
        if (gameOver) return;

        Cell head = body.peekFirst();
        int nextX = head.x;
        int nextY = head.y;
        // Any key other than U, D and L falls to the default case and moves right.
        switch (direction) {
            case 'U':
                nextY--;
                break;
            case 'D':
                nextY++;
                break;
            case 'L':
                nextX--;
                break;
            default:
                nextX++;
                break;
        }

        boolean eatFood = nextX == food.x && nextY == food.y;
        Cell tail = body.peekLast();
        // The tail cell is vacated this step, so moving into it is allowed, unless food is eaten,
        // in which case the tail stays and it counts as a hit.
        boolean hitSnake = isSnakeAt(nextX, nextY) && (eatFood || !(tail.x == nextX && tail.y == nextY));
        if (nextX < 0 || nextX >= COLS || nextY < 0 || nextY >= ROWS || hitSnake) {
            gameOver = true;
            return;
        }

        body.addFirst(new Cell(nextX, nextY));
        // Recorded only after a move succeeds, so changeDirection judges reversals against the
        // direction actually taken.
        movedDirection = direction;
        if (eatFood) {
            score += 10;
            foodEaten++;
            placeFood();
        } else {
            body.removeLast();
        }
    }

    private void placeFood() {
        int foodX;
        int foodY;
        // Draws random cells until one is off the snake.
        do {
            foodX = random.nextInt(COLS);
            foodY = random.nextInt(ROWS);
        } while (isSnakeAt(foodX, foodY));
        food = new Cell(foodX, foodY);
    }

    private static boolean isOpposite(char first, char second) {
        return (first == 'U' && second == 'D')
                || (first == 'D' && second == 'U')
                || (first == 'L' && second == 'R')
                || (first == 'R' && second == 'L');
    }
}
