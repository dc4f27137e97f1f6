/*
 * Positive positions shift left by width × position, so 0.5 on a 400px page gives -200px.
 */
package com.pridelix.banner.transformer;

import android.view.View;

public class StackTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
    }
}
