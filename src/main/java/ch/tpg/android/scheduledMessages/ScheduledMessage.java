package ch.tpg.android.scheduledMessages;

/**
 * A dialog message shown by {@link ScheduledMessages} between two days (yyyy-MM-dd, both included).
 * Its key names the preference where the day it was last shown is stored.
 */
public class ScheduledMessage {

    public enum ScheduledMessageType {
        ONLY_ONCE,
        ONCE_PER_DAY
    }

    private final String startDate;
    private final String endDate;
    private final String key;
    private final int messageId;
    private final ScheduledMessageType type;

    public ScheduledMessage(String startDate, String endDate, String key, int messageId, ScheduledMessageType type) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.key = key;
        this.messageId = messageId;
        this.type = type;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getKey() {
        return key;
    }

    public int getMessageId() {
        return messageId;
    }

    public boolean isOnlyOnce() {
        return type == ScheduledMessageType.ONLY_ONCE;
    }

    public boolean isOncePerDay() {
        return type == ScheduledMessageType.ONCE_PER_DAY;
    }
}
