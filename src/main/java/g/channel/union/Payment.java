package g.channel.union;

/**
 * Processor contract: start begins a payment, and onResult receives its raw result text.
 */
public interface Payment {

    void start() throws PayException;

    void onResult(String result);
}
