// Stand-in for a mail server (not a real MTA): accepts SMTP and keeps what it receives.
package local.stubs.smtp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A minimal SMTP server on the loopback address: every message is kept in memory and, when a
 * folder is given, written there as NNN.eml. Usage: {@code java -jar smtp-sink-1.0.jar [port]
 * [folder]} (defaults 2525 and ./mails).
 */
public final class SmtpSink implements AutoCloseable {

    /** One received message: envelope sender, recipients and the raw data. */
    public record Message(String from, List<String> to, String data) {
    }

    private final ServerSocket serverSocket;

    private final Path folder;

    private final List<Message> messages = new CopyOnWriteArrayList<>();

    public SmtpSink(int port, Path folder) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.folder = folder;
        var acceptor = new Thread(this::acceptLoop, "smtp-sink");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public List<Message> messages() {
        return List.copyOf(messages);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                var socket = serverSocket.accept();
                var handler = new Thread(() -> handle(socket), "smtp-sink-session");
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try (socket;
             var in = new BufferedReader(
                 new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             var out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
            reply(out, "220 localhost smtp-sink ready");
            String from = null;
            var to = new ArrayList<String>();
            String line;
            while ((line = in.readLine()) != null) {
                var command = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line;
                switch (command) {
                    case "EHLO", "HELO" -> reply(out, "250 localhost");
                    case "MAIL" -> {
                        from = address(line);
                        to.clear();
                        reply(out, "250 OK");
                    }
                    case "RCPT" -> {
                        to.add(address(line));
                        reply(out, "250 OK");
                    }
                    // DATA is taken even when no MAIL or RCPT came first, so the kept message may
                    // have a null sender and no recipients; an RFC 5321 server answers 503 to
                    // commands sent out of sequence.
                    case "DATA" -> {
                        reply(out, "354 End data with <CR><LF>.<CR><LF>");
                        var data = new StringBuilder();
                        while ((line = in.readLine()) != null && !line.equals(".")) {
                            data.append(line.startsWith("..") ? line.substring(1) : line)
                                .append("\r\n");
                        }
                        keep(new Message(from, List.copyOf(to), data.toString()));
                        reply(out, "250 OK: queued");
                    }
                    case "RSET" -> {
                        from = null;
                        to.clear();
                        reply(out, "250 OK");
                    }
                    case "QUIT" -> {
                        reply(out, "221 Bye");
                        return;
                    }
                    // Any other command, known or not, gets 250 here, while an RFC 5321 server
                    // answers 500 to a command it does not recognise.
                    default -> reply(out, "250 OK");
                }
            }
        } catch (IOException e) {
            // The client went away; nothing to keep.
        }
    }

    private void keep(Message message) {
        messages.add(message);
        System.out.println("smtp-sink: message " + messages.size() + " from " + message.from()
            + " to " + message.to());
        if (folder != null) {
            try {
                Files.createDirectories(folder);
                Files.writeString(folder.resolve("%03d.eml".formatted(messages.size())),
                    message.data());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static String address(String line) {
        int start = line.indexOf('<');
        int end = line.indexOf('>');
        return start >= 0 && end > start ? line.substring(start + 1, end)
            : line.substring(line.indexOf(':') + 1).trim();
    }

    private static void reply(PrintWriter out, String text) {
        out.print(text + "\r\n");
        out.flush();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2525;
        var folder = Path.of(args.length > 1 ? args[1] : "mails");
        var sink = new SmtpSink(port, folder);
        System.out.println("smtp-sink listening on 127.0.0.1:" + sink.getPort()
            + ", keeping mails in " + folder.toAbsolutePath());
        Thread.currentThread().join();
    }
}
