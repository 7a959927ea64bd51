/*
 * A bean with one text message, suited to serialization as a reply body.
 */
package com.selsaren.renttrackeriknsa.Model;

public class AjaxResponseBody {

    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
