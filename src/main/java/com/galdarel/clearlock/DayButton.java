/*
 * Makes a button that switches between a selected and an unselected look on each click. It swaps
 * between two preloaded backgrounds and between white and secondary text colour. The flag lives in
 * its own field, which isSelected reads and setSelected sets without a click.
 */
package com.galdarel.clearlock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class DayButton extends Button {

    private Drawable backgroundOn;
    private Drawable backgroundOff;
    private Context context;
    private boolean selected = false;

    public DayButton(Context context){
        super(context);
        this.context = context;
        setUp();
    }

    public DayButton(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        setUp();
    }

    /**
     * Loads both drawables once and reuses them on every toggle; each constructor calls this only
     * after storing context, which it needs.
     */
    private void setUp(){
        backgroundOn = context.getResources().getDrawable(R.drawable.day_button_on_background);
        backgroundOff = context.getResources().getDrawable(R.drawable.day_button_off_background);

        setBackground(backgroundOff);
        setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = !selected;
                if (selected)
                {
                    setBackground(backgroundOn);
                    setTextColor(Color.WHITE);
                }
                else
                {
                    setBackground(backgroundOff);
                    setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));

                }
            }
        });
    }

    /**
     * Overrides View's selection methods but never calls super, so the View's built-in selected
     * state stays unchanged.
     */
    public boolean isSelected(){
        return selected;
    }

    public void setSelected(boolean selected) {
        if (selected) {
            setBackground(backgroundOn);
            setTextColor(Color.WHITE);
        } else {
            setBackground(backgroundOff);
            setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
        }
        this.selected = selected;
    }
}
