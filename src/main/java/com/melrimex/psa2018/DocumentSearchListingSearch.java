/*
 * Holds one row of the search listing: its text in title and, in add, whether it is a letter
 * header (1) or a term (0). The listing and its adapter read only these two fields; des, link,
 * meta and sort are plain get/set fields.
 */
package com.melrimex.psa2018;

public class DocumentSearchListingSearch {
    private String des;
    private String link;
    private String title;
    private String meta;
    private Integer sort;
    private Integer add;


    /**
     * The strings start empty, but sort and add start null, so callers must set add before
     * anything compares it with an int.
     */
    public DocumentSearchListingSearch() {
        des = "";
        link = "";
        title = "";
        meta = "";
        sort = null;
        add = null;

    }

    public void setDes(String s) {
        des = s;
    }

    public String getDes() {
        return des;
    }

    public void setMeta(String s) {
        meta = s;
    }

    public String getMeta() {
        return meta;
    }

    public void setLink(String s) {
        link = s;
    }

    public String getLink() {
        return link;
    }

    public void setAdd(Integer s) {
        add = s;
    }

    public Integer getAdd() {
        return add;
    }

    public void setSort(Integer s) {
        sort = s;
    }

    public Integer getSort() {
        return sort;
    }

    public void setTitle(String s) {
        title = s;
    }

    public String getTitle() {
        return title;
    }

}
