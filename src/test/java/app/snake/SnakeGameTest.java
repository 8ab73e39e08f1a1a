/*
 * Checks SnakeGame's movement, reversal, growth, scoring and collision rules. Food is normally
 * random, so food() writes the private food cell by reflection. eat() places food one step ahead
 * of the head and steps once. The snake starts three cells long at (9,13), heading right. Tests
 * steer it with changeDirection and advance it with step.
 */
package app.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;

public class SnakeGameTest {

    // Food is random; tests put it where they need it.
    private static void food(SnakeGame game, int x, int y) throws Exception {
        // Replaces the private food cell. Placing it at 0,0 keeps it out of the snake's path.
        Field f = SnakeGame.class.getDeclaredField("food");
        f.setAccessible(true);
        f.set(game, new SnakeGame.Cell(x, y));
    }

    private static void eat(SnakeGame game, int x, int y) throws Exception {
        food(game, x, y);
        game.step();
    }

    @Test
    public void movesRightRefusesReversalAndCrashesIntoWallWithoutMoving() throws Exception {
        SnakeGame game = new SnakeGame();
        // Left is the reverse of the starting rightward move and is ignored.
        food(game, 0, 0);
        game.changeDirection('L');
        for (int i = 0; i < 8; i++) {
            game.step();
        }
        assertFalse(game.isGameOver());
        // The head starts at x 9, so eight steps bring it to 17, the last column; the ninth step
        // would leave the board.
        assertEquals(17, game.getBody().get(0).x);
        game.step();
        assertTrue(game.isGameOver());
        List<SnakeGame.Cell> body = game.getBody();
        // The crash ends the game without moving anything: the head stays at 17 and the third cell
        // at 15.
        assertEquals(17, body.get(0).x);
        assertEquals(15, body.get(2).x);

        // A turn and then the reverse of the last move, both within one tick: the turn is kept.
        SnakeGame quick = new SnakeGame();
        food(quick, 0, 0);
        quick.changeDirection('U');
        quick.changeDirection('L');
        quick.step();
        assertFalse(quick.isGameOver());
        // Up is kept and Left, the reverse of the last move, is dropped. The head goes from y 13
        // to 12.
        assertEquals(12, quick.getBody().get(0).y);
    }

    @Test
    public void eatingGrowsScoresAndPlacesFoodOffTheSnake() throws Exception {
        SnakeGame game = new SnakeGame();
        for (int i = 1; i <= 5; i++) {
            eat(game, 9 + i, 13);
        }
        List<SnakeGame.Cell> body = game.getBody();
        assertEquals(8, body.size());
        assertEquals(14, body.get(0).x);
        // Growing keeps the tail in place: 3 cells plus 5 gives 8, from head x 14 to tail x 7. At
        // 10 points per food, five foods give 50.
        assertEquals(7, body.get(7).x);
        assertEquals(50, game.getScore());
        assertEquals(2, game.getLevel());
        for (SnakeGame.Cell c : body) {
            assertFalse(c.x == game.getFood().x && c.y == game.getFood().y);
        }
    }

    @Test
    public void headMayFollowTailButNotHitBody() throws Exception {
        SnakeGame four = new SnakeGame();
        eat(four, 10, 13);
        food(four, 0, 0);
        SnakeGame five = new SnakeGame();
        eat(five, 10, 13);
        eat(five, 11, 13);
        food(five, 0, 0);
        // Down, Left, Up turns the head back onto the row it left. With 4 cells the target is the
        // tail cell, which moves away in the same step. With 5 cells it is a body cell that stays,
        // so the game ends.
        for (char d : new char[]{'D', 'L', 'U'}) {
            four.changeDirection(d);
            four.step();
            five.changeDirection(d);
            five.step();
        }
        assertFalse(four.isGameOver());
        assertEquals(13, four.getBody().get(0).y);
        assertTrue(five.isGameOver());
    }
}
