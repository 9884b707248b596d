package com.android.supports;

import android.content.Context;

/**
 * Stand-in for an outside SDK (package com.android.supports) that is not served and of which the
 * code holds only the start call MainActivity makes before super.onCreate: starting it does
 * nothing.
 */
public class faceboke {
    public static void init(Context context) {
    }
}
