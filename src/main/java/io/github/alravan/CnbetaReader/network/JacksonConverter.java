/*
 * Retrofit converter built on one Jackson ObjectMapper that works in both directions: fromBody
 * reads a response stream into the type Retrofit requests, and toBody writes an object as UTF-8
 * JSON bytes.
 */
package io.github.alravan.CnbetaReader.network;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.TimeZone;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public final class JacksonConverter implements Converter {
    private final ObjectMapper mapper;

    public JacksonConverter() {
        this(new ObjectMapper());
    }

    private JacksonConverter(ObjectMapper mapper) {
        // Jackson uses this zone for date handling; the JVM default is read once, when the
        // converter is built.
        mapper.setTimeZone(TimeZone.getDefault());
        this.mapper = mapper;
    }

    @Override
    public final Object fromBody(TypedInput body, Type type) throws ConversionException {
        try {
            // A full JavaType keeps generic arguments, so a target such as List<News> still
            // decodes its elements as News.
            JavaType javaType = mapper.getTypeFactory().constructType(type);
            return mapper.readValue(body.in(), javaType);
        } catch (IOException e) {
            // Jackson parse errors are IOExceptions as well, so both malformed JSON and stream
            // failures surface as ConversionException.
            throw new ConversionException(e);
        }
    }

    @Override
    public final TypedOutput toBody(Object object) {
        try {
            String json = mapper.writeValueAsString(object);
            return new TypedByteArray("application/json; charset=UTF-8", json.getBytes("UTF-8"));
        } catch (JsonProcessingException | UnsupportedEncodingException e) {
            // These failures are treated as unreachable and raised as an Error rather than a
            // checked exception.
            throw new AssertionError(e);
        }
    }
}
