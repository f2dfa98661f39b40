/*
 * Stand-in for android-viewbadger's BadgeView (not served here): a small TextView shown over the
 * top right corner of its target view. show() puts target and badge into one FrameLayout that takes
 * the target's place in its parent; a later badge on the same target joins that FrameLayout.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    private final View target;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        setTypeface(Typeface.DEFAULT_BOLD);
        setPadding(8, 0, 8, 0);
    }

    public void show() {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container;
        if (parent instanceof FrameLayout && parent.getTag() == BadgeView.class) {
            container = (FrameLayout) parent;
            for (int i = container.getChildCount() - 1; i > 0; i--) {
                container.removeViewAt(i);
            }
        } else {
            container = new FrameLayout(getContext());
            container.setTag(BadgeView.class);
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setVisibility(View.VISIBLE);
    }
}
