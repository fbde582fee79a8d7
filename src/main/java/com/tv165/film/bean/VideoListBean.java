/*
 * Gson reads a getFirmList response into this: a page, then a list of videos, each with an id, a
 * name, a cover URL and episode counts.
 */
package com.tv165.film.bean;

import java.util.List;

/**
 * One page of the video list.
 */
public class VideoListBean {

    /**
     * Null when the response has no page object, and the same holds for list inside it.
     */
    private PageBean page;

    public PageBean getPage() {
        return page;
    }

    public static class PageBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private int id;
            private String name;
            private String imgUrl;
            /**
             * These are primitive ints, so an absent count reads as 0, not null.
             */
            private int episodeNum;
            private int episodeTotal;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public int getEpisodeNum() {
                return episodeNum;
            }

            public int getEpisodeTotal() {
                return episodeTotal;
            }
        }
    }
}
