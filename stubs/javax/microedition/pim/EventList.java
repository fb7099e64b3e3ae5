/*
 * Stand-in for the JSR-75 PIM API's EventList (not served by any registry): the events in
 * pim/events.txt, one committed event a line (see Event).
 */
package javax.microedition.pim;

public class EventList extends PIMList {

    EventList(int mode) {
        super("events.txt", mode);
    }

    public Event createEvent() {
        return new Event(this);
    }

    public boolean isSupportedField(int field) {
        return field >= Event.SUMMARY && field <= Event.ALARM;
    }

    PIMItem parse(String line) {
        return Event.parse(this, line);
    }
}
