package de.ixnovo.Basics;

import jakarta.mail.Authenticator;
import jakarta.mail.FetchProfile;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Utility-Klasse, um Emails über einen SMTP-Server zu
 * verschicken und aus einem Postfach abzuholen.
 */
public class B2Mail {
	
	private B2Mail() {
	}

	public static List<B2MailMessage> fetch(String host, int port, String protocol, String username, String password, String foldername,
											boolean delete) {
		List<B2MailMessage> result = new ArrayList<B2MailMessage>();

		// System.getProperties() is the live JVM-wide Properties object, so the session shares any
		// mail settings put into it elsewhere.
		Properties props = System.getProperties(); 
		Session session = Session.getInstance(props, null);
		session.setDebug(false);
		
		try {
			Store store = session.getStore(protocol);
			try {
				store.connect(host, port, username, password);
				Folder folder = store.getFolder(foldername);

				try {
					// READ_WRITE is needed because messages may be flagged DELETED below.
					folder.open(Folder.READ_WRITE);
					
					Message messages[] =  folder.getMessages(); 

					FetchProfile fp = new FetchProfile();
					fp.add(FetchProfile.Item.FLAGS);
					// Flags are prefetched in one round trip so the per-message getFlags() check
					// does not query the server for each message.
					folder.fetch(messages, fp);
					
					for (Message message : messages) {
						Flags.Flag[] systemFlags = message.getFlags().getSystemFlags();
						List<Flags.Flag> flags = Arrays.asList(systemFlags);
						// Messages already flagged DELETED are skipped, so a repeated fetch does
						// not return them again.
						if (!flags.contains(Flags.Flag.DELETED)) {
							// The wrapper is built before the DELETED flag is set, so it sees the
							// message as it was.
							result.add(new B2MailMessage(message));
							if (delete)
								message.setFlag(Flags.Flag.DELETED, true);
						}
					}
				}
				finally {
					// With delete set, close expunges the messages flagged DELETED, so they are
					// removed from the folder.
					folder.close(delete);
				}
			}
			finally {
				store.close();
			}
		} 
		catch (Exception e) {
			B2Protocol.getInstance().error(e);
			// Every failure is logged and rethrown unchecked, so callers get either the full list
			// or an exception, never a partial list.
			throw new RuntimeException(e);
		}

		return result;
	}
	
	/**
	* Mail senden.
	* @param _smtpServer Der SMTP-Server, über den der Versand erfolgt.
	* @param _smtpPort Der Port für den SMTP-Server, über den der Versand erfolgt.
	* @param _from Der Sender
	* @param _fromRealName Der Name vom Absender
	* @param _rcpt Liste der Empfängeradressen
	* @param _subject Betreff
	* @param _message Die Nachricht
	* @param _attachment Liste der anzuhängenden Pfade oder null
	*/
	public static void send(
			String _smtpServer, int _smtpPort,
			String _from, String _fromRealName, 
			String[] _rcpt, String _subject, StringBuffer _message,
			String[] _attachment)
	throws Exception
	{
		// Delegates with no credentials and no SSL, so no authenticator is installed.
		send(_smtpServer, _smtpPort, 
				_from, _fromRealName, 
				_rcpt, _subject, _message, _attachment, 
				null, null, false);
	}
	/**
	* Mail senden.
	* @param _smtpServer Der SMTP-Server, über den der Versand erfolgt.
	* @param _smtpPort Der Port für den SMTP-Server, über den der Versand erfolgt.
	* @param _from Der Sender
	* @param _fromRealName Der Name vom Absender
	* @param _rcpt Liste der Empfängeradressen
	* @param _subject Betreff
	* @param _message Die Nachricht
	* @param _attachment Liste der anzuhängenden Pfade oder null
	* @param _userName User für Anmeldung oder null, wenn nicht notwenig
	* @param _password Passwort oder null, wenn nicht notwendig
	* @param _useSSL True, wenn SSL verwendet werden soll
	*/
	public static void send(
		String _smtpServer, int _smtpPort,
		String _from, String _fromRealName, 
		String[] _rcpt, String _subject, StringBuffer _message,
		String[] _attachment,
		final String _userName, final String _password, boolean _useSSL)
	throws Exception
	{
		String charset;
		// Reading file.encoding may be forbidden under a security manager; ISO-8859-1 is then used
		// for subject, sender name and plain text.
		SecurityManager securityManager = System.getSecurityManager();
		try
		{
			if(securityManager != null) 
				securityManager.checkPropertyAccess("file.encoding");
			charset = System.getProperty("file.encoding");
		}
		catch(SecurityException se)
		{
			// Kein Zugriff auf die Einstellung,
			// also Default nehmen.
			charset = StandardCharsets.ISO_8859_1.name();
		}

		// A per-send set backed by the JVM system properties; puts below affect only this send,
		// not the whole process or later sends.
		Properties props = new Properties(System.getProperties()); // get the system properties

		// Alle konfigurierten Mail-Properties übernehmen
		for (Map.Entry<Object, Object> property : B2Parameter.getInstance().getProperties().entrySet()) {
			// Only keys starting with "mail" are copied, so configured mail settings reach the
			// session while other parameters stay out.
			if (property.getKey().toString().startsWith("mail"))
				props.put(property.getKey(), property.getValue());
		}
			
		// Host and port are set after the configured values, so the arguments always override any
		// configured mail.smtp.host or port.
		props.put("mail.smtp.host", _smtpServer); // set the SMTP server
		// The port is stored as an Integer, not a String.
		props.put("mail.smtp.port", _smtpPort); // set the SMTP port
		props.put("mail.transport.protocol", "smtp");
		if(_useSSL)
		{
			Provider[] providers = Security.getProviders();
			Security.addProvider(providers[0]);
			 props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			 props.put("mail.smtp.socketFactory.fallback", "false");
			 props.put("mail.smtp.socketFactory.port", _smtpPort);
			 props.put("mail.smtp.starttls.enable","true");
		}
		
		// Stays null unless both user name and password are given; with only one of them the
		// session sends without authentication.
		Authenticator pwdAuthenticator = null;
		if(_userName != null && _password != null)
		{
			props.put("mail.smtp.auth", "true");
			pwdAuthenticator = new Authenticator()
			{
				@Override
				protected PasswordAuthentication getPasswordAuthentication()
				{
					return new PasswordAuthentication(_userName, _password);
				}
			};
		}

		Session session = Session.getInstance(props, pwdAuthenticator);
		// Debug output is controlled by the property "smtpDebug", which is read from the same
		// system properties.
		if(props.getProperty("smtpDebug", "false").equals("true"))
			session.setDebug(true); // set debug
		else
			session.setDebug(false);

		MimeMessage msg = new MimeMessage(session);
		msg.setSubject(_subject, charset);
		msg.setSentDate(new Date());
		msg.setFrom(new InternetAddress(_from, _fromRealName, charset));
		// A null recipient array throws NullPointerException here; an empty array yields a message
		// with no TO address.
		for(int i = 0; i< _rcpt.length ; i++)
			msg.addRecipient(Message.RecipientType.TO, new InternetAddress(_rcpt[i]));
		if(_attachment != null && _attachment.length > 0)
		{
			Multipart multiPart = new MimeMultipart();
			MimeBodyPart msgText = new MimeBodyPart();
			// A body that begins exactly with "<html>" is sent as text/html; anything else is
			// plain text in the detected charset.
			if (_message.toString().startsWith("<html>")) {
				msgText.setContent(_message.toString(), "text/html");
			} else {
				msgText.setText(_message.toString(), charset);
			}
			multiPart.addBodyPart(msgText);

			for(int i = 0; i< _attachment.length; i++)
			{
				// The existence of every attachment is checked while the message is built, so a
				// missing file aborts before anything is sent.
				if(!new File(_attachment[i]).exists())
					throw(new Exception("Attachment " + _attachment[i] + " not found."));
				MimeBodyPart msgFile = new MimeBodyPart();
				msgFile.attachFile(new File(_attachment[i]));
				multiPart.addBodyPart(msgFile);
			}
			msg.setContent(multiPart);
		}
		else
		{
			if (_message.toString().startsWith("<html>")) {
				msg.setContent(_message.toString(), "text/html");
			} else {
				msg.setText(_message.toString(), charset);
			}
		}

		// Transport.send uses the session's properties and authenticator and opens a new
		// connection for this one message.
		Transport.send(msg);
	}

}
