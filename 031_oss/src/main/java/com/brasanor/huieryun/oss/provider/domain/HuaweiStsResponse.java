/*
 * Serializable wrapper holding one credential map of string keys to string values.
 */
package com.brasanor.huieryun.oss.provider.domain;

import java.io.Serializable;
import java.util.Map;

public class HuaweiStsResponse implements Serializable {

	private static final long serialVersionUID = 7277954891432957473L;
	private Map<String, String> credential;

    public Map<String, String> getCredential() {
        return credential;
    }

    /**
     * Returns this so calls can be chained, as in new HuaweiStsResponse().setCredential(map).
     */
    public HuaweiStsResponse setCredential(Map<String, String> credential) {
        this.credential = credential;
        return this;
    }
}
