/*
 * Mirrors the five levelled logging calls, verbose through error, each taking a tag and a message
 * and returning an int.
 */
package com.veldavan.chipsmanager.util.log;

/**
 * Wrapper for Log
 */
interface LogWrapper {
    int v(String tag, String msg);

    int d(String tag, String msg);

    int i(String tag, String msg);

    int w(String tag, String msg);

    int e(String tag, String msg);
}
