/*
 * Stand-in for the Lanveria game engine's activity (the engine itself, its GL view and its Lua
 * runtime are not part of this project). It gives the shell what it calls: the GL view that takes
 * key presses, the app creation hook, the Lua thread (here the main looper) and call_lua, which
 * only logs the Lua function it would call, since no Lua scripts run here.
 */
package com.lanveria.engine.made;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;

public class AppActivity extends Activity {
    public static final String LUA_TAG = "call_lua";
    private static AppActivity instance;
    private final Handler luaHandler = new Handler(Looper.getMainLooper());
    public View mGLView;

    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    protected void CreateApp(Bundle savedInstanceState) {
        onBeforeInitGL(savedInstanceState);
        mGLView = new View(this) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                return AppActivity.this.onKeyDown(keyCode, event);
            }
        };
        mGLView.setFocusable(true);
        setContentView(mGLView);
    }

    protected void onBeforeInitGL(Bundle savedInstanceState) {
    }

    protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (onHandleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Called by the engine when Lua has left a call for Java. */
    public void OnLuaCall() {
    }

    public void runOnLuaThread(Runnable runnable) {
        luaHandler.post(runnable);
    }

    public void call_lua(String fn) {
        Log.i(LUA_TAG, fn);
    }

    protected void showDialog(String title, String message) {
    }

    public void terminateProcess() {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public String getImagePath() {
        File dir = new File(getFilesDir(), "images");
        dir.mkdirs();
        return dir.getPath();
    }
}
