package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the live-help server, which can't be had here. It listens on 127.0.0.1 (port 8969
 * unless given), prints each frame the robot sends (the bytes before each zero byte) and sends
 * each line typed on its standard input as one frame, ended by a zero byte.
 */
public final class LiveHelpServer implements Runnable {

    private final ServerSocket server;

    private final BlockingQueue<String> frames = new LinkedBlockingQueue<String>();

    private volatile OutputStream client;

    public LiveHelpServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "live-help");
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        try {
            while (true) {
                Socket socket = server.accept();
                client = socket.getOutputStream();
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    if (b != 0) {
                        frame.write(b);
                        continue;
                    }
                    String text = new String(frame.toByteArray(), StandardCharsets.UTF_8);
                    frame.reset();
                    System.out.println("<< " + text);
                    frames.add(text);
                }
            }
        } catch (IOException e) {
            // the server socket was closed
        }
    }

    /** Sends one frame to the robot last connected. */
    public synchronized void send(String frame) throws IOException {
        client.write(frame.getBytes(StandardCharsets.UTF_8));
        client.write(0);
        client.flush();
    }

    /** Returns the next frame that starts with the given text, skipping others, or null. */
    public String next(String start, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        String frame;
        while ((frame = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (frame.startsWith(start)) {
                return frame;
            }
        }
        return null;
    }

    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        LiveHelpServer server = new LiveHelpServer(args.length > 0 ? Integer.parseInt(args[0]) : 8969);
        System.out.println("Live-help stand-in on port " + server.server.getLocalPort() + "; type one frame a line.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().length() == 0) {
                continue;
            }
            if (server.client == null) {
                System.out.println("No robot is connected yet.");
                continue;
            }
            server.send(line.trim());
        }
        // keeps printing frames after standard input ends
        Thread.currentThread().join();
    }
}
