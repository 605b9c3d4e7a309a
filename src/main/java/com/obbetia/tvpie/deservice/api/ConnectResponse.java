/*
 * Outcome of SRTDEUDPServiceClient.connect: CONNECTED on an "accepted" answer, REFUSED on any
 * other answer, FAILED on error.
 */
package com.obbetia.tvpie.deservice.api;

public enum ConnectResponse {
    CONNECTED, FAILED, REFUSED
}
