/*
 * Stand-in for MoPub's error codes: the ad stand-ins never fail, so none is reported.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
