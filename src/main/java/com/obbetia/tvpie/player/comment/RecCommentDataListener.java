/*
 * Callback through which a listener receives one comment as a string.
 */
package com.obbetia.tvpie.player.comment;

public interface RecCommentDataListener {
	void recCommentString(String comment_str);
}
