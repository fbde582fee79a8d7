/*
 * Holds one download-list entry as mutable fields with getters and setters; it is the element type
 * read from and written to StorageUtils and shown by the download grid. As FragmentDownload stores
 * it, number holds an episode label such as 第3集, or 0 for a single-episode video, and status holds
 * a status text.
 */
package com.tv165.film.bean;

public class SPBean {
    private String frimName;
    private String number;
    private String imageUrl;
    private String videoUrl ;
    private String status;
    /**
     * Serves the download screen as the entry's selection flag: item checkboxes and select-all set
     * it, and delete removes every entry where it is true.
     */
    private boolean downloadStatus;
    /**
     * Starts empty when an entry is first stored; the download screen passes it to
     * DownloadActivity and to the adapter's file removal.
     */
    private String downloadFileName;

    public SPBean(String frimName, String number, String imageUrl, String videoUrl, String status, boolean downloadStatus, String downloadFileName) {
        this.frimName = frimName;
        this.number = number;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.status = status;
        this.downloadStatus = downloadStatus;
        this.downloadFileName = downloadFileName;
    }

    /**
     * Includes every field, with the boolean quoted like the strings.
     */
    @Override
    public String toString() {
        return "SPBean{" +
                "frimName='" + frimName + '\'' +
                ", number='" + number + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", status='" + status + '\'' +
                ", downloadStatus='" + downloadStatus + '\'' +
                ", downloadFileName='" + downloadFileName + '\'' +
                '}';
    }

    public String getFrimName() {
        return frimName;
    }

    public void setFrimName(String frimName) {
        this.frimName = frimName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(boolean downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getDownloadFileName() {
        return downloadFileName;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }
}
