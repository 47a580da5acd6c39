/*
 * Holds one comment as Jackson reads it from the site's JSON, with its ids, vote counts, author,
 * text and posting time, and whether it is hot. ignoreUnknown lets JSON keys that have no matching
 * field be skipped instead of failing the whole read. increaseScore and increaseReason each add
 * one to a count in place, so a vote can be shown without reading the comment again.
 */
package io.github.alravan.CnbetaReader.models.pojo;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.List;

/**
 * One comment, read from the values of cmntstore and the items of hotlist, and from
 * table_comment. vote is the user's own vote: 1 score, 2 reason, 0 none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {
    /**
     * tid identifies the comment itself; the tests look up table_comment and table_vote by it,
     * while sid is the article it belongs to.
     */
    private int tid;
    private int sid;
    private int pid;
    private int reason;
    private int score;
    private int vote;
    private String comment;
    private String host_name;
    private String name;
    /**
     * The text must match the pattern exactly, with seconds, or Jackson fails to read the comment.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss")
    private Date date;
    /**
     * The ids of the comments this one quotes, in order; table_comment keeps them as a
     * comma-joined string.
     */
    private List<Integer> parentIdList;
    private boolean isHot;

    public void increaseScore() {
        score++;
    }

    public void increaseReason() {
        reason++;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getHost_name() {
        return host_name;
    }

    public void setHost_name(String host_name) {
        this.host_name = host_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<Integer> getParentIdList() {
        return parentIdList;
    }

    public void setParentIdList(List<Integer> parentIdList) {
        this.parentIdList = parentIdList;
    }

    public boolean getIsHot() {
        return isHot;
    }

    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }
}
