/*
 * Holds two independent boolean flags, generalField and choreographed; both read false until set
 * through their setters.
 */
package com.brasanor.huieryun.xmeta.yaml;

public class EoBizFeaturesYaml {

    private boolean generalField;

    private boolean choreographed;

    public boolean isGeneralField() {
        return generalField;
    }

    public void setGeneralField(boolean generalField) {
        this.generalField = generalField;
    }

    public boolean isChoreographed() {
        return choreographed;
    }

    public void setChoreographed(boolean choreographed) {
        this.choreographed = choreographed;
    }
}
