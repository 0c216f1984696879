/*
 * Grid layout that fades itself out and becomes GONE five seconds after it was last shown or asked
 * to stay visible, as long as hiding is enabled. A single posted Runnable drives the fade. Each
 * path that extends or cancels the countdown removes that Runnable before posting it again, so the
 * countdown restarts instead of stacking. Visibility reports go to an optional listener, and
 * SetVisibility adds a fade-in when the layout goes from hidden to visible.
 */
package com.prinevia.blaze.quiklight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;

public class HidingGridLayout extends GridLayout
{
    public interface OnVisibilityChangedListener {
        void OnVisibilityChanged(View v, int visibility);
    }

    private OnVisibilityChangedListener _visibilityChangedListener = null;

    private boolean _hidingEnabled = true;
    /**
     * Plays the platform fade_out animation and sets the layout GONE only when it ends, so the
     * layout keeps its space while it fades.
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

    public HidingGridLayout(Context context) {
        super(context);
        Initialize();
    }

    public HidingGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Initialize();
    }

    public HidingGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Initialize();
    }

    /**
     * Starts the first countdown at construction. Field initializers have already run once super()
     * returns, so _runnable exists here. This is skipped in the layout editor.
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
        // changedView may be this layout or an ancestor, so any report of VISIBLE restarts the
        // five-second countdown.
        if (_hidingEnabled && visibility == VISIBLE) {
            removeCallbacks(_runnable);
            postDelayed(_runnable, 5000);
        }
    }

    /**
     * Capitalised variant of setVisibility. With hiding on and the layout already visible, a
     * request to show only restarts the countdown; otherwise the visibility is applied, and a
     * fade-in plays only for a change to VISIBLE.
     */
    public void SetVisibility(int visibility) {
        if (!_hidingEnabled || getVisibility() != VISIBLE || visibility != VISIBLE) {
            // Computed before setVisibility, because afterwards getVisibility already returns the
            // new value.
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
     * Disabling cancels a pending fade, and enabling starts a fresh five-second countdown whatever
     * the current visibility; passing the current setting does nothing.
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
