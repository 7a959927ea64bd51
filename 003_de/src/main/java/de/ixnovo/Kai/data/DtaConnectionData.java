/*
 * Holds the settings of one external-system connection as fixed-width data items: a description,
 * application and type codes, url, port and timeout, the connection parameters, a proxy server,
 * client and server certificates with their pass phrases, and the login user and password.
 * registerItems(true) in the constructor registers these fields with the group.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Settings of a connection to an external system (asset accounting, ERP).
 */
public class DtaConnectionData extends B3DataGroupItem {
    public B2DataElementStringItem bezeichnung = new B2DataElementStringItem(50);
    public B2DataElementKeyItem applid = new B2DataElementKeyItem(4);
    public B2DataElementKeyItem type = new B2DataElementKeyItem(8);
    public B2DataElementStringItem url = new B2DataElementStringItem(255);
    public B2DataElementIntegerItem port = new B2DataElementIntegerItem(5);
    public B2DataElementIntegerItem timeout = new B2DataElementIntegerItem(9);
    /** The connection parameters (key=value lines), once four columns configparams1..4. */
    public B2DataElementStringItem configparams = new B2DataElementStringItem(1020);
    /**
     * The proxy and certificate entries take up to 255 characters each, the same width as the url.
     */
    public B2DataElementStringItem proxyServer = new B2DataElementStringItem(255);
    public B2DataElementStringItem clientCertificate = new B2DataElementStringItem(255);
    public B2DataElementStringItem clientCertificatePassPhrase = new B2DataElementStringItem(255);
    public B2DataElementStringItem serverCertificate = new B2DataElementStringItem(255);
    public B2DataElementStringItem serverCertificatePassPhrase = new B2DataElementStringItem(255);
    public B2DataElementStringItem userid = new B2DataElementStringItem(50);
    public B2DataElementStringItem passwd = new B2DataElementStringItem(255);

    public DtaConnectionData() {
        registerItems(true);
    }
}
