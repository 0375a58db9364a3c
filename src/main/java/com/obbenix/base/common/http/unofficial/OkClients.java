/*
 * Two shared OkHttp clients. okHttpClient uses the Constant connect, read and write time-outs in
 * seconds. postFileClient is built from it with the same settings, so both share its connection
 * pool and dispatcher.
 */
package com.obbenix.base.common.http.unofficial;

import com.obbenix.base.common.Constant;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The shared okhttp clients, with the time-outs of Constant.
 */
public class OkClients {
    public static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(Constant.CONNECT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(Constant.READ_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(Constant.WRITE_SECONDS, TimeUnit.SECONDS)
            .build();

    public static final OkHttpClient postFileClient = okHttpClient.newBuilder().build();
}
