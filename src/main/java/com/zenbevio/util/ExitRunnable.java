/*
 * Runnable whose run ends the whole process with exit status zero.
 */
package com.zenbevio.util;

final class ExitRunnable implements Runnable {
    @Override
    public void run() {
        // Never returns normally, so no code after it runs.
        System.exit(0);
    }
}
