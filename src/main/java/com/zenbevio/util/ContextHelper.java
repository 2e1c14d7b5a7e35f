package com.zenbevio.util;

import android.content.Context;

public class ContextHelper {

    /**
     * Run on the way out: it ends the whole process.
     */
    public static final Runnable exit = new ExitRunnable();
    
    /**
     * The context is accepted but never read, so calling this has no effect.
     */
    @SuppressWarnings("unused")
    public static void init(Context context) {
        //nothing to do
    }
    
}
