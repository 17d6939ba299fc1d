/*
 * Sets the window animations for an activity switch through overridePendingTransition, which
 * Android applies to the transition just started or finished, so these calls go right after
 * startActivity or finish. applyEnterTransition animates the incoming screen and gives the other
 * one the "nothing" animation. applyExitTransition does the reverse for the outgoing screen. A
 * null activity or an unknown type code changes nothing. The named slide and push helpers each
 * apply one fixed pair and do not check for null.
 */
package cn.melrerix.app.util;

import android.app.Activity;

import cn.melrerix.app.R;

public class ActivityAnim {
    /**
     * Type codes accepted by applyEnterTransition and applyExitTransition.
     */
    public static final int NONE = 0;
    public static final int PUSH_LEFT = 1;
    public static final int SLIDE_TOP = 2;
    public static final int SLIDE_BOTTOM = 3;
    public static final int NO_TRANSITION = 4;

    public static void enterNone(Activity activity) {

    }

    /**
     * Example: SLIDE_BOTTOM makes the new screen slide in from the bottom while the other screen
     * uses the "nothing" animation. NONE and NO_TRANSITION both use "nothing" on both sides.
     */
    public static void applyEnterTransition(Activity activity, int type) {
        if (activity != null){
            switch (type) {
                case NONE:
                    activity.overridePendingTransition(R.anim.nothing, R.anim.nothing);
                    break;
                case SLIDE_BOTTOM:
                    activity.overridePendingTransition(R.anim.translate_bottom_in, R.anim.nothing);
                    break;
                case SLIDE_TOP:
                    activity.overridePendingTransition(R.anim.translate_top_in, R.anim.nothing);
                    break;
                case PUSH_LEFT:
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.nothing);
                    break;
                case NO_TRANSITION:
                    activity.overridePendingTransition(R.anim.nothing, R.anim.nothing);
                    break;
            }
        }
    }

    public static void exitNone(Activity activity) {

    }

    /**
     * PUSH_LEFT and NO_TRANSITION both play push_right_out on the leaving screen, while NONE uses
     * "nothing" on both sides.
     */
    public static void applyExitTransition(Activity activity, int type) {
        if (activity != null){
            switch (type) {
                case NONE:
                    activity.overridePendingTransition(R.anim.nothing, R.anim.nothing);
                    break;
                case SLIDE_BOTTOM:
                    activity.overridePendingTransition(R.anim.nothing, R.anim.translate_bottom_out);
                    break;
                case SLIDE_TOP:
                    activity.overridePendingTransition(R.anim.nothing, R.anim.translate_top_out);
                    break;
                case PUSH_LEFT:
                    activity.overridePendingTransition(R.anim.nothing, R.anim.push_right_out);
                    break;
                case NO_TRANSITION:
                    activity.overridePendingTransition(R.anim.nothing, R.anim.push_right_out);
                    break;
            }
        }
    }

    /**
     * Applies the same pair as SLIDE_BOTTOM in applyEnterTransition, logging first.
     */
    public static void slideInFromBottom(Activity a) {
        LogUtil.i(">>>>>>>translate_bottom_in");
        a.overridePendingTransition(R.anim.translate_bottom_in, R.anim.nothing);
    }

    public static void slideOutToBottom(Activity a) {
        a.overridePendingTransition(R.anim.nothing, R.anim.translate_bottom_out);
    }

    public static void slideInFromTop(Activity a) {
        a.overridePendingTransition(R.anim.translate_top_in, R.anim.nothing);
    }


    public static void slideOutToTop(Activity a) {
        a.overridePendingTransition(R.anim.nothing, R.anim.translate_top_out);
    }

    public static void pushOutToRight(Activity a) {
        a.overridePendingTransition(R.anim.nothing, R.anim.push_right_out);
    }

}
