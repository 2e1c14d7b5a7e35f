package com.zenbevio.util;

import android.content.Context;

public class ContextHelper {
    
    /**
     * The context is accepted but never read, so calling this has no effect.
     */
    @SuppressWarnings("unused")
    public static void init(Context context) {
        //nothing to do
    }
    
}
