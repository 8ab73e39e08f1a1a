/*
 * A four-function calculator screen whose expression lives only as the text of the expression
 * view, edited through on-screen keys, hardware keys or a clipboard paste. Nearly every edit
 * rewrites that text through ExpressionEditor and then evaluates it quietly to show a live result
 * below; errors replace the result in a red tint and set inError. Equals evaluates with errors
 * shown, moves the result into the expression and records the last operator and operand so that
 * pressing equals again repeats them. The expression, the justEvaluated flag and the repeat pair
 * are kept across recreation in the saved-instance bundle, and the layout switches between
 * side-by-side and stacked whenever the size changes.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.ImageViewCompat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import app.main.LayoutIds;
import app.main.ViewIds;
import app.util.ExpressionEditor;
import app.util.MathExpression;
import app.util.StringUtils;

public class CalculatorFragment extends BaseFragment
{
   /**
    * Set through setListener or, if the host context implements it, on attach; cleared again on
    * detach.
    */
   public interface ResultListener
   {
      /** Receives the expression, with '.' as decimal separator, when it is evaluated. */
      void onExpressionChanged( String value );
   }

   /**
    * Result text color when no error is shown; clearError restores it after ERROR_COLOR.
    */
   private static final int QUIET_COLOR = Color.rgb( 174, 190, 201 );
   private static final int BACKGROUND_COLOR = Color.rgb( 24, 26, 32 );
   private static final int DISPLAY_COLOR = Color.rgb( 31, 37, 45 );
   private static final int DISPLAY_STROKE_COLOR = Color.rgb( 57, 67, 79 );
   private static final int ERROR_COLOR = Color.rgb( 239, 153, 146 );

   /**
    * Bundle keys for the state kept by onSaveInstanceState and read back in onCreateView.
    */
   private static final String STATE_EXPRESSION = "calculator_expression";
   private static final String STATE_JUST_EVALUATED = "calculator_just_evaluated";
   private static final String STATE_REPEAT_OPERATOR = "calculator_repeat_operator";
   private static final String STATE_REPEAT_OPERAND = "calculator_repeat_operand";

   private LinearLayout root;
   private View displayCard;
   private LinearLayout buttonPanel;
   private HorizontalScrollView expressionScroll;
   private HorizontalScrollView resultScroll;
   private TextView expressionView;
   private TextView resultView;
   private ResultListener listener;
   /**
    * True only right after a successful equals; the next digit or decimal then starts a new
    * expression instead of extending the result, and a second equals repeats the last operation.
    */
   private boolean justEvaluated;
   /**
    * The default locale's decimal separator, used on the decimal key and in the expression text;
    * it is turned into '.' for the listener and normalized before evaluation.
    */
   private char decimalSeparator;
   private NumberFormat formatter;
   /**
    * Set by showError and reset by clearError; evaluateExpression and copyResult check it so an
    * error message is never taken as a result.
    */
   private boolean inError;
   /**
    * Operator and operand replayed by a repeated equals; both are empty when nothing can be
    * repeated, and every edit clears them.
    */
   private String repeatOperator = "";
   private String repeatOperand = "";

   public static CalculatorFragment newInstance()
   {
      return new CalculatorFragment();
   }

   @Override
   public int getSectionId()
   {
      return 5;
   }

   public void setListener( final ResultListener listener )
   {
      this.listener = listener;
   }

   @Override
   public void onAttach( @NonNull final Context context )
   {
      super.onAttach( context );

      // A host context that implements the listener replaces any listener set earlier through
      // setListener.
      if( context instanceof ResultListener )
         listener = (ResultListener) context;
   }

   @Nullable @Override
   public View onCreateView( @NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState )
   {
      final View view = inflater.inflate( LayoutIds.fragmentCalculator, container, false );

      // The formatter must come first because bindButtons writes decimalSeparator onto the decimal
      // key, and bindDisplay must come before bindButtons and the layout and inset hooks, since
      // all of them use root.
      initFormatter();
      bindDisplay( view );
      bindButtons( view );
      observeLayoutChanges();
      applyWindowInsets();
      bindKeyListener( view );

      String expression = "";

      if( savedInstanceState != null )
      {
         expression = savedInstanceState.getString( STATE_EXPRESSION, "" );
         justEvaluated = savedInstanceState.getBoolean( STATE_JUST_EVALUATED, false );
         repeatOperator = savedInstanceState.getString( STATE_REPEAT_OPERATOR, "" );
         repeatOperand = savedInstanceState.getString( STATE_REPEAT_OPERAND, "" );
      }

      // The restored expression is shown without evaluation, so the result line stays empty until
      // the next edit.
      showExpression( expression, false );
      // Posted so the focus request runs after the view is attached, letting the key listener
      // receive hardware keys at once.
      view.post( () -> view.requestFocus() );

      return view;
   }

   @Override
   public void onDestroyView()
   {
      // Views are dropped when the view is destroyed; getExpressionText, clearError and the scroll
      // helpers check for null, because a posted task or callback can run after this.
      root = null;
      displayCard = null;
      buttonPanel = null;
      expressionScroll = null;
      resultScroll = null;
      expressionView = null;
      resultView = null;

      super.onDestroyView();
   }

   @Override
   public void onDetach()
   {
      listener = null;

      super.onDetach();
   }

   @Override
   public void onResume()
   {
      super.onResume();

      // Takes focus again on return so hardware keys keep reaching the calculator.
      if( root != null )
         root.requestFocus();
   }

   @Override
   public void onSaveInstanceState( @NonNull final Bundle outState )
   {
      // The expression is saved exactly as displayed, with the locale separator and the display
      // minus sign.
      outState.putString( STATE_EXPRESSION, getExpressionText() );
      outState.putBoolean( STATE_JUST_EVALUATED, justEvaluated );
      outState.putString( STATE_REPEAT_OPERATOR, repeatOperator );
      outState.putString( STATE_REPEAT_OPERAND, repeatOperand );
      super.onSaveInstanceState( outState );
   }

   /**
    * The separator comes from the default locale, but the zero digit and the minus sign are forced
    * to ASCII so results use Western digits and '-', which formatResult then swaps for U+2212. The
    * pattern keeps at least one integer digit and up to eight fraction digits with no grouping,
    * e.g. 1234.5 gives "1234.5" and 2/3 gives "0.66666667".
    */
   private void initFormatter()
   {
      final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
      decimalSeparator = symbols.getDecimalSeparator();
      symbols.setZeroDigit( '0' );
      symbols.setMinusSign( '-' );

      formatter = new DecimalFormat( "#0.########", symbols );
      formatter.setGroupingUsed( false );
   }

   private void bindDisplay( final View view )
   {
      root = view.findViewById( ViewIds.calculatorRoot );
      root.setBackgroundColor( BACKGROUND_COLOR );

      displayCard = view.findViewById( ViewIds.calculatorDisplay );
      displayCard.setBackground( createRoundedBackground( DISPLAY_COLOR, DISPLAY_STROKE_COLOR, 20 ) );
      ViewCompat.setElevation( displayCard, dpToPx( 2 ) );
      // The display, like the button panel, is forced left-to-right so expressions read and scroll
      // the same way in right-to-left locales.
      ViewCompat.setLayoutDirection( displayCard, ViewCompat.LAYOUT_DIRECTION_LTR );

      expressionView = view.findViewById( ViewIds.calculatorExpression );
      expressionView.setTypeface( Typeface.DEFAULT, Typeface.BOLD );
      expressionView.setTextColor( Color.WHITE );
      expressionView.setText( "" );
      expressionView.setLayoutDirection( ViewCompat.LAYOUT_DIRECTION_LTR );
      // A long press on the expression pastes and one on the result copies; each listener returns
      // whether that worked, so a failed attempt does not consume the long press.
      expressionView.setOnLongClickListener( v -> pasteFromClipboard() );

      expressionScroll = view.findViewById( ViewIds.calculatorExpressionScroll );

      resultView = view.findViewById( ViewIds.calculatorResult );
      resultView.setTextColor( QUIET_COLOR );
      resultView.setText( "" );
      resultView.setLayoutDirection( ViewCompat.LAYOUT_DIRECTION_LTR );
      resultView.setOnLongClickListener( v -> copyResult() );

      resultScroll = view.findViewById( ViewIds.calculatorResultScroll );

      final ImageButton backspaceButton = view.findViewById( ViewIds.calculatorBackspace );
      styleIconButton( backspaceButton );
      backspaceButton.setContentDescription( getLocalizedString( "Calculator_Backspace" ) );
      backspaceButton.setOnClickListener( v ->
      {
         performHaptic( v );
         backspace();
      } );

      // A long press on backspace clears everything, as a long press on C does.
      backspaceButton.setOnLongClickListener( v ->
      {
         performHaptic( v );
         clearAll();
         return true;
      } );
   }

   private void bindKeyListener( final View view )
   {
      view.setFocusableInTouchMode( true );
      view.setOnKeyListener( ( v, keyCode, event ) -> onKeyPressed( keyCode, event ) );
   }

   private void bindButtons( final View view )
   {
      buttonPanel = view.findViewById( ViewIds.calculatorButtons );
      ViewCompat.setLayoutDirection( buttonPanel, ViewCompat.LAYOUT_DIRECTION_LTR );

      bindDigitButton( ViewIds.calculatorDigit0 );
      bindDigitButton( ViewIds.calculatorDigit1 );
      bindDigitButton( ViewIds.calculatorDigit2 );
      bindDigitButton( ViewIds.calculatorDigit3 );
      bindDigitButton( ViewIds.calculatorDigit4 );
      bindDigitButton( ViewIds.calculatorDigit5 );
      bindDigitButton( ViewIds.calculatorDigit6 );
      bindDigitButton( ViewIds.calculatorDigit7 );
      bindDigitButton( ViewIds.calculatorDigit8 );
      bindDigitButton( ViewIds.calculatorDigit9 );

      // The button text is the exact character appendOperator inserts, which is why onKeyPressed
      // maps '-', '*' and '/' to these same characters.
      bindOperatorButton( ViewIds.calculatorMultiply, "\u00D7", "Calculator_Multiply" );
      bindOperatorButton( ViewIds.calculatorDivide, "\u00F7", "Calculator_Divide" );
      bindOperatorButton( ViewIds.calculatorAdd, "+", "Calculator_Add" );
      bindOperatorButton( ViewIds.calculatorSubtract, "\u2212", "Calculator_Subtract" );

      final Button decimalButton = view.findViewById( ViewIds.calculatorDecimal );
      // Roles for styleButton: 0 for digits and the decimal key, 1 for C, ± and %, 2 for operators
      // and 3 for equals.
      styleButton( decimalButton, 0 );
      // The decimal key shows the locale separator, e.g. ',' in a locale that writes 1,5.
      decimalButton.setText( String.valueOf( decimalSeparator ) );
      decimalButton.setContentDescription( getLocalizedString( "Calculator_Decimal" ) );
      decimalButton.setOnClickListener( v ->
      {
         performHaptic( v );
         inputDecimal();
      } );

      final Button clearButton = view.findViewById( ViewIds.calculatorClear );
      clearButton.setText( "C" );
      styleButton( clearButton, 1 );
      clearButton.setContentDescription( getLocalizedString( "Calculator_Clear" ) );
      // A short tap on C clears only the last entry through ExpressionEditor.getPrefix; a long
      // press clears the whole expression.
      clearButton.setOnClickListener( v ->
      {
         performHaptic( v );
         clearEntry();
      } );

      clearButton.setOnLongClickListener( v ->
      {
         performHaptic( v );
         clearAll();
         return true;
      } );

      final Button signButton = view.findViewById( ViewIds.calculatorChangeSign );
      signButton.setText( "\u00B1" );
      styleButton( signButton, 1 );
      signButton.setContentDescription( getLocalizedString( "Calculator_Change_Sign" ) );
      signButton.setOnClickListener( v ->
      {
         performHaptic( v );
         toggleSign();
      } );

      final Button percentButton = view.findViewById( ViewIds.calculatorPercent );
      percentButton.setText( "%" );
      styleButton( percentButton, 1 );
      percentButton.setContentDescription( getLocalizedString( "Calculator_Percent" ) );
      percentButton.setOnClickListener( v ->
      {
         performHaptic( v );
         applyPercent();
      } );

      final Button equalsButton = view.findViewById( ViewIds.calculatorEquals );
      equalsButton.setText( "=" );
      styleButton( equalsButton, 3 );
      equalsButton.setContentDescription( getLocalizedString( "Calculator_Equals" ) );
      equalsButton.setOnClickListener( v ->
      {
         performHaptic( v );
         evaluateExpression();
      } );
   }

   /**
    * Each digit button carries its digit as a String tag, used both as its label and as the text
    * appended on a tap. It is looked up under root, so bindDisplay must have run first.
    */
   private void bindDigitButton( final int id )
   {
      final Button button = root.findViewById( id );
      button.setText( (String) button.getTag() );
      styleButton( button, 0 );
      button.setOnClickListener( v ->
      {
         performHaptic( v );
         appendDigits( (String) v.getTag() );
      } );
   }

   private void bindOperatorButton( final int id, final String text, final String contentDescriptionId )
   {
      final Button button = root.findViewById( id );
      button.setText( text );
      button.setContentDescription( getLocalizedString( contentDescriptionId ) );
      styleButton( button, 2 );
      button.setOnClickListener( v ->
      {
         performHaptic( v );
         appendOperator( ( (Button) v ).getText().toString() );
      } );
   }

   /**
    * Padding is 8dp on every side plus the navigation bar inset on the left, right and bottom; the
    * top gets no inset. The insets are returned unchanged, so they are not consumed.
    */
   private void applyWindowInsets()
   {
      final int padding = dpToPx( 8 );

      ViewCompat.setOnApplyWindowInsetsListener( root, ( view, insets ) ->
      {
         final Insets navigationInsets = insets.getInsets( WindowInsetsCompat.Type.navigationBars() );
         view.setPadding( padding + navigationInsets.left, padding, padding + navigationInsets.right, padding + navigationInsets.bottom );
         return insets;
      } );

      ViewCompat.requestApplyInsets( root );
   }

   private void observeLayoutChanges()
   {
      root.addOnLayoutChangeListener( ( view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ) ->
      {
         // The size passed on is the inner size, without root's padding, which the inset listener
         // may have changed.
         final int width = right - left - view.getPaddingLeft() - view.getPaddingRight();
         final int height = bottom - top - view.getPaddingTop() - view.getPaddingBottom();

         // Only a new size lays the keys out again: layoutForSize requests a layout, which would
         // call this again without end.
         if( right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop )
            layoutForSize( width, height );
      } );
   }

   /**
    * Skipped while views are gone or the size is not yet known. A width greater than the height
    * counts as wide, so a square area is laid out stacked.
    */
   private void layoutForSize( final int width, final int height )
   {
      if( root == null || width <= 0 || height <= 0 )
         return;

      final boolean wide = width > height;
      final int margin = dpToPx( 4 );

      if( wide )
      {
         // Wide: display and keys side by side, the display taking 38% of the width by weight and
         // the keys 62%.
         root.setOrientation( LinearLayout.HORIZONTAL );

         final LinearLayout.LayoutParams displayParams = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT, 0.38f );

         displayParams.setMargins( margin, margin, margin, margin );
         displayCard.setLayoutParams( displayParams );

         final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT, 0.62f );

         buttonParams.setMargins( margin, 0, margin, 0 );
         buttonPanel.setLayoutParams( buttonParams );
      }

      else
      {
         root.setOrientation( LinearLayout.VERTICAL );

         // Stacked: the display takes 30% of the height and the keys 70%.
         final LinearLayout.LayoutParams displayParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.30f );

         displayParams.setMargins( margin, margin, margin, margin );
         displayCard.setLayoutParams( displayParams );

         // Key panel width is capped at 560dp and centered, e.g. on a 1600px-wide screen at
         // density 2 the cap is 1120px, so the panel is 1120px wide with space on both sides.
         final int buttonWidth = Math.min( width, dpToPx( 560 ) );
         final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams( buttonWidth, 0, 0.70f );

         buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
         buttonParams.setMargins( margin, 0, margin, 0 );
         buttonPanel.setLayoutParams( buttonParams );
      }

      applyTextSizes( wide );
   }

   /**
    * Sizes are in sp and a little smaller when wide. The id list must match the text buttons bound
    * in bindButtons; the backspace image button has no text and is left out.
    */
   private void applyTextSizes( final boolean wide )
   {
      expressionView.setTextSize( TypedValue.COMPLEX_UNIT_SP, wide ? 36f : 40f );
      resultView.setTextSize( TypedValue.COMPLEX_UNIT_SP, wide ? 22f : 26f );

      final int textSize = wide ? 26 : 30;
      final int[] buttonIds =
         {
            ViewIds.calculatorDigit0, ViewIds.calculatorDigit1, ViewIds.calculatorDigit2, ViewIds.calculatorDigit3, ViewIds.calculatorDigit4,
            ViewIds.calculatorDigit5, ViewIds.calculatorDigit6, ViewIds.calculatorDigit7, ViewIds.calculatorDigit8, ViewIds.calculatorDigit9,
            ViewIds.calculatorMultiply, ViewIds.calculatorDivide, ViewIds.calculatorAdd, ViewIds.calculatorSubtract,
            ViewIds.calculatorClear, ViewIds.calculatorChangeSign, ViewIds.calculatorPercent, ViewIds.calculatorEquals, ViewIds.calculatorDecimal
         };

      for( final int id : buttonIds )
         ( (TextView) root.findViewById( id ) ).setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
   }

   /**
    * Actions happen only on ACTION_DOWN; for other actions, such as the key release, the method
    * reports whether the same key would be handled, so the whole press is consumed.
    */
   private boolean onKeyPressed( final int keyCode, final KeyEvent event )
   {
      if( event.getAction() != KeyEvent.ACTION_DOWN )
         return isKeyHandled( keyCode, event );

      // The Ctrl shortcuts are checked first so Ctrl+V and Ctrl+C do not fall through to other
      // checks.
      if( event.isCtrlPressed() && keyCode == KeyEvent.KEYCODE_V )
      {
         pasteFromClipboard();
         return true;
      }

      if( event.isCtrlPressed() && keyCode == KeyEvent.KEYCODE_C )
      {
         copyResult();
         return true;
      }

      // Key codes cover both the number row and the numeric keypad. With Shift the number row
      // types its symbol (Shift+8 is '*', Shift+5 is '%'), which is read below.
      final int digit = event.isShiftPressed() ? -1 : digitForKeyCode( keyCode );

      if( digit >= 0 )
      {
         appendDigits( String.valueOf( digit ) );
         return true;
      }

      // getUnicodeChar takes the meta state into account, so shifted symbols arrive here as their
      // own characters; it is 0 for keys with no character.
      final char character =
         (char) event.getUnicodeChar();

      // Both '.' and ',' insert the locale separator, whichever the locale uses.
      if( character == '.' || character == ',' )
      {
         inputDecimal();
         return true;
      }

      if( character == '+' )
      {
         appendOperator( "+" );
         return true;
      }

      // Typed '-', '*' and '/' are turned into the same characters the operator buttons insert.
      if( character == '-' )
      {
         appendOperator( "\u2212" );
         return true;
      }

      if( character == '*' )
      {
         appendOperator( "\u00D7" );
         return true;
      }

      if( character == '/' )
      {
         appendOperator( "\u00F7" );
         return true;
      }

      if( character == '%' )
      {
         applyPercent();
         return true;
      }

      if( character == '=' || keyCode == KeyEvent.KEYCODE_ENTER ||
         keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER )
      {
         evaluateExpression();
         return true;
      }

      // Forward delete also removes the last character, since there is no cursor.
      if( keyCode == KeyEvent.KEYCODE_DEL ||
         keyCode == KeyEvent.KEYCODE_FORWARD_DEL )
      {
         backspace();
         return true;
      }

      if( keyCode == KeyEvent.KEYCODE_ESCAPE )
      {
         clearAll();
         return true;
      }

      // Plain 'c' clears the entry; Escape, above, clears everything.
      if( character == 'c' || character == 'C' )
      {
         clearEntry();
         return true;
      }

      return false;
   }

   /**
    * Must accept the same keys as onKeyPressed. Unlike onKeyPressed it counts digit key codes even
    * with Shift held, so a Shift+digit release is consumed as well.
    */
   private boolean isKeyHandled( final int keyCode, final KeyEvent event )
   {
      final char character =
         (char) event.getUnicodeChar();

      return(
         ( event.isCtrlPressed() && ( keyCode == KeyEvent.KEYCODE_V || keyCode == KeyEvent.KEYCODE_C ) ) ||
         digitForKeyCode( keyCode ) >= 0 || character == '.' || character == ',' ||
         character == '+' || character == '-' || character == '*' || character == '/' ||
         character == '%' || character == '=' || character == 'c' || character == 'C' ||
         keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
         keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL ||
         keyCode == KeyEvent.KEYCODE_ESCAPE );
   }

   /**
    * Maps both the number row and the numeric keypad, e.g. KEYCODE_NUMPAD_7 gives 7; any other key
    * gives -1.
    */
   private int digitForKeyCode( final int keyCode )
   {
      if( keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 )
         return keyCode - KeyEvent.KEYCODE_0;

      if( keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9 )
         return keyCode - KeyEvent.KEYCODE_NUMPAD_0;

      return -1;
   }

   /**
    * Right after equals the typed digits start a new expression, e.g. a shown result "8" followed
    * by 3 becomes "3", not "83".
    */
   private void appendDigits( final String digits )
   {
      final String input = justEvaluated ? "" : getExpressionText();
      justEvaluated = false;
      clearRepeat();
      showExpression( input + digits, true );
   }

   /**
    * ExpressionEditor.appendChar decides whether the separator may be added to the current
    * operand.
    */
   private void inputDecimal()
   {
      final String input =
         justEvaluated ? "" : getExpressionText();

      justEvaluated = false;
      clearRepeat();
      showExpression( ExpressionEditor.appendChar( input, decimalSeparator ), true );
   }

   /**
    * Unlike digits, an operator keeps a just-evaluated result and continues from it, so after "8"
    * pressing + goes on from 8.
    */
   private void appendOperator( final String operatorText )
   {
      justEvaluated = false;
      clearRepeat();
      showExpression( ExpressionEditor.appendOperator( getExpressionText(), operatorText ), true );
   }

   private void backspace()
   {
      final String input =
         getExpressionText();

      justEvaluated = false;
      clearRepeat();

      // With nothing left to delete, only an error in the result line is cleared.
      if( StringUtils.isNotEmpty( input ) )
         showExpression( input.substring( 0, input.length() - 1 ), true );
      else
         clearError();
   }

   private void clearAll()
   {
      justEvaluated = false;
      clearRepeat();
      // Clears without evaluating, so the result line is emptied too.
      showExpression( "", false );
   }

   private void clearEntry()
   {
      justEvaluated = false;
      clearRepeat();
      showExpression( ExpressionEditor.getPrefix( getExpressionText() ), true );
   }

   private void toggleSign()
   {
      justEvaluated = false;
      clearRepeat();
      showExpression( ExpressionEditor.toggleNegative( getExpressionText() ), true );
   }

   /**
    * Does nothing on an empty expression or one ending in an operator. The start of the last
    * operand is taken from the unchanged text, and that operand is then replaced by the formatted
    * percent value; a non-finite value is ignored without a message, while a parse failure shows
    * an error.
    */
   private void applyPercent()
   {
      final String current = getExpressionText();

      if( StringUtils.isEmpty( current ) || ExpressionEditor.endsWithOperator( current ) )
         return;

      final int operandStart = ExpressionEditor.lastOperandStart( current );

      try
      {
         final double value = ExpressionEditor.percentValue( current, decimalSeparator );

         if( !isFinite( value ) )
            return;

         justEvaluated = false;
         clearRepeat();
         showExpression( current.substring( 0, operandStart ) + formatResult( value ), true );
      }

      catch( final RuntimeException exception )
      {
         showError( "Calculator_Invalid_Expression" );
      }
   }

   private void evaluateExpression()
   {
      // The listener hears about every press of equals, including presses that end in an error.
      notifyListener();

      String expression = getExpressionText();

      // Pressing equals again repeats the last operation on the previous result
      if( justEvaluated && StringUtils.isNotEmpty( repeatOperator ) && StringUtils.isNotEmpty( repeatOperand ) )
         expression += repeatOperator + repeatOperand;

      else
      {
         // A first equals records the last operator and its operand, e.g. "5+3" records "+" and
         // "3" and shows 8, so the next equals evaluates "8+3" and shows 11. Without an operator
         // the pair is cleared.
         final ExpressionEditor.OperatorSplit split =
            ExpressionEditor.splitLastOperator( expression );

         if( split != null )
         {
            repeatOperator = split.getOperator();
            repeatOperand = split.getOperand();
         }

         else
            clearRepeat();
      }

      final String result = evaluate( expression, true );

      // The result replaces the expression directly rather than through showExpression, so no new
      // live evaluation runs; clearError then empties the result line so the value is not shown
      // twice. On failure the expression stays and the error remains visible.
      if( StringUtils.isNotEmpty( result ) && !inError )
      {
         justEvaluated = true;
         expressionView.setText( result );
         scrollExpressionEnd();
         clearError();
         animateResult();
      }
   }

   /**
    * Returns the formatted result, or an empty string when there is nothing to show, and writes
    * the result or an error into the result line. With showErrors false, as during live
    * evaluation, a parse failure leaves the result line empty.
    */
   private String evaluate( final String expression, final boolean showErrors )
   {
      clearError();

      // Trailing operators are dropped so a half-typed "5+3+" still shows 8 live.
      final String clean = ExpressionEditor.trimTrailingOperators( expression );

      // A lone number or an empty expression is not evaluated. Only an explicit evaluation of
      // something ending in an operator, such as "5+", reports an error here.
      if( StringUtils.isEmpty( clean ) || !ExpressionEditor.hasOperator( clean ) )
      {
         if( showErrors && StringUtils.isNotEmpty( expression ) && ExpressionEditor.endsWithOperator( expression ) )
            showError( "Calculator_Invalid_Expression" );

         return "";
      }

      String formatted = "";

      try
      {
         // The locale separator is normalized before MathExpression parses the text.
         final double value = MathExpression.evaluate( ExpressionEditor.normalizeDecimal( clean, decimalSeparator ) );

         // An infinite value is reported as division by zero, e.g. "1÷0"; NaN, e.g. "0÷0", is
         // reported as invalid. Both are shown even during live evaluation.
         if( Double.isInfinite( value ) )
         {
            showError( "Calculator_Divide_By_Zero" );
            return "";
         }

         if( Double.isNaN( value ) )
         {
            showError( "Calculator_Invalid_Expression" );
            return "";
         }

         formatted = formatResult( value );
         resultView.setText( formatted );
         resultView.setContentDescription( formatLocalizedString( "Calculator_Result", formatted ) );
         scrollResultEnd();
         return formatted;
      }

      catch( final RuntimeException exception )
      {
         if( showErrors )
            showError( "Calculator_Invalid_Expression" );

         return formatted;
      }
   }

   private boolean isFinite( final double value )
   {
      return !Double.isInfinite( value ) && !Double.isNaN( value );
   }

   /**
    * Magnitudes below 0.000000005 round to zero at eight decimals anyway; setting them to exactly
    * 0 keeps something like -0.000000001 from showing as "-0".
    */
   private String formatResult( final double value )
   {
      // Values this close to zero are shown as 0
      final double normalized = Math.abs( value ) < 0.000000005 ? 0.0 : value;
      final String result = formatter.format( normalized );

      // The ASCII minus is swapped for U+2212 to match the subtraction character, e.g. -2.5 shows
      // as "−2.5".
      if( result.startsWith( "-" ) )
         return "\u2212" + result.substring( 1 );

      return result;
   }

   private void showExpression( final String expression, final boolean calculateResult )
   {
      expressionView.setText( expression );
      scrollExpressionEnd();

      if( calculateResult )
         evaluate( expression, false );

      else
         clearError();
   }

   /**
    * resultView can be null after onDestroyView, which is why this is checked here.
    */
   private void clearError()
   {
      inError = false;

      if( resultView != null )
      {
         resultView.setText( "" );
         resultView.setTextColor( QUIET_COLOR );
         resultView.setContentDescription( null );
      }
   }

   private void showError( final String resourceKey )
   {
      inError = true;
      final String message = getLocalizedString( resourceKey );
      resultView.setText( message );
      resultView.setTextColor( ERROR_COLOR );
      resultView.setContentDescription( message );
      scrollResultEnd();
   }

   private void animateResult()
   {
      // Any running animation is cancelled first, so rapid presses restart from 65% alpha and 98%
      // scale and ease back over 180 ms.
      expressionView.animate().cancel();
      expressionView.setAlpha( 0.65f );
      expressionView.setScaleX( 0.98f );
      expressionView.setScaleY( 0.98f );
      expressionView.animate().alpha( 1f ).scaleX( 1f ).scaleY( 1f ).setDuration( 180 ).start();
   }

   private boolean pasteFromClipboard()
   {
      final ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService( Context.CLIPBOARD_SERVICE );

      if( clipboard == null || !clipboard.hasPrimaryClip() ||
         clipboard.getPrimaryClip() == null || clipboard.getPrimaryClip().getItemCount() == 0 )
         return false;

      // Only the first clip item is read, coerced to text; ExpressionEditor.sanitize returns null
      // for text it cannot use, and an error is then shown instead.
      final CharSequence item = clipboard.getPrimaryClip().getItemAt( 0 ).coerceToText( requireContext() );
      final String input = item == null ? "" : item.toString();
      final String clean = ExpressionEditor.sanitize( input, decimalSeparator );

      if( clean == null )
      {
         showError( "Calculator_Invalid_Expression" );
         return false;
      }

      justEvaluated = false;
      clearRepeat();
      showExpression( clean, true );
      return true;
   }

   private boolean copyResult()
   {
      // Copies the result line's text as shown, with the locale separator and U+2212 minus, and
      // only when it is not an error message.
      if( resultView == null || inError || StringUtils.isEmpty( resultView.getText().toString() ) )
         return false;

      final ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService( Context.CLIPBOARD_SERVICE );

      if( clipboard == null )
         return false;

      clipboard.setPrimaryClip( ClipData.newPlainText( getLocalizedString( "Calculator_Result_Label" ), resultView.getText() ) );
      showMessage( getLocalizedString( "Text_Copied" ) );
      return true;
   }

   private void notifyListener()
   {
      String expression =
         getExpressionText();

      // In a comma locale "1,5+2" is reported as "1.5+2"; the operator characters are passed as
      // they are.
      if( decimalSeparator != '.' )
         expression = expression.replace( decimalSeparator, '.' );

      if( StringUtils.isNotEmpty( expression ) && listener != null )
         listener.onExpressionChanged( expression );
   }

   private void clearRepeat()
   {
      repeatOperator = "";
      repeatOperand = "";
   }

   /**
    * Posted so the scroll happens after the new text has been laid out and the full width is
    * known.
    */
   private void scrollExpressionEnd()
   {
      if( expressionScroll != null )
         expressionScroll.post( () -> expressionScroll.fullScroll( View.FOCUS_RIGHT ) );
   }

   private void scrollResultEnd()
   {
      if( resultScroll != null )
         resultScroll.post( () -> resultScroll.fullScroll( View.FOCUS_RIGHT ) );
   }

   private void performHaptic( final View view )
   {
      view.performHapticFeedback( HapticFeedbackConstants.KEYBOARD_TAP );
   }

   private String getExpressionText()
   {
      if( expressionView == null )
         return "";

      return expressionView.getText().toString();
   }

   /**
    * Role 3 is equals, 2 operators, 1 the C, ± and % keys, and any other value the plain digit
    * style; only role 0 uses normal weight, and all others are bold. The 48dp minimum height is
    * set through both the TextView and View setters.
    */
   private void styleButton( final Button button, final int role )
   {
      final int normal;
      final int pressed;
      final int stroke;
      final int text = Color.rgb( 238, 244, 247 );

      if( role == 3 )
      {
         normal = Color.rgb( 31, 130, 116 );
         pressed = Color.rgb( 42, 158, 140 );
         stroke = Color.rgb( 76, 177, 158 );
      }

      else if( role == 2 )
      {
         normal = Color.rgb( 38, 78, 94 );
         pressed = Color.rgb( 52, 102, 122 );
         stroke = Color.rgb( 73, 125, 145 );
      }

      else if( role == 1 )
      {
         normal = Color.rgb( 64, 59, 62 );
         pressed = Color.rgb( 91, 75, 78 );
         stroke = Color.rgb( 111, 88, 91 );
      }

      else
      {
         normal = Color.rgb( 43, 51, 61 );
         pressed = Color.rgb( 70, 84, 99 );
         stroke = Color.rgb( 78, 93, 108 );
      }

      button.setTextColor( text );
      button.setTypeface( Typeface.DEFAULT, role == 0 ? Typeface.NORMAL : Typeface.BOLD );
      button.setGravity( Gravity.CENTER );
      button.setIncludeFontPadding( false );
      button.setPadding( 0, 0, 0, 0 );
      button.setMinWidth( 0 );
      button.setMinHeight( dpToPx( 48 ) );
      button.setMinimumWidth( 0 );
      button.setMinimumHeight( dpToPx( 48 ) );
      button.setAllCaps( false );
      button.setBackground( createButtonBackground( normal, pressed, stroke ) );
      ViewCompat.setElevation( button, dpToPx( 2 ) );
   }

   private void styleIconButton( final ImageButton button )
   {
      button.setBackground( createButtonBackground( Color.rgb( 43, 51, 61 ), Color.rgb( 70, 84, 99 ), Color.rgb( 78, 93, 108 ) ) );
      ImageViewCompat.setImageTintList( button, ColorStateList.valueOf( Color.rgb( 238, 244, 247 ) ) );
      ViewCompat.setElevation( button, dpToPx( 2 ) );
   }

   /**
    * The pressed state must be added first, because StateListDrawable uses the first matching
    * entry and the empty state set matches every state.
    */
   private StateListDrawable createButtonBackground( final int normal, final int pressed, final int stroke )
   {
      final StateListDrawable drawable = new StateListDrawable();

      drawable.addState( new int[]
         {
            android.R.attr.state_pressed
         }, createRoundedBackground( pressed, brighten( stroke ), 18 ) );

      drawable.addState( new int[ 0 ], createRoundedBackground( normal, stroke, 18 ) );
      return drawable;
   }

   private GradientDrawable createRoundedBackground( final int color, final int stroke, final int radiusDp )
   {
      final GradientDrawable drawable = new GradientDrawable();
      drawable.setShape( GradientDrawable.RECTANGLE );
      drawable.setColor( color );
      drawable.setStroke( dpToPx( 1 ), stroke );
      drawable.setCornerRadius( dpToPx( radiusDp ) );
      return drawable;
   }

   /**
    * Adds 24 to each channel, capped at 255, e.g. (76, 177, 158) becomes (100, 201, 182).
    */
   private int brighten( final int color )
   {
      final int delta = 24;
      return Color.rgb(
         Math.min( 255, Color.red( color ) + delta ),
         Math.min( 255, Color.green( color ) + delta ),
         Math.min( 255, Color.blue( color ) + delta ) );
   }
}
