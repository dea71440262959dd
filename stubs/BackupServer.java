// Stand-in for the backup web service behind ContactBackup.SERVER_URL, which can't be had here.
// Its data live in memory. The MIDlet reaches it as its HTTP proxy: start it with
// `java BackupServer PORT`, and the emulator with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
// Form fields are read as a web server reads them: split at '&', then URL-decoded as UTF-8.
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackupServer implements HttpHandler {
    private static class User {
        final int id;
        final String password;

        User(int id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    private static class Backup {
        final int userid;
        final String title;
        final TreeMap<Integer, String> records = new TreeMap<Integer, String>();

        Backup(int userid, String title) {
            this.userid = userid;
            this.title = title;
        }
    }

    private final Map<String, User> users = new HashMap<String, User>();
    private final TreeMap<Integer, Backup> backups = new TreeMap<Integer, Backup>();
    private int lastUserId;
    private int lastBackupId;
    private int lastRecordId;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Backup service stand-in on port " + args[0]);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new BackupServer());
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        String data = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            for (int n; (n = in.read(buff)) != -1; ) {
                body.write(buff, 0, n);
            }
            data = new String(body.toByteArray(), StandardCharsets.UTF_8);
        }
        Map<String, String> params = parse(data);
        String answer;
        int status = 200;
        synchronized (this) {
            if (page.equals("login.php")) {
                answer = login(decode(params.get("email")), decode(params.get("password")));
            } else if (page.equals("sendforgetpassword.php")) {
                answer = sendForgetPassword(decode(params.get("toemail")));
            } else if (page.equals("savebackup.php")) {
                answer = saveBackup(params.get("title"), number(params.get("userid")));
            } else if (page.equals("savecontact.php")) {
                answer = saveContact(number(params.get("backupid")), params.get("contact"));
            } else if (page.equals("getbackupdate.php")) {
                answer = getBackupDate(number(params.get("userid")));
            } else if (page.equals("minmaxcontact.php")) {
                answer = minMaxContact(number(params.get("backupid")));
            } else if (page.equals("showcontact.php")) {
                answer = showContact(number(params.get("backupid")), number(params.get("min")), number(params.get("max")));
            } else if (page.equals("deletebackup.php")) {
                answer = deleteBackup(number(params.get("id")), number(params.get("userid")));
            } else {
                status = 404;
                answer = "Not found: " + path;
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parse(String data) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (data != null) {
            for (String field : data.split("&")) {
                int eq = field.indexOf('=');
                if (eq > 0) {
                    params.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64 == null ? "" : base64.trim()), StandardCharsets.UTF_8);
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private String login(String email, String password) {
        User user = users.get(email);
        if (user == null) {
            user = new User(++lastUserId, password);
            users.put(email, user);
        } else if (!user.password.equals(password)) {
            return "Wrong password for " + email + ".";
        }
        return String.valueOf(user.id);
    }

    private String sendForgetPassword(String email) {
        User user = users.get(email);
        if (user == null) {
            return "The e-mail " + email + " is not registered.";
        }
        System.out.println("Mail to " + email + ": your ContactBackup password is " + user.password);
        return "Your password has been sent to " + email + ".";
    }

    private boolean isUser(int userid) {
        for (User user : users.values()) {
            if (user.id == userid) {
                return true;
            }
        }
        return false;
    }

    private String saveBackup(String title, int userid) {
        if (!isUser(userid)) {
            return "Unknown user.";
        }
        backups.put(++lastBackupId, new Backup(userid, title == null ? "" : title));
        return String.valueOf(lastBackupId);
    }

    private String saveContact(int backupid, String contact) {
        Backup backup = backups.get(backupid);
        if (backup == null) {
            return "Unknown backup.";
        }
        int count = 0;
        for (String record : (contact == null ? "" : contact).split("<br/>")) {
            if (record.length() > 0) {
                backup.records.put(++lastRecordId, record);
                count++;
            }
        }
        return "Saved " + count + " contacts.";
    }

    private String getBackupDate(int userid) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Backup> e : backups.entrySet()) {
            if (e.getValue().userid == userid) {
                sb.append("<id>").append(e.getKey()).append("</id><TITLE>").append(e.getValue().title).append("</TITLE><br/>");
            }
        }
        return sb.toString();
    }

    private String minMaxContact(int backupid) {
        Backup backup = backups.get(backupid);
        if (backup == null || backup.records.isEmpty()) {
            return "<min></min><max></max>";
        }
        return "<min>" + backup.records.firstKey() + "</min><max>" + backup.records.lastKey() + "</max>";
    }

    private String showContact(int backupid, int min, int max) {
        Backup backup = backups.get(backupid);
        StringBuilder sb = new StringBuilder();
        if (backup != null && min <= max) {
            for (String record : backup.records.subMap(min, true, max, true).values()) {
                sb.append(record).append("<br/>");
            }
        }
        return sb.toString();
    }

    private String deleteBackup(int id, int userid) {
        Backup backup = backups.get(id);
        if (backup == null || backup.userid != userid) {
            return "There is no such backup.";
        }
        backups.remove(id);
        return "Delete backup successful.";
    }
}
