/*
 * Models one game penance ready for display, built from a DataPenance record or from plain
 * strings. The record-based constructors take the text for the language in
 * Constants.currentLanguage and get the category from the id through Constants.getCategory. A
 * chained follow-up record is wrapped into its own Penance, so a penance can head a linked list. A
 * static position of -1 means no fixed position.
 */
package com.veltalio.doashot.models;

import com.veltalio.doashot.Constants;

public class Penance {

    protected String category;
    protected Penance nextPenance;
    protected String text;
    /**
     * -1 means no fixed position. hasStaticPosition tests for it and getStaticPosition reports it
     * as 0.
     */
    protected int staticPosition = -1;
    protected String nickname;
    protected String lang;
    protected String id;

    public Penance() {
    }

    public Penance(String id, DataPenance obj) {
        this.id = id;
        this.category = Constants.getCategory(id);
        // The follow-up keeps this id, so it gets the same category. The chain is as deep as the
        // record chain, and each link picks its own localized text.
        this.nextPenance = obj.getNextPenance() != null ? new Penance(this.id, obj.getNextPenance()) : null;
        // An empty string maps to -1. Any other value is parsed, so a non-numeric value makes the
        // constructor throw NumberFormatException.
        this.staticPosition = obj.getStatic().equals("") ? -1 : Integer.parseInt(obj.getStatic());
        this.nickname = obj.getNickname();
        this.lang = obj.getLang();
        this.text = getLocalText(obj);
    }

    /**
     * Here category is kept as given; it is not mapped through Constants.getCategory.
     */
    public Penance(String id, String category, String text) {
        this.id = id;
        this.category = category;
        this.text = text;
    }

    /**
     * realId only sets realCategory. nextPenance stays null and staticPosition stays -1 here.
     */
    public Penance(String id, String realId, DataPenance obj) {
        this.id = id;
        this.category = Constants.getCategory(id);
        this.realCategory = Constants.getCategory(realId);
        this.nickname = obj.getNickname();
        this.lang = obj.getLang();
        this.text = getLocalText(obj);
    }

    /**
     * The language is read once, when the object is built, so a later change to
     * Constants.currentLanguage leaves the stored text as it is. Codes not listed fall back to
     * English.
     */
    private String getLocalText(DataPenance obj) {
        switch (Constants.currentLanguage) {
            case "en":
                return obj.getEn();
            case "fr":
                return obj.getFr();
            case "es":
                return obj.getEs();
            case "ru":
                return obj.getRu();
            case "it":
                return obj.getIt();
            case "de":
                return obj.getDe();
            default:
                return obj.getEn();
        }
    }

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getRealCategory() {
        return realCategory;
    }

    public Penance getNextPenance() {
        return nextPenance;
    }

    public String getText() {
        return text;
    }

    /**
     * Counts the "@" markers in the text. The limit -1 keeps trailing empty pieces: "Give @"
     * splits into ["Give ", ""], which gives 1. Without the limit the trailing piece would be
     * dropped and the count would be 0.
     */
    public int getPlayersNum(String currentLang) {
        return text.split("@", -1).length - 1;
    }


    public boolean hasChildPenance() {
        return nextPenance != null;
    }

    public boolean hasStaticPosition() {
        return staticPosition != -1;
    }

    public int getStaticPosition() {
        // Both "no position" and a parsed "0" return 0, so callers must check hasStaticPosition to
        // tell them apart.
        return staticPosition == -1 ? 0 : staticPosition;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLang() {
        return lang;
    }

    protected String realCategory;

}
