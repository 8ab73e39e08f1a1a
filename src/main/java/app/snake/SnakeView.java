/*
 * Android view that draws the board and animates the snake between grid steps. A main-looper tick
 * calls step at a level-based interval, keeps the body from before the step, and reports score and
 * level changes to the listener. onDraw slides each segment from its old cell to its new one by
 * elapsed time, shakes and flashes the board for 520 ms after a crash, then shows a game-over
 * panel. Swipes and press calls turn the snake or, once the crash animation ends, restart the
 * game, while start and stop begin and cancel the tick.
 */
package app.snake;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SnakeView extends View implements GameController {
    private static final int BACKGROUND_COLOR = Color.rgb(24, 26, 32);
    private static final int BOARD_COLOR = Color.rgb(15, 31, 25);
    private static final int BORDER_COLOR = Color.rgb(54, 83, 69);
    private static final int SNAKE_COLOR = Color.rgb(68, 190, 105);
    private static final int HEAD_COLOR = Color.rgb(93, 220, 128);
    private static final int FOOD_COLOR = Color.rgb(244, 105, 91);

    private final SnakeGame game = new SnakeGame();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GameListener listener;
    private final String titleText;
    private final String hintText;
    private final String scoreFormat;

    /**
     * Set by start and cleared by stop; a tick that runs after stop returns without stepping or
     * rescheduling.
     */
    private boolean running;
    /**
     * Finger position at ACTION_DOWN, compared with ACTION_UP to detect a swipe.
     */
    private float touchX;
    private float touchY;
    /**
     * Uptime of the last tick; 0 means no step since the last reset, so the slide counts as
     * finished.
     */
    private long lastMoveTime;
    /**
     * Uptime when the game first became over; 0 while no crash animation should play.
     */
    private long crashTime;
    /**
     * Uptime when the food pop starts: the end of the slide that ate it, or the moment of a
     * restart.
     */
    private long eatTime;
    /**
     * Length of the current slide, matched to the tick interval so each slide ends as the next
     * step begins.
     */
    private long moveDuration = 220L;
    /**
     * The food cell just eaten, drawn in place until the head finishes sliding onto it.
     */
    private SnakeGame.Cell eatenFood;
    /**
     * Body before the latest step, index-aligned with getBody, used as the start point of each
     * segment's slide.
     */
    private final List<SnakeGame.Cell> previousBody = new ArrayList<>();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            // Snapshots are taken before step so changes in score, level and game-over can be
            // detected, and so the old body can start the slide.
            List<SnakeGame.Cell> before = game.getBody();
            SnakeGame.Cell beforeFood = game.getFood();
            int beforeScore = game.getScore();
            int beforeLevel = game.getLevel();
            boolean beforeGameOver = game.isGameOver();
            // Cleared each tick so the eaten food is shown only during the slide right after the
            // meal.
            eatenFood = null;
            game.step();
            // Read after step so a level gained by this meal already shortens the slide.
            moveDuration = getTickIntervalMs();
            previousBody.clear();
            previousBody.addAll(before);
            lastMoveTime = SystemClock.uptimeMillis();
            // Only the transition into game over starts the crash animation; later ticks, where
            // step does nothing, leave crashTime alone.
            if (!beforeGameOver && game.isGameOver()) {
                crashTime = lastMoveTime;
            }
            if (game.getScore() != beforeScore) {
                eatenFood = beforeFood;
                // The pop starts when the slide ends, which is also when drawFood switches from
                // the eaten cell to the new food.
                eatTime = lastMoveTime + moveDuration;
                listener.onScoreChanged(game.getScore());
            }
            if (game.getLevel() != beforeLevel) {
                listener.onLevelChanged(game.getLevel());
            }
            invalidate();
            // Rescheduling continues after game over; each such tick copies the unchanged body, so
            // nothing moves.
            handler.postDelayed(this, getTickIntervalMs());
        }
    };

    public SnakeView(Context context, GameListener listener, String titleText, String hintText, String scoreFormat) {
        super(context);
        this.listener = listener;
        this.titleText = titleText;
        this.hintText = hintText;
        this.scoreFormat = scoreFormat;
        setBackgroundColor(BACKGROUND_COLOR);
        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float horizontalPadding = dp(8);
        float verticalPadding = dp(16);
        float availableWidth = Math.max(0, getWidth() - horizontalPadding * 2);
        float availableHeight = Math.max(0, getHeight() - verticalPadding * 2);
        // The smaller fit of the two axes keeps the cells square. Example: 1080 by 2000 px at
        // density 3 leaves 1032 by 1904 px, giving 57.3 and 73.2, so cells are 57.3 px and the
        // board is centered vertically.
        float cellSize = Math.min(availableWidth / SnakeGame.COLS, availableHeight / SnakeGame.ROWS);
        // A view too small for its padding gets nothing drawn.
        if (cellSize <= 0) return;

        float boardWidth = cellSize * SnakeGame.COLS;
        float boardHeight = cellSize * SnakeGame.ROWS;
        float boardLeft = (getWidth() - boardWidth) / 2f;
        float boardTop = (getHeight() - boardHeight) / 2f;
        RectF board = new RectF(boardLeft, boardTop, boardLeft + boardWidth, boardTop + boardHeight);
        float radius = dp(12);
        boolean showCrashing = isCrashing();
        // The save lets the crash shake move only the board layers; the overlay is drawn after
        // restoring.
        int saveCount = canvas.save();
        if (showCrashing) {
            float quake = getCollisionAnimationProgress();
            // Four full swings over the 520 ms, with an amplitude of 5 dp that shrinks linearly to
            // zero.
            float shake = (float) Math.sin(quake * Math.PI * 8.0) * dp(5) * (1f - quake);
            canvas.translate(shake, 0f);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(85, 0, 0, 0));
        RectF shadow = new RectF(board);
        shadow.offset(0, dp(3));
        canvas.drawRoundRect(shadow, radius, radius, paint);

        paint.setColor(BOARD_COLOR);
        canvas.drawRoundRect(board, radius, radius, paint);

        // Layers go grid, food, snake, then border, so the border stroke sits over the outer cell
        // edges.
        drawGrid(canvas, board, cellSize);
        drawFood(canvas, boardLeft, boardTop, cellSize);
        drawSnake(canvas, boardLeft, boardTop, cellSize, showCrashing);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(BORDER_COLOR);
        canvas.drawRoundRect(board, radius, radius, paint);
        paint.setStyle(Paint.Style.FILL);

        if (showCrashing) {
            drawCollisionFlash(canvas, board, radius, boardLeft, boardTop, cellSize);
        }
        canvas.restoreToCount(saveCount);

        // The game-over panel waits until the crash animation ends, and its early return skips the
        // per-frame redraw request below.
        if (game.isGameOver() && !showCrashing) {
            drawGameOverOverlay(canvas, board, radius);
            return;
        }

        // Redraws on every frame while slides or the crash animation run, since their positions
        // depend on the current time.
        if (running || showCrashing) {
            postInvalidateOnAnimation();
        }
    }

    private void drawGrid(Canvas canvas, RectF board, float cellSize) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        paint.setColor(Color.argb(22, 210, 235, 220));
        // Only interior lines are drawn, 17 vertical and 25 horizontal; the outline comes later as
        // the border.
        for (int x = 1; x < SnakeGame.COLS; x++) {
            float lineX = board.left + x * cellSize;
            canvas.drawLine(lineX, board.top, lineX, board.bottom, paint);
        }
        for (int y = 1; y < SnakeGame.ROWS; y++) {
            float lineY = board.top + y * cellSize;
            canvas.drawLine(board.left, lineY, board.right, lineY, paint);
        }
        // The paint is shared by all drawing methods, so each one restores FILL style before
        // returning.
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawFood(Canvas canvas, float boardLeft, float boardTop, float cellSize) {
        // While the head is still sliding onto the eaten cell, the food stays there; otherwise the
        // current food is drawn.
        SnakeGame.Cell food = eatenFood != null && getMoveAnimationProgress() < 1f ? eatenFood : game.getFood();
        float centerX = boardLeft + (food.x + 0.5f) * cellSize;
        float centerY = boardTop + (food.y + 0.5f) * cellSize;
        long now = SystemClock.uptimeMillis();
        // Breathes between 0.29 and 0.315 of a cell, with a period of about 1.3 seconds.
        float breath = 0.29f + (float) ((Math.sin(now / 210.0) + 1.0) / 2.0) * 0.025f;
        float radius = breath * cellSize;
        // An eatTime of 0 means no meal or restart yet. For 320 ms after eatTime the radius gets
        // an extra 0.12 cell that shrinks to zero; at 160 ms it adds 0.06 cell.
        if (eatTime > 0 && now - eatTime >= 0 && now - eatTime < 320) {
            float pop = 1f - (now - eatTime) / 320f;
            radius += cellSize * 0.12f * pop;
        }

        paint.setColor(Color.argb(38, 255, 130, 110));
        canvas.drawCircle(centerX, centerY, radius * 1.55f, paint);

        paint.setColor(Color.rgb(83, 179, 100));
        RectF leaf = new RectF(
                centerX - radius * 0.15f,
                centerY - radius * 1.35f,
                centerX + radius * 0.65f,
                centerY - radius * 0.65f
        );
        canvas.save();
        canvas.rotate(-28f, centerX, centerY);
        canvas.drawOval(leaf, paint);
        canvas.restore();

        paint.setColor(FOOD_COLOR);
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setColor(Color.argb(145, 255, 255, 255));
        canvas.drawCircle(centerX - radius * 0.3f, centerY - radius * 0.3f, radius * 0.18f, paint);
    }

    private void drawSnake(Canvas canvas, float boardLeft, float boardTop, float cellSize, boolean showCrashing) {
        List<SnakeGame.Cell> body = game.getBody();
        float progress = getMoveAnimationProgress();
        List<PointF> centers = new ArrayList<>();
        List<Float> radii = new ArrayList<>();
        for (int i = 0; i < body.size(); i++) {
            SnakeGame.Cell current = body.get(i);
            // After a meal the body has one more cell than previousBody, so that extra tail cell
            // has no old position and stays still. After a reset previousBody is empty and nothing
            // slides.
            SnakeGame.Cell previous = i < previousBody.size() ? previousBody.get(i) : current;
            float x = previous.x + (current.x - previous.x) * progress;
            float y = previous.y + (current.y - previous.y) * progress;
            float centerX = boardLeft + (x + 0.5f) * cellSize;
            float centerY = boardTop + (y + 0.5f) * cellSize;
            centers.add(new PointF(centerX, centerY));

            int tailIndex = body.size() - i - 1;
            // Tapers the last three cells: the tail is 0.66 of full size, the next 0.78, then
            // 0.90.
            float tailScale = tailIndex == 0 ? 0.66f : tailIndex == 1 ? 0.78f : tailIndex == 2 ? 0.90f : 1.0f;
            float radius = cellSize * 0.38f * tailScale;
            radii.add(radius);
        }

        paint.setColor(SNAKE_COLOR);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Round-capped lines between neighbouring centers, 1.72 times the smaller radius wide,
        // fill the gaps between the circles.
        for (int i = 0; i < centers.size() - 1; i++) {
            PointF first = centers.get(i);
            PointF second = centers.get(i + 1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.min(radii.get(i), radii.get(i + 1)) * 1.72f);
            canvas.drawLine(first.x, first.y, second.x, second.y, paint);
        }
        paint.setStyle(Paint.Style.FILL);

        // Circles are drawn from tail to head, so the head is painted last, on top, and turns red
        // during the crash animation.
        for (int i = centers.size() - 1; i >= 0; i--) {
            PointF center = centers.get(i);
            int color = i != 0 ? SNAKE_COLOR : showCrashing ? Color.rgb(255, 105, 86) : HEAD_COLOR;
            paint.setColor(color);
            canvas.drawCircle(center.x, center.y, radii.get(i), paint);
        }
        drawSnakeEyes(canvas, centers, radii);
        // Resets the cap on the shared paint so later strokes get flat ends.
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    private void drawSnakeEyes(Canvas canvas, List<PointF> centers, List<Float> radii) {
        if (centers.size() < 2) return;
        PointF head = centers.get(0);
        PointF neck = centers.get(1);
        // The direction comes from the interpolated neck-to-head vector, so the eyes turn smoothly
        // through corners.
        float dx = head.x - neck.x;
        float dy = head.y - neck.y;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // Coincident centers give no direction, so no eyes are drawn rather than dividing by zero.
        if (length == 0f) return;

        float unitX = dx / length;
        float unitY = dy / length;
        float perpendicularX = -unitY;
        float perpendicularY = unitX;
        float headRadius = radii.get(0);
        float forward = headRadius * 0.30f;
        float sideways = headRadius * 0.34f;
        float eyeRadius = headRadius * 0.14f;
        // direction is -1, then 1, which puts one eye on each side of the travel axis, 0.30 of the
        // head radius forward and 0.34 to the side; the pupils are nudged forward.
        for (int direction = -1; direction <= 1; direction += 2) {
            float x = head.x + unitX * forward + perpendicularX * sideways * direction;
            float y = head.y + unitY * forward + perpendicularY * sideways * direction;
            paint.setColor(Color.rgb(239, 249, 241));
            canvas.drawCircle(x, y, eyeRadius, paint);
            paint.setColor(Color.rgb(19, 52, 32));
            canvas.drawCircle(x + unitX * eyeRadius * 0.25f, y + unitY * eyeRadius * 0.25f, eyeRadius * 0.48f, paint);
        }
    }

    private float getMoveAnimationProgress() {
        if (lastMoveTime == 0) return 1f;
        // Fraction of the slide done, capped at 1: 110 ms after a move with a 220 ms duration
        // gives 0.5.
        float elapsed = (SystemClock.uptimeMillis() - lastMoveTime) / (float) moveDuration;
        return Math.min(1f, elapsed);
    }

    private float getCollisionAnimationProgress() {
        // Clamped to 0..1 over 520 ms, the same window isCrashing uses.
        float elapsed = (SystemClock.uptimeMillis() - crashTime) / 520f;
        return Math.min(1f, Math.max(0f, elapsed));
    }

    private void drawCollisionFlash(Canvas canvas, RectF board, float radius, float boardLeft, float boardTop, float cellSize) {
        float progress = getCollisionAnimationProgress();
        // The red wash pulses three times: its alpha is 28 plus up to 52, scaled by fade. At
        // progress 0.5 this gives 28 + 52 × 0.5 = 54.
        float flash = (float) Math.abs(Math.sin(progress * Math.PI * 3.0)) * 52f;
        float fade = 1f - progress;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb((int) (28 + flash * fade), 255, 58, 48));
        canvas.drawRoundRect(board, radius, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(2.5f));
        paint.setColor(Color.argb((int) (220 * fade), 255, 105, 86));
        canvas.drawRoundRect(board, radius, radius, paint);

        List<SnakeGame.Cell> body = game.getBody();
        if (!body.isEmpty()) {
            SnakeGame.Cell head = body.get(0);
            float centerX = boardLeft + (head.x + 0.5f) * cellSize;
            float centerY = boardTop + (head.y + 0.5f) * cellSize;
            // A stroked ring grows from half a cell to 1.7 cells around the head, and its alpha
            // fades along with the border.
            float spread = cellSize * (0.5f + progress * 1.2f);
            canvas.drawCircle(centerX, centerY, spread, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    private boolean isCrashing() {
        // Requiring crashTime above 0 limits this to a crash seen by the tick; a restart sets it
        // back to 0.
        return game.isGameOver() && crashTime > 0 && SystemClock.uptimeMillis() - crashTime < 520;
    }

    private void drawGameOverOverlay(Canvas canvas, RectF board, float radius) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(175, 0, 0, 0));
        canvas.drawRoundRect(board, radius, radius, paint);

        // The panel is at most 320 dp wide and leaves 12 dp on each side on narrow boards.
        float panelWidth = Math.min(board.width() - dp(24), dp(320));
        float padding = dp(20);
        // scaledDensity makes the text follow the user's font size setting, while dp uses plain
        // density.
        float fontScale = getResources().getDisplayMetrics().scaledDensity;
        float spacing = dp(8);
        // Kept at least 1 px even when the panel is narrower than its padding.
        int textWidth = Math.max(1, Math.round(panelWidth - padding * 2));

        String scoreLine = String.format(Locale.getDefault(), scoreFormat, game.getScore());

        StaticLayout titleLayout = buildLayout(titleText, 32f * fontScale, Typeface.DEFAULT_BOLD, Color.WHITE, textWidth);
        StaticLayout scoreLayout = buildLayout(scoreLine, 18f * fontScale, Typeface.DEFAULT, Color.WHITE, textWidth);
        StaticLayout hintLayout = buildLayout(hintText, 15f * fontScale, Typeface.DEFAULT, Color.rgb(201, 211, 218), textWidth);

        float contentHeight = titleLayout.getHeight() + scoreLayout.getHeight() + hintLayout.getHeight() + spacing * 2;
        // At least 170 dp tall, but never taller than the board minus 24 dp.
        float panelHeight = Math.max(dp(170), contentHeight + padding * 2);
        panelHeight = Math.min(board.height() - dp(24), panelHeight);

        RectF panel = new RectF(
                board.centerX() - panelWidth / 2,
                board.centerY() - panelHeight / 2,
                board.centerX() + panelWidth / 2,
                board.centerY() + panelHeight / 2
        );
        paint.setColor(Color.argb(242, 29, 35, 42));
        canvas.drawRoundRect(panel, dp(16), dp(16), paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.rgb(75, 89, 102));
        canvas.drawRoundRect(panel, dp(16), dp(16), paint);

        // The text block is centered on the board by its own height, not by the panel's clamped
        // height.
        float contentTop = board.centerY() - contentHeight / 2;
        float textLeft = panel.centerX() - textWidth / 2f;
        float y = contentTop;
        drawLayout(canvas, titleLayout, textLeft, y);
        y += titleLayout.getHeight() + spacing;
        drawLayout(canvas, scoreLayout, textLeft, y);
        y += scoreLayout.getHeight() + spacing;
        drawLayout(canvas, hintLayout, textLeft, y);
    }

    private StaticLayout buildLayout(String text, float textSize, Typeface typeface, int color, int maxWidth) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        textPaint.setColor(color);
        // Lines are centered and wrapped to maxWidth; without include padding, getHeight covers
        // only the text lines, which keeps the stacked blocks tight.
        return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, maxWidth)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .setIncludePad(false)
                .build();
    }

    private void drawLayout(Canvas canvas, StaticLayout layout, float left, float top) {
        int saveCount = canvas.save();
        // StaticLayout draws from the canvas origin, so the canvas is first moved to the block's
        // top-left corner.
        canvas.translate(left, top);
        layout.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    public void press(char key) {
        // During the crash animation the key is reported, but the game is neither restarted nor
        // turned.
        if (isCrashing()) {
            listener.onKeyPressed(key);
            return;
        }
        // After the animation, any key restarts the game: animation state is cleared, eatTime is
        // set to now so the new food pops in, and the listener gets score 0 and level 1.
        if (game.isGameOver()) {
            game.reset();
            previousBody.clear();
            lastMoveTime = 0;
            moveDuration = 220L;
            crashTime = 0;
            eatenFood = null;
            eatTime = SystemClock.uptimeMillis();
            listener.onScoreChanged(0);
            listener.onLevelChanged(1);
        }
        listener.onKeyPressed(key);
        // The same key then sets the first direction; L right after a restart is rejected because
        // the new snake faces right.
        game.changeDirection(key);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
            // Consuming ACTION_DOWN keeps the later ACTION_UP coming to this view.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - touchX;
            float dy = event.getY() - touchY;
            float threshold = 18 * getResources().getDisplayMetrics().density;
            // A swipe needs 18 dp on either axis; the larger axis wins, and a tie counts as
            // vertical. Example: dx -90 and dy 30 give L.
            if (Math.abs(dx) >= threshold || Math.abs(dy) >= threshold) {
                if (Math.abs(dx) > Math.abs(dy)) {
                    press(dx < 0 ? 'L' : 'R');
                } else {
                    press(dy < 0 ? 'U' : 'D');
                }
                performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            }
            performClick();
            return true;
        }
        // Moves and all other events are consumed; only ACTION_CANCEL returns false.
        return event.getAction() != MotionEvent.ACTION_CANCEL;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    @Override
    public void start() {
        // Guarded so a second start does not post a second tick chain; the listener gets the
        // current level first.
        if (!running) {
            running = true;
            listener.onLevelChanged(game.getLevel());
            handler.postDelayed(tick, getTickIntervalMs());
        }
    }

    @Override
    public void stop() {
        running = false;
        // Removes a pending tick; the running flag also stops any tick that still gets to run.
        handler.removeCallbacks(tick);
    }

    private long getTickIntervalMs() {
        // Drops 15 ms per level from 220 ms, floored at 145: level 1 is 220 ms, and level 6 and
        // above is 145 ms.
        return Math.max(145L, 220L - (game.getLevel() - 1) * 15L);
    }
}
