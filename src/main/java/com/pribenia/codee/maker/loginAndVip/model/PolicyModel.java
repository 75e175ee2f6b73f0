/*
 * Data holder for a server reply: a numeric code, a message, and a nested object with a single
 * text field, privContent; constants name three code values.
 */
package com.pribenia.codee.maker.loginAndVip.model;

public class PolicyModel {

    public int code;
    public Obj obj;
    public String msg;

    public static final int SUCCESSCODE = 200;
    public static final int ERRORCODE = 0;
    public static final int USEREXISTCODE = 1;

    public static class Obj {
        public String privContent;
    }
}
