package g.channel.union;

/**
 * The error fields read from a passport answer (or set for a failed call), handed to the task that
 * builds its response.
 */
public class RequestOptions2 extends UnionBaseResponse {
    public int httpStatus;
}
