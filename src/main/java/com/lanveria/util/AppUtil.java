/*
 * Holds the process-wide flag for whether Lua has initialised, set through updateLuaHasInit.
 */
package com.lanveria.util;

public class AppUtil {
    private static final AppUtil instance = new AppUtil();
    /** Whether Lua has been loaded and heard that the splash is done. */
    private volatile boolean luaHasInit;

    public static AppUtil getInstance() {
        return instance;
    }

    /**
     * The field is volatile, so a write here is seen at once by reads on other threads.
     */
    public void updateLuaHasInit(boolean hasInit) {
        luaHasInit = hasInit;
    }
}
