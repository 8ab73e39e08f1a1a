/*
 * Hosts a game board supplied by a subclass together with a score and level bar and an on-screen
 * pad of four direction buttons, arranged in portrait (bar, board and pad stacked) or landscape
 * (board on the left, bar and pad in a side column). onCreateView builds every view once and wires
 * a GameListener so game callbacks update the score and level text and forward key presses to the
 * activity. It then calls updateLayout, which a layout-change listener calls again whenever the
 * root is resized. Button taps reach the board through GameController.press, and keys a subclass
 * marks repeatable are resent on a main-thread Handler while held. The game runs between onResume
 * and onPause, and onDestroyView drops every view reference so a later view can be built fresh.
 */
package app.ui;

import app.snake.GameController;
import app.snake.GameListener;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Subclasses supply the board view and the up button's label and description, and may mark keys
 * repeatable or observe board changes.
 */
public abstract class GamePadFragment extends BaseFragment {
    /**
     * Runs the held-button repeater on the main looper so its callbacks touch views on the UI
     * thread; cleared in onPause and on every release.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Same object as boardView, seen through the GameController interface; null once the view is
     * destroyed, which the press paths check.
     */
    private GameController gameView;
    private KeyPressListener keyListener;

    private LinearLayout rootLayout;
    private LinearLayout sideColumn;
    private LinearLayout controlsPanel;
    private LinearLayout upRow;
    private LinearLayout arrowRow;
    private TextView scoreView;
    private TextView levelView;

    private View scoreBar;
    private View boardView;

    /**
     * Orientation used by the last rebuild, compared with the new one to decide whether the tree
     * must be rebuilt.
     */
    private boolean landscape;
    /**
     * False until the first rebuild and again after onDestroyView, which forces updateLayout to
     * build the tree.
     */
    private boolean laidOut;
    /**
     * Set while the tree is being rebuilt so nested updateLayout calls return at once.
     */
    private boolean layoutInProgress;

    /**
     * Last level shown; 0 means none yet, so the first level set after creation does not animate.
     */
    private int lastLevel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Key presses reach the activity only when it implements KeyPressListener; otherwise
        // keyListener stays null and reported keys are dropped.
        if (context instanceof KeyPressListener) {
            keyListener = (KeyPressListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(24, 26, 32));

        int controlGap = dpToPx(8);

        scoreView = new TextView(context);
        scoreView.setGravity(Gravity.CENTER);
        scoreView.setTextColor(Color.WHITE);
        scoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        scoreView.setPadding(dpToPx(16), controlGap, dpToPx(16), controlGap);
        GradientDrawable scoreBg = new GradientDrawable();
        scoreBg.setColor(Color.rgb(31, 37, 45));
        scoreBg.setCornerRadius(dpToPx(16));
        scoreBg.setStroke(dpToPx(1), Color.rgb(57, 67, 79));
        scoreView.setBackground(scoreBg);
        // Must follow the assignment of scoreView, since setScore does nothing while it is null.
        setScore(0);

        levelView = new TextView(context);
        levelView.setGravity(Gravity.CENTER);
        levelView.setTextColor(Color.rgb(218, 227, 233));
        levelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        levelView.setTypeface(Typeface.DEFAULT_BOLD);
        levelView.setPadding(dpToPx(14), controlGap, dpToPx(14), controlGap);
        // With lastLevel still 0 this sets the text without the grow-and-fade animation and
        // records level 1 as the baseline.
        setLevel(1);

        // Built after both text views exist; the default createScoreBar clears scoreView's own
        // rounded background so only the panel's background shows.
        scoreBar = createScoreBar(context, scoreView, levelView);
        // Routes game events into this fragment: score and level update the bar, board changes go
        // to the overridable hook, and key presses pass on to the activity.
        boardView = createGameView(context, new GameListener() {
            @Override
            public void onScoreChanged(int score) {
                setScore(score);
            }

            @Override
            public void onBoardChanged(int score, boolean[][] blocks) {
                GamePadFragment.this.onBoardChanged(score, blocks);
            }

            @Override
            public void onLevelChanged(int value) {
                setLevel(value);
            }

            @Override
            public void onKeyPressed(char key) {
                if (keyListener != null) {
                    keyListener.onKeyPressed(key);
                }
            }
        });
        // createGameView must return a View that also implements GameController; any other view
        // makes this cast throw ClassCastException.
        gameView = (GameController) boardView;

        controlsPanel = new LinearLayout(context);
        controlsPanel.setOrientation(LinearLayout.VERTICAL);
        controlsPanel.setGravity(Gravity.CENTER);
        controlsPanel.setPadding(controlGap, controlGap, controlGap, controlGap);
        // Adds the navigation bar's bottom inset to the panel's 8dp padding so the buttons sit
        // above that bar; the insets are returned unconsumed so other listeners still receive
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(controlsPanel, (view, insets) -> {
            Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            view.setPadding(controlGap, controlGap, controlGap, controlGap + navigationBars.bottom);
            return insets;
        });

        upRow = new LinearLayout(context);
        upRow.setGravity(Gravity.CENTER);
        // Forced left-to-right so the left arrow stays on the left and the up button stays above
        // the down arrow in right-to-left locales.
        ViewCompat.setLayoutDirection(upRow, ViewCompat.LAYOUT_DIRECTION_LTR);
        // Equal-weight spacers on both sides give the up button the middle third of the row,
        // matching the width and position of the down button below it.
        addSpacer(upRow);
        addControlButton(upRow, getUpText(), 'U', getUpDescription());
        addSpacer(upRow);

        // Initial width only; updateLayout resets both rows' widths to fit the current side column
        // or screen.
        controlsPanel.addView(upRow, new LinearLayout.LayoutParams(getPanelWidth(), dpToPx(76)));

        arrowRow = new LinearLayout(context);
        arrowRow.setGravity(Gravity.CENTER);
        ViewCompat.setLayoutDirection(arrowRow, ViewCompat.LAYOUT_DIRECTION_LTR);
        addControlButton(arrowRow, "\u2190", 'L', "Game_Left");
        addControlButton(arrowRow, "\u2193", 'D', "Game_Down");
        addControlButton(arrowRow, "\u2192", 'R', "Game_Right");
        controlsPanel.addView(arrowRow, new LinearLayout.LayoutParams(getPanelWidth(), dpToPx(76)));

        rootLayout = root;
        // The root has not been measured yet, so the first build uses the display metrics' size
        // and picks its orientation from them.
        updateLayout(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

        // Every later size change re-runs updateLayout with the root's actual size; it returns
        // early when only widths need changing.
        root.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                updateLayout(right - left, bottom - top));

        // Left and right navigation-bar insets pad the root so neither the board nor the side
        // column lies under a side bar; the bottom inset is handled by controlsPanel.
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            view.setPadding(navigationBars.left, 0, navigationBars.right, 0);
            return insets;
        });
        // Asks for insets to be delivered so both listeners set their padding on the first pass.
        ViewCompat.requestApplyInsets(controlsPanel);
        ViewCompat.requestApplyInsets(root);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // gameView is null when no view exists, so the game is started only while a board is
        // present.
        if (gameView != null) {
            gameView.start();
        }
    }

    @Override
    public void onPause() {
        // Cancels any pending key repeat before stopping the game, so no press arrives while
        // paused.
        mainHandler.removeCallbacksAndMessages(null);
        if (gameView != null) {
            gameView.stop();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Dropping all view references lets the old tree go; laidOut is cleared so the next
        // onCreateView rebuilds from scratch, and lastLevel so its first level shows without
        // animation.
        gameView = null;
        scoreView = null;
        levelView = null;
        rootLayout = null;
        sideColumn = null;
        controlsPanel = null;
        upRow = null;
        arrowRow = null;
        scoreBar = null;
        boardView = null;
        laidOut = false;
        lastLevel = 0;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        keyListener = null;
        super.onDetach();
    }

    /**
     * Must return a View that implements GameController, as the cast in onCreateView requires, and
     * report game events through listener.
     */
    protected abstract View createGameView(Context context, GameListener listener);

    /**
     * Default bar: score text takes the free width on the start side, then a 1dp by 32dp
     * separator, then the level text at its natural width. Overrides must place the given text
     * views in the returned view, because setScore and setLevel keep updating those same objects.
     */
    protected View createScoreBar(Context context, TextView score, TextView level) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setColor(Color.rgb(31, 37, 45));
        panelBg.setCornerRadius(dpToPx(16));
        panelBg.setStroke(dpToPx(1), Color.rgb(57, 67, 79));
        panel.setBackground(panelBg);

        score.setBackgroundColor(Color.TRANSPARENT);
        score.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        panel.addView(score, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        View separator = new View(context);
        separator.setBackgroundColor(Color.rgb(57, 67, 79));
        panel.addView(separator, new LinearLayout.LayoutParams(dpToPx(1), dpToPx(32)));

        panel.addView(level, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return panel;
    }

    protected abstract String getUpText();

    protected abstract String getUpDescription();

    /**
     * Keys returning true get press-and-hold repeat through onRepeatTouch; with the default every
     * button fires once per touch.
     */
    protected boolean isRepeatable(char key) {
        return false;
    }

    /**
     * Empty hook called for every board change the game view reports; blocks is passed through
     * unchanged.
     */
    protected void onBoardChanged(int score, boolean[][] blocks) {
    }

    // Rebuilds the view tree only when the orientation changes; otherwise just resizes the side column.
    private void updateLayout(int width, int height) {
        // Skips calls made during a rebuild, before onCreateView sets rootLayout or after
        // onDestroyView clears it, and for unmeasured zero sizes.
        if (layoutInProgress || rootLayout == null || width <= 0 || height <= 0) {
            return;
        }

        // A square area counts as portrait because the test is strictly greater. In portrait the
        // controls may span the whole width; in landscape they get the side column's width.
        boolean landscapeMode = width > height;
        int desiredSideWidth = getSideWidth(width);
        int sideWidth = landscapeMode ?
                desiredSideWidth : width;
        // Controls are 16dp narrower than the space they sit in, capped at 360dp and never
        // negative. Example: if dpToPx(16) is 40 and dpToPx(360) is 900, a 1080 px portrait width
        // gives min(900, 1040) = 900.
        int controlsWidth = Math.min(dpToPx(360), Math.max(0, sideWidth - dpToPx(16)));

        setLayoutWidth(upRow, controlsWidth);
        setLayoutWidth(arrowRow, controlsWidth);

        // Same orientation as the last rebuild: only widths change, and in landscape the side
        // column is resized in place, with params written only when the width differs so no extra
        // layout pass is requested.
        if (laidOut && landscape == landscapeMode) {
            if (landscapeMode && sideColumn != null) {
                LinearLayout.LayoutParams sideParams = (LinearLayout.LayoutParams) sideColumn.getLayoutParams();
                if (sideParams != null && sideParams.width != desiredSideWidth) {
                    sideParams.width = desiredSideWidth;
                    sideColumn.setLayoutParams(sideParams);
                }
            }
            return;
        }

        // From here the tree is rebuilt; the flag blocks re-entry and the finally clears it even
        // if building throws.
        layoutInProgress = true;
        try {
            // The three persistent views may sit in the root or in the side column from the
            // previous orientation; each is removed from its current parent first because adding a
            // view that still has a parent throws IllegalStateException.
            detachFromParent(scoreBar);
            detachFromParent(boardView);
            detachFromParent(controlsPanel);
            rootLayout.removeAllViews();

            // The side column is created on first use and reused afterwards, emptied of its old
            // children.
            if (sideColumn == null) {
                sideColumn = new LinearLayout(requireContext());
                sideColumn.setOrientation(LinearLayout.VERTICAL);
                sideColumn.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                sideColumn.removeAllViews();
            }

            // Score bar params: full width with a 16dp margin on the start, top and end sides and
            // none below.
            LinearLayout.LayoutParams stackedParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            stackedParams.setMargins(dpToPx(16), dpToPx(16), dpToPx(16), 0);

            // Landscape: the board takes all width left by the fixed-width side column, and inside
            // the column two weight-1 spacers above and below the controls center them vertically
            // beneath the score bar.
            if (landscapeMode) {
                rootLayout.setOrientation(LinearLayout.HORIZONTAL);
                rootLayout.addView(boardView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

                sideColumn.addView(scoreBar, stackedParams);
                sideColumn.addView(new View(requireContext()), new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                sideColumn.addView(controlsPanel, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                sideColumn.addView(new View(requireContext()), new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

                rootLayout.addView(sideColumn, new LinearLayout.LayoutParams(
                        sideWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                // Portrait: score bar on top, board filling the remaining height, controls at the
                // bottom at their natural height.
                rootLayout.setOrientation(LinearLayout.VERTICAL);
                rootLayout.addView(scoreBar, stackedParams);
                rootLayout.addView(boardView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                rootLayout.addView(controlsPanel, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            // Recording the orientation lets later calls in the same orientation take the
            // resize-only path.
            landscape = landscapeMode;
            laidOut = true;
            // The panel was just re-attached, so its navigation-bar padding is requested again.
            ViewCompat.requestApplyInsets(controlsPanel);
        } finally {
            layoutInProgress = false;
        }
    }

    private void setLevel(int level) {
        if (levelView == null) {
            return;
        }

        // Animates only an increase over a level already shown: with lastLevel 3, a new level 4
        // animates, while 3 again or 2 only updates the text.
        boolean changed = lastLevel > 0 && level > lastLevel;
        lastLevel = level;
        levelView.setText(translateFormat("Game_Level", level));

        if (changed) {
            // Cancels a running animation so it cannot overwrite the new start values; the view
            // then eases from 114% size and 65% opacity back to normal over 420 ms.
            levelView.animate().cancel();
            levelView.setScaleX(1.14f);
            levelView.setScaleY(1.14f);
            levelView.setAlpha(0.65f);
            levelView.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(420).start();
        }
    }

    private void setScore(int score) {
        if (scoreView != null) {
            scoreView.setText(translateFormat("Game_Score", score));
        }
    }

    private void setLayoutWidth(LinearLayout layout, int width) {
        if (layout == null) {
            return;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Only a new width sets the params: setLayoutParams requests a layout, which would call
        // updateLayout again without end.
        if (params != null && params.width != width) {
            params.width = width;
            layout.setLayoutParams(params);
        }
    }

    /**
     * Every button sends key to the game through its click listener; the touch listener chosen
     * below decides when that click fires.
     */
    private void addControlButton(LinearLayout row, String label, char key, String description) {
        Button button = new Button(requireContext());
        button.setText(label);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        button.setTextColor(Color.rgb(238, 244, 247));
        button.setPadding(0, 0, 0, 0);
        button.setGravity(Gravity.CENTER);
        button.setIncludeFontPadding(false);
        button.setMinWidth(0);
        button.setMinHeight(0);
        button.setMinimumWidth(0);
        button.setMinimumHeight(0);
        button.setBackground(createButtonBackground());
        ViewCompat.setElevation(button, dpToPx(2));
        button.setContentDescription(translate(description));
        // gameView is checked because it is null once the view is destroyed.
        button.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            if (gameView != null) {
                gameView.press(key);
            }
        });

        // Both touch listeners return true for every event, so the button's own touch handling
        // never runs and no second click fires on release.
        if (isRepeatable(key)) {
            button.setOnTouchListener((v, event) -> onRepeatTouch(button, key, event));
        } else {
            button.setOnTouchListener((v, event) -> onTapTouch(button, event));
        }

        // Zero width with weight 1 gives each button an equal share of the row; in the up row the
        // two spacers take the other two shares.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, dpToPx(68), 1f);
        int margin = dpToPx(4);
        params.setMargins(margin, margin, margin, margin);
        row.addView(button, params);
    }

    private boolean onTapTouch(Button button, MotionEvent event) {
        // Clicks on touch down rather than release; the pressed state is set by hand so the
        // pressed background shows until release or cancel.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            button.setPressed(true);
            button.performClick();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            button.setPressed(false);
        }
        return true;
    }

    // Keeps sending the key while the button stays pressed.
    private boolean onRepeatTouch(Button button, char key, MotionEvent event) {
        // Only one repeater runs at a time: clearing every pending message on the shared handler
        // also stops a repeater left over from another button.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mainHandler.removeCallbacksAndMessages(null);
            button.setPressed(true);
            button.performClick();

            // After the first press on touch down, the repeater waits 280 ms, then presses every
            // 75 ms while the button stays pressed. Holding for 500 ms gives four presses: at 0,
            // 280, 355 and 430 ms.
            Runnable repeater = new Runnable() {
                @Override
                public void run() {
                    // Stops rescheduling itself once the button is released or the game view is
                    // gone.
                    if (button.isPressed() && gameView != null) {
                        gameView.press(key);
                        mainHandler.postDelayed(this, 75);
                    }
                }
            };
            mainHandler.postDelayed(repeater, 280);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            button.setPressed(false);
            // Removes the queued repeater so a release before 280 ms sends only the first press.
            mainHandler.removeCallbacksAndMessages(null);
        }
        return true;
    }

    private void addSpacer(LinearLayout row) {
        row.addView(new View(requireContext()), new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
    }

    /**
     * Pressed is listed first because StateListDrawable uses the first matching state set; the
     * empty set matches every state and serves as the default.
     */
    private StateListDrawable createButtonBackground() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundedBackground(Color.rgb(70, 84, 99), Color.rgb(122, 144, 164)));
        drawable.addState(new int[]{}, createRoundedBackground(Color.rgb(43, 51, 61), Color.rgb(78, 93, 108)));
        return drawable;
    }

    private GradientDrawable createRoundedBackground(int color, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dpToPx(18));
        drawable.setColor(color);
        drawable.setStroke(dpToPx(1), strokeColor);
        return drawable;
    }

    private void detachFromParent(View view) {
        // Does nothing for a view without a parent, as on the very first rebuild.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Screen width less 16dp, capped at 360dp; used only for the rows' initial params before
     * updateLayout sees the root's size.
     */
    private int getPanelWidth() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        return Math.min(screenWidth - dpToPx(16), dpToPx(360));
    }

    /**
     * 36% of the width, raised to at least 220dp, capped at 360dp and finally at half the width.
     * Example with dpToPx(220) = 550 and dpToPx(360) = 900: 2400 px gives 864; 1200 px gives 432,
     * raised to 550; 1000 px gives 550, then capped to 500.
     */
    private int getSideWidth(int totalWidth) {
        int proportionalWidth = Math.round(totalWidth * 0.36f);
        int sideWidth = Math.max(dpToPx(220), proportionalWidth);
        sideWidth = Math.min(sideWidth, dpToPx(360));
        return Math.min(sideWidth, totalWidth / 2);
    }

    /**
     * Implemented by the host activity to receive every key the game view reports through
     * GameListener.onKeyPressed.
     */
    public interface KeyPressListener {
        void onKeyPressed(char key);
    }
}
