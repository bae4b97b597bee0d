package com.zalnerio.server.base;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps one app-wide stack of activities. Neither method here ever pushes or pops an entry.
 */
public class BaseActivityForClose {
    public static Stack<Activity> activityStack = new Stack<>();
    /*
    根据指定Activity类找到堆栈里面的实例
     */
    public static <T extends Activity> T getActivity(Class<T> clz){
        // Matches the exact runtime class only, so a subclass instance is not returned. Scans from
        // the bottom of the stack, returns the first hit, or null.
        for (int i = 0,activityStackCount = activityStack.size();i < activityStackCount;i++){
            Activity act = activityStack.get(i);
            if (act.getClass() == clz) return (T)act;
        }
        return null;
    }

    /**
     * Finishes the first activity from the bottom that is of neither class and returns it, but
     * leaves it in the stack. Returns null when there is none.
     */
    public static <T> T removeActivity(Class<T> clz1, Class<T> clz2){
        for (int i = 0,activityStackCount = activityStack.size();i < activityStackCount;i++){
            Activity act = activityStack.get(i);
            if (act.getClass() != clz1 && act.getClass() != clz2) {
                act.finish();
                return (T)act;
            }
        }
        return null;
    }
}
