package com.obbetia.tvpie.deservice.api;

public enum ConnectResponce {
    CONNECTED, FAILED, REFUSED
}
