/*
 * Declares the ipLen10 service contract as a Spring HTTP interface. Binary requests are posted as
 * octet streams to the configured base path plus /ipLen10/, and binary replies come back the same
 * way. It also declares reset and the accessors for the SQL bean.
 */
package de.ixnovo.Kai.server.services.ipLen10Service;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.server.KaiSQLBean;

import org.springframework.http.MediaType;
import org.springframework.web.service.annotation.HttpExchange;
import org.springframework.web.service.annotation.PostExchange;

@HttpExchange(url = "${api.base.path}/ipLen10", accept = MediaType.APPLICATION_OCTET_STREAM_VALUE, contentType = MediaType.APPLICATION_OCTET_STREAM_VALUE)
public interface IpLen10Service extends de.ixnovo.halloServer.IpLen10Service {
    void reset() throws Exception;
    void setSqlBean(KaiSQLBean sql);
    KaiSQLBean getSqlBean();

    /**
     * Redeclared here only to attach the POST mapping to the inherited converse method.
     */
    @Override
    @PostExchange("/")
    B2ByteBuffer converse(B2ByteBuffer bb) throws ServiceException;
}
