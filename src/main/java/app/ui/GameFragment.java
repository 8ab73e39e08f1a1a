/*
 * Game screen built on GamePadFragment. It supplies the GameView with its localized game-over,
 * restart and score texts, the up key's label and description key, and which held keys repeat.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import app.snake.GameListener;
import app.snake.GameView;

/**
 * The falling-blocks start screen.
 */
public class GameFragment extends GamePadFragment
{
  public static GameFragment newInstance()
  {
    return new GameFragment();
  }

  @Override
  public int getSectionId() { return 11; }

  @Override
  protected View createGameView(Context context, GameListener listener)
  {
    // The texts are resolved once, when the view is created.
    return new GameView(context, listener, getLocalizedString("Game_Over"), getLocalizedString("Game_Restart"), getLocalizedString("Game_Score"));
  }

  @Override
  protected String getUpText() { return "\u21bb"; }

  @Override
  protected String getUpDescription() { return "Game_Up"; }

  /** Moving left, right and down repeat while held; rotating does not. */
  @Override
  protected boolean isRepeatable(char key) { return key == 'L' || key == 'R' || key == 'D'; }
}
