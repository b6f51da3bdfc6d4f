package g.channel.union;

import java.io.Serializable;

/**
 * @Description 额外参数数据模型
 */
public class ExtraParam implements Serializable {

    /**
     * Serializable name-value pair; both fields start as null.
     */
    public String paramName;  //参数名
    public String paramValue; //参数值

}
