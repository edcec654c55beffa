/*
 * Sends mind maps, credential checks, anonymous sign-ups, version checks and usage events to a
 * REST web service through one shared Jersey client, whose base resource is read once from the
 * sellevo.service.url system property. Most calls resolve the user name through getUserName, which
 * depends on the current user data state (1 registered, 2 anonymous), and registered users also
 * send their stored password. When an upload is answered UNAUTHORIZED for a registered user,
 * validateUserData is called so the user sees why. Failures are logged as warnings and turned into
 * null, false, true or a ValidationState instead of being thrown.
 */
package sellevo;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.sun.jersey.multipart.FormDataMultiPart;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.xml.bind.JAXB;

import org.jetbrains.annotations.NonNls;
import org.sciplore.xml.XmlApplication;

import sellevo.Localization.LocalizationSupport;
import sellevo.Preferences.SellevoPreferences;
import sellevo.Preferences.UserDataState;

/**
 * Client to quickly interact with the web services
 */
@NonNls
public class SciPloreWebClient {
	/**
	 * Shared by every call; the static block sets 7000 ms connect and read timeouts before any
	 * request, so a call that cannot connect or stops receiving data fails with a
	 * ClientHandlerException instead of hanging.
	 */
	private static Client CLIENT = Client.create();
	private static WebResource WEBRESOURCE;
	static {
		CLIENT.setConnectTimeout(7000);
		CLIENT.setReadTimeout(7000);
		// Base resource for all paths below; the system property overrides the default service
		// address, and it is read only once, when the class loads.
		WEBRESOURCE = CLIENT.resource(System.getProperty("sellevo.service.url", "http://api.webservice.example/rest/"));
	}
	/** Web Service Parameter */
	private final static String PASSWORD = "password";
	/**
	 * Form field names the service expects; ANONYMOUS_USER_TYPE is the value sent as USER_TYPE
	 * when an anonymous user is created.
	 */
	private final static String USER_NAME = "userName";
	private final static String ALLOW_IR = "allowIR";
	private final static String BACKUP = "backup";
	private final static String MIND_MAP = "mindMap";
	private final static String USER_TYPE = "userType";
	private final static String ANONYMOUS_USER_TYPE = "3";
	private final static String FILENAME = "filename";

	/**
	 * Result of validateUserData: NOT_VALID for a rejected name or password, EXCEPTION for any
	 * other HTTP status, and SERVICE_DOWN or CONNECTION_PROBLEM when the request itself failed,
	 * chosen by whether a general internet probe succeeds.
	 */
	public enum ValidationState {
		VALID, NOT_VALID, EXCEPTION, CONNECTION_PROBLEM, SERVICE_DOWN
	}

	/**
	 * Uploads a new mind map as a zipped multipart form and returns the body the service sends
	 * with status OK, which is the new mind map's ID; any other status, a missing user name or a
	 * connection failure gives null.
	 */
	public static String postMindMap(String mindmap, String fileName) {
		try {
			byte[] data = SciPloreUtils.zip(mindmap);

			FormDataMultiPart formDataMultiPart = new FormDataMultiPart();
			formDataMultiPart.field(MIND_MAP, data, MediaType.APPLICATION_OCTET_STREAM_TYPE);

			// Null when the state is neither registered nor anonymous, or the stored name is empty
			// or equals the localized anonymous placeholder; nothing is sent then.
			String username = getUserName();
			if (username == null)
				return null;

			formDataMultiPart.field(USER_NAME, username);
			formDataMultiPart.field(ALLOW_IR, SciPloreUtils.parseBoolean(SellevoPreferences.getAllowIRonMM()));
			formDataMultiPart.field(BACKUP, SciPloreUtils.parseBoolean(SellevoPreferences.getAllowBackup()));
			formDataMultiPart.field(FILENAME, fileName);
			// state 1: registered user
			if (UserDataState.getCurrentState() == 1)
				formDataMultiPart.field(PASSWORD, SellevoPreferences.getPassword(), MediaType.TEXT_PLAIN_TYPE);

			// The user name goes into the path as well as the form; the mind map is sent as
			// octet-stream and, for registered users only, the password as plain text.
			ClientResponse response = WEBRESOURCE.path("user/" + username + "/mindmaps").type(MediaType.MULTIPART_FORM_DATA_TYPE)
							.post(ClientResponse.class, formDataMultiPart);
			String mindmapID = response.getEntity(String.class);
			if (response.getClientResponseStatus() == ClientResponse.Status.OK)
				return mindmapID;
			else {
				// A rejected upload from a registered user triggers a credential check, which
				// shows an error dialog for a wrong name or password; the method still returns
				// null.
				if (response.getClientResponseStatus() == ClientResponse.Status.UNAUTHORIZED)
					if (UserDataState.getCurrentState() == 1)
						validateUserData(getUserName(), SellevoPreferences.getPassword());
			}
		} catch (ClientHandlerException e) {
			// Only connection failures are caught; the warning names the file and the registered
			// user name preference.
			String msg = "Could not post Mindmap: " + "filename: " + fileName + "; " + "Username: "
							+ SellevoPreferences.getUserName() + "; ";
			SciPloreUtils.log(SciPloreWebClient.class.getName(), msg, Level.WARNING);
		}
		return null;
	}

	/**
	 * Replaces the mind map with the given ID using the same form as postMindMap and returns
	 * nothing. It does nothing when the registered user name preference is unset, empty or the
	 * anonymous placeholder, even if the current state is anonymous.
	 */
	public static void putMindMap(String mindmap, String mindmapID, String fileName) {
		if (SellevoPreferences.getUserName() == null || SellevoPreferences.getUserName().isEmpty()
						|| SellevoPreferences.getUserName().equalsIgnoreCase(LocalizationSupport.message("anonymous")))
			return;
		try {
			byte[] data = SciPloreUtils.zip(mindmap);

			FormDataMultiPart formDataMultiPart = new FormDataMultiPart();
			formDataMultiPart.field(MIND_MAP, data, MediaType.APPLICATION_OCTET_STREAM_TYPE);

			String username = getUserName();
			if (username == null)
				return;

			formDataMultiPart.field(USER_NAME, username);
			formDataMultiPart.field(ALLOW_IR, SciPloreUtils.parseBoolean(SellevoPreferences.getAllowIRonMM()));
			formDataMultiPart.field(BACKUP, SciPloreUtils.parseBoolean(SellevoPreferences.getAllowBackup()));
			formDataMultiPart.field(FILENAME, fileName);
			// state 1: registered user
			if (UserDataState.getCurrentState() == 1)
				formDataMultiPart.field(PASSWORD, SellevoPreferences.getPassword(), MediaType.TEXT_PLAIN_TYPE);

			ClientResponse response = WEBRESOURCE.path("user/" + username + "/mindmaps/" + mindmapID)
							.type(MediaType.MULTIPART_FORM_DATA_TYPE).put(ClientResponse.class, formDataMultiPart);
			response.close();
			// As in postMindMap, an UNAUTHORIZED reply for a registered user leads to
			// validateUserData so the user is told why.
			if (response.getClientResponseStatus() == ClientResponse.Status.UNAUTHORIZED)
				if (UserDataState.getCurrentState() == 1)
					validateUserData(getUserName(), SellevoPreferences.getPassword());
		} catch (ClientHandlerException e) {
			String msg = "Could not put Mindmap: " + "filename: " + fileName + "; " + "Username: "
							+ SellevoPreferences.getUserName() + "; ";
			SciPloreUtils.log(SciPloreWebClient.class.getName(), msg, Level.WARNING);
		}
	}

	/**
	 * Sends name and password as a form with PUT to the user resource. OK marks the credentials
	 * validated in the preferences and gives VALID; BAD_REQUEST and UNAUTHORIZED show an error
	 * dialog and give NOT_VALID; any other status gives EXCEPTION.
	 */
	public static ValidationState validateUserData(String username, String password) {
		MultivaluedMap<String, String> formParams = new MultivaluedMapImpl();
		formParams.add(USER_NAME, username);
		formParams.add(PASSWORD, password);
		try {
			ClientResponse response = WEBRESOURCE.path("user").put(ClientResponse.class, formParams);
			switch (response.getClientResponseStatus()) {
			case OK:
				username = response.getEntity(String.class);
				SellevoPreferences.setCredentialsValidated(true);
				return ValidationState.VALID;
			case BAD_REQUEST:
				response.close();
				// The dialog is modal with no parent component, so the calling thread waits here
				// until the user dismisses it, including when this is reached from an upload.
				JOptionPane.showMessageDialog(null,
								LocalizationSupport.message("user.name.is.not.allowed.to.be.empty"),
								LocalizationSupport.message("error"), JOptionPane.ERROR_MESSAGE);
				return ValidationState.NOT_VALID;
			case UNAUTHORIZED:
				response.close();
				JOptionPane.showMessageDialog(null, LocalizationSupport.message("user.name.or.password.wrong"),
								LocalizationSupport.message("error"), JOptionPane.ERROR_MESSAGE);
				return ValidationState.NOT_VALID;
			default:
				response.close();
				return ValidationState.EXCEPTION;
			}
		} catch (ClientHandlerException e) {
			String msg = "Could not validate Userdata: " + " Username: " + username + "; ";
			SciPloreUtils.log(SciPloreWebClient.class.getName(), msg, Level.WARNING);
			// A failed request is classified by probing the internet: if the probe works, the
			// service itself is taken to be down.
			if (isInternetReachable())
				return ValidationState.SERVICE_DOWN;
			else
				return ValidationState.CONNECTION_PROBLEM;
		}
	}

	/**
	 * Registers the name with ANONYMOUS_USER_TYPE and returns false only when the service answers
	 * BAD_REQUEST. OK, any other status and a connection failure all return true, but only OK
	 * marks the credentials validated.
	 */
	public static Boolean createAnonymousUser(String username) {
		MultivaluedMap<String, String> formParams = new MultivaluedMapImpl();
		formParams.add(USER_NAME, username);
		formParams.add(USER_TYPE, ANONYMOUS_USER_TYPE);
		try {
			ClientResponse response = WEBRESOURCE.path("user/" + username).post(ClientResponse.class, formParams);
			response.close();
			ClientResponse.Status status = response.getClientResponseStatus();
			if (status != null) {
				switch (status) {
				case OK:
					SellevoPreferences.setCredentialsValidated(true);
					return true;
				case BAD_REQUEST:
					return false;
				default:
					return true;
				}
			}
			// a status that Jersey does not name (such as a proxy's "server is down") is no refusal
			// of the name either
			return true;
		} catch (ClientHandlerException e) {
			String msg = "Could not create Anonymous User: " + "Username: " + username + "; ";
			SciPloreUtils.log(SciPloreWebClient.class.getName(), msg, Level.WARNING);
		}
		// Reached only after a logged connection failure; the name is treated as accepted.
		return true;
	}

	/**
	 * Fetches the current release information for SciPloreUtils.APP_ID and unmarshals the XML body
	 * into an XmlApplication with JAXB, printing its fields to standard output. A non-OK status,
	 * an empty body or any exception, including malformed XML, gives null.
	 */
	public static XmlApplication checkVersion() {
		try {
			ClientResponse response = WEBRESOURCE.path("service/versioncheck/" + SciPloreUtils.APP_ID + "/current").get(
							ClientResponse.class);

			if (response.getClientResponseStatus() == ClientResponse.Status.OK && response.hasEntity()) {
				String entity = response.getEntity(String.class);
				InputStream is = new ByteArrayInputStream(entity.getBytes());
				if (is != null) {
					XmlApplication app = JAXB.unmarshal(is, XmlApplication.class);
					System.out.println(app.getName() + " " + app.getVersion() + " " + app.getReleaseNote() + " "
									+ app.getVersionStatusAsString() + "\n\n");
					return app;
				}
				return null;
			} else
				return null;
		} catch (Exception e) {
			String msg = "Could not check Version: " + "Application ID: " + SciPloreUtils.APP_ID + "; ";
			SciPloreUtils.log(SciPloreWebClient.class.getName(), msg, Level.WARNING);
		}
		return null;
	}

	/**
	 * Posts a usage event to a path built from the app ID and the event number, with the short app
	 * version, a user name and the event data as form fields; returns true only on OK, otherwise
	 * logs and returns false.
	 */
	public static boolean sendEvent(short event, String eventData) {
		MultivaluedMap<String, String> formParams = new MultivaluedMapImpl();
		formParams.add("version", SciPloreUtils.APP_VERSION_SHORT);
		String username = getUserName();
		if (username != null) // registered user
			formParams.add("username", username);
		else {
			// When the current state yields no usable name, the anonymous name preference is used;
			// createUUID runs first so that name can exist, and if it is still null the event is
			// not sent.
			SellevoPreferences.createUUID(); // generate UUID if not existing
			username = SellevoPreferences.getAnonymousUserName();
			if (username == null)
				return false;
			formParams.add("username", username);
		}

		formParams.add("eventdata", eventData);
		try {
			ClientResponse response = WEBRESOURCE.path("service/stats/usage/" + SciPloreUtils.APP_ID + "/" + event).post(
							ClientResponse.class, formParams);
			response.close();
			if (response.getClientResponseStatus() == ClientResponse.Status.OK) {
				return true;
			} else {
				// The log uses the registered user name preference, which can differ from the name
				// actually sent.
				String msg = "Could not send Event: " + "Application ID: " + SciPloreUtils.APP_ID + "; "
								+ "Event ID: " + event + "; " + "Username: " + SellevoPreferences.getUserName() + "; "
								+ "Event Data: " + eventData + "; ";
				SciPloreUtils.log(SciPloreWebClient.class.getName(), msg, Level.WARNING);
				return false;
			}
		} catch (ClientHandlerException e) {
			String msg = "Could not send Event: " + "Application ID: " + SciPloreUtils.APP_ID + "; " + "Event ID: "
							+ event + "; " + "Username: " + SellevoPreferences.getUserName() + "; " + "Event Data: "
							+ eventData + "; ";
			SciPloreUtils.log(SciPloreWebClient.class.getName(), msg, Level.WARNING);
			return false;
		}
	}

	/**
	 * Checks if the system could connect to the internet or if it is in a offline state
	 * 
	 * @return true if connected to the internet
	 */
	private static boolean isInternetReachable() {
		try {
			// make a URL to a known source
			java.net.URL url = new java.net.URL("http://www.google.com");
			// open a connection to that source
			HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
			// trying to retrieve data from the source. If there
			// is connection error, this method will raise some exception
			urlConnect.setConnectTimeout(1000);
			urlConnect.getInputStream().close();

		} catch (java.net.UnknownHostException e) {
			// UnknownHostException is itself an IOException, so both catches give the same result;
			// any I/O failure, including the 1000 ms connect timeout, counts as offline.
			return false;
		} catch (IOException e) {
			return false;
		}
		// in any other case, it return true
		return true;
	}

	/**
	 * Tries to get a username for the current user data state (1: registered user, 2: anonymous user)
	 * 
	 * @return the username (can be null)
	 */
	private static String getUserName() {
		// Example: in state 2 with an anonymous name equal to the localized anonymous text,
		// ignoring case, the result is null, so postMindMap and putMindMap send nothing.
		switch (UserDataState.getCurrentState()) {
		case 2:
			if (SellevoPreferences.getAnonymousUserName() == null || SellevoPreferences.getAnonymousUserName().isEmpty()
							|| SellevoPreferences.getAnonymousUserName().equalsIgnoreCase(LocalizationSupport.message("anonymous")))
				return null;
			return SellevoPreferences.getAnonymousUserName();
		case 1:
			if (SellevoPreferences.getUserName() == null || SellevoPreferences.getUserName().isEmpty()
							|| SellevoPreferences.getUserName().equalsIgnoreCase(LocalizationSupport.message("anonymous")))
				return null;
			return SellevoPreferences.getUserName();
		default:
			return null;
		}
	}
}
