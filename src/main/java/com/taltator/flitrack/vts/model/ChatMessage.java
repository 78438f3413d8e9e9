/*
 * Keeps one conversation message with its text, date and who last updated it, each set once in the
 * constructor and only read afterwards.
 */
package com.taltator.flitrack.vts.model;

public class ChatMessage {

    private String message;
    private String date;
    private String updatedBy;

    public ChatMessage(int ticketId, String message, String date, String updatedBy, String status) {
        this.message = message;
        this.date = date;
        this.updatedBy = updatedBy;
    }

    public String getMessage() { return message; }

    public String getDate() { return date; }

    public String getUpdatedBy() { return updatedBy; }
}
