/*
 * Copies sender, subject, sent date and text out of a jakarta.mail Message once, in the
 * constructor, so the getters only return stored values and never touch the message again.
 */
package de.ixnovo.Basics;

import jakarta.mail.Address;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;

import java.io.IOException;
import java.util.Date;

/** A fetched mail, read out of its folder: sender, subject, date and text. */
public class B2MailMessage {
    private final String from;
    private final String subject;
    private final Date sentDate;
    private final String text;

    public B2MailMessage(Message message) throws MessagingException, IOException {
        Address[] a = message.getFrom();
        // Only the first sender is kept; a missing or empty From list gives an empty string, not
        // null.
        this.from = a == null || a.length == 0 ? "" : a[0].toString();
        this.subject = message.getSubject();
        this.sentDate = message.getSentDate();
        this.text = text(message.getContent());
    }

    /**
     * Flattens content recursively: each part of a multipart, nested ones included, is appended in
     * order, String content is taken as is, and any other content adds nothing, so a
     * multipart/alternative mail yields its plain and HTML versions one after the other.
     */
    private static String text(Object content) throws MessagingException, IOException {
        if (content instanceof Multipart mp) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mp.getCount(); i++) sb.append(text(mp.getBodyPart(i).getContent()));
            return sb.toString();
        }
        return content instanceof String s ? s : "";
    }

    public String getFrom() {
        return from;
    }

    public String getSubject() {
        return subject;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public String getText() {
        return text;
    }
}
