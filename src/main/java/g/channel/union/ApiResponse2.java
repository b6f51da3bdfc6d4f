/*
 * Holds a server reply that Gson fills from the JSON keys code, data and message. The setters
 * return the same instance so calls can be chained, and each check compares code with one fixed
 * value, where zero means success.
 */
package g.channel.union;

import com.google.gson.annotations.SerializedName;

public class ApiResponse2 {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public String data;
    @SerializedName("message")
    public String msg;

    public ApiResponse2 setCode(int code) {
        this.code = code;
        return this;
    }

    public ApiResponse2 setMessage(String msg) {
        this.msg = msg;
        return this;
    }

    public boolean isSuccess() {
        return this.code == 0;
    }

    public boolean isCode2023() {
        return this.code == -2023;
    }

    public boolean isCode2022() {
        return this.code == -2022;
    }

    public boolean isCode2019() {
        return this.code == -2019;
    }

    public boolean isCode2025() {
        return this.code == -2025;
    }

    public boolean isCode2026() {
        return this.code == -2026;
    }

    public boolean isCode2027() {
        return this.code == -2027;
    }

    /**
     * True for either of two negative codes, so callers can handle both the same way.
     */
    public boolean isCode1012Or1013() {
        return this.code == -1013 || this.code == -1012;
    }

}
