package com.jalvora.id_941767531725587529.modules.mForms;

/**
 * Recipient, sender and subject of a form that is sent by mail (see OutputBuilder.buildMailOutput).
 */
public class Mailer {

    private String to;
    private String from;
    private String subject;

    /**
     * Values are stored as given, without checks.
     */
    public Mailer(String to, String from, String subject) {
        this.to = to;
        this.from = from;
        this.subject = subject;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public String getSubject() {
        return subject;
    }
}
