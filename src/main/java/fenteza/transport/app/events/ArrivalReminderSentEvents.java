/*
 * Carries arrival-reminder changes as an event: either a whole list of reminders or a single one,
 * plus a flag that marks the event as a deletion.
 */
package fenteza.transport.app.events;

import java.util.List;

import fenteza.transport.app.model.ArrivalReminder;

public class ArrivalReminderSentEvents {
    List<ArrivalReminder> reminders;
    ArrivalReminder reminder;
    /**
     * Boxed Boolean that defaults to false, so getIsDeletedEvent returns false unless set; setting
     * null makes it return null.
     */
    Boolean isDeletedEvent  = false;

    public Boolean getIsDeletedEvent() {
        return isDeletedEvent;
    }

    public void setIsDeletedEvent(Boolean isDeletedEvent) {
        this.isDeletedEvent = isDeletedEvent;
    }

    public List<ArrivalReminder> getReminders() {
        return reminders;
    }

    public void setReminders(List<ArrivalReminder> reminders) {
        this.reminders = reminders;
    }

    public ArrivalReminder getReminder() {
        return reminder;
    }

    public void setReminder(ArrivalReminder reminder) {
        this.reminder = reminder;
    }
}
