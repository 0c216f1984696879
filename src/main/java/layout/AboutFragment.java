/*
 * Shows an About dialog: an AlertDialog titled with the app name, holding a fixed one-line message
 * and an Ok button with no listener, which simply closes the dialog when pressed.
 */
package layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.prinevia.blaze.quiklight.R;

/**
 * About dialog, shown over the current screen.
 */
public class AboutFragment extends DialogFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage("LED torch, screen light, strobe, Morse code and police lights.")
                .setPositiveButton("Ok", null)
                .create();
    }
}
