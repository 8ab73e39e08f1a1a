/*
 * Buttons are built at creation from the setting picked by the "setting-index" argument, each
 * labeled with an entry and tied to the entry value at the same index, so entries and entry values
 * must line up. A tap stores that value on the setting, passes the setting to the model given
 * through setModel and closes the dialog.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Arrays;

import app.common.SettingsHost;
import app.settings.SettingItem;

/**
 * Dialog fragment with a button for each keyboard size of a setting chosen by index; the button of
 * the current size is disabled. A tap sets the size and reports it to the model.
 */
public class StatusFragment extends BaseDialogFragment
{
   private Button actionButton = null;

   private ImageView iconView = null;

   private SettingsHost model;

   private SharedPreferences.Editor prefsEditor = null;

   private int savedIndex = 0;

   public static StatusFragment newInstanceForIndex( final int index )
   {
      StatusFragment instance = new StatusFragment();
      Bundle args = new Bundle();
      args.putInt( "setting-index", index );
      instance.setArguments( args );
      return instance;
   }

   @Override public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
   {
      // The index is looked up in the app data's setting list on each creation, so it must still
      // be valid when the view is rebuilt.
      final SettingItem setting = getAppData().getSettingItems().get( requireArguments().getInt( "setting-index" ) );
      LinearLayout layout = new LinearLayout( requireContext() );
      layout.setOrientation( LinearLayout.VERTICAL );
      String[] values = setting.getEntryValues();
      // indexOf gives -1 when the current value is not among the entry values, and every button is
      // then enabled.
      savedIndex = Arrays.asList( values ).indexOf( setting.getValue() );
      for ( int i = 0; i < values.length; i++ )
      {
         // Copied into a final local so each click handler keeps its own entry value.
         final String value = values[i];
         Button button = new Button( requireContext() );
         button.setText( setting.getEntries()[i] );
         button.setEnabled( i != savedIndex );
         button.setOnClickListener( v -> {
            setting.setValue( value );
            model.onSettingChanged( setting );
            dismiss();
         } );
         layout.addView( button );
      }
      return layout;
   }

   /**
    * Must be called before any button is tapped, because the click handler calls the model.
    */
   public void setModel( final SettingsHost model )
   {
      this.model = model;
   }
}
