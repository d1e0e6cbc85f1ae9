// Stand-in for the app's HTTP API server: users, codes, records and conversions (PDFBox), all in memory.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Serves both the JSON API and the file conversions from one HttpServer bound to 127.0.0.1. It
 * keeps users, codes, counts, records and results in maps and lists that are gone once the process
 * ends. Callers can also set that state directly through the public helpers, such as addUser,
 * setVip and setFileLimit, and read it back through codeFor, reports and records.
 */
public class ApiServer {
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String UTF8 = "UTF-8";

    private static class User {
        final String id;
        String phone = "";
        boolean vip;
        long vipExp;
        int fileLimit;

        User(String id) { this.id = id; }
    }

    private static class Result {
        final String name;
        final byte[] bytes;

        Result(String name, byte[] bytes) { this.name = name; this.bytes = bytes; }
    }

    private static class Multipart {
        final Map<String, List<String>> fields = new HashMap<>();
        byte[] file;
        String fileName = "file";

        List<String> all(String key) { return fields.getOrDefault(key, new ArrayList<>()); }

        String get(String key) {
            List<String> v = all(key);
            return v.isEmpty() ? null : v.get(v.size() - 1);
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String serverId = "1";
    /**
     * The secret is drawn at random on each start, so a conversion request only passes the check
     * in convert when it carries the value this instance returned from serviceAddress.
     */
    private final String secret = Long.toHexString(RANDOM.nextLong());
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> records = new CopyOnWriteArrayList<>();
    private final Map<String, String> downRecords = new ConcurrentHashMap<>();
    private final Map<String, Result> results = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static ApiServer start(int port) throws IOException { return new ApiServer(port); }

    public static void main(String[] args) throws Exception {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8866);
        log("listening on " + s.url());
        Thread.currentThread().join();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public String addUser(String token) {
        User u = new User(String.valueOf(10000 + users.size() + 1));
        users.put(token, u);
        return u.id;
    }

    public String codeFor(String phone) { return codes.get(phone); }

    public void setVip(String token, boolean vip) {
        User u = users.get(token);
        u.vip = vip;
        u.vipExp = System.currentTimeMillis() / 1000 + 365L * 24 * 3600;
    }

    /** A member's package allows this many files a period (0: no limit). */
    public void setFileLimit(String token, int n) { users.get(token).fileLimit = n; }

    public String phoneOf(String token) { return users.get(token).phone; }

    public List<Map<String, String>> reports() { return reports; }

    public List<Map<String, String>> records() { return records; }

    public Map<String, String> downRecords() { return downRecords; }

    private static void log(String s) { System.out.println("[ApiServer] " + s); }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        log(ex.getRequestMethod() + " " + path);
        try {
            if (path.startsWith("/download/")) {
                Result r = results.get(path.split("/")[2]);
                if (r == null) send(ex, 404, msg(0, "文件不存在"));
                else send(ex, 200, "application/octet-stream", r.bytes);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            User user = users.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
            String owner = user == null ? "guest" : user.id;
            if (path.startsWith("/api/")) {
                String query = ex.getRequestURI().getRawQuery();
                String text = new String(body, StandardCharsets.UTF_8) + (query == null ? "" : "&" + query);
                Map<String, Object> out = api(path.substring(5), form(text), user, owner);
                if (out == null) send(ex, 401, msg(401, "登录已失效"));
                else send(ex, 200, out);
            } else {
                send(ex, 200, convert(path, multipart(ex.getRequestHeaders().getFirst("Content-Type"), body), owner));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, msg(0, "服务异常!"));
        }
    }

    private Map<String, Object> api(String name, Map<String, String> f, User user, String owner) {
        switch (name) {
            case "sendCode": {
                // The code is only written to standard output and kept for codeFor; nothing is
                // delivered to the phone, even though the reply says it was sent.
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                codes.put(f.get("phone"), code);
                log("verification code for " + f.get("phone") + " (" + f.get("scene") + "): " + code);
                return msg(1, "验证码已发送");
            }
            case "bindPhone": {
                if (!f.get("code").equals(codes.get(f.get("phone")))) return msg(0, "验证码错误");
                codes.remove(f.get("phone"));
                if (user == null) users.put("phone:" + f.get("phone"), user = new User(String.valueOf(10001 + users.size())));
                user.phone = f.get("phone");
                return msg(1, "绑定成功");
            }
            case "fileCount": {
                Map<String, Object> r = msg(1, "ok");
                r.put("data", counts.getOrDefault(owner, 0));
                return r;
            }
            case "userInfo": {
                User u = users.get(String.valueOf(f.get("token")));
                if (u == null) return null;
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("isvip", u.vip ? "1" : "0");
                d.put("vip_type", u.vip ? "1" : "0");
                // The counters, package flag and avatar are fixed in this stub; only vip, user id,
                // nickname, phone, expiry and file limit come from the stored user.
                d.put("vip_times", "0");
                d.put("free_times", "0");
                d.put("user_id", u.id);
                d.put("nickname", "用户" + u.id);
                d.put("have_singleday_package", "0");
                d.put("avatar", "");
                d.put("mobile", u.phone);
                if (u.vip) {
                    Map<String, Object> auth = new LinkedHashMap<>();
                    // The size limit, watermark, table merge and batch flags are the same fixed
                    // values for every member; only file_limit_num follows setFileLimit.
                    auth.put("file_maxsize", "200");
                    auth.put("file_limit_num", String.valueOf(u.fileLimit));
                    auth.put("have_watermark", "0");
                    auth.put("table_merge", "1");
                    auth.put("batch_process", "1");
                    Map<String, Object> vip = new LinkedHashMap<>();
                    vip.put("name", "年度会员");
                    vip.put("exptime", String.valueOf(u.vipExp));
                    vip.put("package_auth", auth);
                    d.put("vip", vip);
                }
                Map<String, Object> r = msg(1, "ok");
                r.put("data", d);
                return r;
            }
            case "serviceAddress": {
                Map<String, Object> d = new LinkedHashMap<>();
                // The address given back is this server's own url, so the follow-up conversion
                // calls come back to the same instance.
                d.put("url", url());
                d.put("serverid", serverId);
                d.put("appSecret", secret);
                Map<String, Object> r = msg(1, "ok");
                r.put("data", d);
                return r;
            }
            case "report":
                reports.add(f);
                return msg(1, "ok");
            case "updateRecord":
                records.add(f);
                return msg(1, "ok");
            case "upDownRecord":
                downRecords.put(f.get("record_id"), f.get("status"));
                return msg(1, "ok");
            default:
                return msg(0, "未知接口");
        }
    }

    private Map<String, Object> convert(String path, Multipart m, String owner) throws IOException {
        if (!serverId.equals(m.get("serverid")) || !secret.equals(m.get("AppSecret"))) return msg(0, "服务器验证失败");
        if (m.file == null) return msg(0, "请上传文件");
        int dot = m.fileName.lastIndexOf('.');
        String id = String.valueOf(ids.incrementAndGet());
        String base = (dot > 0 ? m.fileName.substring(0, dot) : m.fileName) + "_" + id;
        String fmt = m.get("data_format") == null ? "png" : m.get("data_format");
        String password = m.get("password") == null ? "" : m.get("password");
        int quality = Math.max(0, Math.min(100, number(m.get("data_quality"), 100)));
        Result result;
        try {
            switch (path) {
                case "/doc/pdf2img":
                case "/pdf/extractimage": {
                    List<BufferedImage> images = new ArrayList<>();
                    try (PDDocument doc = PDDocument.load(m.file, password)) {
                        List<Integer> pages = pages(doc.getNumberOfPages(), m.get("page_type"), m.all("page_value"));
                        if (path.equals("/pdf/extractimage")) {
                            for (int p : pages) {
                                PDResources res = doc.getPage(p - 1).getResources();
                                if (res == null) continue;
                                for (COSName n : res.getXObjectNames()) {
                                    PDXObject x = res.getXObject(n);
                                    if (x instanceof PDImageXObject) images.add(((PDImageXObject) x).getImage());
                                }
                            }
                        } else {
                            PDFRenderer renderer = new PDFRenderer(doc);
                            for (int p : pages) images.add(renderer.renderImageWithDPI(p - 1, 72f * (0.5f + 1.5f * quality / 100), ImageType.RGB));
                            String merge = String.valueOf(m.get("merge_all"));
                            if (!images.isEmpty() && (merge.equals("1") || merge.equals("2"))) images = List.of(merge(images, merge.equals("1")));
                        }
                    }
                    if (images.isEmpty()) return msg(0, path.equals("/pdf/extractimage") ? "文档中没有图片" : "没有可转换的页面");
                    ByteArrayOutputStream zip = new ByteArrayOutputStream();
                    try (ZipOutputStream z = new ZipOutputStream(zip)) {
                        for (int i = 0; i < images.size(); i++) {
                            z.putNextEntry(new ZipEntry(base + "_" + (i + 1) + "." + fmt));
                            z.write(encode(images.get(i), fmt, Math.max(quality, 10) / 100f));
                            z.closeEntry();
                        }
                    }
                    result = new Result(base + ".zip", zip.toByteArray());
                    break;
                }
                case "/pdf/pdfrotate": {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (PDDocument doc = PDDocument.load(m.file, password)) {
                        int angle = number(fmt, 90);
                        List<String> cap = m.all("page_value"); // a non-member's page cap comes first
                        while (!cap.isEmpty() && doc.getNumberOfPages() > number(cap.get(0), doc.getNumberOfPages())) doc.removePage(doc.getNumberOfPages() - 1);
                        for (PDPage page : doc.getPages()) page.setRotation((page.getRotation() + angle) % 360);
                        doc.setAllSecurityToBeRemoved(true);
                        doc.save(out);
                    }
                    result = new Result(base + ".pdf", out.toByteArray());
                    break;
                }
                case "/img/compress": {
                    BufferedImage img = ImageIO.read(new ByteArrayInputStream(m.file));
                    if (img == null) return msg(0, "不是图片文件");
                    byte[] out;
                    float q = Math.max(1, Math.min(100, number(m.get("quality"), 50))) / 100f;
                    do {
                        out = encode(img, "jpg", q);
                        q /= 2;
                    } while (out.length >= m.file.length && q > 0.01f);
                    result = new Result(base + ".jpg", out);
                    break;
                }
                case "/file/unzip": {
                    // Each entry unpacked and handed back with its folders; an archive it cannot read has no entries.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(m.file));
                    int entries = 0;
                    try (ZipOutputStream z = new ZipOutputStream(out)) {
                        for (ZipEntry e; (e = in.getNextEntry()) != null; z.closeEntry(), entries++) {
                            z.putNextEntry(new ZipEntry(e.getName()));
                            in.transferTo(z);
                        }
                    }
                    if (entries == 0) return msg(0, "暂不支持该文件转换");
                    result = new Result(base + ".zip", out.toByteArray());
                    break;
                }
                // Any other conversion path gets the unsupported reply in this stub, as do
                // archives that unzip to no entries.
                default:
                    return msg(0, "暂不支持该文件转换");
            }
        } catch (InvalidPasswordException e) {
            return msg(0, "文件密码错误");
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return msg(0, "文件处理失败");
        }
        results.put(id, result);
        counts.merge(owner, 1, Integer::sum);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("url", "/download/" + id + "/" + URLEncoder.encode(result.name, UTF8).replace("+", "%20"));
        d.put("name", result.name);
        d.put("record_id", id);
        Map<String, Object> r = msg(1, "转换成功");
        r.put("data", d);
        return r;
    }

    /** Pages (1-based) for page_type all/odd/even/appoint ("1,3-4"); a second page_value caps the page count. */
    private static List<Integer> pages(int n, String type, List<String> values) {
        int cap = values.size() > 1 ? number(values.get(0), n) : n;
        List<Integer> out = new ArrayList<>();
        if ("appoint".equals(type)) {
            for (String part : values.get(values.size() - 1).split("[,，]")) {
                if (part.trim().isEmpty()) continue;
                String[] ab = part.split("-");
                int a = Integer.parseInt(ab[0].trim()), b = ab.length > 1 ? Integer.parseInt(ab[1].trim()) : a;
                for (int i = a; i <= b; i++) if (i >= 1 && i <= n && !out.contains(i)) out.add(i);
            }
        } else {
            for (int i = 1; i <= n; i++) if (!("odd".equals(type) && i % 2 == 0) && !("even".equals(type) && i % 2 == 1)) out.add(i);
        }
        out.removeIf(i -> i > cap);
        return out;
    }

    private static BufferedImage merge(List<BufferedImage> images, boolean sideBySide) {
        int w = 0, h = 0;
        for (BufferedImage i : images) {
            w = sideBySide ? w + i.getWidth() : Math.max(w, i.getWidth());
            h = sideBySide ? Math.max(h, i.getHeight()) : h + i.getHeight();
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        int x = 0, y = 0;
        for (BufferedImage i : images) {
            g.drawImage(i, x, y, null);
            if (sideBySide) x += i.getWidth();
            else y += i.getHeight();
        }
        g.dispose();
        return out;
    }

    private static byte[] encode(BufferedImage img, String fmt, float quality) throws IOException {
        boolean jpeg = fmt.equals("jpg") || fmt.equals("jpeg");
        if ((jpeg || fmt.equals("bmp")) && img.getType() != BufferedImage.TYPE_INT_RGB) {
            BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(img, 0, 0, Color.WHITE, null);
            g.dispose();
            img = rgb;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!jpeg) {
            ImageIO.write(img, fmt, out);
            return out.toByteArray();
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality);
        try (MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(img, null, null), param);
        }
        writer.dispose();
        return out.toByteArray();
    }

    private static int number(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Map<String, Object> msg(int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> f = new LinkedHashMap<>();
        for (String kv : text.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), UTF8), URLDecoder.decode(kv.substring(i + 1), UTF8));
        }
        return f;
    }

    /** A small multipart/form-data parser: text parts go to fields, the part with a filename is the upload. */
    private static Multipart multipart(String contentType, byte[] b) {
        Multipart m = new Multipart();
        if (contentType == null || !contentType.contains("boundary=")) return m;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(b, delim, start), headEnd = indexOf(b, blank, start);
            if (next < 0 || headEnd < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(b, headEnd + 4, next - 2);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                m.file = content;
                m.fileName = fileName;
            } else if (name != null) {
                m.fields.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return m;
    }

    private static String attr(String head, String key) {
        Matcher mt = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return mt.find() ? mt.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, Map<String, Object> json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
