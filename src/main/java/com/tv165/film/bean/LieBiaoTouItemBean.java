/*
 * Gson fills the list from the getTypeListItem response; each entry carries the code that says
 * which filter group it belongs to.
 */
package com.tv165.film.bean;

import java.util.List;

/**
 * The filter dictionary: entries whose dictionaryCode is "years", "region" or "theme".
 */
public class LieBiaoTouItemBean {

    /**
     * Null, not empty, when the response has no list field.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String dictionaryCode;
        private String value;
        private String remark;
        private int sort;

        /**
         * Lets entries be made by hand as well as by Gson; remark and sort are stored but have no
         * getter.
         */
        public ListBean(String id, String dictionaryCode, String value, String remark, int sort) {
            this.id = id;
            this.dictionaryCode = dictionaryCode;
            this.value = value;
            this.remark = remark;
            this.sort = sort;
        }

        public String getId() {
            return id;
        }

        public String getDictionaryCode() {
            return dictionaryCode;
        }

        public String getValue() {
            return value;
        }
    }
}
