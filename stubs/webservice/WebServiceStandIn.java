// Stands in for the project's web service: a small local server for the calls SciPloreWebClient makes.
package webservice;

import com.sun.jersey.api.container.httpserver.HttpServerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.multipart.FormDataParam;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The web service under http://localhost:PORT/rest/, keeping its state in a data folder:
 * users.properties (registered users, name=plain password), anonymous-users.txt (one name a line),
 * mindmaps/USER/ID.mm (the stored maps), version.xml (the current version, an XmlApplication) and
 * events.log (one tab-separated line an event: app id, event, version, user name, event data).
 */
@Path("/")
public class WebServiceStandIn {
    private final File data;
    private final File anonymousFile;
    private final Set<String> anonymous = new HashSet<String>();

    public WebServiceStandIn(File data) throws IOException {
        this.data = data;
        anonymousFile = new File(data, "anonymous-users.txt");
        data.mkdirs();
        if (anonymousFile.exists())
            anonymous.addAll(Files.readAllLines(anonymousFile.toPath()));
    }

    /** Arguments: port, data folder. */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Web service at http://localhost:" + args[0] + "/rest/, data in " + args[1]);
    }

    /** Starts the service; stop it with stop(0). */
    public static HttpServer start(int port, File data) throws IOException {
        DefaultResourceConfig config = new DefaultResourceConfig();
        config.getSingletons().add(new WebServiceStandIn(data));
        HttpServer server = HttpServerFactory.create("http://localhost:" + port + "/rest/", config);
        server.start();
        return server;
    }

    @PUT
    @Path("user")
    public Response validateUserData(@FormParam("userName") String name, @FormParam("password") String password)
            throws Exception {
        if (name == null || name.isEmpty())
            return Response.status(400).build();
        if (!passwordMatches(name, password))
            return Response.status(401).build();
        return Response.ok(name).build();
    }

    @POST
    @Path("user/{name: .*}")
    public synchronized Response createAnonymousUser(@PathParam("name") String name) throws Exception {
        if (name.isEmpty() || registered().containsKey(name) || anonymous.contains(name))
            return Response.status(400).build();
        anonymous.add(name);
        Files.write(anonymousFile.toPath(), (name + "\n").getBytes(), StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
        return Response.ok().build();
    }

    @POST
    @Path("user/{name}/mindmaps")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public Response postMindMap(@PathParam("name") String name, @FormDataParam("mindMap") byte[] mindMap,
            @FormDataParam("password") String password) throws Exception {
        if (!allowed(name, password))
            return Response.status(401).build();
        String id = UUID.randomUUID().toString();
        store(mapFile(name, id), mindMap);
        return Response.ok(id).build();
    }

    @PUT
    @Path("user/{name}/mindmaps/{id}")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public Response putMindMap(@PathParam("name") String name, @PathParam("id") String id,
            @FormDataParam("mindMap") byte[] mindMap, @FormDataParam("password") String password) throws Exception {
        if (!allowed(name, password))
            return Response.status(401).build();
        File file = mapFile(name, id);
        if (!file.exists())
            return Response.status(404).build();
        store(file, mindMap);
        return Response.ok().build();
    }

    @GET
    @Path("service/versioncheck/{appId}/current")
    @Produces(MediaType.APPLICATION_XML)
    public Response checkVersion() {
        File file = new File(data, "version.xml");
        if (!file.exists())
            return Response.status(404).build();
        return Response.ok(file).build();
    }

    @POST
    @Path("service/stats/usage/{appId}/{event}")
    public synchronized Response sendEvent(@PathParam("appId") String appId, @PathParam("event") String event,
            @FormParam("version") String version, @FormParam("username") String username,
            @FormParam("eventdata") String eventData) throws IOException {
        String line = String.join("\t", appId, event, version, username, eventData) + "\n";
        Files.write(new File(data, "events.log").toPath(), line.getBytes("UTF-8"), StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
        return Response.ok().build();
    }

    /** A registered user with the right password, or a known anonymous user. */
    private boolean allowed(String name, String password) throws Exception {
        return registered().containsKey(name) ? passwordMatches(name, password) : anonymous.contains(name);
    }

    /** Accepts the plain password or the salted digest the client stores. */
    private boolean passwordMatches(String name, String password) throws Exception {
        String plain = registered().getProperty(name);
        return plain != null && password != null && (password.equals(plain) || password.equals(digest(plain)));
    }

    private Properties registered() throws IOException {
        Properties users = new Properties();
        File file = new File(data, "users.properties");
        if (file.exists())
            try (Reader reader = new FileReader(file)) {
                users.load(reader);
            }
        return users;
    }

    /** MD5 of "spl" + password as upper-case hex, two digits a byte. */
    private static String digest(String password) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(("spl" + password).getBytes()))
            hex.append(String.format("%02X", b));
        return hex.toString();
    }

    private File mapFile(String name, String id) {
        return new File(data, "mindmaps/" + name + "/" + id + ".mm");
    }

    /** Stores the zip's single entry, unzipped. */
    private static void store(File file, byte[] zip) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            in.getNextEntry();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
