/*
 * Singleton hook for starting background services; its init has an empty body, so calling it has
 * no effect.
 */
package com.lanveria.entity.service;

/**
 * Starts the game's background services; this shell has none of its own to start.
 */
public class ServiceHelper {
    private static final ServiceHelper instance = new ServiceHelper();

    public static ServiceHelper getInstance() {
        return instance;
    }

    public void init() {
    }
}
