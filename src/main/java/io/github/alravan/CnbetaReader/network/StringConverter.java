package io.github.alravan.CnbetaReader.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Hands a response body over as a String, for the pages that are HTML and not JSON.
 */
public final class StringConverter implements Converter {

    @Override
    public final Object fromBody(TypedInput body, Type type) throws ConversionException {
        // The charset comes from the response's mime type; without one, UTF-8 is used.
        String charset = body.mimeType() == null ? "UTF-8" : MimeUtil.parseCharset(body.mimeType(), "UTF-8");
        try {
            InputStream in = body.in();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toString(charset);
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public final TypedOutput toBody(Object object) {
        return new TypedString((String) object);
    }
}
