/*
 * Stand-in for the cocos2d-x engine's Lua bridge. No Lua game is here, so each call to a Lua
 * global function is logged and kept in a list that a run can read.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    /** Each call as "functionName:value", oldest first. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i("Cocos2dxLuaJavaBridge", luaFunctionName + "(" + value + ")");
        calls.add(luaFunctionName + ":" + value);
        return 0;
    }
}
