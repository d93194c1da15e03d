/*
 * Builds a slide with its picture and one dark text strip at the bottom joining name, frequency
 * and language.
 */
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * STAND-IN for the daimajia slider library's TextSliderView: a slide showing its picture with the
 * name, frequency and language written over it.
 */
public class TextSliderView extends BaseSliderView {

    private String frequency = "", language = "", name = "";

    public TextSliderView(Context context) {
        super(context);
    }

    public TextSliderView frequency(String frequency) {
        this.frequency = frequency;
        return this;
    }

    public TextSliderView language(String language) {
        this.language = language;
        return this;
    }

    public TextSliderView name(String name) {
        this.name = name;
        return this;
    }

    @Override
    public View getView() {
        FrameLayout slide = new FrameLayout(context);
        slide.addView(bindImage(slide));
        TextView text = new TextView(context);
        text.setText((name + " " + frequency + " " + language).trim());
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0x99000000);
        text.setPadding(16, 8, 16, 8);
        slide.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return slide;
    }
}
