// Stand-in for Minecraft's dedicated-server entry point: starts the mod on the stand-in host with a console.
package net.minecraft.server;

import net.minecraft.server.level.ServerPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Starts the server in run/, logs in one operator (the name from the command line, default Dev)
 * and runs each line of standard input as a command of that player, 20 ticks a second; `stop` or
 * the end of input stops the server.
 */
public final class Main {
    private static final String STOP = "\u0000stop";

    public static void main(String[] args) throws Exception {
        String name = args.length > 0 ? args[0] : "Dev";
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread serverThread = new Thread(() -> serve(name, lines), "Server thread");
        serverThread.start();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().equals("stop") || line.trim().equals("/stop")) break;
                if (!line.isBlank()) lines.add(line.trim());
            }
        }
        lines.add(STOP);
        serverThread.join();
        System.exit(0);
    }

    private static void serve(String name, LinkedBlockingQueue<String> lines) {
        try {
            Host host = Host.start(new File("run"));
            ServerPlayer player = host.addPlayer(name, 0, 64, 0, 4);
            System.out.println("Server started; " + name + " joined. Type commands, or stop.");
            while (true) {
                long next = System.currentTimeMillis() + 50;
                for (String line; (line = lines.poll()) != null; ) {
                    if (line.equals(STOP)) {
                        print(host, player);
                        host.stop();
                        System.out.println("Server stopped.");
                        return;
                    }
                    System.out.println("> " + line);
                    host.run(player, line);
                    print(host, player);
                }
                host.tick(1);
                print(host, player);
                Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private static void print(Host host, ServerPlayer player) {
        for (String message : host.unread(player)) System.out.println(message);
    }
}
