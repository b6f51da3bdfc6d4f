package g.channel.union;

/**
 * The request result that ResourceTransformations.mapResource follows.
 */
public class ResourceLiveData<T> extends SwitchMapLiveData<T> {
}
