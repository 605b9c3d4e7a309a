/*
 * Parse status of a SkyMediaItem, sent in its SkyData text by constant name.
 */
package com.obbetia.tvpie.deservice.temp;

public enum SkyMediaParseStatus {
	MEDIA_URL_PARSED
}
