/*
 * A ticket row fixed at construction; the open flag is text, so it is compared as a string.
 */
package com.taltator.flitrack.vts.model;

/** A support ticket of the ticket list; isOpen is "true" or "false". */
public class TicketSummaryItem {

    private int ticketId;
    private String subject;
    private String updatedDate;
    private String updatedBy;
    /**
     * Compare with "true" as a string; a Boolean parse would turn any other text into false.
     */
    private String isOpen;
    /**
     * Conversation count stays as text, not an int.
     */
    private String totalConversation;

    public TicketSummaryItem(int ticketId, String subject, String updatedDate, String updatedBy, String isOpen, String totalConversation) {
        this.ticketId = ticketId;
        this.subject = subject;
        this.updatedDate = updatedDate;
        this.updatedBy = updatedBy;
        this.isOpen = isOpen;
        this.totalConversation = totalConversation;
    }

    public int getTicketId() { return ticketId; }

    public String getSubject() { return subject; }

    public String getUpdatedDate() { return updatedDate; }

    public String getUpdatedBy() { return updatedBy; }

    public String getIsOpen() { return isOpen; }

    public String getTotalConversation() { return totalConversation; }
}
