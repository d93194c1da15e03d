/*
 * Swaps in one slide view at a time with no transition, while the library's version pages its
 * slides through a view pager with animated transitions.
 */
package com.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;

/**
 * STAND-IN for the daimajia slider library's SliderLayout: shows one slide at a time and moves on
 * to the next every setDuration milliseconds. Transformer, indicator and animation are kept but
 * not drawn.
 */
public class SliderLayout extends FrameLayout {

    public enum Transformer {Default}

    public enum PresetIndicators {Right_Bottom}

    private final ArrayList<BaseSliderView> slides = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = this::next;
    private int current = -1;
    private long duration;

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSlider(BaseSliderView slide) {
        slides.add(slide);
        if (current < 0) {
            next();
        }
    }

    private void next() {
        if (slides.isEmpty()) {
            return;
        }
        current = (current + 1) % slides.size();
        removeAllViews();
        addView(slides.get(current).getView());
        if (duration > 0) {
            handler.removeCallbacks(next);
            handler.postDelayed(next, duration);
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
        handler.removeCallbacks(next);
        handler.postDelayed(next, duration);
    }

    /**
     * Empty here, like the indicator and animation setters below, while the library applies them.
     */
    public void setPresetTransformer(Transformer transformer) {
    }

    public void setPresetIndicator(PresetIndicators indicator) {
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
