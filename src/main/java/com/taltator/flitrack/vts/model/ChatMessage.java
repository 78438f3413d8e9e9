package com.taltator.flitrack.vts.model;

public class ChatMessage {

    private int ticketId;
    private String message;
    private String date;
    private String updatedBy;
    private String status;

    public ChatMessage(int ticketId, String message, String date, String updatedBy, String status) {
        this.ticketId = ticketId;
        this.message = message;
        this.date = date;
        this.updatedBy = updatedBy;
        this.status = status;
    }

    public int getTicketId() { return ticketId; }

    public String getMessage() { return message; }

    public String getDate() { return date; }

    public String getUpdatedBy() { return updatedBy; }

    public String getStatus() { return status; }
}
