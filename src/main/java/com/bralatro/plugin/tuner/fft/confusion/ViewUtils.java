package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Shared view helpers of the tuner: the one toast, dp conversion, visibility and drawables by name.
 */
public class ViewUtils {
    public static Toast toast;

    public static int dpToPx(Context context, float dp) {
        return (int) (dp2px(context, dp) + 0.5f);
    }

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * INVISIBLE keeps the hidden views' space, as CursorView.setHidden does.
     */
    public static void setHidden(Boolean hide, View... views) {
        for (View view : views) {
            view.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * A drawable's id by name, 0 when there is none.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
