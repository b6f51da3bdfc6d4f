/*
 * Checks that a wallet answer's X-Settings-Last-Modified header ends up in Environment2. A
 * background thread serves one connection on a loopback socket, replying with a fixed JSON body
 * and that header. Meanwhile the test thread sends a request through RequestSender and pumps the
 * main looper until a callback stores the answer.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SettingsLastModifiedTest {
    @Test
    public void aWalletAnswerWithNewSettingsTimeIsRecorded() throws Exception {
        // A plain socket answers, so the header keeps its spelling.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // With a backlog of one and a single accept, the thread answers exactly one request and
        // then closes its socket.
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                int length = 0;
                // Reads header lines up to the blank line that ends them. If the stream ends
                // first, readLine returns null, the NullPointerException is swallowed below and no
                // reply is sent.
                for (String line; !(line = in.readLine()).isEmpty(); ) {
                    // The prefix content-length: is 15 characters, so substring(15) is the value:
                    // for example, Content-Length: 27 gives " 27", which trims to 27.
                    if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                }
                // The request body is read past before the reply is written.
                in.skip(length);
                String body = "{\"code\":\"0\"}";
                OutputStream out = socket.getOutputStream();
                // body.length() can serve as Content-Length because the body is all ASCII, one
                // byte per character.
                out.write(("HTTP/1.1 200 OK\r\nX-Settings-Last-Modified: 1700000000\r\nContent-Length: " + body.length()
                        + "\r\nConnection: close\r\n\r\n" + body).getBytes());
                out.flush();
            } catch (Exception ignored) {
            }
        }).start();
        try {
            CashierManager.getInstance().setContext(RuntimeEnvironment.getApplication());
            CashierManager.getInstance().setAid("1128");
            CashierManager.getInstance().setDid("42");
            AtomicReference<JSONObject> answer = new AtomicReference<>();
            // The request uses empty parameters and null headers, since only the answer's code and
            // the recorded header matter here.
            RequestSender.send("http://127.0.0.1:" + server.getLocalPort() + "/gateway", new HashMap<>(), null,
                    new RequestCallback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            answer.set(json);
                        }

                        @Override
                        public void onFailure(JSONObject json) {
                            // Failure also stores the answer so the wait ends either way. The code
                            // check then tells success and failure apart.
                            answer.set(json);
                        }
                    });
            // The loop runs up to 100 rounds of 50 ms, about five seconds, running main-looper
            // work each round.
            for (int i = 0; i < 100 && answer.get() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("0", answer.get().optString("code"));
            assertEquals("1700000000", Environment2.getInstance().getLastModified());
        } finally {
            // Closing the server socket in finally releases the port even when an assertion fails.
            server.close();
        }
    }
}
