package au.com.brarobex.strikecradle;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Starts the stand-ins from stubs/ once, where the app's one setting, the system property
 * strikecradle.standin that surefire sets before any test, points it; helpers the tests share.
 */
public final class StandIns
{
	public static final String EMAIL = "driver@example.com";
	public static final String PASSWORD = "secret1";

	private static StandInServer sServer;
	private static GreenMail sMail;

	private StandIns()
	{
	}

	public static synchronized StandInServer server()
	{
		if (sServer == null)
		{
			try
			{
				sServer = StandInServer.start(Integer.parseInt(System.getProperty("strikecradle.standin").split(":")[1]));
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return sServer;
	}

	/** The mail stand-in: GreenMail's SMTP on port 3025, where the setting sends the PIN mail. */
	public static synchronized GreenMail mail()
	{
		server();
		if (sMail == null)
		{
			sMail = new GreenMail(ServerSetupTest.SMTP).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
			sMail.start();
		}
		return sMail;
	}

	/**
	 * GreenMail, in the app's JVM here, reads each mail it receives with javax.mail's default
	 * session, which the app's GMail_Sender holds with its own authenticator ("Access to default
	 * session denied"): the mail stand-in reads with a session of its own (robolectric.properties).
	 */
	@Implements(GreenMailUtil.class)
	public static class MailSession
	{
		@Implementation
		public static MimeMessage newMimeMessage(InputStream in) throws MessagingException
		{
			return new MimeMessage(Session.getInstance(new Properties()), in);
		}
	}

	/** Posts one request to a back-end script as the netsuite tasks do, and returns the reply. */
	public static String script(int script, String json)
	{
		try
		{
			HttpURLConnection lConnection = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port()
					+ "/app/site/hosting/scriptlet.nl?script=" + script + "&deploy=1").openConnection();
			lConnection.setDoOutput(true);
			lConnection.setRequestMethod("POST");
			try (OutputStream lOut = lConnection.getOutputStream())
			{
				lOut.write(json.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream lIn = lConnection.getInputStream())
			{
				return new String(lIn.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Creates an account on the back-end stand-in. */
	public static void account(String email, String password)
	{
		script(84, "{\"email\":\"" + email + "\",\"password\":\"" + password
				+ "\",\"first_name\":\"Dana\",\"last_name\":\"Driver\"}");
	}

	/** Signs the device in with the account's email and the shared password. */
	public static void signIn(String email)
	{
		Context lContext = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(lContext).edit().putString(lContext.getString(R.string.prefs_email), email)
				.putString(lContext.getString(R.string.prefs_password), PASSWORD).commit();
	}

	/** Sets a vehicle on the stand-in: the account's trial slot first, then a paid year. */
	public static void vehicle(String email, String plate, String make, String model)
	{
		StandInServer.setCardChargesPaid(true);
		script(86, "{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\",\"numberplate\":\"" + plate
				+ "\",\"make\":\"" + make + "\",\"model\":\"" + model + "\",\"year\":\"2012\",\"cc_number\":\"4111111111111111\","
				+ "\"cc_expiry\":\"12/30\",\"cc_name\":\"Dana\",\"charge_approved\":true}");
		StandInServer.setCardChargesPaid(false);
	}

	/**
	 * Runs the step with the setting on a closed port, where every request fails, until a progress
	 * dialog the step opened has closed; answers what the step answered.
	 */
	public static <T> T unreachable(Callable<T> step) throws Exception
	{
		String lStandIn = System.getProperty("strikecradle.standin");
		try (ServerSocket lClosed = new ServerSocket(0))
		{
			System.setProperty("strikecradle.standin", "127.0.0.1:" + lClosed.getLocalPort());
		}
		try
		{
			T lAnswer = step.call();
			until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
			return lAnswer;
		}
		finally
		{
			System.setProperty("strikecradle.standin", lStandIn);
		}
	}

	/** Runs the main looper until the condition holds: the app's AsyncTasks work on real threads. */
	public static void until(BooleanSupplier condition)
	{
		long lEnd = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > lEnd)
			{
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
