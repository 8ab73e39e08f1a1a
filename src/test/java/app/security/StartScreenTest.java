/*
 * Drives the calculator, falling-blocks and snake start screens with key events, button clicks and
 * game-pad presses. Each test checks that the right input removes the screen's fragment and that
 * other input leaves it. Every test opens the activity in one mode through inherited helpers,
 * looks the fragment up by its tag, feeds it input and idles the looper before asserting. Two
 * tests cycle the activity controller to check whether leaving and returning brings the screen
 * back. isGameOver reads game state through reflection. unlock presses the pad sequence that both
 * games accept here.
 */
package app.security;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import app.TestApp;
import app.main.MainActivity;
import app.main.ViewIds;
import app.ui.GamePadFragment;

/** The calculator, falling-blocks and snake start screens. */
public class StartScreenTest extends SecurityTest {
    @Test
    public void calculatorCalculatesAndUnlocksOnItsId() {
        // start and find come from SecurityTest. start opens the activity in the named mode. find
        // returns the tagged fragment, or null once it is gone, which the null checks below rely
        // on.
        MainActivity activity = start("calculator", LISTED_ID);
        View calculator = find(activity, "Fragment-Calculator").getView();
        // Keyboard keys: Shift with 8 is the multiply sign, not the digit.
        int[][] typed = {{KeyEvent.KEYCODE_6, 0}, {KeyEvent.KEYCODE_8, KeyEvent.META_SHIFT_ON}, {KeyEvent.KEYCODE_7, 0},
                {KeyEvent.KEYCODE_ENTER, 0}};
        // Each pair is a key code and its meta state, sent as a key-down event. Typing 6, Shift+8,
        // 7 and then Enter must leave 42 in the expression view.
        for (int[] key : typed) {
            calculator.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key[0], 0, key[1]));
        }
        assertEquals("42", ((TextView) calculator.findViewById(ViewIds.calculatorExpression)).getText().toString());
        // Buttons: 2 + 3 = evaluates to 5, and then the digits 1, 2, 3 and 4 are typed without
        // pressing equals.
        int[] keys = {ViewIds.calculatorDigit2, ViewIds.calculatorAdd, ViewIds.calculatorDigit3, ViewIds.calculatorEquals,
                ViewIds.calculatorDigit1, ViewIds.calculatorDigit2, ViewIds.calculatorDigit3, ViewIds.calculatorDigit4};
        for (int i = 0; i < keys.length; i++) {
            calculator.findViewById(keys[i]).performClick();
            // Index 3 is the equals button, so the result is checked right after the first
            // evaluation.
            if (i == 3) {
                assertEquals("5", ((TextView) calculator.findViewById(ViewIds.calculatorExpression)).getText().toString());
            }
        }
        // Typing the digits alone leaves the screen in place, even after pending work has run.
        idle(500);
        assertNotNull(find(activity, "Fragment-Calculator"));
        // Only equals, pressed with those digits showing, removes the calculator fragment.
        calculator.findViewById(ViewIds.calculatorEquals).performClick();
        idle(500);
        assertNull(find(activity, "Fragment-Calculator"));
    }

    @Test
    public void fallingBlocksUnlockOnTheKeywordTypedWithThePad() {
        MainActivity activity = start("falling-blocks", LISTED_ID);
        View pad = find(activity, "Fragment-Falling-Blocks").getView();
        // The pad matches the latest presses. After Left, Up, Down, Left nothing happens; Right
        // then makes the last four Up, Down, Left, Right, the same order that unlock uses.
        press(pad, "Left", "Up", "Down", "Left");
        assertNotNull(find(activity, "Fragment-Falling-Blocks"));
        press(pad, "Right");
        assertNull(find(activity, "Fragment-Falling-Blocks"));
    }

    @Test
    public void snakeUnlocksOnTheKeywordAndRelocksOverTheOpenScreenAfterLeaving() {
        ActivityController<MainActivity> controller = launch("snake", LISTED_ID);
        MainActivity activity = controller.get();
        unlock(activity, "Fragment-Snake");
        // Menu item 4 opens the settings screen, as SettingsTest also checks through the drawer.
        menu(activity).performIdentifierAction(4, 0);
        idle(500);
        Fragment settings = find(activity, "Fragment-Settings");
        // Pause, stop, restart, start and resume stand for leaving the app and coming back. The
        // snake screen then covers the open settings, which stay hidden until it is unlocked
        // again.
        controller.pause().stop().restart().start().resume();
        idle(500);
        assertTrue(settings.isHidden());
        unlock(activity, "Fragment-Snake");
        assertNull(find(activity, "Fragment-Snake"));
        assertFalse(settings.isHidden());
    }

    @Test
    public void leavingDoesNotRelockWhenNotSecured() {
        // Loads the data file with falling-blocks as the security mode and secured turned off. No
        // mode is passed to launch, yet the falling-blocks screen appears, so unlock below finds
        // it.
        TestApp.load(json -> {
            try {
                json.getJSONObject("security").put("mode", "falling-blocks").put("secured", false);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainActivity> controller = launch(null, LISTED_ID);
        unlock(controller.get(), "Fragment-Falling-Blocks");
        controller.pause().stop().restart().start().resume();
        idle(500);
        assertNull(find(controller.get(), "Fragment-Falling-Blocks"));
    }

    @Test(timeout = 30_000)
    public void gamesRestartOnAPadKeyAfterGameOver() throws Exception {
        for (String[] game : new String[][]{{"falling-blocks", "Fragment-Falling-Blocks"}, {"snake", "Fragment-Snake"}}) {
            MainActivity activity = start(game[0], LISTED_ID);
            Fragment fragment = find(activity, game[1]);
            // Idling 300000 ms lets the game run without input until it ends. The 30 second
            // timeout bounds the real time this takes.
            idle(300_000);
            assertTrue(isGameOver(fragment));
            // Any pad key after game over starts a fresh game at a score of zero. The screen still
            // needs the unlock sequence afterwards.
            press(fragment.getView(), "Down");
            assertFalse(isGameOver(fragment));
            ArrayList<View> score = new ArrayList<>();
            fragment.getView().findViewsWithText(score, "Score: 0", View.FIND_VIEWS_WITH_TEXT);
            assertFalse(score.isEmpty());
            assertNotNull(find(activity, game[1]));
            unlock(activity, game[1]);
            assertNull(find(activity, game[1]));
        }
    }

    /** Whether the board's game (the pad's GameView or SnakeView) has ended. */
    private static boolean isGameOver(Fragment pad) throws Exception {
        // Reads GamePadFragment's private gameView field, then the game field declared on that
        // view's own runtime class, and calls its public isGameOver. Renaming either field makes
        // getDeclaredField throw NoSuchFieldException.
        Field viewField = GamePadFragment.class.getDeclaredField("gameView");
        viewField.setAccessible(true);
        Object view = viewField.get(pad);
        Field gameField = view.getClass().getDeclaredField("game");
        gameField.setAccessible(true);
        Object game = gameField.get(view);
        return (Boolean) game.getClass().getMethod("isGameOver").invoke(game);
    }

    private static void unlock(MainActivity activity, String tag) {
        // Up, Down, Left, Right is the sequence both game screens unlock on in these tests.
        press(find(activity, tag).getView(), "Up", "Down", "Left", "Right");
    }
}
