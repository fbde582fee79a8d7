/*
 * Gson fills this from the getDramaSeriesParticulars response, nested as page, then list, then one
 * entry per episode, and sets the private fields by reflection.
 */
package com.tv165.film.bean;

import java.util.List;

/**
 * The particulars of a series: its episodes, one page of them.
 */
public class LieBiaoTouBean {

    private PageBean page;

    public static class PageBean {
        private List<ListBean> list;

        public static class ListBean {
            private int id;
            private String name;
            private int episodeNum;
        }
    }
}
