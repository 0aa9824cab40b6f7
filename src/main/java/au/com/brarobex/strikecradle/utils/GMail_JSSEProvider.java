package au.com.brarobex.strikecradle.utils;

import java.security.Provider;

/**
 * Security provider that GMail_Sender registers before it sends mail
 */
public final class GMail_JSSEProvider extends Provider
{
	private static final long serialVersionUID = 1L;

	public GMail_JSSEProvider()
	{
		super("GMail_JSSEProvider", 1.0, "Provider registered by GMail_Sender");
	}
}
