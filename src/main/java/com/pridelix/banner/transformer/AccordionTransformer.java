/*
 * Scales pages horizontally by their offset, anchored at the outer edge.
 */
package com.pridelix.banner.transformer;

import android.view.View;

public class AccordionTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // 页面留在原位：离开的页面向左边收拢，进入的页面从右边展开
        view.setPivotX(position < 0 ? 0 : view.getWidth());
        // Example: position -0.25 gives scale 0.75; position 0.4 gives 0.6.
        view.setScaleX(position < 0 ? 1f + position : 1f - position);
    }
}
