/*
 * Kind of a SkyMediaItem, sent in the item's SkyData text by constant name.
 */
package com.obbetia.tvpie.deservice.temp;

public enum SkyMediaType {
	MEDIA_ONLINE_MOVIE,
	MEDIA_PHONE_RENDER_VIDEO,
	MEDIA_PHONE_RENDER_AUDIO,
	MEDIA_DLNA_RENDER_PICTURE
}
