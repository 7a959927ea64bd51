package de.ixnovo.halloServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;

/** Helpers of the LDAP / Active Directory login: domain, base DN, domain controller, Kerberos principal. */
public class LDAPMethods {

    private LDAPMethods() {
    }

    /** The DNS domain of the host (its canonical name without the first label). */
    public static String getDomain(InetAddress host) {
        String name = host.getCanonicalHostName();
        int i = name.indexOf('.');
        return i < 0 ? "" : name.substring(i + 1);
    }

    /** "DC=a,DC=b" of the domain "a.b". */
    public static String createBaseDn(String domain) {
        StringBuilder sb = new StringBuilder();
        for (String part : domain.split("\\.")) {
            if (part.isEmpty()) continue;
            sb.append(sb.length() > 0 ? "," : "").append("DC=").append(part);
        }
        return sb.toString();
    }

    /** The LDAP server of the domain from its DNS SRV record _ldap._tcp.<domain>. */
    public static InetSocketAddress getDomainController(String domain) throws NamingException {
        Hashtable<String, String> env = new Hashtable<>();
        env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
        InitialDirContext ctx = new InitialDirContext(env);
        Attribute srv;
        try {
            srv = ctx.getAttributes("_ldap._tcp." + domain, new String[]{"SRV"}).get("SRV");
        } finally {
            ctx.close();
        }
        if (srv == null || srv.size() == 0) throw new NamingException("Kein Domänencontroller für " + domain + " gefunden.");
        // priority weight port target
        String[] f = srv.get(0).toString().split(" ");
        String target = f[3].endsWith(".") ? f[3].substring(0, f[3].length() - 1) : f[3];
        return new InetSocketAddress(target, Integer.parseInt(f[2]));
    }

    /** The service principal of this host for the domain controller's realm: HTTP/<host>@<REALM>. */
    public static String createKerberosPrincipal(String localHost, String domainController) {
        int i = domainController.indexOf('.');
        String realm = i < 0 ? domainController : domainController.substring(i + 1);
        return "HTTP/" + localHost + "@" + realm.toUpperCase();
    }
}
