/*
 * Reads a whole Retrofit response body into memory as UTF-8 text and hands it to fastjson, which
 * parses it into the Type given at construction.
 */
package com.mt.net.factory;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Converter;

import okhttp3.ResponseBody;

public class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Type type;

    public FastJsonResponseBodyConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        BufferedSource bufferedSource = value.source();
        Buffer contentBuffer = new Buffer();
        // writeAll drains the source until it is exhausted, so the full body is buffered before it
        // is decoded.
        contentBuffer.writeAll(bufferedSource);
        String result = contentBuffer.readUtf8();
        bufferedSource.close();
        contentBuffer.clear();
        return JSON.parseObject(result, type);
    }
}
