/*
 * Plain service entry. detail starts as an empty TextItem and the strings start as null.
 */
package g.channel.union;

/**
 * @Description 支持的服务
 */
public class ServiceInfo {

    public String id;
    public String type;
    public String name;
    public String desc;
    public TextItem detail = new TextItem();

}
