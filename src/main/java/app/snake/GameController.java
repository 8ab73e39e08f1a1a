/*
 * Three commands that start, stop and send key input to a game.
 */
package app.snake;

public interface GameController {
    void start();

    void stop();

    void press(char key);
}
