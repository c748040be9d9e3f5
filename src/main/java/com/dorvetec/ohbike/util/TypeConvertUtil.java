package com.dorvetec.ohbike.util;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.util.Iterator;

public class TypeConvertUtil {
    /** Each key of the signed JSON becomes a form field with its value as text. */
    public static RequestParams sConvertJsonObjectToRequestParams(JSONObject jso) {
        RequestParams params = new RequestParams();
        Iterator<String> keys = jso.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, jso.opt(key).toString());
        }
        return params;
    }
}
