package layout;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.prinevia.blaze.quiklight.HidingGridLayout;

/**
 * Base of the screens MainActivity shows in its content frame. Each screen sets _optionsLayout
 * once its view exists.
 */
public abstract class BaseFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    protected String mParam1;
    protected String mParam2;
    protected OnFragmentInteractionListener mListener = null;
    protected HidingGridLayout _optionsLayout = null;

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * MainActivity calls this on every touch, also before the view exists.
     */
    public void ShowOptionsLayout() {
        if (_optionsLayout != null)
            _optionsLayout.SetVisibility(View.VISIBLE);
    }
}
