package app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import app.common.SettingsHost;

/**
 * Dialog fragment whose onCreateView returns null, so it supplies no content view of its own.
 */
public class StatusFragment extends BaseDialogFragment
{
   private Button actionButton = null;

   private ImageView iconView = null;

   private SettingsHost model;

   private SharedPreferences.Editor prefsEditor = null;

   private int savedIndex = 0;

   @Override public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
   {
      return null;
   }

   public void setModel( final SettingsHost model )
   {
      this.model = model;
   }
}
