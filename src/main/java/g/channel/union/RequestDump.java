package g.channel.union;

import org.json.JSONObject;

/**
 * A request written to disk by FileUtils.writeRequestDump, read back by parseRequestDump.
 */
public class RequestDump {
    public String url;
    public JSONObject body;
    public String dumpFile;
    public boolean encrypt;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public void setDumpFile(String dumpFile) {
        this.dumpFile = dumpFile;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }
}
