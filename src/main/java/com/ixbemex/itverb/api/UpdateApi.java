/*
 * Retrofit declarations for one version lookup and four numbered update batches. Each batch call
 * is ordered by key and starts at the startAt value the caller passes, and its reply is read into
 * a TreeMap, so the entries come back sorted by integer key.
 */
package com.ixbemex.itverb.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.HashMap;
import java.util.TreeMap;

public interface UpdateApi {
    @GET("updatever.json")
    Call<HashMap<String, String>> fetchVersion();

    @GET("updatedb.json?orderBy=\"$key\"")
    Call<TreeMap<Integer, String>> fetchDbPart1(@Query("startAt") String startAt);

    @GET("updatedb2.json?orderBy=\"$key\"")
    Call<TreeMap<Integer, String>> fetchDbPart2(@Query("startAt") String startAt);

    @GET("updatedb3.json?orderBy=\"$key\"")
    Call<TreeMap<Integer, String>> fetchDbPart3(@Query("startAt") String startAt);

    @GET("updatedb4.json?orderBy=\"$key\"")
    Call<TreeMap<Integer, String>> fetchDbPart4(@Query("startAt") String startAt);
}
