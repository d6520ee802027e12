/*
 * Plain bean describing a reference between two entities. Each side is named by app code, app
 * version, entity code and attribute, with a mode string per direction and a description. MetaYaml
 * keeps a list of these as eoRefs. Every field is a String with no checks or defaults, so unset
 * values read as null.
 */
package com.brasanor.huieryun.xmeta.yaml;

public class EoRefsDefYaml{
    /**
     * Left side of the reference: app code and version, entity code, and the attribute used on
     * that entity.
     */
    private String leftAppCode;
    private String leftAppVersion;
    private String leftEoCode;
    private String leftEoAttr;
    /**
     * Kept as free text; nothing here limits its values, and r2lMode below is handled the same
     * way.
     */
    private String l2rMode;
    /**
     * Right side, mirroring the four left fields.
     */
    private String rightAppCode;
    private String rightAppVersion;
    private String rightEoCode;
    private String rightEoAttr;
    private String r2lMode;
    private String refDescr;
    public String getLeftAppCode() {
        return leftAppCode;
    }
    public void setLeftAppCode(String leftAppCode) {
        this.leftAppCode = leftAppCode;
    }
    public String getLeftAppVersion() {
        return leftAppVersion;
    }
    public void setLeftAppVersion(String leftAppVersion) {
        this.leftAppVersion = leftAppVersion;
    }
    public String getLeftEoCode() {
        return leftEoCode;
    }
    public void setLeftEoCode(String leftEoCode) {
        this.leftEoCode = leftEoCode;
    }
    public String getLeftEoAttr() {
        return leftEoAttr;
    }
    public void setLeftEoAttr(String leftEoAttr) {
        this.leftEoAttr = leftEoAttr;
    }
    public String getL2rMode() {
        return l2rMode;
    }
    public void setL2rMode(String l2rMode) {
        this.l2rMode = l2rMode;
    }
    public String getRightAppCode() {
        return rightAppCode;
    }
    public void setRightAppCode(String rightAppCode) {
        this.rightAppCode = rightAppCode;
    }
    public String getRightAppVersion() {
        return rightAppVersion;
    }
    public void setRightAppVersion(String rightAppVersion) {
        this.rightAppVersion = rightAppVersion;
    }
    public String getRightEoCode() {
        return rightEoCode;
    }
    public void setRightEoCode(String rightEoCode) {
        this.rightEoCode = rightEoCode;
    }
    public String getRightEoAttr() {
        return rightEoAttr;
    }
    public void setRightEoAttr(String rightEoAttr) {
        this.rightEoAttr = rightEoAttr;
    }
    public String getR2lMode() {
        return r2lMode;
    }
    public void setR2lMode(String r2lMode) {
        this.r2lMode = r2lMode;
    }
    public String getRefDescr() {
        return refDescr;
    }
    public void setRefDescr(String refDescr) {
        this.refDescr = refDescr;
    }
}
