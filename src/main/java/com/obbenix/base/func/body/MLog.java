/*
 * Mirrors the android.util.Log call shapes (v, i, d, w, e, wtf) plus sout, but every body is
 * empty. A call compiles and its arguments are still evaluated, yet nothing is written anywhere.
 */
package com.obbenix.base.func.body;

/**
 * 日志工具,调用不输出任何内容
 */
public class MLog {
    /**
     * A String argument picks the String overload and any other object picks this one; both do
     * nothing.
     */
    public static void sout(Object msg){
    }
    public static void sout(String msg){
    }

    public static void v(String tag, String msg) {
    }

    public static void v(String tag, String msg, Throwable tr) {
    }

    public static void i(String tag, String msg) {
    }

    public static void i(String tag, String msg, Throwable tr) {
    }

    public static void d(String tag, String msg) {
    }

    public static void d(String tag, String msg, Throwable tr) {
    }

    public static void w(String tag, String msg) {
    }

    public static void w(String tag, String msg, Throwable tr) {
    }

    public static void w(String tag, Throwable tr) {
    }

    public static void e(String tag, String msg) {
    }

    public static void e(String tag, String msg, Throwable tr) {
    }

    public static void e(String tag, Throwable tr) {
    }

    public static void wtf(String tag, String msg) {
    }

    public static void wtf(String tag, String msg, Throwable tr) {
    }

    public static void wtf(String tag, Throwable tr) {
    }
}
