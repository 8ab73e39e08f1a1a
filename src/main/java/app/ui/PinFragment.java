/*
 * Runs a four-step PIN flow held in step: the PIN in use (0), a new PIN (1), its repeat (2) and
 * the access code (3). onCreateView builds the form and picks the first step, OK hands the trimmed
 * entry to onEntered, and showStep moves between steps and clears the field. PINs are compared and
 * stored only as hashes keyed with the session's security secret.
 */
package app.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.common.DialogPayload;
import helpers.Hasher;
import model.SettingsStore;

/**
 * PIN entry: action 1 sets up a PIN, action 2 recovers it.
 * Setup asks for the PIN in use (if any; it offers recovery there), then for the new PIN twice,
 * and keeps it hashed in the session store. Recovery asks for this device's access code and
 * clears the PIN; a wrong code ends the app.
 */
public class PinFragment extends BaseFragment {
    /**
     * Must be implemented by the host activity, since getListener casts requireActivity() to it.
     */
    public interface Listener {
        void onFinishRequested();

        /** The access code of a device id. */
        String getAccessCode(String id);

        void onPinRecoveryRequested();
    }

    private static final String PIN_KEY = "pin-code";
    // The steps: the PIN in use, the new PIN, the new PIN again, the access code (recovery)
    private static final String[] PROMPTS = {"PIN_Current", "PIN_New", "PIN_Repeat", "Access_Code_Prompt"};

    private TextView prompt;
    private EditText input;
    private Button forgot;
    /**
     * Index into PROMPTS; only showStep assigns it, so the prompt, the field and the forgot button
     * always match the step.
     */
    private int step;
    /**
     * The first entry of a new PIN, kept between step 1 and step 2 so the repeat can be compared
     * with it.
     */
    private String newPin;

    public static PinFragment newInstance(int action) {
        PinFragment fragment = new PinFragment();
        Bundle args = new Bundle();
        args.putInt("action", action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
        prompt = new TextView(requireContext());
        input = new EditText(requireContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button ok = new Button(requireContext());
        ok.setText(getLocalizedString("Button_OK"));
        ok.setOnClickListener(v -> onEntered(input.getText().toString().trim()));
        forgot = new Button(requireContext());
        forgot.setText(getLocalizedString("PIN_Forgot"));
        forgot.setOnClickListener(v -> getListener().onPinRecoveryRequested());
        layout.addView(prompt);
        layout.addView(input);
        layout.addView(ok);
        layout.addView(forgot);

        // Missing arguments or a missing action key both count as action 1.
        int action = getArguments() != null ? getArguments().getInt("action", 1) : 1;
        // Action 2 starts at the access-code step. Otherwise an empty stored hash means no PIN
        // exists yet, so setup goes straight to step 1, and a stored hash starts at step 0.
        showStep(action == 2 ? 3 : getStore().getString(PIN_KEY, "").isEmpty() ? 1 : 0);
        return layout;
    }

    private void showStep(int value) {
        step = value;
        String text = getLocalizedString(PROMPTS[step]);
        if (step == 3) {
            text += "\n" + getLocalizedString("Security_Device_Id") + ": " + getDeviceId();
        }
        prompt.setText(text);
        input.setText("");
        // Recovery is offered only while the PIN in use is being asked for.
        forgot.setVisibility(step == 0 ? View.VISIBLE : View.GONE);
    }

    private void onEntered(String value) {
        switch (step) {
            case 0:
                if (hash(value).equals(getStore().getString(PIN_KEY, ""))) {
                    showStep(1);
                } else {
                    showMessage(getLocalizedString("PIN_Incorrect"));
                }
                break;
            case 1:
                // Example: "123" is refused and the step stays 1, while "1234" moves on to the
                // repeat.
                if (value.length() < 4) {
                    showMessage(getLocalizedString("PIN_Too_Short"));
                } else {
                    newPin = value;
                    showStep(2);
                }
                break;
            case 2:
                if (value.equals(newPin)) {
                    getStore().putString(PIN_KEY, hash(value));
                    close("PIN_Saved");
                } else {
                    showMessage(getLocalizedString("PIN_Mismatch"));
                    // A mismatch restarts from the first entry, not the repeat, and the next
                    // step-1 entry overwrites newPin.
                    showStep(1);
                }
                break;
            default:
                // Reached only at step 3; a correct code removes the stored hash, so the next
                // setup starts at step 1.
                if (isAccessCode(value)) {
                    getStore().remove(PIN_KEY);
                    close("PIN_Cleared");
                } else {
                    getBaseActivity().showDialog("", getLocalizedString("Access_Code_Incorrect"), new DialogPayload() {
                        @Override
                        public void onAccept() {
                            getListener().onFinishRequested();
                        }
                    }, false);
                }
                break;
        }
    }

    // As the access-code check does: the code of one of this device's ids, spaces left out
    private boolean isAccessCode(String code) {
        for (String id : getAppActivity().getDeviceList().getIds()) {
            // An empty entry never matches. Spaces are removed before comparing, so "12 34" is
            // checked as "1234" against each id's code.
            if (!code.isEmpty() && code.replace(" ", "").equals(getListener().getAccessCode(id))) {
                return true;
            }
        }
        return false;
    }

    private String getDeviceId() {
        List<String> ids = getAppActivity().getDeviceList().getIds();
        // Only the first id is shown in the recovery prompt; with no id, the text after the colon
        // is empty.
        return ids.isEmpty() ? "" : ids.get(0);
    }

    private void close(String messageKey) {
        getParentFragmentManager().popBackStack();
        showMessage(getLocalizedString(messageKey));
    }

    private String hash(String pin) {
        // Builds a new Hasher on each call, keyed with the session's secret; stored and entered
        // PINs compare equal only while that secret stays the same.
        return new Hasher(getAnalyticsContext().getSession().getSecurity().getSecret()).hash(pin);
    }

    private SettingsStore getStore() {
        return getAnalyticsContext().getStore();
    }

    private Listener getListener() {
        return (Listener) requireActivity();
    }
}
