/*
 * Declares the Tinker loader application, handing TinkerApplication's constructor the enable-all
 * flag, the delegate application class name, the loader class name and false.
 */
package com.ps.gsp.gatherstudypithy;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class MyTinkerApplication extends TinkerApplication {
    public MyTinkerApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.ps.gsp.gatherstudypithy.MyApplicationLink",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
