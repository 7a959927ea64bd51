/*
 * Rewrites occurrences of "/kai4web" in JavaScript, HTML and CSS responses to the servlet context
 * path the application actually runs under. The filter wraps the response of each request it
 * handles. When the body stream or writer is requested, the wrapper checks the content type and
 * either hands out the container's own stream or writer or a buffering one. Buffered bytes or text
 * sit in memory and are only rewritten, sized and passed on to the container on flush or close, so
 * the content type must be set before the body is obtained.
 */
package de.ixnovo.Kai.server.security;

import de.ixnovo.Basics.B2Protocol;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpServletResponseWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class ContextPathReplaceFilter extends OncePerRequestFilter {
    /**
     * Initial capacity of each in-memory buffer; ByteArrayOutputStream grows past it, so it does
     * not cap the body size.
     */
    private final int BUFFER_SIZE = 8192;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        // The wrapper decides later, per content type, whether to rewrite; everything else passes
        // through unchanged.
        filterChain.doFilter(request, new HtmlResponseWrapper(request.getRequestURI(), response));
    }

    private class HtmlResponseWrapper extends HttpServletResponseWrapper {
        private final String contextPath;
        private final boolean replaceContextPath;

        public HtmlResponseWrapper(String requestUri, HttpServletResponse response) {
            super(response);
            // getServletContext resolves to the enclosing filter's context here, so this is the
            // deployed path, for example "/app", or "" for the root context.
            contextPath = getServletContext().getContextPath();
            // Under "/kai4web" the replacement would change nothing, so rewriting is switched off.
            replaceContextPath = !contextPath.equals("/kai4web");
        }

        /**
         * Evaluated at each getOutputStream or getWriter call against the content type set at that
         * moment; prefix matching also accepts values with parameters such as "text/html;
         * charset=UTF-8".
         */
        private boolean rewritesContent() {
            String contentType = getContentType();
            return replaceContextPath &&
                    contentType != null &&
                    (contentType.startsWith("application/javascript") || contentType.startsWith("text/javascript") ||
                        contentType.startsWith("text/html") || contentType.startsWith("text/css"));
        }

        @Override
        public ServletOutputStream getOutputStream() throws IOException {
            if(rewritesContent()) {
                // The container's stream is fetched now but receives data only when this wrapper
                // flushes.
                return new ContextPathReplaceOutputStream(contextPath, new ByteArrayOutputStream(BUFFER_SIZE), super.getOutputStream());
            }
            return super.getOutputStream();
        }

        @Override
        public PrintWriter getWriter() throws IOException {
            if(rewritesContent()) {
                return new ContextPathReplacePrintWriter(contextPath, new ByteArrayOutputStream(BUFFER_SIZE), super.getWriter());
            }
            return super.getWriter();
        }

        private class ContextPathReplaceOutputStream extends ServletOutputStream {
            private final ServletOutputStream delegate;
            private final ByteArrayOutputStream bos;
            private final String contextPath;

            public ContextPathReplaceOutputStream(String contextPath, ByteArrayOutputStream bos, ServletOutputStream delegate) {
                this.delegate = delegate;
                this.bos = bos;
                this.contextPath = contextPath;
            }

            @Override
            public void write(int b) throws IOException {
                bos.write(b);
            }

            @Override
            public void flush() throws IOException {
                if(bos.size() > 0) {
                    // Worked example with context path "/app": "src=/kai4web/a.js" matches at 4,
                    // chars 4 to 11 become "/app", giving "src=/app/a.js", and the search resumes
                    // at 8.
                    StringBuilder sb = new StringBuilder(new String(bos.toByteArray(), StandardCharsets.UTF_8));
                    int i = 0;
                    // hinter der Ersetzung weitersuchen, falls der Kontextpfad selbst "/kai4web" enthält
                    while((i = sb.indexOf("/kai4web", i)) > -1) {
                        sb.replace(i, i + 8, contextPath);
                        i += contextPath.length();
                    }
                    byte[] r = sb.toString().getBytes(StandardCharsets.UTF_8);
                    // The length is the UTF-8 byte count of the rewritten text, since the
                    // replacement changes the size of the body.
                    HtmlResponseWrapper.this.setContentLength(r.length);
                    delegate.write(r);
                    // Cleared after writing so a later flush or close does not send the same bytes
                    // again.
                    bos.reset();
                    delegate.flush();
                }
            }

            @Override
            public void close() throws IOException {
                // Pending bytes are rewritten and sent before the container's stream is closed.
                flush();
                bos.close();
                delegate.close();
            }

            @Override
            public boolean isReady() {
                // Async readiness and write listeners are those of the container's stream.
                return delegate.isReady();
            }

            @Override
            public void setWriteListener(WriteListener writeListener) {
                delegate.setWriteListener(writeListener);
            }
        }

        private class ContextPathReplacePrintWriter extends PrintWriter {
            private final PrintWriter delegate;
            private final ByteArrayOutputStream bos;
            private final String contextPath;

            public ContextPathReplacePrintWriter(String contextPath, ByteArrayOutputStream bos, PrintWriter delegate) {
                // Everything printed through this writer lands in bos; the container's writer only
                // sees text when flush runs.
                super(bos);
                this.bos = bos;
                this.delegate = delegate;
                this.contextPath = contextPath;
            }

            @Override
            public void flush() {
                // Pushes characters still held inside the PrintWriter into bos first; without it
                // bos.size() could miss them and they would not be rewritten.
                super.flush();
                if(bos.size() > 0) {
                    StringBuilder sb = new StringBuilder(new String(bos.toByteArray(), StandardCharsets.UTF_8));
                    int i = 0;
                    // hinter der Ersetzung weitersuchen, falls der Kontextpfad selbst "/kai4web" enthält
                    while((i = sb.indexOf("/kai4web", i)) > -1) {
                        sb.replace(i, i + 8, contextPath);
                        i += contextPath.length();
                    }
                    B2Protocol.getInstance().severe("Flush MJPW: " + bos.size() + " / " + sb.length());
                    // The content length is the byte count of the text in the response's character
                    // encoding, not the char count.
                    HtmlResponseWrapper.this.setContentLength(sb.toString().getBytes(Charset.forName(HtmlResponseWrapper.this.getCharacterEncoding())).length);
                    delegate.write(sb.toString());
                    // Cleared so text already sent is not written again by a later flush.
                    bos.reset();
                    delegate.flush();
                }
            }

            @Override
            public void close() {
                // The buffered text is flushed through the overridden flush before the superclass
                // and the delegate close.
                flush();
                super.close();
                delegate.close();
            }
        }
    }
}
