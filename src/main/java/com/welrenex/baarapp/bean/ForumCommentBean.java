/*
 * Holds one forum entry as strings, filled through setters. The poster's name and photo and the
 * text in forum_topic can be read back, while id, create_date and cat_id are only ever set.
 * Nothing is parsed or validated, so any value may be null until set.
 */
package com.welrenex.baarapp.bean;

public class ForumCommentBean {
    private String id;
    private String user_name;
    private String user_profile_photo;
    private String forum_topic;
    private String create_date;
    private String cat_id;

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_profile_photo() {
        return user_profile_photo;
    }

    public void setUser_profile_photo(String user_profile_photo) {
        this.user_profile_photo = user_profile_photo;
    }

    public String getForum_topic() {
        return forum_topic;
    }

    public void setForum_topic(String forum_topic) {
        this.forum_topic = forum_topic;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }
}
