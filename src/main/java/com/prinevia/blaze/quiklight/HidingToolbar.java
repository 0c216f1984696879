/*
 * Toolbar that fades out and becomes GONE five seconds after it was last shown, while hiding is
 * enabled. One posted Runnable performs the fade. Showing the toolbar, receiving a VISIBLE report,
 * or re-enabling hiding removes that Runnable and posts it again, which restarts the countdown.
 * Visibility reports are forwarded to an optional listener, and SetVisibility plays a fade-in when
 * the toolbar changes from hidden to visible.
 */
package com.prinevia.blaze.quiklight;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class HidingToolbar extends Toolbar
{
    public interface OnVisibilityChangedListener {
        void OnVisibilityChanged(View v, int visibility);
    }

    private OnVisibilityChangedListener _visibilityChangedListener = null;

    private boolean _hidingEnabled = true;
    /**
     * Starts the fade_out animation and switches to GONE only in onAnimationEnd, so the toolbar
     * stays in the layout until the fade finishes.
     */
    private Runnable _runnable = new Runnable() {
        @Override
        public void run() {
            Animation fadeOutAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(fadeOutAnim);
        }
    };

    public HidingToolbar(Context context) {
        super(context);
        Initialize();
    }

    public HidingToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Initialize();
    }

    public HidingToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Initialize();
    }

    /**
     * Called from every constructor after field initializers have run, so _runnable is ready; it
     * posts the first five-second hide unless the view is in the layout editor.
     */
    public void Initialize() {
        if (!isInEditMode()) {
            if (_hidingEnabled)
                postDelayed(_runnable, 5000);
        }
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        _visibilityChangedListener = listener;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (_visibilityChangedListener != null) {
            _visibilityChangedListener.OnVisibilityChanged(changedView, visibility);
        }
        // The report can come from an ancestor as well as the toolbar itself; each VISIBLE report
        // resets the hide countdown.
        if (_hidingEnabled && visibility == VISIBLE) {
            removeCallbacks(_runnable);
            postDelayed(_runnable, 5000);
        }
    }

    /**
     * Capital-S entry point for callers. If hiding is enabled and the toolbar is already visible,
     * asking for VISIBLE just postpones the fade by five seconds; any other request is applied
     * directly, with a fade-in when it turns the toolbar visible.
     */
    public void SetVisibility(int visibility) {
        if (!_hidingEnabled || getVisibility() != VISIBLE || visibility != VISIBLE) {
            // Must be decided before setVisibility runs, since the old visibility is needed to
            // tell whether this is a change to VISIBLE.
            boolean show = (getVisibility() != visibility && visibility == VISIBLE);
            setVisibility(visibility);
            if (show) {
                Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                startAnimation(fadeInAnim);
            }
        }
        else {
            removeCallbacks(_runnable);
            postDelayed(_runnable, 5000);
        }
    }

    /**
     * Turning hiding off removes any pending fade, and turning it on posts a new five-second
     * countdown even if the toolbar is hidden; repeating the current setting is a no-op.
     */
    public void EnableHiding(boolean enable) {
        if (enable != _hidingEnabled) {
            removeCallbacks(_runnable);
            if (enable)
                postDelayed(_runnable, 5000);
            _hidingEnabled = enable;
        }
    }
}
