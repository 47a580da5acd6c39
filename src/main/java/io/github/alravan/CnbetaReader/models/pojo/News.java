/*
 * Holds one news item's counts, text fields and input time, filled by Jackson and moved between
 * screens as a Parcel. The Parcel constructor and writeToParcel must use the same order: six ints,
 * four strings, then the time as one long. A field added to one of them must be added at the same
 * place in the other. CREATOR rebuilds items when a screen reads the "news" extra.
 */
package io.github.alravan.CnbetaReader.models.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * One news item of the list, read from "/more" and from table_news. It travels between screens as
 * a Parcelable under "news".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class News implements Parcelable {
    private int sid;
    private int topic;
    private int comments;
    private int counter;
    private int good;
    private int bad;
    private String title;
    private String aid;
    private String hometext;
    private String sn;
    /**
     * The site sends "yyyy-MM-dd HH:mm:ss" in the mapper's (the device's) time zone.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss")
    private Date inputtime;

    public News() {
    }

    /**
     * Reads back in exactly the order writeToParcel wrote; a mismatch shifts every later value,
     * e.g. swapping topic and comments here would show the topic number as the comment count.
     */
    protected News(Parcel in) {
        sid = in.readInt();
        topic = in.readInt();
        comments = in.readInt();
        counter = in.readInt();
        good = in.readInt();
        bad = in.readInt();
        title = in.readString();
        aid = in.readString();
        hometext = in.readString();
        sn = in.readString();
        long time = in.readLong();
        // writeToParcel sends -1 for a missing time, so a null inputtime comes back as null
        // instead of a Date.
        inputtime = time == -1 ? null : new Date(time);
    }

    /**
     * The platform calls this to rebuild News from a Parcel, as when the detail and comment
     * screens read their "news" extra.
     */
    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    /**
     * 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sid);
        dest.writeInt(topic);
        dest.writeInt(comments);
        dest.writeInt(counter);
        dest.writeInt(good);
        dest.writeInt(bad);
        dest.writeString(title);
        dest.writeString(aid);
        dest.writeString(hometext);
        dest.writeString(sn);
        // getTime cannot be called on a null date, so null is written as -1 and the constructor
        // turns it back into null.
        dest.writeLong(inputtime == null ? -1 : inputtime.getTime());
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getTopic() {
        return topic;
    }

    public void setTopic(int topic) {
        this.topic = topic;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public int getGood() {
        return good;
    }

    public void setGood(int good) {
        this.good = good;
    }

    public int getBad() {
        return bad;
    }

    public void setBad(int bad) {
        this.bad = bad;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getHometext() {
        return hometext;
    }

    public void setHometext(String hometext) {
        this.hometext = hometext;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Date getInputtime() {
        return inputtime;
    }

    public void setInputtime(Date inputtime) {
        this.inputtime = inputtime;
    }
}
