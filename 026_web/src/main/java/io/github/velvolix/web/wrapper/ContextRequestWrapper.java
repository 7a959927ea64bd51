/*
 * Reads the whole request body into memory once, at construction, and then serves it from that
 * copy as often as asked. getInputStream and getReader each start a fresh stream over the same
 * bytes, and getBodyString decodes the bytes as text. All three use the request's character
 * encoding, or UTF-8 when none is set.
 */
package io.github.velvolix.web.wrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

/**
 * Keeps the request body so that it can be read again, by the log and by later filters and the
 * controller.
 */
public class ContextRequestWrapper extends HttpServletRequestWrapper {

    private final byte[] body;

    public ContextRequestWrapper(HttpServletRequest request) {
        super(request);
        try {
            // This consumes the underlying stream, so later readers must go through this wrapper.
            // A read failure surfaces as UncheckedIOException.
            this.body = StreamUtils.copyToByteArray(request.getInputStream());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getBodyString() {
        return new String(this.body, charset());
    }

    @Override
    public ServletInputStream getInputStream() {
        // A new stream per call, so each reader starts at the first byte.
        ByteArrayInputStream in = new ByteArrayInputStream(this.body);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Non-blocking reading with a listener is not supported.
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() {
                return in.read();
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        return new BufferedReader(new InputStreamReader(getInputStream(), charset()));
    }

    private Charset charset() {
        String encoding = getCharacterEncoding();
        // An unknown encoding name makes Charset.forName throw.
        return encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
    }
}
