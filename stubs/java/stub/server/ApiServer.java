// Stand-in for the app's own back end (the API server behind ServerApiService) and for Naver's profile API
// (NaverApiService): a small HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 on a free port,
// over the in-memory Store seeded from stubs/data/api-data.json. start() points the app's settings
// (api.base.url, naver.api.base.url) at it. The endpoints live in the *Api classes beside this one.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer
{
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static ApiServer sInstance;

    private final HttpServer mServer;
    private final List<Route> mRoutes = new ArrayList<>();
    public final Store store;

    public interface Handler
    {
        Object handle(Request request) throws Exception;
    }

    /** A parsed request: path parameters, query and form parameters, multipart parts, the caller's token. */
    public static final class Request
    {
        public final String method;
        public final String path;
        public final Map<String, String> pathParams = new LinkedHashMap<>();
        public final Map<String, List<String>> params = new LinkedHashMap<>();
        public final Map<String, List<String>> form = new LinkedHashMap<>();
        public final Map<String, byte[]> parts = new LinkedHashMap<>();
        public final String authorization;

        Request(String method, String path, String authorization)
        {
            this.method = method;
            this.path = path;
            this.authorization = authorization;
        }

        public String param(String name)
        {
            List<String> values = params.get(name);
            if (values != null && !values.isEmpty())
            {
                return values.get(0);
            }
            String field = field(name);
            if (field != null)
            {
                return field;
            }
            byte[] part = parts.get(name);
            return part == null ? null : new String(part, StandardCharsets.UTF_8);
        }

        /** A field of a form body alone (never the query), as a value that must stay out of the URL is read. */
        public String field(String name)
        {
            List<String> values = form.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public int intParam(String name, int defaultValue)
        {
            String value = param(name);
            return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value.trim());
        }

        public boolean boolParam(String name)
        {
            return Boolean.parseBoolean(param(name));
        }

        public int pathInt(String name)
        {
            return Integer.parseInt(pathParams.get(name));
        }

        /** The part of a list that the request's offset and limit (20 when not given) ask for. */
        public <T> List<T> page(List<T> list)
        {
            int offset = Math.min(intParam("offset", 0), list.size());
            return first(list.subList(offset, list.size()), intParam("limit", 20));
        }
    }

    /** An answer with an HTTP status other than 200, or raw bytes. */
    public static final class Raw
    {
        final int status;
        final String contentType;
        final byte[] body;

        public Raw(int status, String contentType, byte[] body)
        {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static final class Route
    {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String template, Handler handler)
        {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(template);
            StringBuffer regex = new StringBuffer();
            while (m.find())
            {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            pattern = Pattern.compile(regex.toString());
        }
    }

    private ApiServer() throws IOException
    {
        store = new Store(System.getProperty("api.data.file", "stubs/data/api-data.json"));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::serve);
        mServer.setExecutor(Executors.newCachedThreadPool(r ->
        {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        }));
        store.baseUrl = baseUrl();
        UserApi.register(this);
        HomeApi.register(this);
        PostApi.register(this);
        CommunityApi.register(this);
        SearchApi.register(this);
        DiagApi.register(this);
        MassageApi.register(this);
        PlanApi.register(this);
        SettingsApi.register(this);
        DailyApi.register(this);
        registerFiles();
        mServer.start();
    }

    /** Starts the server once per class loader and points the app's settings at it; returns its base URL. */
    public static synchronized ApiServer start() throws IOException
    {
        if (sInstance == null)
        {
            sInstance = new ApiServer();
            String base = sInstance.baseUrl();
            System.setProperty("api.base.url", base);
            System.setProperty("naver.api.base.url", base);
            System.setProperty("web.base.url", base);
        }
        return sInstance;
    }

    /** Uploaded files as stored; pictures the data names (img/..) as a plain placeholder picture. */
    private void registerFiles()
    {
        route("GET", "/files/{name}", r ->
        {
            byte[] data = store.file(r.pathParams.get("name"));
            return data == null ? new Raw(404, "text/plain", new byte[0]) : new Raw(200, "image/jpeg", data);
        });
        route("GET", "/img/{name}", r -> new Raw(200, "image/png",
                java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/data/placeholder.png"))));
    }

    public String baseUrl()
    {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void route(String method, String template, Handler handler)
    {
        mRoutes.add(new Route(method, template, handler));
    }

    /** The usual answer: {"header":{"resultCode":code,"resultMessage":..},"data":data}. */
    public static JsonObject answer(Object code, String message, Object data)
    {
        JsonObject header = new JsonObject();
        header.add("resultCode", GSON.toJsonTree(code));
        header.addProperty("resultMessage", message);
        JsonObject body = new JsonObject();
        body.add("header", header);
        body.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        return body;
    }

    public static JsonObject ok(Object data)
    {
        return answer(0, "success", data);
    }

    public static JsonObject fail(int code, String message)
    {
        return answer(code, message, null);
    }

    /** The first count items of a list, or all of them when it is shorter. */
    public static <T> List<T> first(List<T> list, int count)
    {
        return list.subList(0, Math.min(count, list.size()));
    }

    /** HTTP 401: no signed-in user behind the Authorization header. */
    public static Raw unauthorized()
    {
        return new Raw(401, "text/plain", new byte[0]);
    }

    /** A refusal as the app reads it from an error body (Utils.getResponseErrorCode): HTTP 400 with the code. */
    public static Raw error(int code, String message)
    {
        return new Raw(400, "application/json; charset=utf-8", GSON.toJson(fail(code, message)).getBytes(StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange exchange) throws IOException
    {
        Object result;
        try
        {
            String path = exchange.getRequestURI().getRawPath();
            Request request = new Request(exchange.getRequestMethod(), path,
                    exchange.getRequestHeaders().getFirst("Authorization"));
            parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/"))
            {
                parseMultipart(body, contentType, request.parts);
            }
            else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
            {
                parseQuery(new String(body, StandardCharsets.UTF_8), request.form);
            }
            result = dispatch(request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }

        Raw raw = result instanceof Raw ? (Raw) result
                : new Raw(200, "application/json; charset=utf-8", GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", raw.contentType);
        exchange.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(raw.body);
        }
    }

    private Object dispatch(Request request) throws Exception
    {
        for (Route route : mRoutes)
        {
            if (!route.method.equals(request.method))
            {
                continue;
            }
            Matcher m = route.pattern.matcher(request.path);
            if (m.matches())
            {
                for (int i = 0; i < route.names.size(); i++)
                {
                    request.pathParams.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
                }
                synchronized (store)
                {
                    return route.handler.handle(request);
                }
            }
        }
        return new Raw(404, "text/plain", ("no route " + request.method + " " + request.path).getBytes(StandardCharsets.UTF_8));
    }

    private static void parseQuery(String query, Map<String, List<String>> into) throws IOException
    {
        if (query == null || query.isEmpty())
        {
            return;
        }
        for (String pair : query.split("&"))
        {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Map<String, byte[]> into)
    {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] marker = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, marker, 0);
        while (pos >= 0)
        {
            int start = pos + marker.length + 2;
            int next = indexOf(body, marker, start);
            if (next < 0 || start >= body.length)
            {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find())
            {
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2;
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                into.put(name.group(1), data);
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from)
    {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++)
        {
            for (int j = 0; j < pattern.length; j++)
            {
                if (data[i + j] != pattern[j])
                {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
