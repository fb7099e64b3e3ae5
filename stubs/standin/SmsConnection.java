/*
 * Stand-in for a JSR-120 client MessageConnection to "sms://<number>[:port]", served by
 * SmsCentre: it makes text messages and sends them by handing number and text to SmsCentre,
 * which keeps them in sms/sent.txt. It sends only; it has no inbox.
 */
package standin;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Makes text messages addressed by default to the connection's own address. On send, it passes the
 * target number and text to SmsCentre.keep, then stamps the send time that getTimestamp returns.
 */
public class SmsConnection implements MessageConnection {

    private final String address;
    private boolean closed;

    SmsConnection(String address) {
        this.address = address;
    }

    /** The number of an "sms://number[:port]" address. */
    static String number(String address) {
        String number = address.substring(address.indexOf("//") + 2);
        return number.indexOf(':') < 0 ? number : number.substring(0, number.indexOf(':'));
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("Only text messages: " + type);
        }
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    /** Every message goes as one. */
    public int numberOfSegments(Message message) {
        // Always 1 here, whereas JSR-120 counts the segments that the message's length needs.
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("This connection only sends");
    }

    public void send(Message message) throws IOException {
        if (closed) {
            throw new IOException("Connection closed");
        }
        if (!(message instanceof TextMessage)) {
            throw new IllegalArgumentException("Only text messages");
        }
        String to = message.getAddress() == null ? address : message.getAddress();
        SmsCentre.keep(number(to), ((TextMessage) message).getPayloadText());
        ((Text) message).sent = new Date();
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("This connection only sends");
    }

    public void close() {
        closed = true;
    }

    static class Text implements TextMessage {
        private String address;
        private String text;
        Date sent;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return sent;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
