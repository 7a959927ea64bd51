package de.ixnovo.Kai.pojo;

import java.io.Serializable;

/**
 * A free-field condition of a saved search criterion: the field key (main type, sub type, name), its search field index and category, caption, and up to two operators with their values (v) and compare values (cv).
 */
public class SuchKriteriumFreifeld implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private int index;
    private String rubrik;
    private String caption;
    private String op1;
    private String op2;
    private String v1;
    private String v2;
    private String cv1;
    private String cv2;

    public SuchKriteriumFreifeld() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getRubrik() {
        return rubrik;
    }

    public void setRubrik(String rubrik) {
        this.rubrik = rubrik;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getOp1() {
        return op1;
    }

    public void setOp1(String op1) {
        this.op1 = op1;
    }

    public String getOp2() {
        return op2;
    }

    public void setOp2(String op2) {
        this.op2 = op2;
    }

    public String getV1() {
        return v1;
    }

    public void setV1(String v1) {
        this.v1 = v1;
    }

    public String getV2() {
        return v2;
    }

    public void setV2(String v2) {
        this.v2 = v2;
    }

    public String getCv1() {
        return cv1;
    }

    public void setCv1(String cv1) {
        this.cv1 = cv1;
    }

    public String getCv2() {
        return cv2;
    }

    public void setCv2(String cv2) {
        this.cv2 = cv2;
    }
}
