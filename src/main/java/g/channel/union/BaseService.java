/*
 * Empty common supertype for services that ServiceManager instantiates by reflection.
 */
package g.channel.union;

public interface BaseService {
}
