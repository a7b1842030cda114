/*
 * Sends mail over SMTP through javax.mail in steps that must run in order. setProperties creates
 * the Session and an empty MimeMessage, setMessage and setReceiver fill that message, and
 * sendEmail logs in and sends it. Calling any of the later methods before setProperties finds
 * message null.
 */
package com.symevik.remes.utils;

import com.symevik.remes.http.UrlRewriter;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 通过 SMTP 发送邮件。
 * 设置了 remes.server 时，主机换成该服务器的主机，端口取 remes.mail.port（未设置时用给定端口），且不用 SSL/TLS。
 */
public class EmailSender {

    private Properties properties;
    private Session session;
    private MimeMessage message;

    /**
     * 设置 SMTP 服务器
     */
    public void setProperties(String host, String port) {
        String server = UrlRewriter.server();
        // A non-empty result from UrlRewriter.server() selects the local path.
        boolean local = server != null && !server.isEmpty();
        properties = new Properties();
        properties.put("mail.smtp.host", UrlRewriter.host(host));
        // The system property can override the port only on the local path.
        String mailPort = local ? System.getProperty("remes.mail.port", port) : port;
        properties.put("mail.smtp.port", mailPort);
        // Login is required, using the account and password passed to sendEmail.
        properties.put("mail.smtp.auth", "true");
        if (!local) {
            // 真实服务器：465 端口走 SSL，其余端口支持时升级为 TLS
            if ("465".equals(port)) {
                properties.put("mail.smtp.ssl.enable", "true");
            } else {
                properties.put("mail.smtp.starttls.enable", "true");
            }
        }
        // Both connecting and reading time out after 10 seconds, so an unreachable server fails
        // instead of blocking.
        properties.put("mail.smtp.connectiontimeout", "10000");
        properties.put("mail.smtp.timeout", "10000");
        // getInstance builds a new Session on each call, unlike getDefaultInstance, which shares
        // one per process.
        session = Session.getInstance(properties);
        message = new MimeMessage(session);
    }

    /**
     * 设置发件人、标题与正文
     */
    public void setMessage(String from, String title, String content) throws AddressException, MessagingException {
        message.setFrom(new InternetAddress(from));
        // Passing the charset lets non-ASCII subjects and bodies be encoded correctly.
        message.setSubject(title, "UTF-8");
        message.setText(content, "UTF-8");
        message.setSentDate(new Date());
    }

    /**
     * 设置收件人
     */
    public void setReceiver(String[] receivers) throws AddressException, MessagingException {
        // Each address is parsed on its own; one malformed entry throws AddressException before
        // any recipients are set.
        Address[] addresses = new InternetAddress[receivers.length];
        for (int i = 0; i < receivers.length; i++) {
            addresses[i] = new InternetAddress(receivers[i]);
        }
        message.setRecipients(MimeMessage.RecipientType.TO, addresses);
    }

    /**
     * 登录 SMTP 服务器并发送
     */
    public void sendEmail(String host, String account, String pwd) throws AddressException, MessagingException {
        // saveChanges updates headers such as Content-Type and Message-ID before the message is
        // sent.
        message.saveChanges();
        Transport transport = session.getTransport("smtp");
        try {
            // The host is rewritten the same way as in setProperties; the port comes from the
            // session properties.
            transport.connect(UrlRewriter.host(host), account, pwd);
            // getAllRecipients returns TO plus any CC or BCC addresses set on the message.
            transport.sendMessage(message, message.getAllRecipients());
        } finally {
            // close runs even when connect or send throws, so the connection is released either
            // way.
            transport.close();
        }
    }
}
