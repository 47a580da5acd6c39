package io.github.alravan.CnbetaReader.models.pojo;

/**
 * The SN and TOKEN an article page carries, kept in table_news_attr for the comment requests.
 */
public class NewsAttr {
    private int sid;
    private String sn;
    private String token;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
