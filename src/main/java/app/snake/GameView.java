/*
 * Draws and drives a falling-block game on an Android View. A Handler on the main looper posts
 * tickRunnable, which steps the TetrisGame at a level-based interval, while touch gestures become
 * key characters passed to press. Both paths capture the piece row, next piece, score and level
 * before changing the game, then start a drop or line-clear animation and report only changed
 * values to the GameListener. onDraw lays out an 11x20 board and paints the locked cells with the
 * active piece eased between rows, or the line-clear flash, and keeps requesting frames while
 * running. start begins ticking; stop halts it without resetting the game.
 */
package app.snake;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

public class GameView extends View implements GameController {
    private static final int BACKGROUND_COLOR = Color.rgb(24, 26, 32);
    private static final int BOARD_COLOR = Color.rgb(14, 17, 24);
    private static final int BORDER_COLOR = Color.rgb(58, 67, 82);
    /**
     * Indexed by the 1-based piece type from TetrisGame; entry 0 is transparent to match the
     * grid's empty value, so the table holds one entry per shape plus one.
     */
    private static final int[] PIECE_COLORS = new int[]{
            Color.TRANSPARENT,
            Color.rgb(220, 96, 76),
            Color.rgb(98, 178, 156),
            Color.rgb(230, 184, 106),
            Color.rgb(126, 105, 171),
            Color.rgb(207, 96, 127),
            Color.rgb(89, 136, 203),
            Color.rgb(178, 139, 77),
            Color.rgb(120, 166, 84)};

    private final GameListener listener;
    private final String titleText;
    private final String subtitleText;
    private final String scoreFormat;
    /**
     * The tick runnable is posted to the main looper, the same thread that delivers touch and draw
     * callbacks, so game state is read and changed on one thread.
     */
    private final TetrisGame game = new TetrisGame();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Paint; each drawing step sets its own style, colour and stroke, and helpers set
     * the style back to FILL when they finish.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each run reschedules itself, so the single post in start keeps the loop going until running
     * turns false. The delay is recomputed each time, so a level change speeds up the very next
     * tick.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // While the clear animation plays, the game is frozen and the tick only repaints and
            // waits.
            if (isClearing()) {
                invalidate();
                handler.postDelayed(this, getTickIntervalMs());
                return;
            }
            // Captured before step so the fall can be animated and only changed values are sent to
            // the listener.
            int oldPieceY = game.getPieceY();
            int oldNextPiece = game.getNextPiece();
            int oldScore = game.getScore();
            int oldLevel = game.getLevel();
            game.step();
            startDrop(oldPieceY, getTickIntervalMs());
            // Runs after startDrop so a fresh clear can switch off the drop animation just set up.
            beginLineClear();
            // The next piece changes only when a lock spawns a new piece; if the new draw repeats
            // the same type, the preview is identical and no push is needed.
            if (game.getNextPiece() != oldNextPiece) {
                pushBoard();
            }
            notifyScore(oldScore);
            notifyLevel(oldLevel);
            invalidate();
            handler.postDelayed(this, getTickIntervalMs());
        }
    };

    /**
     * Position of the last ACTION_DOWN, compared with ACTION_UP to classify the gesture.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Set by start and cleared by stop; it gates tick rescheduling and the per-frame redraw
     * request in onDraw.
     */
    private boolean running;
    /**
     * Drop animation state: the row the piece is drawn from, the start time in uptime millis (0
     * means no animation) and the duration.
     */
    private int animFromY;
    private long animStartMs;
    private long animDurationMs;
    /**
     * Board snapshot from the latest line clear; it is non-null only while the 340 ms clear
     * animation runs and is dropped lazily by isClearing.
     */
    private TetrisGame.LineClear clearing;
    private long clearStartMs;

    public GameView(Context context, GameListener listener,
                    String titleText, String subtitleText, String scoreFormat) {
        super(context);
        this.listener = listener;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.scoreFormat = scoreFormat;
        setBackgroundColor(BACKGROUND_COLOR);
        setFocusable(true);
    }

    @Override
    public void start() {
        // The guard keeps a second start from posting a second tick loop.
        if (!running) {
            running = true;
            // Preview and level are pushed on every start so the listener shows current state; the
            // score is not re-sent here.
            pushBoard();
            listener.onLevelChanged(game.getLevel());
            handler.postDelayed(tickRunnable, getTickIntervalMs());
        }
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(tickRunnable);
    }

    @Override
    public void press(char key) {
        // During a clear, keys are reported to the listener but not applied to the game.
        if (isClearing()) {
            listener.onKeyPressed(key);
            return;
        }
        // Once the game is over, any key restarts it. The game resets, animations are cleared, and
        // the listener gets score 0, level 1 and the new preview; then the same key is applied to
        // the fresh game.
        if (game.isGameOver()) {
            game.reset();
            animFromY = game.getPieceY();
            animStartMs = 0;
            clearing = null;
            listener.onScoreChanged(0);
            listener.onLevelChanged(1);
            pushBoard();
        }
        listener.onKeyPressed(key);
        // 'L' and 'R' shift one column, 'D' moves down one row or locks, and 'U' or any other
        // character rotates.
        switch (key) {
            case 'L':
                game.moveLeft();
                break;
            case 'R':
                game.moveRight();
                break;
            case 'D':
                int oldPieceY = game.getPieceY();
                int oldNextPiece = game.getNextPiece();
                int oldScore = game.getScore();
                int oldLevel = game.getLevel();
                game.drop();
                // A manual drop uses a fixed 75 ms fall animation instead of the tick interval.
                startDrop(oldPieceY, 75);
                beginLineClear();
                if (game.getNextPiece() != oldNextPiece) {
                    pushBoard();
                }
                notifyScore(oldScore);
                notifyLevel(oldLevel);
                break;
            default:
                game.rotate();
                break;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float horizontalPadding = dp(8);
        float verticalPadding = dp(16);
        float availableWidth = Math.max(0, getWidth() - horizontalPadding * 2);
        float availableHeight = Math.max(0, getHeight() - verticalPadding * 2);
        // Cells must fit 11 columns and 20 rows in the padded area. For example, a 1080x1920 view
        // at density 3 leaves 1032x1824, giving min(93.8, 91.2) = 91.2 px per cell, so here height
        // limits the board.
        float cellSize = Math.min(availableWidth / 11f, availableHeight / 20f);
        // A zero or negative size, as before layout or in a tiny view, draws nothing.
        if (cellSize <= 0) {
            return;
        }

        float boardWidth = cellSize * 11;
        float boardHeight = cellSize * 20;
        // Centring uses the full view size, so the padding only bounds the cell size.
        float boardLeft = (getWidth() - boardWidth) / 2f;
        float boardTop = (getHeight() - boardHeight) / 2f;
        RectF board = new RectF(boardLeft, boardTop, boardLeft + boardWidth, boardTop + boardHeight);
        float radius = dp(12);

        paint.setStyle(Paint.Style.FILL);
        // A translucent copy shifted down 3 dp acts as a shadow under the board.
        paint.setColor(Color.argb(85, 0, 0, 0));
        RectF boardShadow = new RectF(board);
        boardShadow.offset(0, dp(3));
        canvas.drawRoundRect(boardShadow, radius, radius, paint);
        paint.setColor(BOARD_COLOR);
        canvas.drawRoundRect(board, radius, radius, paint);

        // Read once so the board is drawn in a single mode even if the 340 ms window ends during
        // this frame.
        boolean isClearing = isClearing();
        // The clip keeps grid lines and any piece cells above the top edge inside the board;
        // restoreToCount removes it before the border is stroked.
        int clipState = canvas.save();
        canvas.clipRect(board);
        drawGrid(canvas, board, cellSize);
        if (isClearing) {
            drawClearingBoard(canvas, boardLeft, boardTop, cellSize);
            drawClearingRows(canvas, board, cellSize);
        } else {
            drawLockedBoard(canvas, boardLeft, boardTop, cellSize);
            drawActivePiece(canvas, boardLeft, boardTop, cellSize);
        }
        canvas.restoreToCount(clipState);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(BORDER_COLOR);
        canvas.drawRoundRect(board, radius, radius, paint);
        paint.setStyle(Paint.Style.FILL);

        // Returning here skips the frame request, so frames stop while the game-over panel shows.
        if (game.isGameOver()) {
            drawGameOver(canvas, board, radius);
            return;
        }
        // Requesting the next frame on every draw keeps the drop and clear animations moving
        // between ticks.
        if (running) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for ACTION_DOWN is what lets the view receive the matching ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - touchDownX;
            float dy = event.getY() - touchDownY;
            float slop = dp(24);
            // A short tap rotates; otherwise the dominant swipe axis picks the move.
            if (Math.abs(dx) < slop && Math.abs(dy) < slop) {
                press('U');
                // Only taps go through performClick, so accessibility click handling sees them as
                // clicks.
                performClick();
                return true;
            }
            // For example, dx = -120 with dy = 30 gives 'L', and dx = 10 with dy = 200 gives 'D';
            // an upward swipe sends 'U', which rotates like a tap.
            if (Math.abs(dx) > Math.abs(dy)) {
                press(dx < 0 ? 'L' : 'R');
            } else {
                press(dy < 0 ? 'U' : 'D');
            }
            return true;
        }
        // Other actions, such as moves, are consumed so the gesture keeps arriving; only
        // ACTION_CANCEL returns false.
        return event.getAction() != MotionEvent.ACTION_CANCEL;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    private void pushBoard() {
        // A new 4x4 array is built on each push, so the listener may keep it without it changing
        // later.
        boolean[][] next = new boolean[4][4];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                next[row][col] = game.isNextCell(row, col);
            }
        }
        listener.onBoardChanged(game.getNextPiece(), next);
    }

    /**
     * Both notify helpers compare against the value captured before the move and call the listener
     * only on a change.
     */
    private void notifyScore(int previousScore) {
        if (game.getScore() != previousScore) {
            listener.onScoreChanged(game.getScore());
        }
    }

    private void notifyLevel(int previousLevel) {
        if (game.getLevel() != previousLevel) {
            listener.onLevelChanged(game.getLevel());
        }
    }

    private void drawGrid(Canvas canvas, RectF board, float cellSize) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        paint.setColor(Color.argb(25, 205, 218, 235));
        // Loops start at 1 and stop before 11 and 20, so only inner dividers are drawn; the outer
        // edge comes from the border stroke in onDraw.
        for (int col = 1; col < 11; col++) {
            float x = board.left + col * cellSize;
            canvas.drawLine(x, board.top, x, board.bottom, paint);
        }
        for (int row = 1; row < 20; row++) {
            float y = board.top + row * cellSize;
            canvas.drawLine(board.left, y, board.right, y, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawLockedBoard(Canvas canvas, float boardLeft, float boardTop, float cellSize) {
        for (int row = 0; row < 20; row++) {
            for (int col = 0; col < 11; col++) {
                int type = game.getCell(row, col);
                if (type == 0) {
                    continue;
                }
                // Locked cells are darkened to 82% so the active piece stands out; for example,
                // (220, 96, 76) becomes (180, 79, 62).
                drawCell(canvas, boardLeft + col * cellSize, boardTop + row * cellSize,
                        cellSize, darken(PIECE_COLORS[type], 0.82f), false);
            }
        }
    }

    /**
     * Draws the snapshot taken before rows were removed, so the cleared rows stay visible under
     * the flash rather than the already compacted grid.
     */
    private void drawClearingBoard(Canvas canvas, float boardLeft, float boardTop, float cellSize) {
        if (clearing == null) {
            return;
        }
        for (int row = 0; row < 20; row++) {
            for (int col = 0; col < 11; col++) {
                int type = clearing.getCell(row, col);
                if (type == 0) {
                    continue;
                }
                drawCell(canvas, boardLeft + col * cellSize, boardTop + row * cellSize,
                        cellSize, darken(PIECE_COLORS[type], 0.82f), false);
            }
        }
    }

    // Cleared rows flash white, then fade into the board colour.
    private void drawClearingRows(Canvas canvas, RectF board, float cellSize) {
        float progress = getLineClearAnimationProgress();
        // sin(progress * 3π) reaches zero at 0, 1/3, 2/3 and 1, so its absolute value gives three
        // flashes, and whiteAlpha swings between 65 and 215.
        float pulse = (float) Math.abs(Math.sin(progress * Math.PI * 3));
        float whiteAlpha = 65 + pulse * 150;
        int hideColor = BOARD_COLOR;
        for (int row = 0; row < 20; row++) {
            if (clearing == null || !clearing.isRowCleared(row)) {
                continue;
            }
            float top = board.top + row * cellSize;
            RectF rowRect = new RectF(board.left, top, board.right, top + cellSize);
            // From 58% on, the flash gives way to a board-coloured cover whose alpha climbs from 0
            // to 230; at progress 0.79 it is 230 * 0.5 = 115.
            if (progress < 0.58f) {
                paint.setColor(Color.argb((int) whiteAlpha, 255, 255, 255));
            } else {
                int hideAlpha = (int) (230 * ((progress - 0.58f) / 0.42f));
                paint.setColor(Color.argb(hideAlpha,
                        Color.red(hideColor), Color.green(hideColor), Color.blue(hideColor)));
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rowRect, paint);
        }
    }

    private void drawActivePiece(Canvas canvas, float boardLeft, float boardTop, float cellSize) {
        // The row may be fractional during a drop animation, while the column is always whole.
        float drawY = getAnimatedPieceY();
        int type = game.getPieceType();
        int color = PIECE_COLORS[type];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                if (!game.isPieceCell(row, col)) {
                    continue;
                }
                float x = boardLeft + (game.getPieceX() + col) * cellSize;
                float y = boardTop + (drawY + row) * cellSize;
                // A cell whose bottom edge is at or above the board top is skipped, so a piece
                // spawned at row -1 hides its top shape row.
                if (y + cellSize > boardTop) {
                    drawCell(canvas, x, y, cellSize, color, true);
                }
            }
        }
    }

    private void drawCell(Canvas canvas, float x, float y, float size, int color, boolean active) {
        // The inset is at least 1 dp or 6.5% of the cell, leaving a gap so neighbouring cells read
        // as separate blocks.
        float inset = Math.max(dp(1), size * 0.065f);
        float radius = size * 0.13f;
        RectF cell = new RectF(x + inset, y + inset, x + size - inset, y + size - inset);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRoundRect(cell, radius, radius, paint);

        // Light lines along the top and left and dark ones along the bottom and right form a
        // bevel; the active piece gets a brighter, thicker highlight.
        float highlight = Math.max(dp(2), size * 0.15f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(active ? 1.5f : 1));
        paint.setColor(Color.argb(active ? 150 : 90, 255, 255, 255));
        canvas.drawLine(cell.left + highlight, cell.top + highlight,
                cell.right - highlight, cell.top + highlight, paint);
        canvas.drawLine(cell.left + highlight, cell.top + highlight,
                cell.left + highlight, cell.bottom - highlight, paint);

        paint.setColor(Color.argb(85, 0, 0, 0));
        canvas.drawLine(cell.left + highlight, cell.bottom - highlight,
                cell.right - highlight, cell.bottom - highlight, paint);
        canvas.drawLine(cell.right - highlight, cell.top + highlight,
                cell.right - highlight, cell.bottom - highlight, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Dims the board, then draws a panel centred on it holding the title, the formatted score and
     * the subtitle, stacked with 8 dp gaps.
     */
    private void drawGameOver(Canvas canvas, RectF board, float radius) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(175, 0, 0, 0));
        canvas.drawRoundRect(board, radius, radius, paint);

        // The panel is at most 320 dp wide, or 16 dp in from each view edge if that is narrower.
        // Text wraps 20 dp inside each panel edge, with the width kept at least 1 for
        // StaticLayout.
        float width = Math.min(getWidth() - dp(32), dp(320));
        // scaledDensity applies the user's font scale to the text sizes, which dp alone would not.
        float density = getResources().getDisplayMetrics().scaledDensity;
        float spacing = dp(8);
        int textWidth = Math.max(1, Math.round(width - dp(40)));
        // scoreFormat needs one integer conversion, such as %d, for the score; a mismatched
        // conversion makes String.format throw.
        String score = String.format(Locale.getDefault(), scoreFormat, game.getScore());
        StaticLayout titleLayout = makeLayout(titleText, 32 * density, Typeface.DEFAULT_BOLD,
                Color.WHITE, textWidth);
        StaticLayout scoreLayout = makeLayout(score, 18 * density, Typeface.DEFAULT,
                Color.WHITE, textWidth);
        StaticLayout subtitleLayout = makeLayout(subtitleText, 15 * density, Typeface.DEFAULT,
                Color.rgb(201, 211, 218), textWidth);
        float contentHeight = titleLayout.getHeight()
                + scoreLayout.getHeight()
                + subtitleLayout.getHeight()
                + spacing * 2;
        // Height is content plus 40 dp but at least 170 dp, and never more than the board height
        // minus 24 dp.
        float height = Math.max(dp(170), contentHeight + dp(40));
        height = Math.min(board.height() - dp(24), height);

        RectF panel = new RectF(board.centerX() - width / 2, board.centerY() - height / 2,
                board.centerX() + width / 2, board.centerY() + height / 2);
        paint.setColor(Color.argb(242, 29, 35, 42));
        canvas.drawRoundRect(panel, dp(16), dp(16), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.rgb(75, 89, 102));
        canvas.drawRoundRect(panel, dp(16), dp(16), paint);

        // The text block is centred on the board by its own height, independent of the panel's
        // minimum height.
        float y = board.centerY() - contentHeight / 2;
        float textLeft = panel.centerX() - textWidth / 2f;
        drawLayout(canvas, titleLayout, textLeft, y);
        y += titleLayout.getHeight() + spacing;
        drawLayout(canvas, scoreLayout, textLeft, y);
        y += scoreLayout.getHeight() + spacing;
        drawLayout(canvas, subtitleLayout, textLeft, y);
    }

    // Interpolates the piece between its previous and current row while a drop animation runs.
    private float getAnimatedPieceY() {
        float targetY = game.getPieceY();
        // An animStartMs of 0 marks no active animation.
        if (animStartMs == 0 || animDurationMs <= 0) {
            return targetY;
        }
        // Example: falling from row 4 to 5 with a 550 ms tick, 275 ms in gives progress 0.5 and
        // draws at 4.5; after 550 ms the clamp holds it at 5.
        float progress = (SystemClock.uptimeMillis() - animStartMs) / (float) animDurationMs;
        progress = Math.min(1f, progress);
        return animFromY + (targetY - animFromY) * progress;
    }

    private float getLineClearAnimationProgress() {
        // The clear lasts 340 ms, the same constant that ends it in isClearing.
        float progress = (SystemClock.uptimeMillis() - clearStartMs) / 340f;
        return Math.min(1f, Math.max(0f, progress));
    }

    private long getTickIntervalMs() {
        // The interval shortens by 45 ms per level from 550 ms and bottoms out at 190 ms: level 1
        // is 550, level 5 is 370, and level 9 and above give 190.
        return Math.max(190, 550 - (game.getLevel() - 1) * 45L);
    }

    // Animates only a one-row fall; any other change snaps to the new position.
    private void startDrop(int previousY, long durationMs) {
        int currentY = game.getPieceY();
        // A lock followed by a spawn, or a blocked move, changes the row by something other than
        // +1 and snaps without animation.
        if (currentY == previousY + 1) {
            animFromY = previousY;
            animDurationMs = durationMs;
            animStartMs = SystemClock.uptimeMillis();
        } else {
            animFromY = currentY;
            animStartMs = 0;
        }
    }

    /**
     * Takes the game's pending clear once; when there is one, it starts the 340 ms timer and stops
     * any drop animation.
     */
    private void beginLineClear() {
        TetrisGame.LineClear lines = game.takeClearedLines();
        if (lines != null) {
            clearing = lines;
            clearStartMs = SystemClock.uptimeMillis();
            animStartMs = 0;
        }
    }

    /**
     * Has a side effect: once 340 ms have passed it drops the snapshot, so every caller that
     * checks it also ends the clear.
     */
    private boolean isClearing() {
        if (clearing == null) {
            return false;
        }
        if (SystemClock.uptimeMillis() - clearStartMs >= 340) {
            clearing = null;
            return false;
        }
        return true;
    }

    private int darken(int color, float factor) {
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        // The clamp to 255 only matters for factors above 1.
        return Color.rgb(Math.min(255, r), Math.min(255, g), Math.min(255, b));
    }

    private StaticLayout makeLayout(String text, float textSize, Typeface typeface,
                                    int color, int width) {
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        textPaint.setColor(color);
        // Centred within the given width; setIncludePad(false) keeps each height to the text
        // lines, which the panel sums.
        return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .setIncludePad(false)
                .build();
    }

    private void drawLayout(Canvas canvas, StaticLayout layout, float left, float top) {
        // Save, translate and restore let a layout drawn at its origin appear at left, top without
        // shifting later drawing.
        int count = canvas.save();
        canvas.translate(left, top);
        layout.draw(canvas);
        canvas.restoreToCount(count);
    }

    private float dp(float value) {
        // Converts density-independent pixels to pixels; at density 3, dp(8) is 24 px.
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Maps a 1-based piece type to its colour for callers outside the view; type 0 gives
     * transparent, and anything outside 0 to 8 throws ArrayIndexOutOfBoundsException.
     */
    public static int pieceColor(int type) {
        return PIECE_COLORS[type];
    }
}
