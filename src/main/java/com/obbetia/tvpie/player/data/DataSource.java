/*
 * Holds one parsed source's name and its play URLs for three clarities, with setters only. It is
 * Serializable, so the whole object can be written to a stream.
 */
package com.obbetia.tvpie.player.data;

import java.io.Serializable;

/**
 * The play URLs one source gives after parsing, per clarity.
 */
public class DataSource implements Serializable {
    /**
     * A fixed id keeps serialized copies readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String source;
    private String superUrl;
    private String highUrl;
    private String normalUrl;

    public void setSource(String source) {
        this.source = source;
    }

    public void setSuperUrl(String superUrl) {
        this.superUrl = superUrl;
    }

    public void setHighUrl(String highUrl) {
        this.highUrl = highUrl;
    }

    public void setNormalUrl(String normalUrl) {
        this.normalUrl = normalUrl;
    }
}
