package g.channel.union;

/**
 * A repeated status query that can be started and stopped.
 */
public interface QueryTask {
    void start();

    void stop();
}
