package de.solnotor;

public interface RemoteConnectorContants {
		/**
		 * Property name, which contains port number on which the connector should listen.
		 */
		public static final String PORT = "Port";//$NON-NLS-1$
		/**
		 * Property name, which contains IP list of clients which can communicate with
		 * the remote connector.
		 */
		public static final String IP = "AllowedIPs";//$NON-NLS-1$

		/**
		 * Service property name determining whether SSL should be used (true, false).
		 */
		public static final String SSL_ENABLED = "SSLEnabled";//$NON-NLS-1$
		/**
		 * If SSL is used this is property defining the path to the certificate key
		 * store file.
		 */
		public static final String KEY_STORE_FILE = "KeyStoreFile";//$NON-NLS-1$
		/**
		 * If SSL is used this is property defining the certificate key store
		 * password.
		 */
		public static final String KEY_STORE_PASSWORD = "KeyStorePassword";//$NON-NLS-1$
		/**
		 * If SSL is used this is property defining the format of key store file. Spring
		 * Boot default uses "JKS" keystore type, this property allow you to change this
		 * default.
		 */
		public static final String KEY_STORE_TYPE = "KeyStoreType";//$NON-NLS-1$
		/**
		 * If SSL is used this is property defining the alias identifying the
		 * certificate private key in the key store.
		 */
		public static final String KEY_ALIAS = "KeyAlias";//$NON-NLS-1$
		/**
		 * If SSL is used this is property defining the password used to access the
		 * certificate private key.
		 */
		public static final String KEY_PASSWORD = "KeyPassword";//$NON-NLS-1$
		/**
		 * If SSL is used this is property defining ssl protocol. Default is TLSv1.2
		 */
		public static final String SSL_PROTOCOL = "SSLProtocol";//$NON-NLS-1$
		/**
		 * If SSL is used this is property defining whether client authentication is
		 * wanted ("want") or needed ("need"). Requires a trust store.
		 */
		public static final String SSL_CLIENT_AUTH = "SSLClientAuth";//$NON-NLS-1$
		/**
		 * If SSL is used this is property defining the trust store that holds SSL
		 * certificates.
		 */
		public static final String TRUST_STORE_FILE = "TrustStoreFile";//$NON-NLS-1$
		/**
		 * If SSL is used this is property defining the password used to access the
		 * trust store.
		 */
		public static final String TRUST_STORE_PASSWORD = "TrustStorePassword";//$NON-NLS-1$
		/**
		 * If SSL is used this is property defining the format of trust store file
		 * Default is JKS.
		 */
		public static final String TRUST_STORE_TYPE = "TrustStoreType";//$NON-NLS-1$


}
