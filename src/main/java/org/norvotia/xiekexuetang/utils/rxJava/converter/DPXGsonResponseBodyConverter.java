/*
 * Retrofit converter that rejects responses whose common envelope reports failure, then
 * deserializes the same JSON into the target type.
 */
package org.norvotia.xiekexuetang.utils.rxJava.converter;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.norvotia.xiekexuetang.utils.rxJava.entity.BasicResponse;
import org.norvotia.xiekexuetang.utils.rxJava.exception.ApiException;

import retrofit2.Converter;

public class DPXGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    DPXGsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {

        Logger.e("convert" + value.toString());
        // Read into a string once since the stream can be consumed only once, yet the JSON is
        // parsed twice below.
        String response = value.string();
        try {
            BasicResponse baseResponse = gson.fromJson(response, BasicResponse.class);
            if(!baseResponse.isSuccess()){

                // Failure surfaces as ApiException carrying the server's code and message, before
                // the target type is parsed.
                throw new ApiException(baseResponse.getCode(), baseResponse.getMessage());
            }
            return gson.fromJson(response, type);
        } finally {
            // Closes the body whether parsing succeeds or throws.
            value.close();
        }
    }


}
