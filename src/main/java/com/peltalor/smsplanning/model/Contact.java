/*
 * Plain data holder for a contact's id, name, number and photo reference, each filled through
 * setters.
 */
package com.peltalor.smsplanning.model;

public class Contact {
    
    private long   id;
    private String name;
    private String number;
    /**
     * The photo starts as an empty string, while name and number start null until set.
     */
    private String photo = "";
    
    public Contact() {}
    
    /**
     * Takes an int id and widens it to long; ComposeGridAdapter treats items with id -1 specially.
     */
    public Contact(int id){
        this.id = id;
    }

    public String getName() {
        return name;
    }
    
    public void setId(long id){
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getNumber() {
        return number;
    }
    
    public void setNumber(String number) {
        this.number = number;
    }
    
    public long getId() {
        return id;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto() {
        return photo;
    }
}
