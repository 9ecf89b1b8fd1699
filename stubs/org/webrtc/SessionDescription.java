package org.webrtc;

import java.util.Locale;

/** Stand-in for WebRTC's SessionDescription (README "Stand-ins"): an offer or answer and its SDP text. */
public class SessionDescription {
    public enum Type {
        /**
         * WebRTC's PRANSWER is missing, so fromCanonicalForm throws for it.
         */
        OFFER, ANSWER;

        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }

        public static Type fromCanonicalForm(String canonical) {
            return valueOf(canonical.toUpperCase(Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
