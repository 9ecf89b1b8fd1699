package com.melsatra.insta360.community.event;

/**
 * Holds no fields and extends no event base class, so only its type carries meaning.
 */
public class AirCommunityNotificationUnReadCountChangeEvent {
}
