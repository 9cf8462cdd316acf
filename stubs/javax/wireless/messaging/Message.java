/* Stand-in for the phone's SMS service (WMA, which no registry serves): a message. */
package javax.wireless.messaging;

public interface Message {
}
