/*
 * A serializable holder for one app's catalogue data, filled through setters and read back by the
 * UI. Most accessors just store or return a field. The logic sits in the derived getters: the
 * release date cut from the time string, the size rounded to tenths of a megabyte, image arrays
 * built in small and large variants from comma-separated entries, and an equality check between
 * version strings. Several text getters return "" instead of null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class AppBean implements Serializable {

    /**
     * Must contain a space between the date part and the rest, because getReleaseDate cuts at the
     * first space.
     */
    private String releaseTime = null;
    private String title = null;
    /**
     * A byte count; getFileSizeMb divides it by 1024 twice.
     */
    private int fileSize = 0;
    private String description = null;
    private String summary = null;
    private int state = 0;
    private String appId = null;
    private int rating = 0;
    private int position = 0;
    private String downloadUrl = null;
    private String apkUrl = null;
    private String changeLog = null;
    private int downloadCount = 0;
    private int versionCode = 0;
    private String versionName = null;
    private String[] tags = null;
    private String crc = null;
    private String latestVersion = null;
    private String author = null;
    private String sourceUrl = null;
    private int installs = 0;
    private String displayName = null;
    private int score = 0;
    private int minSdk = 0;
    /**
     * The small and large arrays are filled only by setScreenshots, setBanners and setIcons, each
     * from the same input.
     */
    private String[] screenshotsSmall = null;
    private String permissions = null;
    private String[] bannersSmall = null;
    private String language = null;
    private String keywords = null;
    private String signature = null;
    private String[] iconsSmall = null;
    private String packageName = null;
    private String categoryName = null;
    private int flags = 0;
    private String installedVersion = null;
    private String releaseNotes = null;
    private String[] screenshotsLarge = null;
    private String[] bannersLarge = null;
    private String[] iconsLarge = null;

    public AppBean() {
    }

    /**
     * Returns the text before the first space, or "" when the time is null. The time must contain
     * a space, because indexOf would return -1 and make substring fail.
     */
    public final String getReleaseDate() {
        String date = "";
        if (releaseTime != null)
            date = releaseTime.substring(0, releaseTime.indexOf(" "));
        return date;
    }

    private String subtitle = null;

    public final void setInstalls(int installs) {
        this.installs = installs;
    }

    /**
     * Converts bytes to megabytes rounded to one decimal, and anything that rounds to 0 is
     * reported as 0.1. For example, 1,572,864 bytes is exactly 1.5 MB, which becomes 15 and then
     * 1.5. By contrast, 20,000 bytes is about 0.019 MB, which becomes 0 and is reported as 0.1.
     */
    public final double getFileSizeMb() {
        double sizeMb = 0;
        if (fileSize > 0) {
            sizeMb = Math.round((fileSize / (1024.0d * 1024.0d)) * 10) / 10.0d;
        }
        return sizeMb <= 0 ? 0.1 : sizeMb;
    }

    public final int getInstalls() {
        return installs;
    }
    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public final int getDownloadCount() {
        return downloadCount;
    }

    public final void setRating(int rating) {
        this.rating = rating;
    }

    public final void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public final String getReleaseNotes() {
        return releaseNotes;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Each entry yields a small URL from its first comma-separated part and a large URL from its
     * second.
     */
    public final void setScreenshots(String[] screenshots) {
        screenshotsSmall = buildImageUrls(screenshots, 0);
        screenshotsLarge = buildImageUrls(screenshots, 1);
    }

    public final void setBanners(String[] bannerLinks) {
        this.bannersSmall = buildImageUrls(bannerLinks, 0);
        this.bannersLarge = buildImageUrls(bannerLinks, 1);
    }

    public final void setIcons(String[] iconLinks) {
        this.iconsSmall = buildImageUrls(iconLinks, 0);
        this.iconsLarge = buildImageUrls(iconLinks, 1);
    }

    /**
     * Prefixes a fixed image host to part number index of each comma-separated entry. For example,
     * "a.png,b.png" with index 1 gives the host followed by "b.png". Returns null for a null
     * array. Entries need at least two parts, because callers ask for both index 0 and index 1.
     */
    private static String[] buildImageUrls(String[] imageLinks, int index) {
        String[] imageUrls = null;
        if (imageLinks != null && !"".equals(imageLinks)) {
            imageUrls = new String[imageLinks.length];
            for (int i = 0; i < imageLinks.length; i++) {
                imageUrls[i] = "http://static.images.example/"
                        + imageLinks[i].split(",")[index];
            }
        }
        return imageUrls;
    }


    public final int getRating() {
        return rating;
    }

    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * True only when both version strings are non-empty and exactly equal. It is false when either
     * one is missing.
     */
    public final boolean isUpToDate() {
        boolean needUpdate = false;
        if (TextUtils.isEmpty(this.installedVersion)
                || TextUtils.isEmpty(this.latestVersion)) {
            needUpdate = false;
        } else {
            needUpdate = installedVersion.equals(latestVersion) ? true : false;
        }
        return needUpdate;
    }

    public final String getCrc() {
        return crc;
    }

    public final void setCrc(String crc) {
        this.crc = crc;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }


    public final void setDisplayName(String appName) {
        this.displayName = appName;
    }

    /**
     * The display name, version name and change log getters turn null into "" so callers can show
     * the value directly.
     */
    public final String getDisplayName() {
        return displayName != null ? displayName : "";
    }

    public final void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public final String getVersionName() {
        return versionName != null ? versionName : "";
    }

    public final int getFileSize() {
        return fileSize;
    }

    public final void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public final void setVersionCode(int versionCode) {
        this.versionCode = versionCode;

    }

    public final int getVersionCode() {
        return versionCode;
    }

    public final void setTags(String[] tags) {
        this.tags = tags;

    }
    public final String[] getTags() {
        return tags;
    }
    public final void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public final String getApkUrl() {
        return apkUrl;
    }

    public final String getChangeLog() {
        return changeLog != null ? changeLog : "";
    }

    public final void setChangeLog(String change_log) {
        this.changeLog = change_log;
    }

    /**
     * Stored as a string and compared by isUpToDate with latestVersion using plain text equality.
     */
    public final void setInstalledVersion(String newVersionCode) {
        this.installedVersion = newVersionCode;
    }

    public final void setLatestVersion(String newVersion) {
        this.latestVersion = newVersion;
    }

    public final String getInstalledVersion() {
        return installedVersion;
    }

    public final String getLatestVersion() {
        return latestVersion;
    }

    public final void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }


    public final String getSourceUrl() {
        return sourceUrl;
    }

    public final void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public final String[] getBannersSmall() {
        return bannersSmall;
    }

    public final String[] getScreenshotsSmall() {
        return screenshotsSmall;
    }

    public final String[] getIconsSmall() {
        return iconsSmall;
    }

    public final String[] getScreenshotsLarge() {
        return screenshotsLarge;
    }

    public final String[] getBannersLarge() {
        return bannersLarge;
    }

    public final String[] getIconsLarge() {
        return iconsLarge;
    }
    public final void setAuthor(String author) {
        this.author = author;
    }

    public final void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public final void setMinSdk(int minSdk) {
        this.minSdk = minSdk;
    }

    public final int getMinSdk() {
        return minSdk;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public final void setSignature(String signature) {
        this.signature = signature;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final int getScore() {
        return score;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    public final void setPermissions(String permissions) {
        this.permissions = permissions;
    }
}
