/*
 * Gson reads a getVideoDetail response into this, with every field nested under videoDetails.
 */
package com.tv165.film.bean;

/**
 * The detail of one video, as VideoPlayActivity shows it and FragmentDownload stores it.
 */
public class getVideoDetailBean {

    /**
     * Null when the response carries no videoDetails object, so callers must check it before
     * reading fields.
     */
    private VideoDetailsBean videoDetails;

    public VideoDetailsBean getVideoDetails() {
        return videoDetails;
    }

    public static class VideoDetailsBean {
        private String name;
        /**
         * The episode counts are ints and read 0 when absent; the string fields, url and imgUrl
         * included, stay null when absent.
         */
        private int episodeNum;
        private int episodeTotal;
        private String starring;
        private String themeNames;
        private String imgUrl;
        private String url;

        public String getName() {
            return name;
        }

        public int getEpisodeNum() {
            return episodeNum;
        }

        public int getEpisodeTotal() {
            return episodeTotal;
        }

        public String getStarring() {
            return starring;
        }

        public String getThemeNames() {
            return themeNames;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getUrl() {
            return url;
        }
    }
}
