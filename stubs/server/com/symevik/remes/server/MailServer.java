// Part of the stub server (stand-in for the SMTP host the app mails through, EmailSender): a plain TCP
// server on 127.0.0.1 speaking enough SMTP for JavaMail (EHLO/HELO, MAIL FROM, RCPT TO, DATA, RSET,
// NOOP, QUIT). It keeps every message it receives in "received", where a test can read it.
package com.symevik.remes.server;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MailServer {

    /** One message as received: envelope sender and receivers, and the raw message. */
    public static class Mail {
        public final String from;
        public final List<String> to;
        public final byte[] data;

        Mail(String from, List<String> to, byte[] data) {
            this.from = from;
            this.to = to;
            this.data = data;
        }

        /** The decoded subject. */
        public String subject() throws Exception {
            return message().getSubject();
        }

        /** The decoded text of the body. */
        public String text() throws Exception {
            return String.valueOf(message().getContent()).trim();
        }

        private javax.mail.internet.MimeMessage message() throws Exception {
            return new javax.mail.internet.MimeMessage(null, new ByteArrayInputStream(data));
        }
    }

    public final List<Mail> received = Collections.synchronizedList(new ArrayList<Mail>());
    private ServerSocket socket;

    public MailServer start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> serve(client), "mail-session").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "mail-server");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** The last message sent to the address, or null. */
    public Mail lastTo(String address) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).to.contains(address)) {
                    return received.get(i);
                }
            }
        }
        return null;
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = c.getOutputStream();
            reply(out, "220 127.0.0.1 stub ESMTP");
            String from = null;
            List<String> to = new ArrayList<>();
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.toUpperCase();
                // The EHLO answer is one 250 line that advertises no ESMTP extensions such as
                // AUTH, STARTTLS or SIZE, and those commands get 502 below.
                if (cmd.startsWith("EHLO") || cmd.startsWith("HELO")) {
                    reply(out, "250 127.0.0.1");
                } else if (cmd.startsWith("MAIL FROM:")) {
                    from = address(line);
                    to = new ArrayList<>();
                    reply(out, "250 OK");
                } else if (cmd.startsWith("RCPT TO:")) {
                    // Unlike the SMTP standard, which answers 503 to commands out of order, this
                    // stub accepts RCPT TO before any MAIL FROM and DATA with no recipients. It
                    // then stores the message with a null sender or an empty list.
                    to.add(address(line));
                    reply(out, "250 OK");
                } else if (cmd.equals("DATA")) {
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder data = new StringBuilder();
                    while ((line = in.readLine()) != null && !line.equals(".")) {
                        data.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                    }
                    received.add(new Mail(from, to, data.toString().getBytes(StandardCharsets.ISO_8859_1)));
                    System.out.println("mail server: message from " + from + " to " + to);
                    reply(out, "250 OK");
                } else if (cmd.equals("RSET") || cmd.equals("NOOP")) {
                    reply(out, "250 OK");
                } else if (cmd.equals("QUIT")) {
                    reply(out, "221 Bye");
                    return;
                } else {
                    reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String address(String line) {
        String rest = line.substring(line.indexOf(':') + 1).trim();
        int lt = rest.indexOf('<');
        int gt = rest.indexOf('>');
        return lt >= 0 && gt > lt ? rest.substring(lt + 1, gt) : rest;
    }

    private static void reply(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
