// Stands in for the app's server (the "validdomain" host and the stats host): a small local HTTP
// server that answers from a data file (stubs/server/data.txt) and records every request.
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers GET requests on 127.0.0.1:
 * AppSettings.ashx type=2 (config: section "config"), type=3 (resource pack check), type=19
 * (weather: "weather CITY", else "weather"), type=1919 (IP city: "city"); /hwz.zip (the
 * "pack-file NAME" sections zipped); site.aspx ("site"); /feedback/hasmessage ("feedback");
 * anything else (stats calls) gets "ok". In the data file a line "== NAME" starts a section that
 * runs to the next one; "{base}" becomes this server's address and "{pack}" the pack version
 * (section "pack-version"), or 0 when the caller's timestamp already is that version. The file is
 * read again for each request, so it may be edited while the server runs. A plain socket server,
 * because the app's query strings hold characters ('|') that com.sun.net.httpserver refuses.
 */
public class AppServer {
    private final ServerSocket socket;
    private final File data;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public AppServer(int port, File data) throws IOException {
        this.data = data;
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(this::accept, "app-server").start();
    }

    /** java server.AppServer PORT DATA-FILE */
    public static void main(String[] args) throws IOException {
        AppServer s = new AppServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("App server stand-in at " + s.url() + " (data " + args[1] + ")");
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** Path and query of every request so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket s) {
        try (Socket c = s) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String line = readLine(in);
            while (!readLine(in).isEmpty()) {
                // headers are not needed
            }
            String target = line.split(" ")[1];
            String[] answer = answer(target);
            byte[] body = answer[1] == null ? pack(sections()) : answer[1].getBytes(StandardCharsets.UTF_8);
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + answer[0] + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Content type and body for a request target (path and query); a null body is the pack. */
    private String[] answer(String target) throws IOException {
        requests.add(target);
        System.out.println("app server: GET " + target);
        int qm = target.indexOf('?');
        String path = qm < 0 ? target : target.substring(0, qm);
        Map<String, String> q = query(qm < 0 ? null : target.substring(qm + 1));
        Map<String, String> d = sections();
        String version = d.getOrDefault("pack-version", "0").trim();
        String stamp = version.equals(q.get("timestamp")) ? "0" : version;
        String json = "application/json; charset=utf-8";
        if (path.endsWith("AppSettings.ashx")) {
            String t = String.valueOf(q.get("type"));
            String answer;
            if (t.equals("2")) {
                answer = d.getOrDefault("config", "{}");
            } else if (t.equals("3")) {
                answer = stamp.equals("0") ? "{}" : "{\"url\":\"{base}/hwz.zip\",\"timestamp\":{pack}}";
            } else if (t.equals("19")) {
                answer = d.getOrDefault("weather " + q.get("city"), d.getOrDefault("weather", "{}"));
            } else if (t.equals("1919")) {
                answer = d.getOrDefault("city", "");
            } else {
                answer = "{}";
            }
            return new String[]{json, answer.replace("{base}", url()).replace("{pack}", stamp)};
        } else if (path.equals("/hwz.zip")) {
            return new String[]{"application/zip", null};
        } else if (path.endsWith("site.aspx")) {
            return new String[]{"text/html; charset=utf-8", d.getOrDefault("site", "").replace("{base}", url())};
        } else if (path.equals("/feedback/hasmessage")) {
            return new String[]{json, d.getOrDefault("feedback", "{}")};
        }
        return new String[]{"text/plain", "ok"};
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }

    private Map<String, String> sections() throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        String name = null;
        StringBuilder sb = new StringBuilder();
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("== ")) {
                if (name != null) {
                    map.put(name, sb.toString().trim());
                }
                name = line.substring(3).trim();
                sb.setLength(0);
            } else if (name != null) {
                sb.append(line).append('\n');
            }
        }
        if (name != null) {
            map.put(name, sb.toString().trim());
        }
        return map;
    }

    private static byte[] pack(Map<String, String> d) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> e : d.entrySet()) {
                if (e.getKey().startsWith("pack-file ")) {
                    zip.putNextEntry(new ZipEntry(e.getKey().substring(10).trim()));
                    zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> query(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String part : query.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    try {
                        map.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                    } catch (Exception e) {
                        map.put(part.substring(0, eq), part.substring(eq + 1));
                    }
                }
            }
        }
        return map;
    }
}
