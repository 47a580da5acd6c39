package io.github.alravan.CnbetaReader.network;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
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

    private JacksonConverter(ObjectMapper objectmapper) {
        // Makes dates parse and format in the device time zone instead of Jackson's default UTC.
        objectmapper.setTimeZone(TimeZone.getDefault());
        mapper = objectmapper;
    }

    @Override
    public final Object fromBody(TypedInput typedinput, Type type) throws ConversionException {
        try {
            // Building a JavaType from the reflected Type keeps generic arguments, so List<News>
            // binds its elements as News.
            JavaType javatype = mapper.getTypeFactory().constructType(type);
            return mapper.readValue(typedinput.in(), javatype);
        } catch (JsonParseException jsonparseexception) {
            throw new ConversionException(jsonparseexception);
        } catch (JsonMappingException jsonmappingexception) {
            throw new ConversionException(jsonmappingexception);
        } catch (IOException ioexception) {
            throw new ConversionException(ioexception);
        }
    }

    @Override
    public final TypedOutput toBody(Object obj) {
        try {
            String s = mapper.writeValueAsString(obj);
            // The body is always encoded as UTF-8 JSON.
            return new TypedByteArray("application/json; charset=UTF-8", s.getBytes("UTF-8"));
        } catch (JsonProcessingException jsonprocessingexception) {
            // toBody cannot throw checked exceptions, so failures are rethrown unchecked as
            // AssertionError.
            throw new AssertionError(jsonprocessingexception);
        } catch (UnsupportedEncodingException unsupportedencodingexception) {
            throw new AssertionError(unsupportedencodingexception);
        }
    }
}
