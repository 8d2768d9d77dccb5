/*
 * Holds one forum category as strings: its id and two names, forum_category and forum_category_fr,
 * each set and read on its own with no fallback from one to the other.
 */
package com.welrenex.baarapp.bean;

public class ForumCategoryBean {
    private String id;
    private String forum_category;
    private String forum_category_fr;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getForum_category() {
        return forum_category;
    }

    public void setForum_category(String forum_category) {
        this.forum_category = forum_category;
    }

    public String getForum_category_fr() {
        return forum_category_fr;
    }

    public void setForum_category_fr(String forum_category_fr) {
        this.forum_category_fr = forum_category_fr;
    }
}
