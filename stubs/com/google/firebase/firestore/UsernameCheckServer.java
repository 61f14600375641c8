// Stand-in for the username-check web service (GET /checkUsername?username=<name>), a server-side function over
// Firestore's users: answers "true" when a user document already holds that username, else "false".
// Listens on a loopback port; res/values string username_check_base_url points the app at it.
package com.google.firebase.firestore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class UsernameCheckServer {

    private static ServerSocket socket;

    /** Starts the server once, on the given loopback port. */
    public static synchronized void start(int port) throws Exception {
        if (socket != null) return;
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket client = socket.accept()) {
                    answer(client);
                } catch (Exception e) {
                    if (socket.isClosed()) return;
                }
            }
        }, "username-check");
        thread.setDaemon(true);
        thread.start();
    }

    private static void answer(Socket client) throws Exception {
        String request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
        String target = request.split(" ")[1];
        String username = "";
        int query = target.indexOf("username=");
        if (query >= 0) {
            username = URLDecoder.decode(target.substring(query + "username=".length()).split("&")[0], "UTF-8");
        }
        boolean taken = false;
        for (QueryDocumentSnapshot user : FirebaseFirestore.getInstance().collectionDocuments("users")) {
            taken |= username.equals(user.getString("username"));
        }
        byte[] body = String.valueOf(taken).getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
