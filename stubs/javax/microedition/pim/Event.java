/*
 * Stand-in for the JSR-75 PIM API's Event (not served by any registry). commit() appends the
 * event to pim/events.txt as one line: summary, note, start, end and alarm separated by tabs,
 * with backslash, tab, CR and LF escaped; a field without a value is left empty.
 */
package javax.microedition.pim;

import java.io.IOException;

public class Event extends PIMItem {

    public static final int SUMMARY = 1;
    public static final int NOTE = 2;
    /** Dates in milliseconds since 1970. */
    public static final int START = 3;
    public static final int END = 4;
    /** Seconds before START. */
    public static final int ALARM = 5;

    private final EventList list;

    Event(EventList list) {
        this.list = list;
    }

    public void addString(int field, int attributes, String value) {
        set(field, value);
    }

    public void addDate(int field, int attributes, long value) {
        set(field, new Long(value));
    }

    public void addInt(int field, int attributes, int value) {
        set(field, new Integer(value));
    }

    /** Appends this event to the event list's file. */
    public void commit() throws IOException {
        StringBuffer line = new StringBuffer();
        for (int field = SUMMARY; field <= ALARM; field++) {
            if (field > SUMMARY) {
                line.append('\t');
            }
            try {
                String value = get(field, 0).toString();
                for (int i = 0; i < value.length(); i++) {
                    char c = value.charAt(i);
                    int k = "\\\t\r\n".indexOf(c);
                    line.append(k < 0 ? String.valueOf(c) : "\\" + "\\trn".charAt(k));
                }
            } catch (IndexOutOfBoundsException noValue) {
                // left empty
            }
        }
        list.appendLine(line.toString());
    }

    static Event parse(EventList list, String line) {
        Event event = new Event(list);
        String[] parts = PIMList.split(line, '\t', ALARM);
        for (int field = SUMMARY; field <= ALARM; field++) {
            String text = parts[field - 1];
            if (text.length() == 0) {
                continue;
            }
            StringBuffer value = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\\' && i + 1 < text.length()) {
                    c = text.charAt(++i);
                    int k = "\\trn".indexOf(c);
                    c = (k < 0) ? c : "\\\t\r\n".charAt(k);
                }
                value.append(c);
            }
            if (field == START || field == END) {
                event.addDate(field, ATTR_NONE, Long.parseLong(value.toString()));
            } else if (field == ALARM) {
                event.addInt(field, ATTR_NONE, Integer.parseInt(value.toString()));
            } else {
                event.addString(field, ATTR_NONE, value.toString());
            }
        }
        return event;
    }
}
