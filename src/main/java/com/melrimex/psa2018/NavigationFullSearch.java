/*
 * Holds one navigation list entry as plain fields with getters and setters and no checks. String
 * fields start empty and Integer fields start null. The adapter reads the contact ID, agenda ID,
 * name, company, position, image and highlight values, and a negative contact ID marks a highlight
 * row.
 */
package com.melrimex.psa2018;

public class NavigationFullSearch {

    private String name = "";
    private String company = "";
    private String position = "";
    private String menuType = "";
    /**
     * The adapter compares this with zero and calls toString on it for every row.
     */
    private Integer contactID = null;
    private Integer eventID = null;
    private Integer menuID = null;
    private Integer type = null;
    /**
     * Zero means the entry has no schedule buttons.
     */
    private Integer agendaID = null;
    private String image = "";
    /**
     * Holds a colour string such as "#FF0000". A value under two characters makes the adapter use
     * the theme colour instead.
     */
    private String highlightimage = "";
    /**
     * Only reached through setPDF and getPDF.
     */
    private String pdf = "";

    public void setName(String sname) {
        name = sname;
    }
    public String getName() {
        return name;
    }

    public void setMenuType(String smenuType) {
        menuType = smenuType;
    }
    public String getMenuType() {
        return menuType;
    }

    public void setCompany(String sCompany) {
        company = sCompany;
    }
    public String getCompany() {
        return company;
    }

    public void setPDF(String spdf) {
        pdf = spdf;
    }
    public String getPDF() {
        return pdf;
    }

    public void setAgendaID(Integer sagendaID) {
        agendaID = sagendaID;
    }
    public Integer getAgendaID() {
        return agendaID;
    }

    public void setEventID(Integer seventID) {
        eventID = seventID;
    }
    public Integer getEventID() {
        return eventID;
    }

    public void setType(Integer stype) {
        type = stype;
    }
    public Integer getType() {
        return type;
    }

    public void setMenuID(Integer smenuID) {
        menuID = smenuID;
    }
    public Integer getMenuID() {
        return menuID;
    }

    public void setContactID(Integer sContactID) {
        contactID = sContactID;
    }
    public Integer getContactID() {

        return contactID;
    }

    public void setImage(String simage) {
        image = simage;
    }
    public String getImage() {

        return image;
    }

    public void setHighlightImage(String simage) {
        highlightimage = simage;
    }
    public String getHighlightImage() {

        return highlightimage;
    }

    public void setPosition(String sPosition) {
        position = sPosition;
    }
    public String getPosition() {
        return position;
    }
}
