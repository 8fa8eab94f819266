// Stand-in for the dispatch server and the maker's web site (see README, stubs/). It speaks the
// app's framed TCP protocol (network/SocketRequest, SocketRespon), keeps accounts and orders in
// memory, reads its vehicles from vehicles.tsv beside it, takes the drivers' side from standard
// input ("move <SN> <lat> <lon> <dir>", "status <1|2|3>"), and serves www/ over HTTP for any host,
// so that a run can point http.proxyHost/http.proxyPort at it.
//
// Run from the repository root: java stubs/server/DispatchServer.java [port] [httpPort]
// (defaults 49168 and 8088; the folder is stubs/server unless -Dserver.dir says otherwise).
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DispatchServer {
    static final double NEAR_START_METRES = 5000;
    static final double METRES_PER_SCALE = 1000;

    static final class Vehicle {
        final String number, sn, phone;
        volatile int lat, lon, direction; // degrees x 100000, WGS-84

        Vehicle(String[] f) {
            number = f[0];
            sn = f[1];
            phone = f[2];
            lat = (int) Math.round(Double.parseDouble(f[3]) * 100000);
            lon = (int) Math.round(Double.parseDouble(f[4]) * 100000);
            direction = Integer.parseInt(f[5]);
        }
    }

    static final class Account {
        String md5, question = "", answer = "";
    }

    static final class Order {
        final String user, time;
        final Vehicle vehicle;
        final int startLon, startLat, endLon, endLat;
        boolean open = true;

        Order(String user, Vehicle vehicle, String time, int startLon, int startLat, int endLon, int endLat) {
            this.user = user;
            this.vehicle = vehicle;
            this.time = time;
            this.startLon = startLon;
            this.startLat = startLat;
            this.endLon = endLon;
            this.endLat = endLat;
        }
    }

    final List<Vehicle> vehicles = new ArrayList<>();
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, String> pendingCodes = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Connection> connections = new CopyOnWriteArrayList<>();
    final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 49168;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8088;
        Path dir = Paths.get(System.getProperty("server.dir", "stubs/server"));
        DispatchServer server = new DispatchServer();
        for (String line : Files.readAllLines(dir.resolve("vehicles.tsv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                server.vehicles.add(new Vehicle(line.split("\t")));
            }
        }
        server.serveWeb(dir.resolve("www"), httpPort);
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Connection c = server.new Connection(listener.accept());
                    server.connections.add(c);
                    new Thread(c::run).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        System.out.println("dispatch server on 127.0.0.1:" + port + ", web on 127.0.0.1:" + httpPort
                + ", " + server.vehicles.size() + " vehicles");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            System.out.println(server.command(line.trim()));
        }
        // Standard input closed: keep serving until the process is stopped.
        Thread.currentThread().join();
    }

    /** Serves the files under www for whatever host the request names (the app reaches it as a proxy). */
    void serveWeb(Path www, int httpPort) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", exchange -> {
            Path file = www.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(www) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        http.start();
    }

    /** A driver-side line from standard input, sent to every logged-in connection. */
    String command(String line) {
        String[] f = line.split("\\s+");
        if (f.length == 5 && f[0].equals("move")) {
            Vehicle v = vehicle(f[1]);
            if (v == null) {
                return "no vehicle " + f[1];
            }
            v.lat = (int) Math.round(Double.parseDouble(f[2]) * 100000);
            v.lon = (int) Math.round(Double.parseDouble(f[3]) * 100000);
            v.direction = Integer.parseInt(f[4]);
            ByteBuffer b = ByteBuffer.allocate(19);
            b.put(padded(v.sn, 9)).putInt(v.lon).putInt(v.lat).putShort((short) v.direction);
            return "move sent to " + broadcast(6, b.array());
        }
        if (f.length == 2 && f[0].equals("status") && f[1].matches("[123]")) {
            if (f[1].equals("3")) {
                synchronized (this) {
                    for (Order o : orders) {
                        o.open = false;
                    }
                }
            }
            return "status sent to " + broadcast(9, new byte[]{Byte.parseByte(f[1])});
        }
        return "commands: move <SN> <lat> <lon> <dir> | status <1|2|3>";
    }

    int broadcast(int type, byte[] payload) {
        int sent = 0;
        for (Connection c : connections) {
            if (c.user != null && c.send(type, payload)) {
                sent++;
            }
        }
        return sent;
    }

    Vehicle vehicle(String sn) {
        for (Vehicle v : vehicles) {
            if (v.sn.equals(sn)) {
                return v;
            }
        }
        return null;
    }

    static double metres(int lat1, int lon1, int lat2, int lon2) {
        double a = Math.toRadians(lat1 / 100000.0), b = Math.toRadians(lat2 / 100000.0);
        double h = Math.pow(Math.sin((b - a) / 2), 2)
                + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians((lon2 - lon1) / 100000.0) / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static byte[] padded(String text, int length) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), length);
    }

    /** Text up to the first 0x00 of a field. */
    static String text(byte[] data, int from, int to) {
        int end = from;
        while (end < to && data[end] != 0) {
            end++;
        }
        return new String(data, from, end - from, StandardCharsets.UTF_8);
    }

    /** The app's check value for request types 1 to 3. */
    static int verifyValue(byte[] payload) {
        int sum = 0;
        for (byte b : payload) {
            sum += b & 0xff;
        }
        return sum * 1319 ^ 0x52324432;
    }

    final class Connection {
        final Socket socket;
        volatile String user;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    byte[] head = new byte[5];
                    in.readFully(head);
                    if (head[0] != 0x7E || head[1] != (byte) 0xFE) {
                        throw new IOException("bad frame head");
                    }
                    int type = head[2] & 0xff;
                    byte[] payload = new byte[((head[3] & 0xff) << 8) | (head[4] & 0xff)];
                    in.readFully(payload);
                    int verify = in.readInt();
                    in.readByte();
                    handle(type, payload, verify);
                }
            } catch (IOException e) {
                // the app closed the connection
            } finally {
                connections.remove(this);
            }
        }

        synchronized boolean send(int type, byte[] payload) {
            ByteBuffer frame = ByteBuffer.allocate(payload.length + 10);
            frame.put((byte) 0x7E).put((byte) 0xFE).put((byte) type).putShort((short) payload.length)
                    .put(payload).putInt(-1).put((byte) 0x0D);
            try {
                socket.getOutputStream().write(frame.array());
                socket.getOutputStream().flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void error(int code) {
            send(10, new byte[]{(byte) code});
        }

        void handle(int type, byte[] p, int verify) {
            if (type >= 1 && type <= 3 && verify != verifyValue(p)) {
                error(1);
                return;
            }
            if (user == null && !(type <= 3 || type == 11 || type == 13)) {
                error(2);
                return;
            }
            synchronized (DispatchServer.this) {
                switch (type) {
                    case 0:
                        send(0, new byte[0]);
                        break;
                    case 1:
                        requestCode(text(p, 0, p.length));
                        break;
                    case 2:
                        register(p);
                        break;
                    case 3:
                        login(p);
                        break;
                    case 4:
                        user = null;
                        break;
                    case 5:
                        nearby(p);
                        break;
                    case 7:
                        call(p);
                        break;
                    case 8:
                        cancel();
                        break;
                    case 11: {
                        Account a = accounts.get(text(p, 0, p.length));
                        send(11, (a == null ? "" : a.question).getBytes(StandardCharsets.UTF_8));
                        break;
                    }
                    case 12:
                        setQuestion(p);
                        break;
                    case 13:
                        reset(p);
                        break;
                    case 14: {
                        Account a = accounts.get(user);
                        boolean ok = a.md5.equals(new String(p, 0, 32, StandardCharsets.US_ASCII));
                        if (ok) {
                            a.md5 = new String(p, 32, 32, StandardCharsets.US_ASCII);
                        }
                        send(14, new byte[]{(byte) (ok ? 0 : 1)});
                        break;
                    }
                    case 15:
                        history(p);
                        break;
                    case 16:
                        fastCall(p);
                        break;
                    default:
                        break;
                }
            }
        }

        void requestCode(String phone) {
            if (!phone.matches("1[3-9]\\d{9}")) {
                send(1, new byte[]{2});
            } else if (accounts.containsKey(phone)) {
                send(1, new byte[]{1});
            } else {
                String letters = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    code.append(letters.charAt(random.nextInt(letters.length())));
                }
                pendingCodes.put(phone, code.toString());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(0);
                out.write(code.toString().getBytes(StandardCharsets.US_ASCII), 0, 4);
                send(1, out.toByteArray());
            }
        }

        void register(byte[] p) {
            String name = text(p, 0, p.length);
            int md5At = name.getBytes(StandardCharsets.UTF_8).length + 1;
            String md5 = new String(p, md5At, 32, StandardCharsets.US_ASCII);
            String code = new String(p, md5At + 32, p.length - md5At - 32, StandardCharsets.UTF_8);
            String expected = pendingCodes.get(name);
            if (expected == null) {
                send(2, new byte[]{1});
            } else if (!expected.equals(code)) {
                send(2, new byte[]{2});
            } else {
                Account a = new Account();
                a.md5 = md5;
                accounts.put(name, a);
                pendingCodes.remove(name);
                send(2, new byte[]{0});
            }
        }

        void login(byte[] p) {
            String name = text(p, 0, p.length);
            int md5At = name.getBytes(StandardCharsets.UTF_8).length + 1;
            Account a = accounts.get(name);
            if (a == null) {
                send(3, new byte[]{1});
            } else if (!a.md5.equals(new String(p, md5At, p.length - md5At, StandardCharsets.US_ASCII))) {
                send(3, new byte[]{2});
            } else {
                user = name;
                send(3, new byte[]{0});
            }
        }

        /** The vehicles within a radius that grows with the scale, nearest first, 40 bytes each. */
        void nearby(byte[] p) {
            ByteBuffer in = ByteBuffer.wrap(p);
            int lon = in.getInt(), lat = in.getInt(), scale = in.get() & 0xff;
            List<Vehicle> near = new ArrayList<>();
            for (Vehicle v : vehicles) {
                if (metres(lat, lon, v.lat, v.lon) <= scale * METRES_PER_SCALE) {
                    near.add(v);
                }
            }
            near.sort(Comparator.comparingDouble(v -> metres(lat, lon, v.lat, v.lon)));
            ByteBuffer out = ByteBuffer.allocate(1 + near.size() * 40);
            out.put((byte) near.size());
            for (Vehicle v : near) {
                out.put(padded(v.number, 9)).put(padded(v.sn, 9)).put(padded(v.phone, 12))
                        .putInt(v.lon).putInt(v.lat).putShort((short) v.direction);
            }
            send(5, out.array());
        }

        void call(byte[] p) {
            ByteBuffer in = ByteBuffer.wrap(p);
            int startLon = in.getInt(), startLat = in.getInt(), endLon = in.getInt(), endLat = in.getInt();
            for (Order o : orders) {
                if (o.open && o.user.equals(user)) {
                    error(6);
                    return;
                }
            }
            Vehicle nearest = null;
            for (Vehicle v : vehicles) {
                if (metres(startLat, startLon, v.lat, v.lon) <= NEAR_START_METRES && (nearest == null
                        || metres(startLat, startLon, v.lat, v.lon) < metres(startLat, startLon, nearest.lat, nearest.lon))) {
                    nearest = v;
                }
            }
            if (nearest == null) {
                error(8);
                return;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            orders.add(new Order(user, nearest, time, startLon, startLat, endLon, endLat));
            System.out.println("order " + user + " -> " + nearest.sn + ": "
                    + new String(p, 16, p.length - 16, StandardCharsets.UTF_8));
            ByteBuffer out = ByteBuffer.allocate(30);
            out.put(padded(nearest.number, 9)).put(padded(nearest.sn, 9)).put(padded(nearest.phone, 12));
            send(7, out.array());
        }

        void cancel() {
            for (Order o : orders) {
                if (o.open && o.user.equals(user)) {
                    o.open = false;
                    send(8, new byte[0]);
                    return;
                }
            }
            error(7);
        }

        void setQuestion(byte[] p) {
            Account a = accounts.get(user);
            String oldAnswer = text(p, 0, 31);
            if (!a.question.isEmpty() && !a.answer.equals(oldAnswer)) {
                send(12, new byte[]{1});
                return;
            }
            a.question = text(p, 31, 62);
            a.answer = text(p, 62, 93);
            send(12, new byte[]{0});
        }

        void reset(byte[] p) {
            String answer = text(p, 0, 31);
            String name = text(p, 31, p.length);
            int md5At = 31 + name.getBytes(StandardCharsets.UTF_8).length + 1;
            Account a = accounts.get(name);
            boolean ok = a != null && !a.question.isEmpty() && a.answer.equals(answer);
            if (ok) {
                a.md5 = new String(p, md5At, 32, StandardCharsets.US_ASCII);
            }
            send(13, new byte[]{(byte) (ok ? 0 : 1)});
        }

        /** The rider's orders between the two times: case 0 (first packet), count, 44 bytes each. */
        void history(byte[] p) {
            String from = new String(p, 0, 19, StandardCharsets.UTF_8);
            String to = new String(p, 19, p.length - 19, StandardCharsets.UTF_8);
            List<Order> found = new ArrayList<>();
            for (Order o : orders) {
                if (o.user.equals(user) && o.time.compareTo(from) >= 0 && o.time.compareTo(to) <= 0 && found.size() < 127) {
                    found.add(o);
                }
            }
            ByteBuffer out = ByteBuffer.allocate(2 + found.size() * 44);
            out.put((byte) 0).put((byte) found.size());
            for (Order o : found) {
                out.put(padded(o.vehicle.number, 9)).put(padded(o.time, 19))
                        .putInt(o.startLon).putInt(o.startLat).putInt(o.endLon).putInt(o.endLat);
            }
            send(15, out.array());
        }

        void fastCall(byte[] p) {
            int count = p[0] & 0xff;
            List<String> sns = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                sns.add(text(p, 1 + i * 9, 10 + i * 9));
            }
            String message = new String(p, 1 + count * 9, p.length - 1 - count * 9, StandardCharsets.UTF_8);
            System.out.println("fast call from " + user + " notified " + sns + ": " + message);
        }
    }
}
