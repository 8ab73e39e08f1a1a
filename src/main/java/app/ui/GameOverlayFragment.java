/*
 * Plugs a snake game into the game-pad screen for section 12, giving it localized game-over,
 * restart and score texts, an up-arrow label and the key for that button's description.
 */
package app.ui;

import app.snake.GameListener;
import app.snake.SnakeView;

import android.content.Context;
import android.view.View;

public class GameOverlayFragment extends GamePadFragment
{
  public static GameOverlayFragment create()
  {
    return new GameOverlayFragment();
  }

  @Override
  public int getSectionId() { return 12; }

  @Override
  protected View createGameView(Context context, GameListener listener)
  {
    return new SnakeView(context, listener, getLocalizedString("Game_Over"), getLocalizedString("Game_Restart"), getLocalizedString("Game_Score"));
  }

  @Override
  protected String getUpText() { return "\u2191"; }

  @Override
  protected String getUpDescription() { return "Game_Up"; }
}
