/*
 * Holds one top-list entry: package name, catalog, official signature, logo URL and a list of
 * ScanApp records. The accessors only store and return fields, and nothing is created on demand,
 * so getApks and the string getters return null until their setters run.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.util.List;

public class TopNBean {
    /** 包名 */
    private String pkname;

    /** soft catalog */
    private int catalog;

    /**
     * @return pkname
     */
    public String getPkname() {
        return pkname;
    }

    /**
     * @param pkname 要设置的 pkname
     */
    public void setPkname(String pkname) {
        this.pkname = pkname;
    }

    /**
     * @return catalog
     */
    public int getCatalog() {
        return catalog;
    }

    /**
     * @param catalog 要设置的 catalog
     */
    public void setCatalog(int catalog) {
        this.catalog = catalog;
    }

    /** 官方签名 */
    private String officialSigSha1;

    public String getOfficialSigSha1() {
        return officialSigSha1;
    }

    public void setOfficialSigSha1(String officialSigSha1) {
        this.officialSigSha1 = officialSigSha1;
    }

    /** 图标地址 */
    private String logoUrl;

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    private List<ScanApp> apks;

    public List<ScanApp> getApks() {
        // Returns the stored list itself, so a caller that edits it edits this bean's list.
        return apks;
    }

    public void setApks(List<ScanApp> apks) {
        // Stores the given reference, null included, without copying it.
        this.apks = apks;
    }
}
