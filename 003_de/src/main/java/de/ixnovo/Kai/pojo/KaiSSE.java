/*
 * Plain serializable carrier of one event: KaiSSEPublisher.publishEvent builds it, and
 * KaiSSEPublisher.generate filters it per client stream. The constructor and setters do no checks,
 * so any field may be null.
 */
package de.ixnovo.Kai.pojo;

import java.io.Serializable;

/**
 * A server-sent event: who it is for (client guid, user, mandant), its type and subtype, and its data.
 */
public class KaiSSE implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A null guid lets the event through every client stream's filter in KaiSSEPublisher;
     * otherwise only the stream opened with an equal guid gets it.
     */
    private String guid;
    private Long userId;
    private String mandant;
    /**
     * KaiSSEPublisher uses it as the SSE event name, and the first event of each stream has
     * CONNECT here.
     */
    private String type;
    private String subtype;
    private Object data;

    public KaiSSE() {
    }

    public KaiSSE(String guid, Long userId, String mandant, String type, String subtype, Object data) {
        this.guid = guid;
        this.userId = userId;
        this.mandant = mandant;
        this.type = type;
        this.subtype = subtype;
        this.data = data;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getMandant() {
        return mandant;
    }

    public void setMandant(String mandant) {
        this.mandant = mandant;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
