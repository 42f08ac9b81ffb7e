/*
 * Retrofit converter factory that parses response bodies with fastjson only when the declared type
 * is exactly JSONObject or JSONArray. For every other type, and for all request bodies, it returns
 * null, so Retrofit moves on to the next registered factory.
 */
package com.mt.net.factory;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class FastJsonConverterFactory extends Converter.Factory{

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }


    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The types are compared by identity, so subclasses and parameterized types do not match.
        if (type == JSONObject.class || type == JSONArray.class){
            return new FastJsonResponseBodyConverter<>(type);
        }
        return null;
    }
}
