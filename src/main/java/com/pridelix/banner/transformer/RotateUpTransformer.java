/*
 * Swings each page about its top-center point by -15 degrees per unit of position, so position 1
 * gives -15 (counterclockwise), and resets translationX to 0 on each call.
 */
package com.pridelix.banner.transformer;

import android.view.View;

public class RotateUpTransformer extends ABaseTransformer {


    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View page, float position) {
        final float width = page.getWidth();
        final float rotation = ROT_MOD * position;

        page.setPivotX(width * 0.5f);
        page.setPivotY(0);
        page.setTranslationX(0.0f);
        page.setRotation(rotation);
    }


    @Override
    protected boolean isPagingEnabled() {
        return true;
    }


}
