/*
 * Holds promotion copy split into explain, sms, email and wechat sections, built from response
 * text by getSelf through GsonUtils.GsonToBean with EPromotion.class as the target type. Getters
 * and setters give access to the four private sections, each of which is null until assigned or
 * filled by the parse.
 */
package com.dorvilia.android.entities;

import com.dorvilia.android.utils.GsonUtils;

public class EPromotion {


    private Explain explain;
    private Sms sms;
    private Email email;
    private Wechat wechat;

    public static EPromotion getSelf(String response_data) {
        return GsonUtils.GsonToBean(response_data, EPromotion.class);
    }
    public Explain getExplain() {
        return explain;
    }

    public void setExplain(Explain explain) {
        this.explain = explain;
    }

    public Sms getSms() {
        return sms;
    }

    public void setSms(Sms sms) {
        this.sms = sms;
    }

    public Email getEmail() {
        return email;
    }

    public void setEmail(Email email) {
        this.email = email;
    }

    public Wechat getWechat() {
        return wechat;
    }

    public void setWechat(Wechat wechat) {
        this.wechat = wechat;
    }

    public  class Explain{

        public String description;
        public String title;

    }
    public class Sms {

        public String description;

    }
    public class Email {

        public String description;
        public String title;

    }
    /**
     * Only this section carries a link and an image address besides its text.
     */
    public class Wechat{

        public String description;
        public String title;
        public String url;
        public String img_url;


    }
}
