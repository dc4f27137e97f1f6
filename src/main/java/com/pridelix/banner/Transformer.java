/*
 * Names page transformer classes as constants to pass to HBanner.setBannerAnimation; Accordion
 * selects AccordionTransformer.
 */
package com.pridelix.banner;

import android.support.v4.view.ViewPager;

import com.pridelix.banner.transformer.AccordionTransformer;

public class Transformer {

    public static final Class<? extends ViewPager.PageTransformer> Accordion = AccordionTransformer.class;
}
