/*
 * Holds one forum entry as strings: who posted it and their photo, the topic text, the category
 * and parent ids, the creation date and a sub_total value. Nothing is parsed or checked, so any
 * field may be null until set, and callers must convert ids or counts themselves.
 */
package com.welrenex.baarapp.bean;

public class ForumBean {
    private String id;
    private String user_name;
    private String forum_topic;
    private String cat_id;
    private String parent_id;
    /**
     * Stored as received. CM.changeDateFormate can reformat it, and returns it unchanged when it
     * does not match the given input pattern.
     */
    private String create_date;
    private String sub_total;
    private String user_profile_photo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getForum_topic() {
        return forum_topic;
    }

    public void setForum_topic(String forum_topic) {
        this.forum_topic = forum_topic;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getSub_total() {
        return sub_total;
    }

    public void setSub_total(String sub_total) {
        this.sub_total = sub_total;
    }

    public String getUser_profile_photo() {
        return user_profile_photo;
    }

    public void setUser_profile_photo(String user_profile_photo) {
        this.user_profile_photo = user_profile_photo;
    }
}
