package au.com.brarobex.strikecradle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-ins from stubs/ once and points the app at them with its one setting, the
 * system property strikecradle.standin; helpers the tests share.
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
				sServer = StandInServer.start(0);
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
			System.setProperty("strikecradle.standin", "127.0.0.1:" + sServer.port());
		}
		return sServer;
	}

	/** The mail stand-in: GreenMail's SMTP on port 3025, where the setting sends the PIN mail. */
	public static synchronized GreenMail mail()
	{
		server();
		if (sMail == null)
		{
			sMail = new GreenMail(ServerSetupTest.SMTP);
			sMail.start();
		}
		return sMail;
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
