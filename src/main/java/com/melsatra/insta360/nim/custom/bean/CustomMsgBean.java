/*
 * Generic shape of a custom message body: a display part and an action part, each a type string
 * plus data whose class is a type parameter, such as WebviewDisplayData with WebviewActionData.
 */
package com.melsatra.insta360.nim.custom.bean;

/**
 * A custom message: what it shows and what tapping it does, each a type and its data.
 */
public class CustomMsgBean<D, A> {

    private Part<D> display;
    private Part<A> action;

    public Part<D> getDisplay() {
        return display;
    }

    public void setDisplay(Part<D> display) {
        this.display = display;
    }

    public Part<A> getAction() {
        return action;
    }

    public void setAction(Part<A> action) {
        this.action = action;
    }

    /**
     * Both fields start null and are set only through the setters.
     */
    public static class Part<T> {
        private String type;
        private T data;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }
    }
}
