/*
 * Builds a view that is only a centred text line giving the respect count kept in the app's
 * private preferences.
 */
package layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinevia.blaze.quiklight.R;

/**
 * Shows the respect count that VideoAdActivity adds to for each rewarded video.
 */
public class VideoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The count is read once as the view is built, so a later change shows only when the view
        // is built again; with nothing stored it reads 0.
        int respect = prefs.getInt(getString(R.string.preference_video_respect), 0);

        TextView respectTextView = new TextView(getActivity());
        respectTextView.setGravity(Gravity.CENTER);
        respectTextView.setText("Respect: " + respect);
        return respectTextView;
    }
}
