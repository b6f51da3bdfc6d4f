package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BackendServerTest {
    private final BackendServer server = new BackendServer();
    private String base;

    @Before
    public void setUp() throws IOException {
        base = "http://127.0.0.1:" + server.start(0) + "/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void smsCodeLoginRejectsWrongCodeThenLogsInWithTheSentOne() throws IOException {
        assertEquals("success", post("bytedance_open/open/send_code/", "mobile=13800138000&type=27").get("message").getAsString());
        String sent = server.sentCode("13800138000");

        JsonObject wrong = post("bytedance_open/open/mobile_bind_authorize/", "mobile=13800138000&code=" + (sent.equals("0000") ? "1111" : "0000"));
        assertEquals("error", wrong.get("message").getAsString());
        assertEquals(1202, wrong.getAsJsonObject("data").get("error_code").getAsInt());

        JsonObject authorized = post("bytedance_open/open/mobile_bind_authorize/", "mobile=13800138000&code=" + sent);
        String authCode = authorized.getAsJsonObject("data").get("code").getAsString();
        JsonObject login = post("sdk/usdk/account/login", "user_type=0&code=" + authCode);
        assertEquals(0, login.get("code").getAsInt());
        assertEquals("138****8000", login.getAsJsonObject("data").get("mobile").getAsString());
        assertNotNull(login.getAsJsonObject("data").get("token"));

        assertTrue(post("sdk/usdk/account/login", "user_type=0&code=" + authCode).get("code").getAsInt() != 0);
        HttpURLConnection unknown = (HttpURLConnection) new URL(base + "no/such/path").openConnection();
        assertEquals(404, unknown.getResponseCode());
    }
}
