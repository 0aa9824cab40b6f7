/*
 * Sends plain-text mail through JavaMail using SMTP settings read from string resources, with the
 * class itself acting as the Authenticator. The constructor builds a Properties set and creates
 * the session. getPasswordAuthentication supplies the account from system properties when the
 * server asks for login. sendMail wraps the body in an in-memory text/plain data source and sends
 * it to one or more recipients.
 */
package au.com.brarobex.strikecradle.utils;

import android.content.Context;

import au.com.brarobex.strikecradle.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class GMail_Sender extends Authenticator 
{
	/** Alter constants **/
	final String TRUE 		= "true";
	final String FALSE 		= "false";
	
	private Context mContext;
	private Session mSession;
	/**
	 * Runs once when the class loads and registers GMail_JSSEProvider with java.security.Security
	 * before any session is created.
	 */
	static 
	{
		Security.addProvider(new GMail_JSSEProvider());
	}
	
	public GMail_Sender(Context context)
	{
		mContext = context;
		Properties lProperties = new Properties();
		// Property keys and values all come from resources. The same port resource feeds both the
		// port key and the socket port key.
		lProperties.setProperty(mContext.getResources().getString(R.string.gmail_property_protocol), 		mContext.getResources().getString(R.string.gmail_protocol));
		lProperties.setProperty(mContext.getResources().getString(R.string.gmail_property_host), 			mContext.getResources().getString(R.string.gmail_host));
		lProperties.put(		mContext.getResources().getString(R.string.gmail_property_auth), 			TRUE);
		lProperties.put(		mContext.getResources().getString(R.string.gmail_property_port), 			mContext.getResources().getString(R.string.gmail_port));
		lProperties.put(		mContext.getResources().getString(R.string.gmail_property_socket_port), 	mContext.getResources().getString(R.string.gmail_port));
		lProperties.put(		mContext.getResources().getString(R.string.gmail_property_socket_class), 	mContext.getResources().getString(R.string.gmail_socketfactory));
		lProperties.put(		mContext.getResources().getString(R.string.gmail_property_socket_fallback), FALSE);
		lProperties.setProperty(mContext.getResources().getString(R.string.gmail_property_wait), 			FALSE);
		/** With the stand-in setting, the mail goes to plain SMTP on that host's port 3025 **/
		String lStandIn = System.getProperty("strikecradle.standin");
		if (lStandIn != null)
		{
			// split(":")[0] keeps only the text before the first colon. For example,
			// "mailhost:1234" gives the host "mailhost", and the port is then set to 3025 whatever
			// follows the colon.
			lProperties.setProperty(mContext.getResources().getString(R.string.gmail_property_host), 			lStandIn.split(":")[0]);
			lProperties.put(		mContext.getResources().getString(R.string.gmail_property_port), 			"3025");
			// Only the socket factory class is removed; the socket port and fallback entries set
			// above stay in place.
			lProperties.remove(		mContext.getResources().getString(R.string.gmail_property_socket_class));
		}
		
		// Session.getDefaultInstance keeps one default session per process. Once one exists, later
		// GMail_Sender instances reuse its settings instead of the properties built here.
		mSession = Session.getDefaultInstance(lProperties, this);
	}
    
	/**
	 * JavaMail calls this when the auth property is true. If either system property is unset, it
	 * passes a null user or password.
	 */
	@Override
    protected PasswordAuthentication getPasswordAuthentication() 
	{
        /** The account comes from settings, not from the strings bundled with the app **/
        return new PasswordAuthentication(System.getProperty("strikecradle.mail.user"), System.getProperty("strikecradle.mail.pass"));
    }
    
    /**
     * Declared synchronized, so sends through one instance run one at a time. body.getBytes()
     * encodes the text with the platform default charset.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception 
    {
        MimeMessage lMessage = new MimeMessage(mSession);
        DataHandler lHandler = new DataHandler(new ByteArrayDataSource(body.getBytes()));
        lMessage.setSender(new InternetAddress(sender));
        lMessage.setSubject(subject);
        lMessage.setDataHandler(lHandler);
        if (recipients.indexOf(',') > 0)
            lMessage.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        else
            lMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
        Transport.send(lMessage);
    }
    
    /**
     * A read-only source that gives the message body as a text/plain stream, which the DataHandler
     * needs.
     */
    private class ByteArrayDataSource implements DataSource 
    {
        private byte[] mData;
        private String mType;
        
        public ByteArrayDataSource(byte[] data) 
        {
            super();
            mData = data;
            mType = "text/plain";
        }
        
        @Override
        public String getContentType() 
        {
            return mType;
        }

        @Override
        public InputStream getInputStream() throws IOException 
        {
            return new ByteArrayInputStream(mData);
        }
        
        @Override
        public String getName() 
        {
            return getClass().getName();
        }
    
        @Override
        public OutputStream getOutputStream() throws IOException 
        {
            // Writing is not supported, because the source only supplies the already-built body
            // bytes.
            throw new IOException("Not Supported");
        }
    }
}
